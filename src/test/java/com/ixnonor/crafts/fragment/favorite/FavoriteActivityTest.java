/*
 * Builds FavoriteActivity twice with Robolectric and checks which of the empty-state line and the
 * favourites list it shows. Between the two builds, the test commits a JSON array of two entries
 * under "favorites" in the package-named preferences. Each activity reads that store when it is
 * set up, so the second one has to be built after the commit to see the entries.
 */
package com.ixnonor.crafts.fragment.favorite;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ketorecipes.vegetarian.R;

// FavoriteActivity as Settings starts it: the favourites of AppHelper's store, or a line when there are none.
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Test
    public void showsTheFavouritesOrALineWhenThereAreNone() {
        Context context = RuntimeEnvironment.getApplication();
        // No "favorites" key has been written yet, so this first activity meets an empty store.
        FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class, new Intent(context, FavoriteActivity.class)).setup().visible().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noFavorites).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.favoriteRv).getVisibility());

        // commit() writes synchronously, so the value is already stored when the next activity
        // reads it.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("favorites", "[\"abc123/Keto Kitchen/Fat bombs\", \"def456/Low Carb Life/Cauliflower rice\"]").commit();
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class, new Intent(context, FavoriteActivity.class)).setup().visible().get();
        assertEquals(View.GONE, screen.findViewById(R.id.noFavorites).getVisibility());
        RecyclerView list = screen.findViewById(R.id.favoriteRv);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the second entry, and its title is the part after the last slash. The row views
        // exist only because visible() attached the activity and let the list lay out.
        assertEquals("Cauliflower rice", ((TextView) list.getChildAt(1).findViewById(R.id.favoriteTitle)).getText().toString());
    }
}
