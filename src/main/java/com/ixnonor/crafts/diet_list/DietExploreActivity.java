/*
 * Shows a diet plan as one titled horizontal row of meals per day, built from a JSON array of
 * days. With youOrAll set to "you", the days come from the stored current plan and the start
 * button is hidden. Otherwise getPlanDays looks the plan up by appName in the stored plan lists,
 * and tapping start saves it as the current plan. onCreate loads the days array once, and showDays
 * and the start button share it, so what is shown is exactly what gets saved.
 */
package com.ixnonor.crafts.diet_list;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ketorecipes.vegetarian.R;
import trackingitems.Exercise;
import trackingitems.ExerciseAdapter;

// A diet plan's days and their meals: the user's current plan ("you") or a plan of the list ("all"), which can be started.
public class DietExploreActivity extends AppCompatActivity {

    SharedPreferences prefs;
    String appName, dietName;
    /**
     * Starts empty, so if loading fails showDays draws nothing and start saves "[]".
     */
    JSONArray days = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_explore);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        appName = getIntent().getStringExtra("appName");
        dietName = getIntent().getStringExtra("dietName");
        ((TextView) findViewById(R.id.dietExploreName)).setText(dietName);

        Button startPlan = findViewById(R.id.dietExploreStart);
        try {
            if ("you".equals(getIntent().getStringExtra("youOrAll"))) {
                startPlan.setVisibility(View.GONE);
                // With no stored plan the empty string is not valid JSON, so the constructor
                // throws and days stays the empty array.
                days = new JSONArray(prefs.getString("dietPlanData", ""));
            } else {
                // A missing home or plans object throws out of getPlanDays, is caught below, and
                // leaves days empty.
                days = getPlanDays();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showDays();

        startPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TrackingFragment counts the days from -1 and moves on once a calendar day (dietClear)
                prefs.edit().putString("currentDietPlan", appName)
                        .putString("dietNameSelected", dietName)
                        .putString("dietPlanData", days.toString())
                        .putInt("dietNumberOfDays", -1)
                        .putString("dietClear", "")
                        .apply();
                finish();
            }
        });
    }

    // the "days" of the plan named appName in the plan lists DietListFragment stored (the course's, then the general one)
    JSONArray getPlanDays() throws JSONException {
        // The course's list is tried first and the general list second. With currentCourseId "12"
        // the keys are "dietListJson_12" then "dietListJson"; with no course id the first key is
        // "dietListJson_".
        String[] keys = {"dietListJson_" + prefs.getString("currentCourseId", ""), "dietListJson"};
        for (String key : keys) {
            // A missing or empty list is skipped. A list that is present but lacks home or plans
            // throws instead, so the general list is not tried.
            if (prefs.getString(key, "").equals("")) {
                continue;
            }
            JSONArray plans = new JSONObject(prefs.getString(key, "")).getJSONObject("home").getJSONArray("plans");
            for (int i = 0; i < plans.length(); i++) {
                // The first plan whose package_name equals appName and that has days wins. A
                // matching plan without days is passed over and the search goes on.
                if (plans.getJSONObject(i).optString("package_name").equals(appName) && plans.getJSONObject(i).has("days")) {
                    return plans.getJSONObject(i).getJSONArray("days");
                }
            }
        }
        // No match in either list gives an empty plan rather than null.
        return new JSONArray();
    }

    void showDays() {
        LinearLayout daysLayout = findViewById(R.id.dietExploreDays);
        // meals from the third day on need premium, as on the home screen
        boolean premium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false);
        // Each day is parsed on its own, so a JSONException skips only that day's row.
        for (int i = 0; i < days.length(); i++) {
            try {
                JSONObject day = days.getJSONObject(i);
                ArrayList<Exercise> exercises = new ArrayList<>();
                JSONArray meals = day.optJSONArray("exercises");
                // A day without an exercises array still gets its title row, with an empty strip.
                for (int j = 0; meals != null && j < meals.length(); j++) {
                    JSONObject meal = meals.getJSONObject(j);
                    JSONObject nutrition = meal.optJSONObject("nutrition");
                    // Meals without nutrition get an empty object, so calories, carbs, fat and
                    // protein come through as empty strings.
                    if (nutrition == null) {
                        nutrition = new JSONObject();
                    }
                    // The lock flag uses the day index i, not the meal index. With three days and
                    // no purchase, the meals of days 0 and 1 are open and all of day 2 is locked.
                    exercises.add(new Exercise(meal.optString("title"), meal.optString("_id"), meal.optInt("duration"), meal.optString("name"),
                            meal.optString("img"), meal.optString("code"), meal.optString("serves"), nutrition.optString("cal"),
                            nutrition.optString("carb"), nutrition.optString("fat"), nutrition.optString("prot"), i >= 2 && !premium));
                }

                // The view is inflated with the parent for its layout params but not attached,
                // because addView attaches it below.
                View dayView = LayoutInflater.from(this).inflate(R.layout.item_diet_day, daysLayout, false);
                ((TextView) dayView.findViewById(R.id.dietDayTitle)).setText(day.optString("title"));
                RecyclerView dayRv = dayView.findViewById(R.id.dietDayRv);
                dayRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                dayRv.setAdapter(new ExerciseAdapter(this, exercises));
                daysLayout.addView(dayView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
