/*
 * Shows every translation from SQLHelper.selectBook in a list whose adapter saves the choices
 * itself.
 */
package ted.android.bibleread.read;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

/**
 * Chooses the translations the compare screen shows (TransListViewAdapter).
 */
public class TranslationActivity extends AppCompatActivity {

    AppCompatActivity This = this;

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so a changed orientation setting takes effect on return.
        MyTool.changeOrientation(This);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is inflated with the chosen theme.
        setTheme(MyTool.changeStyle(This, "main"));
        setContentView(R.layout.activity_translation);

        SQLHelper sqlHelper = new SQLHelper(This);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new TransListViewAdapter(This, sqlHelper.selectBook()));
        // Closed at once because selectBook has already returned its rows as lists, which the
        // adapter keeps.
        sqlHelper.close();
    }
}
