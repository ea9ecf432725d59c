/*
 * Starts SignupActivity with a plain intent and submits a category name twice. A name of only
 * spaces is refused with a toast and the screen stays open. A real name is sent off the main
 * thread, and the screen then shows the sent toast and finishes.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ketorecipes.vegetarian.R;

// SignupActivity as Settings starts it: a category request reaches the vendor's server; an empty one is refused.
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    @Test
    public void sendsTheCategoryAndRefusesAnEmptyOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SignupActivity screen = Robolectric.buildActivity(SignupActivity.class, new Intent(context, SignupActivity.class)).setup().get();
        EditText name = screen.findViewById(R.id.categoryName);
        // Only spaces counts as empty, so the name is trimmed before it is checked.
        name.setText("  ");
        screen.findViewById(R.id.sendCategory).performClick();
        assertEquals(context.getString(R.string.request_category_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        name.setText("Keto breads & buns");
        screen.findViewById(R.id.sendCategory).performClick();
        // Polls for up to 200 × 50 ms = 10 s, idling the main looper on each pass so the reply
        // posted from the network thread can run.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(context.getString(R.string.request_category_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
