/*
 * Robolectric tests that start MainActivity, navigate to the diet-list destination and check its
 * RecyclerView: a course-picker row at position 0, then one row per plan, taken either from the
 * network fetch or from JSON cached in shared preferences. setUp seeds those preferences before
 * each test builds the activity, because MainActivity reads them during setup. The static helpers
 * drive the main looper by hand. shown idles it and returns the visible destination, openList
 * navigates and looks up the list, waitFor polls for asynchronous answers, and item and text force
 * a layout so view holders exist.
 */
package com.ixnonor.crafts.diet_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ketorecipes.vegetarian.R;

// The diet-plan list from MainActivity's nav destination, with the plans of the stand-in content server.
@RunWith(RobolectricTestRunner.class)
public class DietListFragmentTest {
    /**
     * A one-plan home payload in the shape the list parses. Stored under dietListJson, or under a
     * course-suffixed key, it gives the list rows before any fetch answers.
     */
    static final String CACHED = "{\"home\":{\"plans\":[{\"name\":\"Cached Plan\",\"package_name\":\"cached\",\"goals\":[]}]}}";
    SharedPreferences prefs;
    MainActivity main;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the androidx startup provider under its authority so its initializers have run
        // before MainActivity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "ketorecipes.vegetarian.androidx-startup");
        // The app's private preferences file, named after the package; MainActivity and the list
        // read and write these keys.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // the courses MainActivity fetches at start: the list's first row picks one
        prefs.edit().putBoolean("appOpened", true).putString("courseVisibility", "[{\"name\":\"Vegetarian Keto\",\"package_name\":\"ketorecipes.vegetarian\"},"
                + "{\"name\":\"Keto Basics\",\"package_name\":\"keto.basics.course\"}]").commit();
    }

    /**
     * Idles the main looper so pending navigation and fragment transactions commit, then returns
     * the destination fragment the nav host currently shows.
     */
    static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static RecyclerView openList(MainActivity main) {
        main.navController.navigate(R.id.dietListFragment);
        // The view exists because shown idled first, but the adapter may still be null while the
        // list waits for its fetch.
        return shown(main).getView().findViewById(R.id.dietListRv);
    }

    /**
     * Polls at most 200 times, 50 ms apart (about 10 s), idling the main looper each round so
     * callbacks posted by background fetches run. On timeout it returns quietly and leaves the
     * failure to the caller's assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View item(RecyclerView rv, int position) {
        // A RecyclerView outside a window is never laid out by itself. Measuring and laying it out
        // at a very large size binds enough rows for findViewHolderForAdapterPosition to find the
        // position instead of returning null.
        rv.measure(0, 0);
        rv.layout(0, 0, 100000, 100000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView rv, int position, int id) {
        return ((TextView) item(rv, position).findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachFetchedPlanWithItsBadgeOnceAcrossViewRecreation() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rv = openList(main);
        waitFor(() -> rv.getAdapter() != null);
        // One header row for the course picker, plus the four plans served for the default course.
        assertEquals(1 + 4, rv.getAdapter().getItemCount());
        List<String> badges = Arrays.asList(main.getString(R.string.featured), main.getString(R.string.our_favorites),
                main.getString(R.string.try_something_new), main.getString(R.string.newly_added), main.getString(R.string.trending));
        // Badges come from a fixed set of five strings, so only membership is checked; the message
        // argument reports any unexpected badge.
        for (int i = 1; i <= 4; i++) {
            assertTrue(text(rv, i, R.id.dietPlanBadge), badges.contains(text(rv, i, R.id.dietPlanBadge)));
        }
        assertEquals("Vegetarian Keto Starter", text(rv, 1, R.id.dietPlanName));
        // The whole fetched answer is cached under dietListJson, including a plan beyond the
        // first.
        assertTrue(prefs.getString("dietListJson", "").contains("Busy Days"));

        // back from another screen the view is made again: the list (now from the cache) appears once
        main.navController.navigate(R.id.newTrackHomeFragment);
        // Idled so the diet list's view is torn down before popping back to it.
        shown(main);
        main.navController.popBackStack();
        RecyclerView again = shown(main).getView().findViewById(R.id.dietListRv);
        // A different RecyclerView proves the view was rebuilt. A count of five rather than ten
        // shows the cached rows were not added on top of the earlier ones.
        assertNotSame(rv, again);
        assertEquals(1 + 4, again.getAdapter().getItemCount());
    }

    @Test
    public void showsTheCachedListBeforeTheFetchAlsoForACourse() {
        prefs.edit().putString("dietListJson", CACHED).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = openList(main);
        // With a cache the adapter exists straight after navigation, with no waiting: the header
        // plus the one cached plan.
        assertEquals(1 + 1, rv.getAdapter().getItemCount());
        assertEquals("Cached Plan", text(rv, 1, R.id.dietPlanName));

        // a course chosen before the general list was ever cached: its own cached list is shown
        prefs.edit().remove("dietListJson").putString("currentCourseId", "keto.basics.course")
                .putString("dietListJson_keto.basics.course", CACHED.replace("Cached Plan", "Cached Course Plan")).commit();
        // The new list reads currentCourseId and takes its rows from that course's dietListJson_
        // key, since the general key was removed.
        rv = openList(main);
        assertEquals(1 + 1, rv.getAdapter().getItemCount());
        assertEquals("Cached Course Plan", text(rv, 1, R.id.dietPlanName));
    }

    @Test
    public void aCourseTappedReopensTheListWithItsPlans() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rv = openList(main);
        waitFor(() -> rv.getAdapter() != null);
        // The picker lists the courses from courseVisibility in order, so child 1 is the second
        // course stored in setUp.
        ViewGroup courses = item(rv, 0).findViewById(R.id.coursePicker);
        assertEquals("Keto Basics", ((TextView) courses.getChildAt(1)).getText().toString());
        // Choosing a course stores its id, starts MainActivity again with fromCourseSelect, and
        // finishes the current activity.
        courses.getChildAt(1).performClick();
        assertEquals("keto.basics.course", prefs.getString("currentCourseId", ""));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("fromCourseSelect", false));
        assertTrue(main.isFinishing());

        // The captured restart intent is fed to a fresh activity, which must open directly on the
        // diet list.
        main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.id.dietListFragment, main.navController.getCurrentDestination().getId());
        final RecyclerView list = shown(main).getView().findViewById(R.id.dietListRv);
        waitFor(() -> list.getAdapter() != null);
        // The header plus the two plans served for keto.basics.course.
        assertEquals(1 + 2, list.getAdapter().getItemCount());
        assertEquals("Keto Basics: Week One", text(list, 1, R.id.dietPlanName));
    }

    @Test
    public void aFailedFetchWithNothingCachedStopsTheProgressAndOffersARetry() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.appHelper.getClient().setProxy("127.0.0.1", 1); // the request fails
        // No retries, so the failure arrives after a single attempt with a short timeout.
        main.appHelper.getClient().setMaxRetriesAndTimeout(0, 1000);
        main.navController.navigate(R.id.dietListFragment);
        View list = shown(main).getView();
        // The progress view hides once the failure is handled; waitFor cannot fail by itself,
        // hence the assertion after it.
        waitFor(() -> list.findViewById(R.id.dietListProgress).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.findViewById(R.id.dietListProgress).getVisibility());
        // With nothing cached, the failure also raises the no-connection dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void withoutNetworkTheDialogRetriesAndCancelsToHome() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes connectivity checks report offline before any request is
        // made.
        shadowOf(cm).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = openList(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());

        // Retry while still offline dismisses this dialog and shows a new one, and the list gets
        // no adapter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog retried = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, retried);
        assertTrue(retried.isShowing());
        assertEquals(null, rv.getAdapter());

        // Cancel gives up on the list and navigates to the home destination.
        retried.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
    }
}
