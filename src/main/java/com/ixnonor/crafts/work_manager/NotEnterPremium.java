/*
 * Worker that posts a "Select your goals" notification. Tapping it opens OnBoardingMainActivity
 * with the "fromNotEnter" extra. The message text depends on whether the package name exactly
 * matches the keto recipes package. doWork reports success even when posting fails.
 */
package com.ixnonor.crafts.work_manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import ketorecipes.vegetarian.R;

public class NotEnterPremium extends Worker {

    public NotEnterPremium(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns success after any outcome, so WorkManager does not retry.
     */
    @Override
    public Result doWork() {
        try {
            Log.d("enterLastPage", "notification finished");
            showGoalsNotification(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return Result.success();
    }

    private void showGoalsNotification(Context context) {
        try {
            String title = "Select your goals";

            Log.d("enterLastPage","notification top");
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Targets OnBoardingMainActivity, so this PendingIntent is separate from the
            // MainActivity ones. It is shared with WmPremiumlNotify, which uses the same target
            // and request code 100.
            Intent intent = new Intent(context, OnBoardingMainActivity.class);
            intent.putExtra("fromNotEnter", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // This worker's own channel, created on API 26+ before the builder refers to it.
            String channelID="16466";
            // Create a high-importance channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mNotificationManager.createNotificationChannel(new NotificationChannel(channelID, "Notification", NotificationManager.IMPORTANCE_HIGH));

            // Default message for every package except the one matched below.
            String message="Select your goals to get a personalized creative learning experience.";
            try {
                // An exact package-name match, whereas WmPremiumlNotify uses contains. If the
                // lookup throws, the default message is kept.
                if(getApplicationContext().getPackageName().equals("com.ixnonor.ketorecipes")){
                    message="Select your goals to get personalized keto diet recipes.";
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Posted under ID 1, so it replaces any other notification from these workers that is
            // still showing.
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, channelID)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setColor(Color.RED)
                    .setAutoCancel(true)
                    .setSound(uri)
                    .setContentIntent(pIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Builds notification and notifies it
            mNotificationManager.notify(1, mNotifyBuilder.build());
            Log.d("enterLastPage","notification endgame");


        }catch (Exception e){
            // Errors are logged under the same tag as the progress messages.
            Log.d("enterLastPage","notification error: "+e.getMessage());
            e.printStackTrace();
        }
    }
}
