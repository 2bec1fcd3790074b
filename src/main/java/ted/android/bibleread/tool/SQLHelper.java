/*
 * Keeps one SQLite database file, copied once from the app's assets into the app's external files
 * directory, and opens it read-write for the life of the object. The constructor opens the file,
 * every query method reads through the shared db handle, and close() has to come last because no
 * method reopens it. Most queries build SQL by joining a table name and key values into text, run
 * rawQuery, and copy the cursor into lists of strings: one inner list per row with one string per
 * column in table order, or a single list or string when only the first row is wanted. The range
 * searches compare rows by one integer made of the chapter followed by a zero-padded section and
 * segment. On the Java side, addZero pads the bounds the same way so both sides line up.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Each instance opens its own handle to the same file in its constructor, so each instance needs
 * its own close() call.
 */
public class SQLHelper {
    // ================================= 變數宣告 =================================
    private SQLiteDatabase db;    // 宣告資料庫物件
    /**
     * Serves as both the asset name to copy from and the file name under the external files
     * directory. open() checks for the file by this name, so a different value makes the asset
     * copy again into a new file, and any file under the old name is left on disk.
     */
    private static final String DATABASE_NAME = "Bible10_0723.sqlite";    // 資料庫名稱
    /**
     * Read only by open() and createDataBase(): once for the external files directory and once for
     * the asset manager.
     */
    private Context context;    // 宣告內容物件

    // ================================= 函式宣告 =================================
    /**
     * 函式：SQLHelper ( )
     * 作用：建構子
     */
    public SQLHelper(Context context) {
        // Must be set before open() runs, because open() and the copy step it may trigger both
        // read it.
        this.context = context;
        // Opening here lets every query method use db with no null check. A failure inside
        // openDatabase surfaces as an unchecked exception from this constructor.
        open();
    }

