/*
 * Opens the bundled reading-plan database and returns its rows as lists of strings. The
 * constructor opens the file, copying it from the assets first if needed. getAllPlan gives a
 * plan's schedules, whose key column feeds getOldPlan and getNewPlan, and all three run through
 * query with one bound argument. Callers must call close when they are done.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The reading-plan database (assets/Plan.sqlite, made from src/main/sql/plan.sql), copied to
 * getExternalFilesDir(null) on first use like SQLHelper's database.
 */
public class PlanSQL {
    private SQLiteDatabase db;
    private static final String DATABASE_NAME = "Plan.sqlite";
    private Context context;

    public PlanSQL(Context context) {
        this.context = context;
        open();
    }

    private void open() {
        File file = new File(context.getExternalFilesDir(null), DATABASE_NAME);
        // Copied only when missing, so an existing copy is kept as it is even if the asset
        // changes.
        if (file.exists() == false)
            createDataBase(file);
        // Opened read-write on the copied file, not on the asset.
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        db.close();
    }

    private void createDataBase(File outFile) {
        try {
            OutputStream outfw = new FileOutputStream(outFile);
            InputStream inputStream = context.getAssets().open(DATABASE_NAME);
            // Copies in 1 KB chunks until read returns -1.
            byte[] byteArray = new byte[1024];
            int count = 0;
            while((count = inputStream.read(byteArray)) > 0)
                outfw.write(byteArray, 0, count);

            inputStream.close();
            outfw.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows of plan_list for one plan (1 to 4): [0] id, [1] plan, [2] the schedule key that
     * getOldPlan and getNewPlan take, [3] name.
     */
    public ArrayList<ArrayList<String>> getAllPlan(int plan) {
        // The plan number is bound as text, e.g. 2 as "2".
        return query("SELECT * FROM plan_list WHERE plan = ? ORDER BY id", Integer.toString(plan));
    }

    /**
     * Old Testament days of one schedule, in day order: [0] id, [1] plan_key, [2] day,
     * [3] testament, [4] chapters, [5] reading text, [6]..[8] start book, chapter, verse,
     * [9]..[11] end book, chapter, verse.
     */
    public ArrayList<ArrayList<String>> getOldPlan(String key) {
        return query("SELECT * FROM old_plan WHERE plan_key = ? ORDER BY day", key);
    }

    /**
     * New Testament days of one schedule, in the same layout and day order as getOldPlan.
     */
    public ArrayList<ArrayList<String>> getNewPlan(String key) {
        return query("SELECT * FROM new_plan WHERE plan_key = ? ORDER BY day", key);
    }

    private ArrayList<ArrayList<String>> query(String select, String arg) {
        // The argument is bound, not spliced into the SQL, so keys need no quoting.
        Cursor cursor = db.rawQuery(select, new String[] { arg });
        int rows_num = cursor.getCount();
        int cols_num = cursor.getColumnCount();
        ArrayList<ArrayList<String>> array = new ArrayList<>();
        // No rows gives an empty list, never null.
        if (rows_num != 0) {
            cursor.moveToFirst();
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < rows_num; i++) {
                for (int j = 0; j < cols_num; j++) {
                    // Every column comes back as a string; an SQL NULL becomes null.
                    temp.add(cursor.getString(j));
                }
                array.add(temp);
                // A fresh list for each row, so rows never share one list.
                temp = new ArrayList<>();
                cursor.moveToNext();
            }
        }
        cursor.close();
        return array;
    }
}
