/*
 * Helpers for tests that drive the reader sheet directly, without going through the book list.
 * open() stores a chapter position in MySave and shows a fresh ViewPagerBottomSheet on a bare
 * ReadActivity, then picks that chapter's content page. tap() and tapSpan() find a row's
 * ClickableSpan by the text it covers and call it as a tap would. started(), next(), start() and
 * shared() then take the intent that tap started. clip() and bookmarks() read back what copy and
 * bookmark stored.
 */
package ted.android.bibleread.read;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.MySave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The reader as these screens' caller: its sheet, its marker taps, and the activities they start. */
final class Sheet {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Copies the data as MainActivity does (Reader.data) and opens the sheet at a chapter (0-based) as ReadActivity does. */
    static BottomSheetFragment open(int book, int chapter) throws Exception {
        // Reader.data() sets Reader.app and clears the static state, so it must run before the
        // activity is built.
        Reader.data();
        MySave.setUserId(app(), "7");
        // The position and page type are stored before the sheet is shown, so the sheet opens at
        // this chapter.
        MySave.setGroupPosition(app(), book);
        MySave.setChildPosition(app(), chapter);
        MySave.setType(app(), "bookContent");
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class).setup().get();
        ViewPagerBottomSheet sheet = new ViewPagerBottomSheet();
        // getTag() is still null before the sheet is added, so it is shown without a tag.
        sheet.show(read.getSupportFragmentManager(), sheet.getTag());
        Screens.until(() -> sheet.viewList.size() > 1);
        for (BottomSheetFragment page : sheet.viewList)
            if (page.groupPosition == book + 1 && page.childPosition == chapter + 1 && page.type.equals("bookContent")) return page;
        throw new AssertionError("no page");
    }

    /** The text view of a list row, bound as the list shows it. */
    static TextView row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.content);
    }

    /** Taps the marker shown as label in the reader's verse row that contains the text. */
    static void tap(BottomSheetFragment page, String verse, String label) {
        Adapter adapter = page.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = row(page.listView, i);
            // The first row containing the verse text wins, and later matches are never tried.
            if (text.getText().toString().contains(verse)) {
                tapSpan(text, label);
                return;
            }
        }
        fail("no verse " + verse);
    }

    static void tapSpan(TextView text, String label) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // The covered text must equal the label exactly, so "††" does not match a "†" span.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(label)) {
                // onClick is called directly, with no touch event and no layout.
                span.onClick(text);
                return;
            }
        }
        fail("no link " + label + " in " + spanned);
    }

    /** The intent the app started last. */
    static Intent started() {
        // Each call takes the next started intent off the queue, so two calls return two different
        // intents.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The activity started last, with its extras marshalled through a Parcel as the system delivers them. */
    static <T extends Activity> T next(Class<T> type) {
        return start(type).get();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The extras go through a Parcel and back, so the activity gets a copy as it would after
        // real delivery.
        Parcel parcel = Parcel.obtain();
        intent.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent.replaceExtras(Bundle.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The shared text of the chooser started last. */
    static String shared() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the sent intent in EXTRA_INTENT, and its EXTRA_TEXT is returned.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static String clip() {
        return app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Stored bookmarks of the first edition as "book code type". */
    static ArrayList<String> bookmarks() {
        BookmarkSQLHelper helper = new BookmarkSQLHelper(app());
        ArrayList<String> marks = new ArrayList<>();
        // Reads edition 0 and joins fields 2, 7 and 8 of each row with single spaces.
        for (ArrayList<String> row : helper.getAllSortBookmark(0)) marks.add(row.get(2) + " " + row.get(7) + " " + row.get(8));
        helper.close();
        return marks;
    }
}
