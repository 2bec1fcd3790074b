/*
 * Wraps the bookmark database. The constructor opens a second BookmarkSQL instance, and its handle
 * serves every insert, delete and query until close(). Bookmarks are matched by book, chapter,
 * section, segment and unit codes plus footnote, code and type. History rows are matched by book,
 * chapter, section, date and type. Inserts never check for duplicates; only deleteRepeat and
 * deleteRepeatHistory remove them, keeping the newest row per key. Query methods copy cursor rows
 * into string lists and close the cursor before returning. When book 4 applies, the unit code
 * drops out of several matches.
 */
package ted.android.bibleread.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Table names are repeated below because the parent's constants are private.
 */
public class BookmarkSQLHelper extends BookmarkSQL{
    //宣告要使用的物件
    private SQLiteDatabase db;
    /**
     * A separate helper instance whose database serves all calls, apart from the one this object
     * inherits.
     */
    private BookmarkSQL sql;
    private Context context;
    private static final String BOOKMARK_TABLE_NAME = "BOOKMARK_TABLE";
    private static final String HISTORY_TABLE_NAME = "HISTORY_TABLE";

    //建構子
    public BookmarkSQLHelper(Context con) {
        super(con);
        context = con;
        // The database is opened in the constructor, so each instance holds an open handle until
        // close() is called.
        open();
    }

    //打開資料庫
    private void open() {
        sql = new BookmarkSQL(context);
        // The writable call creates the tables on first use. The readable call that follows
        // returns the same open database, so db stays writable.
        db = sql.getWritableDatabase();
        db = sql.getReadableDatabase();
    }

    //關閉資料庫
    public void close() {
        // After close() the handle is gone, and any later call on this instance fails.
        db.close();
        sql.close();
    }

    //新增至書籤
    public void addBookmark(int book ,int chapter_code,String section_code,String segment_code,String unit_code,String footnote,String code,int type){
        ContentValues cv = new ContentValues();
        cv.put("book",book);
        cv.put("chapter_code",chapter_code);
        cv.put("section_code",section_code);
        cv.put("segment_code",segment_code);
        cv.put("unit_code",unit_code);
        cv.put("footnote",footnote);
        cv.put("code",code);
        cv.put("type",type);
        // Each call adds a row even when an identical bookmark exists.
        db.insert(BOOKMARK_TABLE_NAME,null,cv);
        cv.clear();
    }

    //紀錄
    public void addHistory(int book,int chapter_code,int section_code,String date,int type){
        ContentValues cv = new ContentValues();
        cv.put("book",book);
        cv.put("chapter_code",chapter_code);
        cv.put("section_code",section_code);
        cv.put("date",date);
        cv.put("type",type);
        db.insert(HISTORY_TABLE_NAME,null,cv);
        cv.clear();
    }

    //去除重複書籤
    public void deleteRepeat(){
        // Keeps only the highest id in each group of equal book, chapter_code, code, footnote and
        // type. For example, ids 3 and 7 with the same key leave only 7. SQLite groups NULLs
        // together, so rows with a null footnote also collapse.
        String table =
                " DELETE FROM "
                        + BOOKMARK_TABLE_NAME
                        + " "
                        + " WHERE id "
                        + " NOT IN "
                        + "("
                        + " SELECT MAX ( id ) FROM "
                        + BOOKMARK_TABLE_NAME
                        + " GROUP BY book , chapter_code , code , footnote , type "
                        + ")";
        db.execSQL(table);
    }

    //去除重複新舊
    public void deleteRepeatHistory(){
        // Grouping includes date and section, so the same chapter read on two dates keeps one row
        // for each date.
        String table =
                " DELETE FROM "
                        + HISTORY_TABLE_NAME
                        + " "
                        + " WHERE id "
                        + " NOT IN "
                        + "("
                        + " SELECT MAX ( id ) FROM "
                        + HISTORY_TABLE_NAME
                        + " GROUP BY book , chapter_code , section_code , date , type "
                        + ")";
        db.execSQL(table);
    }

