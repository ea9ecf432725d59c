/*
 * Lists articles in a RecyclerView, using a JSON copy kept in SharedPreferences and refreshing
 * that copy from the network. onViewCreated opens the package-named preferences, measures the
 * screen width, renders any cached "jsonval" at once and then calls loadArticles. loadArticles
 * builds the request URL and fetches a JSON array with Ion: when a cache exists it refreshes
 * quietly, otherwise it shows an indefinite snackbar until the first download arrives. Both paths
 * end in parseArticles, which turns the array into Article objects for setupRecycler and
 * showArticles, and the adapter is attached only while online, else a retry dialog appears. The
 * keys "jsonval", "jsonvalLength" and "articleSeed" together decide when the cache is rewritten
 * and when the list is redrawn.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.ixnonor.crafts.activity.MainActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import helper.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import article.Article;
import article.ArticleAdapter;
import ketorecipes.vegetarian.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonArray;

public class ArticleRead extends Fragment {

    /**
     * Kept from onCreateView so setupRecycler and the snackbars can reach the layout later.
     */
    View rootView;
    /**
     * Assigned in onViewCreated; loadArticles and its callbacks depend on it being set first.
     */
    SharedPreferences prefs;
    private RecyclerView recyclerView;
    /**
     * Screen width in pixels, passed to every ArticleAdapter; stays 0 if the metrics lookup
     * throws.
     */
    int screenWidth = 0;



    public ArticleRead() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       rootView = inflater.inflate(R.layout.fragment_article_read, container, false);

        return rootView;
    }

    /**
     * Called from onViewCreated and from the snackbar's retry action; every call issues a new
     * request.
     */
    public void loadArticles() {

        try {

            // The cast requires a MainActivity host; otherwise the outer catch skips the whole
            // load, with no snackbar and no request.
            AppHelper appHelper = ((MainActivity) getActivity()).appHelper;
            String url = getContext().getString(R.string.app_article_url) + appHelper.getUrlParams(getActivity());
            // For the first package checked, a stored language of ar, ru, fr, es or pl appends
            // that package name with a language suffix as appname, e.g. "fr" gives "_fr"; any
            // other language, including the default "en", adds nothing.
            if (getContext().getPackageName().equals("com.ixnonor.ketorecipes")) {
                if (prefs.getString("languageset", "en").equals("ar")) {
                    url += "&appname=com.ixnonor.ketorecipes" + "_ar";
                } else if (prefs.getString("languageset", "en").equals("ru")) {
                    url += "&appname=com.ixnonor.ketorecipes" + "_ru";
                } else if (prefs.getString("languageset", "en").equals("fr")) {
                    url += "&appname=com.ixnonor.ketorecipes" + "_fr";
                } else if (prefs.getString("languageset", "en").equals("es")) {
                    url += "&appname=com.ixnonor.ketorecipes" + "_es";
                } else if (prefs.getString("languageset", "en").equals("pl")) {
                    url += "&appname=com.ixnonor.ketorecipes" + "_pl";
                }
            }else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                if (prefs.getString("languageset", "en").equals("ar")) {
                    url += "&appname=learn.all.anime.drawing" + "_ar";
                } else if (prefs.getString("languageset", "en").equals("fr")) {
                    url += "&appname=learn.all.anime.drawing" + "_fr";
                } else if (prefs.getString("languageset", "en").equals("th")) {
                    url += "&appname=learn.all.anime.drawing" + "_th";
                }
            }
            try {
                // This check is independent of the ones above, so its appname pair is added on top
                // of any pair already appended.
                if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts")) {
                    url += "&appname=com.ixnonor.crafts";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Requests the first page with 60 entries.
                url += "&rstream&page=1&num=60";
            } catch (Exception e) {
                e.printStackTrace();
            }
            String val = prefs.getString("jsonval", "");
            String finalUrl = url;
            // With a non-blank cache, which onViewCreated has already rendered, the refresh runs
            // without any progress indication.
            if (val != null && !val.trim().equals(""))
                try {
                    Ion.with(getContext()).load(url).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            if (result != null) {
                                try {
                                    Date c = Calendar.getInstance().getTime();
                                    // The cached JSON is overwritten at most once per calendar
                                    // day: articleSeed holds a date in dd-MMM-yyyy form, and only
                                    // when it differs from today are the new date and the result
                                    // stored.
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String formattedDate = df.format(c);
                                    if (!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("articleSeed", "").equals(formattedDate)) {
                                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("articleSeed", formattedDate).apply();
                                        prefs.edit().putString("jsonval", result + "").apply();

                                    }

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // The list is redrawn only when the new array's length differs
                                // from the recorded length, e.g. a stored 60 against a fetched 58
                                // re-renders, while a same-length response with changed content
                                // does not; the length is recorded on every response.
                                if (prefs.getInt("jsonvalLength", 0) != result.size())
                                    parseArticles(result + "");
                                prefs.edit().putInt("jsonvalLength", result.size()).apply();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            else
                try {
                    // With no cache, an indefinite snackbar reports either that content is
                    // downloading or that there is no internet.
                    Snackbar snackbar = null;

                    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // When mobile network info exists, either mobile or Wi-Fi being connected
                    // counts as online; otherwise only Wi-Fi is checked. If a lookup throws, the
                    // outer catch skips both the snackbar and the download.
                    if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            snackbar = Snackbar
                                    .make(rootView, getResources().getString(R.string.downloading_content), Snackbar.LENGTH_INDEFINITE);
                        } else {


                            snackbar = Snackbar
                                    .make(rootView, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);

                        }
                    } else {
                        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            snackbar = Snackbar
                                    .make(rootView, getResources().getString(R.string.downloading_content), Snackbar.LENGTH_INDEFINITE);
                        } else {


                            snackbar = Snackbar
                                    .make(rootView, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);

                        }

                    }

                    final Snackbar finalSnackbar = snackbar;

                    finalSnackbar.show();
                    try {

                        Ion.with(getContext()).load(finalUrl).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                            @Override
                            public void onCompleted(Exception e, JsonArray result) {
                                if (result != null) {
                                    // The first successful download fills both the cache and the
                                    // recorded length, then renders the list and removes the
                                    // snackbar.
                                    prefs.edit().putInt("jsonvalLength", result.size()).apply();
                                    prefs.edit().putString("jsonval", result + "").apply();
                                    parseArticles(result + "");
                                    if (finalSnackbar.isShown()) {
                                        finalSnackbar.dismiss();
                                    }
                                } else {
                                    // A failed download keeps the snackbar up with a no-internet
                                    // message and a retry action; loadArticles then finds the
                                    // cache still empty and takes this path again.
                                    finalSnackbar.setText(R.string.no_internet).setAction(R.string.retry, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadArticles();
                                        }
                                    });
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * This method checks for the network connectivity and returns the status
     * @param context
     * @return boolean - Network status
     */
    public boolean isOnline(Context context) {

        // Defaults to true, so an exception during the lookup reports online; otherwise online
        // means an active network that is connected.
        boolean isOnline = true;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr.getActiveNetworkInfo() != null
                    && conMgr.getActiveNetworkInfo().isConnected())
                isOnline = true;
            else {
                isOnline = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOnline;

    }

    /**
     * Attaches the adapter only when online, so even cached articles stay hidden while offline and
     * the retry dialog appears instead.
     */
    public void showArticles(Context context, RecyclerView recyclerView, ArticleAdapter adapter) {
        try {
            if (isOnline(context))
                recyclerView.setAdapter(adapter);
            else
                createRetryDialog(context, recyclerView, adapter).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside; it returns null if building throws, which
     * makes the caller's show() fail into its catch.
     */
    private AlertDialog createRetryDialog(final Context context, final RecyclerView recyclerView, ArticleAdapter adapter) {

        AlertDialog alert = null;
        try {
            alert = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Each retry re-checks connectivity and builds a fresh
                                        // dialog while still offline.
                                        if (isOnline(context))
                                            recyclerView.setAdapter(adapter);
                                        else
                                            createRetryDialog(context, recyclerView, adapter).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    )
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                // Cancel leaves this screen through MainActivity's navController
                                // and selects the matching bottom navigation item so the bar
                                // reflects the new destination; with any other host the inner
                                // catch runs and only the dismissal happens.
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        try {
                                            ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);

                                            ((BottomNavigationView) getActivity().findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alert;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            // Must run before loadArticles, which reads prefs; the width is measured before
            // rendering because every adapter is built with it.
            prefs = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;

            String val = prefs.getString("jsonval", "");
            // Renders the cached list at once; loadArticles below runs even if this block threw.
            if (val != null && !val.trim().equals(""))
                parseArticles(val);

        } catch (Exception e) {
            e.printStackTrace();
        }
        loadArticles();

    }

    /**
     * Builds one Article per array element; missing or mistyped keys keep their defaults of "" or
     * 0, and "img" and "decsription" are arrays of which only the first entry is used.
     */
    public void parseArticles(String obj) {
        try {

            ArrayList<Article> articles = new ArrayList<>();

            JSONArray json = null;
            json = new JSONArray(obj);
            for (int i = 0; i < json.length(); i++) {
                // An element that is not an object throws here, and the outer catch abandons the
                // whole parse, so nothing is rendered for that input.
                JSONObject jsonObject = json.getJSONObject(i);
                String author = "";
                try {
                    if (jsonObject.has("Author"))
                        author = jsonObject.getString("Author");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int id = 0;
                try {
                    if (jsonObject.has("id"))
                        id = jsonObject.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String title = "";
                try {
                    if (jsonObject.has("Title"))
                        title = jsonObject.getString("Title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String img = "";
                try {
                    if (jsonObject.has("img"))
                        img = jsonObject.getJSONArray("img").getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String description = "";
                try {
                    if (jsonObject.has("decsription"))
                        description = jsonObject.getJSONArray("decsription").getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Inserting at index i appends, since the list already holds exactly i items.
                articles.add(i, new Article(author, title, id, img, description));
            }
            // An empty array still reaches setupRecycler and yields an empty list.
            setupRecycler(articles);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new vertical layout manager and adapter on every call, replacing whatever list was
     * shown; relies on rootView from onCreateView.
     */
    public void setupRecycler(ArrayList<Article> articles) {
        try {
            recyclerView = rootView.findViewById(R.id.articleRecyclerView);
            //to improve performance
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);

            ArticleAdapter adapterTemp = new ArticleAdapter(getActivity(), articles, screenWidth);

            showArticles(getContext(), recyclerView, adapterTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
