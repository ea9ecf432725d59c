/*
 * Shows an aerobics home page in a WebView once the device is online, and in the background picks
 * a random workout category from a remote list. onViewCreated tints the status bar and calls
 * checkNetworkAndLoad, which either runs loadHomePage or shows a non-cancelable retry dialog that
 * re-checks connectivity on each press. loadHomePage builds the local asset URL from helper
 * parameters and the night-mode flag, configures and loads the WebView, then calls
 * fetchRandomCategory. The chosen category is stored in the package-named SharedPreferences under
 * "randomAerobicCategory". Nearly every step catches its own exceptions, so a failure skips the
 * rest of that block instead of crashing the screen.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import helper.AppHelper;
import cz.msebera.android.httpclient.Header;
import ketorecipes.vegetarian.R;
import web.WebClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Random;

import org.json.JSONArray;

public class AerobicsFragment extends Fragment {


    /**
     * Bound from the inflated view in loadHomePage; null until then.
     */
    WebView webView;
    /**
     * The helper held by MainActivity when one is available, otherwise an instance built here.
     */
    AppHelper appHelper;
    WebClient webClient;
    /**
     * Base page URL; loadHomePage appends its query parameters to this field in place.
     */
    String homeUrl = "file:///android_asset/onboarding/newhome.html";
    /**
     * Opened in loadHomePage under the package name and handed to the WebClient.
     */
    SharedPreferences prefs = null;

    public AerobicsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_aerobic, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Only reached after isOnline reported true, from checkNetworkAndLoad or the retry button; the
     * view must contain newHome_webView.
     */
    private void loadHomePage(View view)
    {
        try {
            webView = (WebView) view.findViewById(R.id.newHome_webView);
            try {
                // The cast throws ClassCastException when the host is not MainActivity, such as
                // AerobicActivity, and the catch below then builds a helper with null extra
                // arguments.
                appHelper = ((MainActivity) getActivity()).appHelper;
                if (appHelper == null) {
                    appHelper = new AppHelper(getActivity(), null, null);
                }
            } catch (Exception e) {
                appHelper = new AppHelper(getActivity(), null, null);
            }
            // Helper parameters come first, then the fixed appname pair; in night mode "&dark" is
            // appended last.
            homeUrl = homeUrl + appHelper.getUrlParams(getActivity());
            homeUrl+="&appname=aerobics.workout.weightloss";
            //added for dark theme start
            try {
                //check dark theme allied
                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    // dark theme is on
                    homeUrl += "&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            webClient = new WebClient(getActivity(), getActivity(), prefs);
            WebSettings settings = webView.getSettings();
            // An exception from any setter skips the remaining ones in this group, but the cache
            // mode and page load below still run.
            try {
                settings.setDomStorageEnabled(true);
                settings.setJavaScriptEnabled(true);
                settings.setAppCacheEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // While the host's firstLaunch flag is true, the page loads with normal caching
                // and the flag is cleared, so later loads prefer the cache and go to the network
                // only when nothing is cached.
                if (((MainActivity) getActivity()).firstLaunch) {
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).firstLaunch = false;

                } else {
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                // Hosts other than MainActivity fail the cast and fall back to cache-first mode.
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }
            Log.d("newhomeopen","url: "+homeUrl);
            settings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webClient);

            // The category request starts after the page load begins and carries the helper's
            // static versionCode plus its extra parameters.
            fetchRandomCategory("https://videos.example/videos_api/cdn/aerobics.workout.weightloss?versionCode="+AppHelper.versionCode+appHelper.getExtraUrlParams(getActivity()));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Kept in its own try block, so the event is logged even when loading the page failed
        // above; the language defaults to "en" when none is stored.
        try{
            Bundle params = new Bundle();
            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", params);
        }catch (Exception e){
            e.printStackTrace();}

    }

    /**
     * Sends an async GET through the helper's HTTP client; the response is parsed as a JSON array
     * of objects that carry a "category" string.
     */
    void fetchRandomCategory(String url) {
        try {
            appHelper.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    try {
                        // If the fragment is detached when the response arrives, getActivity
                        // returns null and the outer catch drops the response.
                        SharedPreferences prefs = AerobicsFragment.this.getActivity().getSharedPreferences(AerobicsFragment.this.getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String res = new String(body);
                        JSONArray jArray = new JSONArray(res);
                        try {
                            int size = jArray.length();
                            // nextInt(size) yields an index from 0 to size-1, e.g. 0..4 for five
                            // entries; an empty array makes nextInt throw, the fallback below then
                            // fails on index 0, and nothing is stored.
                            int ran = new Random().nextInt(size);
                            prefs.edit().putString("randomAerobicCategory", jArray.getJSONObject(ran).getString("category")).apply();
                        } catch (Exception e) {
                            // On any failure while picking the random element, such as a missing
                            // "category" key, the first element's category is stored instead.
                            prefs.edit().putString("randomAerobicCategory", jArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {

                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a dialog that closes only through its buttons; returns null if building throws, and
     * the caller's show() then fails into its own catch.
     */
    private AlertDialog createRetryDialog(final Context context, final View view) {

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
                                        // Each press re-checks connectivity; while still offline,
                                        // a new dialog is built and shown, so the user can retry
                                        // any number of times.
                                        if (isOnline(context))
                                            loadHomePage(view);
                                        else
                                            createRetryDialog(context, view).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    )
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ((Activity) context).finish();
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

    /***
     * This method checks for the network connection and if there is no connection, it creates a dialog and shows it to user
     *
     * @param context
     */
    public void checkNetworkAndLoad(Context context, View view) {

        try {
            if (isOnline(context))
                loadHomePage(view);
            else
                createRetryDialog(context, view).show();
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

        // Starts as true, so if the connectivity lookup throws, for example on a null context, the
        // method reports online.
        boolean isOnline = true;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Online only when an active network exists and reports itself connected; a network
            // that is still connecting counts as offline.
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getActivity().getWindow();

        // let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(Color.BLUE);

        // The created view is passed on so loadHomePage can find the WebView inside it.
        checkNetworkAndLoad(getContext(),view);

    }
}
