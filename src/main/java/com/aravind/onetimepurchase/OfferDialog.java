/*
 * A Dialog whose close button and back press both go through cancel(). A single OnCancelListener
 * then reports the close to the static DismissListener stored by OfferScheduler.setup, and
 * finishes the hosting activity.
 */
package com.aravind.onetimepurchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import ketorecipes.vegetarian.R;

// The one-time offer as a dialog over PremiumOneTime; closing it (its close button or back) calls the DismissListener.
public class OfferDialog extends Dialog {
    public interface DismissListener {
        void onDismiss(Context context);
    }

    /**
     * The field is static, so it outlives any one dialog and stays null until OfferScheduler.setup
     * runs. While it is null, closing only finishes the activity.
     */
    static DismissListener dismissListener;

    public OfferDialog(final Activity activity) {
        super(activity);
        setContentView(R.layout.offer_dialog);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A failing listener is caught so that activity.finish() below still runs.
                try {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.finish();
            }
        });
        findViewById(R.id.offerClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
