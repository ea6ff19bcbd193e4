// Stand-in for android.support.v4.app.NotificationCompat (support-v4 compat): builds through android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws NullPointerException in this stub; the support library's builder
            // accepts null and simply clears the style.
            builder.setStyle(style.style);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        Notification.Style style;
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();

        public BigPictureStyle() {
            style = bigPictureStyle;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            bigPictureStyle.bigPicture(picture);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence summary) {
            bigPictureStyle.setSummaryText(summary);
            return this;
        }
    }
}
