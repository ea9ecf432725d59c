package web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;

// The WebViewClient of the home page (onboarding/newhome.html): app links go to MainActivity's handleDeepLink, other links open outside.
public class WebClient extends WebViewClient {

    Activity activity;

    /**
     * Only the activity is kept; context and prefs are not used.
     */
    public WebClient(Context context, Activity activity, SharedPreferences prefs) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load its own asset pages; every other URL is handled
        // here.
        if (url.startsWith("file:///android_asset/")) {
            return false;
        }
        try {
            if (url.contains("applinks.example")) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).handleDeepLink(url, "", activity);
                } else {
                    // outside MainActivity (AerobicActivity) the link is handed to MainActivity, as a notification's is
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("link", url);
                    activity.startActivity(intent);
                }
            } else {
                MainActivity.openUrlExternally(url, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The WebView never leaves the home page, even when handling the link throws.
        return true;
    }
}