    //刪除書籤(用書號)
    public void deleteBookMark(int book){
        // Removes every bookmark of the book, of any type.
        String table =
                "DELETE "
                        + " FROM "
                        + BOOKMARK_TABLE_NAME + " WHERE book = " + book;
        db.execSQL(table);
    }

    //刪除新舊書籤(用書號)
    public void deleteHistory(int book){
        String table =
                "DELETE "
                        + " FROM "
                        + HISTORY_TABLE_NAME + " WHERE book = " + book;
        db.execSQL(table);
    }

    //刪除書籤(用節編號)
    public void deleteBookmark(int book ,String code,String type){
        // code is chapter+section+segment+unit joined with '+'. For example, "3+2+1+4" matches
        // chapter 3, section 2, segment 1, unit 4. Each part goes into the SQL as a number, so
        // every part must be numeric.
        String s [] = code.split("\\+");

        String table ;
        // The branch tests the saved selected book, not the book argument. For 4, s[3] is not
        // read, so three parts are enough.
        if(MySave.getSelectBook(context) != 4){
            table =
                    "DELETE "
                            + " FROM "
                            + BOOKMARK_TABLE_NAME
                            + " WHERE book = " + book
                            + " AND chapter_code = " + s[0]
                            + " AND section_code = " + s[1]
                            + " AND segment_code = " + s[2]
                            + " AND unit_code = " + s[3]
                            + " AND type = " + type
            ;
        }else {
            table =
                    "DELETE "
                            + " FROM "
                            + BOOKMARK_TABLE_NAME
                            + " WHERE book = " + book
                            + " AND chapter_code = " + s[0]
                            + " AND section_code = " + s[1]
                            + " AND segment_code = " + s[2]
                            + " AND type = " + type
            ;
        }

        db.execSQL(table);
    }

    //刪除新舊書籤(用節編號)
    public void deleteHistory(int book ,String chapter_code,String section_code,String type){
        String table =
                "DELETE "
                        + " FROM "
                        + HISTORY_TABLE_NAME
                        + " WHERE book = " + book
                        + " AND chapter_code = " + chapter_code
                        + " AND section_code = " + section_code
                        + " AND type = " + type
        ;
        db.execSQL(table);
    }

    //刪除腳註書籤(用腳註編號)
    public void deleteFootnoteBookmark(int book ,String footnote,String type){
        // Needs five parts, the fifth being the footnote. For example, "3+2+1+4+a" deletes the
        // footnote "a" bookmark. s[4] is read in both branches, so four parts throw.
        String s [] = footnote.split("\\+");

        String table ;
        if(MySave.getSelectBook(context) != 4){
            table =
                    "DELETE "
                            + " FROM "
                            + BOOKMARK_TABLE_NAME
                            + " WHERE book = " + book
                            + " AND chapter_code = " + s[0]
                            + " AND section_code = " + s[1]
                            + " AND segment_code = " + s[2]
                            + " AND unit_code = " + s[3]
                            + " AND footnote = ?"
                            + " AND type = " + type
            ;
        }else {
            table =
                    "DELETE "
                            + " FROM "
                            + BOOKMARK_TABLE_NAME
                            + " WHERE book = " + book
                            + " AND chapter_code = " + s[0]
                            + " AND section_code = " + s[1]
                            + " AND segment_code = " + s[2]
                            + " AND footnote = ?"
                            + " AND type = " + type
            ;
        }

        // Only the footnote is bound as a parameter. The other parts are written into the
        // statement text.
        db.execSQL(table, new Object[]{s[4]});
    }

