/*
 * Posts a one-time premium discount notification when its broadcast arrives, using flags kept in
 * the app's package-named SharedPreferences. The first broadcast that finds "alarmring" unset only
 * sets it to true. Each later one posts the notification, but only while "onTimeOfferViewed" is
 * false and "appOpenedtime" is below 2. The discount percent is worked out from the stored intro
 * and monthly prices and put into the premium_discount string. Tapping the notification opens
 * MainActivity with a "fromOneTimeNotifiacation" extra, and an analytics event records the send
 * along with the stored language.
 */
package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import java.text.DecimalFormat;
import java.util.Locale;

import ketorecipes.vegetarian.R;

public class sendNotification extends BroadcastReceiver {
    /**
     * Assigned in onReceive before showDiscountNotification runs, so showDiscountNotification
     * relies on onReceive having set it first.
     */
    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs=context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // A missing key reads as 0, which passes the "number < 2" check below; EnterPremiumIntro
        // writes 1 here, which also passes.
        int number=prefs.getInt("appOpenedtime",0);
        boolean alarm=prefs.getBoolean("alarmring",false);
        String premiumDiscount=context.getString(R.string.premium_discount);

        Log.d("calendartime",number+" number from the class "+alarm+" premium discount : "+premiumDiscount+" , locale: "+Locale.getDefault().getLanguage());


        // The first delivery with "alarmring" unset only sets the flag, so no notification is
        // shown until a later broadcast arrives.
        if(alarm){
            boolean onTimeOfferViewed=prefs.getBoolean("onTimeOfferViewed",false);

            if(!onTimeOfferViewed && number<2) {
                showDiscountNotification(context);
            }
        }else{
            prefs.edit().putBoolean("alarmring",true).apply();
        }



    }

    private void showDiscountNotification(Context context) {
        Log.d("calendartime","sendOneTimeNotification is inside sendingNotification ");

        try {
            String titleNotification = context.getString(R.string.get_it_now);

            String actualIntroPriceText =prefs.getString("actualIntroprice","37");
            String actualMonthlyPriceText =prefs.getString("actualmonthprice","100");

            // A stored value that is not numeric makes parseDouble throw; the outer catch logs it
            // and no notification is posted.
            double actualIntroPrice=actualIntroPriceText!=null?Double.parseDouble(actualIntroPriceText):10.0;
            double actualMonthlyPrice=actualMonthlyPriceText!=null?Double.parseDouble(actualMonthlyPriceText):100.0;

            // With the defaults "37" and "100", val is 37 and the discount is 63. If the intro
            // price is higher, for example 150 against 100, the raw value is -50 and is flipped to
            // 50.
            double val=(actualIntroPrice/actualMonthlyPrice)*100;
            int discount_offered=10;
            try {
                discount_offered=100-(int)Math.round(val);
            }catch(Exception e){
                e.printStackTrace();
            }

            // Equal prices give 0, which becomes 84. A monthly price of 0 gives val Infinity,
            // Math.round returns Long.MAX_VALUE, the int cast gives -1, and 100 - (-1) = 101 is
            // then capped to 84 below.
            if(discount_offered<=0){
                discount_offered=discount_offered*-1;
                if(discount_offered==0){
                    discount_offered=84;
                }
            }
            if(discount_offered>99){
                discount_offered=84;
            }

            // Pads to at least two digits, so 5 becomes "05" while 63 stays "63".
            String discount_offered_string =new DecimalFormat("00").format(discount_offered);
            // Replaces every "10" in the resource text; if the translated string has no "10", the
            // text is shown unchanged.
            String textNotification = context.getString(R.string.premium_discount).replace("10",discount_offered_string);
            // Used to play ringtone
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("fromOneTimeNotifiacation", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // PendingIntent matching ignores extras, so EnterPremiumHome and EnterPremiumIntro,
            // which also use request code 100 for MainActivity, share this PendingIntent.
            // FLAG_UPDATE_CURRENT leaves it with the extras of whichever was created last.
            PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26+ a notification needs an existing channel; creating one that already
            // exists does not change its importance.
            String channelID="1012";
            // Create a high-importance channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager!=null)
                mNotificationManager.createNotificationChannel(new NotificationChannel(channelID, "Notification", NotificationManager.IMPORTANCE_HIGH));

            // Posted under notification ID 1, the same ID every notification in these workers
            // uses, so it replaces any of them still showing.
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, channelID)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(titleNotification)
                    .setContentText(textNotification)
                    .setAutoCancel(true)
                    .setSound(uri)
                    .setContentIntent(pIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Builds notification and notifies it
            mNotificationManager.notify(1, mNotifyBuilder.build());

            // Kept in its own try so an analytics failure cannot undo or block the notification
            // that is already posted.
            try {
                // A local that shadows the field; the language falls back to "en" when
                // "languageset" was never stored.
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                String language = prefs.getString("languageset", "en");

                Bundle bundle = new Bundle();

                bundle.putString("language", language);

                FirebaseAnalytics.getInstance(context).logEvent("oneTimeNotificationSend", bundle);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
