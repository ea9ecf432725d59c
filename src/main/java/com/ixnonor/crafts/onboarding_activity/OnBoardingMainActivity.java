package com.ixnonor.crafts.onboarding_activity;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by issue 9.
public class OnBoardingMainActivity extends AppCompatActivity {
    public WebView webView;
}
