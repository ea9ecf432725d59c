/*
 * Worker that records in the shared package-named preferences that the app has been opened once
 * and an alarm set. It then posts a "Claim one-time offer" notification with a discount worked out
 * from the stored intro and monthly prices, using the same rule as sendNotification. Tapping opens
 * MainActivity with two extras, and an analytics event is logged after posting. doWork always
 * reports success.
 */
package com.ixnonor.crafts.work_manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import java.text.DecimalFormat;
import java.util.Locale;

import ketorecipes.vegetarian.R;

public class EnterPremiumIntro extends Worker {
    /**
     * Assigned in doWork before showIntroNotification reads it, so that order must be kept.
     */
    SharedPreferences prefs;

    public EnterPremiumIntro(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        try {
            prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            Log.d("enterintroPage", "notification finished");
            // The value 1 still passes sendNotification's "appOpenedtime < 2" check. Both writes
            // happen before the notification is built, so they stay in place even if the build
            // fails.
            prefs.edit().putInt("appOpenedtime",1).apply();
            prefs.edit().putBoolean("alarmset",true).apply();
            showIntroNotification(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Success is returned even after an exception, so the work is not retried.
        return Result.success();
    }

    private void showIntroNotification(Context context) {
        try {
            String titleNotification = context.getString(R.string.get_it_now);

            String actualIntroPriceText =prefs.getString("actualIntroprice","37");
            String actualMonthlyPriceText =prefs.getString("actualmonthprice","100");

            // A stored value that is not numeric throws here. The outer catch skips the
            // notification, but the preference writes in doWork have already been applied.
            double actualIntroPrice=actualIntroPriceText!=null?Double.parseDouble(actualIntroPriceText):10.0;
            double actualMonthlyPrice=actualMonthlyPriceText!=null?Double.parseDouble(actualMonthlyPriceText):100.0;

            // Stored "20" and "100" give val 20 and a discount of 80, so the text reads "You've
            // won 80% off on premium. Get it now."
            double val=(actualIntroPrice/actualMonthlyPrice)*100;
            int discount_offered=10;
            try {
                discount_offered=100-(int)Math.round(val);
            }catch(Exception e){
                e.printStackTrace();
            }

            // Negative values are flipped and 0 becomes 84. Anything above 99 (an intro price of 0
            // gives 100) also becomes 84, which keeps the result between 1 and 99.
            if(discount_offered<=0){
                discount_offered=discount_offered*-1;
                if(discount_offered==0){
                    discount_offered=84;
                }
            }
            if(discount_offered>99){
                discount_offered=84;
            }

            String discount_offered_string =new DecimalFormat("00").format(discount_offered);
            // The literal holds a single "10", which is the placeholder being replaced; unlike
            // sendNotification, this text does not come from a resource.
            String textNotification = "You've won 10% off on premium. Get it now.".replace("10",discount_offered_string);

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("fromEnterPremiumIntro", true);
            // Both extras are set, so MainActivity handles this tap like sendNotification's
            // one-time notification as well as marking its source.
            intent.putExtra("fromOneTimeNotifiacation", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Shares request code 100 and the MainActivity target with sendNotification and
            // EnterPremiumHome, so FLAG_UPDATE_CURRENT leaves the shared PendingIntent with the
            // most recent extras.
            PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Separate channel ID; the displayed title is the literal "Claim one-time offer", not
            // titleNotification.
            String channelID="102";
            // Create a high-importance channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mNotificationManager.createNotificationChannel(new NotificationChannel(channelID, "Notification", NotificationManager.IMPORTANCE_HIGH));

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, channelID)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle("Claim one-time offer")
                    .setContentText(textNotification)
                    .setAutoCancel(true)
                    .setSound(uri)
                    .setContentIntent(pIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Builds notification and notifies it
            mNotificationManager.notify(1, mNotifyBuilder.build());

            // Logs the get_it_now string as the title and the unsubstituted template as the
            // message, rather than the text actually shown. It is caught separately so a logging
            // failure does not affect the posted notification.
            try{
                Bundle bundle = new Bundle();
                bundle.putString("language", Locale.getDefault().getLanguage());
                bundle.putString("title",titleNotification);
                bundle.putString("message","You've won 10% off on premium. Get it now.");
                FirebaseAnalytics.getInstance(context).logEvent("oneTimeOfferNotificationShown", bundle);

            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
