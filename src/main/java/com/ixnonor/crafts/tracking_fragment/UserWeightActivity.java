/*
 * Hosts a WebView that loads the bundled onboarding weight page from the app's assets, in one of
 * two modes picked by the "showPlanData" intent extra. onCreate builds both URLs from AppHelper's
 * parameters and fixed query values, then hands the chosen one to loadPageOrShowDialog. That
 * method loads the page when a network is reported. Otherwise it shows a non-cancelable dialog:
 * Retry checks again and either loads the page or opens a fresh dialog, and Cancel finishes the
 * activity. JavaScript and DOM storage are enabled, and OnboardingWebViewClient handles the page's
 * navigation.
 */
package com.ixnonor.crafts.tracking_fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import helper.AppHelper;

import ketorecipes.vegetarian.R;

import webclient.OnboardingWebViewClient;

public class UserWeightActivity extends AppCompatActivity {

    WebView webView;
    AppHelper urlBuilder;
    boolean showPlanData;

    /**
     * Each Retry tapped while offline builds and shows a new dialog, so the loop continues until a
     * connection appears or the user cancels. If building throws, the method returns null.
     */
    private AlertDialog showNoConnectionDialog(final Context context, final String url, final WebView webView) {
        AlertDialog alertDialog = null;

        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    webView.loadUrl(url);
                                }else{
                                    showNoConnectionDialog(context,url,webView).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return alertDialog;
    }

    public boolean isNetworkAvailable(Context context) {
        // Starts as true, so if the connectivity lookup throws, the page load is still attempted.
        boolean connected = true;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // offline.
            connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return connected;
    }

    /**
     * Both outcomes run inside one try, so an exception from loading or from showing the dialog is
     * only logged.
     */
    public void loadPageOrShowDialog(WebView webView, String url, Context context) {
        try {
            if (isNetworkAvailable(context)) {
                webView.loadUrl(url);
            }else{
                showNoConnectionDialog(context,url,webView).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_weight);

        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        urlBuilder = new AppHelper(this, null, null);

        webView = (WebView) findViewById(R.id.weightWebview);

        // Defaults to false, which selects the plain onboarding URL.
        showPlanData = getIntent().getBooleanExtra("showPlanData", false);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on because the asset page is a scripted HTML page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        OnboardingWebViewClient webViewClient = new OnboardingWebViewClient(this, this, prefs, "");
        webView.setWebViewClient(webViewClient);
        String url = "file:///android_asset/onboarding/weight.html";
        url += urlBuilder.getUrlParams(this);
        url+="&appname=keto.weightloss.diet.plan";
        url+="&pageType=onboarding";

        // Uses the same base and parameters as url, but with pageType=change, an optional saved
        // plan and a "#change" fragment.
        String changeUrl = "file:///android_asset/onboarding/weight.html";
        changeUrl += urlBuilder.getUrlParams(this);
        changeUrl+="&appname=keto.weightloss.diet.plan";
        changeUrl+="&pageType=change";
        // An empty "prefsPlan" means no plan was saved, so the prefs parameter is left out. A
        // value such as "abc" is appended without encoding, giving
        // "...&pageType=change&prefs=abc#change".
        if(!prefs.getString("prefsPlan","").equals("")) {
            changeUrl += "&prefs=";
            changeUrl += prefs.getString("prefsPlan","");
        }
        // Appended last so the fragment comes after the whole query string.
        changeUrl+= "#change";
        Log.d("weightWebview",changeUrl+"");

        if(showPlanData) {
            loadPageOrShowDialog(webView, changeUrl, this);
        }else{
            loadPageOrShowDialog(webView, url, this);
        }
    }
}
