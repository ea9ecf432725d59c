package com.ixnonor.crafts.tracking_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ketorecipes.vegetarian.R;

@RunWith(RobolectricTestRunner.class)
public class UserWeightActivityTest {

    @Test
    public void changePreferencesFromSettingsStoresTheNewWeightTheHomeScreenShows() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeded before any activity starts; the plan JSON must then appear unchanged at the end
        // of the weight page URL.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened", true)
                .putString("prefsPlan", "{\"weight\":\"80 kg\",\"tweight\":\"70 kg\"}").putString("userWeightVal", "80 kg").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navController.navigate(R.id.settingsFragment2);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the activities started while MainActivity came up, so the next one read is the one
        // the click caused.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.changePrefs).performClick();
        Intent toOnboarding = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), toOnboarding.getComponent().getClassName());
        OnBoardingMainActivity onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class, toOnboarding).setup().get();
        assertTrue(onboarding.isFinishing());

        Intent toWeight = shadowOf(onboarding).getNextStartedActivity();
        assertTrue(toWeight.getBooleanExtra("showPlanData", false));
        UserWeightActivity weight = Robolectric.buildActivity(UserWeightActivity.class, toWeight).setup().get();
        String url = shadowOf(weight.webView).getLastLoadedUrl();
        assertEquals("change", Uri.parse(url).getQueryParameter("pageType"));
        assertTrue(url.endsWith("&prefs={\"weight\":\"80 kg\",\"tweight\":\"70 kg\"}#change"));
        shadowOf(weight.webView).getWebViewClient().shouldOverrideUrlLoading(weight.webView, "app://weight?weight=176%20lb&tweight=150%20lb");
        assertTrue(weight.isFinishing());

        // A new MainActivity rereads the preferences, so it reflects what the weight link stored.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("176 lb", ((TextView) home.findViewById(R.id.currentWeightText)).getText().toString());
        assertEquals("Goal: 150 lb", ((TextView) home.findViewById(R.id.goalWeightText)).getText().toString());
    }
}
