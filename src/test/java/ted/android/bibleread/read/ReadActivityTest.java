/*
 * Covers the Read tab: a chapter sheet, the outline and introduction pages, the image list and
 * viewer, choosing a translation, the notification entry and the bottom tabs. Each test seeds data
 * in setUp and opens ReadActivity through Reader.start. It then works through segments, book grids
 * and sheets with the Reader helpers, reading results back from views and from MySave. Reader.row
 * gives a sheet row as its number, a bar and its text, with an empty number for headings. Settings
 * written on one screen, such as the selected translation, are read on another.
 */
package ted.android.bibleread.read;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.BottomNavigationView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.bookmark.BookMarkActivity;
import ted.android.bibleread.data.DataActivity;
import ted.android.bibleread.search.SearchActivity;
import ted.android.bibleread.setting.SettingActivity;
import ted.android.bibleread.tool.MySave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.*;
import static ted.android.bibleread.read.Reader.*;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    @Before
    public void setUp() throws Exception {
        data();
    }

    /** J11: Genesis, chapter 1: verses with footnote and cross-reference marks under their headings; swipe to chapter 2. */
    @Test
    public void chapterReadsWithMarksAndSwipesOn() throws Exception {
        ReadActivity read = start("1");
        ViewPagerBottomSheet sheet = chapter(read, 0, 0);
        BottomSheetFragment page = page(sheet);
        TextView cell = grid(read.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.gridView_text);
        assertEquals(Color.WHITE, cell.getCurrentTextColor());
        assertEquals("創世記第1章", page.title.getText().toString());
        assertEquals("和合本", page.sub_title.getText().toString());
        assertEquals("|壹　神創造天地　1:1～2:3", row(page, 0));
        assertEquals("1|起初¹，神創造天地ᵃ。", row(page, 2));
        assertEquals("3|神說：「要有光ᵃ」，就有了光。", row(page, 4));

        // Swiping to the next page stores child position 1 with the title for chapter 2, so the
        // stored position counts from zero while the title counts from one.
        sheet.viewPager.setCurrentItem(sheet.viewPager.getCurrentItem() + 1);
        idle(1);
        assertEquals(1, (int) MySave.getChildPosition(app));
        assertEquals("創世記第2章", MySave.getTitle(app));
    }

    /** The reminder notification (AlarmReceiver) opens the Read tab with click="click": it goes on to the Data tab. */
    @Test
    public void notificationGoesToDataTab() {
        MySave.setUserId(app, "1");
        // Only create runs, because the "click" extra makes the activity finish at once, store the
        // Data tab id and start DataActivity.
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class,
                new Intent(app, ReadActivity.class).putExtra("click", "click")).create().get();
        assertTrue(read.isFinishing());
        assertEquals(R.id.data, (int) MySave.getBottomID(app));
        Screens.next(DataActivity.class);
    }

    /** J12: the book's outline link opens the outline page; a swipe shows the intro with its link; an outline row opens its verses. */
    @Test
    public void outlineAndIntro() throws Exception {
        ReadActivity read = start("1");
        // The outline link on the first book opens a sheet whose first page is the outline and
        // whose second is the introduction.
        book(read, 0).getChildAt(0).findViewById(R.id.bookClass).performClick();
        ViewPagerBottomSheet sheet = sheet(read, null);
        BottomSheetFragment outline = page(sheet);
        assertEquals("創世記　綱目", outline.title.getText().toString());
        assertEquals("|　一　第一日：光　1:1～5", row(outline, 1));

        sheet.viewPager.setCurrentItem(1);
        idle(1);
        BottomSheetFragment intro = page(sheet);
        assertEquals("創世記　導讀", MySave.getTitle(app));
        assertEquals("|《創世記》", row(intro, 0));
        TextView paragraph = rowView(intro, 2).findViewById(R.id.content);
        assertEquals("內容：神用六日創造天地萬物（創一1～5），又揀選亞伯拉罕的家族。", paragraph.getText().toString());
        Spanned text = (Spanned) paragraph.getText();
        // Invoking the first clickable span directly starts the quote screen with the intro type
        // and one row naming the linked reference.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(paragraph);
        Intent quote = shadowOf(app).getNextStartedActivity();
        assertEquals("intro", quote.getStringExtra("type"));
        assertEquals("[[, 1, 0, 0, 0, , , 創一1～5]]", quote.getSerializableExtra("allBead").toString());

        sheet.viewPager.setCurrentItem(0);
        idle(1);
        // Outline row 2 opens a new verses sheet for chapter 1, switches the stored type to
        // bookContent and leaves the static code empty.
        rowView(outline, 2).performClick();
        idle(1);
        ViewPagerBottomSheet verses = sheet(read, sheet);
        assertEquals("bookContent", MySave.getType(app));
        assertEquals("創世記第1章", page(verses).title.getText().toString());
        assertEquals("", BottomSheetFragment.code);
    }

    /** J13: the image list (segment 1) and the image viewer. */
    @Test
    public void imageListOpensViewer() {
        ReadActivity read = start("1");
        // Segment 1 of 3 switches the Read tab to the image list; the row at position 1 opens the
        // viewer for its image.
        segment(read, 1, 3);
        idle(1);
        ListView images = read.findViewById(R.id.imageListView);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals("聖地地圖", ((TextView) images.getChildAt(1)).getText().toString());
        tap(images, 1);
        ImageViewActivity viewer = Screens.next(ImageViewActivity.class);
        assertEquals("intro_phone_2", viewer.imageName);
        assertNotNull(((ImageView) viewer.findViewById(R.id.photoView)).getDrawable());
    }

    /** J14: translation picked on the Read tab (segment 2) and again on the Search tab. */
    @Test
    public void translationChoice() throws Exception {
        ReadActivity read = start("1");
        segment(read, 2, 3);
        idle(1);
        ListView versions = read.findViewById(R.id.tranListView);
        // Tapping translation 4 stores it and moves the check mark there; book names and chapter
        // text then read in that translation.
        tap(versions, 4);
        idle(1);
        assertEquals(4, (int) MySave.getSelectBook(app));
        assertEquals(View.VISIBLE, versions.getChildAt(4).findViewById(R.id.check).getVisibility());
        assertEquals(View.INVISIBLE, versions.getChildAt(0).findViewById(R.id.check).getVisibility());
        segment(read, 0, 3);
        assertEquals("Genesis", ((TextView) book(read, 0).getChildAt(0).findViewById(R.id.title)).getText().toString());
        BottomSheetFragment page = page(chapter(read, 0, 0));
        assertEquals("Gen 1", page.title.getText().toString());
        assertEquals("1|In the beginning God created the heaven and the earth.", row(page, 0));

        ((BottomNavigationView) read.findViewById(R.id.navigationView)).setSelectedItemId(R.id.search);
        SearchActivity search = Screens.next(SearchActivity.class);
        // The Search tab's segment 6 of 7 shows the same stored choice, and tapping row 1 there
        // changes it for both tabs.
        segment(search, 6, 7);
        idle(1);
        ListView searchVersions = search.findViewById(R.id.listViewTran);
        assertEquals(View.VISIBLE, searchVersions.getChildAt(4).findViewById(R.id.check).getVisibility());
        tap(searchVersions, 1);
        assertEquals(1, (int) MySave.getSelectBook(app));
    }

    /** J21: each bottom tab opens its screen, stores its id and closes the Read tab. */
    @Test
    public void bottomTabs() {
        int[] ids = {R.id.bookmark, R.id.data, R.id.search, R.id.setting};
        Class<?>[] screens = {BookMarkActivity.class, DataActivity.class, SearchActivity.class, SettingActivity.class};
        // A new ReadActivity is started for each tab, because selecting a tab finishes the current
        // one.
        for (int i = 0; i < ids.length; i++) {
            ReadActivity read = start("1");
            ((BottomNavigationView) read.findViewById(R.id.navigationView)).setSelectedItemId(ids[i]);
            assertTrue(read.isFinishing());
            assertEquals(ids[i], (int) MySave.getBottomID(app));
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
