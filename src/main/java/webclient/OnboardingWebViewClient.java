package webclient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebViewClient;

// SKELETON: to be written by issue 9.
public class OnboardingWebViewClient extends WebViewClient {
    public OnboardingWebViewClient(Context context, Activity activity, SharedPreferences prefs, String extra) {
    }
}
