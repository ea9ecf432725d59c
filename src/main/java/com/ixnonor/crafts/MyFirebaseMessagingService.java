/*
 * Receives FCM messages and saves each raw payload in shared preferences. When the data has a
 * "link" key and the user's notification preference allows it, it posts a notification that opens
 * SplashScreen with that link. showNotification works out the title, id, channel and display
 * options from the payload. It then either posts a text-only notification at once, or loads an
 * image with Glide and posts from the load callback using custom small and large views. Nearly
 * every step is wrapped in a try/catch that prints the error and carries on, so a bad field
 * usually weakens the notification instead of stopping it.
 */
package com.ixnonor.crafts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.util.Map;

import ketorecipes.vegetarian.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Written by the Glide callback, so it has to be a field rather than a captured local. It
     * holds the last loaded image across messages handled by this service instance.
     */
    Bitmap bitmap = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            // Defaults to true, so notifications are shown when the preference has never been
            // written or cannot be read.
            boolean isChecked = true;
            try {
                isChecked = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("notification", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The raw payload is saved for every message, even when no notification follows,
                // and each message overwrites the one before.
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("notifyreceive", remoteMessage.getData().toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Messages without a "link" key, or received while notifications are turned off, are
            // recorded but not shown.
            if (data.containsKey("link") && isChecked) {
                showNotification(remoteMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts one notification from the message data. It is reached only after
     * onMessageReceived has checked the link key and the preference.
     */
    private void showNotification(RemoteMessage message) {
        String channelId = "";
        // Single-element arrays like this one, remoteViewSmall and builder let the anonymous Glide
        // target reassign the values, because captured locals must be effectively final.
        final String[] bitmapLink = {""};
        try {
            Map<String, String> dataObject = message.getData();
            String title;
            String link = "";
            int notifyID = 0;
            try {
                Log.e("datanotify", dataObject + " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A title in the notification payload wins. Otherwise the data "title" is used, and if
            // that is absent the resulting exception reaches the outer catch and nothing is shown.
            if (message.getNotification() != null)
                title = message.getNotification().getTitle();
            else
                title = dataObject.get("title").toString();
            try {
                link = dataObject.get("link").toString();
                // The link is URL-decoded before use, e.g. "a%2Fb" becomes "a/b". Both the channel
                // choice and the extra passed to SplashScreen use the decoded value.
                link = URLDecoder.decode(link);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // An absent or non-numeric id leaves notifyID at 0, and any value of zero or below
                // is replaced by a time-based id. Posting with an id that is already showing
                // replaces that notification.
                notifyID = Integer.parseInt(dataObject.get("id").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (notifyID <= 0) {
                notifyID = generateNotificationId();
            }
            Boolean displayTitle = false;
            try {
                if (dataObject.get("displaytitle") != null) {
                    String tempTitle = dataObject.get("displaytitle").toString();
                    // Only the exact string "1" puts the title into the expanded view. Any other
                    // value leaves that text view as the layout defines it.
                    if (tempTitle.equals("1"))
                        displayTitle = true;
                    else
                        displayTitle = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            RemoteViews[] remoteViewSmall = new RemoteViews[1];

            // The channel is "Others" unless the decoded link contains "article"; e.g.
            // ".../article/12" goes to "BeautyTips".
            channelId = "Others";

            try {

                if (link.contains("article")) {
                    channelId = "BeautyTips";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent notificationIntent = new Intent(this, SplashScreen.class);
            notificationIntent.putExtra("link", link);
            notificationIntent.putExtra("notifyID", notifyID);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The int cast applies before the mask. The millisecond clock is truncated to an int
            // and then masked to its low 28 bits, which gives a non-negative request code that
            // usually differs between calls. Different codes stop FLAG_UPDATE_CURRENT from
            // overwriting another notification's pending intent extras. FLAG_IMMUTABLE is required
            // for PendingIntents on Android 12 and later.
            PendingIntent intent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() & 0xfffffff, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            final NotificationCompat.Builder[] builder = new NotificationCompat.Builder[1];


            // The large view is attached to a notification only when an image bitmap has loaded.
            RemoteViews remoteViewLarge = new RemoteViews(getPackageName(), R.layout.notification_large);
            if (displayTitle) {
                remoteViewLarge.setTextViewText(R.id.notification_message, title);
                remoteViewLarge.setViewVisibility(R.id.notification_message, View.VISIBLE);
            }

            // Default small view, with title text and no image. It is replaced by the
            // notification_small_new layout once a bitmap arrives.
            remoteViewSmall[0] = new RemoteViews(getPackageName(), R.layout.notification_small);

            remoteViewSmall[0].setTextViewText(R.id.content_title, title);

            // Effectively final copies, so the Glide callback can use them.
            final String finalChannelId = channelId;
            final int finalNotifyID = notifyID;

            try {
                // No image key: the text-only notification is posted right away.
                if (dataObject.get("image") == null) {
                    builder[0] = new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setCustomContentView(remoteViewSmall[0])
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(intent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyID, builder[0].build());
                } else {
                    String tempBitLink = dataObject.get("image").toString();
                    // drop any query string from the image link
                    if (tempBitLink != null) {
                        if (tempBitLink.contains("?")) {
                            String[] splitLink = tempBitLink.split("\\?");
                            if (splitLink.length > 0)
                                if (splitLink[0] != null)
                                    tempBitLink = splitLink[0];
                        }
                    }

                    Log.e("datanotify", tempBitLink + " ");
                    if (tempBitLink != null) {
                        // An empty result, e.g. from "?w=1", whose split keeps a leading empty
                        // string, falls through to the text-only notification.
                        if (!tempBitLink.equals("")) {
                            bitmapLink[0] = tempBitLink;
                            // Glide loads asynchronously, so showNotification returns and logs
                            // analytics before this notification is posted. The target's callbacks
                            // run later on the main thread.
                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(bitmapLink[0])
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            try {
                                                Log.e("datanotify", "onResourceReady ");
                                                bitmap = resource;

                                                try {
                                                    Log.e("datanotify", "after loading ");
                                                    // bitmap is null only when this is reached through
                                                    // onLoadFailed; in that case the image view in the
                                                    // large layout is hidden.
                                                    if (bitmap != null)
                                                    {
                                                        remoteViewLarge.setImageViewBitmap(R.id.notification_img, bitmap);
                                                    } else {
                                                        remoteViewLarge.setViewVisibility(R.id.notification_img, View.GONE);

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    if (bitmap != null) {
                                                        remoteViewSmall[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                                        remoteViewSmall[0].setImageViewBitmap(R.id.notification_img, bitmap);
                                                        remoteViewSmall[0].setTextViewText(R.id.content_title, title);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                NotificationManager notificationManager;
                                                // With a bitmap, the notification gets both the
                                                // image small view and the expanded large view.
                                                // Without one, it gets only the original text small
                                                // view and no big content view.
                                                if (bitmap != null) {
                                                    builder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(title)
                                                            .setCustomContentView(remoteViewSmall[0])
                                                            .setCustomBigContentView(remoteViewLarge)
                                                            .setAutoCancel(true)
                                                            .setSound(soundUri)
                                                            .setContentIntent(intent);
                                                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    notificationManager.notify(finalNotifyID, builder[0].build());
                                                } else {
                                                    builder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(title)
                                                            .setCustomContentView(remoteViewSmall[0])
                                                            .setAutoCancel(true)
                                                            .setSound(soundUri)
                                                            .setContentIntent(intent);
                                                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                    notificationManager.notify(finalNotifyID, builder[0].build());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }

                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            // A failed load still posts a notification by reusing
                                            // the null-bitmap path of onResourceReady.
                                            onResourceReady(null, null);
                                        }
                                    });
                        } else {
                            builder[0] = new NotificationCompat.Builder(this, channelId)
                                    .setSmallIcon(R.drawable.notifications_icon)
                                    .setContentTitle(title)
                                    .setCustomContentView(remoteViewSmall[0])
                                    .setAutoCancel(true)
                                    .setSound(soundUri)
                                    .setContentIntent(intent);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(notifyID, builder[0].build());
                        }
                    } else {
                        builder[0] = new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.notifications_icon)
                                .setContentTitle(title)
                                .setCustomContentView(remoteViewSmall[0])
                                .setAutoCancel(true)
                                .setSound(soundUri)
                                .setContentIntent(intent);
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.notify(notifyID, builder[0].build());
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while preparing the image path falls back to a text-only
                // notification with the same id, channel and intent.
                try {
                    builder[0] = new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setCustomContentView(remoteViewSmall[0])
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(intent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyID, builder[0].build());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
            }


            try {
                FirebaseAnalytics mFirebaseAnalytics = null;
                Bundle bundle = new Bundle();
                SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // The event carries the saved language, defaulting to "en". It is logged whenever
                // this point is reached, whether or not an image notification is posted later.
                String currentLanguage = sharedPref.getString("languageset", "en");
                bundle.putString("language", currentLanguage);

                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

                mFirebaseAnalytics.logEvent("notificationShown", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendRegistrationToServer(String token) {
    }

    @Override
    public void onNewToken(String token) {
        try {
            // Only the fact of a refresh is logged, not the token value.
            Log.d("MyFirebaseMsgService", "Refreshed token");
            sendRegistrationToServer(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current local time as day, hour, minute and second, then parses it; e.g. the 5th
     * at 14:30:07 gives "05143007", which is 5143007. The largest value, 31235959, fits in an int.
     * Because the day is at least 01 the result is positive, except for the 0 returned on failure.
     * Two messages in the same second get the same id.
     */
    public int generateNotificationId() {
        int id = 0;
        try {
            java.util.Date now = new java.util.Date();
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("ddHHmmss", java.util.Locale.US);
            String idStr = sdf.format(now);
            id = Integer.parseInt(idStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

}
