package com.ixnonor.crafts.fragment.favorite;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue.
public class FavoriteActivity extends AppCompatActivity {
}
