/*
 * Shows a list of diet plans in a RecyclerView. The list is filled first from a JSON copy kept in
 * SharedPreferences, then from a GET request whose reply may replace that copy. onViewCreated
 * binds the views, preferences and AppHelper, then checkConnectionAndLoad picks either
 * loadDietList or a no-connection dialog whose retry repeats the same check. The reply is drawn
 * only when nothing was stored yet under the active key; otherwise it just overwrites the stored
 * copy for the next load. The copy lives under "dietListJson", or under "dietListJson_" plus
 * "currentCourseId" when that preference is set, and each render ends in showDietList.
 */
package com.ixnonor.crafts.diet_list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;

import helper.AppHelper;
import cz.msebera.android.httpclient.Header;
import dietplan.DietPlan;
import dietplan.DietPlanAdapter;

import java.util.ArrayList;
import java.util.Random;

import ketorecipes.vegetarian.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Fragment state is set in onViewCreated before any loading, because loadDietList, its callbacks
 * and showDietList all read sharedPreferences, appHelper, progressBar and recyclerView without
 * null checks of their own.
 */
public class DietListFragment extends Fragment {

    /**
     * Receives a new LinearLayoutManager and a new adapter on every showDietList call.
     */
    RecyclerView recyclerView;
    /**
     * The app-wide preference file, named after the package. It holds the cached list JSON,
     * "currentCourseId" and "courseVisibility".
     */
    SharedPreferences sharedPreferences;
    /**
     * Hidden as soon as any list is drawn, and also before the no-connection dialog appears after
     * a failed request.
     */
    ProgressBar progressBar;
    /**
     * Shared by the synchronous cache render and the request callbacks. loadDietList clears it
     * first, so an empty list means nothing has been drawn in this load; onFailure relies on that.
     */
    ArrayList<DietPlan> dietPlans = new ArrayList<>();
    AppHelper appHelper;
    /**
     * Written by both getCourseNames and getCoursePackageNames. Each call replaces it with a new
     * list, so after showDietList it holds the package names. Each caller still gets its own list
     * object.
     */
    ArrayList<String> courseNames = null;

