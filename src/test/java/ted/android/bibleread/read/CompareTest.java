/*
 * Checks the verse comparison screen reached by long-clicking a verse in John 1 and pressing
 * compare. Each CompareFragment lists the verse in every translation named in the stored sort
 * order. The test therefore changes that order through MySave and the pages, and reads back both
 * the stored string and the rows shown. Reordering, deleting, adding from TranslationActivity,
 * copying and sharing each act on the state the previous step left.
 */
package ted.android.bibleread.read;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.tool.MySave;

import static org.junit.Assert.assertEquals;
import static ted.android.bibleread.read.Sheet.app;

@RunWith(RobolectricTestRunner.class)
public class CompareTest {
    private static MyAdapter.ViewHolder row(CompareFragment page, int position) {
        RecyclerView list = page.recyclerView;
        // A RecyclerView binds view holders only during layout, so the list is measured and laid
        // out at a fixed 480 by 2000 pixels before asking for a holder, which would otherwise be
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return (MyAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** The rows as shown: short name and text. */
    private static String rows(CompareFragment page) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < page.adapter.getItemCount(); i++)
            shown.append(row(page, i).content_title.getText()).append(' ').append(row(page, i).content.getText()).append('\n');
        return shown.toString();
    }

    @Test
    public void versesInSortOrderThatReorderDeleteAddCopyAndShare() throws Exception {
        BottomSheetFragment john = Sheet.open(42, 0);
        // With the order [5, 1], KJV is listed first and 和合本 second, matching the rows expected
        // below.
        MySave.setSort(app(), "[5, 1]");
        // Long-clicking the row at position 4 selects verse 1:3, and the compare screen opens on
        // that verse at page 1.
        john.listView.getAdapter().getView(4, null, john.listView).performLongClick();
        john.compare.performClick();
        ActivityController<CompareActivity> controller = Sheet.start(CompareActivity.class);
        CompareFragment page = controller.get().viewList.get(1);
        assertEquals("約翰福音 1：3", page.title.getText().toString());
        String kjv = "KJV All things were made by him; and without him was not any thing made that was made.\n";
        String cuv = "和合本 萬物是藉着他造的；凡被造的，沒有一樣不是藉着他造的。\n";
        assertEquals(kjv + cuv, rows(page));

        page.edit.performClick();
        // Swapping rows 0 and 1 writes the new order back at once: [5, 1] becomes [1, 5].
        page.callback.onMove(page.recyclerView, row(page, 0), row(page, 1));
        assertEquals("[1, 5]", MySave.getSort(app()));
        row(page, 1).delete.performClick();
        // With only one translation left, deleting it is refused with a toast.
        row(page, 0).delete.performClick();
        assertEquals("至少要保留一個譯本", ShadowToast.getTextOfLatestToast());
        page.edit.performClick();
        // leaving edit mode refreshes every page
        assertEquals(cuv, rows(page));
        assertEquals(1, controller.get().viewList.get(0).adapter.getItemCount());

        page.add.performClick();
        TranslationActivity add = Screens.next(TranslationActivity.class);
        ListView editions = add.findViewById(R.id.listView);
        View simplified = editions.getAdapter().getView(1, null, editions);
        assertEquals("和合本(简体)", ((TextView) simplified.findViewById(R.id.text)).getText().toString());
        // Picking 和合本(简体) appends id 2 to the stored order, and pausing and resuming reloads the
        // pages with the added translation.
        simplified.performClick();
        assertEquals("[1, 2]", MySave.getSort(app()));
        controller.pause().resume();
        assertEquals(cuv + "和合本简体 万物是借着他造的；凡被造的，没有一样不是借着他造的。\n", rows(page));

        // A long click on the first row's background selects 和合本, so copy and share produce only
        // its text.
        row(page, 0).background.performLongClick();
        page.copy.performClick();
        String text = "約翰福音一章三節\n\n【和合本】萬物是藉着他造的；凡被造的，沒有一樣不是藉着他造的。\n\n（分享自 Bible Read）";
        assertEquals(text, Sheet.clip());
        page.share.performClick();
        assertEquals(text, Sheet.shared());
    }
}
