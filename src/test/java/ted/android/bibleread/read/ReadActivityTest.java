package ted.android.bibleread.read;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.data.DataActivity;
import ted.android.bibleread.tool.MySave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        assertEquals("創世記第1章", page.title.getText().toString());
        assertEquals("和合本", page.sub_title.getText().toString());
        assertEquals("|壹　神創造天地　1:1～2:3", row(page, 0));
        assertEquals("|一　第一日：光　1:1～5", row(page, 1));
        assertEquals("1|起初¹，神創造天地ᵃ。", row(page, 2));
        assertEquals("3|神說：「要有光ᵃ」，就有了光。", row(page, 4));

        sheet.viewPager.setCurrentItem(sheet.viewPager.getCurrentItem() + 1);
        idle(1);
        assertEquals(1, (int) MySave.getChildPosition(app));
        assertEquals("創世記第2章", MySave.getTitle(app));
        assertTrue(page(sheet).title.getText().toString().endsWith("第2章"));
    }

    /** The reminder notification (AlarmReceiver) opens the Read tab with click="click": it goes on to the Data tab. */
    @Test
    public void notificationGoesToDataTab() {
        MySave.setUserId(app, "1");
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class,
                new Intent(app, ReadActivity.class).putExtra("click", "click")).create().get();
        assertTrue(read.isFinishing());
        assertEquals(R.id.data, (int) MySave.getBottomID(app));
        Screens.next(DataActivity.class);
    }
}
