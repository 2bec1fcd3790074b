/*
 * Sets up the read tests' shared state and walks the reader the way a user would. data() must run
 * first in each test: it sets app, prepares the databases and clears the static player and sheet
 * state that survive between tests. start() signs a user in through InfoActivity and returns the
 * ReadActivity it opens. book(), grid() and chapter() then go down the book list to a chapter
 * cell. sheet() and last() wait until the newest fragment is a new reader sheet that already has
 * its neighbour pages. page(), row() and rowView() read the current page, either bound off-screen
 * or laid out in the list.
 */
package ted.android.bibleread.read;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.start.InfoActivity;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.PlanSQL;
import ted.android.bibleread.tool.SQLHelper;

import static org.robolectric.Shadows.shadowOf;

/** The read tests' way into the reader: data as MainActivity leaves it, ReadActivity as InfoActivity starts it. */
final class Reader {
    /** This test's application (each test has its own). */
    static Application app;

    /** Server, storage permission and the copied DBs; the clock moved past the app's 3 s tap guards. */
    static void data() throws Exception {
        // Every other helper and test that reads Reader.app depends on this assignment, so nothing
        // here works before data().
        app = RuntimeEnvironment.getApplication();
        Screens.server();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // Each helper is constructed and closed at once, so its database is in place and no
        // connection stays open.
        new SQLHelper(app).close();
        new PlanSQL(app).close();
        // The player is a static field, so it outlives the previous test's activity; it is
        // released and nulled so no test inherits one.
        if (ReadActivity.player != null) ReadActivity.player.release();
        ReadActivity.player = null;
        // These static selections would otherwise carry the last test's saved pages, clicked
        // outline, clicked content and code into this one.
        ViewPagerBottomSheet.save.clear();
        ViewPagerBottomSheet.save_class.clear();
        BottomSheetFragment.clickClass = BottomSheetFragment.clickContent = BottomSheetFragment.code = "";
        idle(5);
    }

    /** Taps segment `index` of `of` in a screen's segment control. */
    static void segment(Activity screen, int index, int of) {
        View c = screen.findViewById(R.id.segment_control);
        // The touch lands in the middle of the segment: with width 700, of 7 and index 3, x = 700
        // * 3.5 / 7 = 350; y is the vertical centre.
        float x = c.getWidth() * (index + 0.5f) / of, y = c.getHeight() / 2f;
        // A down and an up at the same point and time make a tap rather than a drag.
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps row i of a plain list, as a finger on the row does. */
    static void tap(ListView list, int i) {
        // getChildAt counts only laid-out children, so the first visible position is subtracted; i
        // is passed as both the position and the id.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task that falls
     * due.
     */
    static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** A signed-in start: InfoActivity finds the stored user id and opens the Read tab. */
    static ReadActivity start(String user) {
        // The user id must be stored before InfoActivity is built, because that is where it looks
        // for a signed-in user.
        MySave.setUserId(app, user);
        Robolectric.buildActivity(InfoActivity.class).setup();
        ReadActivity read = Screens.next(ReadActivity.class);
        idle(1);
        return read;
    }

    /** Expands the book's group as a tap on it does, then returns its row of the book list. */
    static ExpandableListView book(ReadActivity read, int group) {
        ExpandableListView list = read.findViewById(R.id.listView);
        // The group is expanded only when collapsed; setSelectedGroup then brings its rows into
        // the laid-out children, where grid() searches for the chapter grid.
        if (!list.isGroupExpanded(group)) list.expandGroup(group);
        list.setSelectedGroup(group);
        idle(1);
        return list;
    }

    /** Taps chapter cell `child` of an expanded book and waits for the reader sheet's neighbours. */
    static ViewPagerBottomSheet chapter(ReadActivity read, int group, int child) throws Exception {
        MyGridView grid = grid(book(read, group));
        // The sheet open before the tap, or null, is kept so that sheet() can wait for a different
        // one.
        ViewPagerBottomSheet before = last(read);
        // child indexes the grid's laid-out children directly, so the cell must already be laid
        // out.
        grid.performItemClick(grid.getChildAt(child), child, child);
        return sheet(read, before);
    }

    /** The chapter grid of the expanded book. */
    static MyGridView grid(ExpandableListView list) {
        // Returns the first laid-out child that is a MyGridView, which exists only while the book
        // is expanded.
        for (int i = 0; ; i++)
            if (list.getChildAt(i) instanceof MyGridView) return (MyGridView) list.getChildAt(i);
    }

    /** Waits for a reader sheet newer than the one open before the tap (null: none) and its neighbour pages. */
    static ViewPagerBottomSheet sheet(ReadActivity read, Object before) throws Exception {
        // The comparison is by identity: the wait ends when the top fragment is another object
        // than before, including the first sheet after null.
        Screens.until(() -> last(read) != before);
        ViewPagerBottomSheet sheet = last(read);
        // More than one page means pages beside the opened chapter have been added.
        Screens.until(() -> sheet.viewList.size() > 1);
        idle(1);
        return sheet;
    }

    static ViewPagerBottomSheet last(ReadActivity read) {
        java.util.List<?> open = read.getSupportFragmentManager().getFragments();
        // The last fragment is the newest one, and it is cast to a reader sheet; an empty list
        // gives null, which sheet() reads as no earlier sheet.
        return open.isEmpty() ? null : (ViewPagerBottomSheet) open.get(open.size() - 1);
    }

    static BottomSheetFragment page(ViewPagerBottomSheet sheet) {
        // The pager's current item is used as an index into viewList, so this relies on viewList
        // being in pager order.
        return sheet.viewList.get(sheet.viewPager.getCurrentItem());
    }

    /** Row `i` of a page as drawn: "number|text". */
    static String row(BottomSheetFragment page, int i) {
        // A null convertView binds a fresh row, so rows that are scrolled out of view can still be
        // read.
        View v = page.adapter.getView(i, null, page.listView);
        // A row with an empty number view reads as "|text", as the second half of a verse does.
        return ((TextView) v.findViewById(R.id.content_title)).getText() + "|" + ((TextView) v.findViewById(R.id.content)).getText();
    }

    /** The row view of list position i, laid out in the page's list. */
    static View rowView(BottomSheetFragment page, int i) {
        // setSelection brings row i to the top, idle lays it out, and the first visible position
        // is then subtracted to find its child.
        page.listView.setSelection(i);
        idle(1);
        return page.listView.getChildAt(i - page.listView.getFirstVisiblePosition());
    }
}
