package com.ixnonor.crafts.fragment.aerobic;

import android.os.Bundle;

import ketorecipes.vegetarian.R;

public class AerobicActivity extends e.b_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aerobic);

        AerobicsFragment fragment = new AerobicsFragment();
        // replace the container with the fragment and commit
        x().l().o(R.id.fragment_container, fragment).h();
    }
}
