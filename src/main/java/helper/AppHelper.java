package helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import org.json.JSONArray;

import java.net.URLEncoder;

import cz.msebera.android.httpclient.Header;

// The app's shared helper: HTTP clients, the query strings every server request carries, analytics, app-wide flags and the content store.
public class AppHelper {

    /**
     * These are static, so they are shared by every helper. isPremium is sent with each request as
     * premium=1 or premium=0.
     */
    public static boolean isPremium = false;
    public static String defaultCategory = "keto";
    public static String defaultTitle = "Keto Diet";
    public static String premiumSku = "rstream_premium__iap_ios3";
    public static String premiumPrice = "";
    public static String priceMacro = "";
    /**
     * The last helper constructed sets versionCode and topicId for everyone. Both stay 0 if the
     * package lookup fails.
     */
    public static int versionCode = 0;
    public static int topicId = 0;
    // the event category of the article screens (logEvent's third argument)
    public static String analytics = "Articles";

    // logEvent logs through the last non-null FirebaseAnalytics a helper was made with
    private static FirebaseAnalytics firebaseAnalytics;

    public Tracker tracker;
    public String appVersion = "";
    public ContentStore store;

    Context context;
    AsyncHttpClient client;

    public AppHelper(Context context, Tracker tracker, FirebaseAnalytics firebase) {
        this.context = context;
        this.tracker = tracker;
        if (firebase != null) {
            // A null firebase keeps the earlier instance, so a helper made without analytics does
            // not turn logging off.
            firebaseAnalytics = firebase;
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
            versionCode = pInfo.versionCode;
            // every install of a version listens to that version's push topic
            topicId = versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        store = new ContentStore(context);
        client = new AsyncHttpClient();
    }

    // fetches the home categories of this app into the store
    public void init() {
        String url = "https://videos.example/videos_api/cdn/" + context.getPackageName() + "?versionCode=" + versionCode + getExtraUrlParams(context);
        getClient().get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    String json = new String(body, "UTF-8");
                    // Only a non-empty JSON array is saved. An empty array, bad JSON or a failed
                    // request leave the stored categories as they were.
                    if (new JSONArray(json).length() > 0) {
                        store.saveHomeCategories(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            }
        });
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    // on the UI thread the request runs in the background; elsewhere (AsyncTask.doInBackground) it completes before get() returns
    public AsyncHttpClient getHttpClient() {
        // Off the main thread, a new SyncHttpClient is returned each time.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return client;
        }
        return new SyncHttpClient();
    }

    // parameters every request carries: app, version, language, premium
    String params(Context ctx) {
        // The language is "en" when "languageset" is missing or the preferences cannot be read.
        String lang = "en";
        try {
            lang = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each value is URL-encoded, e.g. "appname=com.example&version=1.2&lang=de&premium=1".
            return "appname=" + URLEncoder.encode(ctx.getPackageName(), "UTF-8")
                    + "&version=" + URLEncoder.encode(appVersion, "UTF-8")
                    + "&lang=" + URLEncoder.encode(lang, "UTF-8")
                    + "&premium=" + (isPremium ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
            // If encoding fails, only the package name is sent, unencoded.
            return "appname=" + ctx.getPackageName();
        }
    }

    // for a URL without a query: "?appname=…&version=…&lang=…&premium=…"
    public String getQueryParams(Context ctx) {
        return "?" + params(ctx);
    }

    public String getUrlParams(Context ctx) {
        return "?" + params(ctx);
    }

    public String getArticleQuery(Context ctx) {
        return "?" + params(ctx);
    }

    // for a URL that already has a query: "&appname=…&version=…&lang=…&premium=…"
    public String getExtraQueryParams(Context ctx) {
        return "&" + params(ctx);
    }

    public String getExtraUrlParams(Context ctx) {
        return "&" + params(ctx);
    }

    public String getCommonParams(Context ctx) {
        return "&" + params(ctx);
    }

    public String getCoursesQuery(Context ctx) {
        return "&" + params(ctx);
    }

    // nonInteraction: only the Google Analytics tracker told such events apart (its stand-in records nothing)
    public static void logEvent(String action, String label, String category, boolean nonInteraction) {
        try {
            // Events logged before any helper got a FirebaseAnalytics are dropped.
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("label", label);
                bundle.putString("category", category);
                // Firebase event names allow only letters, digits and underscores, up to 40
                // characters. "Open Article: Keto!" becomes "Open_Article__Keto_", and longer
                // names are cut to 40.
                String name = action.replaceAll("[^A-Za-z0-9_]", "_");
                firebaseAnalytics.logEvent(name.length() > 40 ? name.substring(0, 40) : name, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // showMessage: tell the user when there is no connection
    public static boolean isConnected(Context context, boolean showMessage) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as offline.
            boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            if (!connected && showMessage) {
                Toast.makeText(context, context.getString(ketorecipes.vegetarian.R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
            return connected;
        } catch (Exception e) {
            e.printStackTrace();
            // If the check itself fails, it reports connected, so requests are still attempted.
            return true;
        }
    }
}
