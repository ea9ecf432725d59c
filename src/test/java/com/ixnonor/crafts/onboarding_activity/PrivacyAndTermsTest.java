/*
 * Starts PrivacyAndTerms once for each case with an extra whose key and value are both the case
 * name. It reads the URL the activity's WebView loaded last, downloads that URL over the network,
 * and checks that the returned HTML contains the expected heading.
 */
package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import ketorecipes.vegetarian.R;

// PrivacyAndTerms as Settings starts it: the page of its extra.
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTermsTest {

    @Test
    public void showsThePrivacyPolicyOrTheTerms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[][] cases = {{"privacy", "<h1>Privacy Policy</h1>"}, {"termsofuse", "<h1>Terms of Use</h1>"}};
        for (String[] c : cases) {
            Intent intent = new Intent(context, PrivacyAndTerms.class).putExtra(c[0], c[0]);
            PrivacyAndTerms screen = Robolectric.buildActivity(PrivacyAndTerms.class, intent).setup().get();
            String url = shadowOf((WebView) screen.findViewById(R.id.privacyWebView)).getLastLoadedUrl();
            // the page that address serves
            String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
            // The message holds both the URL and the whole page, so a failure shows which address
            // served what.
            assertTrue(url + ": " + page, page.contains(c[1]));
        }
    }
}
