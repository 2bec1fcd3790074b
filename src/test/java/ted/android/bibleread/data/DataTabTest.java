/*
 * Tests DataActivity's segment control and the screens opened from it: important footnotes, word
 * search and the live video page. They also test ImportantActivity on its own, with note audio,
 * copy and share, and a download cut off midway. setUp starts the test server, grants storage
 * permissions, opens both databases once and sets user "1". It then builds DataActivity and waits
 * for its loading dialog to close, so every test begins on a loaded screen. segment() simulates a
 * tap on the custom control, row() reads adapter rows without layout, and note() builds
 * ImportantActivity straight from intent extras.
 */
package ted.android.bibleread.data;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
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
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.read.ViewPagerBottomSheet;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.PlanSQL;
import ted.android.bibleread.tool.SQLHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.Screens.next;
import static ted.android.bibleread.Screens.until;

@RunWith(RobolectricTestRunner.class)
public class DataTabTest {
    Application app;
    DataActivity data;

    @Before
    public void setUp() throws Exception {
        Screens.server();
        app = RuntimeEnvironment.getApplication();
        // The activity and the download paths write under external storage, so both storage
        // permissions are granted before it is built.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        new SQLHelper(app).close();
        new PlanSQL(app).close();
        MySave.setUserId(app, "1");
        data = Robolectric.buildActivity(DataActivity.class).setup().get();
        // Tests must not act while the loading dialog is up; until polls until it closes.
        until(() -> !data.dialog.isShowing());
    }

