/*
 * Exercises chapter audio in the Read tab under Robolectric, both from a reader sheet page and
 * from the float bar that stays after the sheet closes. Each test seeds data in setUp, opens
 * Genesis 1 through the Reader helpers and drives clicks, long clicks, swipes and seek-bar
 * touches. It advances the main looper with idle, or polls with Screens.until until playback
 * starts. Positions flow from the page player into MySave under the key "zho-1+1" and back into
 * the shared ReadActivity.player, so the steps within a test depend on running in order.
 */
package ted.android.bibleread.read;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import android.support.design.widget.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.setting.SettingActivity;
import ted.android.bibleread.tool.MySave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.read.Reader.*;

/** J19: a chapter's audio in the reader and in the float bar; Robolectric's MediaPlayer plays the downloaded file. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Before
    public void setUp() throws Exception {
        data();
        // Every data source reports a 60000 ms duration to the shadow player, which is why the end
        // time reads 01:00 and a half-way drag lands on 30 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Drags the seek bar's thumb to a fraction of its length, as a finger does. */
    static void drag(SeekBar bar, float to) {
        // The track runs between the two paddings, so the target x is paddingLeft plus the
        // fraction of the usable width; with 0.5 it is the midpoint of that span, and y stays at
        // mid-height so the touch stays on the bar.
        float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + to * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Pressing at the track's start, then moving to x and lifting there, gives the bar a full
        // press, drag and release gesture as a finger would.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Download, play, pause, resume, seek and stop in the reader; a swipe stops the page left. */
    @Test
    public void chapterAudioInReader() throws Exception {
        ViewPagerBottomSheet sheet = chapter(start("1"), 0, 0);
        BottomSheetFragment page = page(sheet);
        page.menu.performClick();
        page.play.performClick();
        // Playback starts only after the chapter file lands in the external cache, so the test
        // polls until the page's player exists and plays rather than idling a fixed time.
        Screens.until(() -> page.player != null && page.player.isPlaying());
        assertTrue(new File(app.getExternalCacheDir(), "zho-01_Genesis.mp3").length() > 0);
        assertEquals("01:00", page.endTime.getText().toString());
        // The start-time label is expected to show two elapsed seconds after idle(2), tying the
        // label to the player's position.
        idle(2);
        assertEquals("00:02", page.startTime.getText().toString());

        // A second tap on play pauses the existing player without discarding it, and a third tap
        // resumes it.
        page.play.performClick();
        assertFalse(page.player.isPlaying());
        page.play.performClick();
        Screens.until(() -> page.player.isPlaying());
        drag(page.seekBar, 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        // Half of the 60000 ms track is 30000 ms, which divided by 1000 gives 30 seconds.
        assertEquals(30, page.player.getCurrentPosition() / 1000);
        assertEquals("00:30", page.startTime.getText().toString());

        // A long click stops playback and discards the player, so the field becomes null and the
        // elapsed label resets.
        page.play.performLongClick();
        assertNull(page.player);
        assertEquals("00:00", page.startTime.getText().toString());

        page.play.performClick();
        Screens.until(() -> page.player != null && page.player.isPlaying());
        idle(1);
        // Moving to the next chapter page stops the previous page's audio and clears its player.
        sheet.viewPager.setCurrentItem(sheet.viewPager.getCurrentItem() + 1);
        idle(1);
        assertNull(page.player);
    }

    /** Closing the reader keeps the place; the float bar plays it on, pauses, and stops from another tab too. */
    @Test
    public void floatBarPlayer() throws Exception {
        ReadActivity read = start("1");
        BottomSheetFragment page = page(chapter(read, 0, 0));
        page.play.performClick();
        Screens.until(() -> page.player != null && page.player.isPlaying());
        idle(3);
        // Closing the sheet after three seconds of playback saves the position under "zho-1+1" and
        // shows the float bar with the chapter title.
        page.down.performClick();
        idle(1);
        int saved = MySave.getLastPlay(app, "zho-1+1");
        assertTrue(saved >= 3000);
        assertEquals(View.VISIBLE, read.findViewById(R.id.float_bar).getVisibility());
        assertEquals("創世記第1章", ((TextView) read.findViewById(R.id.bottom_title)).getText().toString());

        ImageView play = read.findViewById(R.id.play);
        play.performClick();
        // The float bar plays through the static ReadActivity.player, resuming at or after the
        // position the sheet saved.
        Screens.until(() -> ReadActivity.player.isPlaying());
        assertTrue(ReadActivity.player.getCurrentPosition() >= saved);
        assertEquals(R.mipmap.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(ReadActivity.player.isPlaying());
        play.performClick();
        assertTrue(ReadActivity.player.isPlaying());

        View bar = read.findViewById(R.id.float_bar);
        // A press and release on the float bar reopens the chapter in a new sheet, which takes
        // over playback, so the float bar's player is paused.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        BottomSheetFragment reopened = page(sheet(read, null));
        assertEquals("創世記第1章", reopened.title.getText().toString());
        Screens.until(() -> reopened.player != null && reopened.player.isPlaying());
        assertFalse(ReadActivity.player.isPlaying());
        idle(2);
        reopened.down.performClick();
        idle(1);
        // Two more seconds played in the reopened sheet must move the saved position at least 2000
        // ms past the first one.
        int closedAt = MySave.getLastPlay(app, "zho-1+1");
        assertTrue(closedAt >= saved + 2000);

        ((BottomNavigationView) read.findViewById(R.id.navigationView)).setSelectedItemId(R.id.setting);
        SettingActivity setting = Screens.next(SettingActivity.class);
        assertEquals("創世記第1章", ((TextView) setting.findViewById(R.id.bottom_title)).getText().toString());
        // The float bar on the Settings screen drives the same static player, resuming from the
        // last saved position, and its long click releases it.
        setting.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReadActivity.player.isPlaying());
        assertTrue(ReadActivity.player.getCurrentPosition() >= closedAt);
        setting.findViewById(R.id.play).performLongClick();
        assertNull(ReadActivity.player);
    }

    /** A corrupt cached file: the float bar's play fails and leaves no unprepared player for the next tap. */
    @Test
    public void floatBarCorruptAudio() throws Exception {
        MySave.setClick(app, true);
        MySave.setType(app, "bookContent");
        ReadActivity read = start("1");
        File file = new File(app.getExternalCacheDir(), "zho-01_Genesis.mp3");
        // The cached file is written and the shadow player is told to throw an IOException for its
        // path, so setting that source fails.
        Files.write(file.toPath(), new byte[]{1});
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("corrupt"));
        ImageView play = read.findViewById(R.id.play);
        play.performClick();
        // After the failure no player is kept and the button still shows the play icon, so the
        // next tap starts afresh.
        assertNull(ReadActivity.player);
        assertEquals(R.mipmap.play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /** After a chapter played and stopped, an introduction on the float bar has no audio: the download error, not the chapter again. */
    @Test
    public void floatBarIntroductionHasNoAudio() throws Exception {
        MySave.setClick(app, true);
        MySave.setType(app, "bookContent");
        ReadActivity read = start("1");
        // The chapter's cache file is written first, so the shared Screens check has chapter audio
        // to play and stop before it turns to the introduction.
        Files.write(new File(app.getExternalCacheDir(), "zho-01_Genesis.mp3").toPath(), new byte[]{1});
        Screens.introductionAfterStoppedAudioShowsDownloadError(read.findViewById(R.id.play));
    }
}
