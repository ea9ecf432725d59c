/*
 * Loads one of two pages from string resources into a full-screen WebView: the terms page when the
 * launching intent carries a "termsofuse" extra, and the privacy page in every other case.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import ketorecipes.vegetarian.R;

// Shows the privacy policy (extra "privacy") or the terms of use (extra "termsofuse") from Settings.
public class PrivacyAndTerms extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_and_terms);
        webView = findViewById(R.id.privacyWebView);
        // Without a WebViewClient, links tapped in the page would be handed to an outside browser;
        // with one they open in this WebView.
        webView.setWebViewClient(new WebViewClient());
        // Only the presence of the key counts, not its value, so an intent with no extras gets the
        // privacy page.
        if (getIntent().hasExtra("termsofuse")) {
            webView.loadUrl(getString(R.string.terms_url));
        } else {
            webView.loadUrl(getString(R.string.privacy_url));
        }
    }
}
