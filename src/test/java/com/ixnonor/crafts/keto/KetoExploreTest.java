/*
 * Starts AppHelper's init the way MainActivity does at start, then polls until its store holds
 * home categories. Only after that does it open KetoExplore, because the screen lists whatever the
 * store holds when it is built. The checks cover the adapter count and the names at two positions.
 */
package com.ixnonor.crafts.keto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helper.AppHelper;
import ketorecipes.vegetarian.R;

// KetoExplore as Settings starts it: the recipe categories AppHelper's store fetched, without the premium tile.
@RunWith(RobolectricTestRunner.class)
public class KetoExploreTest {

    @Test
    public void showsTheRecipeCategoriesOfTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as MainActivity does at start
        AppHelper appHelper = new AppHelper(context, null, null);
        appHelper.init();
        // At most 200 rounds of 50 ms, about ten seconds; idle() runs the fetch's results posted
        // to the main thread.
        for (int i = 0; i < 200 && appHelper.store.getHomeCategories().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // visible() lets the list lay out, so getChildAt finds row views.
        KetoExplore screen = Robolectric.buildActivity(KetoExplore.class, new Intent(context, KetoExplore.class)).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.ketoCategoryRv);
        // eight categories served, one of them the premium tile
        assertEquals(7, list.getAdapter().getItemCount());
        // Positions 0 and 5 are the first and sixth of the seven categories shown.
        assertEquals("breakfast", ((TextView) list.getChildAt(0).findViewById(R.id.homeCategoryName)).getText().toString());
        assertEquals("desserts", ((TextView) list.getChildAt(5).findViewById(R.id.homeCategoryName)).getText().toString());
    }
}
