/*
 * Checks the cross-reference (bead) screen opened from a letter mark in John 1 of a reader sheet.
 * The tap goes through the Sheet helpers, which then hand over the started BeadActivity. Its pager
 * holds one BeadFragment per verse with letters, each listing the verse row followed by entry
 * rows. An entry's click and long click, and the bookmark, copy and share buttons, are checked
 * through the captured intent, stored bookmarks, the clipboard and the share text. The last step
 * leaves through a note mark to the footnote pager.
 */
package ted.android.bibleread.read;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.read.Sheet.row;

@RunWith(RobolectricTestRunner.class)
public class BeadTest {
    @Test
    public void letterOpensEntriesThatQuoteBookmarkCopyAndShare() throws Exception {
        Sheet.tap(Sheet.open(42, 0), "這生命就是人的光", "ᵃ");
        BeadActivity bead = Sheet.next(BeadActivity.class);

        // John 1:4 between the nearest verses with letters, 1:3 and 1:5
        assertEquals(3, bead.viewList.size());
        // Item 1 of three is the tapped verse, with 1:3 before it and 1:5 after it.
        assertEquals(1, bead.viewPager.getCurrentItem());
        BeadFragment page = bead.viewList.get(1);
        assertEquals("約翰福音1：4", page.title.getText().toString());
        assertEquals("生命在他裏頭，這生命就是人的光ᵃ。", row(page.listView, 0).getText().toString());
        View entry = page.listView.getAdapter().getView(1, null, page.listView);
        assertEquals("a", ((TextView) entry.findViewById(R.id.content_title)).getText().toString());
        assertEquals("見3a", ((TextView) entry.findViewById(R.id.content)).getText().toString());
        // the verse row drawn in a reused entry row keeps none of the entry's letter or taps
        View reused = page.listView.getAdapter().getView(0, page.listView.getAdapter().getView(1, null, page.listView), page.listView);
        assertEquals("", ((TextView) reused.findViewById(R.id.content_title)).getText().toString());
        assertTrue(!reused.performClick() && !reused.isLongClickable());

        entry.performClick();
        Intent quote = Sheet.started();
        assertEquals(QuoteActivity.class.getName(), quote.getComponent().getClassName());
        // The quote intent carries the entry rows as lists of strings; column 7 of the first row
        // holds the entry text in quotes.
        assertEquals("\"見3a\"", ((ArrayList<ArrayList<String>>) quote.getSerializableExtra("allBead")).get(0).get(7));
        assertEquals(0, quote.getIntExtra("position", -1));
        assertEquals("bead", quote.getStringExtra("type"));

        // The long click selects the entry, so bookmark, copy and share act on it; the bookmarked
        // row then shows its bookmark icon.
        entry.performLongClick();
        page.bookmark.performClick();
        assertEquals(Arrays.asList("43 1+4+0+a 2"), Sheet.bookmarks());
        assertEquals(View.VISIBLE, page.listView.getAdapter().getView(1, null, page.listView).findViewById(R.id.bookmark).getVisibility());
        page.copy.performClick();
        String text = "生命在他裏頭，這生命就是人的光a。\n\na　見3a\n\n約一4串珠\n\n（分享自 Bible Read）";
        assertEquals(text, Sheet.clip());
        page.share.performClick();
        assertEquals(text, Sheet.shared());

        // a note mark on the verse row goes to the footnote page through a reader sheet
        bead.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // marks ignore taps for DELAY_TIME from clock start
        Sheet.tapSpan(row(bead.viewList.get(2).listView, 0), "¹");
        // The bead screen finishes first and the footnote screen starts later, so the test polls
        // for the started activity before taking it.
        assertTrue(bead.isFinishing());
        Screens.until(() -> shadowOf(Sheet.app()).peekNextStartedActivity() != null);
        FootNoteViewPagerActivity notes = Sheet.next(FootNoteViewPagerActivity.class);
        assertEquals("約翰福音1：5", notes.viewList.get(notes.viewPager.getCurrentItem()).title.getText().toString());
    }
}