    //檢查書籤是否存在
    public ArrayList<ArrayList<String>> checkBookmark(int book,String chapter_code,String section_code,String segment_code,String unit_code){
        String table ;
        if(book != 4){
            table =
                    "SELECT * FROM "
                            + BOOKMARK_TABLE_NAME
                            + " WHERE book = " + book
                            + " AND chapter_code = " + chapter_code
                            + " AND section_code = " + section_code
                            + " AND segment_code = " + segment_code
                            + " AND unit_code = " + unit_code
                            + " AND type = " + 0
            ;
        }else {
            table =
                    "SELECT * FROM "
                            + BOOKMARK_TABLE_NAME
                            + " WHERE book = " + book
                            + " AND chapter_code = " + chapter_code
                            + " AND section_code = " + section_code
                            + " AND segment_code = " + segment_code
                            + " AND type = " + 0
            ;
        }

        // 開始查詢，撈取制定的資料表內容
        Cursor cursor = db.rawQuery(table,null);
        int rows = cursor.getCount();    //取得資料表列數
        int cols = cursor.getColumnCount();    //取得欄位數

        ArrayList<ArrayList<String>> dataList = new ArrayList<ArrayList<String>>();

        if(rows != 0){
            cursor.moveToFirst();//移動到第一列

            // A fresh list is made after each row is added, so rows never share one list.
            ArrayList<String> rowList = new ArrayList<String>();

            for (int i = 0; i < rows ; i++) {
                for(int j = 0; j < cols ; j++){
                    rowList.add(cursor.getString(j));
                }

                dataList.add(rowList);
                rowList = new ArrayList<String>();
                cursor.moveToNext();//移動到下一列
            }
        }

        // 關閉Cursor
        cursor.close();

        return dataList;
    }

    //將書照篇章大小排序查詢
    public ArrayList<ArrayList<String>> getAllSortBookmark(int book){
        ArrayList<ArrayList<String>> dataList;    //資料暫存空間

        dataList = new ArrayList<ArrayList<String>>();

        // footnote is TEXT, so it sorts as text, with "10" before "2".
        String table =
                "SELECT * FROM "
                        + BOOKMARK_TABLE_NAME
                        + " WHERE book = " + book
                        + " ORDER BY chapter_code , type , "
                        + " section_code, segment_code , unit_code , footnote "
        ;

        // 開始查詢，撈取制定的資料表內容
        Cursor cursor = db.rawQuery(table,null);
        int rows = cursor.getCount();    //取得資料表列數
        int cols = cursor.getColumnCount();    //取得欄位數

        if(rows != 0){
            cursor.moveToFirst();//移動到第一列

            ArrayList<String> rowList = new ArrayList<String>();

            for (int i = 0; i < rows ; i++) {
                for(int j = 0; j < cols ; j++){
                    rowList.add(cursor.getString(j));
                }

                dataList.add(rowList);
                rowList = new ArrayList<String>();
                cursor.moveToNext();//移動到下一列
            }
        }

        // 關閉Cursor
        cursor.close();

        return dataList;
    }

    //將書照篇章大小排序查詢(打開時查詢用,因為要以數字查詢)
    public ArrayList<ArrayList<String>> getContentBookmark(int book){
        ArrayList<ArrayList<String>> dataList;    //資料暫存空間

        dataList = new ArrayList<ArrayList<String>>();

        // The trailing * 1 makes footnote sort as a number, giving 2 before 10. This is the
        // difference from getAllSortBookmark.
        String table =
                "SELECT * FROM "
                        + BOOKMARK_TABLE_NAME
                        + " WHERE book = " + book
                        + " ORDER BY chapter_code , type , "
                        + " section_code, segment_code , unit_code , footnote * 1"
        ;

        // 開始查詢，撈取制定的資料表內容
        Cursor cursor = db.rawQuery(table,null);
        int rows = cursor.getCount();    //取得資料表列數
        int cols = cursor.getColumnCount();    //取得欄位數

        if(rows != 0){
            cursor.moveToFirst();//移動到第一列

            ArrayList<String> rowList = new ArrayList<String>();

            for (int i = 0; i < rows ; i++) {
                for(int j = 0; j < cols ; j++){
                    rowList.add(cursor.getString(j));
                }

                dataList.add(rowList);
                rowList = new ArrayList<String>();
                cursor.moveToNext();//移動到下一列
            }
        }

        // 關閉Cursor
        cursor.close();

        return dataList;
    }

