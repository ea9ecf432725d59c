/*
 * Drives MainActivity's home screen from seeded SharedPreferences. Each test writes keys into the
 * preferences file named after the package, builds the activity with home(), and then reads
 * labels, visibility, adapter counts and stored values. Preferences must be written before home(),
 * because each build reads them afresh; the strips test builds twice for that reason. tap() clicks
 * and then drains the main looper, so stored counters are current when they are read. The articles
 * test needs network access and waits for a background refresh to rewrite jsonval.
 */
package com.ixnonor.crafts.tracking_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ketorecipes.vegetarian.R;

// The home screen, MainActivity's start destination.
@RunWith(RobolectricTestRunner.class)
public class TrackingFragmentTest {
    Context context;
    SharedPreferences prefs;
    /**
     * Today's date as dd-MMM-yyyy in the default locale. The tests store it in the seed keys and
     * expect it back in articleSeed, so it must match the format the screen writes.
     */
    String today;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * Builds a fresh MainActivity through setup() and idles the main looper, so tasks posted
     * during start-up have run before any assertion; each call reads the preferences again.
     */
    MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets whatever the click posted finish before the test reads views or
     * preferences.
     */
    static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waterGlassesFillEmptyAndCountOnThePlus() {
        // yesterday's glasses are reset on the first visit of the day
        prefs.edit().putString("waterClear", "01-Jan-2000").putInt("currentGlassDrink", 5).putInt("currentDrinkAmount", 5).commit();
        MainActivity activity = home();
        // waterClear holds a past day, so the five stored glasses are cleared and the label reads
        // zero.
        assertEquals("0 glasses", text(activity, R.id.currentWaterText));
        tap(activity, R.id.glass_three);
        assertEquals(3, prefs.getInt("currentGlassDrink", 0));
        // With three glasses filled, a tap on the second glass leaves the count at one, and the
        // label follows it.
        tap(activity, R.id.glass_two);
        assertEquals(1, prefs.getInt("currentGlassDrink", 0));
        assertEquals("1 glasses", text(activity, R.id.currentWaterText));
        // Starting from one, two taps on the ninth glass give ten: the first fills up to nine, and
        // the second adds one on the plus.
        tap(activity, R.id.glass_nine);
        tap(activity, R.id.glass_nine);
        assertEquals(10, prefs.getInt("currentGlassDrink", 0));
        assertEquals("10 glasses", text(activity, R.id.currentWaterText));
        // the plus stops at 30 with a warning
        prefs.edit().putInt("currentGlassDrink", 30).putInt("currentDrinkAmount", 30).commit();
        // Both counters are set to 30 straight in the preferences. The next tap must keep the
        // count at 30, show the water_warning toast and disable the ninth glass.
        tap(activity, R.id.glass_nine);
        assertEquals(30, prefs.getInt("currentGlassDrink", 0));
        assertEquals(context.getString(R.string.water_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.findViewById(R.id.glass_nine).isEnabled());
    }

    @Test
    public void weightComesFromThePlanAndMovesByATenth() {
        // Current and goal weight come from the weight and tweight fields of the stored plan JSON.
        prefs.edit().putString("prefsPlan", "{\"weight\": \"80 kg\", \"tweight\": \"70 kg\"}").commit();
        MainActivity activity = home();
        assertEquals("80 kg", text(activity, R.id.currentWeightText));
        assertEquals(context.getString(R.string.goal_text) + ": 70 kg", text(activity, R.id.goalWeightText));
        // Each decrease takes off a tenth, 80 → 79.9 → 79.8. After the change, the label writes
        // the unit as "Kg".
        tap(activity, R.id.decreaseWeight);
        tap(activity, R.id.decreaseWeight);
        assertEquals("79.8 Kg", text(activity, R.id.currentWeightText));
        tap(activity, R.id.increaseWeight);
        // One increase brings 79.8 back to 79.9, and the new value is stored in userWeightVal with
        // the same unit.
        assertEquals("79.9 Kg", prefs.getString("userWeightVal", ""));
    }

    @Test
    public void stripsAreHiddenWithoutDataAndFilledFromThePrefs() throws Exception {
        MainActivity activity = home();
        // With empty preferences, each strip listed here must be GONE. The resource entry name
        // serves as the assertion message, so a failure names the view.
        for (int id : new int[]{R.id.recentPlansLayout, R.id.articleLayout, R.id.recentVideoLayout, R.id.recentFav, R.id.exercise_layout, R.id.dietLayout, R.id.dietDefaultCard}) {
            assertEquals(context.getResources().getResourceEntryName(id), View.GONE, activity.findViewById(id).getVisibility());
        }

        StringBuilder plans = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            plans.append(i > 0 ? "," : "").append("{\"name\":\"Plan ").append(i).append("\",\"package_name\":\"p").append(i).append("\",\"goals\":[\"fit\"]}");
        }
        StringBuilder articles = new StringBuilder();
        // Five articles with ids 1 to 5, of which the article strip must show three.
        for (int i = 1; i <= 5; i++) {
            articles.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"Title\":\"T").append(i).append("\",\"img\":[\"https://assets.example/a.png\"],\"decsription\":[\"d\"]}");
        }
        prefs.edit()
                // the day's three categories from the first: the blank one and the premium one are left out
                .putString("categoryHomeSeed", today).putInt("randomCatefory", 0)
                .putString("homeCategories", "[{\"category\":\"soups\",\"imgurl\":\"https://assets.example/s.png\"},{\"category\":\"\",\"imgurl\":\"x\"},{\"category\":\"salads\",\"imgurl\":\"https://assets.example/buypremium.png\"},{\"category\":\"snacks\",\"imgurl\":\"https://assets.example/n.png\"},{\"category\":\"drinks\",\"imgurl\":\"https://assets.example/d.png\"}]")
                // three plans with the day's pick on the middle one: the three plans around it
                .putString("dietListJson", "{\"home\":{\"plans\":[" + plans + "]}}").putString("categoryPlanSeed", today).putInt("randomPlanNo", 1)
                .putString("jsonval", "[" + articles + "]").putString("articleSeed", today)
                .putString("recentVideo", "{\"recentVideo\":[{\"Effect_code\":\"c1\",\"Effect_name\":\"Soup\",\"image_url\":\"https://assets.example/v.png\",\"channel\":\"K\"}]}")
                .putString("favorites", "[\"c1/K/Soup\",\"c2/K/Salad\"]")
                .putString("currentPlanName", "Keto basics").putString("currentVideoTitle", "Lesson 1")
                .putString("courseVisibility", "[{\"name\":\"Keto\",\"package_name\":\"ketorecipes.vegetarian\"}]")
                .putString("currentDietPlan", "green").putString("dietNameSelected", "Green Week")
                .putString("dietPlanData", "[{\"title\":\"Day 1\",\"exercises\":[{\"title\":\"Eggs\",\"_id\":\"1\",\"duration\":10,\"name\":\"Breakfast\",\"img\":\"\",\"code\":\"e\",\"serves\":\"1\",\"nutrition\":{\"cal\":\"300\",\"fat\":\"20\",\"carb\":\"3\",\"prot\":\"18\"}}]}]")
                .commit();
        // A fresh activity picks up the seeded keys; the earlier one read empty preferences.
        activity = home();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recipeHomeRv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recentPlansLayout).getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recentPlanRv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.articleLayout).getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.articleRv)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recentVideoRv)).getAdapter().getItemCount());
        // The favorites label is the number of stored entries, two here, followed by the favorites
        // string.
        assertEquals("2 " + context.getString(R.string.favorites), text(activity, R.id.favCountText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exercise_layout).getVisibility());
        assertEquals("Keto basics", text(activity, R.id.exerciseNameText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dietLayout).getVisibility());
        // The diet title joins the your_plan string and dietNameSelected with " - ". The day title
        // and its single meal come from dietPlanData.
        assertEquals(context.getString(R.string.your_plan) + " - Green Week", text(activity, R.id.todayDietName));
        assertEquals("Day 1", text(activity, R.id.dietPlanDay));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.dietPlanRv)).getAdapter().getItemCount());
    }

    @Test
    public void articlesAreRefreshedOnceADayFromTheServer() throws Exception {
        // Seeds one article and no articleSeed, so the refresh has to replace the list.
        prefs.edit().putString("jsonval", "[{\"id\":1,\"Title\":\"Old\",\"img\":[\"\"],\"decsription\":[\"\"]}]").commit();
        home();
        // Polls up to 200 times, 50 ms apart (about ten seconds), idling the looper each round,
        // until jsonval no longer holds just one element.
        for (int i = 0; i < 200 && new JSONArray(prefs.getString("jsonval", "[]")).length() == 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The refreshed list holds twelve articles, and articleSeed is set to today.
        assertEquals(12, new JSONArray(prefs.getString("jsonval", "[]")).length());
        assertEquals(today, prefs.getString("articleSeed", ""));
    }
}