    /** Taps the segment control's index-th segment. */
    void segment(int index) {
        View control = data.findViewById(R.id.segment_control);
        // The control is split into four equal segments and x is the centre of the wanted one: at
        // width 400, index 1 gives 400 × 1.5 / 4 = 150.
        float x = control.getWidth() * (index + 0.5f) / 4;
        // Only ACTION_UP is sent, so the control reacts to the release; y = 5 keeps the touch
        // inside its top edge.
        control.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 5, 0));
    }

    static String row(ListView list, int i) {
        // getView with a null convertView builds a fresh row, so rows can be read even when the
        // list is not laid out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void importantFootnotesFilterAndOpenTheNoteWithAudio() throws Exception {
        segment(1);
        assertEquals(View.VISIBLE, data.findViewById(R.id.footnoteView).getVisibility());
        ListView list = data.findViewById(R.id.footnoteListView);
        // Two important footnotes show before filtering.
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) data.findViewById(R.id.footnote_search)).setText("約");
        data.findViewById(R.id.clickFootnote).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("勝過（約1：5#1）", row(list, 0));
        // A null view and position 0 are enough for the item click listener to open the first row.
        list.performItemClick(null, 0, 0);

        ImportantActivity important = next(ImportantActivity.class);
        assertEquals("勝過", ((TextView) important.findViewById(R.id.title)).getText().toString());
        ListView rows = important.findViewById(R.id.listView);
        // Each note screen lists the verse, with the footnote's superscript mark, and then the
        // note text.
        assertEquals("約1：5　光照在黑暗裏，黑暗卻不接受¹光。", row(rows, 0));
        assertEquals("註1　或作「勝過」。", row(rows, 1));
        File mp3 = new File(app.getExternalCacheDir(), "zho-important02.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        important.findViewById(R.id.play).performClick();
        until(() -> important.player != null && important.player.isPlaying());
        // The test never creates the file, so a non-empty file afterwards means the play tap
        // downloaded it before playing.
        assertTrue(mp3.length() > 0);
    }

    @Test
    public void wordsSearchAndOccurrenceOpensTheReaderSheet() throws Exception {
        segment(2);
        ListView list = data.findViewById(R.id.searchListView);
        // Three words show before filtering.
        assertEquals(3, list.getAdapter().getCount());
        EditText search = data.findViewById(R.id.search_search);
        search.setText("light");
        data.findViewById(R.id.clickSearch).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The query "light" matches a row that shows only "光", so the search looks beyond the
        // shown text.
        assertEquals("光", row(list, 0));
        list.performItemClick(null, 0, 0);

        WordsActivity words = next(WordsActivity.class);
        ListView occurrences = words.findViewById(R.id.listView);
        assertEquals(3, occurrences.getAdapter().getCount());
        View note = occurrences.getAdapter().getView(1, null, occurrences);
        assertEquals("「光」是全章的主題，參創一3。", ((TextView) note.findViewById(R.id.content)).getText().toString());
        note.performClick();
        until(() -> !words.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(words.getSupportFragmentManager().getFragments().get(0) instanceof ViewPagerBottomSheet);
        assertEquals("bookContent", MySave.getType(app));
        // Group 42 is John: elsewhere John is book 43 and Genesis, book 1, opens as group 0, so
        // the group is the book number minus one.
        assertEquals(42, (int) MySave.getGroupPosition(app));

        search.setText("");
        data.findViewById(R.id.clickSearch).performClick();
        // An empty query brings back all three words.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void videoPageLoadsLiveAndFullScreenVideoFillsTheScreen() {
        segment(3);
        assertEquals(View.VISIBLE, data.findViewById(R.id.videoView).getVisibility());
        WebView web = data.findViewById(R.id.videoWebView);
        // The video segment loads Config.live into the web view.
        assertEquals(Config.live, shadowOf(web).getLastLoadedUrl());
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        View video = new View(data);
        boolean[] hidden = {false};
        // Simulates the page asking for full screen; the callback records whether the app hands
        // control back.
        client.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup layout = data.findViewById(R.id.videoLayout);
        assertEquals(video, layout.getChildAt(0));
        assertEquals(View.INVISIBLE, data.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, data.findViewById(R.id.navigationView).getVisibility());
        // Full screen also sets the window's FLAG_FULLSCREEN bit.
        assertTrue((data.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Hiding removes the custom view, calls the callback and brings back the web view and
        // navigation.
        client.onHideCustomView();
        assertEquals(0, layout.getChildCount());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, data.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.VISIBLE, data.findViewById(R.id.navigationView).getVisibility());
    }

    ImportantActivity note(String source) {
        // Without a source the index names a single footnote; with one it takes the shorter "43+2"
        // index and carries the source extra.
        Intent intent = new Intent(app, ImportantActivity.class).putExtra("title", "勝過（約1：5#1）")
                .putExtra("index", source == null ? "43+1+5+0+1" : "43+2").putExtra("sub_title", "重要註解");
        return Robolectric.buildActivity(ImportantActivity.class, source == null ? intent : intent.putExtra("source", source)).setup().get();
    }

    @Test
    public void outlineNoteCopiesAndSharesItsRow() {
        // Source "4" opens the outline form, whose first row is an outline heading.
        ImportantActivity important = note("4");
        ListView rows = important.findViewById(R.id.listView);
        assertEquals("一　太初有道　1:1～5", row(rows, 0));
        // Rows can be checked only in the mode the menu button turns on.
        important.findViewById(R.id.menu).performClick();
        rows.setItemChecked(0, true);
        important.findViewById(R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A copied row has the row text, its reference, a blank line and the app suffix.
        assertEquals("一　太初有道　1:1～5\n約一5\n\n（分享自 Bible Read）", cm.getPrimaryClip().getItemAt(0).getText().toString());
        important.findViewById(R.id.share).performClick();
        // The share tap starts a chooser; the share intent is inside its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(cm.getPrimaryClip().getItemAt(0).getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noteAudioStoppedByLongPressLetsTheBarBeDragged() throws Exception {
        File mp3 = new File(app.getExternalCacheDir(), "zho-important02.mp3");
        // createNewFile must succeed, so the file is new and play finds a local file.
        assertTrue(mp3.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImportantActivity important = note(null);
        important.findViewById(R.id.play).performClick();
        until(() -> important.player != null && important.player.isPlaying());
        important.findViewById(R.id.play).performLongClick();
        // A long press stops playback and drops the player.
        assertNull(important.player);
        SeekBar bar = important.findViewById(R.id.seekBar);
        // Ending a drag with no player must not throw; the test fails if it does.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void noteDownloadCutOffKeepsNoFile() throws Exception {
        // Port 0 takes any free port, which is then written into the database.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                // The reply promises a chunk of 0x4000 bytes but sends four and closes, so the
                // download ends early.
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4000\r\nRIFF".getBytes());
            } catch (Exception ignored) {
            }
        }).start();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getExternalFilesDir(null), "Bible10_0723.sqlite").getPath(), null, 0);
        // Every importantFoot row now points at the local server, so the note's download hits it.
        db.execSQL("UPDATE importantFoot SET url = ?", new Object[]{"http://localhost:" + server.getLocalPort() + "/audio/cut.mp3"});
        db.close();
        ImportantActivity important = note(null);
        important.findViewById(R.id.download).performClick();
        // An AlertDialog appears when the download fails.
        until(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        server.close();
        // The cut-off download leaves no partial file behind.
        assertFalse(new File(app.getExternalCacheDir(), "zho-important02.mp3").exists());
    }
}
