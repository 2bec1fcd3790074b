/*
 * Drives BookMarkActivity under Robolectric through its bookmark list, its reading-progress tab,
 * its dated history list and the play button on its bottom bar. setUp runs the shared test server
 * and opens the main database once. It also stores a user id and name that the server marks and
 * the history title depend on. Each test seeds its state before start() builds the activity:
 * bookmark or history rows, server marks, cached replies in MySave, or media files registered with
 * ShadowMediaPlayer. It then acts through the row, open, confirm and filter helpers and checks
 * views, static fields on reader classes and what was persisted. ReadActivity.player is static and
 * outlives a test, so every test that may create it releases it and sets it to null in a finally
 * block.
 */
package ted.android.bibleread.bookmark;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.TreeMap;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.read.BottomSheetFragment;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.read.ViewPagerBottomSheet;
import ted.android.bibleread.server.ReaderServer;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.SQLHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.Screens.until;
import static ted.android.bibleread.search.SearchActivityTest.idle;
import static ted.android.bibleread.search.SearchActivityTest.tab;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class BookMarkActivityTest {
    /**
     * One application instance serves both the seeding helpers and the activity, so rows written
     * through it are the rows the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only by start(), so every helper below needs start() to have run first.
     */
    private BookMarkActivity b;

    @Before
    public void setUp() throws Exception {
        // Runs before any database or setting is touched, so the activity's first requests find
        // the test server up.
        Screens.server();
        // SQLHelper is opened and closed only for what its constructor does, before any test seeds
        // data or builds the activity.
        new SQLHelper(app).close();
        // The id "7" is the key the progress tests use in ReaderServer.running().marks, and the
        // name feeds the "小明的閱讀紀錄" title.
        MySave.setUserId(app, "7");
        MySave.setName(app, "小明");
    }

    private void start() {
        // setup() carries the activity through create, start and resume; idle(1) then lets posted
        // work run before any assertion.
        b = Robolectric.buildActivity(BookMarkActivity.class).setup().get();
        idle(1);
    }

    /** The laid-out row at list position i, after the 2 s the rows ignore repeated taps. */
    private View row(int list, int i) {
        idle(3);
        ListView l = b.findViewById(list);
        // getChildAt counts only laid-out children, so the list position is shifted by the first
        // visible position; a row scrolled out of view comes back null.
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row's surface, as a user taps the row. */
    private void open(int list, int i) {
        ((SwipeLayout) row(list, i).findViewById(R.id.swipeLayout)).getSurfaceView().performClick();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    private int count(int list) {
        // Counts adapter items, not laid-out children, so rows off screen and date headers are
        // included.
        return ((ListView) b.findViewById(list)).getAdapter().getCount();
    }

    /**
     * The four bookmarks are added in mixed order. The list comes back sorted by book, Genesis (1)
     * before John (43), so positions 0–1 are Genesis and 2–3 are John. The last addBookmark
     * argument differs per row and goes with the type the row shows.
     */
    @Test
    public void bookmarksListOpenFilterDeleteAndClear() {
        BookmarkSQLHelper h = new BookmarkSQLHelper(app);
        h.addBookmark(0, 43, "1", "4", "0", "0", "1+4+0", 0);
        h.addBookmark(0, 43, "1", "5", "0", "2", "1+5+0+2", 1);
        h.addBookmark(0, 1, "1", "1", "0", "a", "1+1+0+a", 2);
        h.addBookmark(0, 1, "1", "3", "0", "0", "1+3+0", 0);
        h.close();
        start();
        assertEquals(4, count(R.id.bookmarkListView));
        View note = row(R.id.bookmarkListView, 3);
        // The title is built from the chapter "1", the verse "5" and the sixth argument "2" after
        // "#".
        assertEquals("約 1：5#2", text(note, R.id.title));
        assertEquals("註解", text(note, R.id.type));
        assertEquals("「光」是全章的主題，參創一3。", text(note, R.id.content));
        assertEquals("約一1～3", text(row(R.id.bookmarkListView, 1), R.id.content));
        SectionIndexer index = (SectionIndexer) ((ListView) b.findViewById(R.id.bookmarkListView)).getAdapter();
        // There is one section per book in sort order; section 1 (約) starts at position 2 because
        // the two Genesis rows come first.
        assertEquals("[創, 約]", Arrays.toString(index.getSections()));
        assertEquals(2, index.getPositionForSection(1));

        open(R.id.bookmarkListView, 3);
        // Opening the John note publishes its place in the static clickFootnote list, the same
        // list a footnote tap in the reader uses.
        assertEquals("[, 43, 1, 5, 0, 2, 2]", ViewPagerBottomSheet.clickFootnote.toString());
        // Opening also saves the chapter title, so the reader later reopens at John chapter 1.
        assertEquals("約翰福音第1章", MySave.getTitle(app));
        open(R.id.bookmarkListView, 1);
        // The Genesis row whose last argument is 2 goes through the bead path, not the footnote
        // path.
        assertEquals("[1, 1, 1, 0, a]", ViewPagerBottomSheet.clickBead.toString());

        // Every word must appear; the kept row keeps its own type and place.
        filter("約 光");
        // Two of the four rows contain both words.
        assertEquals(2, count(R.id.bookmarkListView));
        // Each filter starts again from the whole list, not from the last result: the Genesis row
        // matching "神說" was not among the two "約 光" rows.
        filter("神說");
        assertEquals(1, count(R.id.bookmarkListView));
        assertEquals("經文", text(row(R.id.bookmarkListView, 0), R.id.type));
        open(R.id.bookmarkListView, 0);
        // A verse row hands over its stored code "1+3+0" unchanged.
        assertEquals("1+3+0", BottomSheetFragment.clickContent);

        row(R.id.bookmarkListView, 0).findViewById(R.id.delete).performClick();
        // Deleting from a filtered view shows the whole list again, so three of the four remain,
        // not zero.
        assertEquals(3, count(R.id.bookmarkListView));
        // The remaining rows are Genesis bead, John 1:4 and John note, so position 2 removes the
        // John note and leaves John 1:4 at position 1.
        row(R.id.bookmarkListView, 2).findViewById(R.id.delete).performClick();
        assertEquals(2, count(R.id.bookmarkListView));
        assertEquals("約 1：4", text(row(R.id.bookmarkListView, 1), R.id.title));

        b.findViewById(R.id.edit).performClick();
        // The clear button appears only after edit is tapped.
        assertEquals(View.VISIBLE, b.findViewById(R.id.clear).getVisibility());
        b.findViewById(R.id.clear).performClick();
        confirm();
        assertEquals(0, count(R.id.bookmarkListView));
        // A fresh helper shows that clearing removed the rows from the database, not only from the
        // adapter.
        h = new BookmarkSQLHelper(app);
        assertEquals(0, h.getAllSortBookmark(0).size());
        h.close();
    }

    @Test
    public void readingProgressShowsServerCountAndResets() throws Exception {
        // Two of three chapter marks are "1" and one is "0", so only two count as read.
        TreeMap<String, String> marks = new TreeMap<>();
        marks.put("ch_no0001", "1");
        marks.put("ch_no0002", "1");
        marks.put("ch_no0003", "0");
        ReaderServer.running().marks.put("7", marks);
        // The cached reply has an empty data object, so the 2 chapters shown must come from the
        // server reply, not the cache.
        MySave.setReadData(app, "{\"data\":{}}");
        start();
        tab(b, 1, 3);
        TextView read = b.findViewById(R.id.already_read), percent = b.findViewById(R.id.percent);
        // Waits for the network reply; the text stays empty until it arrives.
        until(() -> read.getText().length() > 0);
        assertEquals("小明的閱讀紀錄", ((TextView) b.findViewById(R.id.read_history)).getText().toString());
        assertEquals("已讀 2 章", read.getText().toString());
        assertEquals("0.17%", percent.getText().toString());

        // Blanking the text lets the next wait see the reply that follows the reset, not the old
        // value.
        read.setText("");
        Screens.click(b, "清除");
        confirm();
        until(() -> read.getText().length() > 0);
        assertEquals("已讀 0 章", read.getText().toString());
        assertEquals("0.00%", percent.getText().toString());
        // The reset empties the server marks for user "7" and also wipes the local cache.
        assertTrue(ReaderServer.running().marks.get("7").isEmpty());
        assertEquals(0, MySave.getReadData(app).length());
    }

    @Test
    public void offlineProgressComesFromTheCacheAndResetIsRefused() throws Exception {
        // A null active network makes the activity take the offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MySave.setReadData(app, "{\"status\":true,\"data\":{\"user_total\":\"12\",\"user_percent\":\"1.0092\"}}");
        start();
        TextView read = b.findViewById(R.id.already_read);
        until(() -> read.getText().length() > 0);
        assertEquals("已讀 12 章", read.getText().toString());
        // The cached percent "1.0092" is shown with two decimals, "1.00%".
        assertEquals("1.00%", ((TextView) b.findViewById(R.id.percent)).getText().toString());
        tab(b, 1, 3);
        Screens.click(b, "清除");
        confirm();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Offline, the reset is refused with the no-internet toast, and the cached reply is kept.
        assertEquals(app.getString(R.string.download_no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(MySave.getReadData(app).has("data"));
    }

    @Test
    public void historyByDateOpenFilterDeleteAndClear() {
        BookmarkSQLHelper h = new BookmarkSQLHelper(app);
        h.addHistory(0, 1, 1, "2024-03-04", 0);
        h.addHistory(0, 43, 0, "2024-03-05", 1);
        h.addHistory(0, 43, 1, "2024-03-05", 0);
        h.addHistory(0, 1, 0, "2024-03-05", 2);
        h.close();
        start();
        tab(b, 2, 3);
        int list = R.id.historyListView;
        // Four entries plus one header per date gives 6 rows. The newer date, 3月5日, comes first
        // with its three entries, then 3月4日 with the Genesis one.
        assertEquals(6, count(list));
        assertEquals("3月5日", text(row(list, 0), R.id.header));
        assertEquals("導讀", text(row(list, 1), R.id.type));
        assertEquals("約1", text(row(list, 2), R.id.title));
        assertEquals("太初有道，道與神同在，道就是神。", text(row(list, 2), R.id.content));
        assertEquals("壹　道成肉身　1:1～18", text(row(list, 3), R.id.content));
        assertEquals("3月4日", text(row(list, 4), R.id.header));
        assertEquals("起初，神創造天地。", text(row(list, 5), R.id.content));

        // Every word must appear.
        ((TextView) b.findViewById(R.id.search_history)).setText("約 經文");
        b.findViewById(R.id.clickHistory).performClick();
        // The header stays with the one matching entry, giving 2 rows.
        assertEquals(2, count(list));
        assertEquals("約1", text(row(list, 1), R.id.title));
        row(list, 1).findViewById(R.id.delete).performClick();
        // As with bookmarks, deleting shows the whole list again: 6 rows less 1 entry is 5.
        assertEquals(5, count(list));

        // Rows take taps at once; the sheet the first opens writes history of its own.
        View outline = row(list, 2), genesis = row(list, 4);
        ((SwipeLayout) outline.findViewById(R.id.swipeLayout)).getSurfaceView().performClick();
        // An outline entry opens as bookClass with the book's outline title.
        assertEquals("bookClass", MySave.getType(app));
        assertEquals("約翰福音\u3000綱目", MySave.getTitle(app));
        ((SwipeLayout) genesis.findViewById(R.id.swipeLayout)).getSurfaceView().performClick();
        // A chapter entry opens as bookContent; group 0 is Genesis, book 1 in the history row.
        assertEquals("bookContent", MySave.getType(app));
        assertEquals(0, (int) MySave.getGroupPosition(app));
        assertEquals("創世記第1章", ((TextView) b.findViewById(R.id.bottom_title)).getText().toString());
        idle(1);
        // The reader sheet is attached only after the looper runs, hence the idle before checking.
        assertTrue(b.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ViewPagerBottomSheet));

        b.findViewById(R.id.edit_history).performClick();
        b.findViewById(R.id.clear_history).performClick();
        confirm();
        assertEquals(0, count(list));
        h = new BookmarkSQLHelper(app);
        // The history table is empty as well, not only the list.
        assertEquals(0, h.getAllSortHistory(0).size());
        h.close();
    }

    @Test
    public void barPlayResumesAtTheSavedPlaceOnce() throws Exception {
        // Saves a reading place at Genesis chapter 1 with a stored play offset of 500 ms under
        // "zho-1+1".
        MySave.setClick(app, true);
        MySave.setType(app, "bookContent");
        MySave.setGroupPosition(app, 0);
        MySave.setChildPosition(app, 0);
        MySave.setLastPlay(app, "zho-1+1", 500);
        SQLHelper sql = new SQLHelper(app);
        ReadActivity.englishBook = sql.getEnglishTitle();
        sql.close();
        File mp3 = new File(app.getExternalCacheDir(), "zho-01_Genesis.mp3");
        // The file may remain from an earlier run, so an existing file is accepted too.
        assertTrue(mp3.createNewFile() || mp3.exists());
        // ShadowMediaPlayer plays only sources registered with media info; this one lasts 60000
        // ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.toString()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The reader's player, paused.
        ReadActivity.player = new MediaPlayer();
        ReadActivity.player.setDataSource(mp3.toString());
        ReadActivity.player.prepare();
        try {
            start();
            b.findViewById(R.id.play).performClick();
            // Runs the work the click posted so the player has started before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ReadActivity.player.isPlaying());
            assertEquals(500, ReadActivity.player.getCurrentPosition());
            // The stored offset is reset to 0 after use, so a second play does not jump back to
            // 500 again.
            assertEquals(0, (int) MySave.getLastPlay(app, "zho-1+1"));
        } finally {
            // The static player would otherwise carry into later tests.
            ReadActivity.player.release();
            ReadActivity.player = null;
        }
    }

    @Test
    public void barPlayOfAnUnreadableFileLeavesNoPlayer() throws Exception {
        Screens.unreadableChapterAudio();
        try {
            start();
            b.findViewById(R.id.play).performClick();
            // A player that failed on an unreadable file is not left in the static field.
            assertNull(ReadActivity.player);
        } finally {
            if (ReadActivity.player != null) ReadActivity.player.release();
            ReadActivity.player = null;
        }
    }

    /** An outline played and stopped, then an introduction on the bar: it has no audio. */
    @Test
    public void barPlayOfAnIntroductionShowsDownloadError() throws Exception {
        // The bar shows an outline (bookClass) of book group 0, with its outline audio registered
        // so it can play before the introduction is tried.
        MySave.setType(app, "bookClass");
        MySave.setGroupPosition(app, 0);
        File mp3 = new File(app.getExternalCacheDir(), "zho-outline_01.mp3");
        assertTrue(mp3.createNewFile() || mp3.exists());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.toString()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        try {
            start();
            Screens.introductionAfterStoppedAudioShowsDownloadError(b.findViewById(R.id.play));
        } finally {
            if (ReadActivity.player != null) ReadActivity.player.release();
            ReadActivity.player = null;
        }
    }

    /**
     * The search text is read only when clickSearch is tapped, so setting the text alone filters
     * nothing.
     */
    private void filter(String words) {
        ((TextView) b.findViewById(R.id.search)).setText(words);
        b.findViewById(R.id.clickSearch).performClick();
    }
}
