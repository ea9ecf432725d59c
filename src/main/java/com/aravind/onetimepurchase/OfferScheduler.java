package com.aravind.onetimepurchase;

import android.app.Activity;

// SKELETON: to be written by issue 10.
public class OfferScheduler {
    public void setup(String packageName, PremiumOneTime.ReminderListener listener, Activity activity, OfferDialog.DismissListener dismissListener) {
    }
}
