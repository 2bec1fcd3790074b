/*
 * Tests for SearchActivity's seven-tab screen: 0 all, 1 title, 2 outline, 3 content, 4 footnote, 5
 * range and 6 translation. A tab is chosen by touching the SegmentControl. search() fills the
 * tab's box, taps its icon and waits for the count line and for any progress dialog to close.
 * Tapping a result stores where the reader should open, in MySave and in static fields of
 * BottomSheetFragment and ViewPagerBottomSheet, and writes a history row that the tests read back.
 * The range and translation tabs change what later searches cover. The field s holds the activity
 * under test, set by start() or taken from Screens.next.
 */
package ted.android.bibleread.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.bookmark.BookMarkActivity;
import ted.android.bibleread.read.BottomSheetFragment;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.read.ViewPagerBottomSheet;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.Screens.until;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SearchActivity s;

    /** The Bible DB copied as MainActivity copies it. */
    @Before
    public void setUp() throws Exception {
        // Starts the test server and prepares the Bible database; Reader.data() is not called
        // here.
        Screens.server();
        new SQLHelper(app).close();
    }

    /** Taps segment i of the screen's SegmentControl of n segments. */
    public static void tab(Activity a, int i, int n) {
        SegmentControl c = a.findViewById(R.id.segment_control);
        // A single ACTION_UP at the segment's middle selects it: with width 700, n 7 and i 3, x is
        // 350.
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c.getWidth() * (i + .5f) / n, 5, 0));
    }

    /** Lets 3 s pass (the screens ignore taps within Config.DELAY_TIME), then taps row i of the list. */
    private static void tapRow(ListView list, int i) {
        idle(3);
        shadowOf(list).performItemClick(i);
    }

    /** Lets the main looper run for the given seconds: the sheet opens, the float bar shows. */
    public static void idle(int seconds) {
        // idleFor moves the clock forward by the duration and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** True when a dialog showing the text is up. */
    private static boolean dialogShows(String text) {
        // The latest dialog must be showing and must contain a view with the text.
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return d.isShowing() && !found.isEmpty();
    }

    private SearchActivity start() {
        return s = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Shows tab i, types the words into its box and taps its search icon; returns the count line. */
    private String search(int tab, int box, int icon, int result, String words) throws Exception {
        tab(s, tab, 7);
        TextView line = s.findViewById(result);
        // The count line is cleared first, so the wait ends on this search's result and not on the
        // last one.
        line.setText("");
        ((EditText) s.findViewById(box)).setText(words);
        s.findViewById(icon).performClick();
        // A finished search that is still showing its ProgressDialog keeps the wait going.
        until(() -> line.getText().length() > 0 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        return line.getText().toString();
    }

    private String getString(int id) {
        return app.getString(id);
    }

    private String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    private boolean sheetShown() {
        return s.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ViewPagerBottomSheet);
    }

    private ArrayList<String> lastHistory() {
        BookmarkSQLHelper h = new BookmarkSQLHelper(app);
        // The first row of the sorted history for edition 0 is the one written last.
        ArrayList<String> last = h.getAllSortHistory(0).get(0);
        h.close();
        return last;
    }

    @Test
    public void contentSearchNeedsEveryWordAndOpensTheVerse() throws Exception {
        // Reached as the other screens reach it: their bottom navigation's search item.
        BookMarkActivity marks = Robolectric.buildActivity(BookMarkActivity.class).setup().get();
        // The search item of BookMarkActivity's bottom navigation finishes that screen and starts
        // SearchActivity.
        marks.findViewById(R.id.navigationView).findViewById(R.id.search).performClick();
        assertTrue(marks.isFinishing());
        s = Screens.next(SearchActivity.class);
        ListView list = s.findViewById(R.id.listViewContent);
        // Content search needs every word: "神 光" finds 3 verses, and adding 暗 later cuts the count
        // to 2.
        assertEquals("「神 光」共 3 筆", search(3, R.id.searchContent, R.id.clickContent, R.id.searchResultContent, "神 光"));
        assertEquals("創 1：3", row(list, 0, R.id.content_title));
        TextView text = list.getAdapter().getView(0, null, list).findViewById(R.id.content);
        Spanned spans = (Spanned) text.getText();
        assertEquals("神說：「要有光」，就有了光。", spans.toString());
        // Three colour spans in Genesis 1:3, one for each match: 神 once and 光 twice.
        assertEquals(3, spans.getSpans(0, spans.length(), ForegroundColorSpan.class).length);

        tapRow(list, 0);
        // Row 0 stores chapter+verse "1+3+0", the content type and group 0, child 0, so the reader
        // opens at Genesis 1:3.
        assertTrue(MySave.getClick(app));
        assertEquals("1+3+0", BottomSheetFragment.clickContent);
        assertEquals("bookContent", MySave.getType(app));
        assertEquals(0, (int) MySave.getGroupPosition(app));
        assertEquals(0, (int) MySave.getChildPosition(app));
        assertEquals("創世記第1章", ((TextView) s.findViewById(R.id.bottom_title)).getText().toString());
        // The last history field depends on the kind of result: 0 for a verse here, 2 for an intro
        // and 1 for an outline below.
        assertEquals("[0, 1, 1, " + MyTool.getToday() + ", 0]", lastHistory().subList(1, 6).toString());
        // After a second of idle the sheet is open and the float bar shows.
        idle(1);
        assertTrue(sheetShown());
        assertEquals(View.VISIBLE, s.findViewById(R.id.float_bar).getVisibility());

        assertEquals("「神 暗 光」共 2 筆", search(3, R.id.searchContent, R.id.clickContent, R.id.searchResultContent, "神 暗 光"));
        ((EditText) s.findViewById(R.id.searchContent)).setText(" ");
        s.findViewById(R.id.clickContent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleOutlineFootnoteAndAllSearchesOpenTheirPlace() throws Exception {
        start();
        // Title: the count covers both title tables, as the list does.
        ListView titles = s.findViewById(R.id.listViewTitle);
        // The count covers both title tables, and row 0, the intro, opens as bookIntro.
        assertEquals("「創世記」共 2 筆", search(1, R.id.searchTitle, R.id.clickTitle, R.id.searchResultTitle, "創世記"));
        assertEquals(2, titles.getAdapter().getCount());
        assertEquals("創 導讀", row(titles, 0, R.id.content_title));
        tapRow(titles, 0);
        assertEquals("bookIntro", MySave.getType(app));
        assertEquals("[0, 1, 0, " + MyTool.getToday() + ", 2]", lastHistory().subList(1, 6).toString());

        ListView outlines = s.findViewById(R.id.listViewOutline);
        assertEquals("「光」共 3 筆", search(2, R.id.searchOutline, R.id.clickOutline, R.id.searchResultOutline, "光"));
        // Outline row 2 opens John's outline heading: bookClass, group 42 and the heading in
        // clickClass.
        tapRow(outlines, 2);
        assertEquals("bookClass", MySave.getType(app));
        assertEquals(42, (int) MySave.getGroupPosition(app));
        assertEquals("三　真光來到世界　1:9～13", BottomSheetFragment.clickClass);
        assertEquals("[0, 43, 0, " + MyTool.getToday() + ", 1]", lastHistory().subList(1, 6).toString());

        ListView notes = s.findViewById(R.id.listViewFootnote);
        assertEquals("「光」共 1 筆", search(4, R.id.searchFootnote, R.id.clickFootnote, R.id.searchResultFootnote, "光"));
        assertEquals("約 1：5#2", row(notes, 0, R.id.content_title));
        tapRow(notes, 0);
        // The footnote tap fills ViewPagerBottomSheet.clickFootnote with the note's fields.
        assertEquals("[6, 43, 1, 5, 0, 15, 2, 「光」是全章的主題，參創一3。, 43001005]", ViewPagerBottomSheet.clickFootnote.toString());

        ListView all = s.findViewById(R.id.listViewAll);
        // The All tab lists intro first, outline second and the footnote last (row 12); row 5 is a
        // verse, so it opens as bookContent.
        assertEquals("「光」共 13 筆", search(0, R.id.searchAll, R.id.clickAll, R.id.searchResultAll, "光"));
        assertTrue(row(all, 0, R.id.content_title).endsWith("導讀"));
        assertTrue(row(all, 1, R.id.content_title).endsWith("綱目"));
        assertEquals("約 1：5#2", row(all, 12, R.id.content_title));
        tapRow(all, 5);
        assertEquals("bookContent", MySave.getType(app));
    }

    @Test
    public void rangeAppliesAndBackwardsRangeIsRefused() throws Exception {
        start();
        tab(s, 5, 7);
        s.findViewById(R.id.book).performClick();
        // Item 2 of the book picker sets search book 2 and the from label, which narrows the next
        // content search to 5 hits.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(2, (int) MySave.getSearchBook(app));
        assertEquals("馬太福音", ((TextView) s.findViewById(R.id.from)).getText().toString());
        assertEquals("「光」共 5 筆", search(3, R.id.searchContent, R.id.clickContent, R.id.searchResultContent, "光"));

        // Back from John to Genesis, then within John 1 from verse 6 back to verse 5, then from
        // chapter 3 back to chapter 2: each is refused.
        tab(s, 5, 7);
        // Pickers take 0-based book indices: 42 and 0 make a range that runs backwards.
        pick(R.id.from, 42);
        pick(R.id.to, 0);
        ok(R.string.search_error);
        pick(R.id.to, 42);
        seek(R.id.seek_chapter2, 1);
        seek(R.id.seek_segment1, 6);
        seek(R.id.seek_segment2, 5);
        ok(R.string.search_error);
        seek(R.id.seek_chapter1, 3);
        seek(R.id.seek_chapter2, 2);
        ok(R.string.search_error);
        // Refused ranges leave the earlier range in force, so the count is still 5.
        assertEquals("「光」共 5 筆", search(3, R.id.searchContent, R.id.clickContent, R.id.searchResultContent, "光"));

        // John 1:6-8 is taken and searched.
        tab(s, 5, 7);
        seek(R.id.seek_chapter1, 1);
        seek(R.id.seek_segment1, 6);
        seek(R.id.seek_chapter2, 1);
        seek(R.id.seek_segment2, 8);
        // OK on a valid range gives the success toast, and the search then covers only those
        // verses: 2 hits.
        ok(R.string.search_success);
        assertEquals("「光」共 2 筆", search(3, R.id.searchContent, R.id.clickContent, R.id.searchResultContent, "光"));
    }

    @Test
    public void translationListSwitchesTheSearchedText() throws Exception {
        start();
        search(3, R.id.searchContent, R.id.clickContent, R.id.searchResultContent, "光");
        tab(s, 6, 7);
        ListView versions = s.findViewById(R.id.listViewTran);
        assertEquals(5, versions.getAdapter().getCount());
        // Picking translation 4 stores it and clears the content tab's count line and adapter, so
        // old results are not shown.
        tapRow(versions, 4);
        assertEquals(4, (int) MySave.getSelectBook(app));
        assertEquals("", ((TextView) s.findViewById(R.id.searchResultContent)).getText().toString());
        assertEquals(null, ((ListView) s.findViewById(R.id.listViewContent)).getAdapter());

        ListView list = s.findViewById(R.id.listViewContent);
        // The English text now gives English book names and titles.
        assertEquals("「light darkness」共 3 筆", search(3, R.id.searchContent, R.id.clickContent, R.id.searchResultContent, "light darkness"));
        assertEquals("Gen 1：4", row(list, 0, R.id.content_title));
        assertTrue(row(list, 0, R.id.content).startsWith("And God saw the light"));
        tapRow(list, 0);
        assertEquals("1+4+0", BottomSheetFragment.clickContent);
        assertEquals("Genesis 1", MySave.getTitle(app));
    }

    /** A corrupt cached outline audio: the float bar's play fails and leaves no unprepared player for the next tap. */
    @Test
    public void floatBarCorruptAudio() throws Exception {
        // The click flag and bookClass type are stored before the activity starts, as a tapped
        // outline would leave them.
        MySave.setClick(app, true);
        MySave.setType(app, "bookClass");
        start();
        // A one-byte file with the outline audio's cache name; ShadowMediaPlayer throws
        // IOException when a player is given this path.
        File file = new File(app.getExternalCacheDir(), "zho-outline_01.mp3");
        Files.write(file.toPath(), new byte[]{1});
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("corrupt"));
        s.findViewById(R.id.play).performClick();
        // After the failure the static player is null.
        assertNull(ReadActivity.player);
    }

    private void seek(int id, int progress) {
        ((SeekBar) s.findViewById(id)).setProgress(progress);
    }

    /** Taps OK and checks the dialog or toast it leaves. */
    private void ok(int message) {
        // Both shadows are reset, so the check sees only the dialog or toast this OK tap leaves.
        ShadowDialog.reset();
        ShadowToast.reset();
        ted.android.bibleread.Screens.click(s, getString(R.string.OK));
        // Runs the posted work before checking: a refused range leaves a dialog with the message,
        // and an accepted one leaves a toast.
        shadowOf(Looper.getMainLooper()).idle();
        if (message == R.string.search_error) assertTrue(dialogShows(getString(message)));
        else assertEquals(getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void pick(int id, int item) {
        // Opens the picker and clicks the list item at that index in its AlertDialog.
        s.findViewById(id).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }
}
