package com.ixnonor.crafts.keto;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue.
public class KetoExplore extends AppCompatActivity {
}
