/*
 * Robolectric tests of the reader sheet's page actions: selecting, copying, sharing, making an
 * image, bookmarking, read marks online and offline, page neighbours, note and reference marks,
 * pinch zoom and banners. Each test starts from Reader.data(), signs in a user with Reader.start
 * and opens a chapter through the book list by 0-based group and child. The checks read rows,
 * toasts, the clipboard, started intents, stored bookmarks and the test server's marks. Tests that
 * edit the copied Bible database or MySave display settings do so before they open or reopen the
 * chapter they check. ToastWithView and fingers() exist only for pinchZoom.
 */
package ted.android.bibleread.read;

import android.support.v7.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.server.ReaderServer;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.BookmarkSQLHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.read.Reader.*;

@RunWith(RobolectricTestRunner.class)
public class ReaderSheetTest {
    @Before
    public void setUp() throws Exception {
        // Clears the static reader state and prepares the data before every test.
        data();
    }

    /** John 1: rows 0..15 are headings and verses, 14 and 15 the halves of verse 11. */
    static BottomSheetFragment john(ReadActivity read) throws Exception {
        // Group 42, child 0 in the book list; the bookmarks of this chapter are stored under book
        // 43 and chapter 1.
        return page(chapter(read, 42, 0));
    }

    /** J15: long-press and tap select verses; copy puts them on the clipboard, share sends them. */
    @Test
    public void copyAndShareVerses() throws Exception {
        BottomSheetFragment page = john(start("1"));
        assertEquals("11|他到自己的地方來，", row(page, 14));
        assertEquals("|自己的人倒不接待他。", row(page, 15));
        // Copy with nothing selected only raises the toast asking for a selection.
        page.copy.performClick();
        assertEquals("請至少選擇一項", ShadowToast.getTextOfLatestToast());

        // One long-pressed row shows the image button; tapping a second row hides it, so the image
        // is offered only for a single selected row.
        rowView(page, 14).performLongClick();
        assertEquals(View.VISIBLE, page.image.getVisibility());
        rowView(page, 15).performClick();
        assertEquals(View.GONE, page.image.getVisibility());
        page.copy.performClick();
        assertEquals("已複製", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each selected row is followed by its own reference, so the two halves of verse 11 get
        // separate references; a blank line and the trailer come last.
        assertEquals("他到自己的地方來，\n約一11上\n自己的人倒不接待他。\n約一11下\n\n（分享自 Bible Read）",
                clip.getPrimaryClip().getItemAt(0).getText().toString());

        page.share.performClick();
        // Share starts a chooser, and the intent wrapped in EXTRA_INTENT carries the same text
        // that copy put on the clipboard.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(clip.getPrimaryClip().getItemAt(0).getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J16: a verse made into an image: the card is saved as a PNG and offered to share. */
    @Test
    public void verseImage() throws Exception {
        BottomSheetFragment page = john(start("1"));
        // Row 2 is verse 1, because rows 0 and 1 hold headings.
        rowView(page, 2).performLongClick();
        page.image.performClick();
        // The image tap starts CreateImageActivity with the verse text and the reference line as
        // extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("太初有道，道與神同在，道就是神。", intent.getStringExtra("text"));
        assertEquals("約一1　和合本", intent.getStringExtra("from"));

        // The activity is built from that intent directly; complete(null) drives the save, and the
        // test then waits for the appcompat dialog.
        CreateImageActivity make = Robolectric.buildActivity(CreateImageActivity.class, intent).setup().get();
        make.complete(null);
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("圖片已儲存", ((TextView) done.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button goes on to share; idle lets the chooser start, and its EXTRA_STREAM
        // Uri points at the written file.
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.getName().endsWith(".png") && png.length() > 0);
    }

    /** J17: bookmarked verses are stored and show the bookmark icon. */
    @Test
    public void bookmarkVerses() throws Exception {
        BottomSheetFragment page = john(start("1"));
        rowView(page, 2).performLongClick();
        rowView(page, 3).performClick();
        // Verses 1 and 2 are bookmarked; the stored codes read back as chapter+verse+0 for edition
        // 0 and book 43.
        page.bookmark.performClick();
        BookmarkSQLHelper marks = new BookmarkSQLHelper(app);
        assertEquals("[1+1+0, 1+2+0]", marks.getBookmarkFromChapter(0, 43).toString());
        marks.close();
        idle(1);
        assertEquals(View.VISIBLE, rowView(page, 2).findViewById(R.id.bookmark).getVisibility());
        // Row 4 (verse 3) was never selected, so its icon stays INVISIBLE.
        assertEquals(View.INVISIBLE, rowView(page, 4).findViewById(R.id.bookmark).getVisibility());
    }

    /** J18: the read button marks the chapter on the server (rdPlan) and shows it again after a restart (syncPlan). */
    @Test
    public void chapterReadMark() throws Exception {
        // User "18" opens the first chapter, whose key on the server is ch_no0001.
        BottomSheetFragment page = page(chapter(start("18"), 0, 0));
        page.read.performClick();
        Screens.until(() -> "已讀".equals(page.read.getText().toString()));
        assertEquals("1", ReaderServer.running().marks.get("18").get("ch_no0001"));
        assertTrue(ReaderServer.running().installs.contains("18"));

        // A fresh start for the same user shows the chapter as read again. Tapping once more flips
        // it back, and the server then holds "0".
        BottomSheetFragment again = page(chapter(start("18"), 0, 0));
        Screens.until(() -> "已讀".equals(again.read.getText().toString()));
        again.read.performClick();
        Screens.until(() -> "未讀".equals(again.read.getText().toString()));
        assertEquals("0", ReaderServer.running().marks.get("18").get("ch_no0001"));
    }

    /** Offline, each toggle is queued in waitUpload; the next start online sends the queue and syncs. */
    @Test
    public void offlineMarksAreQueuedAndSentAtNextStart() throws Exception {
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored later; setting null leaves the app
        // with no active network.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        BottomSheetFragment page = page(chapter(start("19"), 0, 0));
        page.read.performClick();
        Screens.until(() -> "已讀".equals(page.read.getText().toString()));
        // The first offline toggle is queued under the chapter key with "1".
        assertEquals("{\"ch_no0001\":\"1\"}", MySave.getWaitUpload(app).toString());
        // Read, unread, read: the queue ends at the last value, and reopening offline still shows
        // the chapter read while the server has nothing for user 19.
        page.read.performClick();
        Screens.until(() -> "未讀".equals(page.read.getText().toString()));
        page.read.performClick();
        Screens.until(() -> "已讀".equals(page.read.getText().toString()));
        BottomSheetFragment reopened = page(chapter(start("19"), 0, 0));
        Screens.until(() -> "已讀".equals(reopened.read.getText().toString()));
        assertEquals(null, ReaderServer.running().marks.get("19"));

        // Restoring the saved info puts the app online, so the next start uploads the queue with a
        // toast.
        shadowOf(net).setActiveNetworkInfo(online);
        start("19");
        assertEquals("已上傳閱讀紀錄", ShadowToast.getTextOfLatestToast());
        // The wait lasts until the queue is empty and the synced read data is stored. The server
        // then holds "1", the last of the three toggles.
        Screens.until(() -> MySave.getWaitUpload(app).length() == 0 && MySave.getReadData(app).length() > 0);
        assertEquals("1", ReaderServer.running().marks.get("19").get("ch_no0001"));
        assertEquals("1", MySave.getReadData(app).getJSONObject("data").getJSONObject("user_no").getString("ch_no0001"));
    }

    /** A last book of one chapter, with outline and intro and without: the sheet holds the page before it and this chapter. */
    @Test
    public void lastBookOfOneChapter() throws Exception {
        // Flags 0 open the copied file for reading and writing.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getExternalFilesDir(null), "Bible10_0723.sqlite").getPath(), null, 0);
        // Book 66 is given one chapter in both tables, so both editions see it.
        db.execSQL("UPDATE volume_all_big5_01 SET chapter_sum = 1 WHERE id = 66");
        db.execSQL("UPDATE volume_all_gb_02 SET chapter_sum = 1 WHERE id = 66");
        db.close();
        // Editions 0 and 1 in turn; group 65 is the last book, which the pages report as 66
        // because their positions count from 1.
        for (int version = 0; version < 2; version++) {
            MySave.setSelectBook(app, version);
            ViewPagerBottomSheet sheet = chapter(start("1"), 65, 0);
            StringBuilder pages = new StringBuilder();
            for (BottomSheetFragment page : sheet.viewList) pages.append(page.type).append(page.groupPosition).append(' ');
            // Edition 0 puts the book's intro before its only chapter; edition 1 has none, so the
            // previous book's content page comes first.
            assertEquals(version == 0 ? "bookIntro66 bookContent66 " : "bookContent65 bookContent66 ", pages.toString());
        }
    }

    /** Opened at the very first chapter (no outline or intro before it) and swiped on, Back keeps the place of the page shown. */
    @Test
    public void backAfterSwipeFromFirstChapter() throws Exception {
        // Edition 1 has no intro, so the first chapter has nothing before it.
        MySave.setSelectBook(app, 1);
        ViewPagerBottomSheet sheet = chapter(start("1"), 0, 0);
        // The first page is scrolled to row 5 before the swipe, so that its position differs from
        // the page that is shown after it.
        rowView(page(sheet), 5);
        sheet.viewPager.setCurrentItem(1);
        idle(1);
        // Back is sent to the sheet's dialog; saveIndex must then equal the first visible row of
        // the page on screen.
        sheet.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(page(sheet).listView.getFirstVisiblePosition(), BottomSheetFragment.saveIndex);
    }

    /** Where marks go in a verse (John 1:5): footnotes 14 and 15, cross reference 6, for each display switch; a half verse's note 10. */
    @Test
    public void marksSitAtTheirOffsetsForEachSwitch() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getExternalFilesDir(null), "Bible10_0723.sqlite").getPath(), null, 0);
        // Adds note 10 to the second half of verse 11 (unit_code 2), which appears in row 15's
        // text.
        db.execSQL("INSERT INTO footnote_big5 (chapter_code, section_code, segment_code, unit_code, note_position, note_num, note_content) VALUES (43, 1, 11, 2, 3, 10, '或作「他的民」。')");
        db.close();
        ReadActivity read = start("1");
        // With the default switches, verse 5 shows the cross reference letter and both numbered
        // footnotes.
        assertEquals("5|光照在黑暗ᵃ裏，黑暗卻不接受¹光²。", row(john(read), 6));
        // Bead show 2 hides the letter but keeps the notes; idle(5) lets the setting take hold and
        // the tap guard pass before the chapter is reopened.
        MySave.setBeadShow(app, 2);
        idle(5);
        BottomSheetFragment notes = john(read);
        assertEquals("5|光照在黑暗裏，黑暗卻不接受¹光²。", row(notes, 6));
        assertEquals("|自己¹⁰的人倒不接待他。", row(notes, 15));
        // Note show 2 hides the footnote numbers and bead show 1 brings the letter back; the last
        // step hides both and leaves plain text.
        MySave.setNoteShow(app, 2);
        MySave.setBeadShow(app, 1);
        idle(5);
        assertEquals("5|光照在黑暗ᵃ裏，黑暗卻不接受光。", row(john(read), 6));
        MySave.setBeadShow(app, 2);
        idle(5);
        assertEquals("5|光照在黑暗裏，黑暗卻不接受光。", row(john(read), 6));
    }

