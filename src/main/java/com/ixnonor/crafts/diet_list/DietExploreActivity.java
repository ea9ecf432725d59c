package com.ixnonor.crafts.diet_list;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue.
public class DietExploreActivity extends AppCompatActivity {
}
