/*
 * Checks the footnote pager opened from a note mark in a reader sheet. Sheet.tap finds the verse
 * text and the mark, and Sheet.next hands over the started FootNoteViewPagerActivity, whose pages
 * each show a verse row followed by one row per note. The first test follows a note's scripture
 * link, bookmarks, copies and shares a note, then leaves through a letter mark to the bead screen.
 * The second checks that the Psalm 23 title keeps its letter after its poem marks.
 */
package ted.android.bibleread.read;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
public class FootNoteTest {
    @Test
    public void markOpensNotesThatSwipeLinkBookmarkCopyAndShare() throws Exception {
        Sheet.tap(Sheet.open(42, 0), "黑暗卻不接受", "²");
        FootNoteViewPagerActivity notes = Sheet.next(FootNoteViewPagerActivity.class);

        // John 1:5 with its neighbour that has notes (1:1) before it
        assertEquals(2, notes.viewList.size());
        // Verse 1:5 is the last of the two pages, with 1:1 before it.
        assertEquals(1, notes.viewPager.getCurrentItem());
        FootNoteFragment page = notes.viewList.get(1);
        assertEquals("約翰福音1：5", page.title.getText().toString());
        assertEquals("光照在黑暗ᵃ裏，黑暗卻不接受¹光²。", row(page.listView, 0).getText().toString());
        assertEquals("註1　或作「勝過」。", row(page.listView, 1).getText().toString());
        assertEquals("註2　「光」是全章的主題，參創一3。", row(page.listView, 2).getText().toString());

        // Tapping the link span in note 2 starts the quote screen with one row of eight strings,
        // whose last item is the linked reference.
        Sheet.tapSpan(row(page.listView, 2), "創一3");
        Intent quote = Sheet.started();
        assertEquals(QuoteActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals(Arrays.asList("", "43", "1", "5", "0", "", "", "創一3"),
                ((ArrayList<?>) quote.getSerializableExtra("allBead")).get(0));
        assertEquals("foot", quote.getStringExtra("type"));
        assertEquals("註2", quote.getStringExtra("title"));

        // Long-clicking note 2's row selects it; the bookmark key and the copied text both name
        // that note, and copying also shows a toast.
        page.listView.getAdapter().getView(2, null, page.listView).performLongClick();
        page.bookmark.performClick();
        assertEquals(Arrays.asList("43 1+5+0+2 1"), Sheet.bookmarks());
        assertEquals(View.VISIBLE, page.listView.getAdapter().getView(2, null, page.listView).findViewById(R.id.bookmark).getVisibility());
        page.copy.performClick();
        String text = "「光」是全章的主題，參創一3。\n約一5註2\n\n（分享自 Bible Read）";
        assertEquals(text, Sheet.clip());
        assertEquals("已複製", ShadowToast.getTextOfLatestToast());
        page.share.performClick();
        assertEquals(text, Sheet.shared());

        notes.viewPager.setCurrentItem(0);
        assertEquals("約翰福音1：1", notes.viewList.get(0).title.getText().toString());
        // a letter on the verse row goes to the cross references through a reader sheet
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // marks ignore taps for DELAY_TIME from clock start
        Sheet.tapSpan(row(notes.viewList.get(0).listView, 0), "ᵃ");
        // The footnote screen finishes before the bead screen starts, so the test polls until an
        // activity start is recorded.
        assertTrue(notes.isFinishing());
        Screens.until(() -> shadowOf(Sheet.app()).peekNextStartedActivity() != null);
        BeadActivity bead = Sheet.next(BeadActivity.class);
        assertEquals("約翰福音1：1", bead.viewList.get(bead.viewPager.getCurrentItem()).title.getText().toString());
    }

    @Test
    public void psalmTitleKeepsItsLetterAfterExpandedPoemMarks() throws Exception {
        Sheet.tap(Sheet.open(18, 22), "大衛", "††");
        FootNoteFragment page = Sheet.next(FootNoteViewPagerActivity.class).viewList.get(0);
        assertEquals("詩篇23標題", page.title.getText().toString());
        // The title keeps its † and †† marks and its letter ᵃ, and row 2 is the †† note.
        assertEquals("大衛†的††詩ᵃ。", row(page.listView, 0).getText().toString());
        assertEquals("註††　本篇是大衛的詩，以牧者比喻耶和華。", row(page.listView, 2).getText().toString());
    }
}
