/*
 * Checks the daily reading reminder end to end under Robolectric. Plans are stored through MySave
 * as the schedule screen would store them, and SettingActivity's switch and time picker set the
 * alarm. onlyAlarm checks the single scheduled alarm, and fire sends its PendingIntent and returns
 * the notification the receiver posts.
 */
package ted.android.bibleread;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import ted.android.bibleread.setting.SettingActivity;
import ted.android.bibleread.tool.MySave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String day(Calendar c) {
        // Calendar.MONTH is zero-based, hence the +1: 5 March passes 3 and 5 to R.string.date.
        return RuntimeEnvironment.getApplication().getString(R.string.date, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** A started plan as the schedule screen stores it: its readings and one entry per day. */
    private void started(int plan, String... readings) throws Exception {
        MySave.setPlan(app, plan, 0, new JSONObject().put("1", "0").toString());
        JSONArray schedule = new JSONArray();
        Calendar c = Calendar.getInstance();
        // The schedule starts yesterday, so its second entry is today's.
        c.add(Calendar.DATE, -1);
        // Readings come in pairs, old then new; 6 readings give three days, from yesterday to
        // tomorrow.
        for (int i = 0; i < readings.length; i += 2, c.add(Calendar.DATE, 1))
            schedule.put(new JSONObject().put("date", day(c)).put("old_plan", readings[i]).put("new_plan", readings[i + 1]));
        MySave.setSchedule(app, plan, schedule.toString());
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm(int hour, int minute) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm, so turning the switch or changing the time must replace the alarm,
        // not add one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Compared as minutes of the day: 21:05 is 21 * 60 + 5 = 1265.
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // The trigger must lie in the future, so a time already past today has to be set for a
        // later day.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        return alarm;
    }

    /** The alarm goes off as the system fires it; returns the notification it left. */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first so the notification read below comes from this firing.
        nm.cancelAll();
        alarm.operation.send();
        // Runs the broadcast the PendingIntent sent, so the receiver has posted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification with id 0; null when nothing was posted.
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void reminderTimeAndSwitchScheduleTodaysReadings() throws Exception {
        Screens.server();
        started(1, "創世記 1-2", "馬太福音 1", "創世記 3-5", "馬太福音 2", "創世記 6-8", "馬太福音 3");
        // Two started plans, so the notification lists both; plan 3's heading is expected to be
        // the plan_four string.
        started(3, "約伯記 1", "羅馬書 1", "約伯記 2", "羅馬書 2");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CompoundButton alarmSwitch = s.findViewById(R.id.switch_alarm);
        // The default time, shown with a full-width colon.
        assertEquals("06：00", ((TextView) s.findViewById(R.id.time)).getText().toString());

        alarmSwitch.performClick();
        // The saved alarm setting is 1 after switching on and 2 after switching off, as checked
        // below.
        assertEquals(1, (int) MySave.getAlarm(s));
        onlyAlarm(6, 0);

        alarmSwitch.performClick();
        // With the switch off again, picking a time must turn it back on and schedule the alarm
        // for the new time.
        s.findViewById(R.id.time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21：05", ((TextView) s.findViewById(R.id.time)).getText().toString());
        assertEquals("21", MySave.getHour(s));
        assertEquals("5", MySave.getMinute(s));
        assertTrue(alarmSwitch.isChecked());
        // Still one alarm: none is left at 06:00.
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm(21, 5);

        Notification n = fire(alarm);
        assertEquals(app.getString(R.string.today_schedule), n.extras.getString(Notification.EXTRA_TITLE));
        // Only today's entries appear: the second pair of each plan, in plan order.
        assertEquals("一年讀經計畫\n舊約：創世記 3-5\n新約：馬太福音 2\n\n" + app.getString(R.string.plan_four)
                + "\n舊約：約伯記 2\n新約：羅馬書 2", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Tapping the notification sends an intent carrying the click extra.
        assertEquals("click", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("click"));

        alarmSwitch.performClick();
        assertEquals(2, (int) MySave.getAlarm(s));
        // Sending the old PendingIntent directly after switching off must post nothing.
        assertNull(fire(alarm));
    }
}
