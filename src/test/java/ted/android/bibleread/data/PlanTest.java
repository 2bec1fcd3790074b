/*
 * Tests reading plans: the ScheduleActivity calendar, the ScheduleBottomSheet for one day, the
 * plan summary on DataActivity, and the offline paths that use cached replies and a local upload
 * queue. The test server keeps per-user marks; setUp clears them and installs a fresh map for user
 * "1". That map is the shared state every test seeds (start dates, read days) and checks after the
 * app writes to the server. sheet() waits for the calendar to load before opening a day, and
 * offline() removes the active network so later code takes its cached paths.
 */
package ted.android.bibleread.data;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeMap;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.server.ReaderServer;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.PlanSQL;
import ted.android.bibleread.tool.SQLHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.Screens.until;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    Application app;
    TreeMap<String, String> marks;

    @Before
    public void setUp() throws Exception {
        Screens.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        new SQLHelper(app).close();
        new PlanSQL(app).close();
        MySave.setUserId(app, "1");
        // Marks of other users from earlier tests are dropped, so emptiness checks see only this
        // test's writes.
        ReaderServer.running().marks.clear();
        marks = new TreeMap<>();
        // The map is kept by reference, so the server's writes for user "1" can be read through
        // the marks field.
        ReaderServer.running().marks.put("1", marks);
    }

    static String day(Calendar c) {
        // Calendar.MONTH counts from 0, hence the + 1: March 5 gives "3月5日".
        return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日";
    }

    static String cell(ScheduleActivity s, int i) {
        RecyclerView list = s.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition is null for positions not laid out, so callers idle the
        // looper first.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        return ((TextView) h.itemView.findViewById(R.id.date)).getText().toString();
    }

    ScheduleActivity schedule(int plan) {
        return Robolectric.buildActivity(ScheduleActivity.class, new Intent(app, ScheduleActivity.class).putExtra("plan", plan)).setup().get();
    }

    ScheduleBottomSheet sheet(ScheduleActivity s, int id) throws Exception {
        // The book text fills in only once the schedule has loaded, so tapping earlier would open
        // an empty day.
        until(() -> ((TextView) s.findViewById(R.id.old_book)).getText().length() > 0);
        s.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the sheet is the only fragment attached.
        return (ScheduleBottomSheet) s.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void daySheetMarksReadPlaysAudioAndActsOnVerses() throws Exception {
        // A start on January 1 of this year already on the server, so the calendar does not ask
        // for one.
        marks.put("1.0.start", Calendar.getInstance().get(Calendar.YEAR) + "-01-01");
        // With setNoteShow set to 1, footnote marks appear in the verse text.
        MySave.setNoteShow(app, 1);
        ScheduleActivity s = schedule(1);
        ScheduleBottomSheet sheet = sheet(s, R.id.old_book);
        TextView read = sheet.getDialog().findViewById(R.id.read);
        until(() -> read.getText().toString().equals("未讀"));
        read.performClick();
        until(() -> read.getText().toString().equals("已讀"));
        // Marking a day read stores "1" under that day's key on the server.
        assertEquals("1", marks.get("1.0.day_no001"));

        File mp3 = new File(app.getExternalCacheDir(), "zho-1-ot001.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageView play = sheet.getDialog().findViewById(R.id.play);
        play.performClick();
        until(() -> sheet.player != null && sheet.player.isPlaying());
        // The file is not created by the test, so a non-empty file means play downloaded it.
        assertTrue(mp3.length() > 0);
        // While playing, the button shows the pause icon.
        assertEquals(R.mipmap.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        ListView list = sheet.getDialog().findViewById(R.id.listView);
        // A long press selects the first verse for the actions below.
        list.getChildAt(0).performLongClick();
        sheet.getDialog().findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("起初，神創造天地。\n創一1\n\n（分享自 Bible Read）", cm.getPrimaryClip().getItemAt(0).getText().toString());
        sheet.getDialog().findViewById(R.id.share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(cm.getPrimaryClip().getItemAt(0).getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));
        sheet.getDialog().findViewById(R.id.image).performClick();
        Intent image = shadowOf(app).getNextStartedActivity();
        assertEquals("起初，神創造天地。", image.getStringExtra("text"));
        assertEquals("創一1　和合本", image.getStringExtra("from"));
        sheet.getDialog().findViewById(R.id.compare).performClick();
        // Compare passes the verse code "1+1+0".
        assertEquals("1+1+0", shadowOf(app).getNextStartedActivity().getStringExtra("code"));
        sheet.getDialog().findViewById(R.id.bookmark_text).performClick();
        BookmarkSQLHelper bookmarks = new BookmarkSQLHelper(app);
        // The bookmark tap saves exactly one bookmark for Genesis 1:1.
        assertEquals(1, bookmarks.checkBookmark(0, "1", "1", "1", "0").size());
        bookmarks.close();
    }

    @Test
    public void editionWithoutUnitsCopiesItsVerseText() throws Exception {
        marks.put("1.0.start", Calendar.getInstance().get(Calendar.YEAR) + "-01-01");
        // Selected book 4 is an edition whose verses have no units; copy then uses its English
        // text and reference.
        MySave.setSelectBook(app, 4);
        ScheduleBottomSheet sheet = sheet(schedule(1), R.id.old_book);
        ((ListView) sheet.getDialog().findViewById(R.id.listView)).getChildAt(0).performLongClick();
        sheet.getDialog().findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("In the beginning God created the heaven and the earth.\nGen 1:1\n\n（分享自 Bible Read）",
                cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void marksFromTheTenthOnTakeTwoCharacters() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getExternalFilesDir(null), "Bible10_0723.sqlite").getPath(), null, 0);
        for (int n = 1; n <= 11; n++)
            db.execSQL("INSERT INTO footnote_big5 (chapter_code, section_code, segment_code, unit_code, note_position, note_num, note_content) VALUES (1, 1, 2, 0, ?, ?, 'x')", new Object[]{n, n});
        db.close();
        marks.put("1.0.start", Calendar.getInstance().get(Calendar.YEAR) + "-01-01");
        MySave.setNoteShow(app, 1);
        ScheduleBottomSheet sheet = sheet(schedule(1), R.id.old_book);
        TextView verse2 = ((ListView) sheet.getDialog().findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.content);
        // Note n sits before character n, and numbers from 10 take two superscript digits, "¹⁰"
        // and "¹¹".
        assertEquals("¹地²是³空⁴虛⁵混⁶沌⁷，⁸淵⁹面¹⁰黑¹¹暗；神的靈運行在水面上。", verse2.getText().toString());
    }

    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startDateFromServerOrTodayPlacesTodayOnItsDay() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -2);
        // A start two days ago puts today in cell 2, counting from 0.
        marks.put("2.0.start", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
        String today = day(Calendar.getInstance());
        ScheduleActivity s = schedule(2);
        until(() -> s.date.size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today, cell(s, 2));

        offline();
        ScheduleActivity s1 = schedule(1);
        until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        until(() -> s1.date.size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Starting today puts today in cell 0; the choice is kept locally as start id "1" and is
        // not sent to the server.
        assertEquals(today, cell(s1, 0));
        assertEquals("1", MySave.getStartID(app, 1));
        assertTrue(!marks.containsKey("1.0.start"));
    }

    @Test
    public void offlineReadMarkIsQueuedAndShownOnTheGrid() throws Exception {
        // A locally stored plan date lets the calendar open while offline.
        MySave.setPlanDate(app, 1, Calendar.getInstance().get(Calendar.YEAR) + "-1-1");
        offline();
        ScheduleActivity s = schedule(1);
        ScheduleBottomSheet sheet = sheet(s, R.id.new_book);
        TextView read = sheet.getDialog().findViewById(R.id.read);
        read.performClick();
        until(() -> read.getText().toString().equals("已讀"));
        // Offline, the read mark goes into the local upload queue instead of to the server.
        assertEquals("1", MySave.getWaitUpload(app, 1, 1).optString("day_no001"));
        sheet.getDialog().findViewById(R.id.down).performClick();
        // Closing the sheet reloads the week's marks, seven entries.
        until(() -> s.newRead.size() == 7);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = s.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check).getVisibility());
        // Only the first day shows the check, from the queued mark.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check).getVisibility());
        // Nothing reached the server.
        assertTrue(marks.isEmpty());
    }

    @Test
    public void overviewShowsPlanProgressAndOpensItsCalendar() throws Exception {
        marks.put("1.0.day_no001", "1");
        marks.put("1.0.day_no002", "1");
        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        TextView old1 = data.findViewById(R.id.read_old1), new1 = data.findViewById(R.id.read_new1);
        until(() -> old1.getText().length() > 0 && new1.getText().length() > 0);
        assertEquals("已讀2章，28.57%", old1.getText().toString());
        // The progress bar takes the whole part of the percent, 28.57 giving 28.
        assertEquals(28, ((ProgressBar) data.findViewById(R.id.old_progress1)).getProgress());
        assertEquals("已讀0章，0.00%", new1.getText().toString());
        data.findViewById(R.id.start3).performClick();
        // Each start button opens the calendar for its plan number.
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("plan", 0));
    }

    @Test
    public void calendarStartsFromFirstOfYearAndClearRemovesPlan() throws Exception {
        ScheduleActivity s = schedule(1);
        until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 starts the plan on January 1 of this year.
        choose.getListView().performItemClick(null, 0, 0);
        // Waits for both parts' start marks on the server and the locally saved plan date.
        until(() -> marks.containsKey("1.1.start") && !MySave.getPlanDate(app, 1).isEmpty());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(year + "-01-01", marks.get("1.0.start"));
        assertEquals(year + "-01-01", marks.get("1.1.start"));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = s.findViewById(R.id.recyclerView);
        // The calendar holds seven days, January 1 to 7.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("1月1日", cell(s, 0));
        assertEquals("1月7日", cell(s, 6));
        assertEquals("1月1日　舊約：創世記1:1-5", ((TextView) s.findViewById(R.id.old_book)).getText().toString());

        s.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing finishes the activity once confirmed.
        until(s::isFinishing);
        // Clearing removes the server marks and the saved plan date, and leaves the alarm setting
        // at 2.
        assertTrue(marks.isEmpty());
        assertEquals("", MySave.getPlanDate(app, 1));
        assertEquals(2, (int) MySave.getAlarm(app));
    }

    @Test
    public void offlineOverviewAndCalendarReadTheCachedReplies() throws Exception {
        // The cached replies are set before going offline, so the summary and calendar can read
        // them.
        MySave.setPlan(app, 1, 0, "{\"status\":true,\"data\":{\"user_total\":\"1\",\"user_percent\":\"12.5\",\"user_no\":{}}}");
        MySave.setPlan(app, 2, 0, "{\"status\":true,\"data\":{\"user_total\":\"0\",\"user_percent\":\"0.00\"}}");
        offline();
        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        TextView old1 = data.findViewById(R.id.read_old1);
        until(() -> old1.getText().length() > 0);
        assertEquals("已讀1章，12.5%", old1.getText().toString());
        // As online, the bar takes the whole part: 12.5 gives 12.
        assertEquals(12, ((ProgressBar) data.findViewById(R.id.old_progress1)).getProgress());

        ScheduleActivity s = schedule(2);
        // The calendar for plan 2 loads three old-testament entries from its cache; the first is
        // "0", unread.
        until(() -> s.oldRead.size() == 3);
        assertEquals("0", s.oldRead.get(0));
    }
}
