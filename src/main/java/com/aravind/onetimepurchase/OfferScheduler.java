package com.aravind.onetimepurchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

// Sets up the one-time offer: asks the app once for its daily reminder and hands the offer the dismiss listener.
public class OfferScheduler {
    public void setup(String packageName, PremiumOneTime.ReminderListener listener, Activity activity, OfferDialog.DismissListener dismissListener) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
            // The flag is written before the call, so a scheduleReminder that throws is not
            // retried on later setups.
            if (!prefs.getBoolean("alarmset", false)) {
                prefs.edit().putBoolean("alarmset", true).apply();
                listener.scheduleReminder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is set even when the reminder step throws.
        OfferDialog.dismissListener = dismissListener;
    }
}
