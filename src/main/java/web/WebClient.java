package web;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebViewClient;

// SKELETON: to be written by issue 13.
public class WebClient extends WebViewClient {
    public WebClient(Context context, Activity activity, SharedPreferences prefs) {
    }
}
