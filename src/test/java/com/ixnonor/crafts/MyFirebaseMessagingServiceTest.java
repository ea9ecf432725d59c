/*
 * Calls MyFirebaseMessagingService.onMessageReceived with hand-built RemoteMessages and inspects
 * the notifications it posts under each message's id. A message with only a link gets the small
 * layout on the BeautyTips channel. Its tap goes through SplashScreen and MainActivity to the
 * article. A message with an image gets the Others channel, a different layout and a big view,
 * downloaded asynchronously and polled for. A failed image falls back to the small layout. With no
 * link, or with the notification setting off, nothing is posted, but the message is still recorded
 * in prefs.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ketorecipes.vegetarian.R;

// A push message (the test's own call stands in for Firebase) and the notification it shows; its tap.
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    Context context = RuntimeEnvironment.getApplication();
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * JUnit makes a new instance for each test, so each test gets its own service built and
     * created by Robolectric.
     */
    MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    /**
     * data holds alternating keys and values. For example, ("title", "X", "id", "7") gives
     * {title=X, id=7}, and an odd count runs past the array's end.
     */
    static RemoteMessage message(String... data) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            builder.addData(data[i], data[i + 1]);
        }
        return builder.build();
    }

    static View inflate(Context context, RemoteViews views) {
        // apply inflates the RemoteViews into real views, under a temporary parent, so their texts
        // and images can be read.
        return views.apply(context, new FrameLayout(context));
    }

    @Test
    public void messageWithLinkShowsNotificationWhoseTapOpensTheLink() {
        // The link arrives URL-encoded and reaches MainActivity decoded. The id 7 becomes the
        // notification id.
        service.onMessageReceived(message("link", "https%3A%2F%2Fapplinks.example%2Farticle%2F5", "title", "Fat bombs", "id", "7"));
        Notification n = shadowOf(manager).getNotification(7);
        assertEquals("BeautyTips", n.getChannelId());
        assertEquals(R.layout.notification_small, n.contentView.getLayoutId());
        assertEquals("Fat bombs", ((TextView) inflate(context, n.contentView).findViewById(R.id.content_title)).getText().toString());
        // Without an image there is no expanded view.
        assertNull(n.bigContentView);

        // the tap: SplashScreen, then MainActivity with the link, which opens the article
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened", true).commit();
        // The tap's saved intent starts SplashScreen, which passes the link on to MainActivity as
        // its "link" extra.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Activity splash = Robolectric.buildActivity(SplashScreen.class, tap).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://applinks.example/article/5", main.getStringExtra("link"));
        MainActivity.adClickCounter = 1;
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Advancing the main looper by 20 ms runs the link handling that MainActivity posts after
        // start-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The article screen is read from the application's shadow, where activities started from
        // any context are recorded.
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("5", article.getStringExtra("id"));
    }

    @Test
    public void messageWithImageAndDisplayTitleShowsThemInTheBigView() throws Exception {
        service.onMessageReceived(message("link", "https://applinks.example/tags/salads", "title", "Salad week", "id", "8",
                "displaytitle", "1", "image", "https://assets.example/push/salads.png?w=640"));
        // The image is downloaded off the main thread, so the notification appears only later. The
        // loop polls for id 8 for up to about 10 s.
        for (int i = 0; i < 200 && shadowOf(manager).getNotification(8) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification n = shadowOf(manager).getNotification(8);
        assertEquals("Others", n.getChannelId());
        assertEquals(R.layout.notification_small_new, n.contentView.getLayoutId());
        assertNotNull(((ImageView) inflate(context, n.contentView).findViewById(R.id.notification_img)).getDrawable());
        View big = inflate(context, n.bigContentView);
        TextView title = big.findViewById(R.id.notification_message);
        assertEquals("Salad week", title.getText().toString());
        // displaytitle "1" makes the title visible in the big view.
        assertEquals(View.VISIBLE, title.getVisibility());
        assertNotNull(((ImageView) big.findViewById(R.id.notification_img)).getDrawable());

        // an image that fails to load: the notification without it
        service.onMessageReceived(message("link", "https://applinks.example/articles", "title", "No image", "id", "11",
                "image", "https://assets.example/push/missing.gif"));
        // A failed download still posts the notification, so the same wait ends once id 11 exists.
        for (int i = 0; i < 200 && shadowOf(manager).getNotification(11) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        n = shadowOf(manager).getNotification(11);
        // Without a loaded image the small layout is used, the same one as for a link-only
        // message.
        assertEquals(R.layout.notification_small, n.contentView.getLayoutId());
        assertEquals("No image", ((TextView) inflate(context, n.contentView).findViewById(R.id.content_title)).getText().toString());
    }

    @Test
    public void noNotificationWithoutLinkOrWithTheSettingOff() {
        // The first message has no link, so nothing is posted even though the setting is still on.
        service.onMessageReceived(message("title", "No link", "id", "9"));
        // Setting the notification pref to false turns posting off for the next message.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification", false).commit();
        service.onMessageReceived(message("link", "https://applinks.example/articles", "title", "Off", "id", "10"));
        // Neither message produced a notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // the message is kept all the same
        assertTrue(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("notifyreceive", "").contains("title=Off"));
    }
}
