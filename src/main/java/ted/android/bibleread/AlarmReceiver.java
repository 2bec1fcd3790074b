/*
 * When a broadcast arrives and the saved alarm setting is 1, builds one text from up to four
 * reading plans and posts it as a notification. For each plan slot 1 to 4 with a non-empty saved
 * plan in either of its two saved parts, it reads that slot's schedule as a JSON array, adds a
 * header and then the first entry whose "date" equals today's formatted month and day. onReceive
 * stores the context in a field before calling sendNotification, which reads it from there.
 */
package ted.android.bibleread;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.tool.MySave;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Assigned at the start of each onReceive and read by sendNotification, so it must be set
     * before sendNotification runs.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // Any value other than 1 makes the broadcast do nothing: no text is built and no
        // notification is posted.
        if (MySave.getAlarm(context) == 1) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the +1; on March 5 the values 3 and 5 go into
            // R.string.date. A schedule entry's "date" string matches only if it has exactly this
            // format.
            String today = context.getString(R.string.date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            String notice = "";

            // The slot counts as set when either of its two saved parts is non-empty.
            if (MySave.getPlan(context, 1, 0).length() > 0 || MySave.getPlan(context, 1, 1).length() > 0) {
                JSONArray schedule = MySave.getSchedule(context, 1);
                // An empty schedule adds nothing, not even the header.
                if (schedule.length() > 0) {
                    notice += context.getString(R.string.plan_one) + context.getString(R.string.enter);
                    for (int i = 0; i < schedule.length(); i++) {
                        try {
                            JSONObject result = schedule.getJSONObject(i);

                            // Only the first entry dated today is used; break ends the scan there.
                            if (result.getString("date").equals(today)) {
                                notice += context.getString(R.string.old_schedule) + result.getString("old_plan") + context.getString(R.string.enter);
                                notice += context.getString(R.string.new_schedule) + result.getString("new_plan") + context.getString(R.string.double_enter);
                                break;
                            }

                        } catch (JSONException e) {
                            // A bad entry (not an object, or lacking one of the keys read) is
                            // logged and the loop moves on to the next entry.
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Same steps for slot 2, headed with R.string.plan_two.
            if (MySave.getPlan(context, 2, 0).length() > 0 || MySave.getPlan(context, 2, 1).length() > 0) {
                JSONArray schedule = MySave.getSchedule(context, 2);
                if (schedule.length() > 0) {
                    notice += context.getString(R.string.plan_two) + context.getString(R.string.enter);
                    for (int i = 0; i < schedule.length(); i++) {
                        try {
                            JSONObject result = schedule.getJSONObject(i);

                            if (result.getString("date").equals(today)) {
                                notice += context.getString(R.string.old_schedule) + result.getString("old_plan") + context.getString(R.string.enter);
                                notice += context.getString(R.string.new_schedule) + result.getString("new_plan") + context.getString(R.string.double_enter);
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Slot 3 is headed with R.string.plan_four.
            if (MySave.getPlan(context, 3, 0).length() > 0 || MySave.getPlan(context, 3, 1).length() > 0) {
                JSONArray schedule = MySave.getSchedule(context, 3);
                if (schedule.length() > 0) {
                    notice += context.getString(R.string.plan_four) + context.getString(R.string.enter);
                    for (int i = 0; i < schedule.length(); i++) {
                        try {
                            JSONObject result = schedule.getJSONObject(i);

                            if (result.getString("date").equals(today)) {
                                notice += context.getString(R.string.old_schedule) + result.getString("old_plan") + context.getString(R.string.enter);
                                notice += context.getString(R.string.new_schedule) + result.getString("new_plan") + context.getString(R.string.double_enter);
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Slot 4 is headed with R.string.plan_six.
            if (MySave.getPlan(context, 4, 0).length() > 0 || MySave.getPlan(context, 4, 1).length() > 0) {
                JSONArray schedule = MySave.getSchedule(context, 4);
                if (schedule.length() > 0) {
                    notice += context.getString(R.string.plan_six) + context.getString(R.string.enter);
                    for (int i = 0; i < schedule.length(); i++) {
                        try {
                            JSONObject result = schedule.getJSONObject(i);

                            if (result.getString("date").equals(today)) {
                                notice += context.getString(R.string.old_schedule) + result.getString("old_plan") + context.getString(R.string.enter);
                                notice += context.getString(R.string.new_schedule) + result.getString("new_plan") + context.getString(R.string.double_enter);
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Drops the line breaks that end the assembled text: the blank line after the last
            // entry, or the one after a last header with no entry today. A notification is still
            // posted for a text with no matches at all.
            notice = notice.trim();

            sendNotification(notice);
        }
    }

    /**
     * Shows notice both as the collapsed content text and as the expanded big text, each under the
     * R.string.today_schedule title, with sound, vibration and lights from DEFAULT_ALL at maximum
     * priority.
     */
    private void sendNotification(String notice) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager != null) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.setBigContentTitle(context.getString(R.string.today_schedule));
            bigTextStyle.bigText(notice);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setLargeIcon(bitmap);
            builder.setSmallIcon(R.mipmap.push_icon);
            builder.setContentTitle(context.getString(R.string.today_schedule));
            builder.setContentText(notice);
            builder.setStyle(bigTextStyle);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setPriority(Notification.PRIORITY_MAX);

            // makeRestartActivityTask starts ReadActivity as the root of a cleared task; the
            // intent also carries a "click" extra.
            Intent intent = Intent.makeRestartActivityTask(new ComponentName(context, ReadActivity.class));
            intent.putExtra("click", "click");
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));

            // From Android 8.0 a notification needs a channel. Creating a channel whose ID already
            // exists does not make a second channel, so calling this on every alarm is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(context.getString(R.string.channel_ID));
                NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.channel_ID), context.getString(R.string.notice), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(true);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(true);
                nManager.createNotificationChannel(notificationChannel);
            }

            Notification notification = builder.build();
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The fixed ID 0 means each alarm replaces the previous notification instead of adding
            // another.
            nManager.notify(0, notification);
        }
    }
}
