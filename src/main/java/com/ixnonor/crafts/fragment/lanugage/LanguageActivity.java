package com.ixnonor.crafts.fragment.lanugage;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue.
public class LanguageActivity extends AppCompatActivity {
}
