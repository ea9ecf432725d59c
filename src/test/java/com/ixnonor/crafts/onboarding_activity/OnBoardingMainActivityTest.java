package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.InAppBillingService;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.MainActivityFetchesTest;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.tracking_fragment.UserWeightActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dialogs.SkipDialog;
import ketorecipes.vegetarian.R;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingMainActivityTest {

    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // WorkManager.initialize refuses to run when an instance already exists, so the one left
        // by an earlier test is cleared first.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDown() {
        // Cleared again so no instance built on this test's context outlives it.
        WorkManagerImpl.setDelegate(null);
    }

    // what the page would load: the WebViewClient gets the URL
    static void load(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    // the page's buy button, then Play's answer with a purchase of sku in the given JSON purchaseState (0 bought, 4 pending)
    static void buy(OnBoardingMainActivity activity, String iapname, String sku, int state) throws Exception {
        load(activity.webView, "app://buy?iap=" + iapname);
        // A minimal Play purchase JSON; only productId and purchaseState vary between calls.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"ketorecipes.vegetarian\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"token\",\"acknowledged\":false}", "signature");
        // Response code 0 is Play's OK.
        activity.billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
    }

    // Robolectric's WebView keeps the last URL it was given; this one keeps them all
    @Implements(WebView.class)
    public static class ShadowPage extends ShadowWebView {
        /**
         * Static, so it is shared across tests; the test that uses it clears it first.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling super keeps ShadowWebView's last-URL tracking, which the other assertions
            // still use.
            super.loadUrl(url);
        }
    }

    static Intent fromSettings() {
        // The same extra Settings' Remove ads row sends.
        return new Intent(RuntimeEnvironment.getApplication(), OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardView");
    }

    @Test
    public void firstRunLeadsThroughTheWeightStepToTheOfferAndItsSkipToHome() throws Exception {
        // appOpened false makes SplashScreen start onboarding.
        prefs.edit().putBoolean("appOpened", false).commit();
        Intent toOnboarding = shadowOf(Robolectric.buildActivity(SplashScreen.class).setup().get()).getNextStartedActivity();
        OnBoardingMainActivity onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class, toOnboarding).setup().get();
        // The first run sets premiumFromSettings true, while Settings' Remove ads row sets it
        // false.
        assertTrue(prefs.getBoolean("premiumFromSettings", false));
        // The synchronous executor makes the enqueued work readable here; by the time MainActivity
        // is up it is CANCELLED.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(context).getWorkInfosByTag("notEnterLastPage").get().get(0).getState());
        Uri offer = Uri.parse(shadowOf(onboarding.webView).getLastLoadedUrl());
        assertEquals("/android_asset/onboarding/premium.html", offer.getPath());
        assertEquals("onboarding", offer.getQueryParameter("pageType"));
        // lang is "en" when no languageset has been stored.
        assertEquals("en", offer.getQueryParameter("lang"));

        // Onboarding starts the weight step right away, beneath the offer page.
        Intent toWeight = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(UserWeightActivity.class.getName(), toWeight.getComponent().getClassName());
        UserWeightActivity weight = Robolectric.buildActivity(UserWeightActivity.class, toWeight).setup().get();
        WebView weightPage = weight.findViewById(R.id.weightWebview);
        assertEquals("onboarding", Uri.parse(shadowOf(weightPage).getLastLoadedUrl()).getQueryParameter("pageType"));
        // %20 decodes to a space, so prefsPlan stores "72.5 kg" and "65 kg", and the weight
        // activity finishes.
        load(weightPage, "app://weight?weight=72.5%20kg&tweight=65%20kg");
        JSONObject plan = new JSONObject(prefs.getString("prefsPlan", ""));
        assertEquals("72.5 kg", plan.getString("weight"));
        assertEquals("65 kg", plan.getString("tweight"));
        assertTrue(weight.isFinishing());

        // The page's skip marks the app as opened and the intro as shown, finishes onboarding and
        // starts MainActivity.
        load(onboarding.webView, "app://skip");
        assertTrue(prefs.getBoolean("appOpened", false));
        assertTrue(prefs.getBoolean("introductoryshow", false));
        assertTrue(onboarding.isFinishing());
        Intent toMain = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(context).getWorkInfosByTag("notEnterLastPage").get().get(0).getState());
        assertEquals("72.5 kg", ((TextView) main.findViewById(R.id.currentWeightText)).getText().toString());
        // MainActivity reads prefsPlan for its weight card, and the goal gets a "Goal: " prefix.
        assertEquals("Goal: 65 kg", ((TextView) main.findViewById(R.id.goalWeightText)).getText().toString());
    }

    @Test
    public void purchasesSetTheirFlagsAndLeadOn() throws Exception {
        // first run: the lifetime product, the Premium User dialog, RESTART leads on to the app
        prefs.edit().putBoolean("appOpened", false).commit();
        OnBoardingMainActivity onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class).setup().get();
        // Drops the starts queued during setup, such as the weight step, so the next one read
        // comes from the dialog.
        shadowOf(onboarding).clearNextStartedActivities();
        buy(onboarding, "lifetime", "premium_sku", 0);
        assertTrue(prefs.getBoolean("purchased", false));
        // A lifetime purchase during the first run also marks the app as opened.
        assertTrue(prefs.getBoolean("appOpened", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Premium User", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(onboarding).getNextStartedActivity();
        // Since appOpened is now true, the restarted activity goes straight on to MainActivity.
        OnBoardingMainActivity restarted = Robolectric.buildActivity(OnBoardingMainActivity.class, restart).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());

        // from Settings' "Remove ads": each subscription, then the restart through SplashScreen
        String[][] products = {{"monthly", "premium_sub_monthly", "monthlySubscribed"}, {"6month", "premium_sub_sixmonth", "sixMonthSubscribed"}};
        for (String[] product : products) {
            // Clears the flags earlier rounds set, so each round starts from a free user.
            prefs.edit().putBoolean("purchased", false).putBoolean("monthlySubscribed", false).commit();
            OnBoardingMainActivity offer = Robolectric.buildActivity(OnBoardingMainActivity.class, fromSettings()).setup().get();
            // Opened with fromCardView, the page is the premium offer, not the onboarding one.
            assertEquals("premium", Uri.parse(shadowOf(offer.webView).getLastLoadedUrl()).getQueryParameter("pageType"));
            buy(offer, product[0], product[1], 0);
            assertTrue(prefs.getBoolean(product[2], false));
            assertTrue(prefs.getBoolean("premiumapp", false));
            Intent splash = shadowOf(offer).getNextStartedActivity();
            assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
            assertTrue(offer.isFinishing());
        }

        // a pending purchase leaves every flag cleared and leads nowhere
        prefs.edit().putBoolean("sixMonthSubscribed", false).commit();
        OnBoardingMainActivity offer = Robolectric.buildActivity(OnBoardingMainActivity.class, fromSettings()).setup().get();
        // State 4 is pending, which sets no flag and starts no activity.
        buy(offer, "lifetime", "premium_sku", 4);
        assertFalse(prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false));
        assertNull(shadowOf(offer).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowPage.class)
    public void playsPricesReachTheOfferAndItsAnswerToABuyIsTheCancelHandling() throws Exception {
        // Called before the activity is built, so it is in place when setup starts billing.
        InAppBillingService.install();
        // Clears URLs kept from earlier tests in the static list.
        ShadowPage.loaded.clear();
        prefs.edit().putBoolean("appOpened", false).commit();
        OnBoardingMainActivity onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class).setup().get();
        // Play's catalogue prices: lifetime price||original; subscriptions price b;b original c;c period (6month: c;c trial)
        List<String> prices = Arrays.asList("javascript:setPrice('lifetime','$24.99||$49.99')",
                "javascript:setPrice('monthly','$4.99b;b$4.99c;cP1M')", "javascript:setPrice('6month','$19.99b;b$19.99c;cP6Mc;c')");
        // Waits until the activity has pushed all three prices into the page; the assert after it
        // fails plainly if the wait ran out.
        MainActivityFetchesTest.waitFor(() -> ShadowPage.loaded.containsAll(prices));
        assertTrue(ShadowPage.loaded.containsAll(prices));

        // a buy, which Play answers cancelled, reaches the cancel handling (in English the page's handleSkip; the
        // other branches: cancelledPurchaseDuringOnboardingSkipsInThePageOrThroughSkipDialog)
        load(onboarding.webView, "app://buy?iap=lifetime");
        // Play's answer arrives asynchronously, so the test waits for the page call.
        MainActivityFetchesTest.waitFor(() -> "javascript:handleSkip('back')".equals(shadowOf(onboarding.webView).getLastLoadedUrl()));
        assertEquals("javascript:handleSkip('back')", shadowOf(onboarding.webView).getLastLoadedUrl());
    }

    @Test
    public void cancelledPurchaseDuringOnboardingSkipsInThePageOrThroughSkipDialog() {
        // Response code 1 is Play's USER_CANCELED.
        BillingResult cancelled = BillingResult.newBuilder().setResponseCode(1).build();
        // from Settings' "Remove ads" (which clears premiumFromSettings) a cancel leaves the offer as it is
        prefs.edit().putBoolean("appOpened", true).putBoolean("premiumFromSettings", false).commit();
        OnBoardingMainActivity offer = Robolectric.buildActivity(OnBoardingMainActivity.class, fromSettings()).setup().get();
        offer.billingManager.awaitingPurchase = true; // as initBilling leaves it once Play is connected
        // A cancel comes with a null purchase list.
        offer.billingManager.onPurchasesUpdated(cancelled, null);
        // The offer page stays loaded; the cancel runs no script in it.
        assertTrue(shadowOf(offer.webView).getLastLoadedUrl().contains("premium.html"));

        // first run in English: the page's handleSkip
        prefs.edit().putBoolean("appOpened", false).commit();
        // With appOpened false and no languageset, the cancel runs the page's handleSkip.
        OnBoardingMainActivity onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class).setup().get();
        onboarding.billingManager.awaitingPurchase = true;
        onboarding.billingManager.onPurchasesUpdated(cancelled, null);
        assertEquals("javascript:handleSkip('back')", shadowOf(onboarding.webView).getLastLoadedUrl());

        // in another language: SkipDialog, which leads on to MainActivity
        prefs.edit().putString("languageset", "de").commit();
        onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class).setup().get();
        // Drops the starts queued during setup, so the one read at the end comes from the dialog.
        shadowOf(onboarding).clearNextStartedActivities();
        onboarding.billingManager.awaitingPurchase = true;
        onboarding.billingManager.onPurchasesUpdated(cancelled, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SkipDialog && dialog.isShowing());
        // Showing the dialog already marks the app as opened.
        assertTrue(prefs.getBoolean("appOpened", false));
        // Continue marks the intro as shown, starts MainActivity and finishes onboarding.
        dialog.findViewById(R.id.skipContinue).performClick();
        assertTrue(prefs.getBoolean("introductoryshow", false));
        assertEquals(MainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }
}
