/*
 * Worker that posts a randomly chosen premium-trial notification, but only when none of four
 * purchase flags in the package-named preferences is set. The title and message lists depend on
 * the package name, and one random index picks a matching title and message. Tapping opens
 * OnBoardingMainActivity with a "fromCardView" string extra, and an analytics event is logged
 * after posting. doWork reports success whether or not anything was posted.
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

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import ketorecipes.vegetarian.R;

public class WmPremiumlNotify extends Worker {
    /**
     * Assigned in doWork; showRandomPremiumNotification does not read it.
     */
    SharedPreferences prefs;

    public WmPremiumlNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        try {
            prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            // Missing keys read as false, so a user with no stored purchase flags gets the
            // notification. Any one of the four flags being true suppresses it.
            boolean premiumTaken = prefs.getBoolean("purchased", false);
            boolean premiumTaken2 =prefs.getBoolean("monthlySubscribed",false);
            boolean premiumTaken3 =prefs.getBoolean("sixMonthSubscribed",false);

            if(!premiumTaken && !premiumTaken2 && !premiumTaken3 && !prefs.getBoolean("premiumTaken",false)) {
                showRandomPremiumNotification(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.success();
    }

    private void showRandomPremiumNotification(Context context) {
        try {
            ArrayList<String> titles=new ArrayList<>();
            ArrayList<String> messages=new ArrayList<>();

            // A substring match on the package name. This branch fills two entries and the other
            // fills three.
            if(getApplicationContext().getPackageName().contains("com.ixnonor.ketorecipes")) {
                titles.add(0, "Expiring Soon: 3 days free of Premium");
                titles.add(1, "Grab Your Offer - 3 days of Premium for free");

                messages.add(0, "You are eligible for 3 free days of Personalized Premium Experience. Tap to start your diet plans.");
                messages.add(1, "Tap here to start your free Premium now, and get personalized diet plans perfect for you.");
            }else {
                titles.add(0, "Expiring Soon: 3 free days of Premium Learning ");
                titles.add(1, "Happy Learning: 3 days of Premium for free");
                titles.add(2, "Enjoy a special gift from us");


                messages.add(0, "You are eligible for three days of Premium learning experience for free. Tap here to start your lessons.");
                messages.add(1, "Tap here to start your free Premium and get a personalized learning experience.");
                messages.add(2, "Get 3 days free to explore creative content and ideas that we have to offer.");
            }

            Random random = new Random();
            // nextInt(n) returns 0 to n-1, for example 0 or 1 for the two-entry list. The index is
            // drawn from titles but also used for messages, so both lists must have the same
            // length.
            int randomNum = random.nextInt(titles.size());


            // Used to play ringtone
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent;

            intent = new Intent(context, OnBoardingMainActivity.class);
            // The extra is a String value, not a boolean like the other workers' extras.
            intent.putExtra("fromCardView", "fromCardView");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


            // Shares request code 100 and the OnBoardingMainActivity target with NotEnterPremium,
            // so FLAG_UPDATE_CURRENT leaves the shared PendingIntent with the most recent extras.
            PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String channelID = "16463";

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Create a high-importance channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel(channelID, "Notification", NotificationManager.IMPORTANCE_HIGH));

            android.app.Notification notification;

            // BigTextStyle lets the longer message show in full when the notification is expanded;
            // this notification also uses its own premium icon.
            notification = new NotificationCompat.Builder(context, channelID)
                    .setSmallIcon(R.drawable.premium_notify_icon)
                    .setContentTitle(titles.get(randomNum))
                    .setContentText(messages.get(randomNum))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messages.get(randomNum)))
                    .setAutoCancel(true)
                    .setSound(uri)
                    .setContentIntent(pIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build();
            // ID 1 is shared with the other workers' notifications, so this one replaces any of
            // them that is still showing.
            notificationManager.notify(1, notification);

            // Caught separately so an analytics failure cannot affect the notification that is
            // already posted.
            try {
                Bundle bundle = new Bundle();
                bundle.putString("language", Locale.getDefault().getLanguage());
                FirebaseAnalytics.getInstance(context).logEvent("premiumNotifyShown", bundle);

            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
