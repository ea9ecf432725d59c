/*
 * Seeds the package-named preferences with appOpened and a JSON list of two languages, then opens
 * LanguageActivity and clicks the second row. The test then follows the restart chain
 * LanguageActivity, SplashScreen and MainActivity, building each activity from the exact intent
 * the one before it started. It checks that the chosen code is written to both the package-named
 * and the default preferences and ends up as MainActivity's first locale.
 */
package com.ixnonor.crafts.fragment.lanugage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ketorecipes.vegetarian.R;

// LanguageActivity as Settings starts it: the languages of pref appLanguages; the one chosen is the app's after the restart.
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void aChosenLanguageIsTheLocaleOfMainActivityAfterTheRestart() {
        Context context = RuntimeEnvironment.getApplication();
        // Runs the androidx-startup initializers under the app's provider authority before any
        // activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "ketorecipes.vegetarian.androidx-startup");
        // appOpened true makes SplashScreen go on to MainActivity, as the end of the test expects,
        // rather than into onboarding.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened", true)
                .putString("appLanguages", "{\"languages\":[{\"code\":\"en\",\"name\":\"English\"},{\"code\":\"fr\",\"name\":\"Français\"}]}").commit();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, new Intent(context, LanguageActivity.class)).setup().get();
        ListView list = language.findViewById(R.id.languageList);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's items are the language names, in the order of the JSON array.
        assertEquals("Français", list.getAdapter().getItem(1));

        // Clicking the second row chooses "fr"; the activity finishes itself and queues the
        // restart intent read below.
        shadowOf(list).performItemClick(1);
        assertTrue(language.isFinishing());
        assertEquals("fr", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", ""));
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(context).getString("languageset", ""));
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // Masking keeps only the CLEAR_TASK bit, so other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Activity splash = Robolectric.buildActivity(SplashScreen.class, restart).setup().get();
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The locale is read from MainActivity's resources, so this shows the stored "fr" was
        // applied when the app started again.
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
