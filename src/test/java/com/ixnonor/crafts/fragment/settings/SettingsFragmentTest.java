/*
 * Opens SettingsFragment inside a MainActivity built with Robolectric and clicks its rows. For
 * each click it checks the intent started, the preferences written and the labels shown. The
 * helpers share the fields main and prefs, so a test must build main before calling openSettings
 * or click. setUp runs androidx-startup and marks the app as opened; tearDown resets the night
 * mode, which AppCompatDelegate holds process-wide and would otherwise leak into later tests. The
 * three tests cover a free user, a premium user with the theme and notification toggles, and a
 * package named as a kids app.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ketorecipes.vegetarian.R;

// Settings (MainActivity's nav destination settingsFragment2): what each row starts or changes.
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The store page expected both in the share text and in the rate row's web fallback.
     */
    static final String PLAY = "https://play.google.com/store/apps/details?id=ketorecipes.vegetarian";
    Context context;
    SharedPreferences prefs;
    Activity main;

    // a MainActivity of a kids app
    public static class KidsMainActivity extends MainActivity {
        /**
         * Only the package name changes: "ketorecipes.vegetarian" becomes
         * "kids.ketorecipes.vegetarian", and the last test expects that to hide the category
         * request row.
         */
        @Override
        public String getPackageName() {
            return "kids." + super.getPackageName();
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, "ketorecipes.vegetarian.androidx-startup");
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putBoolean("appOpened", true).commit();
    }

    @After
    public void tearDown() {
        // The premium test leaves the mode at MODE_NIGHT_YES, and without this reset that static
        // state would carry into the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Navigation is posted to the main looper, so idle() runs it; the fragment shown is the
     * primary navigation fragment of the host at main_content_fragment.
     */
    View openSettings() {
        ((MainActivity) main).navController.navigate(R.id.settingsFragment2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(settings instanceof SettingsFragment);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return settings.getView();
    }

    /**
     * Returns null when the click started no activity, as the dark-theme offer for a free user
     * expects.
     */
    Intent click(View settings, int row) {
        settings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    String text(View settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowOfAFreeUserStartsItsScreen() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start-up fetch of the app's languages (six for this app) shows the language row
        for (int i = 0; i < 200 && !prefs.contains("appLanguages"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View settings = openSettings();
        assertEquals("Version 1.0", text(settings, R.id.version));
        assertEquals(context.getString(R.string.settings_remove_ads), text(settings, R.id.RemoveAdsText));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ketoRecipe).getVisibility());

        Intent chooser = click(settings, R.id.tellFriendRelative);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(PLAY, share.getStringExtra(Intent.EXTRA_TEXT));

        Intent privacy = click(settings, R.id.privacyPolicy);
        assertEquals(PrivacyAndTerms.class.getName(), privacy.getComponent().getClassName());
        assertEquals("privacy", privacy.getStringExtra("privacy"));
        assertEquals("termsofuse", click(settings, R.id.TermsOfUse).getStringExtra("termsofuse"));

        // rate: the Play Store app, or the store's web page where there is none
        assertEquals(Uri.parse("market://details?id=ketorecipes.vegetarian"), click(settings, R.id.RateApp).getData());
        // The toast goes with the market link.
        assertEquals("Please add review in Google Play.", ShadowToast.getTextOfLatestToast());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(Uri.parse(PLAY), click(settings, R.id.RateApp).getData());
        // Turned off again so the later row clicks aren't checked for resolution.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"), click(settings, R.id.moreappsRelative).getData());

        Intent premium = click(settings, R.id.RemoveAds);
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));
        // The default is true, so this fails unless the click actually wrote false.
        assertFalse(prefs.getBoolean("premiumFromSettings", true));
        Intent changePrefs = click(settings, R.id.changePrefs);
        assertEquals(OnBoardingMainActivity.class.getName(), changePrefs.getComponent().getClassName());
        assertEquals("changePrefs", changePrefs.getStringExtra("changePrefs"));

        assertEquals(FavoriteActivity.class.getName(), click(settings, R.id.favs).getComponent().getClassName());
        // Visible here because the package has no "kids." prefix.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.newCategory).getVisibility());
        assertEquals(SignupActivity.class.getName(), click(settings, R.id.newCategory).getComponent().getClassName());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.changelanguage).getVisibility());
        assertEquals(LanguageActivity.class.getName(), click(settings, R.id.changelanguage).getComponent().getClassName());

        // dark theme is premium: a free user gets the offer
        assertNull(click(settings, R.id.darkTheme));
        // The click started nothing (null above) and showed the premium offer instead.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.discovered_premium), shadowOf(offer).getTitle().toString());
        // The positive button leads to the offer with the same fromCardView extra as the Remove
        // ads row, and themeOfApp stays unset, so -1 is the default.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fromCardView", shadowOf(main).getNextStartedActivity().getStringExtra("fromCardView"));
        assertEquals(-1, prefs.getInt("themeOfApp", -1));

        // one language only: no language row
        prefs.edit().putBoolean("multiplelanguages", false).commit();
        // The fragment reads the flag when its view is made, so the check needs a fresh
        // navigation, not the old view.
        assertEquals(View.GONE, openSettings().findViewById(R.id.changelanguage).getVisibility());
    }

    @Test
    public void aPremiumUserCyclesTheThemeAndBothTogglesStayAcrossRestarts() {
        // a premium user who chose the dark theme starts the app: SplashScreen re-applies it
        prefs.edit().putBoolean("purchased", true).putInt("themeOfApp", 2).commit();
        // themeOfApp 2 equals MODE_NIGHT_YES, which SplashScreen applies before MainActivity
        // exists.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        View settings = openSettings();
        assertEquals(context.getString(R.string.premium_user), text(settings, R.id.RemoveAdsText));
        assertEquals(View.GONE, settings.findViewById(R.id.RemoveAdsarrow).getVisibility());
        // A premium user's Remove ads row shows a label and can't be clicked.
        assertFalse(settings.findViewById(R.id.RemoveAds).isEnabled());

        assertEquals(context.getString(R.string.notify_on), text(settings, R.id.autoMayarrow));
        click(settings, R.id.autoMay);
        assertFalse(prefs.getBoolean("notification", true));
        // Reopening shows notify_off, so the label is built from the stored preference, not only
        // flipped in place.
        assertEquals(context.getString(R.string.notify_off), text(openSettings(), R.id.autoMayarrow));
        click(settings, R.id.autoMay);
        assertTrue(prefs.getBoolean("notification", false));
        assertEquals(context.getString(R.string.notify_on), text(settings, R.id.autoMayarrow));

        // Dark -> Light -> Auto -> Dark
        assertEquals("Dark", text(settings, R.id.darkThemearrow));
        // Parallel arrays: after click i the label is labels[i] and the stored mode is modes[i].
        // The values 1, -1 and 2 are MODE_NIGHT_NO, MODE_NIGHT_FOLLOW_SYSTEM and MODE_NIGHT_YES,
        // so the stored int is applied unchanged.
        String[] labels = {"Light", "Auto", "Dark"};
        int[] modes = {1, -1, 2};
        for (int i = 0; i < 3; i++) {
            click(settings, R.id.darkTheme);
            assertEquals(labels[i], text(settings, R.id.darkThemearrow));
            // The default 0 is none of the three modes, so a missing preference fails.
            assertEquals(modes[i], prefs.getInt("themeOfApp", 0));
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void kidsAppsHaveNoCategoryRequest() {
        main = Robolectric.buildActivity(KidsMainActivity.class).setup().get();
        assertEquals(View.GONE, openSettings().findViewById(R.id.newCategory).getVisibility());
    }
}