    /**
     * Builds a non-cancelable dialog, so the user must press Retry or Cancel. Returns null if
     * building it throws.
     */
    private AlertDialog createNoConnectionDialog(final Context context) {
        AlertDialog dialog_noconnection = null;
        try {
            // The dialog's own buttons dismiss it when pressed, so a retry that is still offline
            // shows a second, newly built dialog in its place rather than the same one.
            dialog_noconnection = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Mirrors checkConnectionAndLoad, but calls loadDietList
                                        // directly so that nothing extra is added to the fragment
                                        // state.
                                        if(isNetworkAvailable(context)) {
                                            loadDietList();
                                        } else {
                                            // Recursion through the listener: each failed retry
                                            // builds another dialog with the same buttons. This
                                            // goes on for as long as the device stays offline.
                                            AlertDialog dialog_noconnection = createNoConnectionDialog(context);
                                            dialog_noconnection.show();
                                        }
                                    }  catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })

                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                // Cancel leaves this screen instead of loading. It moves to
                                // newTrackHomeFragment and also updates the bottom bar.
                                public void onClick(DialogInterface dialog, int id) {

                                    try {

                                        dialog.dismiss();

                                        try {
                                            // Works only when the host is a MainActivity with a
                                            // navController. Any cast or null failure is caught
                                            // and printed, and the dialog is then simply closed.
                                            MainActivity activity = (MainActivity) getActivity();
                                            activity.navController.navigate(R.id.newTrackHomeFragment, null);
                                            BottomNavigationView bottomNavigationView = activity.findViewById(R.id.nav_view_keto);
                                            // Navigating through navController does not move the
                                            // bottom bar's highlight by itself. This keeps the
                                            // selected tab in step with the screen now shown.
                                            bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }   catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).create();
        } catch (Exception e) { e.printStackTrace(); }

        return dialog_noconnection;
    }

    /**
     * Reads the "courseVisibility" preference, a JSON array of objects, and returns each object's
     * "name" in array order. Example: [{"name":"A"},{"name":"B"}] gives ["A","B"]. It returns null
     * for an empty string, for "[]", for text that is not a JSON array, or when any element lacks
     * "name".
     */
    public ArrayList<String> getCourseNames() {
        try {
            String courseVisibilityPref = sharedPreferences.getString("courseVisibility", "");
            // "[]" is turned away here as a plain string compare. An array with spaces or line
            // breaks inside, such as "[ ]", is parsed and gives an empty list instead of null.
            if (!courseVisibilityPref.equals("") && !courseVisibilityPref.equals("[]")) {
                JSONArray courseVisibilityJson = new JSONArray(courseVisibilityPref);
                courseNames = new ArrayList<>();

                for (int i = 0; i < courseVisibilityJson.length(); i++) {
                    // add(i, ...) with i equal to the current size acts as an append, so list
                    // positions match array positions.
                    courseNames.add(i, courseVisibilityJson.getJSONObject(i).getString("name"));
                }
                return courseNames;
            }
        }   catch (Exception e) {}

        return null;
    }

    /**
     * Same walk over "courseVisibility" as getCourseNames, but it collects "package_name". For the
     * same array, the two lists line up index by index.
     */
    public ArrayList<String> getCoursePackageNames() {
        try {
            String courseVisibilityPref = sharedPreferences.getString("courseVisibility", "");
            if (!courseVisibilityPref.equals("") && !courseVisibilityPref.equals("[]")) {
                JSONArray courseVisibilityJson = new JSONArray(courseVisibilityPref);
                courseNames = new ArrayList<>();

                for (int i = 0; i < courseVisibilityJson.length(); i++) {
                    String leranningPackageName=courseVisibilityJson.getJSONObject(i).getString("package_name");
                    courseNames.add(i, leranningPackageName);
                }
                return courseNames;
            }
        }   catch (Exception e) {}

        return null;
    }


    /**
     * Resets dietPlans, then fires the GET request. While that request runs, it synchronously
     * draws any stored copy for the active key. Whatever is drawn here stays on screen; the reply
     * only redraws when no copy existed.
     */
    public void loadDietList() {
        try {
            dietPlans.clear();
            // Common parameters come from AppHelper using the current activity, so this needs the
            // fragment to be attached.
            String url = "https://learn.example/app-console/get-learn-series-api.php?page=home&type=home" + appHelper.getCommonParams(getActivity());

            // With a course selected, the request names it through "appname", and every cache read
            // and write below uses the key "dietListJson_" plus that id.
            if(!sharedPreferences.getString("currentCourseId", "").equals("")) {
                url = url + "&appname=" + sharedPreferences.getString("currentCourseId", "");
            }

            Log.d("newbasevalues", "url: " + url);
            Log.d("afawefaw", "url: " + url);

            try {
                appHelper.getHttpClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The body is decoded with the platform default charset.
                            String content = new String(responseBody);
                            // Two mirrored branches follow, one with a course id set and one
                            // without. Each drops replies that are empty, "[]", or identical to
                            // the stored copy, so an unchanged reply causes no redraw.
                            if (!sharedPreferences.getString("currentCourseId", "").equals("")) {
                                if (!content.equals("") && !content.equals("[]") && !content.equals(sharedPreferences.getString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), "")) ) {
                                    try {

                                        // Used only as a structure check: a reply without an
                                        // object "home" holding an array "plans" throws
                                        // JSONException here. That exception is caught below, so
                                        // the reply is neither stored nor shown.
                                        new JSONObject(content).getJSONObject("home").getJSONArray("plans");
                                        Log.d("afawefaw", "before dietListJson top");
                                        Log.d("afawefaw", "before dietListJson id: " + "dietListJson_" + sharedPreferences.getString("currentCourseId", ""));
                                        // First reply for this course. The synchronous pass
                                        // returned early because there was no copy under the
                                        // course key, so nothing is on screen yet. This path
                                        // stores the reply and draws it.
                                        if (sharedPreferences.getString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), "").equals("")) {
                                            Log.d("afawefaw", "before dietListJson_ item top: " + sharedPreferences.getString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), ""));
                                            sharedPreferences.edit().putString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), content).apply();
                                            Log.d("afawefaw", "before dietListJson_ item bottom: " + sharedPreferences.getString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), ""));
                                            // Parses the stored string back out rather than
                                            // reusing content. Because apply() updates the
                                            // in-memory preferences at once, this reads the value
                                            // just written.
                                            JSONObject dietListJsonMenu = new JSONObject(sharedPreferences.getString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), ""));
                                            JSONArray dietListJsonPlans = dietListJsonMenu.getJSONObject("home").getJSONArray("plans");

                                            for (int i=0; i < dietListJsonPlans.length(); i++) {
                                                // Missing keys default to empty strings and an empty
                                                // goals list, so a plan object with only some fields
                                                // still yields a DietPlan.
                                                String name="", package_name="", coverImage="", about="", description="", quote="";
                                                ArrayList<String> goals = new ArrayList<>();

                                                if (dietListJsonPlans.getJSONObject(i).has("name")) {
                                                    name = dietListJsonPlans.getJSONObject(i).getString("name");
                                                }

                                                if (dietListJsonPlans.getJSONObject(i).has("package_name")) {
                                                    package_name = dietListJsonPlans.getJSONObject(i).getString("package_name");
                                                }

                                                if (dietListJsonPlans.getJSONObject(i).has("coverImage")) {
                                                    coverImage = dietListJsonPlans.getJSONObject(i).getString("coverImage");
                                                }

                                                if (dietListJsonPlans.getJSONObject(i).has("description")) {
                                                    description = dietListJsonPlans.getJSONObject(i).getString("description");
                                                }

                                                // about is filled from "description" as well, so the
                                                // two carry the same text.
                                                if (dietListJsonPlans.getJSONObject(i).has("description")) {
                                                    about = dietListJsonPlans.getJSONObject(i).getString("description");
                                                }

                                                if (dietListJsonPlans.getJSONObject(i).has("quote")) {
                                                    quote = dietListJsonPlans.getJSONObject(i).getString("quote");
                                                }

                                                // Each goal is read with getString. A goal that
                                                // cannot be read is printed and skipped, and the
                                                // loop moves on.
                                                if (dietListJsonPlans.getJSONObject(i).has("goals")) {
                                                    JSONArray goalsJsonArray = dietListJsonPlans.getJSONObject(i).getJSONArray("goals");
                                                    for (int j=0; j < goalsJsonArray.length(); j++) {
                                                        try {
                                                            goals.add(j, goalsJsonArray.getString(j));
                                                        } catch(JSONException e) { e.printStackTrace(); }
                                                    }
                                                }

                                                String subHead = "";

                                                try {

                                                    Random r = new Random();
                                                    // nextInt(6) gives 0 to 5. Values 1 to 4 pick their
                                                    // own label, while 0 and 5 both reach default. So
                                                    // "trending" comes up about 2 times in 6, and each
                                                    // of the others 1 in 6. The label is drawn fresh for
                                                    // every plan on every render.
                                                    int iRandomValue = r.nextInt(6);

                                                    switch (iRandomValue) {
                                                        case 1: {
                                                            // getContext() returns null once the fragment is
                                                            // detached. Only Resources.NotFoundException is
                                                            // caught in this loop, so other failures propagate
                                                            // to the outer catch in onSuccess.
                                                            subHead = getContext().getResources().getString(R.string.featured);
                                                            break;
                                                        }
                                                        case 2: {
                                                            subHead = getContext().getResources().getString(R.string.our_favorites);
                                                            break;
                                                        }
                                                        case 3: {
                                                            subHead = getContext().getResources().getString(R.string.try_something_new);
                                                            break;
                                                        }
                                                        case 4: {
                                                            subHead = getContext().getResources().getString(R.string.newly_added);
                                                            break;
                                                        }
                                                        default: {
                                                            subHead = getContext().getResources().getString(R.string.trending);
                                                        }
                                                    }

                                                } catch (Resources.NotFoundException e) {
                                                    e.printStackTrace();
                                                }

                                                // The last argument is the plan's full JSON object
                                                // as text, alongside the fields picked out above.
                                                dietPlans.add(new DietPlan(name, package_name, coverImage, description, subHead, about, quote, goals, dietListJsonPlans.getJSONObject(i).toString()));

                                            }

                                            progressBar.setVisibility(View.GONE);
                                            showDietList(dietPlans);

                                        } else {
                                            // A copy already exists for this course and differs
                                            // from the reply. Since this branch runs only with a
                                            // course id set, the reply overwrites the course key.
                                            // It is not drawn now; the next load shows it from the
                                            // cache.
                                            if (sharedPreferences.getString("currentCourseId", "").equals("")) {
                                                sharedPreferences.edit().putString("dietListJson", content).apply();
                                            } else {
                                                sharedPreferences.edit().putString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), content).apply();
                                            }
                                        }

                                    } catch (JSONException e) { e.printStackTrace(); }
                                }
                            } else {

                                // No course selected: the same filters are applied, this time
                                // against the plain "dietListJson" key.
                                if (!content.equals("") && !content.equals("[]") && !content.equals(sharedPreferences.getString("dietListJson", "")) ) {
                                    try {
                                        new JSONObject(content).getJSONObject("home").getJSONArray("plans");
                                        // A copy already exists and is already on screen from the
                                        // synchronous pass. The reply replaces it in storage only.
                                        if (!sharedPreferences.getString("dietListJson", "").equals("")) {
                                            if (sharedPreferences.getString("currentCourseId", "").equals("")) {
                                                sharedPreferences.edit().putString("dietListJson", content).apply();
                                            } else {
                                                sharedPreferences.edit().putString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), content).apply();
                                            }
                                        } else {

                                            // Nothing is stored under "dietListJson". Unless a
                                            // course id is set and that course already has a copy,
                                            // the reply is written under the plain key.
                                            if ( !sharedPreferences.getString("currentCourseId", "").equals("") &&
                                                    !sharedPreferences.getString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), "").equals("") ) {
                                                sharedPreferences.edit().putString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), content).apply();
                                            } else {
                                                sharedPreferences.edit().putString("dietListJson", content).apply();
                                            }

                                            // Reads back from whichever key the current course id
                                            // selects, so the list drawn is the copy just written.
                                            JSONObject dietListJsonMenu = null;
                                            if (sharedPreferences.getString("currentCourseId", "").equals("")) {
                                                dietListJsonMenu = new JSONObject(sharedPreferences.getString("dietListJson", ""));
                                            } else {
                                                dietListJsonMenu = new JSONObject(sharedPreferences.getString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), ""));
                                            }

                                            JSONArray dietListJsonPlans = dietListJsonMenu.getJSONObject("home").getJSONArray("plans");

                                            for (int i=0; i < dietListJsonPlans.length(); i++) {
                                                String name="", package_name="", coverImage="", about="", description="", quote="";
                                                ArrayList<String> goals = new ArrayList<>();


                                                if (dietListJsonPlans.getJSONObject(i).has("name")) {
                                                    name = dietListJsonPlans.getJSONObject(i).getString("name");
                                                }

                                                if (dietListJsonPlans.getJSONObject(i).has("package_name")) {
                                                    package_name = dietListJsonPlans.getJSONObject(i).getString("package_name");
                                                }

                                                if (dietListJsonPlans.getJSONObject(i).has("coverImage")) {
                                                    coverImage = dietListJsonPlans.getJSONObject(i).getString("coverImage");
                                                }

                                                if (dietListJsonPlans.getJSONObject(i).has("description")) {
                                                    description = dietListJsonPlans.getJSONObject(i).getString("description");
                                                }

                                                if (dietListJsonPlans.getJSONObject(i).has("description")) {
                                                    about = dietListJsonPlans.getJSONObject(i).getString("description");
                                                }

                                                if (dietListJsonPlans.getJSONObject(i).has("quote")) {
                                                    quote = dietListJsonPlans.getJSONObject(i).getString("quote");
                                                }

                                                if (dietListJsonPlans.getJSONObject(i).has("goals")) {
                                                    JSONArray goalsJsonArray = dietListJsonPlans.getJSONObject(i).getJSONArray("goals");
                                                    for (int j=0; j < goalsJsonArray.length(); j++) {
                                                        try {
                                                            goals.add(j, goalsJsonArray.getString(j));
                                                        } catch(JSONException e) { e.printStackTrace(); }
                                                    }
                                                }

                                                String subHead = "";

                                                try {

                                                    Random r = new Random();
                                                    int iRandomValue = r.nextInt(6);

                                                    switch (iRandomValue) {
                                                        case 1: {
                                                            subHead = getContext().getResources().getString(R.string.featured);
                                                            break;
                                                        }
                                                        case 2: {
                                                            subHead = getContext().getResources().getString(R.string.our_favorites);
                                                            break;
                                                        }
                                                        case 3: {
                                                            subHead = getContext().getResources().getString(R.string.try_something_new);
                                                            break;
                                                        }
                                                        case 4: {
                                                            subHead = getContext().getResources().getString(R.string.newly_added);
                                                            break;
                                                        }
                                                        default: {
                                                            subHead = getContext().getResources().getString(R.string.trending);
                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    // This loop catches every Exception around the
                                                    // label, unlike the other two, so a null context
                                                    // leaves subHead empty instead of ending the whole
                                                    // callback.
                                                    e.printStackTrace();
                                                }

                                                dietPlans.add(new DietPlan(name, package_name, coverImage, description, subHead, about, quote, goals, dietListJsonPlans.getJSONObject(i).toString()));

                                            }

                                            // Reached only when nothing was stored before, which
                                            // matches the synchronous pass having drawn nothing.
                                            progressBar.setVisibility(View.GONE);
                                            showDietList(dietPlans);

                                        }
                                    } catch (JSONException e) { e.printStackTrace(); }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("artilceitem", "error in async: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            if (dietPlans.isEmpty()) {
                                progressBar.setVisibility(View.GONE);
                                // getActivity() is null if the fragment was detached before the
                                // reply. The resulting exception is caught and printed below.
                                createNoConnectionDialog(getActivity()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Show the stored plan list while the request is running
            if (sharedPreferences.getString("dietListJson", "").equals("") && sharedPreferences.getString("currentCourseId", "").equals("")) {
                Log.d("dietitem", " empty ");
            } else {
                Log.d("dietitem", " content exists:  " + sharedPreferences.getString("dietListJson", ""));

                JSONObject dietListJsonMenu = null;
                if (!sharedPreferences.getString("currentCourseId", "").equals("")) {
                    if (sharedPreferences.getString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), "").equals("")) {
                        // A selected course with no stored copy yet: nothing is drawn, and the
                        // loading indicator stays up until the reply or a failure.
                        return;
                    }
                    dietListJsonMenu = new JSONObject(sharedPreferences.getString("dietListJson_" + sharedPreferences.getString("currentCourseId", ""), ""));
                } else {
                    dietListJsonMenu = new JSONObject(sharedPreferences.getString("dietListJson", ""));
                }

                // A stored copy without home.plans throws here. The outer catch stops the load,
                // though the request is already running.
                JSONArray dietListJsonPlans = dietListJsonMenu.getJSONObject("home").getJSONArray("plans");

                for (int i=0; i < dietListJsonPlans.length(); i++) {
                    String name="", package_name="", coverImage="", about="", description="", quote="";
                    ArrayList<String> goals = new ArrayList<>();

                    if (dietListJsonPlans.getJSONObject(i).has("name")) {
                        name = dietListJsonPlans.getJSONObject(i).getString("name");
                    }

                    if (dietListJsonPlans.getJSONObject(i).has("package_name")) {
                        package_name = dietListJsonPlans.getJSONObject(i).getString("package_name");
                    }

                    if (dietListJsonPlans.getJSONObject(i).has("coverImage")) {
                        coverImage = dietListJsonPlans.getJSONObject(i).getString("coverImage");
                    }

                    if (dietListJsonPlans.getJSONObject(i).has("description")) {
                        description = dietListJsonPlans.getJSONObject(i).getString("description");
                    }

                    if (dietListJsonPlans.getJSONObject(i).has("description")) {
                        about = dietListJsonPlans.getJSONObject(i).getString("description");
                    }

                    if (dietListJsonPlans.getJSONObject(i).has("quote")) {
                        quote = dietListJsonPlans.getJSONObject(i).getString("quote");
                    }

                    if (dietListJsonPlans.getJSONObject(i).has("goals")) {
                        JSONArray goalsJsonArray = dietListJsonPlans.getJSONObject(i).getJSONArray("goals");
                        for (int j=0; j < goalsJsonArray.length(); j++) {
                            try {
                                goals.add(j, goalsJsonArray.getString(j));
                            } catch(JSONException e) { e.printStackTrace(); }
                        }
                    }

                    String subHead = "";

                    try {

                        Random r = new Random();
                        int iRandomValue = r.nextInt(6);

                        switch (iRandomValue) {
                            case 1: {
                                subHead = getContext().getResources().getString(R.string.featured);
                                break;
                            }
                            case 2: {
                                subHead = getContext().getResources().getString(R.string.our_favorites);
                                break;
                            }
                            case 3: {
                                subHead = getContext().getResources().getString(R.string.try_something_new);
                                break;
                            }
                            case 4: {
                                subHead = getContext().getResources().getString(R.string.newly_added);
                                break;
                            }
                            default: {
                                subHead = getContext().getResources().getString(R.string.trending);
                            }
                        }

                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                    // The list was cleared at the top of this method, so index i always equals the
                    // current size here and the insert appends.
                    dietPlans.add(i, new DietPlan(name, package_name, coverImage, description, subHead, about, quote, goals, dietListJsonPlans.getJSONObject(i).toString()));

                }

                // Runs even when "plans" is empty. The spinner then goes away and an empty adapter
                // is set.
                progressBar.setVisibility(View.GONE);
                showDietList(dietPlans);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true only when there is an active network and it is connected; no network or a
     * disconnected one gives false. An exception, such as a null context, falls through to true,
     * so loading is attempted anyway.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo is deprecated on newer API levels but still returns the default
            // network's state.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if(activeNetwork != null) {
                if(activeNetwork.isConnected()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) { e.printStackTrace(); }
        return true;
    }

    /**
     * Binds the views and shared state before starting the first load, because loadDietList reads
     * all of them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The file is named after the package, so other code using the same name shares these
        // keys.
        sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        progressBar = view.findViewById(R.id.dietListProgress);
        recyclerView = view.findViewById(R.id.dietListRv);

        // Prefers the AppHelper already held by MainActivity. A null helper or a failed cast gives
        // a fresh AppHelper built with two null arguments.
        try {
            appHelper = ((MainActivity) getActivity()).appHelper;
            if (appHelper == null) {
                appHelper = new AppHelper(getActivity(), null, null);
            }
        } catch(Exception e) {
            appHelper = new AppHelper(getActivity(), null, null);
        }

        // Each time the view is created, a full reload starts, including a new network request.
        checkConnectionAndLoad(getActivity());
    }

    /**
     * Either loads now or shows the blocking dialog. The dialog's Retry button runs this same
     * check again.
     */
    public void checkConnectionAndLoad(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                loadDietList();
            } else {
                AlertDialog dialog_noconnection = createNoConnectionDialog(context);
                dialog_noconnection.show();
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new layout manager and adapter on each call, so a second render replaces the whole
     * adapter rather than updating it.
     */
    public void showDietList(ArrayList<DietPlan> dietPlans) {

        Log.d("afawefaw", "recycler view ");
        // Keeps up to 20 off-screen item views bound, so scrolling back over them avoids
        // rebinding.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // Both course lists are re-read from preferences on every render and may be null when
        // "courseVisibility" is empty or unreadable. The activity is passed twice as two separate
        // arguments.
        DietPlanAdapter dietPlanAdapter = new DietPlanAdapter(getActivity(), getActivity(), dietPlans, appHelper, getCourseNames(), getCoursePackageNames());

        recyclerView.setAdapter(dietPlanAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout; the views inside it are looked up later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_diet_list, container, false);
    }
}