    /**
     * 函式：open ( )
     * 作用：開啟資料庫
     */
    private void open() {
        // 判斷當資料庫不存在時
        File file = new File(context.getExternalFilesDir(null), DATABASE_NAME);
        // A copy happens only when the file is missing, so an existing file is opened as it is and
        // never refreshed from the asset. The open below passes OPEN_READWRITE without
        // OPEN_CREATE, so if the copy failed and deleted its partial file, openDatabase throws
        // rather than creating an empty database.
        if (file.exists() == false)
            createDataBase(file);    // 建立資料庫

        // 開啟資料庫
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * 函式：close ( )
     * 作用：關閉資料庫
     */
    public void close() {
        // Ends the handle opened in the constructor. No method here reopens it, so any query made
        // through this instance after close() fails.
        db.close();
    }

    /**
     * 函式：createDataBase ( File outFile )
     * 作用：複製資料庫
     */
    private void createDataBase(File outFile) {
        // Streams the asset in 1024-byte chunks. On an IOException the partial copy is deleted, so
        // the next open copies the asset again.
        try {
            OutputStream outfw = new FileOutputStream(outFile);
            InputStream inputStream = context.getAssets().open(DATABASE_NAME);
            byte[] byteArray = new byte[1024];
            int count = 0;
            // read returns -1 at the end of the stream, which ends the loop. Only the count bytes
            // actually read go to the output, so the final short chunk is written at its true
            // length, e.g. a 2500-byte asset is written as 1024, 1024 and then 452 bytes.
            while((count = inputStream.read(byteArray)) > 0)
                outfw.write(byteArray, 0, count);

            // The output stream is closed here, after the whole asset has been copied and before
            // open() hands the path to SQLite.
            inputStream.close();
            outfw.close();
        } catch(IOException e) {
            e.printStackTrace();
            outFile.delete();
        }
    }

    /**
     * 函式：getUrl ( String table_name, String lang, int chapter, int section )
     * 作用：取得連結網址
     */
    String getUrl(String table_name, String lang, int chapter, int section) {
        // Returns the url of the first row that matches lang and chapter, and also section when
        // section is not 0. lang is a bound argument, while chapter and section are written into
        // the SQL as numbers. Example: chapter 3 with section 0 gives WHERE lang = ? AND chapter =
        // 3, and section 5 adds AND section = 5.
        String table = table_name, select = "SELECT url FROM " + table;
        String where = " WHERE lang = ?";
        where += " AND chapter = " + chapter;
        where += ((section == 0) ? "" : " AND section = " + section);
        try {
            // Any SQLiteException from this query, such as one for a missing table or column, is
            // caught below and returned as an empty string, which is the same value as no match.
            Cursor cursor = db.rawQuery(select + where, new String[] { lang });        // 指標
            int rows_num = cursor.getCount();    // 取得資料表列數
            String result = "";
            // When several rows match, only the first row the cursor yields is used.
            if (rows_num != 0) {
                cursor.moveToFirst();    // 將指標移至第一筆資料
                result = cursor.getString(0);    // 取得資料
            }
            cursor.close();    // 關閉指標
            return result;
        } catch(SQLiteException se) {
            return "";
        }
    }

    /**
     * 函式：getPlanUrl ( String table_name, String lang, int plan, int type, int day )
     * 作用：取得計畫連結網址
     */
    String getPlanUrl(String table_name, String lang, int plan, int type, int day) {
        // Package-private, so it is called only from within this package. Matches lang, plan, type
        // and day together, e.g. plan 2, type 1, day 15 gives AND plan = 2 AND type = 1 AND day =
        // 15. It returns an empty string when no row matches or any SQLiteException is raised.
        String table = table_name, select = "SELECT url FROM " + table;
        String where = " WHERE lang = ?";
        where += " AND plan = " + plan + " AND type = " + type + " AND day = " + day;

        try {
            Cursor cursor = db.rawQuery(select + where, new String[] { lang });        // 指標
            int rows_num = cursor.getCount();    // 取得資料表列數
            String msg = "";
            if (rows_num != 0) {
                cursor.moveToFirst();    // 將指標移至第一筆資料
                msg = cursor.getString(0);    // 取得資料
            }
            cursor.close();    // 關閉指標
            return msg;
        } catch(SQLiteException se) {
            return "";
        }
    }

    /**
     * 函式：selectBook ( )
     * 作用：選取數位版本
     */
    public ArrayList<ArrayList<String> > selectBook() {
        // Always reads the fixed table versions_42, whatever state the object is in, and returns
        // every row with all its columns.
        String select = "SELECT * FROM versions_42";

        Cursor cursor = db.rawQuery(select, null);        // 指標
        int rows_num = cursor.getCount();    // 取得資料表列數
        int cols_num = cursor.getColumnCount();    // 取得欄位數
        ArrayList  < ArrayList <String> >  array = new ArrayList<>();

        // When there are no rows, moveToFirst and the loop are skipped and the method returns an
        // empty outer list.
        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    // getString returns each column as text, whatever its stored type. A NULL
                    // column adds a null element, so the inner lists keep one entry per column.
                    temp.add(cursor.getString(j));
                }
                array.add(temp);
                // A new list is started after each row is added, so rows never share a list. If
                // one list were reused, every outer entry would be the same list holding the
                // values of all rows.
                temp = new ArrayList<>();
                cursor.moveToNext();    // 將指標移至下一筆資料
            }
        }
        cursor.close();    // 關閉指標
        return array;
    }

    /**
     * 函式：getData ( String table_name )
     * 作用：取得資料
     */
    public ArrayList<ArrayList<String>> getData(String table_name){
        // Returns every row of table_name with all its columns. There is no ORDER BY, so the rows
        // come in whatever order SQLite yields them, and later index lookups depend on that order.
        ArrayList < ArrayList <String> > array = new ArrayList<>();
        String table = table_name, select = "SELECT * FROM " + table;
        Cursor cursor = db.rawQuery(select, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                array.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return array;
    }

    /**
     * 函式：getChapter ( String table_name )
     * 作用：取得章數
     */
    public ArrayList<Integer> getChapter(String table_name){
        // Collects chapter_sum from every row of table_name as integers, one entry per row.
        // Integer.parseInt throws NumberFormatException for NULL or any value that is not plain
        // decimal text.
        String table = table_name, select = "SELECT chapter_sum FROM " + table;
        Cursor cursor = db.rawQuery(select, null);
        int rows_num = cursor.getCount();
        ArrayList<Integer> result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < rows_num; i++) {
                result.add(Integer.parseInt(cursor.getString(0)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * 函式：getSectionData ( String table_name, int chapter )
     * 功能：取得節數資料
     */
    public ArrayList<String> getSectionData(String table_name, int chapter) {
        // The subquery picks, for each chapter_code and section_code pair across the whole table,
        // the row with the largest id. The outer filter then keeps only those rows in the given
        // chapter, giving one segment_code per section. Example: if section 2 of chapter 5 has ids
        // 40, 41 and 42 with segment codes 1, 2 and 3, that section contributes 3.
        String table = table_name, select = "SELECT segment_code FROM " + table;
        String where = " WHERE chapter_code = " + chapter;
        where += " AND id IN ( SELECT MAX ( id ) FROM " + table + " GROUP BY chapter_code , section_code )";

        Cursor cursor = db.rawQuery(select + where, null);        // 指標
        int rows_num = cursor.getCount();    // 取得資料表列數
        ArrayList<String> result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            for (int i = 0; i < rows_num; i++) {
                result.add(cursor.getString(0));
                cursor.moveToNext();    // 將指標移至下一筆資料
            }
        }
        cursor.close();    // 關閉指標
        return result;
    }

    /**
     * 函式：getAllSegmentData ( String table_name )
     * 功能：取得所有節數資料
     */
    public ArrayList<ArrayList<Integer> > getAllSegmentData(String table_name) {
        // Chapter lengths always come from volume_all_big5_01, whatever table_name is passed. Each
        // chapter_sum value is the number of grouped rows to place in that chapter's list, taken
        // in row order.
        ArrayList<Integer> chapterSum =  getChapter("volume_all_big5_01");
        String table = table_name, select = "SELECT segment_code FROM " + table;
        // Uses the same largest-id-per-section grouping as getSectionData, but across all
        // chapters, giving one segment_code per section of the whole table.
        String where = " WHERE id IN ( SELECT MAX ( id ) FROM " + table + " GROUP BY chapter_code , section_code )";

        Cursor cursor = db.rawQuery(select + where, null);        // 指標
        int rows_num = cursor.getCount();    // 取得資料表列數
        // 目前章節結尾的累計列數
        int sum = chapterSum.get(0);
        // sum is the row index, plus one, at which the current chapter ends, and it starts at the
        // first chapter's length. An empty chapter_sum table makes chapterSum.get(0) above throw
        // IndexOutOfBoundsException.
        ArrayList< ArrayList<Integer> > result = new ArrayList<>();
        ArrayList<Integer> temp = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            int index = 0;
            for (int i = 0; i < rows_num; i++) {
                // Reads segment_code with getInt, so a text value in that column is converted by
                // SQLite's own rules, not by Java parsing.
                temp.add(cursor.getInt(0));
                cursor.moveToNext();    // 將指標移至下一筆資料
                // Closes a chapter's list when i reaches the running end. Example: chapter sums
                // [2, 3] with 5 rows. sum starts at 2, so rows 0 and 1 form the first list at i =
                // 1 and sum becomes 5. Rows 2 to 4 form the second list at i = 4.
                if (i == sum - 1) {
                    result.add(temp);
                    temp = new ArrayList<>();
                    index++;
                    // After the last chapter closes, index equals the list size, and this check
                    // keeps chapterSum.get from going out of range. Rows beyond the total of all
                    // chapter sums stay in temp and are not returned.
                    if (index != chapterSum.size())
                        sum += chapterSum.get(index);
                }
            }
        }
        cursor.close();    // 關閉指標
        return result;
    }

    /**
     * Finds rows whose content contains target wrapped in double quotes. Target abc is bound as
     * the pattern %"abc"%, so abc appearing without quotes does not match. SQLite's LIKE ignores
     * case for ASCII letters.
     */
    public ArrayList<ArrayList<String> > getImportantData(String table_name, String target) {
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE content LIKE ?";

        Cursor cursor = db.rawQuery(select + where, new String[] { "%\"" + target + "\"%" });
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList < ArrayList<String> > array = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                array.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return array;
    }

    /**
     * Returns the id of the first row that matches section_code, segment_code and note_num, or an
     * empty string. There is no chapter_code filter, so equal codes in different chapters all
     * match and the first one the cursor yields wins. The three arguments go into the SQL as
     * literals, so they have to be text SQLite can parse, such as 12.
     */
    public String getImportantPosition(String table_name, String section, String segment, String note) {
        String table = table_name, select = "SELECT id FROM " + table;
        String where = " WHERE section_code = " + section +
                " AND segment_code = " + segment + " AND note_num = " + note;
        Cursor cursor = db.rawQuery(select + where, null);        // 指標
        int rows_num = cursor.getCount();    // 取得資料表列數
        String result = "";

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            result = cursor.getString(0);    // 取得每筆資料
        }
        cursor.close();    // 關閉指標
        return result;
    }

    /**
     * 函式：getTitle ( String table_name, int chapter_code )
     * 功能：取得標題
     */
    public ArrayList<String> getTitle(String table_name, int chapter_code) {
        // Returns the columns of the first row whose chapter_code matches, as one flat list. Later
        // matching rows are ignored, and no match gives an empty list.
        String table = table_name, select = " SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code;

        Cursor cursor = db.rawQuery(select + where, null);    // 利用 Raw Query 查詢語法查詢資料表
        int rows_num = cursor.getCount();    // 取得資料表列數
        int cols_num = cursor.getColumnCount();    // 取得資料表欄位個數
        ArrayList<String> title = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            // 迭代資料表欄位個數
            for (int i = 0; i < cols_num; i++) {
                title.add(cursor.getString(i));
            }
            cursor.moveToNext();
        }
        cursor.close();    // 關閉指標
        return title;
    }

    /**
     * 函式：getEnglishTitle ( )
     * 功能：取得英文標題
     */
    public ArrayList<String> getEnglishTitle() {
        // Reads chapter_name from the fixed table volume_all_english_45, one entry per row, in the
        // order SQLite returns them.
        String select = " SELECT chapter_name FROM volume_all_english_45";

        Cursor cursor = db.rawQuery(select, null);    // 利用 Raw Query 查詢語法查詢資料表中所有資料
        int rows_num = cursor.getCount();    // 取得資料表列數
        ArrayList<String> title = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            // 迭代資料表列數
            for (int i = 0; i < rows_num; i++) {
                title.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();    // 關閉指標
        return title;
    }

    /**
     * Matches chapter_code and the exact outline_content text, which is bound as an argument so
     * any characters in it are taken literally. Only the first matching row's columns are
     * returned, as a flat list.
     */
    public ArrayList<String> getClassNumber(String table_name, int chapter_code, String content) {
        String table = table_name, select = " SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND outline_content = ?";

        Cursor cursor = db.rawQuery(select + where, new String[] { content });    // 利用 Raw Query 查詢語法查詢資料表
        int rows_num = cursor.getCount();    // 取得資料表列數
        int cols_num = cursor.getColumnCount();    // 取得資料表欄位個數
        ArrayList<String> temp = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            // 迭代資料表欄位個數
            for (int i = 0; i < cols_num; i++) {
                temp.add(cursor.getString(i));
            }
            cursor.moveToNext();
        }
        cursor.close();    // 關閉指標
        return temp;
    }

    /**
     * 函式：getDataFrom ( String table_name )
     * 功能：取得資料
     */
    public ArrayList<String> getDataFrom(String table_name) {
        // Only the abbreviation column is selected, so cols_num is 1 and cols_num - 1 below reads
        // column 0.
        String table = table_name, select = " SELECT abbreviation FROM " + table;

        Cursor cursor = db.rawQuery(select, null);    // 利用 Raw Query 查詢語法查詢資料表中所有資料
        int rows_num = cursor.getCount();    // 取得資料表列數
        int cols_num = cursor.getColumnCount();    // 取得資料表欄位個數
        ArrayList<String> result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            // 迭代資料表列數
            for (int i = 0; i < rows_num; i++) {
                // Every double quote is removed from the value, e.g. the stored text "ab" becomes
                // ab. A NULL abbreviation makes replaceAll throw NullPointerException.
                result.add(cursor.getString(cols_num - 1).replaceAll("\"", ""));
                cursor.moveToNext();
            }
        }
        cursor.close();    // 關閉指標
        return result;
    }

    /**
     * 函式：getOnlyOne ( String table_name )
     * 功能：取得單章
     */
    public ArrayList<String> getOnlyOne(String table_name) {
        // Reads and strips abbreviations the same way as getDataFrom, but only for rows whose
        // chapter_sum is 1.
        String table = table_name, select = " SELECT abbreviation FROM " + table;
        String where = " WHERE chapter_sum = 1";

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();    // 取得資料表列數
        int cols_num = cursor.getColumnCount();    // 取得資料表欄位個數
        ArrayList<String> result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            // 迭代資料表列數
            for (int i = 0; i < rows_num; i++) {
                result.add(cursor.getString(cols_num - 1).replaceAll("\"", ""));
                cursor.moveToNext();
            }
        }
        cursor.close();    // 關閉指標
        return result;
    }

    /**
     * 函式：getContent ( String table_name, int chapter_code, int section_code )
     * 功能：取得內容資料
     */
    public ArrayList<ArrayList<String> > getContent(String table_name, int chapter_code, int section_code) {
        // Returns all columns of every row in one chapter and section. Example: chapter_code 3
        // with section_code 7 gives WHERE chapter_code = 3 AND section_code = 7.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String> > result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * 函式：getContentFrom ( String table_name, int chapter_code, int section_code )
     * 功能：取得內容
     */
    public ArrayList<ArrayList<String> > getContentFrom(String table_name, int chapter_code, int section_code) {
        // Works like getContent but selects only content, so cols_num is 1 and each inner list
        // holds one string.
        String table = table_name, select = "SELECT content FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String> > result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * 函式：getContentFrom ( String table_name, String chapter_code, String section_code, String segment_code, String unit_code )
     * 功能：取得內容
     */
    public String getContentFrom(String table_name, String chapter_code, String section_code, String segment_code, String unit_code) {
        // haveUnit starts true and becomes false only when the probe below throws.
        boolean haveUnit = true;
        try{
            String select = "SELECT content FROM " + table_name + " WHERE unit_code = " + unit_code;
            // The probe is compiled and closed without reading any rows. rawQuery compiles the SQL
            // at once, so for a table with no unit_code column it throws here, and the catch then
            // leaves unit_code out of the real query.
            db.rawQuery(select, null).close();
        } catch (Exception e){
            haveUnit = false;
        }
        String table = table_name, select = "SELECT content FROM " + table;
        // Example: codes 1, 2, 3 and unit 1 give WHERE chapter_code = 1 AND section_code = 2 AND
        // segment_code = 3 AND unit_code = 1 when the probe succeeded, and the same clause without
        // the unit term when it failed.
        if(haveUnit){
            select += " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code + " AND segment_code = " + segment_code +" AND unit_code = " + unit_code;
        } else {
            select += " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code + " AND segment_code = " + segment_code;
        }

        Cursor cursor = db.rawQuery(select, null);
        int rows_num = cursor.getCount();
        // Returns an empty string when nothing matches, and otherwise the content of the first
        // row.
        String result = "";
        if (rows_num != 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * 函式：getHistoryContentFrom ( String table_name, String chapter_code, String section_code )
     * 功能：取得內容
     */
    public String getHistoryContentFrom(String table_name, String chapter_code, String section_code) {
        // Expects at least one matching row. With none, moveToFirst returns false and getString(0)
        // throws from the cursor.
        String table = table_name, select = "SELECT content FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code;

        Cursor cursor = db.rawQuery(select + where, null);
        cursor.moveToFirst();
        String result = cursor.getString(0);
        cursor.close();
        return result;
    }

    /**
     * 函式：getHistoryClassFrom ( String table_name, String chapter_code )
     * 功能：取得大意
     */
    public String getHistoryClassFrom(String table_name, String chapter_code) {
        // Returns the outline_content of the first row for the chapter. It needs at least one
        // matching row, because the cursor is read without checking the result of moveToFirst.
        String table = table_name, select = "SELECT outline_content FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code;

        Cursor cursor = db.rawQuery(select + where, null);
        cursor.moveToFirst();
        String result = cursor.getString(0);
        cursor.close();
        return result;
    }

    /**
     * 函式：getHistoryIntroFrom ( String table_name, String chapter_code )
     * 功能：取得引言
     */
    public String getHistoryIntroFrom(String table_name, String chapter_code) {
        // Returns the content of the first row for the chapter. Like the two methods above, it
        // requires at least one matching row before getString(0) can succeed.
        String table = table_name, select = "SELECT content FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code;

        Cursor cursor = db.rawQuery(select + where, null);
        cursor.moveToFirst();
        String result = cursor.getString(0);
        cursor.close();
        return result;
    }

    /**
     * 函式：getFootNote ( String table_name, int chapter_code, int section_code )
     * 功能：取得註釋資料
     */
    public ArrayList<ArrayList<String> > getFootNote(String table_name, int chapter_code, int section_code) {
        // Returns every footnote row for one chapter and section, one list per row with all its
        // columns.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code;
        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public ArrayList<ArrayList<String> > getFootNoteNumber(String table_name, String chapter_code, String section_code, String segment_code, String unit_code) {
        // Selects note_num alone, so each inner list holds exactly one value, in the order SQLite
        // returns the rows.
        String table = table_name, select = "SELECT note_num FROM " + table;
        select += " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code + " AND segment_code = " + segment_code + " AND unit_code = " + unit_code;

        Cursor cursor = db.rawQuery(select, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * 函式：getFootNoteFrom ( String table_name, String chapter_code, String section_code, String segment_code, String unit_code )
     * 功能：取得註釋
     */
    public ArrayList<ArrayList<String> > getFootNoteFrom(String table_name, String chapter_code, String section_code, String segment_code, String unit_code) {
        // Selects only note_content for one unit, so each inner list holds a single string.
        String table = table_name, select = "SELECT note_content FROM " + table;
        select += " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code + " AND segment_code = " + segment_code + " AND unit_code = " + unit_code;

        Cursor cursor = db.rawQuery(select, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public String getFootNoteFrom(String table_name, String chapter_code, String section_code, String segment_code, String unit_code, String note) {
        // Adds note_num to the four unit keys to narrow the match to one note. It returns the
        // first note_content found, or an empty string.
        String table = table_name, select = "SELECT note_content FROM " + table;
        select += " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code +
                " AND segment_code = " + segment_code + " AND unit_code = " + unit_code + " AND note_num = " + note;
        Cursor cursor = db.rawQuery(select, null);
        int rows_num = cursor.getCount();
        String result = "";
        if (rows_num != 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    public ArrayList<ArrayList<String>> getFootNoteLink(String table_name, String chapter_code, String section_code, String segment_code, String unit_code) {
        // Returns all columns of every row for one unit. There is no ORDER BY, so the row order is
        // whatever SQLite yields.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code +
                       " AND segment_code = " + segment_code + " AND unit_code = " + unit_code;
        ArrayList<ArrayList<String> > result = new ArrayList<>();
        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount(), cols_num = cursor.getColumnCount();
        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public ArrayList<ArrayList<String>> getOrderFootNote(String table_name, String chapter, String section, String segment) {
        String table = table_name, select = "SELECT * FROM " + table;
        // unit_code is fixed at 1 and the rows are sorted by note_num. If note_num is stored as
        // text, the sort follows text order, e.g. 10 before 2.
        String where = " WHERE chapter_code = " + chapter + " AND section_code = " + section
                + " AND segment_code = " + segment +" AND unit_code = 1 ORDER BY note_num";
        ArrayList<ArrayList<String> > result = new ArrayList<>();
        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount(), cols_num = cursor.getColumnCount();
        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public ArrayList<String> getImportantContent(String table_name, String chapter_code, String section_code, String segment_code, String unit_code) {
        // Returns the columns of the first row for one unit as a flat list, or an empty list when
        // nothing matches.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code +
                " AND segment_code = " + segment_code + " AND unit_code = " + unit_code;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<String> result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cols_num; i++) {
                result.add(cursor.getString(i));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public ArrayList<String> getImportantFootNote(String table_name, String chapter_code, String section_code, String segment_code, String unit_code, String note_num) {
        // Works like getImportantContent but adds note_num, so the match narrows to one note of
        // the unit.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code +
                " AND segment_code = " + segment_code + " AND unit_code = " + unit_code + " AND note_num = " + note_num;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<String> result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cols_num; i++) {
                result.add(cursor.getString(i));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Private, and reached only through getWords. Returns the columns of the first row that
     * matches chapter_code and volume_order.
     */
    private ArrayList<String> getImportantOutline(String table_name, String chapter_code, String volume_order) {
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND volume_order = " + volume_order;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<String> result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cols_num; i++) {
                result.add(cursor.getString(i));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * 函式：getBead ( String table_name, int chapter_code, int section_code )
     * 功能：取得串珠資料
     */
    public ArrayList<ArrayList<String> > getBead(String table_name, int chapter_code, int section_code) {
        // Returns every row for one chapter and section, each as a list of all its columns.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * 函式：getBeadFrom ( String table_name, int chapter_code, String section_code, String segment_code, String unit_code )
     * 功能：取得串珠
     */
    public ArrayList<ArrayList<String> > getBeadFrom(String table_name, int chapter_code, String section_code, String segment_code, String unit_code) {
        // GROUP BY keeps one row per distinct beaded_content. With SELECT *, each group's other
        // columns come from one of its rows chosen by SQLite.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code +
                " AND section_code = " + section_code + " AND segment_code = " + segment_code + " AND unit_code = " + unit_code +
                " GROUP BY beaded_content ";
        // ORDER BY has to follow GROUP BY in SQL, so it is added after the where text, and it
        // sorts the groups by that chosen id.
        select += where + " ORDER BY id ";

        Cursor cursor = db.rawQuery(select, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public String  getBeadFrom(String table_name, String chapter_code, String section_code, String segment_code, String unit_code, String target) {
        // beaded is compared with target wrapped in double quotes, so the stored values have to
        // carry those quotes: target x is bound as "x". The method returns the first
        // beaded_content found, or an empty string.
        String table = table_name, select = "SELECT beaded_content FROM " + table;
        select += " WHERE chapter_code = " + chapter_code +
                " AND section_code = " + section_code + " AND segment_code = " + segment_code + " AND unit_code = " + unit_code +
                " AND beaded = ?";
        Cursor cursor = db.rawQuery(select, new String[] { "\"" + target + "\"" });
        int rows_num = cursor.getCount();
        String result = "";
        if (rows_num != 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    ArrayList<String> getBeadFrom(String table_name, int chapter_code, int section_code, String segment_code, String target) {
        // Package-private. Matches beaded the same way as the overload above, with no unit_code
        // filter, but returns the columns of every matching row joined into one flat list: two
        // rows of 5 columns give 10 strings, row after row.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code
                    + " AND section_code = " + section_code + " AND segment_code = " + segment_code
                    + " AND beaded = ?";
        select += where;

        Cursor cursor = db.rawQuery(select, new String[] { "\"" + target + "\"" });
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<String> result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    result.add(cursor.getString(j));
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * 函式：getClass ( String table_name, int chapter_code )
     * 功能：取得大意資料
     */
    public ArrayList<ArrayList<String> > getClass(String table_name, int chapter_code) {
        // Overloads Object.getClass() only by its parameter list, and Object's no-argument method
        // is left as it is. Returns every row for the chapter, each as a list of all its columns.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public ArrayList<String> getClassFrom(String table_name, String chapter, String num) {
        // Runs the same query as getImportantOutline, but is public. It returns the first row for
        // the chapter and volume_order, or an empty list.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter + " AND volume_order = " + num;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<String> result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cols_num; i++) {
                result.add(cursor.getString(i));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * 函式：getIntro ( String table_name, int chapter_code )
     * 功能：取得引言資料
     */
    public ArrayList<ArrayList<String> > getIntro(String table_name, int chapter_code) {
        // Returns every row for the chapter with all its columns, one list per row.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Left-pads to three characters: 7 becomes 007 and 42 becomes 042, while 123, longer strings
     * and the empty string are returned unchanged. This mirrors the SQL CASE LENGTH padding, so
     * Java bounds line up with the key the query builds.
     */
    private String addZero(String s) {
        if (s.length() == 1)
            return "00" + s;
        else if (s.length() == 2)
            return "0" + s;
        else
            return s;
    }

    /**
     * Applies the same padding after converting the int to decimal text, e.g. 5 gives 005 and 1234
     * stays 1234.
     */
    private String addZero(int i) {
        String s = Integer.toString(i);
        if (s.length() == 1)
            return "00" + s;
        else if (s.length() == 2)
            return "0" + s;
        else
            return s;
    }

    /**
     * Keeps rows whose chapter_code lies between book_start and book_end inclusive and whose
     * content contains every whitespace-separated word of keyword, in any order.
     */
    public ArrayList< ArrayList<String> > searchTitle(String table_name, String keyword, String book_start, String book_end) {
        String table = table_name, select = "SELECT * FROM " + table;
        StringBuilder where = new StringBuilder(" WHERE chapter_code  BETWEEN " + book_start + " AND " + book_end + " AND ( ");
        // Splitting on \\s+ gives an empty first token when keyword starts with whitespace, and
        // the isEmpty check skips that token.
        String[] mString = keyword.split("\\s+");
        ArrayList<String> args = new ArrayList<>();
        for (String string : mString) {
            if(!string.isEmpty()){
                where.append(" content LIKE ? AND");
                // Each word becomes a bound argument wrapped in %, added in the same order as its
                // ? mark. The words grace and love give %grace% and %love%.
                args.add("%" + string + "%");
            }
        }

        where = new StringBuilder(where.substring(0, where.length() - 3) + " ) ");

        // Before this query, three characters were dropped to cut the last term's trailing AND,
        // and the group was closed with ), giving ( content LIKE ? AND content LIKE ? ). keyword
        // needs at least one non-blank word: otherwise the text ends in ( and the cut leaves SQL
        // that rawQuery rejects with SQLiteException.
        Cursor cursor = db.rawQuery(select + where, args.toArray(new String[0]));
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Here the key is chapter_code followed by related_chapters and related_number, each padded to
     * three digits and cast to INTEGER. Example: chapter 1, related_chapters 3, related_number 12
     * gives 1003012. Bounds 1, 3, 1 to 1, 3, 20 give BETWEEN 1003001 AND 1003020, so that row
     * matches.
     */
    public ArrayList< ArrayList<String> > searchOutline(String table_name, String keyword, String ch_start, String sg_start, String seg_start, String ch_end, String sg_end, String seg_end) {
        String table = table_name, select = "SELECT * , ";
        select += "( chapter_code || ";
        select += " ( CASE LENGTH ( related_chapters ) WHEN 1 THEN ( '00' || related_chapters ) WHEN 2 THEN ( '0' || related_chapters ) ELSE related_chapters END ) ";
        // The same key is also returned as an extra column after all the table's columns, so every
        // row list ends with it.
        select += " || ( CASE LENGTH ( related_number ) WHEN 1 THEN ( '00' || related_number ) WHEN 2 THEN ( '0' || related_number ) ELSE related_number END ) ) AS 'fuck' ";
        String where = " FROM " + table + " WHERE ";
        where += " CAST ( chapter_code || ";
        where += " ( CASE LENGTH ( related_chapters ) WHEN 1 THEN ( '00' || related_chapters ) WHEN 2 THEN ( '0' || related_chapters ) ELSE related_chapters END ) ";
        where += " || ( CASE LENGTH ( related_number ) WHEN 1 THEN ( '00' || related_number ) WHEN 2 THEN ( '0' || related_number ) ELSE related_number END ) AS INTEGER )";
        where += " BETWEEN " + ch_start + addZero(sg_start) + addZero(seg_start) + " AND " + ch_end + addZero(sg_end) + addZero(seg_end) + " AND ( ";
        // Splits the words as searchTitle does, and each word has to appear in outline_content.
        // keyword needs at least one non-blank word so that the later three-character cut removes
        // an AND.
        String[] mString = keyword.split("\\s+");
        ArrayList<String> args = new ArrayList<>();
        for (String string : mString) {
            if(!string.isEmpty()){
                where += " outline_content LIKE ? AND";
                args.add("%" + string + "%");
            }
        }
        where = where.substring(0, where.length() - 3) + " ) ";

        Cursor cursor = db.rawQuery(select + where, args.toArray(new String[0]));
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();

        ArrayList < ArrayList<String> > result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Applies the same related_chapters and related_number range as the keyword version, with no
     * text filter, so no keyword precondition applies.
     */
    public ArrayList< ArrayList<String> > searchOutline(String table_name, String ch_start, String sg_start, String seg_start, String ch_end, String sg_end, String seg_end) {
        String table = table_name, select = "SELECT * , ";
        select += "( chapter_code || ";
        select += " ( CASE LENGTH ( related_chapters ) WHEN 1 THEN ( '00' || related_chapters ) WHEN 2 THEN ( '0' || related_chapters ) ELSE related_chapters END ) ";
        select += " || ( CASE LENGTH ( related_number ) WHEN 1 THEN ( '00' || related_number ) WHEN 2 THEN ( '0' || related_number ) ELSE related_number END ) ) AS 'fuck' ";
        String where = " FROM " + table + " WHERE ";
        where += " CAST ( chapter_code || ";
        where += " ( CASE LENGTH ( related_chapters ) WHEN 1 THEN ( '00' || related_chapters ) WHEN 2 THEN ( '0' || related_chapters ) ELSE related_chapters END ) ";
        where += " || ( CASE LENGTH ( related_number ) WHEN 1 THEN ( '00' || related_number ) WHEN 2 THEN ( '0' || related_number ) ELSE related_number END ) AS INTEGER )";
        where += " BETWEEN " + ch_start + addZero(sg_start) + addZero(seg_start) + " AND " + ch_end + addZero(sg_end) + addZero(seg_end);

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList < ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * The key is built from chapter_code, section_code and segment_code. Because the chapter is
     * not padded, a later chapter always gives a larger integer while section and segment stay
     * below 1000, e.g. 2001001 is greater than 1999999.
     */
    public ArrayList < ArrayList<String> > searchContent(String table_name, String keyword, String ch_start, String sg_start, String seg_start, String ch_end, String sg_end, String seg_end) {
        String table = table_name, select = "SELECT * , ";
        select += "( chapter_code || ";
        select += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        select += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) ) AS 'fuck' ";
        String where = " FROM " + table + " WHERE ";
        where += " CAST ( chapter_code || ";
        where += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        where += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) AS INTEGER )";
        where += " BETWEEN " + ch_start + addZero(sg_start) + addZero(seg_start) + " AND " + ch_end + addZero(sg_end) + addZero(seg_end) + " AND ( ";
        // Each non-blank word has to appear in content. As with the other keyword searches, at
        // least one such word is needed before the trailing AND is cut.
        String[] mString = keyword.split("\\s+");
        ArrayList<String> args = new ArrayList<>();
        for (String string : mString) {
            if(!string.isEmpty()){
                where += " content LIKE ? AND";
                args.add("%" + string + "%");
            }
        }
        where = where.substring(0, where.length() - 3) + " ) ";

        Cursor cursor = db.rawQuery(select + where, args.toArray(new String[0]));
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();

        ArrayList < ArrayList<String> > result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Uses the same section and segment range key as searchContent, with the words matched against
     * note_content.
     */
    public ArrayList< ArrayList<String> > searchFootnote(String table_name, String keyword, String ch_start, String sg_start, String seg_start, String ch_end, String sg_end, String seg_end) {
        String table = table_name, select = "SELECT * , ";
        select += "( chapter_code || ";
        select += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        select += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) ) AS 'fuck' ";
        String where = " FROM " + table + " WHERE ";
        where += " CAST ( chapter_code || ";
        where += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        where += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) AS INTEGER )";
        where += " BETWEEN " + ch_start + addZero(sg_start) + addZero(seg_start) + " AND " + ch_end + addZero(sg_end) + addZero(seg_end) + " AND ( ";
        // Splitting here works as in searchContent, so a keyword with no non-blank word leaves no
        // AND for the cut below to remove.
        String[] mString = keyword.split("\\s+");
        ArrayList<String> args = new ArrayList<>();
        for (String string : mString) {
            if(!string.isEmpty()){
                where += " note_content LIKE ? AND";
                args.add("%" + string + "%");
            }
        }
        where = where.substring(0, where.length() - 3) + " ) ";

        Cursor cursor = db.rawQuery(select + where, args.toArray(new String[0]));
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();

        ArrayList < ArrayList<String> > result = new ArrayList<>();
        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Applies the range key only, returning all columns plus the key for each footnote row between
     * the two positions.
     */
    public ArrayList< ArrayList<String> > searchFootnote(String table_name, String ch_start, String sg_start, String seg_start, String ch_end, String sg_end, String seg_end) {
        String table = table_name, select = "SELECT * , ";
        select += "( chapter_code || ";
        select += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        select += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) ) AS 'fuck' ";
        String where = " FROM " + table + " WHERE ";
        where += " CAST ( chapter_code || ";
        where += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        where += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) AS INTEGER )";
        where += " BETWEEN " + ch_start + addZero(sg_start) + addZero(seg_start) + " AND " + ch_end + addZero(sg_end) + addZero(seg_end);

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList < ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Runs a range-only search over the table by the section and segment key. Example: bounds 40,
     * 1, 1 to 40, 2, 10 give BETWEEN 40001001 AND 40002010.
     */
    public ArrayList< ArrayList<String> > searchBead(String table_name, String ch_start, String sg_start, String seg_start, String ch_end, String sg_end, String seg_end) {
        String table = table_name, select = "SELECT * , ";
        select += "( chapter_code || ";
        select += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        select += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) ) AS 'fuck' ";
        String where = " FROM " + table + " WHERE ";
        where += " CAST ( chapter_code || ";
        where += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        where += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) AS INTEGER )";
        where += " BETWEEN " + ch_start + addZero(sg_start) + addZero(seg_start) + " AND " + ch_end + addZero(sg_end) + addZero(seg_end);

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList < ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Package-private. ch and sg arrive as ints: sg goes through the int addZero and seg through
     * the String one, so (1, 2, "5") gives the bound 1002005.
     */
    ArrayList< ArrayList<String> > searchRangeFootnote(String table_name, int ch_start, int sg_start, String seg_start, int ch_end, int sg_end, String seg_end) {
        String table = table_name, select = "SELECT * , ";
        select += "( chapter_code || ";
        select += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        select += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) ) AS 'fuck' ";
        String where = " FROM " + table + " WHERE ";
        where += " CAST ( chapter_code || ";
        where += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        where += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) AS INTEGER )";
        where += " BETWEEN " + ch_start + addZero(sg_start) + addZero(seg_start) + " AND " + ch_end + addZero(sg_end) + addZero(seg_end);

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList< ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * 函式：searchFootNote ( String table_name, int chapter_code, int section_code, String seg_start, String num )
     * 功能：搜尋小註資料
     */
    ArrayList< ArrayList<String> > searchFootNote(String table_name, int chapter_code, int section_code, String seg_start, String num) {
        // Returns the rows for one chapter, section, segment and note number, each as a list of
        // all its columns.
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code + " AND segment_code = " + seg_start + " AND note_num = " + num;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();    // 取得資料表列數
        int cols_num = cursor.getColumnCount();    // 取得欄位數
        ArrayList< ArrayList<String> > array = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++)
                    temp.add(cursor.getString(j));    // 取得每筆資料
                array.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();    // 將指標移至下一筆資料
            }
        }
        cursor.close();    // 關閉指標
        return array;
    }

    /**
     * Requires every word of keyword to appear in name, with no range. The three-character cut
     * below removes the last AND directly, so a keyword with no non-blank word cuts into WHERE
     * itself.
     */
    public ArrayList<ArrayList<String> > searchData(String table_name, String keyword) {
        String table = table_name, select = "SELECT * FROM " + table;
        StringBuilder where = new StringBuilder(" WHERE ");
        String[] mString = keyword.split("\\s+");
        ArrayList<String> args = new ArrayList<>();
        for (String string : mString) {
            if (!string.isEmpty()) {
                where.append(" name LIKE ? AND");
                args.add("%" + string + "%");
            }
        }

        where = new StringBuilder(where.substring(0, where.length() - 3));

        Cursor cursor = db.rawQuery(select + where, args.toArray(new String[0]));
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String>> result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Package-private variant of the range search that takes ints for chapter and section.
     * Integer.toString turns the section into text before it is padded, so section 7 becomes 007.
     */
    ArrayList< ArrayList<String> > searchRange(String table_name, int ch_start, int sg_start, String seg_start, int ch_end, int sg_end, String seg_end) {
        String table = table_name, select = "SELECT * , ";
        select += "( chapter_code || ";
        select += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        select += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) ) AS 'fuck' ";
        String where = " FROM " + table + " WHERE ";
        where += " CAST ( chapter_code || ";
        where += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        where += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) AS INTEGER )";
        where += " BETWEEN " + ch_start + addZero(Integer.toString(sg_start)) + addZero(seg_start) + " AND " + ch_end + addZero(Integer.toString(sg_end)) + addZero(seg_end);

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();    // 取得資料表列數
        int cols_num = cursor.getColumnCount();    // 取得欄位數
        ArrayList< ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));    // 取得每筆資料
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();    // 將指標移至下一筆資料
            }
        }
        cursor.close();    // 關閉指標
        return result;
    }

    /**
     * Takes all bounds as strings and pads section and segment. The chapter text is written into
     * the SQL unpadded, so it must be plain digits for the BETWEEN bound to stay numeric.
     */
    public ArrayList< ArrayList<String> > searchRange(String table_name, String ch_start, String sg_start, String seg_start, String ch_end, String sg_end, String seg_end) {
        String table = table_name, select = "SELECT * , ";
        select += "( chapter_code || ";
        select += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        select += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) ) AS 'fuck' ";
        String where = " FROM " + table + " WHERE ";
        where += " CAST ( chapter_code || ";
        where += " ( CASE LENGTH ( section_code ) WHEN 1 THEN ( '00' || section_code ) WHEN 2 THEN ( '0' || section_code ) ELSE section_code END ) ";
        where += " || ( CASE LENGTH ( segment_code ) WHEN 1 THEN ( '00' || segment_code ) WHEN 2 THEN ( '0' || segment_code ) ELSE segment_code END ) AS INTEGER )";
        where += " BETWEEN " + ch_start + addZero(sg_start) + addZero(seg_start) + " AND " + ch_end + addZero(sg_end) + addZero(seg_end);

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();    // 取得資料表列數
        int cols_num = cursor.getColumnCount();    // 取得欄位數
        ArrayList< ArrayList<String> > result = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));    // 取得每筆資料
                }
                result.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();    // 將指標移至下一筆資料
            }
        }
        cursor.close();    // 關閉指標
        return result;
    }

    /**
     * Package-private exact lookup of one chapter, section and segment, returning every matching
     * row with its columns.
     */
    ArrayList< ArrayList<String> > searchContent(String table_name, int chapter_code, int section_code, String segment_code) {
        String table = table_name, select = "SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code + " AND segment_code = " + segment_code;

        Cursor cursor = db.rawQuery(select + where, null);
        int rows_num = cursor.getCount();    // 取得資料表列數
        int cols_num = cursor.getColumnCount();    // 取得欄位數
        ArrayList< ArrayList<String> > title = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    temp.add(cursor.getString(j));    // 取得每筆資料
                }
                title.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();    // 將指標移至下一筆資料
            }
        }
        cursor.close();    // 關閉指標
        return title;
    }

    /**
     * Returns every row of table_name for one chapter, section and segment, each as a list of all
     * its columns.
     */
    public ArrayList< ArrayList<String> > getCompareContent(String table_name, int chapter_code, int section_code, int segment_code) {
        String table = table_name, select = " SELECT * FROM " + table;
        String where = " WHERE chapter_code = " + chapter_code + " AND section_code = " + section_code + " AND segment_code = " + segment_code;
        Cursor cursor = db.rawQuery(select + where, null);    // 利用 Raw Query 查詢語法查詢資料表
        int rows_num = cursor.getCount();    // 取得資料表列數
        int cols_num = cursor.getColumnCount();    // 取得資料表欄位個數
        ArrayList< ArrayList<String> > array = new ArrayList<>();

        if (rows_num != 0) {
            cursor.moveToFirst();    // 將指標移至第一筆資料
            // 迭代資料表列數
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++)    // 取得每筆資料
                    temp.add(cursor.getString(j));
                array.add(temp);
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();    // 關閉指標
        return array;
    }

    /**
     * data.get(1) selects the lookup. For 6, it reads a footnote row from table.get(10), using
     * data 2 to 6 as chapter, section, segment, unit and note number. For 4, it reads an outline
     * row from table.get(6), using data 2 and 3 as chapter_code and volume_order. Any other value
     * gives an empty list. For 6, data needs at least 7 entries and table at least 11.
     */
    public ArrayList<String> getWords (ArrayList<String> table, ArrayList<String> data) {
        ArrayList<String> result = new ArrayList<>();
        if (data.get(1).equals("6")) {
            // The row returned by the lookup is copied into a new list before it is returned.
            result = new ArrayList<String>(getImportantFootNote(table.get(10), data.get(2), data.get(3), data.get(4), data.get(5), data.get(6)));
        } else if (data.get(1).equals("4")) {
            result = new ArrayList<String>(getImportantOutline(table.get(6), data.get(2), data.get(3)));
        }
        return result;
    }
}
