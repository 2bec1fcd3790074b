/*
 * Creates the bookmark database on first open: one table of saved bookmarks and one of reading
 * history, each row with an auto-increment id. Bookmarks store book, chapter, section, segment and
 * unit codes as integers, plus footnote and code as text and a type. History rows store book,
 * chapter, section, a text date and a type. Every later read and write goes through
 * BookmarkSQLHelper, which extends this class.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//SQL
class BookmarkSQL extends SQLiteOpenHelper{

    /**
     * The file name and version go to SQLiteOpenHelper. With version 1, onCreate runs once, when
     * the file does not exist yet.
     */
    private static final String DATABASE_NAME = "bookmark.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * BookmarkSQLHelper repeats these two names, so a rename must be made in both classes.
     */
    private static final String BOOKMARK_TABLE_NAME = "BOOKMARK_TABLE";
    private static final String HISTORY_TABLE_NAME = "HISTORY_TABLE";

    /**
     * Passes null for the cursor factory, so the default cursors are used.
     */
    BookmarkSQL(Context context) {
        // 參數2(name):指定資料庫名稱
        // 參數3(factory):使用預設，通常為null
        // 參數4(version):版本編號
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override//Create
    public void onCreate(SQLiteDatabase db) {
        // The string reads "CREATE TABLE IF NOT EXISTS BOOKMARK_TABLE (…)". IF NOT EXISTS lets the
        // statement run again without failing.
        String bookmark_table =
                " CREATE TABLE "
                        + "IF NOT EXISTS"
                        + " "
                        + BOOKMARK_TABLE_NAME
                        + " ("
                        + " id "
                        + " INTEGER"
                        + " PRIMARY KEY AUTOINCREMENT"
                        + " NOT NULL"
                        + " , book "
                        + " INTEGER "
                        + " , chapter_code "
                        + " INTEGER "
                        + " , section_code "
                        + " INTEGER "
                        + " , segment_code "
                        + " INTEGER "
                        + " , unit_code "
                        + " INTEGER "
                        + " , footnote "
                        + " TEXT "
                        + " , code "
                        + " TEXT "
                        + " , type "
                        + " INTEGER "
                        + " ) ; ";

        String history_table =
                " CREATE TABLE "
                        + "IF NOT EXISTS"
                        + " "
                        + HISTORY_TABLE_NAME
                        + " ("
                        + " id "
                        + " INTEGER"
                        + " PRIMARY KEY AUTOINCREMENT"
                        + " NOT NULL"
                        + " , book "
                        + " INTEGER "
                        + " , chapter_code "
                        + " INTEGER "
                        + " , section_code "
                        + " INTEGER "
                        + " , date "
                        + " TEXT "
                        + " , type "
                        + " INTEGER "
                        + " ) ; ";

        // Both tables are made in the same onCreate call, so a new database always has both.
        db.execSQL(bookmark_table);
        db.execSQL(history_table);
    }

    /**
     * This is empty. Raising DATABASE_VERSION alone would leave the existing tables unchanged.
     */
    @Override//更新
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
