/*
 * Follows a diet plan from the list screen into DietExploreActivity and back to the home screen's
 * plan card. Shared preferences first set up a returning user part-way through another plan, and
 * the list helpers borrowed from DietListFragmentTest then open the list and tap a plan. The
 * explore screen shows the plan's days and locks meals by premium state; starting the plan
 * finishes it and replaces the home screen's plan. Setting purchased afterwards shows the same
 * plan, opened from the card, with its later days unlocked.
 */
package com.ixnonor.crafts.diet_list;

import static com.ixnonor.crafts.diet_list.DietListFragmentTest.item;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.openList;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.shown;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.text;
import static com.ixnonor.crafts.diet_list.DietListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ketorecipes.vegetarian.R;

// The plan explorer as the list and the home screen's plan card open it; starting a plan leads the home screen.
@RunWith(RobolectricTestRunner.class)
public class DietExploreActivityTest {

    /**
     * Days are direct children of the dietExploreDays layout, in day order from 0.
     */
    static View day(DietExploreActivity explore, int i) {
        return ((LinearLayout) explore.findViewById(R.id.dietExploreDays)).getChildAt(i);
    }

    /**
     * Each day holds its meals in its own RecyclerView; i is the meal's adapter position within
     * that day.
     */
    static View meal(DietExploreActivity explore, int day, int i) {
        return item((RecyclerView) day(explore, day).findViewById(R.id.dietDayRv), i);
    }

    @Test
    public void aTappedPlanOpensAndStartingItLeadsTheHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Runs the androidx startup initializers under the package's provider authority, which a
        // test does not do unless asked.
        Robolectric.setupContentProvider(InitializationProvider.class, "ketorecipes.vegetarian.androidx-startup");
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // a returning user on day 2 of another plan today
        prefs.edit().putBoolean("appOpened", true).putString("courseVisibility", "[{\"name\":\"Vegetarian Keto\",\"package_name\":\"ketorecipes.vegetarian\"}]")
                .putString("currentDietPlan", "old").putString("dietNameSelected", "Old").putInt("dietNumberOfDays", 1)
                .putString("dietPlanData", "[{\"title\":\"Old 1\"},{\"title\":\"Old 2\"}]")
                .putString("dietClear", new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date())).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = openList(main);
        // The list adapter is set asynchronously, so the item is clicked only once it exists.
        waitFor(() -> list.getAdapter() != null);
        item(list, 1).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        // A plan opened from the list is marked "all"; the one opened from the plan card below is
        // marked "you".
        assertEquals("all", intent.getStringExtra("youOrAll"));
        DietExploreActivity explore = Robolectric.buildActivity(DietExploreActivity.class, intent).setup().get();
        assertEquals("Vegetarian Keto Starter", ((TextView) explore.findViewById(R.id.dietExploreName)).getText().toString());
        // The plan has three days, and its titles count from 1, so index 2 reads "Day 3".
        assertEquals(3, ((LinearLayout) explore.findViewById(R.id.dietExploreDays)).getChildCount());
        assertEquals("Day 3", ((TextView) day(explore, 2).findViewById(R.id.dietDayTitle)).getText().toString());
        assertEquals("Spinach and feta omelette", ((TextView) meal(explore, 0, 0).findViewById(R.id.exerciseName)).getText().toString());
        assertEquals(View.GONE, meal(explore, 1, 1).findViewById(R.id.exerciseLock).getVisibility());
        // For a free user the second day's meals are unlocked and the third day's are locked.
        assertEquals(View.VISIBLE, meal(explore, 2, 0).findViewById(R.id.exerciseLock).getVisibility());
        explore.findViewById(R.id.dietExploreStart).performClick();
        // Starting the plan finishes the explore screen at once.
        assertTrue(explore.isFinishing());

        main.navController.navigate(R.id.newTrackHomeFragment);
        View home = shown(main).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.dietLayout).getVisibility());
        // The new plan replaces the old one and starts again at Day 1, even though the old plan
        // was on its second day.
        assertEquals("Your plan - Vegetarian Keto Starter", ((TextView) home.findViewById(R.id.todayDietName)).getText().toString());
        assertEquals("Day 1", ((TextView) home.findViewById(R.id.dietPlanDay)).getText().toString());
        assertEquals("Spinach and feta omelette", text((RecyclerView) home.findViewById(R.id.dietPlanRv), 0, R.id.exerciseName));

        // the plan card opens the current plan; premium unlocks its later days
        prefs.edit().putBoolean("purchased", true).commit();
        home.findViewById(R.id.dietLayout).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals("you", intent.getStringExtra("youOrAll"));
        explore = Robolectric.buildActivity(DietExploreActivity.class, intent).setup().get();
        assertEquals("Vegetarian Keto Starter", ((TextView) explore.findViewById(R.id.dietExploreName)).getText().toString());
        assertEquals("Paneer tikka with salad", ((TextView) meal(explore, 2, 1).findViewById(R.id.exerciseName)).getText().toString());
        assertEquals(View.GONE, meal(explore, 2, 1).findViewById(R.id.exerciseLock).getVisibility());
        // The start button is hidden when the plan shown is already the current one.
        assertEquals(View.GONE, explore.findViewById(R.id.dietExploreStart).getVisibility());
    }
}
