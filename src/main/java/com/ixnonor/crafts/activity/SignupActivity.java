package com.ixnonor.crafts.activity;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue.
public class SignupActivity extends AppCompatActivity {
}
