/*
 * Decides from the intent whether to forward elsewhere or to show the premium page in a WebView.
 * The changePrefs extra goes straight to UserWeightActivity. With no fromCardView the screen is
 * the first-run onboarding: it moves on to MainActivity once the app has been opened, and
 * otherwise schedules a reminder and opens the weight step over itself. The page URL gets
 * AppHelper's query plus a pageType. Each product's price, fetched by its own BillingManager, is
 * pushed into the page through its setPrice function.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.tracking_fragment.UserWeightActivity;
import com.ixnonor.crafts.work_manager.NotEnterPremium;

import java.util.concurrent.TimeUnit;

import helper.AppHelper;

import ketorecipes.vegetarian.R;

import webclient.OnboardingWebViewClient;

// The onboarding and premium offer screen: the offer page with BillingManager's prices; a first run leads through the weight step to it.
public class OnBoardingMainActivity extends AppCompatActivity {

    public WebView webView;
    public BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_main);

        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        String fromCardView = getIntent().getStringExtra("fromCardView");
        String changePrefs = getIntent().getStringExtra("changePrefs");
        boolean fromNotEnter = getIntent().getBooleanExtra("fromNotEnter", false);

        if (changePrefs != null) {
            Intent intent = new Intent(this, UserWeightActivity.class);
            intent.putExtra("showPlanData", true);
            startActivity(intent);
            // This activity finishes before showing anything, so going back from the weight screen
            // does not land on it.
            finish();
            return;
        }

        if (fromCardView == null) {
            // first run: restarted after a purchase (BillingManager's RESTART) it goes on to the app
            if (prefs.getBoolean("appOpened", false)) {
                // The extras are passed along so MainActivity receives whatever the restart or
                // launch carried.
                startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
                finish();
                return;
            }
            prefs.edit().putBoolean("premiumFromSettings", true).apply();
            // Skipped when fromNotEnter is set, so such a launch leaves any pending reminder as it
            // is.
            if (!fromNotEnter) {
                try {
                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotEnterPremium.class)
                            .setInitialDelay(1, TimeUnit.DAYS)
                            .addTag("notEnterLastPage")
                            .build();
                    // REPLACE under the unique name restarts the one-day delay each time this path
                    // runs, so at most one such reminder is pending.
                    WorkManager.getInstance(this).enqueueUniqueWork("notEnterLastPage", ExistingWorkPolicy.REPLACE, request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs only on a fresh start, so a configuration change does not open the weight
            // screen a second time.
            if (savedInstanceState == null) {
                startActivity(new Intent(this, UserWeightActivity.class));
            }
        }

        webView = (WebView) findViewById(R.id.onboardingWebview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The client gets an empty string rather than null on first run.
        webView.setWebViewClient(new OnboardingWebViewClient(this, this, prefs, fromCardView == null ? "" : fromCardView));

        String url = "file:///android_asset/onboarding/premium.html";
        url += new AppHelper(this, null, null).getUrlParams(this);
        // fromCardView decides the page mode: when it is absent the page is pageType=onboarding,
        // and any value gives premium.
        url += "&pageType=" + (fromCardView == null ? "onboarding" : "premium");
        webView.loadUrl(url);

        // This instance is kept in a field; the price queries below each use a separate instance.
        billingManager = new BillingManager(this, this);

        // one BillingManager per product: connectAndQuerySkus keeps one client at a time
        String[] iapnames = {"lifetime", "monthly", "6month"};
        int[] skus = {R.string.premium_sku, R.string.premium_sub_monthly, R.string.premium_sub_sixmonth};
        for (int i = 0; i < iapnames.length; i++) {
            final String iapname = iapnames[i];
            try {
                new BillingManager(this, this).connectAndQuerySkus(this, iapname, getString(skus[i]), new BillingManager.SkuInfoCallback() {
                    @Override
                    public void onResult(final String str) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // str is placed inside single quotes as it is. For iapname
                                // "monthly" the call is setPrice('monthly','<info>'), and the page
                                // matches each price to its product by that first argument. The
                                // call runs on the UI thread because WebView must be used there.
                                webView.loadUrl("javascript:setPrice('" + iapname + "','" + str + "')");
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
