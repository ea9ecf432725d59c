/*
 * Covers how the app starts and how the main screen is built, reading its state from the package's
 * shared preferences. SplashScreen chooses between onboarding and MainActivity and passes the push
 * extras on. MainActivity then picks one of its bottom bars and removes menu items according to
 * the paid flags and the language settings. The tests also cover the premium tab's round trip
 * through the offer screen and the exit dialog on back. The start helper idles the main looper
 * after setup, so work the activity posts has already run by the time the assertions look.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ketorecipes.vegetarian.R;

// The start and the main screen.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tests write flags into these preferences before they build an activity, because the activity
     * reads them while it is being set up.
     */
    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // the night mode is static: the next test starts from the default again
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Idling after setup runs posted work, such as the link routing and the bottom-bar setup,
     * before the caller inspects the activity.
     */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void splashOpensOnboardingOnTheFirstRunElseMainActivityWithTheLink() {
        // The same push intent is used for both splash starts below.
        Intent push = new Intent(context, SplashScreen.class).putExtra("link", "https://applinks.example/articles").putExtra("notifyID", 7);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, push).setup().get();
        // appOpened has not been written yet, so the first start goes to onboarding and the splash
        // finishes.
        assertEquals(OnBoardingMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        prefs.edit().putBoolean("appOpened", true).commit();
        splash = Robolectric.buildActivity(SplashScreen.class, push).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash copies the push extras onto the MainActivity intent; the default 0 would show
        // the notifyID was lost.
        assertEquals(7, main.getIntExtra("notifyID", 0));
        // the link reaches MainActivity, which opens the articles
        MainActivity activity = start(main);
        // Read from the MainActivity's shadow, not the splash's, because this activity is the one
        // that handles the link.
        Intent articles = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), articles.getComponent().getClassName());
        assertTrue(articles.getBooleanExtra("articlefragment", false));

        // the saved night mode is applied again at each start
        prefs.edit().putInt("themeOfApp", 2).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aPaidUserGetsTheKetoBarAndThePremiumTheme() {
        // purchased and premiumapp together select the paid layout; courseLangs lists the
        // languages that have courses.
        prefs.edit().putBoolean("purchased", true).putBoolean("premiumapp", true).putString("courseLangs", "en,de").commit();
        MainActivity activity = start(new Intent(context, MainActivity.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_view_keto).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_view_premium).getVisibility());
        // Only one of the three bars is visible; bottomNav refers to that visible bar.
        assertEquals(View.GONE, activity.findViewById(R.id.nav_view).getVisibility());
        Menu menu = activity.bottomNav.getMenu();
        assertNotNull(menu.findItem(R.id.dietListFragment));
        assertNotNull(menu.findItem(R.id.recipeItem));
        // No articles item in this package, even for a paid user.
        assertNull(menu.findItem(R.id.articleRead));
        TypedValue colour = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, colour, true);
        // colorPrimary is resolved through the activity's theme, so this only holds if the premium
        // theme was applied before the views were inflated.
        assertEquals(0xFFFF8F00, colour.data);

        // a language without recipes and without courses prunes those items
        prefs.edit().putString("languageset", "pt").commit();
        // pt is not in "en,de", so the course list item goes; the recipe item goes as well for
        // this language, while the track home item stays.
        menu = start(new Intent(context, MainActivity.class)).bottomNav.getMenu();
        assertNull(menu.findItem(R.id.recipeItem));
        assertNull(menu.findItem(R.id.dietListFragment));
        assertNotNull(menu.findItem(R.id.newTrackHomeFragment));
    }

    @Test
    public void aFreeUserGetsOneBarWithoutTheUnusedItems() {
        MainActivity activity = start(new Intent(context, MainActivity.class));
        boolean keto = activity.findViewById(R.id.nav_view_keto).getVisibility() == View.VISIBLE;
        boolean premium = activity.findViewById(R.id.nav_view_premium).getVisibility() == View.VISIBLE;
        // A free user gets either the keto bar or the premium bar, never both and never neither.
        assertTrue(keto != premium);
        assertEquals(View.GONE, activity.findViewById(R.id.nav_view).getVisibility());
        Menu menu = activity.bottomNav.getMenu();
        // The premium tab item exists exactly when the premium bar is the one shown.
        assertEquals(premium, menu.findItem(R.id.onBoardingMainActivity) != null);
        // no course list in this language yet, no groups, no articles tab in this package
        assertNull(menu.findItem(R.id.dietListFragment));
        assertNull(menu.findItem(R.id.articleRead));
        // A free user's start destination is the track home screen.
        assertEquals(R.id.newTrackHomeFragment, activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void thePremiumTabOpensTheOfferAndComesBackOnNewHome() {
        prefs.edit().putBoolean("appOpened", true).commit();
        // Uses the intent a returning user's splash produces, so the activity starts as it would
        // in the app.
        Intent main = shadowOf(Robolectric.buildActivity(SplashScreen.class).setup().get()).getNextStartedActivity();
        ActivityController<MainActivity> controller;
        // Each pass builds a fresh activity; the loop stops once the premium bar has been chosen,
        // and the number of passes varies from run to run.
        do { // a free user gets the premium bar two times out of three
            controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        } while (controller.get().bottomNav.getId() != R.id.nav_view_premium);
        MainActivity activity = controller.get();
        // The item is clicked through its view, the same path a tap takes through the bar's
        // listener.
        activity.bottomNav.findViewById(R.id.onBoardingMainActivity).performClick();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        OnBoardingMainActivity onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class, offer).setup().get();
        assertFalse(onboarding.isFinishing());
        assertNull(shadowOf(onboarding).getNextStartedActivity());
        // The offer is loaded into the onboarding web view with pageType=premium; the onboarding
        // screen neither finishes nor starts anything else.
        assertEquals("premium", Uri.parse(shadowOf(onboarding.webView).getLastLoadedUrl()).getQueryParameter("pageType"));

        // Coming back from the offer (pause then resume) moves both the destination and the bar
        // selection to the new home screen.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.newHome, activity.navController.getCurrentDestination().getId());
        assertEquals(R.id.newHome, activity.bottomNav.getSelectedItemId());
    }

    @Test
    public void backOnHomeAsksBeforeExiting() {
        prefs.edit().putBoolean("purchased", true).commit();
        MainActivity activity = start(new Intent(context, MainActivity.class));
        activity.onBackPressed();
        // Advancing the clock 5 ms lets what onBackPressed posted run before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.sure_to_exit), shadowOf(dialog).getMessage().toString());
        assertEquals(context.getString(R.string.exit), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button only closes the dialog; the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