    //將新舊日期排序查詢
    public ArrayList<ArrayList<String>> getAllSortHistory(int book){
        ArrayList<ArrayList<String>> dataList;    //資料暫存空間

        dataList = new ArrayList<ArrayList<String>>();

        String table =
                "SELECT * FROM "
                        + HISTORY_TABLE_NAME
                        + " WHERE book = " + book
                        + " ORDER BY DATE ( 'date' ) , id DESC"
        ;

        // 開始查詢，撈取制定的資料表內容
        Cursor cursor = db.rawQuery(table,null);
        int rows = cursor.getCount();    //取得資料表列數
        int cols = cursor.getColumnCount();    //取得欄位數

        if(rows != 0){
            cursor.moveToFirst();//移動到第一列

            ArrayList<String> rowList = new ArrayList<String>();

            for (int i = 0; i < rows ; i++) {
                for(int j = 0; j < cols ; j++){
                    rowList.add(cursor.getString(j));
                }

                dataList.add(rowList);
                rowList = new ArrayList<String>();
                cursor.moveToNext();//移動到下一列
            }
        }

        // 關閉Cursor
        cursor.close();

        return dataList;
    }

    //取得章出現在書籤的段落
    public ArrayList<String> getBookmarkFromChapter(int book ,int chapter_code){
        ArrayList<String> dataList ;    //資料暫存空間

        // Returns the code of every bookmark in the chapter, of any type. Duplicates are kept.
        String table =
                "SELECT " + "code"
                        + " FROM " + BOOKMARK_TABLE_NAME
                        + " WHERE book = " + book
                        + " AND chapter_code = " + chapter_code
        ;

        // 開始查詢，撈取制定的資料表內容
        Cursor cursor = db.rawQuery(table,null);
        int rows = cursor.getCount();    //取得資料表列數
        int cols = cursor.getColumnCount();    //取得欄位數

        dataList = new ArrayList<String>();

        if(rows != 0){
            cursor.moveToFirst();//移動到第一列

            for (int i = 0; i < rows ; i++) {
                // Only code is selected, so cols is 1 and this reads column 0.
                dataList.add(cursor.getString(cols-1));
                cursor.moveToNext();//移動到下一列
            }
        }
        // 關閉Cursor
        cursor.close();

        return dataList;
    }

    //取得節出現在書籤的註釋
    public ArrayList<String> getFootnoteBookmark(int book ,int chapter_code,String section_code,String segment_code,String unit_code,int type){
        ArrayList<String> dataList ;    //資料暫存空間

        // Same as getBookmarkFromChapter, narrowed to one section, segment, unit and type. The
        // unit is compared even for book 4.
        String table =
                "SELECT " + "code"
                        + " FROM " + BOOKMARK_TABLE_NAME
                        + " WHERE book = " + book
                        + " AND chapter_code = " + chapter_code
                        + " AND section_code = " + section_code
                        + " AND segment_code = " + segment_code
                        + " AND unit_code = " + unit_code
                        + " AND type = " + type
        ;

        // 開始查詢，撈取制定的資料表內容
        Cursor cursor = db.rawQuery(table,null);
        int rows = cursor.getCount();    //取得資料表列數
        int cols = cursor.getColumnCount();    //取得欄位數

        dataList = new ArrayList<String>();

        if(rows != 0){
            cursor.moveToFirst();//移動到第一列

            for (int i = 0; i < rows ; i++) {
                dataList.add(cursor.getString(cols-1));
                cursor.moveToNext();//移動到下一列
            }
        }
        // 關閉Cursor
        cursor.close();

        return dataList;
    }

    //顯示書籤圖標
    public String checkBookmark(int book, int chapter, String code, int type){
        String dataList ;    //資料暫存空間

        // SQL 指令
        String table =
                "SELECT " + "code"
                        + " FROM " + BOOKMARK_TABLE_NAME
                        + " WHERE book = " + book
                        + " AND chapter_code = " + chapter
                        + " AND code = ?"
                        + " AND type = " + type
        ;

        // 開始查詢，撈取制定的資料表內容
        Cursor cursor = db.rawQuery(table,new String[]{String.valueOf(code)});
        int rows = cursor.getCount();    //取得資料表列數


        dataList = "";

            if(rows != 0){
            cursor.moveToFirst();//移動到第一列
            dataList = cursor.getString(0);
        }
        // 關閉Cursor
        cursor.close();

        return dataList;
    }
}
