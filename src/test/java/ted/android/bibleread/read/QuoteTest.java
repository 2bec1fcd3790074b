/*
 * Follows a footnote's scripture link from John 1:5 to the quote screen and checks its rows,
 * selection, bookmark, copy and share. A BookMarkActivity is created and stopped before the note
 * is tapped and resumed at the end. This checks that a bookmark made in the quote screen appears
 * in that list when it reloads on resume.
 */
package ted.android.bibleread.read;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import ted.android.bibleread.R;
import ted.android.bibleread.bookmark.BookMarkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ted.android.bibleread.read.Sheet.row;

@RunWith(RobolectricTestRunner.class)
public class QuoteTest {
    @Test
    public void footnoteLinkQuotesVersesThatBookmarkCopyAndShare() throws Exception {
        BottomSheetFragment john = Sheet.open(42, 0);
        // the Bookmarks screen waits behind the reader, as when the sheet is opened from it
        ActivityController<BookMarkActivity> marks = Robolectric.buildActivity(BookMarkActivity.class).setup().pause().stop();
        Sheet.tap(john, "黑暗卻不接受", "²");
        FootNoteFragment notes = Sheet.next(FootNoteViewPagerActivity.class).viewList.get(1);
        Sheet.tapSpan(row(notes.listView, 2), "創一3");
        QuoteActivity quote = Sheet.next(QuoteActivity.class);

        QuoteFragment page = quote.viewList.get(0);
        assertEquals("約翰福音1：5註2", page.title.getText().toString());
        assertEquals("引用經文", page.sub_title.getText().toString());
        // The page has two rows: the reference itself and the verse it quotes.
        assertEquals(2, page.listView.getAdapter().getCount());
        assertEquals("創一3", row(page.listView, 0).getText().toString());
        assertEquals("創1：3　神說：「要有光」，就有了光。", row(page.listView, 1).getText().toString());
        // the quoted text drawn in a reused entry row keeps none of the entry's taps
        View reused = page.listView.getAdapter().getView(0, page.listView.getAdapter().getView(1, null, page.listView), page.listView);
        assertTrue(!reused.performClick() && !reused.isLongClickable());

        // Opening the menu first lets the following click pick the verse row that bookmark, copy
        // and share then act on.
        page.menu.performClick();
        page.listView.getAdapter().getView(1, null, page.listView).performClick();
        page.bookmark.performClick();
        assertEquals(Arrays.asList("1 1+3+0 0"), Sheet.bookmarks());
        page.copy.performClick();
        String text = "創一3\n\n創一3　神說：「要有光」，就有了光。\n\n約一5引用經文\n\n（分享自 Bible Read）";
        assertEquals(text, Sheet.clip());
        page.share.performClick();
        assertEquals(text, Sheet.shared());

        // Restarting the waiting Bookmarks screen must show the single new bookmark with its
        // reference text.
        marks.start().resume();
        ListView list = marks.get().findViewById(R.id.bookmarkListView);
        assertEquals(1, list.getAdapter().getCount());
        ArrayList<View> found = new ArrayList<>();
        list.getAdapter().getView(0, null, list).findViewsWithText(found, "創 1：3", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
