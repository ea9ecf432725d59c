package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import b7.b_2;
import b7.c_2;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;

import helper.AppHelper;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import ketorecipes.vegetarian.R;

import model.ArticleItem;

import org.json.JSONArray;

import w4.d_2;
import w4.i_2;

public class ArticleSlidingFragment extends Fragment {

    View rootView;

    View tutorialOverlay;

    boolean snackbarShown = false;

    boolean scrolled = false;
    String articleId = "";
    public CustomViewPager viewPager;
    ArticlePagerAdapter pagerAdapter;
    private ArrayList<ArticleItem> articles;
    private View progressView;
    AppHelper appHelper;
    public TextToSpeech tts = null;
    int ttsIndex = 0;

    int currentPage = 0;

    @Override
    public void N0() {
        super.N0();
    }

    private Bitmap captureView(View view, int height, int width) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }   else{
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    public class LoadArticlesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String articlesUrl = "";
                if(articleId!=null && !articleId.isEmpty()){


                    try {
                        if(k().getPackageName().equals("com.ixnonor.kidscrafts") || k().getPackageName().equals("rstream.diy.papercrafts")){
                            articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php?id="
                                    +URLEncoder.encode(articleId)
                                    +appHelper.getExtraQueryParams(k())+"&appname="+"com.ixnonor.crafts";
                        }else{
                            articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php?id="
                                    +URLEncoder.encode(articleId)
                                    +appHelper.getExtraQueryParams(k());
                        }

                    }
                    catch (Exception e){
                        articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php?id="
                                +URLEncoder.encode(articleId)
                                +appHelper.getExtraQueryParams(k());
                        e.printStackTrace();
                    }




                }else{


                    try {
                        if(k().getPackageName().equals("com.ixnonor.kidscrafts") || k().getPackageName().equals("rstream.diy.papercrafts")){
                            articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php"
                                    +appHelper.getQueryParams(k())+"&appname="+"com.ixnonor.crafts";
                        }else{
                            articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php"
                                    +appHelper.getQueryParams(k());
                        }

                    }
                    catch (Exception e){
                        articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php"
                                +appHelper.getQueryParams(k());
                        e.printStackTrace();
                    }
                }

                if(k().getPackageName().equals("com.ixnonor.ketorecipes")){

                    if(k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")){
                        articlesUrl += "&appname="+"com.ixnonor.ketorecipes_ar";
                    }
                    else if(k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru")){
                        articlesUrl += "&appname="+"com.ixnonor.ketorecipes_ru";
                    }
                    else if(k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")){
                        articlesUrl += "&appname="+"com.ixnonor.ketorecipes_fr";
                    }
                    else if(k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es")){
                        articlesUrl += "&appname="+"com.ixnonor.ketorecipes_es";
                    }
                    else if(k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")){
                        articlesUrl += "&appname="+"com.ixnonor.ketorecipes_pl";
                    }
                }
                else{

                    if(s().getPackageName().equals("learn.all.anime.drawing")){

                        if(k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {

                            articlesUrl += "&appname=" + "learn.all.anime.drawing_ar";

                        }
                        else if(k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {

                            articlesUrl += "&appname=" + "learn.all.anime.drawing_fr";

                        }
                        else if(k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th")) {

                            articlesUrl += "&appname=" + "learn.all.anime.drawing_th";

                        }

                    }

                }

                appHelper.getHttpClient().e(k(), articlesUrl,
                        new y8.c_2() {

                            @Override
                            public void s(int i, ga.e_2[] headers,
                                          byte[] bytes, Throwable throwable) {
                            }

                            @Override
                            public void x(int i, ga.e_2[] headers,
                                          byte[] bytes) {
                                try {
                                    String jsonString = new String(bytes);

                                    JSONArray resultsArray = new JSONArray(jsonString);
                                    try {
                                        for (int k = 0; k < resultsArray.length(); k++) {

                                            ArticleItem item = new ArticleItem();
                                            item.setTitle(resultsArray.getJSONObject(k).getString("Title"));
                                            item.setAuthor(resultsArray.getJSONObject(k).getString("Author"));
                                            item.setId(resultsArray.getJSONObject(k).getString("id"));
                                            item.setImage(resultsArray.getJSONObject(k).getJSONArray("img").getString(0));


                                            item.setHashtags(resultsArray.getJSONObject(k).getJSONArray("hastags").toString());

                                            ArrayList<String> descriptionArrayList = null;
                                            try {
                                                JSONArray descriptionArray = resultsArray.getJSONObject(k).getJSONArray("decsription");
                                                descriptionArrayList = new ArrayList<>();
                                                for (int l = 0; l < descriptionArray.length(); l++) {
                                                    descriptionArrayList.add(descriptionArray.getString(l));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The first image is the article's main image; the rest belong to paragraphs
                                            ArrayList<String> imageArrayList = null;
                                            try {
                                                JSONArray imageArray = resultsArray.getJSONObject(k).getJSONArray("img");
                                                imageArrayList = new ArrayList<>();
                                                for (int l = 1; l < imageArray.length(); l++) {

                                                    imageArrayList.add(imageArray.getString(l));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            item.setDescription(descriptionArrayList);
                                            item.setImages(imageArrayList);

                                            articles.add(item);
                                        }

                                        Collections.reverse(articles);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });



            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                progressView.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                pagerAdapter.i();



                new CountDownTimer(1500, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {

                            Random rand = new Random();

                            if (!scrolled) {
                                tutorialOverlay.setVisibility(View.GONE);
                            }else {
                                if(rand.nextInt(5) == 1){
                                    Toast.makeText(k(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }.start();

                try{
                    fetchShareLink(0,k());
                }catch (Exception e){
                    e.printStackTrace();
                }


            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }


    private File createShareImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/"
                + k().getPackageName()
                + "/" + "Files");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name

        String mImageName = "Article_" + "share_image" + ".jpg";


        return new File(mediaStorageDir.getPath() + File.separator +        mImageName);

    }

    private File saveBitmap(Bitmap bm) {
        File pictureFile = createShareImageFile();
        if (pictureFile == null) {
            Log.d("Articles",
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("Articles", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Articles", "Error accessing file: " + e.getMessage());
        }
        return pictureFile;
    }

    @Override
    public boolean G0(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.twitter) {

            return true;
        }
        return super.G0(item);
    }


    void fetchShareLink(int position,Activity activity){


        Uri dynamicLinkUri = b_2.b().a()
                .f(Uri.parse("https://articles.example/article/"+articles.get(position).getId()))
                .e("links.example")
                        .c(new b7.a_2.b_2.a_3()
                        .b(13)
                        .a())

                        .a()
                        .a();

        b_2.b().a()
                .f(dynamicLinkUri)
                        .e("links.example")

                        .b().b(activity, new d_2<c_2>() {

                    @Override
                    public void a(i_2<c_2> task) {
                        try {
                            if (task.o()) {

                                Uri shortLink = task.k().m();

                                articles.get(position).setShareLink("" + shortLink);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void I0(){
        try {
            if(tts!=null){
                tts.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        super.I0();
    }
    @Override
    public void x0(){
        try {
            if(tts!=null){
                tts.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.x0();
    }
    public void initTts() {
        try {


            tts = new TextToSpeech(k(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        String msg = "";
                        if (status == TextToSpeech.SUCCESS) {
                            int result = 0;

                            try {
                                if(k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                                    result = tts.setLanguage(Locale.getDefault());
                                }else{

                                    result = tts.setLanguage(new Locale(k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").toLowerCase()));

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                if (result == TextToSpeech.LANG_MISSING_DATA
                                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                                    msg = "This Language is not supported";

                                } else {

                                    msg = "Initilization Success!";

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                msg = "Initilization Failed!";
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                        try {
                            Log.e("TTS", msg);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    private void speakText(String text){
        try {
            Log.e("tts callback text", text);

            if (tts != null && text != null && !text.isEmpty()) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            } else {
                Log.e("tts", "tts is null");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            C1(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.onboarding_viewpager, container, false);

            try {

                if (((SecondMainActivity) k()).appHelper != null) {
                    appHelper = ((SecondMainActivity) k()).appHelper;
                } else {
                    appHelper = new AppHelper(k(), null, null);
                }
            }catch (Exception e){
                appHelper = new AppHelper(k(), null, null);

            }
            try {

                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.VISIBLE);
                // Swallow clicks while articles are loading
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                initTts();
            }catch (Exception e){
                e.printStackTrace();
            }


            try {

                Bundle bundle = new Bundle();
                bundle.putString("language", k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(k()).a("articlePageLoaded", bundle);
            }catch (Exception e){
                e.printStackTrace();
            }
             try {
                articleId = q().getString("id");
            }
            catch (Exception e1){
                e1.printStackTrace();
            }





            try {
                articles = new ArrayList<>();
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                pagerAdapter = new ArticlePagerAdapter(s());
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                AppHelper.logEvent("Articles page","Loaded", AppHelper.analytics,true);

            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                scrolled = k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false);
            }catch (Exception e){
                e.printStackTrace();
            }
            viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);

            try{
                tutorialOverlay = rootView.findViewById(R.id.tutorialOverlay);
                tutorialOverlay.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }

            viewPager.setAdapter(pagerAdapter);

            viewPager.b(new ViewPager.OnPageChangeListener() {


                @Override
                public void b(int i) {

                }

                @Override
                public void a(int i, float v, int i1) {


                    try {
                        ttsIndex = 0;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        if(tts!=null){
                            if(tts.isSpeaking()) {
                                tts.stop();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void c(int position) {
                    try {
                        currentPage = position;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        // Prefetch share links for the current and the next article
                        try {
                            if (articles.get(position).getShareLink() != null) {
                                if (articles.get(position).getShareLink().isEmpty()) {
                                    fetchShareLink(position, k());
                                }
                            } else {
                                fetchShareLink(position, k());
                            }

                            if (articles.get(position + 1).getShareLink() != null) {
                                if (articles.get(position + 1).getShareLink().isEmpty()) {
                                    fetchShareLink(position + 1, k());
                                }
                            } else {
                                fetchShareLink(position + 1, k());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if(position > 1){
                            scrolled = true;
                            k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE)
                                    .edit().putBoolean("scrolled", true).apply();
                            try {

                                Bundle bundle = new Bundle();
                                bundle.putString("language", k().getSharedPreferences(k().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(k()).a("articlePageSwipedforNext", bundle);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(position>0) {
                            try {
                                tutorialOverlay.setVisibility(View.GONE);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            if (AppHelper.isConnected(s(), true)) {
                new LoadArticlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }


        }

        return rootView;
    }


    private class ArticlePagerAdapter extends PagerAdapter {
        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }



        @Override
        public int d() {
            return articles.size();
        }



        @Override
        public boolean h(View view, Object o) {
            return view == o;
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int e(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object g(ViewGroup container, int position) {

            try {
                AppHelper.logEvent("Article loaded",articles.get(position).getId(), AppHelper.analytics,true);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                AppHelper.logEvent("Article loaded name",articles.get(position).getTitle(), AppHelper.analytics,true);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(position>0) {
                try {
                    AppHelper.logEvent("Article swiped", articles.get(position).getId(), AppHelper.analytics, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            ViewGroup convertView = null;

            try {

                convertView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.article_layout_new, container, false);

                container.addView(convertView);
                TextView descriptionText = (TextView) convertView.findViewById(R.id.authorText);
                TextView dateText = (TextView) convertView.findViewById(R.id.dateText);
                TextView titleText = (TextView) convertView.findViewById(R.id.main_title);
                ImageView mainImage = (ImageView) convertView.findViewById(R.id.main_image);

                LinearLayout listenButton = (LinearLayout) convertView.findViewById(R.id.listen_button);
                LinearLayout listenButtonOn = (LinearLayout) convertView.findViewById(R.id.listen_button_on);
                CardView ttsControlView = (CardView) convertView.findViewById(R.id.ttsControlView);

                ImageView skipPrevious = (ImageView) convertView.findViewById(R.id.skipPrevious);
                ImageView playAndPause = (ImageView) convertView.findViewById(R.id.playAndPause);

                ImageView stopTtsBtn = (ImageView) convertView.findViewById(R.id.stopTtsBtn);
                ImageView skipNext = (ImageView) convertView.findViewById(R.id.skipNext);

                try {

                    if(tts!=null) {
                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String s) {

                            }

                            // Speak the next paragraph, or reset the controls after the last one
                            @Override
                            public void onDone(String s) {
                                try {
                                    if (tts != null) {
                                        if (ttsIndex < articles.get(currentPage).getDescription().size()) {
                                            speakText(articles.get(currentPage).getDescription().get(ttsIndex++));
                                        } else {

                                            try {
                                                if(tts!=null) {
                                                    if (tts.isSpeaking()) {
                                                        tts.stop();
                                                    }
                                                }
                                                listenButton.setVisibility(View.VISIBLE);
                                                listenButtonOn.setVisibility(View.INVISIBLE);
                                                final Animation animation1 = AnimationUtils.loadAnimation(s(), R.anim.slide_in_left);
                                                listenButton.startAnimation(animation1);
                                                Log.d("articleTtsPos", "1 bottom: ");
                                            }catch (Exception e){
                                                Log.d("articleTtsPos", "error one: "+e.getMessage());

                                                e.printStackTrace();
                                            }
                                            try {
                                                Animation animation = AnimationUtils.loadAnimation(s(), R.anim.push_down_out);
                                                ttsControlView.startAnimation(animation);
                                                ttsControlView.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ttsIndex = 0;
                                        }

                                    }
                                }catch (Exception e){
                                    Log.d("articleTtsPos", "main error: "+e.getMessage());
                                    e.printStackTrace();
                                }
                                Log.d("articleTtsPos", "tts ended");


                            }

                            @Override
                            public void onError(String s) {

                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    Glide.t(context)
                            .u(articles.get(position).getImage())
                            .Y(y.h_2.e(N(), R.drawable.tile_default_diet,
                                    null)).D0(mainImage);


                    skipPrevious.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if(ttsIndex > 1){
                                    ttsIndex = ttsIndex-2;
                                    if (tts != null) {
                                        if (ttsIndex < articles.get(position).getDescription().size()) {
                                            speakText(articles.get(position).getDescription().get(ttsIndex++));
                                            Glide.t(context)
                                                    .s(y.h_2.e(N(), R.drawable.ic_baseline_pause_24,
                                                            null))
                                                    .Y(y.h_2.e(N(), R.drawable.ic_baseline_pause_24,
                                                            null)).D0(playAndPause);
                                        }
                                    }

                                }
                                else if (ttsIndex ==1){
                                    ttsIndex = 0;
                                    if (tts != null) {
                                        if (articles.get(position).getDescription().size() > 0) {
                                            speakText(articles.get(position).getDescription().get(ttsIndex++));
                                            Glide.t(context)
                                                    .s(y.h_2.e(N(), R.drawable.ic_baseline_pause_24,
                                                            null))
                                                    .Y(y.h_2.e(N(), R.drawable.ic_baseline_pause_24,
                                                            null)).D0(playAndPause);
                                        }
                                    }

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });


                    stopTtsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (tts != null) {
                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                    }
                                }
                                listenButton.setVisibility(View.VISIBLE);
                                listenButtonOn.setVisibility(View.INVISIBLE);
                                final Animation animation1 = AnimationUtils.loadAnimation(s(), R.anim.slide_in_left);
                                listenButton.startAnimation(animation1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                ttsControlView.setVisibility(View.GONE);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });

                    skipNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {


                                if (tts != null) {
                                    if (ttsIndex < articles.get(position).getDescription().size()) {
                                        speakText(articles.get(position).getDescription().get(ttsIndex++));

                                        Glide.t(context)
                                                .s(y.h_2.e(N(), R.drawable.ic_baseline_pause_24,
                                                        null))
                                                .Y(y.h_2.e(N(), R.drawable.ic_baseline_pause_24,
                                                        null)).D0(playAndPause);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    return convertView;
                }

                try {
                    playAndPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                if (tts != null) {
                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                        Glide.t(context)
                                                .s(y.h_2.e(N(), R.drawable.ic_baseline_play_arrow_black,
                                                        null))
                                                .Y(y.h_2.e(N(), R.drawable.ic_baseline_play_arrow_black,
                                                        null))
                                                .D0(playAndPause);
                                    } else {

                                        Glide.t(context)
                                                .s(y.h_2.e(N(), R.drawable.ic_baseline_pause_24,
                                                        null))
                                                .Y(y.h_2.e(N(), R.drawable.ic_baseline_pause_24,
                                                        null)).D0(playAndPause);

                                        if (ttsIndex > 0) {
                                            ttsIndex = ttsIndex - 1;
                                            if (tts != null) {
                                                if (ttsIndex < articles.get(position).getDescription().size()) {
                                                    speakText(articles.get(position).getDescription().get(ttsIndex++));
                                                }
                                            }

                                        } else if (ttsIndex == 0) {
                                            if (tts != null) {
                                                if (ttsIndex < articles.get(position).getDescription().size()) {
                                                    speakText(articles.get(position).getDescription().get(ttsIndex++));
                                                }
                                            }
                                        }


                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

                try { listenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        try {
                            if (tts != null) {
                                if (ttsIndex < articles.get(position).getDescription().size()) {
                                    speakText(articles.get(position).getDescription().get(ttsIndex++));

                                    Animation animation = AnimationUtils.loadAnimation(s(), R.anim.slide_out_right);
                                    listenButton.startAnimation(animation);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            listenButton.setVisibility(View.INVISIBLE);
                                            listenButtonOn.setVisibility(View.VISIBLE);
                                        }
                                    }, 470);

                                }
                            }
                            try {
                                currentPage = position;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            ttsControlView.setVisibility(View.VISIBLE);

                            Animation animation = AnimationUtils.loadAnimation(s(), R.anim.push_up_in);
                            ttsControlView.startAnimation(animation);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }


                    }
                });
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    listenButtonOn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if(tts!=null) {
                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                    }
                                }
                                listenButton.setVisibility(View.VISIBLE);
                                listenButtonOn.setVisibility(View.INVISIBLE);
                                final Animation animation1 = AnimationUtils.loadAnimation(s(), R.anim.slide_in_left);
                                listenButton.startAnimation(animation1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                Animation animation = AnimationUtils.loadAnimation(s(), R.anim.push_down_out);
                                ttsControlView.startAnimation(animation);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ttsControlView.setVisibility(View.GONE);
                                    }
                                }, 470);

                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }



                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }


                try {
                    LinearLayout recyclerView = (LinearLayout) convertView.findViewById(R.id.recyclerView);


                    descriptionText.setText(articles.get(position).getAuthor());
                    titleText.setText(articles.get(position).getTitle());
                    titleText.setLineSpacing(0.1f, 1f);
                    descriptionText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
                    dateText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                    descriptionText.setVisibility(View.GONE);


                    for (int i = 0; i < articles.get(position).getDescription().size(); i++) {
                        LinearLayout articleInnerLayout = (LinearLayout) View.inflate(s(), R.layout.para_article_layout, null);

                        try {
                            ((TextView) articleInnerLayout.findViewById(R.id.main_title1)).setTypeface(Typeface.createFromAsset(context.getAssets(), "reading-room.ttf"));
                            if (i != 0) {
                                ((TextView) articleInnerLayout.findViewById(R.id.main_title1)).setText(articles.get(position).getDescription().get(i));
                            } else {
                                // The first paragraph starts with an enlarged capital letter
                                String code = articles.get(position).getDescription().get(i).substring(0, 1);
                                SpannableString string = new SpannableString(code.toUpperCase() +
                                        articles.get(position).getDescription().get(i).substring(1));
                                string.setSpan(new RelativeSizeSpan(2.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                ((TextView) articleInnerLayout.findViewById(R.id.main_title1)).setText(string, TextView.BufferType.SPANNABLE);

                            }
                            Log.d("articledata", articles.get(position).getDescription().get(i));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            if (articles.get(position).getImages().size() > i) {

                                Glide.t(context)
                                        .u(articles.get(position).getImages().get(i))
                                        .Y(y.h_2.e(N(), R.drawable.tile_default_diet,
                                                null)).D0(((ImageView) articleInnerLayout.findViewById(R.id.main_image1)));



                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        recyclerView.addView(articleInnerLayout);
                    }


                    final ScrollView scrollView = (ScrollView) convertView.findViewById(R.id.mainscroll);



                    final BottomNavigation bottomNavigation = convertView.findViewById(R.id.BottomNavigation);
                    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                        @Override
                        public void onScrollChanged() {
                            try {
                                if (scrollView != null) {
                                    if (scrollView.getChildAt(0).getBottom()
                                            <= (scrollView.getHeight() + scrollView.getScrollY())) {

                                        if (!snackbarShown) {
                                            Snackbar errorSnackbar = Snackbar.a0(bottomNavigation, "Swipe to read more articles", Snackbar.LENGTH_SHORT);
                                            errorSnackbar.Q();

                                            snackbarShown = true;
                                        }
                                    }
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });

                    bottomNavigation.setOnMenuItemClickListener(new BottomNavigation.c_2() {


                        @Override
                        public void a(int itemId, int position1, boolean b) {
                            try {
                                AppHelper.logEvent("Article share clicked",articles.get(position).getId(), AppHelper.analytics,true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {

                                // The shared screenshot is capped at 1650 px in height
                                int h = scrollView.getChildAt(0).getHeight();
                                if (h > 1650) {
                                    h = 1650;
                                }

                                Bitmap bm = captureView(scrollView,h,scrollView.getChildAt(0).getWidth());

                                File bitmapFile = saveBitmap(bm);

                                Uri imageUri = FileProvider.e(context, context.getPackageName() + ".my.package.name.provider", bitmapFile);
                                String shareBody = null;
                                try {
                                    shareBody = articles.get(position).getHashtags();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                                String link = null;
                                try {
                                    link = articles.get(position).getShareLink();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                                try {
                                    if (link == null || link.isEmpty()) {
                                        link = "https://links.example/?link=https://articles.example/article/"+articles.get(position).getId()+"&apn=com.ixnonor.beautyvideos&amv=13";

                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }


                                if (itemId == R.id.share11) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                        intent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "Read full article. Download app. \n" + link + " \n" + shareBody);
                                        intent.setType("image/jpeg");

                                        Intent chooser = Intent.createChooser(intent, "Share to");
                                        J1(chooser);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }

                                    }


                                } else if (itemId == R.id.whatsapp) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setPackage("com.whatsapp");
                                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                        intent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "Read full article. Download app. \n" + link + " \n" + shareBody);
                                        intent.setType("image/jpeg");
                                        Intent chooser = Intent.createChooser(intent, "Share to");
                                        J1(chooser);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else if (itemId == R.id.twitter) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setPackage("com.twitter.android");
                                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                        intent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "Read full article. Download app. \n" + link + " \n" + shareBody);
                                        intent.setType("image/jpeg");
                                        Intent chooser = Intent.createChooser(intent, "Share to");
                                        J1(chooser);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void b(int itemId, int position1, boolean b) {

                            try {
                                AppHelper.logEvent("Article share clicked",articles.get(position).getId(), AppHelper.analytics,true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {

                                // The shared screenshot is capped at 1650 px in height
                                int h = scrollView.getChildAt(0).getHeight();
                                if (h > 1650) {
                                    h = 1650;
                                }

                                Bitmap bm = captureView(scrollView,h,scrollView.getChildAt(0).getWidth());

                                File bitmapFile = saveBitmap(bm);

                                Uri imageUri = FileProvider.e(context, context.getPackageName() + ".my.package.name.provider", bitmapFile);
                                String shareBody = null;
                                try {
                                    shareBody = articles.get(position).getHashtags();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                                String link = null;
                                try {
                                    link = articles.get(position).getShareLink();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                                try {
                                    if (link == null || link.isEmpty()) {
                                        link = "https://links.example/?link=https://articles.example/article/"+articles.get(position).getId()+"&apn=com.ixnonor.beautyvideos&amv=13";

                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }


                                if (itemId == R.id.share11) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                        intent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "Read full article. Download app. \n" + link + " \n" + shareBody);
                                        intent.setType("image/jpeg");

                                        Intent chooser = Intent.createChooser(intent, "Share to");
                                        J1(chooser);

                                        try {
                                            ClipboardManager clipboard = (ClipboardManager) k().getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("readmore", "Read full article. Download app. \n" + link + " \n" + shareBody);
                                            clipboard.setPrimaryClip(clip);
                                            Toast.makeText(k(), "Paste anywhere to get Article link", Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }

                                    }


                                } else if (itemId == R.id.whatsapp) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                        intent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "Read full article. Download app. \n" + link + " \n" + shareBody);
                                        intent.setType("image/jpeg");
                                        Intent chooser = Intent.createChooser(intent, "Share to");
                                        J1(chooser);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else if (itemId == R.id.twitter) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setPackage("com.twitter.android");
                                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                        intent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "Read full article. Download app. \n" + link + " \n" + shareBody);
                                        intent.setType("image/jpeg");
                                        Intent chooser = Intent.createChooser(intent, "Share to");
                                        J1(chooser);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });



                }catch (Exception e){
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return convertView;
        }
    }
}
