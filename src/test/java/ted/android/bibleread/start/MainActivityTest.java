/*
 * Robolectric tests of the first-launch flow: the storage permission request, copying of the
 * bundled data files, the info screen that leads to login, and skipping straight to the reader
 * when a user id is already stored. answer() completes the pending permission request with chosen
 * results, after which the activity either copies the data and finishes or warns and asks again.
 */
package ted.android.bibleread.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ted.android.bibleread.R;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.tool.MySave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.Screens.click;
import static ted.android.bibleread.Screens.next;
import static ted.android.bibleread.Screens.until;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The results array passed to answer() is in the same order: write first, then read.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /** Answers the storage request as the permission screen does, through the activity's own dispatch. */
    static void answer(MainActivity main, int write, int read) {
        // The pending permission request is the intent the activity started for result;
        // receiveResult must be given that same intent for the results to reach the activity.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{write, read}));
    }

    @Test
    public void grantedStartCopiesDataAndOpensInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grant makes later permission checks succeed as well, so the copy can go ahead once
        // the results arrive; the activity finishes when the copy is done.
        shadowOf(app).grantPermissions(STORAGE);
        answer(main, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        until(main::isFinishing);

        File files = app.getExternalFilesDir(null);
        // Each copied file must exist with non-zero length in the external files directory.
        assertTrue(new File(files, "Bible10_0723.sqlite").length() > 0);
        assertTrue(new File(files, "Plan.sqlite").length() > 0);
        assertTrue(new File(files, "kaiu.ttf").length() > 0);
        InfoActivity info = next(InfoActivity.class);
        assertNotNull(info.findViewById(R.id.kanner));
        click(info, "登入");
        next(LoginActivity.class);
    }

    @Test
    public void storedUserGoesStraightToReader() {
        // With an id stored, InfoActivity starts ReadActivity as soon as it is created.
        MySave.setUserId(RuntimeEnvironment.getApplication(), "7");
        Robolectric.buildActivity(InfoActivity.class).setup();
        assertEquals(ReadActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionWarnsAndAsksAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Denying write while granting read is enough to show the warning; button -1 is
        // DialogInterface.BUTTON_POSITIVE.
        answer(main, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        // Idling runs the work the button posted, which starts a new permission request for result
        // while the activity stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(main.isFinishing());
    }
}
