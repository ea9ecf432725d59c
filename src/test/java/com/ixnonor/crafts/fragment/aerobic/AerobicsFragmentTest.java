/*
 * Robolectric tests for the web home page that AerobicsFragment shows, reached through
 * MainActivity's newHome destination and through AerobicActivity. loadedPage reads the last URL
 * the WebView shadow recorded, checks the asset path and the query parameters every case shares,
 * and returns the URL for case-specific checks. The offline test drives the no-connection dialog's
 * Retry and Cancel by changing the shadowed active network.
 */
package com.ixnonor.crafts.fragment.aerobic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import ketorecipes.vegetarian.R;
import web.WebClient;

// The web home page in MainActivity's newHome tab and in AerobicActivity, its random category, the offline dialog.
@RunWith(RobolectricTestRunner.class)
public class AerobicsFragmentTest {

    static MainActivity openNewHome() {
        // Registers the androidx startup provider so its initializers run before MainActivity is
        // built.
        Robolectric.setupContentProvider(InitializationProvider.class, "ketorecipes.vegetarian.androidx-startup");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navController.navigate(R.id.newHome);
        // The navigation commits only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static WebView webViewOf(Activity activity) {
        return activity.findViewById(R.id.newHome_webView);
    }

    static Uri loadedPage(Activity activity) {
        // Scheme and path are compared without the query. appname appears twice, one value per app
        // name.
        Uri page = Uri.parse(shadowOf(webViewOf(activity)).getLastLoadedUrl());
        assertEquals("file:///android_asset/onboarding/newhome.html", page.getScheme() + "://" + page.getPath());
        assertEquals(Arrays.asList("ketorecipes.vegetarian", "aerobics.workout.weightloss"), page.getQueryParameters("appname"));
        assertEquals("en", page.getQueryParameter("lang"));
        // Every case here expects premium to be 0.
        assertEquals("0", page.getQueryParameter("premium"));
        return page;
    }

    @Test
    public void newHomeTabLoadsThePageAndStoresARandomCategory() throws Exception {
        MainActivity activity = openNewHome();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(fragment instanceof AerobicsFragment);
        Uri page = loadedPage(activity);
        // Outside night mode no dark parameter is added at all.
        assertNull(page.getQueryParameter("dark"));
        assertTrue(shadowOf(webViewOf(activity)).getWebViewClient() instanceof WebClient);
        String category = null;
        // The category is stored after an asynchronous fetch, so this polls for up to about 5 s.
        for (int i = 0; i < 100 && category == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            category = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("randomAerobicCategory", null);
        }
        // the categories the stand-in serves for aerobics.workout.weightloss
        assertTrue(category, Arrays.asList("beginner", "dance", "fat-burn", "stretching").contains(category));
    }

    @Test
    @Config(qualifiers = "night")
    public void aerobicActivityInNightModeAddsDark() {
        Activity activity = Robolectric.buildActivity(AerobicActivity.class).setup().get();
        // dark appears without a value, so getQueryParameter returns an empty string instead of
        // null.
        assertEquals("", loadedPage(activity).getQueryParameter("dark"));
    }

    @Test
    public void offlineShowsTheRetryDialogAndRetryLoadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline to the code under test.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(AerobicActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // still offline: Retry asks again
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        // Nothing is loaded while offline.
        assertNull(shadowOf(webViewOf(activity)).getLastLoadedUrl());
        // A connected Wi-Fi network lets the next Retry pass the connectivity check.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // loadedPage asserts the whole URL, which shows that the retry loaded the page.
        loadedPage(activity);
        // Cancel closes the screen
        shadowOf(cm).setActiveNetworkInfo(null);
        // A fresh activity, since the first one has already loaded; going offline again makes it
        // show the dialog.
        Activity other = Robolectric.buildActivity(AerobicActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }
}
