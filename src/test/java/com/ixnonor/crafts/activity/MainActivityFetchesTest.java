/*
 * Robolectric tests of MainActivity's start-up fetches and its promo dialog. Stored prefs are
 * compared with the JSON files the content server serves from stubs/server/data. The first test
 * checks topic subscription, the stored language and course lists, and a language fetch reached
 * only by reflection. The second test runs SplashFetchTask again and again, and each clicked promo
 * gives way to the next. Each promo type, url, inapp, feedback or display, gets its own click
 * effect. waitFor and started link the asynchronous work to the assertions.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ketorecipes.vegetarian.R;

// The promo dialog (SplashFetchTask) and the start-up fetches, served by the stand-in content server.
@RunWith(RobolectricTestRunner.class)
public class MainActivityFetchesTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    /**
     * Polls up to 200 times, sleeping 50 ms and advancing the main looper's clock 50 ms each time
     * (about 10 s). It returns silently on timeout, so callers assert the condition afterwards.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso's dispatcher waits on the clock
        }
    }

    static String served(String file) throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), "UTF-8");
    }

    // the screen started since the last call, null if none; a url promo's app link is not also opened outside
    static Intent started(Class<?> screen) {
        // Idling 20 ms first lets any posted activity starts happen before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent found = null;
        // Drains every started intent, so the next call sees only new ones. When several match,
        // the last one wins.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(i.toString(), Intent.ACTION_VIEW.equals(i.getAction()) && String.valueOf(i.getData()).contains("applinks.example"));
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                found = i;
            }
        }
        return found;
    }

    // runs the promo fetch as MainActivity.onCreate does and waits for its dialog
    static Dialog promo(MainActivity a) throws InterruptedException {
        // The old dialog is kept, so the wait needs a new dialog and not the one still referenced
        // from the last promo.
        Dialog before = a.splashDialog;
        // SplashFetchTask is an inner class, so it is created on the activity instance.
        a.new SplashFetchTask().execute();
        waitFor(() -> a.splashDialog != before && a.splashDialog.isShowing());
        assertTrue(a.splashDialog != before && a.splashDialog.isShowing());
        return a.splashDialog;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // Firebase starts as on a device (its servers stay absent); its instances outlive a Robolectric test
    public static void startFirebase() {
        // Clears any FirebaseApp left from an earlier test before the provider creates the default
        // one again. tearDown clears it too.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ketorecipes.vegetarian.firebaseinitprovider");
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void startUpFetchesStoreWhatTheServerServed() throws Exception {
        startFirebase();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the first start subscribes to the app's topics
        assertTrue(prefs.getBoolean("subscribed", false));
        // The topic is the package name followed by "_en".
        assertEquals("ketorecipes.vegetarian_en", prefs.getString("subscribedTopic", ""));
        // Both keys are written by asynchronous fetches, so the test waits for them before
        // comparing.
        waitFor(() -> prefs.contains("appLanguages") && prefs.contains("courseVisibility"));
        JSONObject languages = new JSONObject(served("languages.json"));
        // The app's own array from languages.json is stored under a "languages" key in
        // appLanguages.
        assertEquals(languages.getJSONArray("ketorecipes.vegetarian").toString(),
                new JSONObject(prefs.getString("appLanguages", "")).getJSONArray("languages").toString());
        assertTrue(prefs.getBoolean("multiplelanguages", false));
        assertEquals(new JSONArray(served("courses.json")).toString(), new JSONArray(prefs.getString("courseVisibility", "")).toString());

        // only the dance app (learn.dance.move.step) fetches the aerobic languages at start
        assertFalse(prefs.contains("aerobicLangs"));
        // fetchAerobicLanguages is private, so it is reached by reflection. It stores the
        // "aerobics.workout.weightloss" array from the same languages.json.
        Method fetch = MainActivity.class.getDeclaredMethod("fetchAerobicLanguages");
        fetch.setAccessible(true);
        fetch.invoke(a);
        waitFor(() -> prefs.contains("aerobicLangs"));
        assertEquals(languages.getJSONArray("aerobics.workout.weightloss").toString(), new JSONArray(prefs.getString("aerobicLangs", "")).toString());
    }

    @Test
    public void promoDialogShowsEachServedPromoUntilClicked() throws Exception {
        // Registering Picasso's provider gives Picasso its context, so the promo image can load.
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the promo is asked for on the newHome tab
        a.bottomNav.setSelectedItemId(R.id.newHome);

        // first launch (pass=1): a url promo, its image from the server; a click opens its app link
        Dialog dialog = promo(a);
        // Showing the first promo clears firstAppLaunch.
        assertFalse(prefs.getBoolean("firstAppLaunch", true));
        assertEquals("30% off Premium this week", text(dialog, R.id.textFlash));
        assertEquals("Go Premium", text(dialog, R.id.buttonText));
        // The image was decoded from the served file into a BitmapDrawable.
        assertTrue(((ImageView) dialog.findViewById(R.id.imageFlash)).getDrawable() instanceof BitmapDrawable);
        dialog.findViewById(R.id.imageFlash).performClick();
        // The extra value "fromCardView" is the one OnboardingWebViewClient keeps as from, so its
        // skip just finishes.
        assertEquals("fromCardView", started(OnBoardingMainActivity.class).getStringExtra("fromCardView"));
        assertFalse(dialog.isShowing());

        // clicked promos are not shown again: the next one, inapp
        dialog = promo(a);
        assertEquals("New keto articles every day", text(dialog, R.id.textFlash));
        MainActivity.adClickCounter = 1;
        dialog.findViewById(R.id.flashButton).performClick();
        assertTrue(started(SecondMainActivity.class).getBooleanExtra("articlefragment", false));

        dialog = promo(a);
        assertEquals("Tell us how we are doing", text(dialog, R.id.textFlash));
        dialog.findViewById(R.id.flashButton).performClick();
        // The feedback promo restarts MainActivity with an "args" bundle whose feedback flag is
        // true.
        assertTrue(started(MainActivity.class).getBundleExtra("args").getBoolean("feedback"));

        // display: the click only closes it; marked unlimited, it comes back
        dialog = promo(a);
        assertEquals("Drink 8 glasses of water today", text(dialog, R.id.textFlash));
        dialog.findViewById(R.id.flashButton).performClick();
        assertFalse(dialog.isShowing());
        // A display promo starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog = promo(a);
        assertEquals("Drink 8 glasses of water today", text(dialog, R.id.textFlash));
        // The close button dismisses the dialog as well.
        dialog.findViewById(R.id.flashClose).performClick();
        assertFalse(dialog.isShowing());
    }
}
