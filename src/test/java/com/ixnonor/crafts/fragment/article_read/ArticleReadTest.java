/*
 * Robolectric tests for the ArticleRead tab. Its list comes from JSON cached under jsonval or from
 * a download through Ion, with a once-a-day refresh keyed by articleSeed, and offline or failed
 * loads show retry dialogs or a Snackbar. startMain builds MainActivity and hooks the nav host's
 * fragment lifecycle, so shownAtOnce records how many rows the list held when each view was
 * created, before any network answer. Each test seeds preferences, opens the tab, then uses
 * waitFor until the asynchronous answer fills the adapter.
 */
package com.ixnonor.crafts.fragment.article_read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.tracking_fragment.TrackingFragment;
import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import ketorecipes.vegetarian.R;

// The article list tab: MainActivity's nav destination articleRead, fed by the stand-in content server through Ion.
@RunWith(RobolectricTestRunner.class)
public class ArticleReadTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file MainActivity uses, fetched anew for each test instance.
     */
    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    MainActivity main;
    // the list's size the moment the tab's view was made, before any answer could arrive
    int shownAtOnce = -1;

    static JSONArray feed() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/articles.json")), "UTF-8"));
    }

    void startMain() {
        Robolectric.setupContentProvider(InitializationProvider.class, "ketorecipes.vegetarian.androidx-startup");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registered non-recursively on the nav host's child manager, so only destination
        // fragments report, including those openTab creates later.
        navHost().getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                RecyclerView list = v.findViewById(R.id.articleRecyclerView);
                // A missing list or adapter counts as 0 rows. Each new view overwrites the value,
                // so it describes the latest destination.
                shownAtOnce = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            }
        }, false);
    }

    Fragment navHost() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    ArticleRead openTab() {
        main.navController.navigate(R.id.articleRead);
        // Idling commits the navigation, so the primary navigation fragment is the new tab.
        shadowOf(Looper.getMainLooper()).idle();
        return (ArticleRead) navHost().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms (about 15 s), then the test fails if the condition still does
        // not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static RecyclerView list(ArticleRead tab) {
        return tab.getView().findViewById(R.id.articleRecyclerView);
    }

    static int count(ArticleRead tab) {
        // A tab whose adapter is not set yet counts as empty.
        return list(tab).getAdapter() == null ? 0 : list(tab).getAdapter().getItemCount();
    }

    @Test
    public void showsTheCachedListAtOnceAndRefreshesItOnceADay() throws Exception {
        JSONArray feed = feed();
        // A one-article cache holding the feed's fourth entry, so the cached and downloaded lists
        // differ in size.
        String cached = new JSONArray().put(feed.getJSONObject(3)).toString();
        startMain(); // first: the home tab refreshes the same keys once a day when they hold a list
        // articleSeed holds a past day, so the tab treats today's first answer as new and stores
        // it.
        prefs.edit().putString("jsonval", cached).putInt("jsonvalLength", 1).putString("articleSeed", "01-Jan-2000").commit();
        ArticleRead tab = openTab();
        // The cached article is shown as soon as the view exists.
        assertEquals(1, shownAtOnce);
        waitFor(() -> count(tab) == feed.length());
        // the first answer of the day is stored
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()), prefs.getString("articleSeed", ""));
        assertEquals(feed.length(), new JSONArray(prefs.getString("jsonval", "")).length());
        assertEquals(feed.length(), prefs.getInt("jsonvalLength", 0));

        // later the same day: the answer is shown but the stored copy is not replaced
        prefs.edit().putString("jsonval", cached).putInt("jsonvalLength", 1).commit();
        // Same day, so the seed matches and the fetched list is only displayed.
        ArticleRead again = openTab();
        assertEquals(1, shownAtOnce);
        waitFor(() -> count(again) == feed.length());
        // The stored copy is still the one-article cache.
        assertEquals(cached, prefs.getString("jsonval", ""));
    }

    @Test
    public void withoutACacheDownloadsUnderASnackbarAndATapOpensTheReader() throws Exception {
        JSONArray feed = feed();
        startMain();
        // the Snackbar goes into the content view
        List<String> snackbars = new ArrayList<>();
        ((ViewGroup) main.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Every child added to the content view is read as a Snackbar, so any other view
                // added here would fail the test.
                snackbars.add(((TextView) child.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Removal records a marker, so the list reads as shown, then dismissed.
                snackbars.add("dismissed");
            }
        });
        ArticleRead tab = openTab();
        // With no cache, the list starts empty.
        assertEquals(0, shownAtOnce);
        // Waits both for the full list and for the Snackbar to have appeared and gone.
        waitFor(() -> count(tab) == feed.length() && snackbars.size() == 2);
        assertEquals(Arrays.asList(context.getString(R.string.downloading_content), "dismissed"), snackbars);
        assertEquals(feed.length(), new JSONArray(prefs.getString("jsonval", "")).length());

        // Tapping the first row opens the reader for that article, with its numeric id passed as a
        // string.
        list(tab).getChildAt(0).performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getBooleanExtra("articlefragment", false));
        assertEquals(String.valueOf(feed.getJSONObject(0).getInt("id")), reader.getStringExtra("id"));
    }

    @Test
    public void withoutACacheAFailedDownloadOffersARetry() throws Exception {
        JSONArray feed = feed();
        startMain();
        // Ion's connections fail, as when the server cannot be reached
        SimpleMiddleware unreachable = new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                // Fails each socket request at once with an IOException, so Ion errors out without
                // touching the network.
                data.connectCallback.onConnectCompleted(new IOException("unreachable"), null);
                return new SimpleCancellable();
            }
        };
        // insertMiddleware puts this ahead of Ion's other middleware, so it answers first.
        Ion.getDefault(context).getHttpClient().insertMiddleware(unreachable);
        ArticleRead tab;
        try {
            tab = openTab();
            waitFor(() -> main.findViewById(com.google.android.material.R.id.snackbar_action) != null
                    && main.findViewById(com.google.android.material.R.id.snackbar_action).getVisibility() == View.VISIBLE);
        } finally {
            // Removed in finally because Ion's default instance is shared within the process, and
            // the retry below must reach the server.
            Ion.getDefault(context).getHttpClient().getMiddleware().remove(unreachable);
        }
        assertEquals(context.getString(R.string.no_internet),
                ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The Snackbar action starts the download again, which now succeeds.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> count(tab) == feed.length());
    }

    @Test
    public void offlineTheRetryDialogRetriesOrGoesHome() throws Exception {
        JSONArray feed = feed();
        startMain();
        prefs.edit().putString("jsonval", new JSONArray().put(feed.getJSONObject(0)).toString()).putInt("jsonvalLength", 1).commit();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ArticleRead tab = openTab();
        // one dialog for the cached list, one for the refreshed one
        waitFor(() -> retryDialogs().size() == 2);
        // While offline neither load reaches the adapter.
        assertNull(list(tab).getAdapter());
        AlertDialog first = retryDialogs().get(0);
        assertEquals(context.getString(R.string.no_internet), shadowOf(first).getMessage().toString());

        // Retry while still offline asks again; once online it shows the list
        AlertDialog second = retryDialogs().get(1);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(second, third);
        assertTrue(third.isShowing());
        // Restoring the saved network lets the next Retry load the list.
        shadowOf(cm).setActiveNetworkInfo(online);
        third.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(feed.length(), count(tab));

        // Cancel goes back to the home tab
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Home is TrackingFragment, and the bottom bar selects its item as well.
        assertTrue(navHost().getChildFragmentManager().getPrimaryNavigationFragment() instanceof TrackingFragment);
        assertEquals(R.id.newTrackHomeFragment, ((BottomNavigationView) main.findViewById(R.id.nav_view_keto)).getSelectedItemId());
    }

    /**
     * Collects the showing dialogs titled no_connection, in the order ShadowDialog recorded them;
     * String.valueOf turns a null title into "null" so the comparison cannot throw.
     */
    List<AlertDialog> retryDialogs() {
        List<AlertDialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && context.getString(R.string.no_connection).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                dialogs.add((AlertDialog) dialog);
            }
        }
        return dialogs;
    }
}
