/*
 * Turns incoming Firebase data messages into system notifications, choosing the content and tap
 * target from the "notification_type" entry of the data map. New subscriptions open
 * SubscriptionsActivity. Promotions open DeepLinkActivity with a built path and show an image
 * fetched by downloadBitmap. Dish reviews open DeepLinkActivity only when the review names the
 * signed-in profile. Every branch posts under the same notification ID, so a newer message
 * replaces the one still showing, and unknown types post nothing.
 */
package com.soldazo.soldazo.io;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldazo.soldazo.DeepLinkActivity;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.SubscriptionsActivity;
import com.soldazo.soldazo.util.AppState;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class SoldaZoFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Image for the promotion's big-picture style; it is overwritten by each promotion message and
     * is null when the download fails.
     */
    Bitmap bitmap;
    /**
     * Relative path given to DeepLinkActivity as intent data; the promotion and dishreview
     * branches set it before building their intents.
     */
    String deep_link;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data payload is read, so title, body and links must arrive as data keys.
        Map<String,String> data = remoteMessage.getData();

        String type = data.get("notification_type");
        // Comparing from the literal side means a message without a type matches no branch and
        // posts nothing.
        if ("new_subscription_posted".equals(type)){
            String title = data.get("title");
            String message = data.get("body");
            final Intent intent = new Intent(this,SubscriptionsActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT lets the system reuse a matching pending
            // intent and update its extras instead of creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            android.graphics.drawable.Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(this, R.mipmap.ic_launcher);
            android.graphics.Bitmap icon = ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
            android.net.Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(icon)
                    .setContentIntent(pendingIntent)
                    .setSound(notificationSound);

            android.app.Notification notification = notificationBuilder.build();
            android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // These are set on the already built Notification. Auto-cancel removes it from the
            // shade when tapped, and max priority ranks it highest on versions that honor
            // per-notification priority.
            notification.flags|= Notification.FLAG_AUTO_CANCEL;
            notification.priority = android.app.Notification.PRIORITY_MAX;

            // ID 100 is used by all three branches, so this replaces any notification from this
            // service that is still shown.
            notificationManager.notify(100, notification);



        }else  if ("promotion".equals(type)){
            String title = data.get("title");
            String message = data.get("body");
            String imageUrl = data.get("image_link");
            // The "is_checked" value selects the target. "chef" gives "/chefprofile?u=" plus
            // link_id, and any other value gives a dish preview; for example, link_id 42 with
            // another value yields "/mdishpreview?d=42".
            String linkType =data.get("is_checked");
            String linkId = data.get("link_id");
            if (linkType.equals("chef")){
                deep_link = "/chefprofile?u="+linkId;
            }else {
                deep_link = "/mdishpreview?d="+linkId;
            }
            Intent intent = new Intent(this,DeepLinkActivity.class);
            intent.setData(Uri.parse(deep_link));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The image is fetched before the notification is built. A null result leaves the big
            // picture empty, while the title and text still show.
            bitmap = downloadBitmap(imageUrl);


            android.graphics.drawable.Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(this, R.mipmap.ic_launcher);
            android.graphics.Bitmap icon = ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
            android.net.Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // This is the same builder as the subscription case plus BigPictureStyle, which shows
            // the downloaded image and repeats the body as summary text when expanded.
            android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(icon)
                    .setContentIntent(pendingIntent)
                    .setSound(notificationSound)
                    .setStyle(new android.support.v4.app.NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));

            android.app.Notification notification = notificationBuilder.build();
            android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notification.flags|= Notification.FLAG_AUTO_CANCEL;
            notification.priority = android.app.Notification.PRIORITY_MAX;

            notificationManager.notify(100, notification);



        }else if ("dishreview".equals(type)){
            String title = data.get("title");
            String message = data.get("body");
            String imageUrl = data.get("image_link");
            String foodieUsername =data.get("foodie");
            Log.e("title",""+title);
            Log.e("body",""+message);
            Log.e("foodie",""+data.get("foodie"));
            // The foodie username goes into the path unencoded; for example, "ana" gives
            // "/mdishreview?dishreview=ana".
            deep_link = "/mdishreview?dishreview="+foodieUsername;
            // AppState.profile stands for the signed-in user here. When it is null, the message is
            // dropped without a notification.
            if (AppState.profile!=null) {
               // The match ignores case, so a review for "Ana" still notifies a profile named
               // "ana"; reviews for anyone else are dropped.
               if (foodieUsername.equalsIgnoreCase(AppState.profile.getUsername())){
                   Log.e("here ok",""+AppState.profile.getUsername());
                   Intent intent = new Intent(this,DeepLinkActivity.class);
                   intent.setData(Uri.parse(deep_link));
                   PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                           PendingIntent.FLAG_UPDATE_CURRENT);


                   android.graphics.drawable.Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(this, R.mipmap.ic_launcher);
                   android.graphics.Bitmap icon = ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
                   android.net.Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                   android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this)
                           .setContentTitle(title)
                           .setContentText(message)
                           .setSmallIcon(R.mipmap.ic_launcher)
                           .setLargeIcon(icon)
                           .setContentIntent(pendingIntent)
                           .setSound(notificationSound);

                   android.app.Notification notification = notificationBuilder.build();
                   android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                           getSystemService(Context.NOTIFICATION_SERVICE);
                   notification.flags|= Notification.FLAG_AUTO_CANCEL;
                   notification.priority = android.app.Notification.PRIORITY_MAX;

                   notificationManager.notify(100, notification);

               }
            }




        }

    }

    /**
     * Fetches and decodes an image over HTTP synchronously on the calling thread. It returns null
     * when the URL is null or malformed, when the connection or read fails, or when the bytes are
     * not a decodable image. Exceptions are printed and not rethrown.
     */
    public Bitmap downloadBitmap(String imageUrl) {

        Bitmap bitmap=null;
        try {

            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream reads the response body and returns null rather than throwing when the
            // data cannot be decoded.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
