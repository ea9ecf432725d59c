/*
 * Checks how MainActivity handles purchases and the premium-related background work. Each test
 * starts with a clean work manager, a returning user and a free premium state. The first test
 * enqueues three delayed reminder requests and checks that opening MainActivity cancels them and
 * enqueues the premium-notify request just once across two openings. The second passes purchase
 * updates directly to onPurchasesUpdated and follows each dialog to its outcome. The third
 * installs a billing service before the activity starts, then checks the price stored from the
 * catalogue and the restore of an owned purchase.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.InAppBillingService;
import com.ixnonor.crafts.work_manager.EnterPremiumHome;
import com.ixnonor.crafts.work_manager.EnterPremiumIntro;
import com.ixnonor.crafts.work_manager.NotEnterPremium;
import com.ixnonor.crafts.work_manager.TestWorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import helper.AppHelper;
import ketorecipes.vegetarian.R;

// MainActivity's purchases (restore, updates, their dialogs) and the premium work it
// schedules and cancels.
@RunWith(RobolectricTestRunner.class)
public class MainActivityPurchasesTest {
    /**
     * Set again in each setUp; the preferences file is named after the package, the same one the
     * activity reads.
     */
    Context context;
    SharedPreferences prefs;

    /**
     * TestWorkManager.start runs before each test and stop after it, so work enqueued in one test
     * cannot be seen by the next.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestWorkManager.start(context);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // appOpened true is what makes SplashScreen go to MainActivity instead of onboarding (see
        // MainActivityTest), so every activity here starts as it would for a returning user.
        prefs.edit().putBoolean("appOpened", true).commit();
        // isPremium is static and survives between tests, so it is reset here.
        AppHelper.isPremium = false;
    }

    @After
    public void tearDown() {
        TestWorkManager.stop();
    }

    /**
     * Builds a purchase from JSON with only its state changing; the tests use 4 for the pending
     * case and 0 for the completed one, as the dialogs below show. The signature is empty.
     */
    static Purchase purchase(int purchaseState) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"ketorecipes.vegetarian\",\"productId\":\"rstream_premium__iap_ios3\","
                + "\"purchaseTime\":1,\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"token\",\"acknowledged\":false}", "");
    }

    @Test
    public void openingCancelsThePurchaseRemindersAndSchedulesThePremiumOne() throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        // left by the purchase flow (BillingManager) and by first-run onboarding
        OneTimeWorkRequest intro = new OneTimeWorkRequest.Builder(EnterPremiumIntro.class).setInitialDelay(1, TimeUnit.DAYS).addTag("NotBuyLastPageIntro").build();
        OneTimeWorkRequest home = new OneTimeWorkRequest.Builder(EnterPremiumHome.class).setInitialDelay(1, TimeUnit.DAYS).addTag("NotBuyLastPageHome").build();
        OneTimeWorkRequest goals = new OneTimeWorkRequest.Builder(NotEnterPremium.class).setInitialDelay(1, TimeUnit.DAYS).addTag("notEnterLastPage").build();
        workManager.enqueue(intro);
        workManager.enqueue(home);
        workManager.enqueue(goals);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(intro.getId()).get().getState());
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(home.getId()).get().getState());
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(goals.getId()).get().getState());
        // WmPremiumlNotify, every 3 days, enqueued once
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosByTag("premiumNotifyEvening").get().get(0).getState());
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second full start must not add another request under the tag; the count stays at 1.
        assertEquals(1, workManager.getWorkInfosByTag("premiumNotifyEvening").get().size());
    }

    @Test
    public void purchaseUpdatesShowTheirDialogs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // restore: billing answers unpaid here, so the user stays free
        assertFalse(prefs.getBoolean("premiumapp", false));
        // Restoring nothing shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Response code 0 is the billing library's OK code; both updates below use this same
        // result.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        activity.onPurchasesUpdated(ok, Collections.singletonList(purchase(4)));
        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry, Your purchase is still pending", shadowOf(pending).getTitle().toString());
        assertFalse(prefs.getBoolean("premiumapp", false));
        // The click handler is posted, so the looper is idled before the next update is sent.
        pending.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.onPurchasesUpdated(ok, Collections.singletonList(purchase(0)));
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.welcome_premium), shadowOf(welcome).getTitle().toString());
        // A completed purchase sets both the stored flag and the static flag before the dialog is
        // confirmed.
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertTrue(AppHelper.isPremium);
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the welcome restarts MainActivity directly with target "none" and finishes
        // the current one.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("none", restart.getStringExtra("target"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playGivesThePriceAndRestoresAnOwnedPurchaseOnce() throws Exception {
        // Play's stand-in, nothing owned: the lifetime price from its catalogue, the user stays free
        InAppBillingService.install();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Billing answers asynchronously, so this polls until price_macro is stored before reading
        // either price value.
        MainActivityFetchesTest.waitFor(() -> prefs.contains("price_macro"));
        assertEquals("$24.99", prefs.getString("monthlyPrice", ""));
        // The price in micros: 24.99 × 1,000,000 = 24,990,000, kept as a string.
        assertEquals("24990000", prefs.getString("price_macro", ""));
        assertFalse(prefs.getBoolean("premiumapp", false) || AppHelper.isPremium);

        // an owned lifetime purchase: premium restored, the welcome-back dialog once, its OK restarts through SplashScreen
        InAppBillingService.addPurchase("inapp", "rstream_premium__iap_ios3");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityFetchesTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.welcome_premium_back), shadowOf(welcome).getTitle().toString());
        // premiumrestart is set as well on a restore; it is not checked in the update path above.
        assertTrue(prefs.getBoolean("premiumapp", false) && AppHelper.isPremium && prefs.getBoolean("premiumrestart", false));
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the purchase-update path, which restarts MainActivity directly, a restore
        // restarts through SplashScreen.
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
