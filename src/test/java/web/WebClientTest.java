/*
 * Runs androidx.startup's provider under the app's authority and opens MainActivity on the newHome
 * destination. It first checks that the bundled page really contains the premium and privacy
 * links, then passes those URLs and an in-page anchor to the WebView's client. false leaves the
 * load to the WebView; true means the client started an activity, read from the shadow's
 * started-activity queue.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.startup.InitializationProvider;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import ketorecipes.vegetarian.R;

// The home page's links as WebClient handles them, in MainActivity's newHome tab and in AerobicActivity.
@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    static final String PREMIUM = "https://applinks.example/buypremium";
    static final String PRIVACY = "https://appvendor.example/privacy.html";

    @Test
    public void appLinksGoToHandleDeepLinkOthersOpenOutside() throws Exception {
        // Runs the startup initializers before MainActivity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "ketorecipes.vegetarian.androidx-startup");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navController.navigate(R.id.newHome);
        shadowOf(Looper.getMainLooper()).idle();
        // the links of the page
        String page;
        try (InputStream in = main.getAssets().open("onboarding/newhome.html")) {
            // The \A delimiter makes next() return the whole stream as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(page.contains("href=\"" + PREMIUM + "\"") && page.contains("href=\"" + PRIVACY + "\""));
        WebView webView = main.findViewById(R.id.newHome_webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Drops activities started during setup, so each getNextStartedActivity below comes from
        // the link just tested.
        shadowOf(main).clearNextStartedActivities();

        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/onboarding/newhome.html#top"));
        // The premium link opens onboarding, with fromCardView carrying its own name as its value.
        assertTrue(client.shouldOverrideUrlLoading(webView, PREMIUM));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromCardView", next.getStringExtra("fromCardView"));
        // A link outside the app goes to the system as ACTION_VIEW with the URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, PRIVACY));
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(PRIVACY, next.getDataString());

        // in AerobicActivity an app link goes to MainActivity, which routes its "link" extra
        Activity aerobic = Robolectric.buildActivity(AerobicActivity.class).setup().get();
        webView = aerobic.findViewById(R.id.newHome_webView);
        // The same premium link is handled here too, but it leads to MainActivity instead of
        // onboarding.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PREMIUM));
        next = shadowOf(aerobic).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PREMIUM, next.getStringExtra("link"));
    }
}
