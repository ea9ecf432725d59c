/*
 * Runs each worker as a one-time request through the synchronous TestWorkManager, which setUp
 * installs and tearDown removes. Afterwards it reads notification id 1 from the shadow
 * notification manager. run() cancels all notifications first, so a null result means the worker
 * posted nothing. text and tap read a notification's extras and the intent saved in its content
 * PendingIntent.
 */
package com.ixnonor.crafts.work_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

// Each scheduled worker, run by WorkManager, posts its notification with its texts and tap intent.
@RunWith(RobolectricTestRunner.class)
public class PremiumWorkersTest {
    Context context;
    SharedPreferences prefs;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must come before any WorkManager.getInstance call, so that the workers run on the
        // synchronous instance; tearDown restores the earlier one.
        TestWorkManager.start(context);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        TestWorkManager.stop();
    }

    Notification run(Class<? extends ListenableWorker> worker) throws Exception {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        WorkManager.getInstance(context).enqueue(request);
        shadowOf(Looper.getMainLooper()).idle();
        // The work has to reach SUCCEEDED, so a worker that fails or retries fails the test even
        // if it posted something.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState());
        // Only id 1 is read, so each worker is expected to post under that id.
        return notifications.getNotification(1);
    }

    static String text(Notification notification, String key) {
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void workersPostTheirNotifications() throws Exception {
        // the one-time offer reminder: the discount from the prices PremiumOneTime stored
        prefs.edit().putString("actualIntroprice", "30.0").putString("actualmonthprice", "120.0").commit();
        Notification intro = run(EnterPremiumIntro.class);
        assertEquals("Claim one-time offer", text(intro, Notification.EXTRA_TITLE));
        // 75% is the cut from the monthly 120.0 to the intro 30.0: (120 − 30) / 120 = 0.75.
        assertEquals("You've won 75% off on premium. Get it now.", text(intro, Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), tap(intro).getComponent().getClassName());
        assertTrue(tap(intro).getBooleanExtra("fromEnterPremiumIntro", false));
        assertTrue(tap(intro).getBooleanExtra("fromOneTimeNotifiacation", false));
        // Running the intro worker also raises appOpenedtime from its default 0 to 1.
        assertEquals(1, prefs.getInt("appOpenedtime", 0));

        Notification home = run(EnterPremiumHome.class);
        assertEquals("Free access", text(home, Notification.EXTRA_TITLE));
        assertEquals("Hurray, check out the videos.", text(home, Notification.EXTRA_TEXT));
        assertTrue(tap(home).getBooleanExtra("fromEnterPremiumHome", false));

        Notification goals = run(NotEnterPremium.class);
        assertEquals("Select your goals", text(goals, Notification.EXTRA_TITLE));
        assertEquals("Select your goals to get a personalized creative learning experience.", text(goals, Notification.EXTRA_TEXT));
        assertEquals(OnBoardingMainActivity.class.getName(), tap(goals).getComponent().getClassName());
        assertTrue(tap(goals).getBooleanExtra("fromNotEnter", false));

        // the premium reminder: one of its titles for a free user, nothing for a paid one
        Notification premium = run(WmPremiumlNotify.class);
        // Any of the three titles passes, because the worker chooses among them.
        assertTrue(Arrays.asList("Expiring Soon: 3 free days of Premium Learning ", "Happy Learning: 3 days of Premium for free",
                "Enjoy a special gift from us").contains(text(premium, Notification.EXTRA_TITLE)));
        assertEquals(OnBoardingMainActivity.class.getName(), tap(premium).getComponent().getClassName());
        assertEquals("fromCardView", tap(premium).getStringExtra("fromCardView"));
        // With monthlySubscribed set, the same worker still succeeds but posts nothing, so id 1
        // stays empty after run() cancels everything.
        prefs.edit().putBoolean("monthlySubscribed", true).commit();
        assertNull(run(WmPremiumlNotify.class));
    }
}
