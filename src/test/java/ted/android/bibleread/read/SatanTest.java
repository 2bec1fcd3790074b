/*
 * Checks how Satan turns reference text into verse and note rows for edition 0. data() loads the
 * first book row from SQLHelper, together with the title and single-entry lists for that row's
 * field 2. read() passes a text along with the book and chapter of the page it is read on, then
 * flattens the returned rows. Fields 1 to 3 of each row are book, chapter and verse; a row of
 * eight or more fields is a note, with its number in field 6. Bare verse numbers and note markers
 * resolve against the page's book and chapter.
 */
package ted.android.bibleread.read;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.SQLHelper;
import ted.android.bibleread.tool.Satan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The reference forms of the sample cross references and notes, read as QuoteFragment reads them. */
@RunWith(RobolectricTestRunner.class)
public class SatanTest {
    private ArrayList<String> book, titles, onlyOne;

    @Before
    public void data() {
        // Permissions are granted before SQLHelper opens the database.
        shadowOf(Sheet.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        MySave.setSelectBook(Sheet.app(), 0);
        SQLHelper sql = new SQLHelper(Sheet.app());
        book = sql.selectBook().get(0);
        titles = sql.getDataFrom(book.get(2));
        onlyOne = sql.getOnlyOne(book.get(2));
        sql.close();
    }

    /** Rows found for the text read on a page of book:chapter, as "book:chapter:verse" and "#note" for notes. */
    private String read(String text, int book, int chapter) {
        StringBuilder found = new StringBuilder();
        for (ArrayList<String> row : new Satan(Sheet.app(), this.book, titles, onlyOne, text, book, chapter).isComing())
            found.append(row.get(1)).append(':').append(row.get(2)).append(':').append(row.get(3))
                    .append(row.size() >= 8 ? "#" + row.get(6) : "").append(' ');
        return found.toString().trim();
    }

    @Test
    public void versesAndNotes() {
        assertEquals("43:1:1 43:1:2 43:1:3", read("約一1～3", 1, 1));
        assertEquals("43:1:4 43:1:5", read("約一4，5", 1, 1));
        assertEquals("1:1:1 1:1:2 1:1:3 43:1:10", read("創一1～3；約一10", 43, 1));
        // A psalm title is read as verse 0.
        assertEquals("19:23:0", read("詩二十三標題", 19, 23));
        // A bare number on a page of book 43, chapter 1 becomes 43:1:8.
        assertEquals("43:1:8", read("8", 43, 1));
        assertEquals("43:1:5#1", read("約一5註1", 43, 1));
        // A verse followed by a note marker gives the verse and then each of its notes.
        assertEquals("43:1:5 43:1:5#1 43:1:5#2", read("5，註", 43, 1));
        // a pointer to John 1:3's entry a reads that entry
        assertEquals("1:1:1 1:1:2 1:1:3 43:1:10", read("見3a", 43, 1));
        // a repeated reference is read once, and the others keep their books
        assertEquals("1:1:1 43:1:3 1:1:2", read("創一1，約一3，創一2，創一2", 43, 1));
        assertEquals("1:1:2", read("創一2，創一2，創一2", 43, 1));
    }

    @Test
    public void chaptersAndFixedPsalms() {
        // A whole-chapter reference gives one row per verse: 12 for that chapter in this data.
        assertEquals(12, read("參約一", 1, 1).split(" ").length);
        assertEquals("1:1:1", read("創一～二", 43, 1).split(" ")[0]);
        // each chapter number takes the title nearest before it
        assertEquals("1:1:", read("約一，創一", 43, 1).replaceAll(".* ", "").substring(0, 4));
        // The last row of a two-chapter range is the last verse of the second chapter.
        assertEquals("1:2:25", read("創一～二", 43, 1).replaceAll(".* ", ""));
        // This text gives a fixed list of psalm verses, whatever page it is read on.
        assertEquals("19:104:35 19:146:10 19:147:20 19:148:14 19:149:9 19:150:6", read("哈利路亞", 19, 23));
    }

    @Test
    public void textWithoutReferenceFindsNothing() {
        assertEquals("", read("同上", 43, 1));
    }
}
