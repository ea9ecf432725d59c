package webclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.json.JSONObject;

import ketorecipes.vegetarian.R;

// The WebViewClient of the onboarding pages (weight.html, premium.html): does what their app:// URLs ask.
public class OnboardingWebViewClient extends WebViewClient {

    Context context;
    Activity activity;
    SharedPreferences prefs;
    // the offer's caller: "" on a first run, else the extra it came with ("fromCardView")
    String from;

    /**
     * from must not be null, because the skip branch calls equals on it.
     */
    public OnboardingWebViewClient(Context context, Activity activity, SharedPreferences prefs, String from) {
        this.context = context;
        this.activity = activity;
        this.prefs = prefs;
        this.from = from;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load ordinary pages, such as the asset pages
        // themselves.
        if (!url.startsWith("app://")) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String action = uri.getHost();
            if (action.equals("weight")) {
                // The values are stored as the strings the page sent, not as parsed numbers.
                JSONObject plan = new JSONObject();
                plan.put("weight", uri.getQueryParameter("weight"));
                plan.put("tweight", uri.getQueryParameter("tweight"));
                // userWeightVal is removed so that the home screen takes the new weight from prefsPlan
                prefs.edit().putString("prefsPlan", plan.toString()).remove("userWeightVal").apply();
                activity.finish();
            } else if (action.equals("buy")) {
                String iapname = uri.getQueryParameter("iap");
                // The six-month subscription is the default: "lifetime" and "monthly" pick their
                // own SKU, and any other name keeps the six-month one. The raw iap name is passed
                // on with the SKU string.
                int sku = R.string.premium_sub_sixmonth;
                if (iapname.equals("lifetime")) {
                    sku = R.string.premium_sku;
                } else if (iapname.equals("monthly")) {
                    sku = R.string.premium_sub_monthly;
                }
                ((OnBoardingMainActivity) activity).billingManager.initBilling(context, context.getString(sku), iapname);
            } else if (action.equals("skip")) {
                // Only a first run, where from is "", sets the prefs and opens MainActivity,
                // copying this activity's intent extras onto the new intent. A skip from the promo
                // card only finishes and returns to the caller.
                if (from.equals("")) {
                    prefs.edit().putBoolean("appOpened", true).putBoolean("introductoryshow", true).apply();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtras(activity.getIntent());
                    context.startActivity(intent);
                }
                activity.finish();
            } else if (action.equals("close")) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
