/*
 * Runs one launch from start to the info screen, with a screenshot at each step. It relies on
 * Screens for the server, the looper loop, the next activity and the PNGs, and on MainActivity
 * finishing itself once permission is granted.
 */
package ted.android.bibleread;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ted.android.bibleread.start.InfoActivity;
import ted.android.bibleread.start.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the server replacement, then MainActivity as the launcher opens it;
 * grants the storage permission as a user would, lets start-up finish, and saves a PNG of each
 * screen it reaches under target/screens. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        Screens.server();
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // setup runs create, start and resume, so the first shot shows the screen as it opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.shot(main, "1-main");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The permission is granted in the shadow first, so a check made inside the callback also
        // passes.
        main.onRequestPermissionsResult(666, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Waits until MainActivity finishes itself, running its queued and background work along
        // the way.
        Screens.until(main::isFinishing);
        // Fails unless the last activity started is InfoActivity.
        Activity info = Screens.next(InfoActivity.class);
        Screens.shot(info, "2-info");
    }
}
