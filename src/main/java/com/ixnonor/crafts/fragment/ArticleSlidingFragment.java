/*
 * Shows a swipeable series of articles, one per page, fetched as JSON from a server, and lets the
 * reader hear each article through text-to-speech or share a screenshot of it with a link.
 * onCreateView builds the view once, creates the speech engine and the pager, then starts
 * LoadArticlesTask, which builds the request URL and hands it to the helper's HTTP client. The
 * response handler fills the articles list that ArticlePagerAdapter reads for every page. Short
 * share links are requested ahead of time by fetchShareLink and stored on each item; when none is
 * stored, a long link is built by hand. Speech state lives in tts, ttsIndex and currentPage, which
 * the per-page buttons, the page-change listener and the utterance listener all read and change,
 * while onPause and onDestroy stop and release the engine.
 */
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
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.dynamiclinks.DynamicLink;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;

import cz.msebera.android.httpclient.Header;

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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ArticleSlidingFragment extends Fragment {

    /**
     * Cached inflated layout. onCreateView builds and wires everything only while this is null, so
     * a later call returns the same tree without loading the articles again.
     */
    View rootView;

    View tutorialOverlay;

    /**
     * Belongs to the fragment, not to a page, so the end-of-article snackbar appears once per
     * fragment instance, on whichever page first reaches the bottom.
     */
    boolean snackbarShown = false;

    /**
     * Mirrors the saved "scrolled" preference and becomes true once the reader selects page index
     * 2 or later; the timer started after loading uses it to choose between hiding the overlay and
     * showing the swipe hint.
     */
    boolean scrolled = false;
    /**
     * Filled from the "id" argument. When it is null or empty, the request asks for the general
     * feed instead of a single article.
     */
    String articleId = "";
    public CustomViewPager viewPager;
    ArticlePagerAdapter pagerAdapter;
    /**
     * Filled by the HTTP response handler. The adapter's page count, the share-link code and every
     * speech handler index into it by page position, so its order is the page order.
     */
    private ArrayList<ArticleItem> articles;
    private View progressView;
    AppHelper appHelper;
    /**
     * Created once in initTts and shared by every page; all pages' buttons drive this one engine.
     */
    public TextToSpeech tts = null;
    /**
     * Index of the next paragraph to speak, not of the one playing, because every speak call
     * passes ttsIndex++. Example: after listen is tapped on a fresh page, paragraph 0 plays and
     * this holds 1.
     */
    int ttsIndex = 0;

    /**
     * Page whose paragraphs the utterance listener continues with. It is set by onPageSelected and
     * by the listen button, not by the skip or play buttons.
     */
    int currentPage = 0;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Renders view into a new ARGB_8888 bitmap of the given size: the background drawable first,
     * or plain white when the view has none, then the view itself on top. Anything drawn beyond
     * width or height falls outside the bitmap. Example: width 1080 and height 1650 give a 1080 by
     * 1650 image.
     */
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

    /**
     * Builds the request URL on a pool thread and hands it to the shared HTTP client.
     * doInBackground returns as soon as the request is queued; the response is handled in the
     * AsyncHttpResponseHandler callbacks, not in onPostExecute.
     */
    public class LoadArticlesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String articlesUrl = "";
                // A non-empty id requests that one article together with the helper's extra query
                // parameters; otherwise the general query parameters are used.
                if(articleId!=null && !articleId.isEmpty()){


                    try {
                        // Two specific package names add a fixed appname parameter and any other
                        // package gets the plain URL. If anything in the try throws, the catch
                        // rebuilds the same URL without the appname part.
                        if(getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts")){
                            articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php?id="
                                    +URLEncoder.encode(articleId)
                                    +appHelper.getExtraQueryParams(getActivity())+"&appname="+"com.ixnonor.crafts";
                        }else{
                            articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php?id="
                                    +URLEncoder.encode(articleId)
                                    +appHelper.getExtraQueryParams(getActivity());
                        }

                    }
                    catch (Exception e){
                        articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php?id="
                                +URLEncoder.encode(articleId)
                                +appHelper.getExtraQueryParams(getActivity());
                        e.printStackTrace();
                    }




                }else{


                    try {
                        if(getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts")){
                            articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php"
                                    +appHelper.getQueryParams(getActivity())+"&appname="+"com.ixnonor.crafts";
                        }else{
                            articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php"
                                    +appHelper.getQueryParams(getActivity());
                        }

                    }
                    catch (Exception e){
                        articlesUrl = "https://articles.example/otherapps/videoFeeds/article_json.php"
                                +appHelper.getQueryParams(getActivity());
                        e.printStackTrace();
                    }
                }

                // For one specific package, the stored languageset value (default en) chooses an
                // appname ending for ar, ru, fr, es or pl; any other value, including en, appends
                // nothing. The preference is read again for every comparison.
                if(getActivity().getPackageName().equals("com.ixnonor.ketorecipes")){

                    if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")){
                        articlesUrl += "&appname="+"com.ixnonor.ketorecipes_ar";
                    }
                    else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru")){
                        articlesUrl += "&appname="+"com.ixnonor.ketorecipes_ru";
                    }
                    else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")){
                        articlesUrl += "&appname="+"com.ixnonor.ketorecipes_fr";
                    }
                    else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es")){
                        articlesUrl += "&appname="+"com.ixnonor.ketorecipes_es";
                    }
                    else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")){
                        articlesUrl += "&appname="+"com.ixnonor.ketorecipes_pl";
                    }
                }
                else{

                    // For one other specific package only ar, fr and th add a suffix; every other
                    // package and language keeps the URL as built above.
                    if(getContext().getPackageName().equals("learn.all.anime.drawing")){

                        if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {

                            articlesUrl += "&appname=" + "learn.all.anime.drawing_ar";

                        }
                        else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {

                            articlesUrl += "&appname=" + "learn.all.anime.drawing_fr";

                        }
                        else if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th")) {

                            articlesUrl += "&appname=" + "learn.all.anime.drawing_th";

                        }

                    }

                }

                // The client calls back on completion; nothing here waits for the reply.
                appHelper.getHttpClient().get(getActivity(), articlesUrl,
                        new AsyncHttpResponseHandler() {

                            // A failed request is ignored: articles keeps whatever it holds and
                            // nothing is shown from this callback.
                            @Override
                            public void onFailure(int i, Header[] headers,
                                          byte[] bytes, Throwable throwable) {
                            }

                            @Override
                            public void onSuccess(int i, Header[] headers,
                                          byte[] bytes) {
                                try {
                                    // The body is decoded with the platform default charset and
                                    // must parse as a JSON array of article objects, or the outer
                                    // catch drops the whole response.
                                    String jsonString = new String(bytes);

                                    JSONArray resultsArray = new JSONArray(jsonString);
                                    try {
                                        // Each object needs Title, Author, id, a non-empty img
                                        // array and hastags. A missing key throws to the catch
                                        // below, so that item and all later ones are dropped and
                                        // the reverse is skipped, while items already added stay
                                        // in the list.
                                        for (int k = 0; k < resultsArray.length(); k++) {

                                            ArticleItem item = new ArticleItem();
                                            item.setTitle(resultsArray.getJSONObject(k).getString("Title"));
                                            item.setAuthor(resultsArray.getJSONObject(k).getString("Author"));
                                            item.setId(resultsArray.getJSONObject(k).getString("id"));
                                            item.setImage(resultsArray.getJSONObject(k).getJSONArray("img").getString(0));


                                            // Kept as the raw JSON array text, which later goes
                                            // into the share message as it is.
                                            item.setHashtags(resultsArray.getJSONObject(k).getJSONArray("hastags").toString());

                                            // Stays null when decsription is missing or
                                            // unreadable; the item is still added without
                                            // paragraphs.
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
                                                // Starting at 1 skips the main image stored above,
                                                // so images.get(i) lines up with paragraph i.
                                                // Example: img [a, b, c] gives main image a and
                                                // paragraph images [b, c].
                                                for (int l = 1; l < imageArray.length(); l++) {

                                                    imageArrayList.add(imageArray.getString(l));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            item.setDescription(descriptionArrayList);
                                            item.setImages(imageArrayList);

                                            // Added to the same list the adapter reads, without
                                            // notifying it here.
                                            articles.add(item);
                                        }

                                        // Reversed once after every item is added, so the last
                                        // object in the response shows on the first page.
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

        /**
         * Runs on the main thread once doInBackground has queued the request. It hides the
         * progress view, shows the no-internet toast when the list is still empty, refreshes the
         * pager, starts the hint timer and requests the first share link.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                progressView.setVisibility(View.GONE);
                if (articles.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild
                // every live page from the current contents of articles.
                pagerAdapter.notifyDataSetChanged();



                // onFinish fires once after 1.5 s; onTick is empty, so the 1 s interval has no
                // effect.
                new CountDownTimer(1500, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {

                            Random rand = new Random();

                            // A reader who never reached page index 2 gets the overlay hidden. One
                            // who did gets the swipe hint with a one-in-five chance: nextInt(5)
                            // returns 0 to 4 and only 1 matches.
                            if (!scrolled) {
                                tutorialOverlay.setVisibility(View.GONE);
                            }else {
                                if(rand.nextInt(5) == 1){
                                    Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }.start();

                try{
                    // Requests a short link for the first article. On an empty list get(0) throws
                    // and the catch below absorbs it.
                    fetchShareLink(0,getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }


            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }


    /**
     * Returns the path of the share image in the app's folder under external storage, creating the
     * folder when it is missing, or null when it cannot be created. The file name is fixed, so
     * each share overwrites the previous image.
     */
    private File createShareImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/"
                + getActivity().getPackageName()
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

    /**
     * Writes bm as a JPEG at quality 90 to the share file. Write errors are only logged and the
     * file is still returned, so the caller gets a non-null file whenever the folder exists even
     * if writing failed; only a missing folder yields null.
     */
    private File saveBitmap(Bitmap bm) {
        File pictureFile = createShareImageFile();
        if (pictureFile == null) {
            Log.d("Articles",
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("Articles", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Articles", "Error accessing file: " + e.getMessage());
        }
        return pictureFile;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The twitter menu item is consumed here with no further action; every other item goes to
        // the default handling.
        if (itemId == R.id.twitter) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a long dynamic link to the article's page with minimum app version 13, then asks the
     * dynamic-links service to shorten it. Only on success is the short link stored on the article
     * at position, where the share handlers read it. The listener is tied to the activity, so it
     * is dropped once that activity stops. position must be valid when called, since get(position)
     * runs before any request is sent.
     */
    void fetchShareLink(int position,Activity activity){


        Uri dynamicLinkUri = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://articles.example/article/"+articles.get(position).getId()))
                .setDomainUriPrefix("links.example")
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                        .setMinimumVersion(13)
                        .build())

                        .buildDynamicLink()
                        .getUri();

        // This second builder takes the long URI from above as its link and asks for the short
        // form.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(dynamicLinkUri)
                        .setDomainUriPrefix("links.example")

                        .buildShortDynamicLink().addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {

                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        try {
                            if (task.isSuccessful()) {

                                Uri shortLink = task.getResult().getShortLink();

                                // Stored as text; the share code and onPageSelected treat null or
                                // empty as not yet fetched.
                                articles.get(position).setShareLink("" + shortLink);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void onPause(){
        // Speech stops when the fragment leaves the foreground. ttsIndex is kept, so the next
        // listen tap continues with the next paragraph.
        try {
            if(tts!=null){
                tts.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        super.onPause();
    }
    @Override
    public void onDestroy(){
        // Stops and releases the engine; after shutdown this instance cannot speak again and only
        // a new initTts call creates one.
        try {
            if(tts!=null){
                tts.stop();
                tts.shutdown();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * Creates the shared speech engine, whose setup finishes later in onInit. There the stored
     * languageset value picks the voice: en uses the device's default locale, and any other code
     * becomes a Locale of its lower-cased value, so fr gives French. The outcome is only logged;
     * an unsupported language does not disable any button.
     */
    public void initTts() {
        try {


            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        String msg = "";
                        if (status == TextToSpeech.SUCCESS) {
                            // Stays 0 if setLanguage throws, and 0 is neither failure code checked
                            // below, so that case logs success.
                            int result = 0;

                            try {
                                if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                                    result = tts.setLanguage(Locale.getDefault());
                                }else{

                                    result = tts.setLanguage(new Locale(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").toLowerCase()));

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

    /**
     * QUEUE_FLUSH drops anything playing or queued, so each call replaces the current paragraph.
     * Every utterance carries the same id, so onDone cannot tell paragraphs apart and relies on
     * ttsIndex instead. A null engine or null or empty text is only logged.
     */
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
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.onboarding_viewpager, container, false);

            try {

                // Reuses the host activity's helper when the host is a SecondMainActivity that has
                // one. Any other host type throws ClassCastException and the catch builds a new
                // helper.
                if (((SecondMainActivity) getActivity()).appHelper != null) {
                    appHelper = ((SecondMainActivity) getActivity()).appHelper;
                } else {
                    appHelper = new AppHelper(getActivity(), null, null);
                }
            }catch (Exception e){
                appHelper = new AppHelper(getActivity(), null, null);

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
                bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageLoaded", bundle);
            }catch (Exception e){
                e.printStackTrace();
            }
             try {
                // A missing arguments bundle throws here and leaves articleId empty, which selects
                // the feed request.
                articleId = getArguments().getString("id");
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
                pagerAdapter = new ArticlePagerAdapter(getContext());
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                AppHelper.logEvent("Articles page","Loaded", AppHelper.analytics,true);

            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // The saved flag survives restarts; it is written only in onPageSelected.
                scrolled = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false);
            }catch (Exception e){
                e.printStackTrace();
            }
            viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);

            try{
                tutorialOverlay = rootView.findViewById(R.id.tutorialOverlay);
                // The overlay starts hidden, and every later call in this class also only hides
                // it.
                tutorialOverlay.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }

            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                @Override
                public void onPageScrollStateChanged(int i) {

                }

                // Called repeatedly while a page is dragged or settles, so any swipe, even one
                // that snaps back, stops speech and sends the next listen back to paragraph 0.
                @Override
                public void onPageScrolled(int i, float v, int i1) {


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
                public void onPageSelected(int position) {
                    try {
                        // Recorded first so the utterance listener reads paragraphs from the page
                        // now shown.
                        currentPage = position;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        // Prefetch share links for the current and the next article
                        try {
                            if (articles.get(position).getShareLink() != null) {
                                if (articles.get(position).getShareLink().isEmpty()) {
                                    fetchShareLink(position, getActivity());
                                }
                            } else {
                                fetchShareLink(position, getActivity());
                            }

                            // On the last page position + 1 is out of range; the exception ends
                            // this inner try, and the swipe bookkeeping below still runs.
                            if (articles.get(position + 1).getShareLink() != null) {
                                if (articles.get(position + 1).getShareLink().isEmpty()) {
                                    fetchShareLink(position + 1, getActivity());
                                }
                            } else {
                                fetchShareLink(position + 1, getActivity());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Selecting index 2 or later, that is at least the third article, marks
                        // the reader as one who swipes; the analytics event is logged on every
                        // such selection, not just the first.
                        if(position > 1){
                            scrolled = true;
                            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                                    .edit().putBoolean("scrolled", true).apply();
                            try {

                                Bundle bundle = new Bundle();
                                bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageSwipedforNext", bundle);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Any page after the first hides the tutorial overlay.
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
            // Without a connection the task never starts, so the progress view stays visible and
            // the pager stays empty.
            if (AppHelper.isConnected(getContext(), true)) {
                new LoadArticlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }


        }

        return rootView;
    }


    /**
     * Builds one scrolling article page per list entry. Pages are created afresh on demand and
     * never reused; the text, images, speech controls and share menu of a page are all wired
     * inside instantiateItem.
     */
    private class ArticlePagerAdapter extends PagerAdapter {
        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }



        @Override
        public int getCount() {
            return articles.size();
        }



        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and re-create all live pages,
            // which is how newly loaded articles appear.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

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

                // Attached before it is filled, so a failure further down still leaves the page in
                // the pager.
                container.addView(convertView);
                TextView authorText = (TextView) convertView.findViewById(R.id.authorText);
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
                        // Set on the one shared engine, so each call replaces the previous
                        // listener; the one in effect comes from the most recently instantiated
                        // page, while the paragraph it reads next comes from currentPage.
                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String s) {

                            }

                            // Speak the next paragraph, or reset the controls after the last one
                            @Override
                            public void onDone(String s) {
                                // onDone may arrive on another thread; posting through the button
                                // moves the view changes onto the main thread.
                                listenButton.post(new Runnable() {
                                @Override
                                public void run() {
                                try {
                                    if (tts != null) {
                                        // Example with three paragraphs: after paragraph 2 ends
                                        // ttsIndex is 3, which is not below 3, so the controls
                                        // reset and ttsIndex returns to 0.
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
                                                final Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                                listenButton.startAnimation(animation1);
                                                Log.d("articleTtsPos", "1 bottom: ");
                                            }catch (Exception e){
                                                Log.d("articleTtsPos", "error one: "+e.getMessage());

                                                e.printStackTrace();
                                            }
                                            try {
                                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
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
                                });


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
                    // The main image shows a placeholder until Glide finishes loading it.
                    Glide.with(context)
                            .load(articles.get(position).getImage())
                            .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet,
                                    null)).into(mainImage);


                    skipPrevious.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // ttsIndex is one past the paragraph playing, so stepping back one
                                // paragraph means subtracting 2. Example: paragraph 2 playing,
                                // ttsIndex 3 becomes 1, paragraph 1 plays and ttsIndex ends at 2.
                                // At 1 paragraph 0 restarts; at 0 nothing happens.
                                if(ttsIndex > 1){
                                    ttsIndex = ttsIndex-2;
                                    if (tts != null) {
                                        if (ttsIndex < articles.get(position).getDescription().size()) {
                                            speakText(articles.get(position).getDescription().get(ttsIndex++));
                                            Glide.with(context)
                                                    .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24,
                                                            null))
                                                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24,
                                                            null)).into(playAndPause);
                                        }
                                    }

                                }
                                else if (ttsIndex ==1){
                                    ttsIndex = 0;
                                    if (tts != null) {
                                        if (articles.get(position).getDescription().size() > 0) {
                                            speakText(articles.get(position).getDescription().get(ttsIndex++));
                                            Glide.with(context)
                                                    .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24,
                                                            null))
                                                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24,
                                                            null)).into(playAndPause);
                                        }
                                    }

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });


                    // Stops speech and hides the controls at once, without the card's exit
                    // animation. ttsIndex is not reset, so the next listen continues after the
                    // last paragraph started.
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
                                final Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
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
                                    // Speaks the paragraph at ttsIndex, the one after the current;
                                    // past the last paragraph nothing happens and the icon is left
                                    // as it is.
                                    if (ttsIndex < articles.get(position).getDescription().size()) {
                                        speakText(articles.get(position).getDescription().get(ttsIndex++));

                                        Glide.with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24,
                                                        null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24,
                                                        null)).into(playAndPause);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    // Returns early: the page stays attached, but the play, listen and text steps
                    // below are skipped.
                    return convertView;
                }

                try {
                    // Toggles playback: while speaking it stops and shows the play icon; otherwise
                    // it shows pause and replays the interrupted paragraph. Example: paused during
                    // paragraph 1 with ttsIndex 2, it steps back to 1, speaks paragraph 1 and
                    // leaves ttsIndex at 2. At 0 it starts paragraph 0.
                    playAndPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                if (tts != null) {
                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                        Glide.with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black,
                                                        null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black,
                                                        null))
                                                .into(playAndPause);
                                    } else {

                                        Glide.with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24,
                                                        null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24,
                                                        null)).into(playAndPause);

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

                // Starts reading at ttsIndex, which is 0 on a fresh page, and slides the button
                // out; 470 ms later the on-state button takes its place. currentPage is set to
                // this page so the utterance listener continues with this article. The control
                // card appears even when nothing was spoken.
                try { listenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        try {
                            if (tts != null) {
                                if (ttsIndex < articles.get(position).getDescription().size()) {
                                    speakText(articles.get(position).getDescription().get(ttsIndex++));

                                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                                    listenButton.startAnimation(animation);

                                    // Created inside a click callback, so it posts to the main
                                    // thread's looper.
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

                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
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
                    // Stops speech and restores the listen button; the card animates down and is
                    // hidden 470 ms later. ttsIndex is kept, so listening again continues with the
                    // next paragraph.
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
                                final Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                listenButton.startAnimation(animation1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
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


                    // The author text is set and styled but then hidden, and the date view gets
                    // only a typeface.
                    authorText.setText(articles.get(position).getAuthor());
                    titleText.setText(articles.get(position).getTitle());
                    titleText.setLineSpacing(0.1f, 1f);
                    authorText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
                    dateText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                    authorText.setVisibility(View.GONE);


                    // One inflated paragraph layout per description entry, added in order. A null
                    // description list throws here and the outer catch leaves the page without
                    // paragraphs, scroll listener or share handlers.
                    for (int i = 0; i < articles.get(position).getDescription().size(); i++) {
                        LinearLayout articleInnerLayout = (LinearLayout) View.inflate(getContext(), R.layout.para_article_layout, null);

                        try {
                            ((TextView) articleInnerLayout.findViewById(R.id.main_title1)).setTypeface(Typeface.createFromAsset(context.getAssets(), "reading-room.ttf"));
                            if (i != 0) {
                                ((TextView) articleInnerLayout.findViewById(R.id.main_title1)).setText(articles.get(position).getDescription().get(i));
                            } else {
                                // The first paragraph starts with an enlarged capital letter
                                String firstLetter = articles.get(position).getDescription().get(i).substring(0, 1);
                                // Only the span from index 0 to 1 gets the 2.5 times size.
                                // Example: "keto diet" becomes "Keto diet" with a large K. An
                                // empty first paragraph makes substring throw and the catch leaves
                                // that paragraph without text.
                                SpannableString string = new SpannableString(firstLetter.toUpperCase() +
                                        articles.get(position).getDescription().get(i).substring(1));
                                string.setSpan(new RelativeSizeSpan(2.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                ((TextView) articleInnerLayout.findViewById(R.id.main_title1)).setText(string, TextView.BufferType.SPANNABLE);

                            }
                            Log.d("articledata", articles.get(position).getDescription().get(i));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            // Paragraph i gets the image at the same index when there is one;
                            // later paragraphs show text only.
                            if (articles.get(position).getImages().size() > i) {

                                Glide.with(context)
                                        .load(articles.get(position).getImages().get(i))
                                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet,
                                                null)).into(((ImageView) articleInnerLayout.findViewById(R.id.main_image1)));



                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        recyclerView.addView(articleInnerLayout);
                    }


                    final ScrollView scrollView = (ScrollView) convertView.findViewById(R.id.mainscroll);



                    final BottomNavigation bottomNavigation = convertView.findViewById(R.id.BottomNavigation);
                    // The content's bottom at or above the visible bottom means the reader has
                    // reached the end of the article. Example: child bottom 3000, height 1800 and
                    // scrollY 1200 give 3000 <= 3000, so the snackbar fires.
                    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                        @Override
                        public void onScrollChanged() {
                            try {
                                if (scrollView != null) {
                                    if (scrollView.getChildAt(0).getBottom()
                                            <= (scrollView.getHeight() + scrollView.getScrollY())) {

                                        if (!snackbarShown) {
                                            Snackbar errorSnackbar = Snackbar.make(bottomNavigation, "Swipe to read more articles", Snackbar.LENGTH_SHORT);
                                            errorSnackbar.show();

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

                    // Both callbacks run the same share. Selecting the item again does what a
                    // first selection does, except that only the selection path also copies the
                    // message to the clipboard for the general share item.
                    bottomNavigation.setOnMenuItemClickListener(new BottomNavigation.OnMenuItemSelectionListener() {


                        @Override
                        public void onMenuItemReselect(int itemId, int position1, boolean b) {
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

                                // Captured from the scroll view at the content's full width and
                                // the capped height.
                                Bitmap bm = captureView(scrollView,h,scrollView.getChildAt(0).getWidth());

                                File bitmapFile = saveBitmap(bm);

                                // The authority must match a FileProvider declared for it; a null
                                // file from saveBitmap makes this throw, and the outer catch ends
                                // the share silently.
                                Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", bitmapFile);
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
                                    // Without a stored short link, a long dynamic link is built by
                                    // hand from the article id with the same minimum version 13.
                                    if (link == null || link.isEmpty()) {
                                        link = "https://links.example/?link=https://articles.example/article/"+articles.get(position).getId()+"&apn=com.ixnonor.beautyvideos&amv=13";

                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }


                                // The item id picks the target: share11 opens the system chooser
                                // for any app, while the other two ids first restrict the intent
                                // to one fixed app package. A failure to start the chooser shows a
                                // toast.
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
                                        startActivity(chooser);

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
                                        startActivity(chooser);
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
                                        startActivity(chooser);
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
                        public void onMenuItemSelect(int itemId, int position1, boolean b) {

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

                                Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", bitmapFile);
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
                                        startActivity(chooser);

                                        // Only this path also puts the message on the clipboard,
                                        // and the toast tells the reader to paste it.
                                        try {
                                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("readmore", "Read full article. Download app. \n" + link + " \n" + shareBody);
                                            clipboard.setPrimaryClip(clip);
                                            Toast.makeText(getActivity(), "Paste anywhere to get Article link", Toast.LENGTH_LONG).show();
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
                                        intent.setPackage("com.whatsapp");
                                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                        intent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "Read full article. Download app. \n" + link + " \n" + shareBody);
                                        intent.setType("image/jpeg");
                                        Intent chooser = Intent.createChooser(intent, "Share to");
                                        startActivity(chooser);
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
                                        startActivity(chooser);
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


            // Also reached after a failure above, returning the partly filled page.
            return convertView;
        }
    }
}
