/*
 * Builds the tracking dashboard screen from data cached in the app's SharedPreferences and in the
 * shared AppHelper store: a daily water-glass counter, a weight adjuster, today's diet-plan day
 * with its exercises, the current course card, and horizontal carousels of categories, diet plans,
 * articles, recent videos and favorites. onCreateView inflates the layout, looks up the views and
 * wires every click listener, then calls the load methods, which depend on rootView, prefs and
 * appHelper having been set first. Daily behaviour (the water reset, advancing the diet day, the
 * random carousel picks and the article download) is keyed on a "dd-MMM-yyyy" date string stored
 * in preferences and compared with today's date. The water glasses share two preference counters,
 * which every glass listener reads and rewrites while the two animate methods redraw the affected
 * glasses.
 */
package com.ixnonor.crafts.tracking_fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import article.ArticleAdapter;

import categories.HomeCategoryAdapter;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.DietExploreActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import dietplan.DietPlan;

import favorites.FavoriteAdapter;

import helper.AppHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import ketorecipes.vegetarian.R;

import article.Article;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recentplans.RecentPlanAdapter;

import recentvideos.RecentVideoAdapter;

import trackingitems.Exercise;
import trackingitems.ExerciseAdapter;
import trackingitems.HomeCategory;
import trackingitems.RecentVideo;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class TrackingFragment extends Fragment {
    /**
     * Inflated layout returned by onCreateView; every load method searches for its RecyclerView
     * inside it, so none of them may run before onCreateView has assigned it.
     */
    private View rootView;
    TextView todaysDateText;
    TextView exerciseNameText;
    TextView goalWeightText;
    TextView dayWalkTotalTime;
    TextView mainSetTextViewHead;
    TextView exercisesText;
    /**
     * Stays null until late in onCreateView, where it is looked up only to receive the Roboto
     * typeface.
     */
    TextView waterLevelText = null;
    TextView currentWaterText = null;
    TextView todayDietNameText;
    TextView currentWeightText;
    TextView dietPlanDayText;
    TextView favCountText;
    /**
     * Header view that starts hidden in the layout and is switched to VISIBLE by the categories,
     * articles and recent-video sections; no code in this class hides it again.
     */
    View settingsTopView = null;
    ImageView walkImageView;
    ImageView decreaseWeightButton;
    ImageView increaseWeightButton;
    ImageView dietDayArrow;

    RecyclerView recipeHomeRv;
    RecyclerView dietPlanRv;
    RecyclerView articleRv;
    RecyclerView recentVideoRv;
    RecyclerView recentPlanRv;
    RecyclerView recentFavRv;


    /**
     * The sixteen water glasses, numbered one to sixteen in the same order the animate methods and
     * click listeners count them; glassNine also acts as the add-another-glass button once nine
     * glasses are filled.
     */
    ImageView glassOne, glassTwo, glassThree, glassFour, glassFive, glassSix, glassSeven,
            glassEight, glassNine, glassTen, glassEleven, glassTwelve, glassThirteen, glassFourteen,
            glassFifteen, glassSixteen;

    /**
     * Taken from MainActivity when possible, otherwise created locally in onCreateView; supplies
     * the home-category and favorites store, the HTTP client and the article query string.
     */
    AppHelper appHelper;

    /**
     * Preference file named after the app package; holds the cached JSON lists, the daily date
     * seeds, the diet day counter, the water counters and the weight values read throughout this
     * class.
     */
    SharedPreferences prefs;
    RelativeLayout articleLayout;
    RelativeLayout recipeLayout;
    RelativeLayout exerciseLayout;
    RelativeLayout recentVideoLayout;
    RelativeLayout recentPlansLayout;
    RelativeLayout dietLayout;
    RelativeLayout homePremiumLayout;
    RelativeLayout featureHeadLayout;

    /**
     * Player for the goal sound on the sixteenth glass; the previous instance is released before a
     * new one is stored, so at most one player is kept here.
     */
    MediaPlayer mediaPlayer = null;



    /**
     * Plays the emptying animation on glasses currentVal down to fillUpto, inclusive, in
     * descending order; for example (5, 3) empties glasses 5, 4 and 3. If currentVal is below
     * fillUpto the loop body never runs.
     */
    public void animateGlassesEmpty(int currentVal,int fillUpto){
        for(int i=currentVal; i>=fillUpto; i--){
            // Each branch maps one counter value to one fixed view; values above 16, which the
            // glass-nine counter can reach, match no branch and are simply skipped.
            if(i==1){
                glassOne.setImageResource(R.drawable.water_empty_animation);
                // The cast relies on the resource just set being a frame animation; getDrawable
                // returns that newly set drawable, so start plays it on this glass from its first
                // frame.
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassOne.getDrawable();
                frameAnimation.start();
            }else if(i==2){
                glassTwo.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassTwo.getDrawable();
                frameAnimation.start();
            }else if(i==3){
                glassThree.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassThree.getDrawable();
                frameAnimation.start();
            }else if(i==4){
                glassFour.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassFour.getDrawable();
                frameAnimation.start();
            }else if(i==5){
                glassFive.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassFive.getDrawable();
                frameAnimation.start();
            }else if(i==6){
                glassSix.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassSix.getDrawable();
                frameAnimation.start();
            }else if(i==7){
                glassSeven.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassSeven.getDrawable();
                frameAnimation.start();
            }else if(i==8){
                glassEight.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassEight.getDrawable();
                frameAnimation.start();
            }
            else if(i==9){
                glassNine.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassNine.getDrawable();
                frameAnimation.start();
            }else if(i==10){
                glassTen.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassTen.getDrawable();
                frameAnimation.start();
            }
            else if(i==11){
                glassEleven.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassEleven.getDrawable();
                frameAnimation.start();
            }
            else if(i==12){
                glassTwelve.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassTwelve.getDrawable();
                frameAnimation.start();
            }
            else if(i==13){
                glassThirteen.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassThirteen.getDrawable();
                frameAnimation.start();
            }
            else if(i==14){
                glassFourteen.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassFourteen.getDrawable();
                frameAnimation.start();
            }
            else if(i==15){
                glassFifteen.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassFifteen.getDrawable();
                frameAnimation.start();
            }
            else if(i==16){
                glassSixteen.setImageResource(R.drawable.water_empty_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassSixteen.getDrawable();
                frameAnimation.start();
            }
        }
    }


    /**
     * Only forwards to the superclass; nothing is reloaded on resume, so the dashboard reflects
     * preference changes only when onCreateView runs again.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Mirror of animateGlassesEmpty counting upward: fills glasses currentVal through fillUpto
     * inclusive, so (3, 6) animates glasses 3, 4, 5 and 6, and a start above the end draws
     * nothing.
     */
    public void animateGlassesFill(int currentVal,int fillUpto){
        // Callers pass the stored count plus one as the start, so only the glasses that were not
        // yet full are animated.
        for(int i=currentVal; i<=fillUpto; i++){
            if(i==1){
                glassOne.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassOne.getDrawable();
                frameAnimation.start();
            }else if(i==2){
                glassTwo.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassTwo.getDrawable();
                frameAnimation.start();
            }else if(i==3){
                glassThree.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassThree.getDrawable();
                frameAnimation.start();
            }else if(i==4){
                glassFour.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassFour.getDrawable();
                frameAnimation.start();
            }else if(i==5){
                glassFive.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassFive.getDrawable();
                frameAnimation.start();
            }else if(i==6){
                glassSix.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassSix.getDrawable();
                frameAnimation.start();
            }else if(i==7){
                glassSeven.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassSeven.getDrawable();
                frameAnimation.start();
            }else if(i==8){
                glassEight.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassEight.getDrawable();
                frameAnimation.start();
            }
            else if(i==9){
                glassNine.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassNine.getDrawable();
                frameAnimation.start();
            }else if(i==10){
                glassTen.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassTen.getDrawable();
                frameAnimation.start();
            }
            else if(i==11){
                glassEleven.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassEleven.getDrawable();
                frameAnimation.start();
            }
            else if(i==12){
                glassTwelve.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassTwelve.getDrawable();
                frameAnimation.start();
            }
            else if(i==13){
                glassThirteen.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassThirteen.getDrawable();
                frameAnimation.start();
            }
            else if(i==14){
                glassFourteen.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassFourteen.getDrawable();
                frameAnimation.start();
            }
            else if(i==15){
                glassFifteen.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassFifteen.getDrawable();
                frameAnimation.start();
            }
            else if(i==16){
                glassSixteen.setImageResource(R.drawable.filling_animation);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) glassSixteen.getDrawable();
                frameAnimation.start();
            }
        }
    }

    /**
     * Shows three articles from the cached "jsonval" JSON array in the horizontal article list; it
     * runs once from onCreateView and again after a fresh download replaces the cache.
     */
    public void loadArticles(){
        try {
            String jsonVal=prefs.getString("jsonval", "");
            // With no cached text the method returns without touching the list; whether the
            // article section is visible at all is decided in onCreateView.
            if (jsonVal.equals("")) {

            } else {
                JSONArray array = new JSONArray(jsonVal);
                // Arrays of three or fewer entries leave the list untouched, which also keeps the
                // three indexes below in range.
                if (array.length() <= 3) {
                }
                else {
                    // Takes the three entries around the middle: a length of 10 gives startIndex 5
                    // and reads indexes 4, 5 and 6; the smallest accepted length, 4, gives 1, 2
                    // and 3.
                    int startIndex = array.length() / 2;
                    String headingVal="";
                    String title = "";
                    int articleId = 0;
                    String image = "";
                    String description = "";
                    ArrayList<Article> safeList = new ArrayList<Article>();
                    // Pool of five heading strings; each card draws its own random heading, so two
                    // cards can get the same one.
                    ArrayList<String> headings = new ArrayList<>();
                    headings.add(getResources().getString(R.string.newly_added));
                    headings.add(getResources().getString(R.string.discover_article));
                    headings.add(getResources().getString(R.string.trending_now));
                    headings.add(getResources().getString(R.string.popular_near_view));
                    headings.add(getResources().getString(R.string.more_button));
                    for (int i = 0; i < 3; i++) {
                        JSONObject obj = new JSONObject();
                        if (i == 0) {
                            obj = array.getJSONObject((startIndex - 1));
                        } else if (i == 1) {
                            obj = array.getJSONObject((startIndex));
                        } else if (i == 2) {
                            obj = array.getJSONObject(startIndex + 1);
                        }
                        // Fields are reset every round so a key missing from this article yields a
                        // blank value rather than the previous article's value.
                        headingVal="";
                        title = "";
                        articleId = 0;
                        image = "";
                        description = "";

                        try{
                            // Random.nextInt(5) returns 0 to 4, matching the five headings, so the
                            // catch only guards against unexpected failures.
                            int randomIndex = new Random().nextInt(headings.size());
                            headingVal=headings.get(randomIndex);
                        }catch (Exception e){
                            headingVal="";
                            e.printStackTrace();
                        }
                        try {
                            // Each field is read in its own try so one bad value, such as a
                            // non-numeric id, leaves only that field at its default.
                            if (obj.has("id")) {
                                articleId = obj.getInt("id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (obj.has("Title")) {
                                title = obj.getString("Title");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (obj.has("img")) {
                                // The image and the description are each stored as JSON arrays;
                                // only their first element is used.
                                image = obj.getJSONArray("img").getString(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The key is matched exactly as spelled here, so the data must use the
                            // same spelling for descriptions to appear.
                            if (obj.has("decsription")) {
                                description = obj.getJSONArray("decsription").getString(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // i always equals the current list size at this point, so the add appends
                        // in order.
                        safeList.add(i, new Article(headingVal,title, articleId, image, description));

                    }

                    // The list and adapter are set up again on every call, so a second call after
                    // a download replaces the adapter instead of appending to it.
                    articleRv = rootView.findViewById(R.id.articleRv);
                    // Keeps up to twenty off-screen item views cached so horizontal scrolling does
                    // not rebind them.
                    articleRv.setItemViewCacheSize(20);
                    articleRv.setDrawingCacheEnabled(true);
                    articleRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


                    // 2. set layoutManger
                    LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                    // Horizontal layout, not reversed, so the three cards read left to right in
                    // array order.
                    articleRv.setLayoutManager(layoutManager);
                    ArticleAdapter articleAdapter=new ArticleAdapter(getActivity(),safeList);
                    articleRv.setAdapter(articleAdapter);
                }
            }
        }catch (Exception e){
            // Malformed JSON or a missing view lands here and leaves the list as it was.
            e.printStackTrace();
        }
    }



    /**
     * Fills the home-category carousel with at most three consecutive categories from the store,
     * starting at an index picked at random once per day.
     */
    public void loadHomeCategories() {
        try {
            // This list comes from the AppHelper store rather than from prefs, unlike the other
            // sections.
            String homeCategoryJson = appHelper.store.getHomeCategories();
            Log.d("homeCategoryJson", "" + homeCategoryJson);
            if (homeCategoryJson.equals("")) {
            } else {
                // The header is shown as soon as any category text exists, before parsing, so it
                // stays visible even if parsing then fails.
                settingsTopView.setVisibility(View.VISIBLE);
                JSONArray array = new JSONArray(homeCategoryJson);
                try {
                    // A new random index is computed on every call but only saved when the stored
                    // seed date differs from today, so the same window is shown all day. An empty
                    // array makes nextInt throw, which the catch absorbs without saving anything.
                    int randomIndex = new Random().nextInt(array.length());
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);
                    // Both keys are written to the same preference file as prefs, since both names
                    // come from the app package.
                    if(!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("categoryHomeSeed","").equals(formattedDate)){
                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("categoryHomeSeed", formattedDate).apply();
                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt("randomCatefory", randomIndex).apply();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Before any seed has been saved, the middle index (length/2) is used.
                int catNo = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("randomCatefory",array.length()/2);
                int startingCat = 0;
                int endingCat = 0;
                int totalCat = array.length();
                // Picks a three-item window. With 10 categories, catNo 8 exceeds 7, so items 5 to
                // 7 are used; catNo 7 gives 7 to 9; catNo 2 gives 2 to 4. With four or fewer
                // categories the window is always 0 to 2.
                if (array.length() > 4) {
                    if (catNo > array.length() - 3) {
                        startingCat = catNo - 3;
                        endingCat = catNo - 1;
                    } else {
                        startingCat = catNo;
                        endingCat = catNo + 2;
                    }
                } else {
                    startingCat = 0;
                    endingCat = 2;
                }
                String categoryName = "";
                String categoryImageUrl = "";
                ArrayList<HomeCategory> safeList = new ArrayList<HomeCategory>();
                int count = 0;
                // The upper bound is clipped to the last index, so a two-item array yields items 0
                // and 1 only.
                for (int i = startingCat; i <= Math.min(endingCat, array.length() - 1); i++) {
                    try {
                        // Entries whose category name is blank are skipped and not counted, so the
                        // carousel can show fewer than three cards.
                        if (array.getJSONObject(i).has("category")) {
                            categoryName = array.getJSONObject(i).getString("category");
                            if(categoryName.trim().equals("")){
                                continue;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (array.getJSONObject(i).has("imgurl")) {
                            categoryImageUrl = array.getJSONObject(i).getString("imgurl");
                            // Entries whose image URL contains "buypremium" are left out of the
                            // carousel as well.
                            if(categoryImageUrl.contains("buypremium")){
                                continue;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // count tracks the number of added items, so add(count, …) always appends even
                    // when entries were skipped.
                    safeList.add(count, new HomeCategory(categoryName, categoryImageUrl));
                    count++;
                }

                recipeHomeRv = rootView.findViewById(R.id.recipeHomeRv);
                recipeHomeRv.setItemViewCacheSize(20);
                recipeHomeRv.setDrawingCacheEnabled(true);
                recipeHomeRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


                // 2. set layoutManger
                LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                recipeHomeRv.setLayoutManager(layoutManager);
                HomeCategoryAdapter categoryAdapter=new HomeCategoryAdapter(getActivity(),safeList);
                recipeHomeRv.setAdapter(categoryAdapter);
            }
        }catch (Exception e){
            // Any failure outside the per-field tries hides the whole recipe section.
            recipeLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // The click handler is attached whether or not loading succeeded; it switches the main
        // navigation to the newHome destination.
        recipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) getActivity()).navController.navigate(R.id.newHome, null);
                    // Selecting the bottom-navigation item keeps the highlighted tab in step with
                    // the destination opened by the navigate call above.
                    BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view_keto);
                    bottomNavigationView.setSelectedItemId(R.id.newHome);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the diet-plan carousel with three plans from the cached diet list, windowed around an
     * index picked at random once per day, as loadHomeCategories does.
     */
    public void loadDietPlans(){
        try {
            String dietJson = prefs.getString("dietListJson", "");
            if (dietJson.equals("")) {
            } else {
                JSONObject rootObj = new JSONObject(dietJson);
                // A missing "home" object or "plans" array throws here and reaches the outer
                // catch, which hides the section.
                JSONArray homeArray = rootObj.getJSONObject("home").getJSONArray("plans");
                try {
                    // Same daily pattern as the categories, under separate keys: an index is saved
                    // only when the seed date changes, and an empty array makes nextInt throw
                    // before anything is stored.
                    int randomIndex = new Random().nextInt(homeArray.length());
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);
                    if(!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("categoryPlanSeed","").equals(formattedDate)){
                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("categoryPlanSeed", formattedDate).apply();
                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt("randomPlanNo", randomIndex).apply();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The saved index is capped at the last index, which matters when the plan list is
                // shorter than it was when the index was saved.
                int catNo = Math.min(getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("randomPlanNo",homeArray.length()/2), homeArray.length() - 1);
                int startingCat = 0;
                int endingCat = 0;
                    // Keeps the three-item window inside the array. With 6 plans, catNo 5 gives 3
                    // to 5, catNo 4 also gives 3 to 5, and catNo 1 gives 1 to 3.
                    if (catNo == homeArray.length() - 1) {
                        startingCat = catNo - 2;
                        endingCat = catNo;
                    }else if(catNo == homeArray.length() - 2){
                        startingCat = catNo - 1;
                        endingCat = catNo + 1;
                    } else {
                        startingCat = catNo;
                        endingCat = catNo + 2;
                    }

                String title = "";
                String packageName = "";
                String backImageUrl = "";
                String description = "";
                String about = "";
                String tips = "";
                String badgeName="";
                ArrayList<String> goals;
                ArrayList<DietPlan> safeList = new ArrayList<DietPlan>();
                int count=0;
                // The start is clamped at zero for short lists: with 2 plans and catNo 1 the
                // window is -1 to 1, which becomes 0 to 1.
                for (int i = Math.max(startingCat, 0); i <= endingCat; i++) {
                    // Every field is reset per plan so values from the previous plan never carry
                    // over.
                    goals=new ArrayList<>();
                    title="";
                    packageName="";
                    backImageUrl="";
                    description="";
                    about="";
                    tips="";
                    if (homeArray.getJSONObject(i).has("name")) {
                        title = homeArray.getJSONObject(i).getString("name");
                    } else {
                        title = "";
                    }
                    if (homeArray.getJSONObject(i).has("package_name")) {
                        packageName = homeArray.getJSONObject(i).getString("package_name");
                    } else {
                        packageName = "";
                    }
                    if (homeArray.getJSONObject(i).has("coverImage")) {
                        backImageUrl = homeArray.getJSONObject(i).getString("coverImage");
                    } else {
                        backImageUrl = "";
                    }
                    if (homeArray.getJSONObject(i).has("description")) {
                        description = homeArray.getJSONObject(i).getString("description");
                    } else {
                        description = "";
                    }
                    if (homeArray.getJSONObject(i).has("description")) {
                        // The about text is filled from the same "description" key as the
                        // description.
                        about = homeArray.getJSONObject(i).getString("description");
                    } else {
                        about = "";
                    }
                    if (homeArray.getJSONObject(i).has("quote")) {
                        tips = homeArray.getJSONObject(i).getString("quote");
                    } else {
                        tips = "";
                    }

                    // Goals are copied one by one; an element that cannot be read as a string is
                    // skipped without dropping the plan.
                    if (homeArray.getJSONObject(i).has("goals")) {
                        JSONArray array=homeArray.getJSONObject(i).getJSONArray("goals");
                        for(int j=0; j<array.length(); j++){
                            try {
                                goals.add(j, array.getString(j));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    try{
                        // nextInt(6) yields 0 to 5; values 1 to 4 pick their own badge, while 0
                        // and 5 both fall to the default "trending" badge, making it twice as
                        // likely as each of the others.
                        int badgeNo = new Random().nextInt(6);
                        switch (badgeNo){
                            case 1:
                                badgeName = getContext().getResources().getString(R.string.featured);
                                break;
                            case 2:
                                badgeName = getContext().getResources().getString(R.string.our_favorites);
                                break;
                            case 3:
                                badgeName = getContext().getResources().getString(R.string.try_something_new);
                                break;
                            case 4:
                                badgeName = getContext().getResources().getString(R.string.newly_added);
                                break;
                            default:
                                badgeName = getContext().getResources().getString(R.string.trending);
                                break;
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        badgeName = "";
                    }

                    // The whole plan object is also passed as a JSON string so the adapter has
                    // every field, not only the ones extracted here.
                    safeList.add(count, new DietPlan(title,packageName,backImageUrl,description,badgeName,about,tips,goals, homeArray.getJSONObject(i).toString()));
                    count++;
                }

                recentPlanRv = rootView.findViewById(R.id.recentPlanRv);
                recentPlanRv.setItemViewCacheSize(20);
                recentPlanRv.setDrawingCacheEnabled(true);
                recentPlanRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


                // 2. set layoutManger
                LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                recentPlanRv.setLayoutManager(layoutManager);
                // Unlike the other adapters, this one also receives appHelper.
                RecentPlanAdapter recentPlanAdapter=new RecentPlanAdapter(getActivity(), safeList, appHelper);
                recentPlanRv.setAdapter(recentPlanAdapter);
            }
        }catch (Exception e){
            // Any parsing failure hides the plans section; this runs after onCreateView sets the
            // section's visibility, so the hide wins.
            recentPlansLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only calls the superclass; all view setup happens in onCreateView.
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Lists every cached recent video, in stored order, in the recent-video carousel.
     */
    public void loadRecentVideos(){

        try {
            String courseCode = "";
            String jsonval = prefs.getString("recentVideo", "");
            if (jsonval.equals("")) {
                
            } else {
                JSONObject rootObj = new JSONObject(jsonval);
                // The cached text is an object whose "recentVideo" key holds the array; a missing
                // key throws and reaches the outer catch, leaving the list empty.
                JSONArray array = rootObj.getJSONArray("recentVideo");
                String courseName="";
                String coverImgName="";
                String channel="";

                ArrayList<RecentVideo> safeList = new ArrayList<RecentVideo>();

                for (int i = 0; i < array.length(); i++) {
                    // A chained assignment clears all four fields so a key missing from one entry
                    // yields an empty string instead of the previous entry's value.
                    courseCode = courseName = coverImgName = channel = "";
                    try {
                        if (array.getJSONObject(i).has("Effect_code")) {
                            courseCode = array.getJSONObject(i).getString("Effect_code");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (array.getJSONObject(i).has("Effect_name")) {
                            courseName = array.getJSONObject(i).getString("Effect_name");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (array.getJSONObject(i).has("image_url")) {
                            coverImgName = array.getJSONObject(i).getString("image_url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (array.getJSONObject(i).has("channel")) {
                            channel = array.getJSONObject(i).getString("channel");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Constructor order is channel, name, code, image, which differs from the
                    // order the keys are read above.
                    safeList.add(i, new RecentVideo(channel, courseName, courseCode, coverImgName));

                }


                // Same cached-view and horizontal-list setup as the other carousels, rebuilt on
                // each call.
                recentVideoRv = rootView.findViewById(R.id.recentVideoRv);
                recentVideoRv.setItemViewCacheSize(20);
                recentVideoRv.setDrawingCacheEnabled(true);
                recentVideoRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


                // 2. set layoutManger
                LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                recentVideoRv.setLayoutManager(layoutManager);
                RecentVideoAdapter videoAdapter=new RecentVideoAdapter(getActivity(),safeList);
                recentVideoRv.setAdapter(videoAdapter);
            }
        }catch (Exception e){ e.printStackTrace();}
    }

    /**
     * Loads a new Typeface from the bundled font asset on every call; nothing is cached, and a
     * missing asset throws back to the caller.
     */
    public Typeface getRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(),
                "onboarding/Roboto-Regular.ttf");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, as fragments require; the same view is
        // returned at the end of this method.
        rootView=inflater.inflate(R.layout.fragment_tracking, container, false);
        // Inflate the layout for this fragment

        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        Log.d("afwefawe", prefs.getString("courseVisibility","awefa"));

        // Views used only inside this method are kept as locals; the fields hold what the load
        // methods and listeners need later.
        RelativeLayout finalWeightLayout;

        CardView todaysWalkingCard = null;
        CardView storiesCard = null;
        CardView settingsCard=null;
        CardView searchCard=null;

        RelativeLayout noWeightLayout;

        CardView dietDefaultCard=null;

        CardView recipeCard=null;
        CardView premiumGoCard=null;
        CardView aerobicsCard=null;
        RelativeLayout recentFav = null;


        EditText weightEditText;
        EditText tWeightEditText;


        try {
            // All lookups sit in one try; the fields set here must exist before the load methods
            // and listeners further down use them.
            todaysWalkingCard = rootView.findViewById(R.id.todaysWalking);
            walkImageView=rootView.findViewById(R.id.walkImageView);
            storiesCard = rootView.findViewById(R.id.storiesCard);
            settingsCard = rootView.findViewById(R.id.settingsCard);
            searchCard = rootView.findViewById(R.id.searchCard);


            //find views
            todaysDateText=rootView.findViewById(R.id.todaysDate);
            recipeLayout =rootView.findViewById(R.id.recipeLayout);
            homePremiumLayout =rootView.findViewById(R.id.homePremiumLayout);

            finalWeightLayout=rootView.findViewById(R.id.finalWeightLayout);
            articleLayout=rootView.findViewById(R.id.articleLayout);
            featureHeadLayout =rootView.findViewById(R.id.featureHeadLayout);
            recentVideoLayout =rootView.findViewById(R.id.recentVideoLayout);
            exerciseLayout = rootView.findViewById(R.id.exercise_layout);
            noWeightLayout = rootView.findViewById(R.id.noWeightLayout);
            recentPlansLayout=rootView.findViewById(R.id.recentPlansLayout);
            favCountText = rootView.findViewById(R.id.favCountText);
            dietDefaultCard = rootView.findViewById(R.id.dietDefaultCard);
            recipeCard=rootView.findViewById(R.id.recipeCard);
            premiumGoCard=rootView.findViewById(R.id.premiumGoCard);
            aerobicsCard=rootView.findViewById(R.id.aerobicsCard);
            currentWeightText=rootView.findViewById(R.id.currentWeightText);
            dietPlanDayText =rootView.findViewById(R.id.dietPlanDay);
            dietLayout =rootView.findViewById(R.id.dietLayout);
            todayDietNameText =rootView.findViewById(R.id.todayDietName);
            weightEditText =rootView.findViewById(R.id.weightEditText);
            tWeightEditText =rootView.findViewById(R.id.tWeightEditText);
            goalWeightText =rootView.findViewById(R.id.goalWeightText);
            dayWalkTotalTime=rootView.findViewById(R.id.dayWalkTotalTime);
            dietDayArrow =rootView.findViewById(R.id.dietDayArrow);

            recentFav=rootView.findViewById(R.id.recentFav);
            mainSetTextViewHead=rootView.findViewById(R.id.mainSetTextViewHead);
            exercisesText=rootView.findViewById(R.id.exercisesText);
            settingsTopView =rootView.findViewById(R.id.settingsTopView);
            currentWaterText =rootView.findViewById(R.id.currentWaterText);
            decreaseWeightButton =rootView.findViewById(R.id.decreaseWeight);
            increaseWeightButton =rootView.findViewById(R.id.increaseWeight);
            TextView kgOrLbsButton =rootView.findViewById(R.id.kgOrLbsButton);
            TextView workoutAppText =rootView.findViewById(R.id.workoutAppText);
            TextView dayCountWalkText =rootView.findViewById(R.id.dayCountWalkText);
            exerciseNameText =rootView.findViewById(R.id.exerciseNameText);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Initialize AppHelper and other components

        try {
            // Reuses the activity's helper when the host is a MainActivity with one set; otherwise
            // a local helper is built, so appHelper is non-null for the rest of this method.
            appHelper = ((MainActivity) getActivity()).appHelper;
            if (appHelper == null) appHelper = new AppHelper(getActivity(),null,null);
        } catch (Exception e) {
            appHelper = new AppHelper(getActivity(),null,null);
        }

        // Any one of the three purchase flags hides the upgrade banner.
        if (prefs.getBoolean("purchased",false) || prefs.getBoolean("monthlySubscribed",false) || prefs.getBoolean("sixMonthSubscribed",false)) {
            homePremiumLayout.setVisibility(View.GONE);
        }else{
            homePremiumLayout.setVisibility(View.VISIBLE);
        }
        if(prefs.getString("languageset","en").equals("en")) {
            // For English only, one of two upgrade headlines is chosen with equal odds each time
            // the view is created; other languages keep the layout's text.
            if (new Random().nextInt(2) == 0) {
                mainSetTextViewHead.setText(getResources().getString(R.string.upgrade_to_premium));
            }else{
                mainSetTextViewHead.setText(getResources().getString(R.string.thirty_off_premium));
            }
        }

        // Show aerobic card if certain conditions met
        if(getActivity().getPackageName().equals("learn.dance.move.step") && prefs.getString("aerobicLangs", "tr,it,fr,zh-CN,th,en,de,vi,ja,ar,nl,ru,ko,es,id,pl,pt,ro").contains(prefs.getString("languageset", "en"))){
            // The language test above is a plain substring search over the comma-separated list,
            // so a code such as "zh" also matches inside "zh-CN"; the default list applies when no
            // "aerobicLangs" value is stored.
            aerobicsCard.setVisibility(View.VISIBLE);
        }else{
            aerobicsCard.setVisibility(View.GONE);
        }

        // The listener is attached even when the card is hidden; a hidden card receives no taps.
        aerobicsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent intent=new Intent(getActivity(), AerobicActivity.class);
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        if (prefs.getString("languageset","en").equals("en")) {
            // Search is offered only when the language is English.
            searchCard.setVisibility(View.VISIBLE);
        }else{
            searchCard.setVisibility(View.GONE);
        }

        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                    // The boolean extra tells SecondMainActivity to open its search screen.
                    intent.putExtra("searchFragment", true);
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        dietLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getActivity(), DietExploreActivity.class);
                    // The defaults apply when no plan or diet name has been stored yet; "you"
                    // selects the user's own plan view.
                    intent.putExtra("appName", prefs.getString("currentDietPlan", "keto.weightloss.diet.plan"));
                    intent.putExtra("dietName", prefs.getString("dietNameSelected", "Explore"));
                    intent.putExtra("youOrAll", "you");
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The arrow launches the same intent as the diet layout, so both places open the same
        // screen.
        dietDayArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getActivity(), DietExploreActivity.class);
                    intent.putExtra("appName", prefs.getString("currentDietPlan", "keto.weightloss.diet.plan"));
                    intent.putExtra("dietName", prefs.getString("dietNameSelected", "Explore"));
                    intent.putExtra("youOrAll", "you");
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        try {
            // The store returns a raw list; a null or empty result leaves the favorites row at its
            // layout default.
            ArrayList favoriteslist = appHelper.store.getFavorites();
            if(favoriteslist!=null) {
                if (favoriteslist.size() > 0) {
                    // Shows the count followed by the localized word, for example "3 " plus the
                    // favorites string.
                    favCountText.setText(favoriteslist.size() + " " + getActivity().getResources().getString(R.string.favorites));
                    recentFav.setVisibility(View.VISIBLE);

                    recentFavRv = rootView.findViewById(R.id.recentFavRv);
                    recentFavRv.setItemViewCacheSize(20);
                    recentFavRv.setDrawingCacheEnabled(true);
                    recentFavRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


                    // 2. set layoutManger
                    LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                    recentFavRv.setLayoutManager(layoutManager);
                    FavoriteAdapter favoriteAdapter=new FavoriteAdapter(getActivity(), favoriteslist);
                    recentFavRv.setAdapter(favoriteAdapter);

                }
            }
        }catch (Exception e){e.printStackTrace();}

        // The upgrade card and the premium banner below both open the onboarding screen with the
        // same marker extra.
        premiumGoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent intent=new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        homePremiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent intent=new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        try {
            // The diet area appears only in English and only when "courseVisibility" contains this
            // package name. Then, without a current plan, the default card offers a plan; with a
            // plan, the day layout shows it.
            if ((prefs.getString("languageset","en").equals("en")) && prefs.getString("courseVisibility","").contains(getActivity().getPackageName())) {
                if (prefs.getString("currentDietPlan","").equals("")) {
                    dietLayout.setVisibility(View.GONE);
                    dietDefaultCard.setVisibility(View.VISIBLE);
                }else{
                    dietLayout.setVisibility(View.VISIBLE);
                    dietDefaultCard.setVisibility(View.GONE);
                }
            }else{
                dietLayout.setVisibility(View.GONE);
                dietDefaultCard.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Switches the main navigation to the diet list and selects the matching bottom-navigation
        // item.
        dietDefaultCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    ((MainActivity) getActivity()).navController.navigate(R.id.dietListFragment, null);
                    BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view_keto);
                    bottomNavigationView.setSelectedItemId(R.id.dietListFragment);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Opens the newHome destination, the same target as tapping the recipe section.
        recipeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    ((MainActivity) getActivity()).navController.navigate(R.id.newHome, null);
                    BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view_keto);
                    bottomNavigationView.setSelectedItemId(R.id.newHome);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Everything below needs a stored diet plan: a JSON array with one object per day.
        if(!prefs.getString("dietPlanData", "").equals("")) {
            ArrayList exercises=new ArrayList<Exercise>();
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String formattedDate = df.format(c);
            // A missing counter reads as -1, so the first advance produces day 0.
            int currentNumOfDays = prefs.getInt("dietNumberOfDays", -1);
            try{
                // The day advances once per calendar day, on the first view created after the date
                // changes, and wraps around: with 7 days, a stored 6 becomes 7 and then 7 % 7 = 0.
                if(!prefs.getString("dietClear", "").equals(formattedDate)){
                    prefs.edit().putString("dietClear", formattedDate).apply();
                    currentNumOfDays+=1;
                    String dietVal = prefs.getString("dietPlanData", "");
                    JSONArray dietval = new JSONArray(dietVal);
                    if (currentNumOfDays >= dietval.length()) {
                        currentNumOfDays = currentNumOfDays % dietval.length();
                    }
                    prefs.edit().putInt("dietNumberOfDays", currentNumOfDays).apply();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The zero-based day index used for both the exercise list and the day title.
            int currentDay = currentNumOfDays;
            try{
                String dietVal = prefs.getString("dietPlanData", "");
                JSONArray dietval = new JSONArray(dietVal);
                boolean premiumNeedDiet=false;
                // Day indexes 0 and 1 are free; from index 2 on, every exercise is flagged as
                // needing premium unless one of the purchase flags is set.
                if(currentDay>=2){
                    if(!prefs.getBoolean("purchased",false) && !prefs.getBoolean("monthlySubscribed",false) && !prefs.getBoolean("sixMonthSubscribed",false)) {
                        premiumNeedDiet = true;
                    }
                }
                try {
                    // A missing day or "exercises" key leaves the list empty but still lets the
                    // title below be read.
                    if (dietval.getJSONObject(currentDay).has("exercises")) {
                        Log.d("dietPlanData", "has exercise size: "+exercises.size());
                        JSONArray day1Array = dietval.getJSONObject(currentDay).getJSONArray("exercises");
                        for(int j=0; j<day1Array.length(); j++) {
                            try {
                                String title = "";
                                String _id = "";
                                int duration = 0;
                                String exercisename = "";
                                String img = "";
                                String code = "";
                                String serves = "";
                                String nutritionCal = "";
                                String nutritionFat = "";
                                String nutritionCarb = "";
                                String nutritionProt = "";

                                // Every key is optional; a missing key keeps its empty or zero
                                // default.
                                if (day1Array.getJSONObject(j).has("title")) {
                                    title = day1Array.getJSONObject(j).getString("title");
                                }
                                if (day1Array.getJSONObject(j).has("_id")) {
                                    _id = day1Array.getJSONObject(j).getString("_id");
                                }
                                if (day1Array.getJSONObject(j).has("duration")) {
                                    duration = day1Array.getJSONObject(j).getInt("duration");
                                }
                                if (day1Array.getJSONObject(j).has("name")) {
                                    exercisename = day1Array.getJSONObject(j).getString("name");
                                }
                                if (day1Array.getJSONObject(j).has("img")) {
                                    img = day1Array.getJSONObject(j).getString("img");
                                }
                                if (day1Array.getJSONObject(j).has("code")) {
                                    code = day1Array.getJSONObject(j).getString("code");
                                }
                                if (day1Array.getJSONObject(j).has("serves")) {
                                    serves = day1Array.getJSONObject(j).getString("serves");
                                }
                                // Nutrition values are read as strings from a nested object, each
                                // key optional.
                                if (day1Array.getJSONObject(j).has("nutrition")) {
                                    if(day1Array.getJSONObject(j).getJSONObject("nutrition").has("cal")){
                                        nutritionCal = day1Array.getJSONObject(j).getJSONObject("nutrition").getString("cal");
                                    }
                                    if(day1Array.getJSONObject(j).getJSONObject("nutrition").has("fat")){
                                        nutritionFat = day1Array.getJSONObject(j).getJSONObject("nutrition").getString("fat");
                                    }
                                    if(day1Array.getJSONObject(j).getJSONObject("nutrition").has("carb")){
                                        nutritionCarb = day1Array.getJSONObject(j).getJSONObject("nutrition").getString("carb");
                                    }
                                    if(day1Array.getJSONObject(j).getJSONObject("nutrition").has("prot")){
                                        nutritionProt = day1Array.getJSONObject(j).getJSONObject("nutrition").getString("prot");
                                    }
                                }
                                // The constructor takes carb before fat, unlike the order the keys
                                // are read above, so keep that order when editing.
                                exercises.add(new Exercise(title, _id, duration, exercisename, img, code,serves,nutritionCal,nutritionCarb,nutritionFat,nutritionProt, premiumNeedDiet));
                            } catch (JSONException e) {
                                // A bad exercise entry is dropped on its own and the remaining
                                // entries still load.
                                e.printStackTrace();
                            }
                        }
                        Log.d("dietPlanData", "tracking size: "+exercises.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The day title is shown only if that day object has one; otherwise the layout
                // text stays.
                if (dietval.getJSONObject(currentDay).has("title")) {
                    dietPlanDayText.setText(dietval.getJSONObject(currentDay).getString("title"));
                }
            }catch (Exception e){e.printStackTrace();}

            // Combines the localized "your plan" label with the stored diet name, separated by " -
            // ".
            todayDietNameText.setText(getResources().getString(R.string.your_plan)+" - "+ prefs.getString("dietNameSelected", ""));
            dietPlanRv = rootView.findViewById(R.id.dietPlanRv);
            dietPlanRv.setItemViewCacheSize(20);
            dietPlanRv.setDrawingCacheEnabled(true);
            dietPlanRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


            // 2. set layoutManger
            LinearLayoutManager layoutManager1=new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            dietPlanRv.setLayoutManager(layoutManager1);
            // The adapter is attached even when no exercises were parsed, giving an empty list.
            ExerciseAdapter exerciseAdapter=new ExerciseAdapter(getActivity(),exercises);
            dietPlanRv.setAdapter(exerciseAdapter);
        }

        // The course card needs a current plan name and English; one specific package hides it
        // regardless.
        if(prefs.getString("currentPlanName", "").equals("") || !prefs.getString("languageset","en").equals("en")){
            exerciseLayout.setVisibility(View.GONE);
        }else{
            if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
                exerciseLayout.setVisibility(View.GONE);
            }else {
                exerciseLayout.setVisibility(View.VISIBLE);
            }
        }

        try {
            exercisesText.setText(getResources().getString(R.string.your_course));
            exerciseNameText.setText(prefs.getString("currentPlanName", ""));
            // This field shows the stored title of the current video.
            dayWalkTotalTime.setText(prefs.getString("currentVideoTitle", ""));
            // Loads the stored cover image, falling back to a built-in default address; the
            // placeholder drawable shows until loading finishes.
            Glide.with(getActivity()).load(prefs.getString("homeWorkoutTop", "http://assets.example/wellness/Packs/w-keto-diet-p.png"))
                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null)).into(walkImageView);
        }catch (Exception e){e.printStackTrace();}

        todaysWalkingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // In one specific package the card opens the yoga player for the current plan;
                    // everywhere else it opens the learning player on the current video.
                    if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
                        try {
                            Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                            intent.putExtra("playerYogafragment", true);
                            intent.putExtra("category", prefs.getString("currentPlanName", ""));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                            intent.putExtra("playerLearningfragment", true);
                            intent.putExtra("code", prefs.getString("currentVideoId", ""));
                            intent.putExtra("title", prefs.getString("currentVideoTitle", ""));

                            try {
                                // When both the chapter list and the current video id are stored,
                                // the index of the first chapter whose "video" matches is sent as
                                // "videoPos"; with no match the extra is omitted.
                                if (prefs.getString("chapterListArray", "").equals("") || prefs.getString("currentVideoId", "").equals("")) {

                                } else {
                                    JSONArray videoArray = new JSONArray(prefs.getString("chapterListArray", ""));
                                    for (int j = 0; j < videoArray.length(); j++) {
                                        if (prefs.getString("currentVideoId", "").equals(videoArray.getJSONObject(j).getString("video"))) {
                                            intent.putExtra("videoPos", j);
                                            break;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON error here only loses the position; the player is still
                                // launched below.
                                e.printStackTrace();
                            }
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e) {e.printStackTrace();}
            }
        });
        // The glass views must be found before the restore and the listeners below use them.
        glassOne=rootView.findViewById(R.id.glass_one);
        glassTwo=rootView.findViewById(R.id.glass_two);
        glassThree=rootView.findViewById(R.id.glass_three);
        glassFour=rootView.findViewById(R.id.glass_four);
        glassFive=rootView.findViewById(R.id.glass_five);
        glassSix=rootView.findViewById(R.id.glass_six);
        glassSeven=rootView.findViewById(R.id.glass_seven);
        glassEight=rootView.findViewById(R.id.glass_eight);
        glassNine=rootView.findViewById(R.id.glass_nine);
        glassTen=rootView.findViewById(R.id.glass_ten);
        glassEleven=rootView.findViewById(R.id.glass_eleven);
        glassTwelve=rootView.findViewById(R.id.glass_twelve);
        glassThirteen=rootView.findViewById(R.id.glass_thirteen);
        glassFourteen=rootView.findViewById(R.id.glass_fourteen);
        glassFifteen=rootView.findViewById(R.id.glass_fifteen);
        glassSixteen=rootView.findViewById(R.id.glass_sixteen);

        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String formattedDate = df.format(c);
        // The first view created on a new day resets both counters and the goal flag to zero and
        // shows "0" glasses.
        if(!prefs.getString("waterClear", "").equals(formattedDate)){
            prefs.edit().putString("waterClear", formattedDate).apply();
            prefs.edit().putInt("currentGlassDrink",0).apply();
            prefs.edit().putInt("currentDrinkAmount",0).apply();
            prefs.edit().putBoolean("waterMax",false).apply();
            currentWaterText.setText("0 "+getResources().getString(R.string.glass));
        }

        Log.d("currentWaterText", "water: "+prefs.getInt("currentDrinkAmount", 0));
        // The count text comes from the stored amount, which every listener writes together with
        // the glass count.
        if(prefs.getInt("currentDrinkAmount", 0)!=0){
            currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0) + " " + getResources().getString(R.string.glass));
        }else{
            currentWaterText.setText("0 " + getResources().getString(R.string.glass));
        }
        // Redraws the filled state without user input. A stored count of 12 fills glasses 1 to 8
        // and shows the plus image on glass nine; a count of 4 fills glasses 1 to 4; a count of 0
        // draws nothing.
        if(prefs.getInt("currentGlassDrink",0)>=1){
            if(prefs.getInt("currentGlassDrink",0)>=9){
                animateGlassesFill(1,8);
                glassNine.setImageResource(R.drawable.img_glass_plus);
            }else{
                animateGlassesFill(1,prefs.getInt("currentGlassDrink",0));
            }
        }
        glassOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the first glass either empties every filled glass down to it, resetting
                // the count to 0, or fills just this glass when the count is 0.
                if(prefs.getInt("currentGlassDrink",0)>=1){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),1);
                    prefs.edit().putInt("currentGlassDrink",0).apply();
                    prefs.edit().putInt("currentDrinkAmount",0).apply();
                }else {
                    animateGlassesFill(1, 1);
                    prefs.edit().putInt("currentGlassDrink",1).apply();
                    prefs.edit().putInt("currentDrinkAmount",1).apply();
                }
                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        glassTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Glasses two to eight follow one rule: tapping glass N when the count is at least
                // N empties from the count down to N and stores N-1; otherwise it fills from
                // count+1 up to N and stores N. With a count of 5, tapping glass 2 empties 5 to 2
                // and leaves 1.
                if(prefs.getInt("currentGlassDrink",0)>=2){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),2);
                    prefs.edit().putInt("currentGlassDrink",1).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*1).apply();
                }else {
                    // The fallback of 1 only applies when no count is stored; with a count of 0
                    // the fill starts at glass 1.
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 2);
                    prefs.edit().putInt("currentGlassDrink",2).apply();
                    // The amount is one unit per glass, so it always equals the glass count.
                    prefs.edit().putInt("currentDrinkAmount",1*2).apply();
                }
                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        glassThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(prefs.getInt("currentGlassDrink",0)>=3){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),3);
                    prefs.edit().putInt("currentGlassDrink",2).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*2).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 3);
                    prefs.edit().putInt("currentGlassDrink",3).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*3).apply();
                }
                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        glassFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, a count of 6 and a tap here fills glasses 4 to 4? No: since 6 is at
                // least 4, glasses 6, 5 and 4 are emptied and the count becomes 3.
                if(prefs.getInt("currentGlassDrink",0)>=4){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),4);
                    prefs.edit().putInt("currentGlassDrink",3).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*3).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 4);
                    prefs.edit().putInt("currentGlassDrink",4).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*4).apply();
                }
                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        glassFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a count of 2, tapping here fills glasses 3, 4 and 5 and stores 5.
                if(prefs.getInt("currentGlassDrink",0)>=5){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),5);
                    prefs.edit().putInt("currentGlassDrink",4).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*4).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 5);
                    prefs.edit().putInt("currentGlassDrink",5).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*5).apply();
                }
                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        glassSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(prefs.getInt("currentGlassDrink",0)>=6){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),6);
                    prefs.edit().putInt("currentGlassDrink",5).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*5).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 6);
                    prefs.edit().putInt("currentGlassDrink",6).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*6).apply();
                }
                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        glassSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(prefs.getInt("currentGlassDrink",0)>=7){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),7);
                    prefs.edit().putInt("currentGlassDrink",6).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*6).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 7);
                    prefs.edit().putInt("currentGlassDrink",7).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*7).apply();
                }
                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        glassEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The eighth glass is the last one drawn filled when the count is restored; higher
                // counts show glass nine as the plus button.
                if(prefs.getInt("currentGlassDrink",0)>=8){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),8);
                    prefs.edit().putInt("currentGlassDrink",7).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*7).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 8);
                    prefs.edit().putInt("currentGlassDrink",8).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*8).apply();
                }
                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // glass nine keeps adding glasses past nine, up to a limit of 30
        glassNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While the count is below 30, each tap adds glasses: from a count of 3 it fills
                // glasses 4 to 9 and stores 9; from 9 or more it adds exactly one, for example 12
                // becomes 13.
                if(prefs.getInt("currentGlassDrink",0)<30){
                    int newGlassVal=0;
                    if(prefs.getInt("currentGlassDrink",0)>=9){
                        newGlassVal=prefs.getInt("currentGlassDrink",0)+1;
                    }else{
                       // Fills any empty glasses up to nine first; glass nine itself is animated
                       // again just below.
                       animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 9);
                        newGlassVal=9;
                    }
                    try{
                        glassNine.setImageResource(R.drawable.filling_animation);
                        AnimationDrawable frameAnimation =
                                (AnimationDrawable) glassNine.getDrawable();
                        frameAnimation.start();
                    }catch (Exception e){e.printStackTrace();}
                    // After 350 ms the animation is replaced by the plus image, so glass nine
                    // keeps looking like an add button.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            glassNine.setImageResource(R.drawable.img_glass_plus);
                        }
                    }, 350);

                    // The count is saved right away, before the delayed image swap runs.
                    prefs.edit().putInt("currentGlassDrink",newGlassVal).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*newGlassVal).apply();
                    try{
                        currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    try {
                        // At the cap, glass nine ignores taps for 2100 ms (300 × 7) so repeated
                        // taps do not queue up warnings.
                        glassNine.setEnabled(false);
                        glassNine.setClickable(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                glassNine.setEnabled(true);
                                glassNine.setClickable(true);
                            }
                        },300*7);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // The localized warning text tells the user the limit has been reached.
                        Toast.makeText(getActivity(), getResources().getString(R.string.water_warning), Toast.LENGTH_SHORT).show();
                    }catch (Exception e){e.printStackTrace();}
                }
            }
        });
        glassTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Glasses ten to sixteen use the same toggle rule as two to eight. A count raised
                // past 16 by glass nine, say 20, is emptied from 20 down to 10 here and stored as
                // 9; the out-of-range glasses are skipped by the animate method.
                if(prefs.getInt("currentGlassDrink",0)>=10){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),10);
                    prefs.edit().putInt("currentGlassDrink",9).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*9).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 10);
                    prefs.edit().putInt("currentGlassDrink",10).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*10).apply();
                }
                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        glassEleven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on glass eleven with a count of 11 or more lowers the count to 10; below
                // that it fills up to 11.
                if(prefs.getInt("currentGlassDrink",0)>=11){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),11);
                    prefs.edit().putInt("currentGlassDrink",10).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*10).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 11);
                    prefs.edit().putInt("currentGlassDrink",11).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*11).apply();
                }

                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        glassTwelve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for twelve: at or above 12 it drops to 11, otherwise it fills to 12.
                if(prefs.getInt("currentGlassDrink",0)>=12){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),12);
                    prefs.edit().putInt("currentGlassDrink",11).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*11).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 12);
                    prefs.edit().putInt("currentGlassDrink",12).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*12).apply();
                }

                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        glassThirteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for thirteen: at or above 13 it drops to 12, otherwise it fills to
                // 13.
                if(prefs.getInt("currentGlassDrink",0)>=13){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),13);
                    prefs.edit().putInt("currentGlassDrink",12).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*12).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 13);
                    prefs.edit().putInt("currentGlassDrink",13).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*13).apply();
                }

                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        glassFourteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for fourteen: at or above 14 it drops to 13, otherwise it fills to
                // 14.
                if(prefs.getInt("currentGlassDrink",0)>=14){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),14);
                    prefs.edit().putInt("currentGlassDrink",13).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*13).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink",1)+1, 14);
                    prefs.edit().putInt("currentGlassDrink",14).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*14).apply();
                }

                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        glassFifteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for fifteen: at or above 15 it drops to 14, otherwise it fills to
                // 15.
                if(prefs.getInt("currentGlassDrink",0)>=15){
                    animateGlassesEmpty(prefs.getInt("currentGlassDrink",1),15);
                    prefs.edit().putInt("currentGlassDrink",14).apply();
                    prefs.edit().putInt("currentDrinkAmount",1*14).apply();
                }else {
                    animateGlassesFill(prefs.getInt("currentGlassDrink", 1) + 1, 15);
                    prefs.edit().putInt("currentGlassDrink", 15).apply();
                    prefs.edit().putInt("currentDrinkAmount", 1 * 15).apply();
                }

                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        glassSixteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole toggle sits in a try so a failure creating or starting the sound
                // cannot skip the count text update below.
                try {
                    if (prefs.getInt("currentGlassDrink", 0) >= 16) {
                        animateGlassesEmpty(prefs.getInt("currentGlassDrink", 1), 16);
                        prefs.edit().putInt("currentGlassDrink", 15).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 15).apply();
                    } else {
                        animateGlassesFill(prefs.getInt("currentGlassDrink", 1) + 1, 16);
                        prefs.edit().putInt("currentGlassDrink", 16).apply();
                        prefs.edit().putInt("currentDrinkAmount", 1 * 16).apply();
                        // Filling the sixteenth glass plays the goal sound; the previous player is
                        // released first so repeated taps do not keep players alive.
                        if (mediaPlayer != null) mediaPlayer.release();
                        // MediaPlayer.create prepares the bundled sound synchronously, so start
                        // can follow at once.
                        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.drink_goal_achieved);
                        mediaPlayer.start();
                    }
                }catch (Exception e){e.printStackTrace();}
                try{
                    currentWaterText.setText(prefs.getInt("currentDrinkAmount", 0)+" "+getResources().getString(R.string.glass));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });



        Log.d("prefsPlan", "itemval prefsPlan: "+prefs.getString("prefsPlan",""));

        // The plan JSON seeds the weight values only once: when "userWeightVal" is empty, its
        // "weight" and "tweight" strings are copied into prefs; after that the stored values take
        // precedence.
        if(prefs.getString("prefsPlan", "").equals("")){
        }else{
            try {
                Log.d("prefsPlan", "itemval: "+prefs.getString("prefsPlan",""));
                String itemVal=prefs.getString("prefsPlan","");
                JSONObject object=new JSONObject(itemVal);
                if(object.has("weight")){
                    if(prefs.getString("userWeightVal","").equals("")){
                        // The unit is "Kg" if the weight text contains "kg" in any letter case,
                        // otherwise "Lb"; it is appended to every adjusted weight.
                        if(object.getString("weight").toLowerCase().contains("kg")){
                            prefs.edit().putString("WeightKgorLb", "Kg").apply();
                        }else{
                            prefs.edit().putString("WeightKgorLb", "Lb").apply();
                        }

                        prefs.edit().putString("userWeightVal", object.getString("weight")).apply();
                        prefs.edit().putString("targetWeight", object.getString("tweight")).apply();
                        currentWeightText.setText(object.getString("weight"));
                        goalWeightText.setText(getResources().getString(R.string.goal_text)+": "+object.getString("tweight"));
                    }else{
                        // Later views show the stored values, which include the changes made with
                        // the plus and minus buttons.
                        goalWeightText.setText(getResources().getString(R.string.goal_text)+": "+prefs.getString("targetWeight",""));
                        currentWeightText.setText(prefs.getString("userWeightVal",""));
                    }

                }
            }catch (Exception e){e.printStackTrace();}
        }

        decreaseWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("prefsPlan", "decrease clicked");
                try {

                    if (!prefs.getString("userWeightVal", "").equals("")){
                        String weightPrefs=prefs.getString("userWeightVal","");
                        // Strips every character except digits and dots, so "72.46 Kg" becomes
                        // "72.46"; text with more than one dot fails to parse and the tap is
                        // ignored.
                        String numVal=weightPrefs.replaceAll("[^\\d.]", "");
                        Log.d("prefsPlan", " decrease number: "+numVal);
                        Log.d("prefsPlan", " decrease weight: "+ Float.parseFloat(numVal));
                        Log.d("prefsPlan", " decrease weight: "+ Double.parseDouble(numVal));
                        int places = 1;
                        double weightDouble=Double.parseDouble(numVal);
                        double scale = Math.pow(10, places);
                        // Rounds to one decimal, then subtracts 0.1 and rounds again: 72.46
                        // becomes 72.5, then 72.4, stored as "72.4 Kg". The double is printed
                        // directly, so a whole number shows as, for example, "72.0".
                        double valueToAdd = Math.round(weightDouble * scale) / scale;
                        double valueDouble=Math.round((valueToAdd-.1) * scale) / scale;
                        prefs.edit().putString("userWeightVal", valueDouble+" "+prefs.getString("WeightKgorLb","")).apply();
                        currentWeightText.setText(prefs.getString("userWeightVal",""));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        increaseWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("prefsPlan", "increase clicked");
                try {
                    // Mirror of the decrease handler: the same stripping and rounding, then adding
                    // 0.1, so 72.46 becomes 72.5, then 72.6.
                    if (prefs.getString("userWeightVal", "") != ""){
                        int places = 1;
                        double weightDouble=Double.parseDouble(prefs.getString("userWeightVal","").replaceAll("[^\\d.]", ""));
                        double scale = Math.pow(10, places);
                        double valueToAdd = Math.round(weightDouble * scale) / scale;
                        double valueDouble=Math.round((valueToAdd+.1) * scale) / scale;
                        prefs.edit().putString("userWeightVal", valueDouble+" "+prefs.getString("WeightKgorLb","")).apply();

                        currentWeightText.setText(prefs.getString("userWeightVal","")+"");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        try {
            Locale locale = Locale.getDefault();
            // The header shows the full weekday name, a comma, then the medium-length date, both
            // in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", locale);
            c = Calendar.getInstance().getTime();
            DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
            String mainDate = dateFormat.format(c) + ", " + formatter.format(c);
            todaysDateText.setText(mainDate);
        }catch (Exception e){e.printStackTrace();}

        try {
            waterLevelText =rootView.findViewById(R.id.waterLevelText);


            // The Roboto font is loaded from assets here; if loading fails, the catch leaves the
            // default typeface.
            waterLevelText.setTypeface(getRobotoTypeface(getContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before loadDietPlans runs, so a parsing failure inside that method can still hide
        // the section afterwards.
        if(prefs.getString("dietListJson","").equals("") || !prefs.getString("languageset","en").equals("en")) {
            recentPlansLayout.setVisibility(View.GONE);
        }else{
            recentPlansLayout.setVisibility(View.VISIBLE);
        }


        // The carousels load after every view, listener and field above is in place, since the
        // load methods use rootView, prefs, appHelper and the section layouts.
        loadHomeCategories();
        loadDietPlans();

        // Articles are drawn from the current cache first; the download below, when it runs,
        // redraws them with fresh data.
        loadArticles();
        loadRecentVideos();

        try {
            String jsonval = prefs.getString("jsonval", "");
            if (jsonval.equals("")) {
                // With no cached articles the section is hidden and no request is made from here.
                articleLayout.setVisibility(View.GONE);
            }else {
                // Articles are shown only for Arabic, English, Russian, French, Spanish and
                // Polish; any other language hides the section.
                if (!prefs.getString("languageset","en").equals("ar") && !prefs.getString("languageset","en").equals("en")&& !prefs.getString("languageset","en").equals("ru")&& !prefs.getString("languageset","en").equals("fr")&& !prefs.getString("languageset","en").equals("es")&& !prefs.getString("languageset","en").equals("pl")) {
                    articleLayout.setVisibility(View.GONE);
                }else{
                    articleLayout.setVisibility(View.VISIBLE);
                    featureHeadLayout.setVisibility(View.VISIBLE);
                    settingsTopView.setVisibility(View.VISIBLE);
                    // refresh the stored articles at most once a day
                    try {
                        c = Calendar.getInstance().getTime();
                        df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                        formattedDate = df.format(c);
                        // The seed date is written before the request is sent, so a failed
                        // download is not retried until the date changes.
                        if (!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("articleSeed", "").equals(formattedDate)) {
                            getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("articleSeed", formattedDate).apply();

                            // The address starts with the base string resource followed by the
                            // query built by the helper from the activity.
                            String articlesUrl = getContext().getString(R.string.app_article_url) + appHelper.getArticleQuery(getActivity());
                            // For two particular package names, an "appname" parameter with a
                            // language suffix picks the localized article feed; other packages and
                            // languages add nothing.
                            if(getContext().getPackageName().equals("com.ixnonor.ketorecipes")) {
                                if (prefs.getString("languageset", "en").equals("ar")) {
                                    articlesUrl = articlesUrl + "&appname=com.ixnonor.ketorecipes_ar";
                                } else if (prefs.getString("languageset", "en").equals("ru")) {
                                    articlesUrl = articlesUrl + "&appname=com.ixnonor.ketorecipes_ru";
                                } else if (prefs.getString("languageset", "en").equals("fr")) {
                                    articlesUrl = articlesUrl + "&appname=com.ixnonor.ketorecipes_fr";
                                } else if (prefs.getString("languageset", "en").equals("es")) {
                                    articlesUrl = articlesUrl + "&appname=com.ixnonor.ketorecipes_es";
                                } else if (prefs.getString("languageset", "en").equals("pl")) {
                                    articlesUrl = articlesUrl + "&appname=com.ixnonor.ketorecipes_pl";
                                }
                            }else if(getContext().getPackageName().equals("learn.all.anime.drawing")){
                                if (prefs.getString("languageset", "en").equals("ar")) {
                                    articlesUrl = articlesUrl + "&appname=learn.all.anime.drawing_ar";
                                } else if (prefs.getString("languageset", "en").equals("fr")) {
                                    articlesUrl = articlesUrl + "&appname=learn.all.anime.drawing_fr";
                                } else if (prefs.getString("languageset", "en").equals("th")) {
                                    articlesUrl = articlesUrl + "&appname=learn.all.anime.drawing_th";
                                }
                            }

                            try {
                                // The paging parameters request the first page of up to 60
                                // articles.
                                articlesUrl = articlesUrl + "&rstream&page=1&num=60";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The request runs asynchronously; on success the raw body replaces
                            // the "jsonval" cache and loadArticles rebuilds the carousel from it.
                            appHelper.getClient().get(getContext(), articlesUrl, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headerArray, byte[] response) {
                                    try {
                                        // The body is decoded with the platform default charset
                                        // before it is cached unchanged.
                                        String jsonString = new String(response);
                                        prefs.edit().putString("jsonval", jsonString + "").apply();
                                        loadArticles();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                }


                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        }catch (Exception e){e.printStackTrace();}


        try{
            // The video section and its shared headers appear whenever any recent-video JSON is
            // cached; loadRecentVideos above already filled the list.
            if(prefs.getString("recentVideo","").equals("")){
                recentVideoLayout.setVisibility(View.GONE);
            }else{
                recentVideoLayout.setVisibility(View.VISIBLE);
                featureHeadLayout.setVisibility(View.VISIBLE);
                settingsTopView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){e.printStackTrace();}



        // Adds a ripple foreground to the stories card to give visual feedback on taps.
        storiesCard.setForeground(getResources().getDrawable(R.drawable.ripple));


        // The settings card switches the main navigation to the settings destination.
        settingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    ((MainActivity) getActivity()).navController.navigate(R.id.settingsFragment2, null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        try{
            // The stories card opens the favorites destination through the same navigation
            // controller.
            storiesCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).navController.navigate(R.id.favorite2, null);
                }
            });
        }catch (Exception e){e.printStackTrace();}

        // Returns the inflated view so it becomes the fragment's view.
        return rootView;
    }
}
