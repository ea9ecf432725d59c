/*
 * Robolectric tests of the one-time premium offer. The first test lets MainActivity start the
 * offer and its daily reminder alarm. It waits for the dialog's prices, fires the alarm twice to
 * get the notification, and closes the offer. The second test opens the offer from the reminder
 * and checks that the reminder goes quiet. It then feeds a six-month purchase straight into the
 * offer's BillingManager. Each test starts from the prefs and static flag set in setUp, with
 * TestWorkManager started there and stopped in tearDown.
 */
package com.aravind.onetimepurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.InAppBillingService;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.work_manager.TestWorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import ketorecipes.vegetarian.R;

// MainActivity offers the one-time purchase to a free user who skipped the onboarding offer
// (`introductoryshow`); its daily reminder (sendNotification), its prices, its dismiss, its purchase.
@RunWith(RobolectricTestRunner.class)
public class PremiumOneTimeTest {
    Context context;
    SharedPreferences prefs;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestWorkManager.start(context);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // commit writes synchronously, so both flags are stored before any activity reads them.
        // appOpened skips onboarding, and introductoryshow records that the onboarding offer was
        // skipped.
        prefs.edit().putBoolean("appOpened", true).putBoolean("introductoryshow", true).commit();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The static flag lives as long as the test JVM, so every test resets it rather than
        // inheriting the last test's value.
        MainActivity.oneTimeFlag = true; // as in a new process
    }

    @After
    public void tearDown() {
        TestWorkManager.stop();
    }

    /**
     * The id must name a TextView inside the dialog, or the cast or the null view throws.
     */
    static String text(OfferDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // the alarm MainActivity's ReminderListener set to sendNotification
    static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
        // Matches each alarm's PendingIntent by the component of its saved intent. It returns null
        // when no alarm targets sendNotification, so the caller's next call on the result fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (sendNotification.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void mainActivityOpensTheOfferAndItsDailyReminder() throws Exception {
        // Installs the in-app billing service before MainActivity starts, so BillingManager has a
        // service to query for prices.
        InAppBillingService.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent offerIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumOneTime.class.getName(), offerIntent.getComponent().getClassName());
        assertEquals("keto.weightloss.diet.plan", offerIntent.getStringExtra("packageId"));
        // appOpenedtime counts launches, and this first MainActivity start sets it to 1.
        assertEquals(1, prefs.getInt("appOpenedtime", 0));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = reminder(alarms);
        assertEquals(AlarmManager.RTC_WAKEUP, reminder.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.getIntervalMs());

        // the offer, with the six-month subscription's introductory price from Play's catalogue (through BillingManager)
        PremiumOneTime offer = Robolectric.buildActivity(PremiumOneTime.class, offerIntent).setup().get();
        OfferDialog dialog = (OfferDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Prices arrive asynchronously. The loop polls at most 200 times, sleeping 50 ms and
        // idling the main looper each time (about 10 s), and stops as soon as the actual price is
        // filled.
        for (int i = 0; i < 200 && text(dialog, R.id.offerActualPrice).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The discount follows from the two prices: 4.99 / 19.99 ≈ 0.25, so the text reads 75%
        // off.
        assertEquals("$4.99", text(dialog, R.id.offerPrice));
        assertEquals("$19.99", text(dialog, R.id.offerActualPrice));
        assertEquals("Get Premium now at 75% off", text(dialog, R.id.offerDiscount));
        // An offer opened by MainActivity does not set onTimeOfferViewed; the second test shows
        // that opening it from the reminder does.
        assertFalse(prefs.getBoolean("onTimeOfferViewed", false));

        // the alarm: its first run only arms it, the next shows the discount of the stored prices
        alarms.fireAlarm(reminder);
        shadowOf(Looper.getMainLooper()).idle();
        // Notification id 1 is still absent after the first firing.
        assertNull(notifications.getNotification(1));
        // The alarm is looked up again instead of reusing the first object.
        alarms.fireAlarm(reminder(alarms));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getNotification(1);
        assertEquals(context.getString(R.string.get_it_now), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Get Premium now at 75% off", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap goes back to MainActivity with the fromOneTimeNotifiacation extra, spelled as
        // the code spells it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromOneTimeNotifiacation", false));

        // closing the offer runs MainActivity's dismiss listener, which restarts MainActivity
        dialog.findViewById(R.id.offerClose).performClick();
        // Idling runs the dialog's dismiss listener, which finishes both activities and starts the
        // new MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offer.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offerFromTheReminderEndsItAndBuysThroughBillingManager() throws Exception {
        // Sets up the prefs as after an earlier launch with the reminder already armed, so the
        // receiver's next run would reach its notifying step.
        prefs.edit().putInt("appOpenedtime", 1).putBoolean("alarmring", true).commit();
        Intent fromReminder = new Intent(context, PremiumOneTime.class)
                .putExtra("packageId", "keto.weightloss.diet.plan").putExtra("fromOneTimeNotifiacation", true);
        PremiumOneTime offer = Robolectric.buildActivity(PremiumOneTime.class, fromReminder).setup().get();
        // Opening the offer with fromOneTimeNotifiacation marks it viewed.
        assertTrue(prefs.getBoolean("onTimeOfferViewed", false));
        // Calls the receiver directly, as the alarm would, to show that a viewed offer posts no
        // notification.
        new sendNotification().onReceive(context, new Intent(context, sendNotification.class));
        assertNull(notifications.getNotification(1));

        // buy: Play answers with the six-month subscription bought
        ShadowDialog.getLatestDialog().findViewById(R.id.offerBuy).performClick();
        // Builds a purchase whose productId is the six-month SKU string, with purchaseState 0 and
        // already acknowledged.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.2\",\"packageName\":\"ketorecipes.vegetarian\",\"productId\":\""
                + context.getString(R.string.premium_sub_sixmonth) + "\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "");
        // Response code 0 is BillingClient's OK code, and the listener is called the way the
        // billing library would call it.
        offer.billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        // A six-month purchase sets both premium flags, then restarts the app from SplashScreen
        // and finishes the offer.
        assertTrue(prefs.getBoolean("sixMonthSubscribed", false));
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertEquals(SplashScreen.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offer.isFinishing());
    }
}
