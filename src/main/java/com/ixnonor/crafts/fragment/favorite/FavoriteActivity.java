/*
 * Loads the favourites from AppHelper's store once, in onCreate. It shows them through
 * FavoriteAdapter in a vertical list, or hides the list and shows the noFavorites view when there
 * are none.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import favorites.FavoriteAdapter;
import helper.AppHelper;
import ketorecipes.vegetarian.R;
import model.VideoItem;

// The favourites of AppHelper's store, or a line saying there are none.
public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ArrayList<VideoItem> favorites = new AppHelper(this, null, null).store.getFavorites();
        RecyclerView favoriteRv = findViewById(R.id.favoriteRv);
        // With an empty list no layout manager or adapter is set, since the RecyclerView is
        // hidden.
        if (favorites.size() > 0) {
            favoriteRv.setLayoutManager(new LinearLayoutManager(this));
            favoriteRv.setAdapter(new FavoriteAdapter(this, favorites));
        } else {
            favoriteRv.setVisibility(View.GONE);
            findViewById(R.id.noFavorites).setVisibility(View.VISIBLE);
        }
    }
}
