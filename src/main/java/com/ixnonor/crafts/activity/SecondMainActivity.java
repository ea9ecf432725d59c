/*
 * Checks for the articlefragment extra and finishes at once without it. Otherwise it builds an
 * AppHelper for its fragments to use and shows ArticleSlidingFragment with the intent's id.
 */
package com.ixnonor.crafts.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.ArticleSlidingFragment;

import helper.AppHelper;

/** Hosts the article reader (extra articlefragment); the video screens its other extras name are not in this app. */
public class SecondMainActivity extends AppCompatActivity {
    /**
     * Public so hosted fragments can reach it through the activity. It is built in onCreate before
     * the fragment is added.
     */
    public AppHelper appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra("articlefragment", false)) {
            finish();
            return;
        }
        setContentView(ketorecipes.vegetarian.R.layout.activity_second_main);
        // Each analytics handle stays null if its lookup throws, and AppHelper is built with
        // whatever was obtained.
        com.google.android.gms.analytics.Tracker tracker = null;
        try {
            tracker = ((AnalyticsApplication) this.getApplication()).getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FirebaseAnalytics firebaseAnalytics = null;
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(SecondMainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appHelper = new AppHelper(SecondMainActivity.this, tracker, firebaseAnalytics);
        // On recreation the fragment manager restores the fragment already there, so adding it
        // again would stack a second reader.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("id", getIntent().getStringExtra("id"));
            ArticleSlidingFragment fragment = new ArticleSlidingFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(ketorecipes.vegetarian.R.id.second_container, fragment).commit();
        }
    }
}
