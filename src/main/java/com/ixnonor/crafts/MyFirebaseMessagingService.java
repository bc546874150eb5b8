/*
 * Receives Firebase Cloud Messaging messages and turns those that carry a link into system
 * notifications that open SplashScreen with that link. onMessageReceived records each payload in
 * shared preferences, then calls showNotification only when the user setting allows it and
 * notification permission is granted. showNotification reads title, body, link, id, display flag
 * and image from the data map and picks the channel from the link. It then posts either a plain
 * notification at once or, when an image URL is given, one built later in a Glide callback. A
 * failure along the image path falls back to a plain notification with the launcher icon as large
 * icon.
 */
package com.ixnonor.crafts;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import healthy.recipes.mealplans.R;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set by onResourceReady and read back within the same callback; it keeps its value across
     * later messages handled by this service instance.
     */
    Bitmap notificationImage=null;

    /**
     * Each step sits in its own try, so a missing or malformed field keeps its default instead of
     * stopping the notification. Because the image path posts from an asynchronous Glide callback,
     * this method can return, and log its analytics event, before that notification appears.
     */
    private void showNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = null;
        try {
            data = remoteMessage.getData();
            Log.e("datanotify", data + " ");

            String title = "";
            String description = "";
            // With a notification payload, only its body is read, and it becomes the title while
            // description stays empty. Otherwise both come from the data keys "title" and "body";
            // a missing key makes toString throw, which is caught and leaves the empty default.
            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getBody();
            } else {
                try {
                    title = data.get("title").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    description = data.get("body").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String link = "";
            // The single-argument decode uses the platform default charset and turns "%2F" into
            // "/" and "+" into a space, so "recipes%2Farticle+1" becomes "recipes/article 1". If
            // decoding throws, link keeps whatever was assigned before the failure.
            try {
                link = data.get("link").toString();
                link = URLDecoder.decode(link);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Only text that parses as a positive int is kept: a missing key, "abc", "0" or "-3"
            // all leave id at zero or below, and a time-based id from generateNotificationId is
            // used instead.
            int id = 0;
            try {
                if (data.containsKey("id")) {
                    String idStr = data.get("id").toString();
                    id = Integer.parseInt(idStr);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (id <= 0) {
                id = generateNotificationId();
            }

            // Only the exact string "1" under "displaytitle" turns this on; "true", "0" or a
            // missing key leave it false.
            Boolean displayTitle = false;
            try {
                if (data.get("displaytitle") != null) {
                    displayTitle = data.get("displaytitle").toString().equals("1");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The channel ID depends only on the link: any link containing "article" uses
            // "BeautyTips", every other link, including an empty one, uses "Others".
            String type = "Others";
            try {
                if (link.contains("article")) {
                    type = "BeautyTips";
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // SplashScreen receives the decoded link and the final notification id as extras.
            // NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP
            // removes activities above an existing SplashScreen in the task.
            Intent i = new Intent(this, SplashScreen.class);
            i.putExtra("link", link);
            i.putExtra("notifyID", id);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Masking with 0xfffffff keeps the low 28 bits, so the request code is a non-negative
            // int from 0 to 268435455. Messages handled in different milliseconds get different
            // codes, so FLAG_UPDATE_CURRENT does not overwrite an earlier pending intent's link
            // extra.
            int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
            // FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later require on
            // pending intents from apps targeting those versions.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // One-element arrays let the anonymous Glide target below assign a new builder or
            // view, since a captured local must be effectively final.
            NotificationCompat.Builder[] notificationBuilder = new NotificationCompat.Builder[1];

            //large notification layout
            RemoteViews largeViews = new RemoteViews(getPackageName(), R.layout.notification_large);
            // The large layout shows the title in notification_message only when displayTitle is
            // set; onResourceReady later fills or hides its image view.
            if(displayTitle) {
                largeViews.setTextViewText(R.id.notification_message, title);
                largeViews.setViewVisibility(R.id.notification_message, View.VISIBLE);
            }

            //small notification layout
            RemoteViews[] smallViews = {new RemoteViews(getPackageName(), R.layout.notification_small_new)};
            // The small layout always gets the title; an empty description leaves content_text at
            // its layout default.
            smallViews[0].setTextViewText(R.id.content_title,title);
            if(!description.equals("")) {
                smallViews[0].setTextViewText(R.id.content_text, description);
            }

            try {
                // A missing "image" key gives an immediate plain notification with the launcher
                // icon. Any exception thrown inside this try is caught below and ends with the
                // same plain notification.
                if (data.get("image") == null) {
                    Log.d("datanotify", "5");
                    Bitmap largeImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);

                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, type)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(description)
                            .setLargeIcon(largeImage)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    // Posting with an id that is already showing replaces that notification, so
                    // two messages with the same id leave only the later one visible.
                    notificationManager.notify(id, notificationBuilder[0].build());
                } else {
                    String urlImg = data.get("image").toString();
                    if(urlImg.contains("?")){
                        // drop the query part of the image url
                        String[] imageLink = urlImg.split("\\?");
                        if (imageLink.length>0) {
                            String url = imageLink[0];
                            if (url != null) {
                                urlImg = url;
                            }
                        }
                    }
                    Log.e("datanotify", urlImg + " ");
                    // An empty URL, including one emptied by the query split, skips the download
                    // and posts the plain notification in the branch below.
                    if (urlImg != null && !urlImg.equals("")) {
                        // Glide fetches and decodes the image as a Bitmap in the background and
                        // reports to the target's callbacks later, so nothing after into() waits
                        // for the image.
                        RequestBuilder<Bitmap> imageRequest = Glide
                                .with(getApplicationContext())
                                .asBitmap()
                                .load(urlImg);

                        // title, description, type and id are reassigned above, so final copies
                        // are needed for the anonymous target to capture them.
                        final String titleText = title;
                        final String descriptionText = description;
                        final String channelId = type;
                        final int notifyId = id;

                        // Either onLoadFailed or onResourceReady posts this message's notification
                        // under notifyId on channel channelId.
                        imageRequest.into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // A failed download still posts the text notification with the
                                // launcher icon, so the message is not lost when the image cannot
                                // be fetched.
                                try {
                                    Log.d("datanotify", "on load failed normal notifiation");
                                    Bitmap largeImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);

                                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                                            .setSmallIcon(R.drawable.notifications_icon)
                                            .setContentTitle(titleText)
                                            .setContentText(descriptionText)
                                            .setLargeIcon(largeImage)
                                            .setAutoCancel(true)
                                            .setSound(defaultSoundUri)
                                            .setContentIntent(pendingIntent);

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                    notificationManager.notify(notifyId, notificationBuilder[0].build());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            // Stores the decoded bitmap, fills the custom layouts with it and the
                            // captured texts, then posts a notification whose expanded big-picture
                            // view shows the image.
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try {

                                    Log.e("datanotify", "onResourceReady " );

                                    try {
                                        notificationImage = resource;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        Log.e("datanotify", "after loading " );

                                        Bitmap loadedImage = notificationImage;

                                        // The image goes into the large layout's notification_img,
                                        // or that view is hidden when no bitmap is present.
                                        if(loadedImage != null) {
                                            largeViews.setImageViewBitmap(R.id.notification_img, loadedImage);
                                        }
                                        else{
                                            largeViews.setViewVisibility(R.id.notification_img, View.GONE);
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        notificationImage.copy(notificationImage.getConfig(), true);

                                        if (notificationImage != null) {
                                            // A fresh small layout is built from the captured
                                            // title and description; content_text is set and made
                                            // visible only when a description exists.
                                            smallViews[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                            smallViews[0].setTextViewText(R.id.content_title, titleText);
                                            if (!descriptionText.equals("")) {
                                                smallViews[0].setTextViewText(R.id.content_text, descriptionText);
                                                smallViews[0].setViewVisibility(R.id.content_text, View.VISIBLE);
                                            }

                                        } else {
                                            Log.d("datanotify", "getCircleBitmap is null");
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    // A null image yields the plain notification, the same as a
                                    // failed load.
                                    if (notificationImage == null) {
                                        Log.d("datanotify", "3");

                                        Bitmap largeImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);

                                        notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                                                .setSmallIcon(R.drawable.notifications_icon)
                                                .setContentTitle(titleText)
                                                .setContentText(descriptionText)
                                                .setLargeIcon(largeImage)
                                                .setAutoCancel(true)
                                                .setSound(defaultSoundUri)
                                                .setContentIntent(pendingIntent);

                                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                        notificationManager.notify(notifyId, notificationBuilder[0].build());
                                    } else {
                                        // BigPictureStyle shows resource when the notification is
                                        // expanded, while the launcher icon stays as the collapsed
                                        // large icon.
                                        try {
                                            Bitmap largeImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                            notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(titleText)
                                                    .setContentText(descriptionText)
                                                    .setLargeIcon(largeImage)
                                                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                                    .setAutoCancel(true)
                                                    .setSound(defaultSoundUri)
                                                    .setContentIntent(pendingIntent);

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                            notificationManager.notify(notifyId, notificationBuilder[0].build());
                                        }catch(Exception e){
                                            // If building or posting with the large icon throws,
                                            // the same big-picture notification is posted again
                                            // without a large icon.
                                            Log.d("datanotify", "2: " + e.getMessage());
                                            notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(titleText)
                                                    .setContentText(descriptionText)
                                                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                                    .setAutoCancel(true)
                                                    .setSound(defaultSoundUri)
                                                    .setContentIntent(pendingIntent);

                                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                            notificationManager.notify(notifyId, notificationBuilder[0].build());
                                        }
                                    }
                                } catch(Exception e){
                                    e.printStackTrace();
                                }

                            }
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
                    }else{
                        // Reached only for an empty image URL; posts the plain notification right
                        // away with the original id and channel.
                        Log.d("datanotify", "4");
                        Bitmap largeImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);

                        notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, type)
                                .setSmallIcon(R.drawable.notifications_icon)
                                .setContentTitle(title)
                                .setContentText(description)
                                .setLargeIcon(largeImage)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        notificationManager.notify(id, notificationBuilder[0].build());
                    }
                }
            } catch (Exception e) {
                // Any exception in the image handling above lands here and posts the plain
                // notification; a failure of this fallback is only printed along with the first
                // exception.
                try {
                    Log.d("datanotify", "6");
                    Bitmap largeImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);

                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, type)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(description)
                            .setLargeIcon(largeImage)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    notificationManager.notify(id, notificationBuilder[0].build());
                }catch(Exception e1){
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }

            try {
                // Logs a "notificationShown" event with the stored "languageset" value, "en" when
                // unset. It runs once per call, even while an image notification is still loading
                // or ends up failing.
                Bundle bundle = new Bundle();
                SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                String language = prefs.getString("languageset", "en");
                bundle.putString("language", language);
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.logEvent("notificationShown", bundle);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            // A failure outside the inner try blocks, such as getData throwing, ends the method
            // with nothing posted.
            e.printStackTrace();
        }
    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every message is recorded, but a notification is shown only when the data map has a
        // "link" key, the "notification" preference is true or unset, and POST_NOTIFICATIONS is
        // granted. Messages failing any check are dropped without a notification.
        try {
            Map<String, String> data = remoteMessage.getData();

            boolean notification = true;
            try {
                // If reading the preference throws, notification stays true.
                SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                notification = prefs.getBoolean("notification", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                // Stores the whole data map as text under "notifyreceive", replacing the previous
                // message's value, before deciding whether to show anything; apply writes to disk
                // in the background.
                prefs.edit().putString("notifyreceive", remoteMessage.getData().toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(data.containsKey("link") && notification
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                    && getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("notification", true)) {
                showNotification(remoteMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        try {
            // The refreshed token is logged under the "MyFirebaseMsgService" tag; any exception
            // here is printed rather than propagated to Firebase.
            Log.d("MyFirebaseMsgService", "Refreshed token: " + token);

            sendRegistrationToServer(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The token is not sent anywhere.
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Formats the current time as day, hour, minute and second, so the 5th at 14:03:07 gives
     * "05140307" and the id 5140307. The largest value, 31235959, fits in an int. Ids repeat each
     * month, and two calls in the same second return the same id; a parse failure returns 0.
     */
    public int generateNotificationId(){
        int id = 0;
        try {
            Date currentTime = new Date();
            // Locale.US keeps the formatted digits ASCII whatever the device locale, which
            // Integer.parseInt needs.
            SimpleDateFormat df = new SimpleDateFormat("ddHHmmss", Locale.US);

            String formattedDate = df.format(currentTime);
            id = Integer.parseInt(formattedDate);
        }catch (Exception e){
            e.printStackTrace();
        }
        return id;
    }
}
