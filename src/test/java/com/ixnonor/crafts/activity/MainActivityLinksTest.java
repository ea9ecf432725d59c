/*
 * Drives MainActivity's link routing end to end and checks the intents it starts. A link reaches
 * the activity either as the "link" extra of its starting intent (start) or through a direct
 * handleDeepLink call (follow). Each helper then uses next() to advance the main looper and pop
 * the next intent started anywhere in the application, so one assertion consumes one intent and a
 * null means nothing was started. The page helper takes a further step: it starts the MainActivity
 * that a page link produced and inspects the web view that MainActivity loads. The share test
 * registers fake share targets with the package manager before it follows a share link.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import ketorecipes.vegetarian.R;
import web.WebClient;

// MainActivity's routing of the push extra "link", handleDeepLink's link forms, the share helpers, openUrlExternally.
@RunWith(RobolectricTestRunner.class)
public class MainActivityLinksTest {
    /**
     * Shared by every helper; all activities here are started in this application, and intents are
     * read back from its started-activity queue.
     */
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds MainActivity through its whole setup (create, start, resume), so any link in the
     * extra is handled before this returns; null starts it with no link.
     */
    MainActivity start(String link) {
        MainActivity.adClickCounter = 1; // openCategory/openArticle drop every third open
        Intent intent = new Intent(context, MainActivity.class);
        if (link != null) {
            intent.putExtra("link", link);
        }
        // The intent is put on the queue only once the main looper has been advanced, so callers
        // read it through next().
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    Intent next() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the screens open 10 ms later
        // Takes the oldest queued intent and removes it, so two calls in a row return two
        // different intents; null when nothing was queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Resets the counter before each in-app link, exactly as start does, so the outcome does not
     * depend on how many links were followed earlier.
     */
    Intent follow(MainActivity a, String link) {
        MainActivity.adClickCounter = 1;
        // The second argument is passed as an empty string in every call here.
        a.handleDeepLink(link, "", a); // as the promo's in-app target calls it
        return next();
    }

    static void assertScreen(Class<?> screen, Intent intent) {
        // Only works for explicit intents: an intent with no component throws NullPointerException
        // here instead of failing the assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Each start builds a new activity, and the push extra is routed by the link's path segment.
     */
    @Test
    public void pushLinksOpenTheirScreens() {
        start("https://applinks.example/articles");
        Intent intent = next();
        assertScreen(SecondMainActivity.class, intent);
        assertTrue(intent.getBooleanExtra("articlefragment", false));
        // The list link has no id segment, so the id extra is the empty string, not null.
        assertEquals("", intent.getStringExtra("id"));
        assertTrue(intent.getBooleanExtra("push", false));

        start("https://applinks.example/article/5");
        assertEquals("5", next().getStringExtra("id"));

        // The %20 in the path is decoded, so "low%20carb" reaches the code extra as "low carb".
        start("https://applinks.example/tags/low%20carb");
        intent = next();
        assertTrue(intent.getBooleanExtra("videofragment", false));
        assertEquals("low carb", intent.getStringExtra("code"));
        assertTrue(intent.getBooleanExtra("tag", false));

        start("https://applinks.example/category/soups");
        intent = next();
        assertEquals("soups", intent.getStringExtra("code"));
        // The default here is true, so a false result proves the extra is set to false explicitly
        // for categories, not merely absent.
        assertFalse(intent.getBooleanExtra("tag", true));

        // other forms go through handleDeepLink, with the activity
        start("https://applinks.example/share/whatsapp/Try this app");
        intent = next();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        // The text after the app segment is passed on unchanged, spaces included.
        assertEquals("Try this app", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachLinkFormStartsItsIntent() {
        MainActivity a = start(null);
        // With no link, nothing is queued even after the 20 ms idle.
        assertNull(next());

        // Everything after "referralurl/" is taken as the target URL, slashes included, and it
        // comes back as a MainActivity intent with a fragment name and an args bundle.
        Intent intent = follow(a, "https://applinks.example/referralurl/https://appvendor.example/invite");
        assertScreen(MainActivity.class, intent);
        assertEquals("webview", intent.getStringExtra("fragment"));
        Bundle args = intent.getBundleExtra("args");
        assertEquals("https://appvendor.example/invite", args.getString("url"));
        // A referral sets both flags in the args.
        assertTrue(args.getBoolean("referal") && args.getBoolean("params"));

        args = follow(a, "https://applinks.example/openurl/https://appvendor.example/privacy.html#noparams?catdisplayname=Privacy%20policy").getBundleExtra("args");
        assertTrue(args.getString("url").startsWith("https://appvendor.example/privacy.html"));
        // The default is true, so false means this link sets params to false explicitly.
        assertFalse(args.getBoolean("params", true));
        // The title is the decoded catdisplayname value from the link's query.
        assertEquals("Privacy policy", args.getString("title"));

        args = follow(a, "https://applinks.example/feedback").getBundleExtra("args");
        assertTrue(args.getBoolean("feedback"));
        assertEquals("Feedback", args.getString("title"));

        // Segments after the category code are ignored, so "/x" does not change the code.
        intent = follow(a, "https://applinks.example/category/soups/x");
        assertScreen(SecondMainActivity.class, intent);
        assertEquals("soups", intent.getStringExtra("code"));
        // The slug after the id is dropped; a link followed in-app is not marked as push.
        intent = follow(a, "https://applinks.example/article/5/fat-bombs");
        assertEquals("5", intent.getStringExtra("id"));
        assertFalse(intent.getBooleanExtra("push", true));
        assertEquals("", follow(a, "https://applinks.example/articles").getStringExtra("id"));

        intent = follow(a, "https://applinks.example/buypremium");
        assertScreen(OnBoardingMainActivity.class, intent);
        // Both the name and the value of this extra are the string "fromCardView".
        assertEquals("fromCardView", intent.getStringExtra("fromCardView"));

        intent = follow(a, "https://applinks.example/share/facebook/Keto for all");
        assertEquals("com.facebook.katana", intent.getPackage());
        assertEquals("Keto for all", intent.getStringExtra(Intent.EXTRA_TEXT));

        intent = follow(a, "https://applinks.example/openurlexternally/https://appvendor.example/terms.html");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://appvendor.example/terms.html", intent.getDataString());
        // The flag is tested by bit mask, because other flags may be set as well.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The review link opens the market details URL for the app's package id and also shows a
        // toast.
        assertEquals("market://details?id=ketorecipes.vegetarian", follow(a, "https://applinks.example/review").getDataString());
        assertEquals(context.getString(R.string.review_on_play), ShadowToast.getTextOfLatestToast());

        // anything else, in or outside the app's links, opens externally; the app's own scheme does not
        assertEquals("https://applinks.example/whatever", follow(a, "https://applinks.example/whatever").getDataString());
        assertEquals("https://example.org/page", follow(a, "https://example.org/page").getDataString());
        // Called directly rather than through follow; for the app's own scheme it starts nothing,
        // so the queue stays empty.
        MainActivity.openUrlExternally("nailartrstream://app/articles", a);
        assertNull(next());

        // goback is the back key: on the home tab, the exit dialog
        assertNull(follow(a, "https://applinks.example/goback"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // a push's link to a page: the MainActivity it starts shows the page in its web view destination
    WebView page(String link) {
        // The push start queues one intent, a MainActivity intent that carries the webview
        // fragment and its args.
        start(link);
        // That second activity is the one that actually shows the page, so it is built from the
        // queued intent.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        assertEquals(R.id.webViewFragment, a.navController.getCurrentDestination().getId());
        return a.findViewById(R.id.webview_webView);
    }

    @Test
    public void pageLinksOpenInTheAppsWebView() throws Exception {
        WebView web = page("https://applinks.example/openurl/https://appvendor.example/invite");
        // A page without the noparams marker gets the app's name, version, language and premium=0
        // for the free user appended to its query.
        assertEquals("https://appvendor.example/invite?appname=ketorecipes.vegetarian&version=1.0&lang=en&premium=0", shadowOf(web).getLastLoadedUrl());
        // The web view is given the app's own WebClient, not a default client.
        assertTrue(shadowOf(web).getWebViewClient() instanceof WebClient);

        web = page("https://applinks.example/openurl/https://appvendor.example/privacy.html#noparams?catdisplayname=Privacy%20policy");
        // With #noparams the URL is loaded exactly as given, with no query appended.
        assertEquals("https://appvendor.example/privacy.html#noparams?catdisplayname=Privacy%20policy", shadowOf(web).getLastLoadedUrl());
        // The title view is a sibling of the web view, so it is found through the web view's
        // parent.
        assertEquals("Privacy policy", ((TextView) ((View) web.getParent()).findViewById(R.id.webview_title)).getText().toString());

        // feedback: the feedback page the stand-in server serves
        String url = shadowOf(page("https://applinks.example/feedback")).getLastLoadedUrl();
        // The feedback link ignores any URL and loads the address held in the feedback_url string
        // resource.
        assertEquals(context.getString(R.string.feedback_url), url);
        // Opens a real connection to that address and reads the whole body as UTF-8, so the
        // address has to be reachable while the tests run.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Feedback</h1>"));
    }

    /**
     * Four targets are registered and one is filtered out: bluetooth becomes the chooser's main
     * intent and the remaining two become the initial intents.
     */
    @Test
    public void shareToAllPutsBluetoothFirstAndLeavesOutTranslators() {
        MainActivity a = start(null);
        for (String app : new String[] {"com.whatsapp", "com.google.android.apps.translate", "com.android.bluetooth", "org.notes"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            info.nonLocalizedLabel = app;
            // Each entry is matched against an ACTION_SEND intent of type text/plain, the query
            // the share-to-all path has to make for the entries to be found.
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        Intent chooser = follow(a, "https://applinks.example/share/all/Keto for all");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's main intent is the bluetooth target, with the shared text attached.
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.bluetooth", first.getComponent().getPackageName());
        assertEquals("Keto for all", first.getStringExtra(Intent.EXTRA_TEXT));
        android.os.Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // 4 registered, minus the translator, minus bluetooth (already the main intent), leaves 2,
        // which keep their registration order.
        assertEquals(2, others.length);
        assertEquals("com.whatsapp", ((Intent) others[0]).getComponent().getPackageName());
        assertEquals("org.notes", ((Intent) others[1]).getComponent().getPackageName());
    }
}
