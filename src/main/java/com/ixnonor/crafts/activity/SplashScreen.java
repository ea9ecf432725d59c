package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

/** The launcher: re-applies the saved night mode, then opens the first-run onboarding or MainActivity. */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try {
            // This is set before super.onCreate so the next screen starts in the saved mode; -1
            // (MODE_NIGHT_FOLLOW_SYSTEM) applies when nothing is saved.
            AppCompatDelegate.setDefaultNightMode(prefs.getInt("themeOfApp", -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        Intent intent;
        // When appOpened is unset, this is the first run.
        if (!prefs.getBoolean("appOpened", false)) {
            intent = new Intent(SplashScreen.this, OnBoardingMainActivity.class);
        } else {
            intent = new Intent(SplashScreen.this, MainActivity.class);
        }
        // Hands on the push message's link and id and the restart target.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing means back never returns to the splash.
        finish();
    }
}
