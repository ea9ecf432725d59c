/*
 * Runs Google Play Billing for one screen: it connects a billing client, reads product prices for
 * display, starts the purchase flow and turns purchase results into premium flags in the app's
 * shared preferences. Either initBilling or connectAndQuerySkus must run first, because both build
 * billingClient and every other method reads it. Their setup callbacks then call verifyPurchases
 * plus either checkSkuDetails (which launches a purchase) or querySkuDetails (which only reports
 * prices). Results from launched flows come back to onPurchasesUpdated, and it and verifyPurchases
 * both feed handlePurchase. handlePurchase writes the purchased, monthlySubscribed and
 * sixMonthSubscribed flags, then restarts the app or shows a dialog.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.work_manager.EnterPremiumHome;
import com.ixnonor.crafts.work_manager.EnterPremiumIntro;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import ketorecipes.vegetarian.R;

import com.android.billingclient.api.BillingClientStateListener;

import dialogs.SkipDialog;

/**
 * Registered as the purchases listener on every client it builds, so results from any flow it
 * launches return to onPurchasesUpdated on this same object.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Null until initBilling or connectAndQuerySkus runs; each of those calls replaces it with a
     * fresh client, and onBillingServiceDisconnected does not reconnect, so after a drop isReady()
     * is false and the SKU queries do nothing.
     */
    private BillingClient billingClient;
    /**
     * Preferences file named after the package and opened private, so the flags written here are
     * the ones the rest of the app reads.
     */
    SharedPreferences prefs;
    Context context;
    Activity activity;
    /**
     * Arms the user-cancel reaction in onPurchasesUpdated; it is set when initBilling's setup
     * succeeds or a purchase update returns code 0, and cleared after one cancel has been handled,
     * so a cancel only triggers the skip UI once per arming.
     */
    boolean awaitingPurchase;
    /**
     * Rebuilt for each purchased item in handlePurchase and only logs the acknowledge result.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener;

    /**
     * Keeps a Context and an Activity separately; handlePurchase's RESTART button later casts the
     * context to Activity, so callers normally pass the same activity for both.
     */
    public BillingManager(Context context, Activity activity) {
        super();
        this.context = context;
        this.activity = activity;
        this.awaitingPurchase = false;
        // Preferences are bound once here, so every later read and write in this class uses the
        // same file.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Looks up one product and opens the Play purchase sheet for it; sku is the product id and
     * iapname chooses the product type, with "lifetime" meaning a one-time in-app product and
     * anything else, including null, meaning a subscription.
     */
    public void checkSkuDetails(String sku, String iapname) {
        try {
            // Clears showDismissNotify before the flow starts; onPurchasesUpdated sets it back to
            // true only when the user cancels, so the flag records whether the last attempt was
            // dismissed.
            prefs.edit().putBoolean("showDismissNotify", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Nothing happens when the client is not connected: no query is sent, no flow starts
            // and no reminder is scheduled, and the caller gets no signal.
            if (billingClient.isReady()) {
                Log.d("billingclient", "ready");
                List<String> skuList = new ArrayList<>();
                skuList.add(sku);
                SkuDetailsParams.Builder params;
                // trim() lets " lifetime " match too; the same test picks "inapp" or "subs" in
                // every method here, so iapname must agree with how the product is set up in Play.
                if (iapname != null && iapname.trim().equals("lifetime")) {
                    params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp");
                } else {
                    params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("subs");
                }
                billingClient.querySkuDetailsAsync(
                    params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(
                            BillingResult billingResult,
                            List<SkuDetails> skuDetailsList) {
                            // Code 0 is the library's OK result; on any other code or a null list
                            // the callback simply ends without launching anything.
                            if (
                                billingResult.getResponseCode() == 0 && skuDetailsList != null
                            ) {
                                // Play may return details for ids other than the requested one, so
                                // only an exact id match launches a flow, and a list with several
                                // matches would launch several.
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String getSku = skuDetails.getSku();
                                    skuDetails.getPrice();
                                    Log.d(
                                        "billingclient",
                                        sku + " values " + skuDetails.getSku() + " , " + skuDetails.getPrice()
                                    );
                                    // launch the purchase flow for the matching sku
                                    if (sku.equals(getSku)) {
                                        //get flow params
                                        BillingFlowParams flowParams =
                                                BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetails)
                                                        .build();
                                        // launchBillingFlow runs inside the log call, so this line
                                        // both opens the purchase sheet and logs its result;
                                        // removing the log would remove the launch.
                                        Log.d("responseCode1", " response code : " + billingResult.getResponseCode() + "  , " +
                                                billingClient.launchBillingFlow(
                                                        activity,
                                                        flowParams
                                                ));
                                        // Runs right after the sheet opens, before any outcome is
                                        // known, so the reminder is scheduled whether or not the
                                        // user later buys.
                                        try {
                                            // NotBuyLastPageIntro defaults to false and is set
                                            // true on the next line, so across all launches on an
                                            // install at most one reminder is ever queued.
                                            if (
                                                !prefs.getBoolean("NotBuyLastPageIntro", false)
                                            ) {
                                                prefs.edit().putBoolean("NotBuyLastPageIntro", true).apply();
                                                // A fair coin chooses the worker: nextInt(2)
                                                // returning 0 queues EnterPremiumIntro tagged
                                                // NotBuyLastPageIntro, and 1 queues EnterPremiumHome
                                                // tagged NotBuyLastPageHome; either runs after a
                                                // one-day delay, and the tag lets other code find or
                                                // cancel it.
                                                WorkManager.getInstance(context).enqueue(new Random().nextInt(2) == 0
                                                        ? new OneTimeWorkRequest.Builder(EnterPremiumIntro.class).setInitialDelay(1, TimeUnit.DAYS).addTag("NotBuyLastPageIntro").build()
                                                        : new OneTimeWorkRequest.Builder(EnterPremiumHome.class).setInitialDelay(1, TimeUnit.DAYS).addTag("NotBuyLastPageHome").build());
                                                Log.d("enterLastPage", "NotBuyLastPageIntro notification done");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a screen that starts a purchase: connects a new client and, once setup
     * succeeds, checks what the user already owns and then launches the flow for iapType. Note the
     * argument order (iapType, iapname), which is the reverse of connectAndQuerySkus.
     */
    public void initBilling(Context context, String iapType, String iapname) {
        try {
            //call billing services
            billingClient =
                BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            // startConnection returns at once; all further work happens in onBillingSetupFinished,
            // so a caller that queries right after initBilling would find the client not ready.
            billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(
                        BillingResult billingResult) {
                        if (
                            billingResult.getResponseCode() == 0
                        ) {
                            // Arms the cancel handling before the flow can be launched, so a
                            // cancel on the sheet opened below reaches the skip UI.
                            awaitingPurchase = true;
                            // The billing client is ready. You can query purchases here.
                            Purchase.PurchasesResult purchaseResult;
                            // This query's result is only logged; the checks that matter are
                            // repeated inside verifyPurchases.
                            if (iapname != null && iapname.trim().equals("lifetime")) {
                                purchaseResult =
                                    billingClient.queryPurchases(
                                        "inapp"
                                    );
                            } else {
                                purchaseResult =
                                    billingClient.queryPurchases(
                                        "subs"
                                    );
                            }
                            Log.d(
                                "getfulljson",
                                billingClient.queryPurchases("inapp") +
                                    "   , mmm " +
                                    purchaseResult.getPurchasesList() +
                                    " , " +
                                    purchaseResult.getResponseCode()
                            );
                            // verifyPurchases runs before checkSkuDetails, so existing purchases
                            // are processed first, and if one triggers a restart in handlePurchase
                            // the flow may still open on the finishing activity.
                            try {
                                verifyPurchases(context, iapname);
                                checkSkuDetails(iapType, iapname);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Empty, so a lost connection is not retried; the client stays assigned but
                    // not ready.
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a screen that only shows prices: connects a new client, then reports the
     * formatted price string for iapType through onSkuInfoReceived and verifies owned purchases.
     * Unlike initBilling it does not set awaitingPurchase, so a cancel after this setup is ignored
     * until an OK purchase update arms the flag.
     */
    public void connectAndQuerySkus (
            Context context, String iapname, String iapType, final SkuInfoCallback onSkuInfoReceived) {
        // Replaces any client built earlier by this object; a connection started by initBilling is
        // not ended here.
        billingClient =
                BillingClient.newBuilder(context)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();
        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(
                            BillingResult billingResult) {
                        try {
                            if (
                                    billingResult.getResponseCode() == 0
                            ) {
                                // The purchase query here runs for its call only; its result is
                                // not read.
                                if (iapname != null && iapname.trim().equals("lifetime")) {
                                    billingClient.queryPurchases(
                                            "inapp"
                                    );
                                } else {
                                    billingClient.queryPurchases(
                                            "subs"
                                    );
                                }

                                // querySkuDetails and verifyPurchases have separate try blocks, so
                                // a failure in the price lookup still lets the ownership check
                                // run.
                                try {
                                    querySkuDetails(iapType, onSkuInfoReceived, iapname);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    verifyPurchases(context, iapname);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                }
        );
    }

    /**
     * Fetches details for one product id and reports a formatted string per returned item; sku is
     * the product id, and iapname picks both the product type and the string layout the caller
     * must split.
     */
    public void querySkuDetails(String sku, final SkuInfoCallback skuInfoCallback, String iapname) {
        try {
            Log.d("billingclient", "not ready");
            List <String> skuList = new ArrayList<>();
            skuList.add(sku);

            // When the client is not ready the callback is never called, so a caller waiting for a
            // price receives nothing.
            if (billingClient.isReady()) {
                Log.d("billingclient", "ready");
                SkuDetailsParams.Builder params;
                if (iapname != null && iapname.trim().equals("lifetime")) {
                    params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp");
                } else {
                    params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("subs");
                }
                billingClient.querySkuDetailsAsync(
                    params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(
                            BillingResult billingResult,
                            List < SkuDetails > skuDetailsList
                        ) {
                            // Only an OK code with a non-null list reaches the callback; an empty
                            // list gives no callback either.
                            if (
                                billingResult.getResponseCode() == 0 && skuDetailsList != null
                            ) {
                                try {
                                    // Unlike checkSkuDetails this does not filter by id, so each
                                    // returned item produces one onResult call.
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        SkuDetails skuDetails = skuDetailsList.get(i);
                                        String setInfo = "";
                                        // "lifetime" gives price and original price split by "||",
                                        // e.g. a price of "$9.99" with an original of "$19.99"
                                        // gives "$9.99||$19.99".
                                        if (iapname != null && iapname.trim().equals("lifetime")) {
                                            setInfo =
                                                    skuDetails.getPrice() + "||" + skuDetails.getOriginalPrice();
                                        } else if (iapname != null && iapname.trim().equals("sixmonthIntro")) {
                                            // "sixmonthIntro" gives original price, introductory
                                            // amount in micros and introductory period split by
                                            // ":", e.g. "$29.99:990000:P1M" for an intro price of
                                            // 0.99.
                                            setInfo =
                                                skuDetails.getOriginalPrice() + ":" + skuDetails.getIntroductoryPriceAmountMicros() + ":" + skuDetails.getIntroductoryPricePeriod();
                                        } else if (iapname != null && iapname.trim().equals("monthly")) {
                                            // "monthly" uses "b;b" after the current price and
                                            // "c;c" before the billing period, e.g. "$4.99",
                                            // "$9.99" and "P1M" give "$4.99b;b$9.99c;cP1M"; the
                                            // caller splits on these exact markers.
                                            String splprice =
                                                    skuDetails.getPrice();
                                            String monthly_price =
                                                    skuDetails.getOriginalPrice();
                                            String monthly_priceCodeMonthly =
                                                    skuDetails.getSubscriptionPeriod();
                                            setInfo =
                                                splprice +"b;b"+ monthly_price+"c;c"+ monthly_priceCodeMonthly;
                                        } else if (iapname != null && iapname.trim().equals("6month")) {
                                            String splprice =
                                                    skuDetails.getPrice();
                                            String sixmonth_price =
                                                    skuDetails.getOriginalPrice();
                                            String sixmonth_code =
                                                    skuDetails.getSubscriptionPeriod();
                                            String trialPeriod =
                                                    skuDetails.getFreeTrialPeriod();
                                            // "6month" appends the free trial period after a
                                            // second "c;c", e.g. "$19.99b;b$29.99c;cP6Mc;cP3D";
                                            // with no trial the last field is the empty string the
                                            // library returns.
                                            setInfo =
                                                    splprice +"b;b"+ sixmonth_price+"c;c"+ sixmonth_code+"c;c"+ trialPeriod;
                                        } else {
                                            // Any other iapname, including null, gives just price
                                            // and original price split by "b;b".
                                            String splprice = skuDetails.getPrice();
                                            String price = skuDetails.getOriginalPrice();
                                            setInfo = splprice +"b;b"+ price;
                                        }
                                        // One exception while formatting stops the whole loop,
                                        // because the try covers the loop and not each item.
                                        skuInfoCallback.onResult(setInfo);
                                        Log.d("billingthdarad", setInfo);
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the library after a launched flow ends, and also for purchases that change state
     * later. Each purchase is routed by its ids to handlePurchase, and then the response code
     * drives the cancel handling.
     */
    @Override
    public void onPurchasesUpdated(
        BillingResult billingResult,
        List<Purchase> purchases) {
        // Ids are matched by a substring test on the list's text form, and the three checks are
        // independent, so one purchase can reach handlePurchase more than once when its ids
        // contain more than one configured id.
        if (purchases != null ) {
            for (Purchase purchase : purchases) {
                //premium in app purchase
                if (
                    purchase
                        .getSkus()
                        .toString()
                        .contains(context.getString(R.string.premium_sku))
                ) {
                    handlePurchase(purchase, "premiumIAP");
                }

                //monthly subscription purchase
                if (
                    purchase
                        .getSkus()
                        .toString()
                        .contains(context.getString(R.string.premium_sub_monthly))
                ) {
                    handlePurchase(purchase, "monthly");
                }

                //sixmonth subscription purchase
                if (
                    purchase
                        .getSkus()
                        .toString()
                        .contains(context.getString(R.string.premium_sub_sixmonth))
                ) {
                    handlePurchase(purchase, "sixmonth");
                }
            }
        }

        try {
            // Code 1 is the library's user-cancelled result; other failure codes fall through both
            // branches and change no state.
            if (
                billingResult.getResponseCode() == 1
            ) {
                //user cancelled
                if (awaitingPurchase) {
                    // Cleared first, so a second cancel before the flag is armed again does not
                    // show the skip UI again.
                    awaitingPurchase = false;
                    try {
                        prefs.edit().putBoolean("showDismissNotify", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // premiumFromSettings defaults to true, so the skip UI shows unless
                        // another screen explicitly stored false.
                        if (prefs.getBoolean("premiumFromSettings", true)) {
                            // For English, the skip is passed to the onboarding web page through
                            // its handleSkip function, which requires activity to be an
                            // OnBoardingMainActivity; any other type throws a ClassCastException
                            // that the catch below absorbs.
                            if (prefs.getString("languageset", "en").equals("en")) {
                                ((OnBoardingMainActivity) activity).webView.loadUrl("javascript:handleSkip('back')");
                            } else {
                                // Other languages get a native SkipDialog instead and mark the app
                                // as opened, which also makes a later purchase in handlePurchase
                                // take the restart-to-splash path rather than the dialog path.
                                prefs.edit().putBoolean("appOpened", true).apply();
                                // The dialog is sized from the screen width in pixels measured
                                // through the activity's window.
                                DisplayMetrics dm = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int width = dm.widthPixels;
                                Dialog dialog = new SkipDialog(context, activity, width);
                                dialog.create();
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (
                billingResult.getResponseCode() == 0
            ) {
                // An OK result arms the cancel handling for the next flow as well.
                awaitingPurchase = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one purchase into premium flags, acknowledges it with Play and restarts the app.
     * IAPtype is "premiumIAP", "monthly" or "sixmonth"; any other text is handled like a
     * subscription with no match, leaving both subscription flags false.
     */
    void handlePurchase(Purchase purchase, String IAPtype) {
        Log.d("purchasedjson", "in handle purchase: " + IAPtype + " ,purchase state: " + purchase.getPurchaseState());
        Log.d("purchasedjson", "pending " + purchase.getOriginalJson());
        // Work happens only while none of the three flags is true, so once any entitlement is
        // stored, every later call, including ones for pending or cancelled purchases, leaves the
        // flags as they are.
        boolean openPurchase = !prefs.getBoolean("purchased", false) &&
                !prefs.getBoolean("monthlySubscribed", false) &&
                !prefs.getBoolean("sixMonthSubscribed", false);
        Log.d("purchasedjson", "openPurchase " + openPurchase);
        if (openPurchase) {
            // State 1 is the library's PURCHASED state; pending and unspecified states go to the
            // branches below.
            if (
                purchase.getPurchaseState() == 1
            ) {
                // The listener only logs; a failed acknowledgment is not retried here, and the
                // flags below are written whatever it reports.
                acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d("itempurchased", "" + billingResult);
                        Log.d("onAcknowledge", "" + billingResult.getDebugMessage());
                    }
                };

                // acknowledge the purchase if not yet acknowledged
                if (!purchase.isAcknowledged()) {
                    // Acknowledgment is sent only for unacknowledged purchases, since Google Play
                    // refunds purchases that are never acknowledged.
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        acknowledgeListener
                    );
                }
                // The subscription flags are cleared here and then set again below, so for
                // "monthly" the end state is monthlySubscribed true and sixMonthSubscribed false,
                // and for "sixmonth" the opposite.
                if (IAPtype != null && IAPtype.trim().equals("premiumIAP")) {
                    prefs.edit().putBoolean("purchased", true).apply();
                } else {
                    Log.d("purchased", "one");
                    Log.d("monthlySubedaab", "fivemonth ");
                    prefs.edit().putBoolean("monthlySubscribed", false).apply();
                    prefs.edit().putBoolean("sixMonthSubscribed", false).apply();
                }

                // Stays true for "premiumIAP" or an unknown type, so the block below clears both
                // subscription flags and a one-time purchase ends with only purchased set.
                boolean noSubscription = true;
                Log.d("purchasedjson", "IAPtype: " + IAPtype);
                if (IAPtype != null && IAPtype.trim().equals("monthly")) {
                    prefs.edit().putBoolean("monthlySubscribed", true).apply();
                    Log.d(
                        "monthlySubedaab",
                        ("purchased fivemonth becames " + prefs.getBoolean("monthlySubscribed", false))
                    );
                    noSubscription = false;
                }

                if (IAPtype != null && IAPtype.trim().equals("sixmonth")) {
                    prefs.edit().putBoolean("sixMonthSubscribed", true).apply();
                    noSubscription = false;
                }
                if (noSubscription) {
                    Log.d("purchased", "two");
                    Log.d("monthlySubedaab", "sixmonth ");
                    prefs.edit().putBoolean("sixMonthSubscribed", false).apply();
                    prefs.edit().putBoolean("monthlySubscribed", false).apply();
                }

                try {

                    // Analytics records each accepted purchase with the user's language,
                    // defaulting to "en"; a failure here does not block the restart below.
                    Bundle requestObject = new Bundle();
                    requestObject.putString("language",
                            prefs.getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context)
                            .logEvent("premiumpurchased", requestObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("purchasedjson", "appOpened: " + prefs.getBoolean("appOpened", false));
                Log.d("purchasedjson", "monthlySubscribed: " + prefs.getBoolean("monthlySubscribed", false));
                // appOpened decides how the purchase takes effect: when it is false the user sees
                // a dialog, and when it is true the app restarts straight to the splash screen.
                if (!prefs.getBoolean("appOpened", false)) {
                    prefs.edit().putBoolean("appOpened", true).apply();
                    try {
                        // The dialog is posted to the UI thread, and setCancelable(false) leaves
                        // RESTART as its only exit.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder. setTitle("Premium User")
                                        .setMessage("Congrats! You're a Premium user.")
                                        .setCancelable(false)
                                        .setPositiveButton("RESTART", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // Restarts the same screen by finishing it and
                                                    // starting its own intent again; this needs context
                                                    // to be an Activity, otherwise the cast throws and
                                                    // is only printed.
                                                    Activity activity = (Activity) context;
                                                    Intent intent = activity.getIntent();
                                                    activity.finish();
                                                    context.startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).show();
                            }
                        });
                    } catch (Exception e) {
                        Log.d("alerterror", "purchasedjson alert error: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // After the flag updates above, one of the three flags is true on every path
                    // through here, so premiumapp ends up true.
                    try {
                        if (prefs.getBoolean("purchased", false) ||
                                prefs.getBoolean("monthlySubscribed", false) ||
                                prefs.getBoolean("sixMonthSubscribed", false)) {
                            prefs.edit().putBoolean("premiumapp", true).apply();
                        } else {
                            prefs.edit().putBoolean("premiumapp", false).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    prefs.edit().putBoolean("appOpened", true).apply();
                    Log.d("appppurchased", "yes it is after " + prefs.getBoolean("appOpened", false));
                    // CLEAR_TOP with NEW_TASK removes the activities above the splash screen, so
                    // the app restarts there with the new flags; the current activity is finished
                    // after the start call.
                    Intent intent = new Intent(context, SplashScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    activity.finish();
                }
                Log.d("purchased", "success");
            } else if (
                purchase.getPurchaseState() == 2
            ) {
                // State 2 is the library's PENDING state; all three flags are cleared until the
                // payment completes and a later update reports it as purchased.
                prefs.edit().putBoolean("purchased", false).apply();
                prefs.edit().putBoolean("monthlySubscribed", false).apply();
                prefs.edit().putBoolean("sixMonthSubscribed", false).apply();
                Log.d("monthlySubedaab", "onemonth ");
            } else {
                // Any other state clears the two subscription flags but leaves purchased as it
                // was.
                Log.d("purchased", "not");
                prefs.edit().putBoolean("monthlySubscribed", false).apply();
                prefs.edit().putBoolean("sixMonthSubscribed", false).apply();
                Log.d("monthlySubedaab", "twomonth ");
                Log.d("purchasedListepmty", "else ");
            }
        }
    }

    /**
     * Rebuilds the flag for the product type named by iapname from Play's cached purchase list:
     * "lifetime" checks in-app purchases, while "6month" and "monthly" check subscriptions. Any
     * other value, including null or "sixmonthIntro", only logs. Requires a connected
     * billingClient.
     */
    public void verifyPurchases(Context context, String iapname) {
        Log.d(
                "isanythingown",
                "iapname: " + iapname + " , " +
                prefs.getBoolean("purchased", false) + " " +
                    prefs.getBoolean("monthlySubscribed", false) + " " +
                    prefs.getBoolean("sixMonthSubscribed", false)
        );
        try {
            // queryPurchases returns synchronously here, so this runs on whatever thread called
            // verifyPurchases, which is the setup callback's thread when called from the connect
            // methods.
            if (iapname != null && iapname.trim().equals("lifetime")) {
                Purchase.PurchasesResult purchaseQueryResult =
                    billingClient.queryPurchases(
                        "inapp"
                    );
                List<Purchase> result = purchaseQueryResult.getPurchasesList();
                // Code -1 is the library's service-disconnected result; an empty list is trusted
                // only when the service answered, so a dropped connection does not erase a stored
                // purchase.
                if ((result == null || result.isEmpty()) && purchaseQueryResult.getResponseCode() != -1) {
                    prefs.edit().putBoolean("purchased", false).apply();
                }
                if (result != null) {
                    for (Purchase purchase : result) {
                        if (
                            purchase
                                .getSkus()
                                .toString()
                                .contains(context.getString(R.string.premium_sku))
                        ) {
                            handlePurchase (purchase, "premiumIAP");
                        }
                    }
                }
            } else if (iapname != null && iapname.trim().equals("6month")) {
                // The six-month branch follows the same empty-list rule but resets
                // sixMonthSubscribed instead.
                Purchase.PurchasesResult purchaseQueryResult =
                    billingClient.queryPurchases(
                        "subs"
                    );
                List<Purchase> result = purchaseQueryResult.getPurchasesList();
                // With response code 0 and an empty list, sixMonthSubscribed is cleared while
                // monthlySubscribed and purchased are left untouched.
                if ((result == null || result.isEmpty()) && purchaseQueryResult.getResponseCode() != -1) {
                    prefs.edit().putBoolean("sixMonthSubscribed", false).apply();
                }
                if (result != null) {
                    for (Purchase purchase : result) {
                        if (
                            purchase
                                .getSkus()
                                .toString()
                                .contains(context.getString(R.string.premium_sub_sixmonth))
                        ) {
                            handlePurchase (purchase, "sixmonth");
                        } else {
                            // Each subscription in the list whose ids lack the six-month id clears
                            // the flag, in list order, so a non-matching item after a matching one
                            // undoes the flag that handlePurchase set.
                            Log.d("nomoresubscirption", "sixmonth");
                            prefs.edit().putBoolean("sixMonthSubscribed", false).apply();
                        }
                    }
                }
            } else if (iapname != null && iapname.trim().equals("monthly")) {
                Purchase.PurchasesResult purchaseQueryResult =
                    billingClient.queryPurchases(
                        "subs"
                    );
                List<Purchase> result = purchaseQueryResult.getPurchasesList();
                Log.d("iappurchased", "four " + iapname);
                Log.d(
                    "purchasedjson",
                    (
                        "monthly purchase list : " + result + " purchase result : " +
                        purchaseQueryResult.getResponseCode() + " ,sku : "
                    )
                );
                // An empty subscription list on a live connection clears only monthlySubscribed;
                // the six-month flag is left for the "6month" branch to manage.
                if ((result == null || result.isEmpty()) && purchaseQueryResult.getResponseCode() != -1) {
                    prefs.edit().putBoolean("monthlySubscribed", false).apply();
                    Log.d("monthlySubedaab", "threemonth ");
                }
                if (result != null) {
                    Log.d("purchasedjson", "purachase list not null:  " + iapname);
                    for (Purchase purchase : result) {
                        Log.d("purchasedjson", "getskus: " + purchase.getSkus());
                        Log.d("purchasedjson", "from monthly  " + purchase.getOriginalJson());
                        Log.d("skuvaluesfromc", "from monthly  " + purchase.getSkus());
                        Log.d("theskuvalis", "from monthly  " + purchase.getOriginalJson());
                        // Substring match on the printed id list, so any id containing the
                        // configured monthly id also counts as monthly.
                        if (
                            purchase.getSkus().toString().contains(context.getString(R.string.premium_sub_monthly)
                        )) {
                            Log.d("purchasedjson", "codition true: " + purchase.getSkus());
                            handlePurchase (purchase, "monthly");
                        } else {
                            Log.d(
                                "purchasedjson",
                                (
                                    "codition false: " + purchase.getSkus() + " , " +
                                    context.getString(R.string.premium_sub_monthly)
                                )
                            );
                            // Like the six-month branch, any other subscription in the list clears
                            // monthlySubscribed, even after a matching purchase set it earlier in
                            // the same loop.
                            Log.d("nomoresubscirption", "monthly");
                            prefs.edit().putBoolean("monthlySubscribed", false).apply();
                            Log.d("monthlySubedaab", "fourmonth ");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the formatted price string built in querySkuDetails, once per product detail Play
     * returns; the string's layout depends on the iapname passed to that call.
     */
    public interface SkuInfoCallback {
        void onResult(String str);
    }
}
