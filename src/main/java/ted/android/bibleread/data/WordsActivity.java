/*
 * Shows the records passed in the intent as a selectable list, together with a bottom bar for
 * sharing or copying them. onCreate reads the records and title, looks up the selected book's
 * short titles, and fetches a full row for each record into newData, kept index-aligned with data.
 * setListView then builds parallel title, foot and text lists for WordsAdapter, so init and
 * selectBook must run before it. Multi-select mode and the bottom bar's visibility change
 * together; share and copy build the same text from the checked positions.
 */
package ted.android.bibleread.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

/**
 * 重要
 */

public class WordsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Alias for the activity, used inside lambdas and anonymous listeners.
     */
    AppCompatActivity This = this;
    TextView title;
    ListView listView;
    public WordsAdapter adapter;
    RelativeLayout bottom_down;
    ImageView menu, share, copy;
    TextView share_text, copy_text;

    String titleText;
    /**
     * Short book titles, indexed by book number − 1.
     */
    ArrayList<String> simple_title = new ArrayList<>();
    /**
     * Records from the intent: index 1 is the record type, index 2 the 1-based book number; the
     * type decides which other fields are read.
     */
    ArrayList<ArrayList<String>> data = new ArrayList<>();
    /**
     * One database row per record, at the same index as in data.
     */
    ArrayList<ArrayList<String>> newData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(MyTool.changeStyle(This, "main"));
        setContentView(R.layout.activity_words);

        // 獲取
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, data stays empty and titleText stays null, so the list is empty.
        if (bundle != null) {
            data = (ArrayList<ArrayList<String>>) bundle.getSerializable("ImportantData");
            titleText = bundle.getString("title");
        }
        // Views are bound before selectBook and setListView, which read the database and fill the
        // adapter in that order.
        init();
        selectBook();
        setTitle();
        setListView();
    }

    /**
     * 初始化
     */
    private void init() {
        title = findViewById(R.id.title);
        listView = findViewById(R.id.listView);
        bottom_down = findViewById(R.id.bottom_down);
        menu = findViewById(R.id.menu);
        share = findViewById(R.id.share);
        copy = findViewById(R.id.copy);
        share_text = findViewById(R.id.share_text);
        copy_text = findViewById(R.id.copy_text);
        menu.setOnClickListener(this);
        share.setOnClickListener(this);
        copy.setOnClickListener(this);
        share_text.setOnClickListener(this);
        copy_text.setOnClickListener(this);
    }

    /**
     * 資料庫
     */
    private void selectBook() {
        // The stored selection indexes the book list; field 2 of that book picks the source for
        // its short titles.
        SQLHelper sql = new SQLHelper(This);
        // 獲取書籍清單的某一本書&&此本書標題
        ArrayList<String> bookList = sql.selectBook().get(MySave.getSelectBook(This));
        simple_title = sql.getDataFrom(bookList.get(2));

        // 獲取內容
        for (int i = 0; i < data.size(); i++) {
            // Each record is looked up against the same book; one result per record keeps newData
            // aligned with data.
            ArrayList<String> putData = new ArrayList<>(sql.getWords(bookList, data.get(i)));
            newData.add(putData);
        }
        // The helper is closed only after every record has been fetched.
        sql.close();
    }

    /**
     * 設置標題
     */
    private void setTitle() {
        title.setText(titleText);

        // 設置Title位置
        title.post(() -> {
            // Posting defers the layout change until the left button is measured. The end margin
            // is the button's width, or the stored size parsed as an integer when one exists.
            if (MySave.getImageSize(This).isEmpty()) {
                ImageView left_back = findViewById(R.id.left);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.START_OF, R.id.empty);
                relativeParams.addRule(RelativeLayout.END_OF, R.id.left);
                relativeParams.setMarginEnd(left_back.getMeasuredWidth());
                relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(relativeParams);
            } else {
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.START_OF, R.id.empty);
                relativeParams.addRule(RelativeLayout.END_OF, R.id.left);
                relativeParams.setMarginEnd(Integer.parseInt(MySave.getImageSize(This)));
                relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(relativeParams);
            }
        });
    }

    /**
     * ListView
     */
    private void setListView() {
        ArrayList<String> title = new ArrayList<>();
        ArrayList<String> foot = new ArrayList<>();
        ArrayList<String> text = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            // Type "6" takes its title from the book name and fields 3 and 4, its foot from field
            // 6 and its text from field 7 of the fetched row. Type "4" takes the book name, the
            // bookClass label and field 5. Example: book number "1" maps to simple_title.get(0).
            if (data.get(i).get(1).equals("6")) {
                title.add(getString(R.string.bookmark_title_content, simple_title.get(Integer.parseInt(data.get(i).get(2)) - 1), data.get(i).get(3), data.get(i).get(4)));
                foot.add(getString(R.string.foot, data.get(i).get(6)));
                text.add(newData.get(i).get(7));
            } else if (data.get(i).get(1).equals("4")) {
                title.add(simple_title.get(Integer.parseInt(data.get(i).get(2)) - 1));
                foot.add(getString(R.string.bookClass));
                text.add(newData.get(i).get(5));
            }
        }
        // The adapter gets both record lists in addition to the three display lists.
        adapter = new WordsAdapter(This, listView, title, foot, text, data, newData);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The menu button toggles multi-select. Leaving it hides the bar and redraws the rows;
        // entering it installs a listener whose action-mode callbacks return false, then shows the
        // bar.
        switch (v.getId()) {
            case R.id.menu:
                if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    bottomIsOpen(false);
                    adapter.notifyDataSetChanged();
                } else if (listView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                    listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                        @Override
                        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                        }
                    });
                    bottomIsOpen(true);
                }
                break;
            case R.id.share:
            case R.id.share_text:
                // Sharing requires at least one checked row; otherwise a toast asks for a
                // selection.
                if (listView.getCheckedItemCount() != 0) {
                    StringBuilder shareString = new StringBuilder(getString(R.string.search_word) + getString(R.string.colon) + titleText + getString(R.string.double_enter));
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    // SparseBooleanArray keys are sorted ascending, so output follows list order,
                    // and entries may be false, hence the get check.
                    for (int i = 0; i < checked.size(); i++) {
                        int key = checked.keyAt(i);
                        if (checked.get(key)) {
                            // The list position is used directly as an index into newData.
                            ArrayList<String> finalData = new ArrayList<>(newData.get(key));
                            // A fetched row with fewer than nine fields uses fields 1, 2, 3, 6 and
                            // 7; longer rows use fields 1, 6, 7 and 5 with the bookClass label.
                            // For example, an eight-field row takes the first branch.
                            if (finalData.size() < 9) {
                                // 標題
                                shareString.append(simple_title.get(Integer.parseInt(finalData.get(1)) - 1));
                                shareString.append(MyTool.toWord(This, finalData.get(2)));
                                shareString.append(finalData.get(3));
                                shareString.append(getString(R.string.foot, finalData.get(6)));
                                shareString.append(getString(R.string.colon));
                                shareString.append(finalData.get(7));
                            } else {
                                shareString.append(simple_title.get(Integer.parseInt(finalData.get(1)) - 1));
                                shareString.append(MyTool.toWord(This, finalData.get(6)));
                                shareString.append(finalData.get(7));
                                shareString.append(getString(R.string.bookClass));
                                shareString.append(getString(R.string.colon));
                                shareString.append(finalData.get(5));
                            }
                            shareString.append(getString(R.string.enter));
                        }
                    }
                    shareString.append(getString(R.string.copy_share_end));
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, shareString.toString());
                    // The chooser lets the user pick any app that accepts plain text.
                    startActivity(Intent.createChooser(share, getString(R.string.share)));
                } else
                    MyTool.showToast(This, getString(R.string.select_one));
                break;
            case R.id.copy:
            case R.id.copy_text:
                // Builds exactly the same text as the share case but puts it on the clipboard.
                if (listView.getCheckedItemCount() != 0) {
                    StringBuilder shareString = new StringBuilder(getString(R.string.search_word) + getString(R.string.colon) + titleText + getString(R.string.double_enter));
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < checked.size(); i++) {
                        int key = checked.keyAt(i);
                        if (checked.get(key)) {
                            ArrayList<String> finalData = new ArrayList<>(newData.get(key));
                            if (finalData.size() < 9) {
                                // 標題
                                shareString.append(simple_title.get(Integer.parseInt(finalData.get(1)) - 1));
                                shareString.append(MyTool.toWord(This, finalData.get(2)));
                                shareString.append(finalData.get(3));
                                shareString.append(getString(R.string.foot, finalData.get(6)));
                                shareString.append(getString(R.string.colon));
                                shareString.append(finalData.get(7));
                            } else {
                                shareString.append(simple_title.get(Integer.parseInt(finalData.get(1)) - 1));
                                shareString.append(MyTool.toWord(This, finalData.get(6)));
                                shareString.append(finalData.get(7));
                                shareString.append(getString(R.string.bookClass));
                                shareString.append(getString(R.string.colon));
                                shareString.append(finalData.get(5));
                            }
                            shareString.append(getString(R.string.enter));
                        }
                    }
                    shareString.append(getString(R.string.copy_share_end));
                    ClipData clip = ClipData.newPlainText("copy", shareString);
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // If the clipboard service is unavailable, nothing is copied, yet the
                    // confirmation toast still shows.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    MyTool.showToast(This, getString(R.string.already_copy));
                } else
                    MyTool.showToast(This, getString(R.string.select_one));
                break;
        }
    }

    @Override
    protected void onResume() {
        // Orientation is applied again and the rows are rebound whenever the activity returns to
        // the foreground.
        super.onResume();
        MyTool.changeOrientation(This);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Takes a View, so it can serve as a click handler for the back button.
     */
    public void left(View view) {
        This.finish();
    }

    /**
     * 開關下面的選單
     *
     * @param open 開關
     */
    public void bottomIsOpen(boolean open) {
        // GONE removes the bar from layout instead of only hiding it.
        if (open) {
            bottom_down.setVisibility(View.VISIBLE);
        } else {
            bottom_down.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes; repeats from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
