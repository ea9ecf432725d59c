/*
 * Runs the app's main screen. Before inflating views it applies the saved premium theme and
 * language. It then picks one of two bottom navigation bars and trims that bar's menu from stored
 * settings. It connects the Play Billing client to restore and handle purchases, and it downloads
 * remote data (languages, course visibility, a promotional splash) into shared preferences.
 * Notification links and splash taps pass through handleDeepLink, openArticle and openCategory,
 * which start SecondMainActivity, restart this activity on a webview destination, share text or
 * open a browser. State is shared through the package-named SharedPreferences file and static
 * flags such as AppHelper.isPremium and adClickCounter. Most members depend on prefs, appHelper,
 * billingClient, bottomNav and navController, and only onCreate assigns those.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.aravind.onetimepurchase.OfferDialog;
import com.aravind.onetimepurchase.OfferScheduler;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.squareup.picasso.Picasso;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.koushikdutta.async.future.FutureCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import helper.AppHelper;
import helper.UrlPatterns;

import localization.LocaleWrapper;

import model.VideoItem;

import paging.PageState;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import com.koushikdutta.ion.Ion;

import com.android.billingclient.api.PurchasesUpdatedListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Registered in onCreate as the billing client's purchases listener. Any purchase flow started on
 * that client therefore reports back through onPurchasesUpdated in this instance.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Built and wired by SplashFetchTask, shown only from its image-load callback, and dismissed
     * by onPause if it is still on screen.
     */
    public Dialog splashDialog;
    /**
     * Points at the SharedPreferences file named after the package once onCreate assigns it, and
     * is null before that. attachBaseContext reads "languageset" from the default preferences file
     * instead, so the two reads can return different values.
     */
    SharedPreferences prefs;
    /**
     * One slot shared by openArticle, openCategory and onBackPressed. Each call overwrites it, so
     * it holds only the most recently built launcher, whether or not that launcher was posted.
     */
    Runnable pendingRunnable;
    public boolean firstLaunch = true;
    public NavController navController;
    /**
     * Static, so it lasts for the whole process rather than one activity instance. It starts true,
     * the one-time offer extras set it true again, and onCreate clears it once "introductoryshow"
     * is stored as true. This gates the one-time offer block in onCreate.
     */
    public static boolean oneTimeFlag = true;
    /**
     * Written by openArticle and openCategory: true when an open is launched, false when the
     * counter suppresses it.
     */
    public static boolean languageChecked = false;
    /**
     * Shared counter for openArticle and openCategory. A call is suppressed when the value is a
     * multiple of 3. Starting at 2, the first open in a process launches (2), the second is
     * suppressed (3), the next two launch (4, 5) and the one after is suppressed (6).
     */
    public static int adClickCounter = 2;
    public ArrayList<String> languageList = new ArrayList<>();
    /**
     * Created at most once per instance in onCreate, then init() is called on it. Network fetches
     * and SplashFetchTask read their client and query strings from it.
     */
    public AppHelper appHelper = null;
    /**
     * Empty unless the launching intent carries a "link" extra. The tail of onCreate routes it to
     * an article, category, tag, video or handleDeepLink, and a non-empty value also stops the
     * splash fetch.
     */
    public String deepLink = "";
    private FirebaseAnalytics firebaseAnalytics;
    private BillingClient billingClient = null;
    /**
     * Passed to acknowledgePurchase in handlePurchase. The acknowledgement result is not
     * inspected.
     */
    AcknowledgePurchaseResponseListener purchaseAckListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };


    /**
     * Reads the INAPP purchases the billing client already has and promotes the user to premium
     * for any purchased item with "premium" in its SKUs. onCreate calls it once directly, and the
     * setup callback calls it again on the UI thread, so each step here must tolerate running
     * twice.
     */
    private void restorePurchases() {
        try {

            // queryPurchases is synchronous and returns the client's cached purchases. Any
            // exception, for example from a client that is not yet connected, ends in the outer
            // catch and changes nothing.
            List<Purchase> purchaseList = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
            if (purchaseList != null) {
                for (Purchase item : purchaseList) {

                    // toString on the SKU list gives a bracketed string such as
                    // "[rstream_premium__iap_ios3]". The contains test below therefore matches
                    // "premium" anywhere in any SKU of the purchase.
                    String purchaseData = item.getSkus().toString();
                    if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchaseData != null && !purchaseData.isEmpty()
                            && purchaseData.contains("premium")) {

                        try {
                            // Persisting "premiumapp" is what lets the next onCreate select the
                            // premium theme before any billing call has answered.
                            prefs.edit().putBoolean("premiumapp", true).apply();
                            if (!AppHelper.isPremium) {
                                AppHelper.isPremium = true;

                                // "premiumrestart" is written before the dialog is built, and
                                // isPremium is already true at this point. Either one stops the
                                // second restorePurchases call from stacking another welcome-back
                                // dialog, and "premiumrestart" also keeps it from appearing on
                                // later launches.
                                if (!prefs.getBoolean("premiumrestart", false)) {

                                    try {
                                        prefs.edit().putBoolean("premiumrestart", true).apply();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Confirming restarts the app through SplashScreen with
                                    // NEW_TASK and CLEAR_TOP and a "target" of "none". finish()
                                    // runs first, so this screen leaves the back stack.
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setCancelable(true)
                                            .setTitle(ketorecipes.vegetarian.R.string.welcome_premium_back)
                                            .setMessage(ketorecipes.vegetarian.R.string.welcome_premium_message)
                                            .setPositiveButton(getString(ketorecipes.vegetarian.R.string.ok_button), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    try {
                                                        Intent mStartActivity = new Intent(MainActivity.this, SplashScreen.class);
                                                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        mStartActivity.putExtra("target", "none");

                                                        finish();
                                                        startActivity(mStartActivity);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            }

                            // Set again outside the one-time branch, so the flag is true whether
                            // or not the dialog path ran.
                            AppHelper.isPremium = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    try {
                        // Logged once for every matching purchase each time restorePurchases runs.
                        // A single launch can log it twice, once per call.
                        AppHelper.logEvent("Premium user open the app", AppHelper.defaultCategory, "PREMIUM", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers the two notification channels the app posts to. This applies only on Android 8.0
     * (API 26) and later, where channels exist. Each block has its own try, so a failure in the
     * first still lets the second be created. Re-creating an existing channel id is allowed by the
     * platform and does not reset the user's importance choice.
     */
    private void createNotificationChannels() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel(
                        "BeautyTips",
                        "Tips and Suggestions",
                        NotificationManager.IMPORTANCE_DEFAULT
                );

                channel.setDescription("Weekely Tips");

                NotificationManager manager = getSystemService(NotificationManager.class);

                manager.createNotificationChannel(channel);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Same pattern for the catch-all "Others" channel. Any notification using an id other than
        // these two has no channel here.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel(
                        "Others",
                        "Others",
                        NotificationManager.IMPORTANCE_DEFAULT
                );

                channel.setDescription("All other notifications");

                NotificationManager manager = getSystemService(NotificationManager.class);

                manager.createNotificationChannel(channel);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads the language list for one fixed sibling package and caches it as "aerobicLangs".
     * onCreate calls this only when the running package is "learn.dance.move.step" and a network
     * is reported. Failures are ignored, so any earlier cached value stays.
     */
    private void fetchAerobicLanguages() {
        try {
            // The base URL comes from the language_url string resource, and the fixed package id
            // is appended as the path tail.
            String aerobicUrl = getString(ketorecipes.vegetarian.R.string.language_url) + "aerobics.workout.weightloss";
            Log.d("thelangval", "success url: " + aerobicUrl);
            appHelper.getClient().get(MainActivity.this, aerobicUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    try {

                        // Decoded with the platform default charset, which on Android is UTF-8.
                        String resp = new String(response);
                        Log.d("thelangval", "success val: " + resp);
                        JSONObject dataList = new JSONObject(resp);

                        if (dataList.has("languages")) {

                            JSONArray aerobicLangs = dataList.getJSONArray("languages");

                            // Only lists with at least two entries are stored. A one-language
                            // reply leaves the previous "aerobicLangs" untouched.
                            if (aerobicLangs.length() > 1) {
                                Log.d("thelangval", "success languages: " + aerobicLangs.toString());
                                prefs.edit().putString("aerobicLangs", aerobicLangs.toString()).apply();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches this package's language list with Ion and stores the whole JSON reply as
     * "appLanguages". It sets "multiplelanguages" when more than one language is offered. A null
     * result (network or parse error) writes nothing.
     */
    private void fetchAppLanguages() {

        try {
            // The URL is the language_url resource, then the package name, then whatever query
            // string appHelper.getQueryParams builds, so appHelper must already exist when this
            // runs.
            String urlApplanguages = getString(ketorecipes.vegetarian.R.string.language_url) + getPackageName() + appHelper.getQueryParams(MainActivity.this);

            Ion.with(this).load(urlApplanguages).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {

                    if (result != null) {

                        try {
                            // Stored before the "languages" check. A reply without that key is
                            // still cached, and the JSONException that follows only skips the
                            // flag.
                            prefs.edit().putString("appLanguages", result.toString()).apply();
                            JSONObject dataList = new JSONObject(result.toString());
                            // Only ever set to true here. If a later reply lists a single
                            // language, a flag set earlier stays true.
                            if (dataList.getJSONArray("languages").length() > 1) {
                                prefs.edit().putBoolean("multiplelanguages", true).apply();
                            }
                        } catch (Exception e2) {
                            try {
                                e2.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first locale of the configuration: from the locale list on Android 7.0 (API 24)
     * and later, or from the single legacy field before that. It returns null only if reading
     * throws, and setAppLocale treats null as a reason to change nothing.
     */
    private Locale getPrimaryLocale(Configuration config) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return config.getLocales().get(0);
            } else {
                return config.locale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Launches an immediate in-app update through the Play update manager, with request code 167,
     * when Play reports an update. It then records the installed version code so onCreate stops
     * checking for this version. The record is written even if starting the flow throws. If no
     * update is available nothing is written, and the check repeats on every launch.
     */
    private void onUpdateAvailable(int versionCode, AppUpdateInfo result) {
        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                // onActivityResult passes this request code straight to the superclass, so the
                // activity does not react to the flow's outcome.
                updateManager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, this, 167);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A local copy of the same package-named file the prefs field uses. It is opened
                // here because the field may still be null when the Play task answers.
                SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                prefs.edit().putInt("updateVersionCode", versionCode).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Called from onResume so an immediate update the user has already started is brought back to
     * the foreground. This only happens if onCreate created updateManager, which means this
     * version's code was not yet recorded.
     */
    private void onUpdateResume(AppUpdateInfo result) {
        try {
            if (result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update.
                updateManager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, this, 167);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static helper that opens a URL with ACTION_VIEW in a new task. NEW_TASK is set because the
     * caller may pass a non-activity context. url must not be null, since the contains check runs
     * before the try.
     */
    public static void openUrlExternally(String url, Context activity) {
        if (!url.contains("nailartrstream://app")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Schedules the recurring premium reminder worker once per install's preference data. The
     * "premiumNotifyEvening" flag (default true) is cleared before the work is enqueued. It is the
     * only guard against duplicates, because plain enqueue does not replace earlier work.
     */
    private void schedulePremiumNotify() {

        try {
            SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // If enqueueing throws after the flag is cleared, this method does not try again,
            // because the flag already reads false.
            boolean evening = prefs.getBoolean("premiumNotifyEvening", true);
            if (evening) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumNotifyEvening", false).apply();
                // The work first runs about two days after scheduling, then about every three
                // days. For example, scheduled on day 0, it runs around day 2, then around days 5
                // and 8. The tag lets other code cancel it by name.
                PeriodicWorkRequest periodicWorkRequest =
                        new PeriodicWorkRequest.Builder(WmPremiumlNotify.class, 3, TimeUnit.DAYS)
                                .setInitialDelay(2, TimeUnit.DAYS)
                                .setConstraints(Constraints.NONE)
                                .addTag("premiumNotifyEvening")
                                .build();

                WorkManager.getInstance(this).enqueue(periodicWorkRequest);


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Sends plain text either to a system chooser (when packagename is the literal "share") or
     * straight to one package. If that package is not installed, the ActivityNotFoundException is
     * caught and the user sees nothing.
     */
    public static void shareToApp(Context context, final String packagename, String content) {
        try {

            Intent whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, content);
            whatsappIntent.setType("text/plain");

            try {
                // A null packagename throws here. The outer catch absorbs it, so nothing is shown.
                if (packagename.equals("share")) {
                    context.startActivity(Intent.createChooser(whatsappIntent, "Share Lune"));
                } else {
                    whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Setting the package makes the intent explicit to that app, so no chooser
                    // appears.
                    whatsappIntent.setPackage(packagename);
                    context.startActivity(whatsappIntent);
                }

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom share chooser from every activity that handles ACTION_SEND for plain text.
     * It drops some packages, adapts the intent for mail clients and reorders entries. The first
     * surviving entry becomes the chooser's main intent and the rest go in as initial intents.
     * With no surviving entries, get(0) throws and the catch ends the share silently.
     */
    public static void shareToAll(Context context, String content) {
        try {
            Resources resources = context.getResources();

            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");

            final PackageManager pm = context.getPackageManager();
            // Flag 0 means every matching activity is returned, not only default ones. Each entry
            // becomes its own explicit intent below.
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

            final List<Intent> intentList = new ArrayList<>();
            for (int i = 0; i < matches.size(); i++) {
                ResolveInfo info = matches.get(i);
                String packageName = info.activityInfo.packageName;
                // Packages whose names contain "riatech", "translate" or "nfc" are left out of the
                // chooser.
                if (!packageName.contains("riatech") && !packageName.contains("translate") && !packageName.contains("nfc")) {
                    final Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                    } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                        intent.setType("message/rfc822");
                    } else {
                        try {
                            intent.setType("text/plain");
                        } catch (Exception e) {
                            intent.setType("text/plain");
                            e.printStackTrace();
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                    }
                    // Bluetooth goes first, messaging apps right after the first entry.
                    if (packageName.contains("bluetooth")) {
                        // Inserting at index 0 makes a Bluetooth target the chooser's main entry,
                        // even if other entries were added before it.
                        intentList.add(0, new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
                    } else if (intentList.size() > 0 && (packageName.contains("messaging") ||
                            packageName.contains("whatsapp") || packageName.contains("android.talk") ||
                            packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") ||
                            packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") ||
                            packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                        // Messaging apps are inserted at index 1, so a later one lands before an
                        // earlier one. For example, matches [mail, bluetooth, chat, notes] give
                        // [bluetooth, chat, mail, notes]. bluetooth then becomes the main intent
                        // and the rest the initial intents.
                        intentList.add(1, new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
                    } else {
                        // All other targets keep their query order at the end of the list.
                        intentList.add(new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
                    }
                }
            }

            // The first list entry acts as the target intent and is then removed. Without the
            // removal it would appear twice, once as the main target and once among the extras.
            final Intent chooser = Intent.createChooser(intentList.get(0),
                    resources.getString(ketorecipes.vegetarian.R.string.share_with_friends));
            intentList.remove(0);

            // The remaining labeled intents are shown as extra chooser rows with the label and
            // icon captured from their ResolveInfo.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intentList.toArray(new LabeledIntent[intentList.size()]));
            context.startActivity(chooser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a short service key from a share link to a fixed package id and hands off to
     * shareToApp. The match is case-sensitive (for example "bbm" does not match "BBM"). "all" and
     * every unrecognised key fall to shareToAll. A referral event is logged after any successful
     * branch.
     */
    public static void shareToSocial(Context context, String package_, String content) {
        try {

            String socialPackage = "";
            // Switching on a null key throws NullPointerException. The outer catch absorbs it, so
            // neither the share nor the log happens.
            switch (package_) {
                case "whatsapp":
                    socialPackage = "com.whatsapp";
                    shareToApp(context, socialPackage, content);
                    break;
                case "facebook":
                    socialPackage = "com.facebook.katana";
                    shareToApp(context, socialPackage, content);
                    break;
                case "instagram":
                    socialPackage = "com.instagram.android";
                    shareToApp(context, socialPackage, content);
                    break;
                case "messenger":
                    socialPackage = "com.facebook.orca";
                    shareToApp(context, socialPackage, content);
                    break;
                case "line":
                    socialPackage = "jp.naver.line.android";
                    shareToApp(context, socialPackage, content);
                    break;
                case "wechat":
                    socialPackage = "com.tencent.mm";
                    shareToApp(context, socialPackage, content);
                    break;
                case "telegram":
                    socialPackage = "org.telegram.messenger";
                    shareToApp(context, socialPackage, content);
                    break;
                case "viber":
                    socialPackage = "com.viber.voip";
                    shareToApp(context, socialPackage, content);
                    break;
                case "imo":
                    socialPackage = "com.imo.android.imoim";
                    shareToApp(context, socialPackage, content);
                    break;
                case "snapchat":
                    socialPackage = "com.snapchat.android";
                    shareToApp(context, socialPackage, content);
                    break;
                case "hangout":
                    socialPackage = "com.google.android.talk";
                    shareToApp(context, socialPackage, content);
                    break;
                case "skype":
                    socialPackage = "com.skype.raider";
                    shareToApp(context, socialPackage, content);
                    break;
                case "BBM":
                    socialPackage = "com.bbm";
                    shareToApp(context, socialPackage, content);
                    break;
                case "tumbler":
                    socialPackage = "com.tumblr";
                    shareToApp(context, socialPackage, content);
                    break;
                case "twitter":
                    socialPackage = "com.twitter.android";
                    shareToApp(context, socialPackage, content);
                    break;
                case "kick":
                    socialPackage = "kik.android";
                    shareToApp(context, socialPackage, content);
                    break;
                case "pinterest":
                    socialPackage = "com.pinterest";
                    shareToApp(context, socialPackage, content);
                    break;
                case "vk":
                    socialPackage = "com.vkontakte.android";
                    shareToApp(context, socialPackage, content);
                    break;
                case "flicker":
                    socialPackage = "com.yahoo.mobile.client.android.flickr";
                    shareToApp(context, socialPackage, content);
                    break;
                case "plus":
                    socialPackage = "com.google.android.apps.plus";
                    shareToApp(context, socialPackage, content);
                    break;
                case "gmail":
                    socialPackage = "com.google.android.gm";
                    shareToApp(context, socialPackage, content);
                    break;
                case "all":
                // The default shares the fall-through with "all", so a misspelt key still offers a
                // full chooser rather than failing.
                default:
                    shareToAll(context, content);
                    break;
            }


            try {
                // Logged even when the target app was missing and shareToApp showed nothing,
                // because shareToApp catches its own errors.
                AppHelper.logEvent("Referral", "User shared referal url", package_, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts OnBoardingMainActivity with the "fromCardView" extra. handleDeepLink and onResume use
     * this as the entry point for premium links and the "showPremium" flag.
     */
    void openPremiumOnboarding(String ad) {
        try {

            Intent intent = new Intent(this, OnBoardingMainActivity.class);
            intent.putExtra("fromCardView", "fromCardView");
            startActivity(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void onVideoLoaded(String code, String title, VideoItem video) {

    }

    /**
     * Wraps the base context with the saved locale so resources resolve in that language from the
     * very first inflation. The language comes from the default preferences file with "en" as
     * fallback, whereas onCreate reads the package-named file.
     */
    @Override
    protected void attachBaseContext(Context base) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
            // Any string becomes a bare language Locale. For example, "fr" gives French with no
            // country variant.
            String languageToLoad = prefs.getString("languageset", "en");
            Locale locale = new Locale(languageToLoad);
            super.attachBaseContext(LocaleWrapper.wrap(base, locale));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the store price of the lifetime premium SKU and caches it for display. It runs from
     * the billing setup callback, so prefs must already be assigned, which onCreate does before
     * starting the connection. AppHelper.premiumSku is also what premium deep links and onResume
     * pass to openPremiumOnboarding.
     */
    public void loadPremiumPrice() {
        try {

            // The SKU id can be overridden through "lifeTime_premiumId"; otherwise the built-in id
            // is used.
            AppHelper.premiumSku = prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios3");
            List<String> skuList = new ArrayList<>();
            skuList.add(AppHelper.premiumSku);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            // The reply arrives asynchronously, and on failure nothing is written. Earlier cached
            // prices in "monthlyPrice" and "price_macro" then stay in use.
            billingClient.querySkuDetailsAsync(
                    params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                            try {
                                // Only an OK response with a non-null list is read. Other response
                                // codes leave AppHelper.premiumPrice unchanged.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {

                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();

                                            Log.d("ewfaawe", "sku: " + sku);
                                            Log.d("ewfaawe", "price: " + price);

                                            // The amount is in micros, one millionth of the
                                            // currency unit. For example, a price of 4.99 is
                                            // stored as the string "4990000".
                                            String priceMacro = String.valueOf(skuDetails.getPriceAmountMicros());

                                            // The reply can contain several SKUs in principle, so
                                            // only the one matching the requested id updates the
                                            // cache.
                                            if (sku.equals(AppHelper.premiumSku)) {
                                                AppHelper.premiumPrice = price;
                                                prefs.edit().putString("monthlyPrice", price).apply();
                                                AppHelper.priceMacro = priceMacro;
                                                prefs.edit().putString("price_macro", priceMacro).apply();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the course visibility document and stores its raw body as "courseVisibility".
     * onCreate calls this only when a network is reported. A failure leaves any earlier stored
     * value in place.
     */
    public void fetchCourses() {
        try {

            String couseUrlLink = "https://forking.appvendor.example/app-console/get-learn-series-apps-list-api.php?appname=list" + appHelper.getCoursesQuery(this) + "&appname=list";
            Log.d("afwefawe", "courses: " + couseUrlLink);

            // appHelper.getClient() supplies the shared async HTTP client, so appHelper must exist
            // before this call.
            appHelper.getClient().get(MainActivity.this, couseUrlLink, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {

                        // Decoded with the platform default charset and stored unparsed, so
                        // readers of "courseVisibility" must handle any format the server returns.
                        String data = new String(response);
                        getSharedPreferences(getPackageName(), MODE_PRIVATE)
                                .edit()
                                .putString("courseVisibility", data)
                                .apply();
                        Log.d("afwefawe", "data is: " + data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Processes one purchase reported by onPurchasesUpdated. A PURCHASED item is acknowledged if
     * needed, and the welcome dialog appears only when it is the first premium grant in this
     * process. Any PURCHASED item, whether or not its SKU mentions premium, sets isPremium and
     * "premiumapp" further down. A PENDING item only shows an explanation, and other states are
     * ignored.
     */
    void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Play Billing requires purchases to be acknowledged. Already acknowledged ones
                // are skipped, so this is a no-op when the same purchase is reported again.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseAckListener);
                }
                // The same bracketed list string as in restorePurchases. The premium test matches
                // the substring anywhere in the SKU ids.
                String purchaseData = purchase.getSkus().toString();
                if (purchaseData != null && !purchaseData.isEmpty()) {
                    if (purchaseData.contains("premium")) {
                        try {

                            // isPremium is set before the dialog is built, so a second callback
                            // for the same purchase skips the dialog instead of stacking another
                            // one.
                            if (!AppHelper.isPremium) {
                                AppHelper.isPremium = true;

                                // The dialog cannot be cancelled, so the user must press OK. That
                                // press restarts the activity, which brings in the premium theme.
                                new AlertDialog.Builder(MainActivity.this)
                                        .setCancelable(false)
                                        .setTitle(ketorecipes.vegetarian.R.string.welcome_premium)
                                        .setMessage(ketorecipes.vegetarian.R.string.welcome_premium_message)
                                        .setPositiveButton(getString(ketorecipes.vegetarian.R.string.ok_button), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                try {
                                                    AppHelper.isPremium = true;
                                                    prefs.edit().putBoolean("premiumapp", true).apply();

                                                    // Restarting MainActivity with NEW_TASK and
                                                    // CLEAR_TOP re-runs onCreate. There "premiumapp"
                                                    // selects the premium theme before any view is
                                                    // inflated.
                                                    Intent mStartActivity = new Intent(MainActivity.this, MainActivity.class);
                                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    mStartActivity.putExtra("target", "none");
                                                    finish();
                                                    startActivity(mStartActivity);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                        .create()
                                        .show();
                            }

                            AppHelper.isPremium = true;

                            prefs.edit().putBoolean("premiumapp", true).apply();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // This block sits outside the SKU check, so every PURCHASED item reaches it.
                try {
                    AppHelper.isPremium = true;
                    prefs.edit().putBoolean("premiumapp", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    AppHelper.logEvent("Premium purchased", AppHelper.defaultCategory, "PREMIUM", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // A pending purchase grants nothing. The user is only told to wait, and the grant
                // happens when a later update reports it as PURCHASED.
                new AlertDialog.Builder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle("Sorry, Your purchase is still pending")
                        .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                        .setPositiveButton(getString(ketorecipes.vegetarian.R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        })
                        .create()
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Billing callback for purchase flows and pending-purchase completions. Only an OK result with
     * a non-null list is processed; for example, a user cancellation or an error code leaves state
     * unchanged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            // Purchases are handled one by one in list order. Each may open a dialog, and only the
            // first premium grant in this process does.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);

                }
            } else {
                billingResult.getResponseCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports whether the legacy active-network info says a connection is up. Any exception
     * returns true, so callers go ahead and attempt network work when the check itself fails.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            // Because errors count as online, this method never returns false from the catch
            // branch.
            return true;
        }

    }

    /**
     * Routes one in-app link. It first rewrites two known prefixes to "applinks.example" and takes
     * an optional display name for titles. It then dispatches on the first matching path fragment
     * in the order tested. Links without that host, and unknown paths on it, go to
     * openUrlExternally. A malformed link ends in an exception that the outer catch swallows, so
     * nothing opens.
     */
    public void handleDeepLink(String deeplink, String parentCategory, Context context) {
        try {
            // The replacement drops the trailing slash of the matched prefix along with the prefix
            // itself. Later path tests must match the resulting text exactly.
            if (deeplink.contains("http://recipesite.example/")) {
                deeplink = deeplink.replace("http://recipesite.example/", "applinks.example");
            }
            if (deeplink.contains("nailartrstream://app")) {
                deeplink = deeplink.replace("nailartrstream://app", "applinks.example");
            }
            String parent = parentCategory;

            try {
                if (deeplink.contains("catdisplayname=")) {

                    // Everything after the first "catdisplayname=" is URL-decoded, including any
                    // later parameters. For example, "…catdisplayname=Easy%20Cakes" gives "Easy
                    // Cakes", which becomes the webview title.
                    parent = URLDecoder.decode(deeplink.split("catdisplayname=")[1]);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AppHelper.logEvent("Deeplink", deeplink, AppHelper.defaultCategory, false);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The branches below use contains, so order matters. The first branch whose fragment
            // appears anywhere in the link wins.
            if (deeplink.contains("applinks.example")) {
                if (deeplink.contains("applinks.example/referralurl/")) {
                    // sources[1] is the text between the pattern's first and second match. A link
                    // where the pattern does not occur gives a single piece and lands in the throw
                    // below.
                    String[] sources = UrlPatterns.referralPattern.split(deeplink);

                    if (sources != null && sources.length > 1) {
                        String destinationUrl = sources[1];
                        Intent intent = new Intent(context, MainActivity.class);

                        intent.putExtra("fragment", "webview");
                        Bundle args = new Bundle();
                        args.putString("url", destinationUrl);
                        try {
                            args.putString("title", context.getString(ketorecipes.vegetarian.R.string.referFriendsTitle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // "#noparams" anywhere in the destination sets "params" to false for the
                        // webview.
                        if (sources[1].contains("#noparams")) {
                            args.putBoolean("params", false);
                        } else {
                            args.putBoolean("params", true);
                        }
                        args.putBoolean("referal", true);
                        args.putString("title", parent != null && !parent.isEmpty() ? parent : AppHelper.defaultTitle);
                        intent.putExtra("args", args);

                        context.startActivity(intent);
                    } else {
                        throw new Exception();
                    }

                } else if (deeplink.contains("applinks.example/share/")) {
                    // The share branch expects "<service>/<text>" after the pattern. For example,
                    // "whatsapp/Hello" shares "Hello" through shareToSocial's "whatsapp" entry.
                    String[] sources = UrlPatterns.sharePattern.split(deeplink);
                    if (sources != null && sources.length > 1) {
                        // Fewer than two slash-separated pieces (for example, just "whatsapp")
                        // does nothing and throws nothing.
                        String[] app = sources[1].split("/");
                        if (app != null && app.length > 1) {
                            // replace removes every occurrence of "<service>/", not just the
                            // leading one, so the same text repeated inside the message is also
                            // stripped.
                            shareToSocial(context, app[0], sources[1].replace(app[0] + "/", ""));
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (deeplink.contains("applinks.example/category/")) {
                    // A category link needs a segment after the name. For example, "cakes/1" opens
                    // category "cakes", while a bare "cakes" does nothing.
                    String[] sources = UrlPatterns.categoryPattern.split(deeplink);
                    if (sources != null && sources.length > 1) {
                        // The first segment serves as both the category code and its display name.
                        String[] categories = sources[1].split("/");
                        if (categories != null && categories.length > 1) {

                            String category = categories[0];
                            String name = category;

                            openCategory(category, name, false, true);
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (deeplink.contains("applinks.example/article/")) {
                    // Same rule as categories: "123/x" opens article "123", and a bare "123" does
                    // nothing. The call passes false, so the open counts toward the free-user skip
                    // rule.
                    String[] sources = UrlPatterns.articlePattern.split(deeplink);
                    if (sources != null && sources.length > 1) {
                        String[] articles = sources[1].split("/");
                        if (articles != null && articles.length > 1) {
                            String articleLink = articles[0];
                            openArticle(articleLink, false);
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (deeplink.contains("applinks.example/articles")) {
                    try {
                        openArticle("", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (deeplink.contains("applinks.example/buypremium") || deeplink.contains("applinks.example/premium")) {
                    try {

                        openPremiumOnboarding(AppHelper.premiumSku);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (deeplink.contains("applinks.example/openurl/")) {

                    // Opens the URL in the in-app webview by starting this activity again with
                    // "fragment" set to "webview". onCreate reads that extra and navigates to
                    // webViewFragment with these args.
                    String[] sources = UrlPatterns.openUrlPattern.split(deeplink);
                    if (sources != null && sources.length > 1) {
                        Intent intent = new Intent(context, MainActivity.class);

                        intent.putExtra("fragment", "webview");
                        Bundle args = new Bundle();
                        args.putString("url", sources[1]);
                        args.putBoolean("params", !sources[1].contains("#noparams"));
                        args.putString("title", parent != null && !parent.isEmpty() ? parent : AppHelper.defaultTitle);
                        intent.putExtra("args", args);

                        context.startActivity(intent);
                    } else {
                        throw new Exception();
                    }


                } else if (deeplink.contains("applinks.example/openurl2/")) {

                    // The openurl2 form behaves like openurl but splits on its own pattern. An
                    // "openurl2/" link does not contain "openurl/", so it reaches this branch and
                    // not the one above.
                    String[] sources = UrlPatterns.openUrl2Pattern.split(deeplink);
                    if (sources != null && sources.length > 1) {
                        Intent intent = new Intent(context, MainActivity.class);

                        intent.putExtra("fragment", "webview");
                        Bundle args = new Bundle();
                        args.putString("url", sources[1]);
                        args.putBoolean("params", !sources[1].contains("#noparams"));
                        args.putString("title", parent != null && !parent.isEmpty() ? parent : AppHelper.defaultTitle);
                        intent.putExtra("args", args);

                        context.startActivity(intent);
                    } else {
                        throw new Exception();
                    }


                } else if (deeplink.contains("applinks.example/openurlexternally/")) {
                    String[] sources = UrlPatterns.openUrlExternallyPattern.split(deeplink);
                    if (sources != null && sources.length > 1) {
                        this.openUrlExternally(sources[1], context);
                    } else {
                        throw new Exception();
                    }

                } else if (deeplink.contains("applinks.example/review")) {
                    Intent goToMarket;
                    try {
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        Toast.makeText(context, context.getString(ketorecipes.vegetarian.R.string.review_on_play), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        context.startActivity(goToMarket);
                    } catch (Exception ignored) {
                    }
                } else if (deeplink.contains("applinks.example/feedback")) {

                    // Feedback opens the webview with "feedback" set to true, an empty URL and a
                    // fixed title. The webview fragment is expected to build its own content.
                    Intent intent = new Intent(context, MainActivity.class);

                    intent.putExtra("fragment", "webview");
                    Bundle args = new Bundle();
                    args.putBoolean("feedback", true);
                    args.putString("url", "");
                    args.putString("title", "Feedback");
                    intent.putExtra("args", args);

                    context.startActivity(intent);

                } else if (deeplink.contains("applinks.example/goback")) {
                    // Only works when context is an Activity. Any other context throws
                    // ClassCastException, which is caught.
                    try {
                        ((Activity) context).onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other path on the app host is treated as an external URL.
                    this.openUrlExternally(deeplink, context);
                }
            } else {
                // Links with no recognised host reach the browser as well, unless they carry the
                // dropped scheme.
                this.openUrlExternally(deeplink, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts SecondMainActivity on the article fragment with the given id (empty for the list),
     * posted 10 ms later on the current thread's looper. Premium users and push opens
     * (openSubCategory true) are never suppressed, but they still advance adClickCounter. The open
     * is logged whether or not it launches.
     */
    public void openArticle(String itemId, boolean openSubCategory) {
        try {
            // Every third non-push article open by a free user is not launched here.
            boolean languagehome = false;
            try {
                if (!AppHelper.isPremium) {
                    // Trace for a free user: counter 2 gives 2 % 3 = 2, so it launches and the
                    // counter becomes 3. The next non-push open gives 3 % 3 = 0, so it is
                    // suppressed and the counter becomes 4.
                    if (openSubCategory || adClickCounter % 3 != 0) {
                        try {
                            languageChecked = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        languageChecked = false;
                        languagehome = true;
                    }
                }
                // Incremented on every call, premium or push included, so those opens shift which
                // later free open is skipped.
                adClickCounter++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // new Handler() binds to the calling thread's looper. Callers must be on a looper
            // thread, which in this class is the main thread.
            Handler handler = new Handler();
            final String finalItemId = itemId;
            final boolean finalOpen = openSubCategory;
            boolean finalLanguagehome = languagehome;
            // Stored in the shared field even when it is not posted. Nothing in this class posts a
            // suppressed runnable later.
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        intent.putExtra("articlefragment", true);
                        intent.putExtra("id", finalItemId);
                        intent.putExtra("push", finalOpen);
                        MainActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Suppressed opens simply do nothing visible. The user stays on the current screen.
            if (!finalLanguagehome) {
                handler.postDelayed(pendingRunnable, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the first try, so the event is recorded even if building the launcher
        // failed.
        try {
            AppHelper.logEvent("Article page opened", itemId, "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts SecondMainActivity on the video list fragment for a category code or tag, posted 10
     * ms later. Unlike openArticle it has no premium or push exemption. It shares adClickCounter
     * with openArticle, so mixed article and category opens together decide which call is skipped.
     * For example, an article at 2 launches and a category at 3 does not.
     */
    public void openCategory(String itemId, String cat_name, boolean tag, boolean sliding_window) {
        try {
            Log.d("itemopen", "the code is: " + itemId);
            Log.d("itemopen", "the effect_name is: " + cat_name);

            // Every third category open is not launched here.
            boolean languagehome = false;
            try {

                // Every third call, counted jointly with openArticle, is suppressed here for every
                // user.
                if (adClickCounter % 3 != 0) {
                    try {
                        languageChecked = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    languageChecked = false;
                    languagehome = true;
                }

                adClickCounter++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Handler handler = new Handler();
            final String finalItemId = itemId;
            final String finalCat_name = cat_name;
            final boolean finalTag = tag;
            boolean finalLanguagehome = languagehome;
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // "tag" tells the target fragment whether finalItemId is a tag name (from
                        // "/tags" links) or a category code. "sliding" is always the string
                        // "true".
                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        intent.putExtra("videofragment", true);
                        intent.putExtra("code", finalItemId);
                        intent.putExtra("name", finalCat_name);
                        intent.putExtra("sliding", "true");
                        intent.putExtra("tag", finalTag);
                        MainActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Like openArticle, a suppressed open leaves the runnable stored but unposted.
            if (!finalLanguagehome) {
                handler.postDelayed(pendingRunnable, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every result is passed to the superclass unchanged, including the in-app update flow's
     * request code 167.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Set to true on the first back press on the track home tab. Nothing in this class sets it
     * back to false, so from then on back presses on that tab show the exit dialog directly.
     */
    boolean exitAttempted = false;
    BottomNavigationView bottomNav;

    /**
     * Back handling depends on the selected tab. On track home, back asks to exit, deferred by 1
     * ms the first time. On newHome or the onboarding entry, back switches to track home. On other
     * tabs, normal back navigation applies. If anything throws, for example because bottomNav is
     * null, it falls back to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        try {

            Log.d("backitem", "inside top exitAttempeted : " + exitAttempted);
            // Trace: first back on track home finds exitAttempted false and takes this branch. A
            // second back finds it true, fails the next two tests (track home is selected) and
            // reaches the final else, which shows the dialog at once.
            if ((bottomNav.getSelectedItemId() == ketorecipes.vegetarian.R.id.newTrackHomeFragment && !exitAttempted)) {

                Log.d("backitem", "inside first");
                exitAttempted = true;
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showExitDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                try {
                    // The 1 ms delay posts the dialog to the end of the current message queue
                    // instead of showing it inside the back event.
                    new Handler().postDelayed(pendingRunnable, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (bottomNav.getSelectedItemId() == ketorecipes.vegetarian.R.id.newHome || bottomNav.getSelectedItemId() == ketorecipes.vegetarian.R.id.onBoardingMainActivity) {

                Log.d("backitem", "inside second");
                // Both the menu selection and the controller are moved to track home, so the
                // highlighted item and the visible destination stay in step.
                bottomNav.setSelectedItemId(ketorecipes.vegetarian.R.id.newTrackHomeFragment);
                navController.navigate(ketorecipes.vegetarian.R.id.newTrackHomeFragment, null);
            } else if (bottomNav.getSelectedItemId() != ketorecipes.vegetarian.R.id.newTrackHomeFragment) {

                Log.d("backitem", "inside third");
                // Any tab other than track home, newHome or onboarding gets ordinary back
                // behaviour.
                super.onBackPressed();
            } else {
                Log.d("backitem", "inside fourth");
                try {
                    showExitDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback for any failure above: behave like a plain activity and go back.
            super.onBackPressed();
        }
    }

    /**
     * Static, so the splash request is made at most once per process even when the activity is
     * recreated. It is set only when a task actually starts.
     */
    static boolean feedRequested;

    /**
     * Fetches and shows the promotional splash for the home page. doInBackground only builds the
     * URL, onPostExecute starts the Ion request on the main thread, and the callback chooses one
     * splash and prepares the dialog. The dialog is shown only after its image loads and only if
     * the user is still on newHome and the activity is not paused. Tapping its button or image
     * records the message in "messageSplash" so it is not offered again unless marked unlimited.
     */
    public class SplashFetchTask extends AsyncTask<Void, Void, Void> {

        String splashMessage = "";
        String splashType = "";
        String splashUrl;
        String splashUrlTarget = "";
        String splashFragment = "";
        String splashImage = "";
        String splashButton = "";

        String mainTitle;
        /**
         * Stays false unless the chosen splash is new or unlimited. It is the last gate before the
         * dialog is built.
         */
        Boolean showSplash = false;

        SplashFetchTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on a background thread and only prepares splashUrl. It touches prefs, so the task
         * must start after onCreate assigns that field, as the execute call at the end of onCreate
         * does.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The query string comes from appHelper, and "&apppage=home" tells the server
                // which page is asking.
                splashUrl = "https://appvendor.example/splash.php" + appHelper.getQueryParams(getApplicationContext());
                splashUrl = splashUrl + "&apppage=home";
                // "&pass=1" is added on the very first launch only, because the flag is cleared as
                // soon as it is read.
                if (prefs.getBoolean("firstAppLaunch", true)) {
                    splashUrl = splashUrl + "&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch", false).apply();
                }

            } catch (Exception ex) {
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. From here on every step returns early on
         * missing data, so partial replies never show a half-filled dialog.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {

                // The request times out after 60000 ms (60 s) and sends the color string resource
                // as a "bolton" header.
                Ion.with(getApplicationContext()).load(splashUrl).setTimeout(60000)
                        .setHeader("bolton", getString(ketorecipes.vegetarian.R.string.colour)).asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception error, JsonObject response) {
                                try {

                                    Log.e("splash_url", "result : " + response);


                                    JsonObject splash = null;

                                    try {

                                        // "messageSplash" holds a " | "-joined history, for
                                        // example "empty | Summer sale". The contains test is a
                                        // substring match, so a message that is part of an earlier
                                        // one (such as "Summer") also counts as shown. If an entry
                                        // has no "message", contains(null) throws and the catch
                                        // falls back to the single "splash" object.
                                        JsonArray splashes = response.getAsJsonArray("splashes");

                                        // Picks the first splash not shown yet, or one marked unlimited.
                                        for (int i = 0; i < splashes.size(); i++) {

                                            String message = null;
                                            try {
                                                message = splashes.get(i).getAsJsonObject().get("message").getAsString();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            String unlimited = "";

                                            try {
                                                unlimited = splashes.get(i).getAsJsonObject().get("unlimited").getAsString();
                                            } catch (Exception ex) {
                                            }

                                            // Only the exact string "true" in "unlimited"
                                            // overrides the shown-before test. The first
                                            // qualifying entry in array order wins.
                                            if (!prefs.getString("messageSplash", "empty").contains(message) || (unlimited != null && unlimited.equals("true"))) {
                                                splash = splashes.get(i).getAsJsonObject();
                                                break;
                                            }
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        // Used when the reply has no "splashes" array or the loop
                                        // throws. If the reply itself is null this also throws,
                                        // and the outermost catch ends the callback.
                                        splash = response.getAsJsonObject("splash");
                                    }

                                    // message, image, button and type are all required. If any is
                                    // missing, or no entry qualified and splash is still null, the
                                    // method returns without a dialog.
                                    try {
                                        splashMessage = splash.get("message").getAsString();
                                        splashImage = splash.get("image").getAsString();
                                        splashButton = splash.get("button").getAsString();
                                        mainTitle = "0";
                                        splashType = splash.get("type").getAsString();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        return;
                                    }

                                    try {
                                        if (splashType.contains("http://recipesite.example/")) {
                                            splashType = splashType.replace("http://recipesite.example/", "applinks.example");
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                    try {
                                        // Type matching ignores case. A "url" splash must carry
                                        // "url" and an "inapp" splash must carry "fragment", or
                                        // the callback returns. Other types, such as "display",
                                        // need no extra field.
                                        if (splashType != null && !splashType.equals("null") && !splashType.isEmpty()) {
                                            if (splashType.toLowerCase().equals("url")) {
                                                splashUrlTarget = splash.get("url").getAsString();
                                            } else if (splashType.toLowerCase().equals("inapp")) {
                                                splashFragment = splash.get("fragment").getAsString();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        return;
                                    }


                                    try {
                                        // Repeats the shown-before test for the chosen splash. A
                                        // fallback splash without an "unlimited" key throws here
                                        // only when its message was already shown, and the catch
                                        // then leaves showSplash false.
                                        if (!prefs.getString("messageSplash", "empty").contains(splashMessage) || splash.get("unlimited").getAsString().equals("true")) {
                                            showSplash = true;
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    try {

                                        // Returning here ends the flow for this process, since
                                        // feedRequested is already true and no other fetch is
                                        // made.
                                        if (!showSplash)
                                            return;

                                        // Built against this activity, so onPause must dismiss it
                                        // if it is showing.
                                        splashDialog = new Dialog(MainActivity.this);
                                        try {
                                            splashDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        splashDialog.setCancelable(true);
                                        try {
                                            splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        // The layout must provide all five ids looked up below. A
                                        // missing one gives null, and the first use throws into
                                        // the catch around this block.
                                        splashDialog.setContentView(ketorecipes.vegetarian.R.layout.flash_dialog_new);
                                        final ImageView flashButton = splashDialog.findViewById(ketorecipes.vegetarian.R.id.flashButton);
                                        ImageView flashImage = splashDialog.findViewById(ketorecipes.vegetarian.R.id.imageFlash);
                                        TextView textFlash = splashDialog.findViewById(ketorecipes.vegetarian.R.id.textFlash);
                                        TextView buttonFlash = splashDialog.findViewById(ketorecipes.vegetarian.R.id.buttonText);
                                        ImageView flashClose = splashDialog.findViewById(ketorecipes.vegetarian.R.id.flashClose);
                                        textFlash.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "Roboto-Regular.ttf"));
                                        textFlash.setText(splashMessage);
                                        buttonFlash.setText(splashButton);

                                        try {
                                            buttonFlash.setTypeface(getRobotoTypeface(getApplicationContext()));
                                            textFlash.setTypeface(getRobotoTypeface(getApplicationContext()));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        try {
                                            flashImage.setClipToOutline(true);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }


                                        try {


                                            Log.e("splash_url", "resourse start" + " image: " + splashImage);

                                            // The dialog is shown once the image has loaded.
                                            Picasso.get().load(splashImage).into(flashImage, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onError(Exception e) {
                                                    Log.e("splash_url", "resourse failed");
                                                }

                                                @Override
                                                public void onSuccess() {

                                                    try {
                                                        Log.e("splash_url", "resourse ready");

                                                        // The dialog is shown only if the user is still on
                                                        // newHome and onPause has not run. Navigating away
                                                        // or backgrounding during the image load skips it
                                                        // for the rest of the process.
                                                        if (bottomNav.getSelectedItemId() == ketorecipes.vegetarian.R.id.newHome && !paused) {
                                                            splashDialog.show();
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Logged after every successful image load,
                                                    // including loads where the test above skipped the
                                                    // dialog.
                                                    try {
                                                        AppHelper.logEvent("Splash dialog shown", splashMessage, "AppVersion: " + appHelper.appVersion, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            Log.e("splash_url", "resourse" + " end after image ");

                                            // Closing with the X does not record the message, so
                                            // the same splash can appear again in a later process.
                                            flashClose.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        splashDialog.cancel();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        AppHelper.logEvent("Splash dialog Cancelled", splashMessage, "AppVersion: " + appHelper.appVersion, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });


                                            flashButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {

                                                        try {

                                                            // Appends to the history. For example, "empty" plus
                                                            // "Summer sale" gives "empty | Summer sale", which
                                                            // SplashFetchTask's selection loop later matches by
                                                            // substring.
                                                            prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + splashMessage).apply();

                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }

                                                        try {
                                                            AppHelper.logEvent("Splash dialog clicked", splashMessage, "AppVersion: " + appHelper.appVersion, false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        // The type was already checked before the dialog was
                                                        // built, so this repeats that guard for the click.
                                                        if (splashType != null && !splashType.equals("null") && !splashType.isEmpty()) {
                                                            if (splashType.toLowerCase().equals("display")) {
                                                                try {
                                                                    splashDialog.cancel();
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            } else if (splashType.toLowerCase().equals("url")) {

                                                                try {
                                                                    // The same target may pass both this test and the
                                                                    // next one only if it is non-empty. The contains
                                                                    // checks make them mutually exclusive.
                                                                    if (splashUrlTarget != null && splashUrlTarget.contains("applinks.example")) {
                                                                        handleDeepLink(splashUrlTarget, "", MainActivity.this);
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }

                                                                try {
                                                                    // External targets open with a plain ACTION_VIEW,
                                                                    // not openUrlExternally, so the scheme filter there
                                                                    // does not apply.
                                                                    if (splashUrlTarget != null && !splashUrlTarget.isEmpty() && !splashUrlTarget.contains("applinks.example")) {
                                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                                        i.setData(Uri.parse(splashUrlTarget));
                                                                        startActivity(i);
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }

                                                                try {
                                                                    splashDialog.cancel();
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }

                                                            } else if (splashType.toLowerCase().equals("inapp")) {
                                                                try {
                                                                    if (splashFragment != null && !splashFragment.isEmpty()) {
                                                                        if (splashFragment.contains("instacam://app")) {
                                                                            splashFragment = splashFragment.replace("instacam://app", "applinks.example");
                                                                        }

                                                                        if (splashFragment.contains("applinks.example")) {
                                                                            handleDeepLink(splashFragment, "", MainActivity.this);
                                                                        }

                                                                        try {
                                                                            splashDialog.cancel();
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }


                                                                    } else {
                                                                        // An empty fragment still closes the dialog, and the
                                                                        // click remains recorded.
                                                                        try {
                                                                            splashDialog.cancel();
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                    }


                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }


                                                        }


                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            // The image is a second tap target with the same
                                            // behaviour as the button. Keep the two handlers in
                                            // step when changing either one.
                                            flashImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {

                                                        try {

                                                            prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + splashMessage).apply();

                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }

                                                        try {
                                                            AppHelper.logEvent("Splash dialog clicked", splashMessage, "AppVersion: " + appHelper.appVersion, false);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        if (splashType != null && !splashType.equals("null") && !splashType.isEmpty()) {
                                                            if (splashType.toLowerCase().equals("display")) {
                                                                try {
                                                                    splashDialog.cancel();
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            } else if (splashType.toLowerCase().equals("url")) {

                                                                try {
                                                                    if (splashUrlTarget != null && splashUrlTarget.contains("applinks.example")) {
                                                                        handleDeepLink(splashUrlTarget, "", MainActivity.this);
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }

                                                                try {
                                                                    if (splashUrlTarget != null && (!splashUrlTarget.isEmpty()) && !splashUrlTarget.contains("applinks.example")) {
                                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                                        i.setData(Uri.parse(splashUrlTarget));
                                                                        startActivity(i);
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }

                                                                try {
                                                                    splashDialog.cancel();
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }

                                                            } else if (splashType.toLowerCase().equals("inapp")) {
                                                                try {
                                                                    if (splashFragment != null && !splashFragment.isEmpty()) {

                                                                        try {
                                                                            if (splashFragment.contains("instacam://app")) {
                                                                                splashFragment = splashFragment.replace("instacam://app", "applinks.example");
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }


                                                                        if (splashFragment.contains("applinks.example")) {
                                                                            handleDeepLink(splashFragment, "", MainActivity.this);
                                                                        }

                                                                        try {

                                                                            splashDialog.cancel();
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }

                                                                    } else {
                                                                        try {
                                                                            splashDialog.cancel();
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }

                                                            }
                                                        }


                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });


                                        } catch (Exception e) {
                                            Log.e("splash_url", "resourse error: " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        Log.e("splash_url", "resourse error: " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the analytics tracker held by appHelper. It also resets the static paging state to
     * page 1 so the next instance starts listing from the first page.
     */
    @Override
    protected void onDestroy() {
        try {
            appHelper.tracker.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // PageState.currentPage is static, so without this reset a recreated activity would
            // continue from the old page.
            PageState.currentPage = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * true between onPause and onResume. The splash image callback reads it so it does not show
     * the dialog while the activity is in the background.
     */
    private boolean paused = false;

    /**
     * Marks the activity paused and dismisses a showing splash. This way the dialog is not left
     * attached to a window that may be going away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            paused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Dismiss is used rather than cancel, so no cancel listener fires and the message is
            // not recorded.
            if (splashDialog != null) {
                if (splashDialog.isShowing()) {
                    splashDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on every return to the screen. It moves off the onboarding tab, consumes the one-shot
     * "showPremium" request, clears paused, and resumes any immediate update already in progress.
     * prefs and bottomNav are assigned in onCreate, which runs first.
     */
    @Override
    protected void onResume() {

        try {
            // The onboarding entry is a launcher for another activity, so coming back from it
            // lands the user on newHome instead of leaving that tab selected.
            if (bottomNav.getSelectedItemId() == ketorecipes.vegetarian.R.id.onBoardingMainActivity) {
                bottomNav.setSelectedItemId(ketorecipes.vegetarian.R.id.newHome);
                navController.navigate(ketorecipes.vegetarian.R.id.newHome, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // The flag is cleared before opening onboarding, so it fires once even if onboarding
            // returns here straight away.
            if (prefs.getBoolean("showPremium", false)) {
                prefs.edit().putBoolean("showPremium", false).apply();

                openPremiumOnboarding(AppHelper.premiumSku);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            paused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();

        try {
            // updateManager exists only when onCreate found this version code not yet recorded.
            if (updateManager != null) {
                updateManager.getAppUpdateInfo().addOnSuccessListener(info -> onUpdateResume(info));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Created in onCreate only while "updateVersionCode" differs from the installed version code,
     * and null otherwise. onUpdateAvailable and onUpdateResume both use it.
     */
    AppUpdateManager updateManager = null;

    /**
     * Startup in a fixed order. Theme and locale are set before super.onCreate and setContentView
     * so inflation uses them. Navigation is chosen and trimmed next. After that come intent
     * extras, billing, analytics and network fetches, and finally deep links or the splash
     * request. Several later steps need bottomNav, navController, prefs and appHelper, which are
     * assigned along the way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // A local variable that shadows the prefs field, which is still null at this point.
            // The same applies to the local at the schedulePremiumNotify step below.
            SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            boolean premiumapp = prefs.getBoolean("premiumapp", false);
            if (premiumapp) {
                setTheme(ketorecipes.vegetarian.R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String languageToLoad = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(languageToLoad);
            // English needs no change. For other languages setAppLocale applies the change only if
            // the current configuration locale is English.
            if (!languageToLoad.equals("en"))
                setAppLocale(this, locale);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Must follow setTheme, because the theme is applied when the window and its content are
        // created.
        super.onCreate(savedInstanceState);
        setContentView(ketorecipes.vegetarian.R.layout.activity_main_fragmented);


        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            SharedPreferences getPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // Trace: with nothing stored, 0 differs from an installed version code of 42, so Play
            // is asked. If Play reports an update, onUpdateAvailable stores 42 and the check stops
            // until the version code changes. If Play reports none, nothing is stored and the
            // check runs again next launch.
            boolean versionUpdateNotShown = getPrefs.getInt("updateVersionCode", 0) != versionCode;
            if (versionUpdateNotShown) {
                // Creates instance of the manager.
                updateManager = AppUpdateManagerFactory.create(this);
                updateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(result -> onUpdateAvailable(versionCode, result));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // Reset on every create, so a value set in an earlier session is not carried into this
            // one.
            preferences.edit().putBoolean("premiumFromSettings", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            Log.d("notifyreceive", preferences.getString("notifyreceive", "abc"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // Safe to call on every launch: schedulePremiumNotify enqueues only while its own flag
            // is still true.
            schedulePremiumNotify();

            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

            // Any of the three purchase or subscription flags marks "premiumTaken". Nothing here
            // ever clears it.
            if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumTaken", true).apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // These extras come from the launching intent. Each only records a flag or an
            // analytics event and does not change navigation.
            boolean fromPremiumnotify = getIntent().getBooleanExtra("enterFreeOnboarding", false);

            if (fromPremiumnotify) {
                SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                preferences.edit().putBoolean("appOpened", true).apply();

            }

            // The two premium notification extras log the same event name and differ only in the
            // "fromEnterPremium" value.
            boolean fromPremiumIntroNotify = getIntent().getBooleanExtra("fromEnterPremiumIntro", false);

            if (fromPremiumIntroNotify) {
                try {

                    Bundle analytics = new Bundle();
                    analytics.putString("language", Locale.getDefault().getLanguage());
                    analytics.putString("fromEnterPremium", "Intro");
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

                    firebaseAnalytics.logEvent("NotificationfromPremium", analytics);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage", "fromEnterPremiumIntro");
            }

            boolean fromPremiumHomeNotify = getIntent().getBooleanExtra("fromEnterPremiumHome", false);
            if (fromPremiumHomeNotify) {
                try {

                    Bundle analytics = new Bundle();
                    analytics.putString("language", Locale.getDefault().getLanguage());
                    analytics.putString("fromEnterPremium", "Home");
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

                    firebaseAnalytics.logEvent("NotificationfromPremium", analytics);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage", "fromEnterPremiumHome");
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Cancels three tagged reminder works on every launch, so they can only run while the
            // app has not been opened since they were scheduled.
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageIntro");
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageHome");
            WorkManager.getInstance(this).cancelAllWorkByTag("notEnterLastPage");
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Must succeed for later navigate calls. If the host fragment is missing,
            // navController stays null and those calls throw inside their own catches.
            navController = Navigation.findNavController(this, ketorecipes.vegetarian.R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // nextInt(3) returns 0, 1 or 2 with equal chance, and only 0 picks the keto bar for a
            // free user.
            Random random = new Random();
            int rand = random.nextInt(3);

            Log.d("fwefaewf", "random: " + rand);

            // Free users get the premium navigation bar two times out of three.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchased", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) || rand == 0) {

                bottomNav = findViewById(ketorecipes.vegetarian.R.id.nav_view_keto);
                bottomNav.setVisibility(View.VISIBLE);
                try {
                    findViewById(ketorecipes.vegetarian.R.id.nav_view).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The recipe tab is kept only for the eleven listed language codes. Any other
                // saved language, for example "ja", removes it from the keto bar.
                String language = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
                if (!language.equals("en") && !language.equals("de") && !language.equals("ar")
                        && !language.equals("fr") && !language.equals("es") && !language.equals("nl")
                        && !language.equals("it") && !language.equals("ru") && !language.equals("pl")
                        && !language.equals("fi") && !language.equals("ro")) {
                    bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.recipeItem);
                }
            } else {

                // The premium bar gets no language trimming here. Only the later package and
                // preference checks remove items from it.
                bottomNav = findViewById(ketorecipes.vegetarian.R.id.nav_view_premium);
                bottomNav.setVisibility(View.VISIBLE);
                try {
                    findViewById(ketorecipes.vegetarian.R.id.nav_view_keto).setVisibility(View.GONE);
                    findViewById(ketorecipes.vegetarian.R.id.nav_view).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Must run after bottomNav is chosen, because setupNavigation binds whichever bar was
            // assigned.
            setupNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // Search stays only in the three listed packages. The larger block below may still
            // remove it from those under other conditions.
            if (!getPackageName().equals("com.ixnonor.beautyvideos") && !getPackageName().equals("com.ixnonor.crafts") && !getPackageName().equals("com.ixnonor.hairstyles")) {
                bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.searchFragment2);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            String courseLangs = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("courseLangs", "");

            // A substring test on the stored list. For example, "fr,en" keeps the diet tab for
            // "en", while an empty list removes it for every language.
            if (!courseLangs.contains(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"))) {
                bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.dietListFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Runs for any non-English language or any listed package. Search and the article tab
            // are removed, except that the two packages tested inside keep articles for their
            // named languages. Those two are not in this list, so their branches are reached only
            // when the language is not English.
            if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("en") ||
                    getPackageName().equals("com.recipes.cookingvideos") ||
                    getPackageName().equals("learn.instruments.free") ||
                    getPackageName().equals("rstream.scarf.hijabs") ||
                    getPackageName().equals("learn.languages.free") ||
                    getPackageName().equals("songs.music.videos.stream") ||
                    getPackageName().equals("live.stream.games.esports") ||
                    getPackageName().equals("gameplay.guides.reviews.tips") ||
                    getPackageName().equals("comics.manga.reviews.toon") ||
                    getPackageName().equals("manga.comics.music.toon") ||
                    getPackageName().equals("speak.spanish.learning.apps") ||
                    getPackageName().equals("learn.drawing.tattoos") ||
                    getPackageName().equals("outfit.planner.ideas.fashion") ||
                    getPackageName().equals("short.hairstyles.steps") ||
                    getPackageName().equals("diy.recycled.craft.ideas") ||
                    getPackageName().equals("draw.cartoon.characters") ||
                    getPackageName().equals("cocktails.mixed.drinks") ||
                    getPackageName().equals("com.ixnonor.kidssongs") ||
                    getPackageName().equals("com.ixnonor.travel") ||
                    getPackageName().equals("watch.memes.funny.videos") ||
                    getPackageName().equals("book.summaries.read.novel") ||
                    getPackageName().equals("draw.anime.girl.ideas") ||
                    getPackageName().equals("car.racing.videos.bike") ||
                    getPackageName().equals("learn.draw.princess.step") ||
                    getPackageName().equals("speak.learn.french.apps") ||
                    getPackageName().equals("guided.meditation.for.work") ||
                    getPackageName().equals("app.guided.meditation.focus") ||
                    getPackageName().equals("com.ixnonor.booksummaries") ||
                    getPackageName().equals("speak.learn.korean.apps") ||
                    getPackageName().equals("ketorecipes.vegetarian") ||
                    getPackageName().equals("learn.magic.tricks") ||
                    getPackageName().equals("learn.japanese.language.speak") ||
                    getPackageName().equals("salad.recipes.weightloss") ||
                    getPackageName().equals("hiit.timers.workouts") ||
                    getPackageName().equals("yoga.weightloss.workout") ||
                    getPackageName().equals("funny.animal.videos") ||
                    getPackageName().equals("healthy.recipes.mealplans") ||
                    getPackageName().equals("jump.rope.training") ||
                    getPackageName().equals("kitty.funny.cat.videos") ||
                    getPackageName().equals("dance.weightloss.workout") ||
                    getPackageName().equals("learn.english.speaking.today") ||
                    getPackageName().equals("tasty.cake.recipe.book") ||
                    getPackageName().equals("dance.workouts.cardio.aerobic") ||
                    getPackageName().equals("low.carb.weightloss.plan") ||
                    getPackageName().equals("aerobics.workout.weightloss") ||
                    getPackageName().equals("workout.for.women.female.fitness") ||
                    getPackageName().equals("com.ixnonor.crockpotrecipes") ||
                    getPackageName().equals("home.diy.idea") ||
                    getPackageName().equals("easyworkout.workoutforwomen.homegym.beginnerexercise") ||
                    getPackageName().equals("learning.guitar.chords") ||
                    getPackageName().equals("summaries.self.help.books") ||
                    getPackageName().equals("comics.toon.superheros.daily") ||
                    getPackageName().equals("draw.glow.mandalas") ||
                    getPackageName().equals("easy.airfryer.recipes") ||
                    getPackageName().equals("com.ixnonor.lifehacks")
            ) {
                try {
                    bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.searchFragment2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // For this package the article tab survives only for ar, ru, fr, es and pl.
                    if (getPackageName().equals("com.ixnonor.ketorecipes")) {
                        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar") ||
                                getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ru") ||
                                getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr") ||
                                getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("es") ||
                                getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("pl")) {
                        } else {
                            bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.articleRead);
                        }
                    } else if (getPackageName().equals("learn.all.anime.drawing")) {
                        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar") ||
                                getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("th") ||
                                getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                        } else {
                            bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.articleRead);
                        }
                    } else {
                        bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.articleRead);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // The grouping tab is kept only when "groupingDatas" parses as JSON with a non-empty
            // home.groups array. An empty string, a missing key, an empty array or a parse error
            // all remove it.
            String groupings = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("groupingDatas", "");

            if(groupings.equals("")){
                bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.groupingFragment);

            } else {

                // The document is read again from preferences rather than reused from groupings,
                // so both reads must see the same stored value.
                JSONObject value = new JSONObject(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("groupingDatas", ""));


                if (value.has("home")) {
                    JSONObject home = value.getJSONObject("home");
                    if (home.has("groups")) {

                        JSONArray groups = home.getJSONArray("groups");
                        if (groups.length() <= 0) {
                            bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.groupingFragment);
                        }
                    } else {
                        bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.groupingFragment);
                    }
                } else {
                    bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.groupingFragment);
                }

            }

        } catch (Exception e) {
            // Parse failures also remove the tab, so a corrupt stored value hides the tab rather
            // than showing an empty one.
            bottomNav.getMenu().removeItem(ketorecipes.vegetarian.R.id.groupingFragment);
            e.printStackTrace();
        }


        // Runs outside any try, so it needs both bottomNav and navController to be set when the
        // extra is present.
        if (getIntent().getBooleanExtra("fromCourseSelect", false)) {
            bottomNav.setSelectedItemId(ketorecipes.vegetarian.R.id.dietListFragment);
            navController.navigate(ketorecipes.vegetarian.R.id.dietListFragment, null);

            Log.d("afawefaw", "inside bottom");



        }

        // a link's page opened in the app (handleDeepLink's webview intents)
        try {
            // The "args" bundle built by handleDeepLink (url, title, params, referal or feedback)
            // is passed unchanged as the webview fragment's arguments.
            if ("webview".equals(getIntent().getStringExtra("fragment"))) {
                navController.navigate(ketorecipes.vegetarian.R.id.webViewFragment, getIntent().getBundleExtra("args"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Either notification extra re-arms the static flag, so the offer can appear even in a
            // process where onCreate already cleared it.
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                oneTimeFlag = true;
            }

            if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                oneTimeFlag = true;
            }


            // The offer needs the flag, a reported network, "introductoryshow" true and no
            // premium. Each launch that passes these tests increments "appOpenedtime".
            if (oneTimeFlag && isNetworkAvailable(MainActivity.this) && getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("introductoryshow", false)
                    && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {
                // Trace: qualifying launches move the count 0 to 1 and then 1 to 2, and both show
                // the offer. The third makes it 3, and 3 < 3 is false, so the offer stops. The
                // splash check at the end of onCreate skips launches where the count is exactly 2.
                int openedTime = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0);
                openedTime = openedTime + 1;
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("appOpenedtime", openedTime).apply();
                Log.d("calendartime", "morning data is " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) + " the data : " + getString(ketorecipes.vegetarian.R.string.premium_discount));
                // The count is read back from preferences rather than from openedTime. apply()
                // updates the in-memory value at once, so the two agree.
                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) < 3) {

                    // Closing the offer restarts MainActivity in a fresh task and finishes this
                    // instance. finish() sits in finally, so it runs even if the restart fails.
                    OfferDialog.DismissListener dismissInterface = new OfferDialog.DismissListener() {
                        @Override
                        public void onDismiss(Context context) {
                            try {
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                finish();
                            }
                        }
                    };

                    // Called by the offer screen to schedule its reminder: a daily repeating
                    // RTC_WAKEUP alarm starting now, delivered as a broadcast to sendNotification.
                    PremiumOneTime.ReminderListener listener = new PremiumOneTime.ReminderListener() {
                        @Override
                        public void scheduleReminder() {

                            Log.d("calendartime", "sendOneTimeNotification is inside listener ");

                            Calendar designNotifyCal = Calendar.getInstance();
                            Log.d("calendartime", "morning " + designNotifyCal.getTimeInMillis() + " , " + designNotifyCal.getTime());


                            Intent intent = new Intent(MainActivity.this, sendNotification.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Request code 106 plus FLAG_UPDATE_CURRENT gives the same
                            // PendingIntent each time. AlarmManager replaces an alarm whose
                            // PendingIntent matches an existing one, so repeated scheduling keeps
                            // a single alarm.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 106, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // The first trigger time is the current moment, so the first broadcast
                            // fires almost at once and then about every 24 hours.
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, designNotifyCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                        }
                    };

                    try {

                        // The scheduler receives the reminder and dismiss callbacks before
                        // PremiumOneTime starts. The order matters for the offer screen to find
                        // them.
                        new OfferScheduler().setup(getPackageName(), listener, MainActivity.this, dismissInterface);

                        // The package id extra is a fixed string, not getPackageName(). The two
                        // notification extras are forwarded only when present on this intent.
                        Intent premiumIntent = new Intent(this, PremiumOneTime.class);
                        premiumIntent.putExtra("packageId", "keto.weightloss.diet.plan");

                        if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                            premiumIntent.putExtra("fromOneTimeNotifiacation", true);
                        }
                        if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                            premiumIntent.putExtra("fromOneTimeArticle", true);
                        }

                        startActivity(premiumIntent);

                        try {
                            Bundle analytics = new Bundle();
                            analytics.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

                            firebaseAnalytics.logEvent("oneTimeNotificationOpened", analytics);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Clears the static flag after the offer block, so later creates in the same process
            // skip the offer unless a notification extra re-arms it.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("introductoryshow", false)) {

                oneTimeFlag = false;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only an intent with a "link" extra replaces the empty default. A null extra value
            // would leave deepLink null.
            if (getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // From here on the field is usable. Code earlier in onCreate reads preferences through
            // getSharedPreferences because the field is still null there.
            prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Pending purchases are enabled, so PENDING states reach handlePurchase. Setting this
            // activity as listener routes every purchase update to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The setup result arrives asynchronously. Only an OK result triggers the restore on
            // the UI thread and the price lookup, and other results leave billing unused for this
            // instance.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The billing client is ready.

                        try {

                            // billing 4.0.0 calls this on its own thread; restorePurchases may show a dialog
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    restorePurchases();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {

                            // Called on the setup callback's thread. It only starts an async
                            // query, and its callback touches prefs and static AppHelper fields.
                            loadPremiumPrice();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                // A disconnect is not handled, so the client is not reconnected until a new
                // instance calls startConnection.
                @Override
                public void onBillingServiceDisconnected() {
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            createNotificationChannels();

        } catch (Exception e) {
            e.printStackTrace();
        }

        com.google.android.gms.analytics.Tracker tracker = null;
        try {
            // The cast assumes the application class is AnalyticsApplication. If it is not, the
            // cast throws, the exception is caught and appHelper receives a null tracker.
            tracker = ((AnalyticsApplication) this.getApplication()).getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // appHelper must exist before init and before the fetches below, which build their
            // URLs and clients through it.
            if (appHelper == null) {
                appHelper = new AppHelper(MainActivity.this, tracker, firebaseAnalytics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            appHelper.init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // No network test here. Without a connection Ion returns a null result and the
            // callback writes nothing.
            fetchAppLanguages();

        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            if (isNetworkAvailable(MainActivity.this)) {
                fetchCourses();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The aerobic language list is fetched only inside this one package.
            if (isNetworkAvailable(MainActivity.this) && getPackageName().equals("learn.dance.move.step")) {
                fetchAerobicLanguages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Topic subscription runs once per install's preference data. The per-language topic
            // uses the language saved at that moment, and a later language change is not
            // resubscribed here.
            if (!prefs.getBoolean("subscribed", false)) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                // The topic name is the package name plus "_" plus the language. For example, a
                // French user of "com.ixnonor.crafts" joins "com.ixnonor.crafts_fr", and
                // "subscribedTopic" records that name.
                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + prefs.getString("languageset", "en"));
                prefs.edit().putString("subscribedTopic", getPackageName() + "_" + prefs.getString("languageset", "en")).apply();
                // Leaves the plain package-name topic, so messages sent to it no longer reach
                // devices that ran this block.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getPackageName());
                String topic = "sim_" + AppHelper.defaultCategory;

                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("subscribed", true);
                editor.apply();

                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(AppHelper.topicId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // This direct call comes right after startConnection, before setup has reported.
            // restorePurchases catches its own failures, and the setup callback runs it again on
            // the UI thread once the client is ready.
            restorePurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            AppHelper.logEvent("Main Activity", "started", "", true);

        } catch (Exception ex) {
            ex.printStackTrace();

        }


        // Opens the screen a notification deep link points to.
        try {
            if (deepLink != null) {
                // "/articles" is tested before "/article/", so a link like ".../articles/5" opens
                // the list. Push opens pass true, which exempts free users from the every-third
                // skip.
                if (deepLink.contains("/articles")) {
                    openArticle("", true);
                    try {

                        Bundle analytics = new Bundle();
                        analytics.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

                        firebaseAnalytics.logEvent("notificationArticlesOpened", analytics);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (deepLink != null && deepLink.contains("/article/")) {

                    String articleLink = "";

                    try {
                        // Takes the text after the first "article/". For example,
                        // "applinks.example/article/123" gives "123". A link ending in "article/"
                        // splits into one piece, the index throws, and the list opens instead.
                        articleLink = deepLink.split("article/")[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An empty id opens the article list rather than a blank article.
                    if (articleLink != null && !articleLink.isEmpty()) {
                        openArticle(articleLink, true);
                    } else {
                        openArticle("", true);
                    }
                    try {

                        Bundle analytics = new Bundle();
                        analytics.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

                        firebaseAnalytics.logEvent("notificationArticleOpened", analytics);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (deepLink != null && !deepLink.isEmpty() && deepLink.contains("applinks.example")) {

                    // Tags are tested before categories and videos. The part after "/tags/" is
                    // URL-decoded and used as both code and name. A link with "/tags" but no
                    // "/tags/" segment throws, and the outer catch opens nothing.
                    if (deepLink.contains("/tags")) {
                        String tagName = URLDecoder.decode(deepLink.split("/tags/")[1]);
                        String cat_name = tagName;

                        openCategory(tagName, cat_name, true, true);

                        try {

                            Bundle analytics = new Bundle();
                            analytics.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

                            firebaseAnalytics.logEvent("notificationTagsOpened", analytics);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (deepLink.contains("/category")) {
                        // Category pushes pass false for tag and go through openCategory, so they
                        // can be suppressed by the shared every-third counter.
                        String categoryName = URLDecoder.decode(deepLink.split("/category/")[1]);
                        String cat_name = categoryName;

                        openCategory(categoryName, cat_name, false, true);

                        try {

                            Bundle analytics = new Bundle();
                            analytics.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

                            firebaseAnalytics.logEvent("notificationCategoryOpened", analytics);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (deepLink.contains("/video")) {
                        // The decoded text after "/video/" is handed to VideoItem.parseLink. Its
                        // code, title and channel open the player fragment in SecondMainActivity
                        // straight away, with no counter check.
                        String videoId = URLDecoder.decode(deepLink.split("/video/")[1]);
                        try {

                            VideoItem videoLink = new VideoItem();
                            videoLink.parseLink(videoId);

                            Intent intent = new Intent(this, SecondMainActivity.class);
                            intent.putExtra("playerfragment", true);
                            intent.putExtra("code", videoLink.getCode());
                            intent.putExtra("title", videoLink.getTitle());
                            intent.putExtra("channel", videoLink.getChannel());
                            startActivity(intent);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        // Any other app-host link goes through handleDeepLink with "push" as the
                        // parent. A webview it opens is titled "push" unless the link carries
                        // catdisplayname.
                        handleDeepLink(deepLink, "push", this);
                        try {

                            Bundle analytics = new Bundle();
                            analytics.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

                            firebaseAnalytics.logEvent("notificationDeeplinkOpened", analytics);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The splash is requested only when the launch did not come from the one-time
            // notification, "appOpenedtime" is not exactly 2, there is no deep link, no request
            // was made earlier in this process, and newHome is the selected tab.
            if (!getIntent().getBooleanExtra("fromOneTimeNotifiacation", false) && getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) != 2) {
                if (deepLink == null || deepLink.isEmpty() ) {


                        try {
                            // feedRequested is set only after a task starts, so a launch on
                            // another tab leaves a later create free to try again.
                            if (!feedRequested) {

                                if(bottomNav.getSelectedItemId() == ketorecipes.vegetarian.R.id.newHome) {

                                    new SplashFetchTask().execute();
                                    feedRequested = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    // Returning skips the log below, so that line is reached only when the splash
                    // is ruled out by the notification, count or deep-link test.
                    return;
                }

            }
            // Records the open count that blocked the splash request, which helps when checking
            // the offer and splash interplay.
            Log.d("notshowingsplash", "true " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches the app's resources to the given locale, but only from English. If the current
     * locale is unreadable, already equal to the target, or not English, nothing changes. For
     * example, a device in "en" with "fr" saved switches to French, while a device in "de" keeps
     * German.
     */
    public void setAppLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();

            Configuration configuration = resources.getConfiguration();

            Locale currentLocale = getPrimaryLocale(configuration);
            // Comparing language codes via new Locale("en") covers any English variant, so "en_GB"
            // and "en_US" both count as English.
            if (currentLocale == null || currentLocale.equals(locale) ||
                    !currentLocale.getLanguage().equals(new Locale("en").getLanguage()))
                return;
            // The JVM default locale changes too, so later Locale.getDefault() calls, such as the
            // analytics language fields, report the new language.
            Locale.setDefault(locale);
            Configuration newConfiguration = new Configuration(configuration);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newConfiguration.setLocale(locale);
            }
            // updateConfiguration changes the shared Resources in place, which takes effect for
            // views inflated after this call, including setContentView.
            resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the font from assets on each call, with no caching. The asset must exist, or
     * createFromAsset throws and callers' catches skip the styling.
     */
    public Typeface getRobotoTypeface(Context mContext) {
        return Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Binds the chosen bottom bar to the NavHostFragment's controller so tapping an item navigates
     * to the destination with the same id. bottomNav must already be assigned, and a missing host
     * fragment leaves the bar unbound.
     */
    public void setupNavigation() {
        try {
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(ketorecipes.vegetarian.R.id.main_content_fragment);
            NavigationUI.setupWithNavController(bottomNav, navHostFragment.getNavController());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Asks the user to confirm leaving. The dialog cannot be dismissed by touching outside or by
     * back, so the user must pick Exit or Cancel.
     */
    public void showExitDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(ketorecipes.vegetarian.R.string.sure_to_exit)
                    .setPositiveButton(getString(ketorecipes.vegetarian.R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                // finishAffinity closes this activity and every activity below it
                                // in the task with the same affinity. finish() is the fallback if
                                // that throws.
                                finishAffinity();

                            } catch (Exception e) {
                                finish();
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(ketorecipes.vegetarian.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create()
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
