/*
 * Shared helpers for the Robolectric tests and Launcher. server starts the local replacement once
 * per JVM, and until and next move the app forward as the system would. click and shows find views
 * by their text, and shot writes the window to a PNG. The last two helpers prepare and check the
 * reading screen's float-bar audio through MySave, SQLHelper, ShadowMediaPlayer and ReadActivity's
 * static fields.
 */
package ted.android.bibleread;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.server.ReaderServer;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.SQLHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests and the launcher share: the server replacement, the main looper, screens. */
public final class Screens {
    /**
     * Set once per JVM; guarded by synchronized in server.
     */
    private static boolean started;

    /** Starts the server replacement once per run, on the port that surefire's bibleread.api names. */
    public static synchronized void server() throws Exception {
        if (!started) {
            // The port is the bibleread.port system property, or 8765 when it is unset.
            ReaderServer.start(Integer.getInteger("bibleread.port", 8765));
            started = true;
        }
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs main-looper tasks due within 100 ms, so delayed posts advance too.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Leaves time for background threads to post their results.
            Thread.sleep(10);
        }
    }

    /** The activity that was started last, as the system would open it. */
    public static <T extends Activity> T next(Class<T> type) {
        // Consumes the intent, so the next call sees the activity started after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the intent it was started with, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the first view that shows the text, as a user would. */
    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the given text, ignoring case, in tree order.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("nothing shows " + text, found.isEmpty());
        found.get(0).performClick();
    }

    /** Saves a PNG of the activity's window under target/screens. */
    public static void shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // At least 1 × 1, since createBitmap rejects a zero size, which a window not yet laid out
        // has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Whether the dialog is showing with a view that shows the text. */
    public static boolean shows(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // False for a hidden dialog even if its views still hold the text.
        return dialog.isShowing() && !found.isEmpty();
    }

    /** Genesis 1 as the float bar's chapter, with a cached audio file that fails to load. */
    public static void unreadableChapterAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The saved type and positions are what the float bar reads to pick its chapter.
        MySave.setType(app, "bookContent");
        MySave.setGroupPosition(app, 0);
        MySave.setChildPosition(app, 0);
        SQLHelper sql = new SQLHelper(app);
        // Fills the static English titles from the database, as ReadActivity would.
        ReadActivity.englishBook = sql.getEnglishTitle();
        sql.close();
        File mp3 = new File(app.getExternalCacheDir(), "zho-01_Genesis.mp3");
        // createNewFile returns false when the file already exists, so both cases pass.
        assertTrue(mp3.createNewFile() || mp3.exists());
        // Any MediaPlayer given this path throws the IOException when its data source is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mp3.toString()), new IOException("corrupt"));
    }

    /** Plays the bar's audio and stops it with a long press; an introduction then has no audio: no player, the download error. */
    public static void introductionAfterStoppedAudioShowsDownloadError(View play) {
        Application app = RuntimeEnvironment.getApplication();
        play.performClick();
        // Runs posted work so playback has started before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReadActivity.player.isPlaying());
        // The long press is what stops playback.
        play.performLongClick();
        // Switches the saved type so the next tap asks for an introduction's audio.
        MySave.setType(app, "bookIntro");
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No player is left after the failed tap.
        assertNull(ReadActivity.player);
        assertTrue(shows(ShadowDialog.getLatestDialog(), app.getString(R.string.download_error)));
    }
}
