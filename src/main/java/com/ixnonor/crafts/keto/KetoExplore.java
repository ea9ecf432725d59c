package com.ixnonor.crafts.keto;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

import java.util.ArrayList;

import categories.HomeCategoryAdapter;
import helper.AppHelper;
import ketorecipes.vegetarian.R;
import trackingitems.HomeCategory;

// The recipe categories of AppHelper's store, as the home strip shows them (no blank names, no premium tile).
public class KetoExplore extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keto_explore);
        ArrayList<HomeCategory> categories = new ArrayList<>();
        try {
            // The store's categories are parsed as a JSON array string; anything else throws and
            // leaves the grid empty.
            JSONArray array = new JSONArray(new AppHelper(this, null, null).store.getHomeCategories());
            for (int i = 0; i < array.length(); i++) {
                String category = array.getJSONObject(i).optString("category");
                String imgurl = array.getJSONObject(i).optString("imgurl");
                // A name of only spaces counts as blank, and buypremium is matched anywhere in the
                // image url.
                if (category.trim().equals("") || imgurl.contains("buypremium")) {
                    continue;
                }
                categories.add(new HomeCategory(category, imgurl));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView ketoCategoryRv = findViewById(R.id.ketoCategoryRv);
        // A two-column grid uses the same item layout and tap handling as the home strip.
        ketoCategoryRv.setLayoutManager(new GridLayoutManager(this, 2));
        ketoCategoryRv.setAdapter(new HomeCategoryAdapter(this, categories));
    }
}
