package com.ixnonor.crafts.onboarding_activity;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue.
public class PrivacyAndTerms extends AppCompatActivity {
}