    /** Psalm notes on a row without a verse number (the title) are runs of poem_foot; a tap opens that note. */
    @Test
    public void psalmTitleNotesAreDaggerRuns() throws Exception {
        // Group 18, child 22 opens Psalm 23.
        BottomSheetFragment page = page(chapter(start("1"), 18, 22));
        assertEquals("詩篇第23篇", page.title.getText().toString());
        assertEquals("|大衛†的††詩ᵃ。", row(page, 0));
        assertEquals("4|我雖然行過死蔭¹的幽谷，也不怕遭害，因為你與我同在；你的杖，你的竿，都安慰我。", row(page, 5));
        TextView title = rowView(page, 0).findViewById(R.id.content);
        // On the title row each note is a run of daggers: "†" is note 1 and "††" is note 2, so
        // this tap sends 2 first in tempFootnote.
        Sheet.tapSpan(title, "††");
        Intent note = shadowOf(app).getNextStartedActivity();
        assertEquals(FootNoteViewPagerActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(2, (int) ((java.util.List<Integer>) note.getSerializableExtra("tempFootnote")).get(0));
    }

    /** Sends the page's list a touch of one finger per x, at y 200. */
    static boolean fingers(BottomSheetFragment page, int action, float... xs) {
        // Each finger gets pointer id equal to its index and the coordinates (xs[i], 200).
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            (ids[i] = new MotionEvent.PointerProperties()).id = i;
            (at[i] = new MotionEvent.PointerCoords()).x = xs[i];
            at[i].y = 200;
        }
        // The arguments are pointer count, meta and button state 0, precision 1, device 0, edge
        // flags 0, touchscreen source and flags 0.
        return page.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Robolectric's text toast has no view; the platform's has one for this app (targetSdk 28), which the zoom toast styles. */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The default toast gets a LinearLayout with one TextView as its view, so app code
            // that styles the toast's view has a view to style.
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout view = new LinearLayout(context);
            view.addView(new TextView(context));
            toast.setView(view);
            return toast;
        }
    }

    /** J20: two fingers spreading enlarge the text (Scale), the toast shows it, every page takes the new size. */
    @Test
    @Config(shadows = ToastWithView.class)
    public void pinchZoom() throws Exception {
        BottomSheetFragment page = page(chapter(start("1"), 0, 0));
        float before = ((TextView) rowView(page, 2).findViewById(R.id.content)).getTextSize();
        // Pointer index 1 is shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(page, MotionEvent.ACTION_DOWN, 0);
        // The fingers start 300 px apart and spread to 400 and then 480; the toast shows the scale
        // the app settles on.
        fingers(page, MotionEvent.ACTION_POINTER_DOWN | second, 0, 300);
        fingers(page, MotionEvent.ACTION_MOVE, 0, 400);
        fingers(page, MotionEvent.ACTION_MOVE, 0, 480);
        assertEquals("1.2", ShadowToast.getTextOfLatestToast());
        fingers(page, MotionEvent.ACTION_POINTER_UP | second, 0, 480);
        fingers(page, MotionEvent.ACTION_UP, 0);
        // The scale is stored once the fingers lift, and a newly laid-out row's text is 1.2 times
        // larger, within half a pixel.
        assertEquals(1.2f, MySave.getScale(app), 0.001f);
        assertEquals(before * 1.2f, ((TextView) rowView(page, 2).findViewById(R.id.content)).getTextSize(), 0.5f);
    }

    /** J22: the first scroll of a chapter adds the top and bottom banners. */
    @Test
    public void bannersAfterFirstScroll() throws Exception {
        BottomSheetFragment page = john(start("1"));
        assertEquals(0, page.listView.getHeaderViewsCount());
        // Scrolls 300 px over 100 ms; idle lets the scroll run, and afterwards one header and one
        // footer banner are in the list.
        page.listView.smoothScrollBy(300, 100);
        idle(1);
        assertTrue(page.topAdView != null && page.bottomAdView != null);
        assertEquals(1, page.listView.getHeaderViewsCount());
        assertEquals(1, page.listView.getFooterViewsCount());
    }
}
