/*
 * Opens the offer dialog at once, wires its buy button to start the six-month purchase, and asks
 * BillingManager for the sixmonthIntro product details. When they arrive, onResult computes the
 * introductory price and the discount, stores both prices in the app preferences, and fills the
 * dialog's discount, price and struck-through original price. The activity sets no layout of its
 * own, so the dialog is all the user sees. Closing it finishes the activity through OfferDialog's
 * cancel listener.
 */
package com.aravind.onetimepurchase;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.onboarding_activity.BillingManager;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ketorecipes.vegetarian.R;

// The one-time offer screen: the six-month premium at its introductory price, bought through BillingManager.
public class PremiumOneTime extends AppCompatActivity implements BillingManager.SkuInfoCallback {

    public interface ReminderListener {
        void scheduleReminder();
    }

    BillingManager billingManager;
    OfferDialog offerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reached from the reminder or an article: the offer has been seen, no more reminders
        if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false) || getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("onTimeOfferViewed", true).apply();
        }
        billingManager = new BillingManager(this, this);
        offerDialog = new OfferDialog(this);
        offerDialog.findViewById(R.id.offerBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.initBilling(PremiumOneTime.this, getString(R.string.premium_sub_sixmonth), "6month");
            }
        });
        offerDialog.show();
        try {
            billingManager.connectAndQuerySkus(this, "sixmonthIntro", getString(R.string.premium_sub_sixmonth), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // BillingManager's "sixmonthIntro" answer: "<price>:<introductory price in micros>:<its period>"
    @Override
    public void onResult(final String info) {
        // Billing answers may arrive off the main thread, and the dialog's views must be changed
        // on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] parts = info.split(":");
                    // The first number in the formatted price, with commas dropped, is the full
                    // price: for "$1,299.00" the match is "1,299.00" and the value is 1299.0. If
                    // there are no digits, group() throws, the catch ends the update, and the
                    // dialog stays as it was.
                    Matcher number = Pattern.compile("[0-9][0-9.,]*").matcher(parts[0]);
                    number.find();
                    double actualMonthPrice = Double.parseDouble(number.group().replace(",", ""));
                    // Converts micros to currency units: 29990000 becomes 29.99.
                    double actualIntroPrice = Long.parseLong(parts[1]) / 1000000.0;
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                            .putString("actualIntroprice", String.valueOf(actualIntroPrice))
                            .putString("actualmonthprice", String.valueOf(actualMonthPrice))
                            .apply();

                    // The discount is a whole percent padded to two digits. With 59.99 and 29.99
                    // the ratio is 49.99, which rounds to 50, giving "50"; a 5 percent discount
                    // shows as "05". Every "10" in the premium_discount text is replaced by it,
                    // and the price line keeps the store's currency text with only the number
                    // swapped for the intro price.
                    String discount = new DecimalFormat("00").format(100 - Math.round(actualIntroPrice / actualMonthPrice * 100));
                    ((TextView) offerDialog.findViewById(R.id.offerDiscount)).setText(getString(R.string.premium_discount).replace("10", discount));
                    ((TextView) offerDialog.findViewById(R.id.offerPrice)).setText(parts[0].replace(number.group(), new DecimalFormat("0.00").format(actualIntroPrice)));
                    TextView actualPrice = offerDialog.findViewById(R.id.offerActualPrice);
                    actualPrice.setText(parts[0]);
                    actualPrice.setPaintFlags(actualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity that owns it.
        offerDialog.dismiss();
        super.onDestroy();
    }
}
