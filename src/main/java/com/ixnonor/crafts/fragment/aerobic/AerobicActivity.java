/*
 * Hosts the aerobics screen by inflating the activity layout and placing a new AerobicsFragment
 * into its fragment container.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.os.Bundle;

import ketorecipes.vegetarian.R;

public class AerobicActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aerobic);

        // A fresh fragment is built on every onCreate, including after a configuration change.
        AerobicsFragment fragment = new AerobicsFragment();
        // replace the container with the fragment and commit
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
