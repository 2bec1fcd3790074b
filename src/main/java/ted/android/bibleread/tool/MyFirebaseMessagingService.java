/*
 * Shows each incoming Firebase message that carries a notification payload as a system
 * notification, using the app's fixed title and the message body in expandable big-text style.
 * Messages without a notification payload are ignored.
 */
package ted.android.bibleread.tool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ted.android.bibleread.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String body) {
        // Nothing is shown when the notification service cannot be obtained.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.setBigContentTitle(getString(R.string.notification_title));
            bigTextStyle.bigText(body);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.push_icon);
            builder.setContentTitle(getString(R.string.notification_title));
            builder.setContentText(body);
            builder.setStyle(bigTextStyle);
            builder.setDefaults(Notification.DEFAULT_ALL);
            // Priority only applies on devices before Android O; from O onward the channel's
            // importance applies instead.
            builder.setPriority(Notification.PRIORITY_MAX);
            // From Android O a notification must name a channel. Creating the channel on every
            // message is harmless, because creating an existing channel ID does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(getString(R.string.channel_ID));
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.channel_ID),
                        getString(R.string.notice), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(true);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = builder.build();
            // Makes the notification dismiss itself when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The fixed ID 0 makes each new message replace the previous notification instead of
            // stacking.
            notificationManager.notify(0, notification);
        }
    }
}
