/*
 * Shows the reader's bookmarks, reading progress and browsing history for the currently selected
 * book as three panels switched by a segment control, together with a floating bar that opens a
 * bottom sheet and a play button for chapter audio. onCreate finds the views, then selectBook
 * loads bookmark and history rows from BookmarkSQLHelper and book text from SQLHelper into
 * activity fields. getBookmark turns the bookmark rows into five parallel lists for
 * BookMarkListViewAdapter, and setHistoryListView groups the history rows by date into sections
 * for the inner section adapter. Both search fields filter copies of these lists, so the loaded
 * data survives later searches. Audio state lives in the static ReadActivity.player, which this
 * screen pauses, resumes, creates or releases.
 */
package ted.android.bibleread.bookmark;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.data.DataActivity;
import ted.android.bibleread.read.BeadFragment;
import ted.android.bibleread.read.FootNoteFragment;
import ted.android.bibleread.read.QuoteFragment;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.read.SectionIndexerListView;
import ted.android.bibleread.read.ViewPagerBottomSheet;
import ted.android.bibleread.search.SearchActivity;
import ted.android.bibleread.setting.SettingActivity;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.DownloadTask;
import ted.android.bibleread.tool.HeaderListView;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;
import ted.android.bibleread.tool.SectionAdapter;
import ted.android.bibleread.tool.SyncTask;

/**
 * Serves as its own click listener for the two search buttons and as the long-click listener for
 * the play button, so onClick(View) and onLongClick branch on the view id.
 */
public class BookMarkActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Alias for the activity, used as the Context inside lambdas and anonymous callbacks where
     * this would name the inner object.
     */
    AppCompatActivity This = this;

    BottomNavigationView navigationView;
    BookMarkListViewAdapter adapter;

    TextView clear, edit, read_history, percent, already, bottom_title, clear_history, edit_history;
    RelativeLayout delete, bookmarkView, historyView, float_bar;
    SwipeLayout swipeLayout;
    HeaderListView historyListView;
    SectionAdapter sectionAdapter;
    SectionIndexerListView bookmarkListView;
    SegmentControl control;

    EditText search, search_history;
    PercentRelativeLayout countView;
    CircularProgressBar circular;

    View clickSearch, clickHistory;

    TextView content_history, header_history, title_history, type_history;

    File file;
    public ImageView play;

    /**
     * One row per book from SQLHelper.selectBook, indexed by the number MySave.getSelectBook
     * returns; columns 2, 3, 6, 7, 10 and 12 of a row are passed to the SQLHelper lookups.
     */
    ArrayList<ArrayList<String>> allData = new ArrayList<>();
    /**
     * Holds the selected book's row after selectBook, but getBookmark reassigns it for each
     * bookmark, so after that loop it holds the last bookmark's row.
     */
    ArrayList<String> bookData = new ArrayList<>();
    ArrayList<ArrayList<String>> getBookmark = new ArrayList<>();
    /**
     * Raw history rows; selectBook reads columns 2, 3, 4 and 5 of each.
     */
    ArrayList<ArrayList<String>> getHistory = new ArrayList<>();
    /**
     * Derived history rows built in selectBook as [date, text, column 2, column 3, type];
     * setHistoryListView and both history searches depend on this element order.
     */
    ArrayList<ArrayList<String>> getHistoryContent = new ArrayList<>();
    /**
     * Book titles indexed by a 1-based group number minus one; the stored strings may contain
     * double quotes, which every use strips.
     */
    ArrayList<String> getTitle = new ArrayList<>();
    /**
     * Names from column 2 of each SQLHelper.getData row with quotes removed, indexed like getTitle
     * (group minus one) when building the bottom-sheet title.
     */
    ArrayList<String> bookNames = new ArrayList<>();

    /**
     * Five parallel lists describing the bookmark entries: index i in each list belongs to the
     * same bookmark, so every add and remove must touch all five or the adapter pairs the wrong
     * title with the wrong text.
     */
    ArrayList<String> title = new ArrayList<>();
    ArrayList<String> title_orig = new ArrayList<>();
    ArrayList<String> type = new ArrayList<>();
    ArrayList<String> content = new ArrayList<>();
    ArrayList<String> number = new ArrayList<>();

    /**
     * Y coordinate recorded on ACTION_DOWN over the floating bar and compared on ACTION_UP.
     */
    float y;
    /**
     * elapsedRealtime of the last bottom-sheet opening, used by onClick() to drop taps that arrive
     * within Config.DELAY_TIME.
     */
    long lastClickTime;

    /**
     * Toggle states for the bookmark and history panels; each flip swaps the edit/complete label
     * and shows or hides the clear button.
     */
    boolean isEdit = false, isHistoryEdit = false;

    /**
     * Empties the five parallel bookmark lists; getBookmark calls it first because it only
     * appends, and without it a refresh would show every entry twice.
     */
    private void clear() {
        title.clear();
        title_orig.clear();
        type.clear();
        content.clear();
        number.clear();
    }

    /**
     * Needed before selectBook runs again because selectBook appends to getHistoryContent rather
     * than replacing it.
     */
    private void clear_history(){
        getHistory.clear();
        getHistoryContent.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with the chosen style.
        setTheme(MyTool.changeStyle(This, "main"));
        setContentView(R.layout.activity_book_mark);

        MyTool.sendEvent(This, getString(R.string.bookmark), getString(R.string.bookmark), getString(R.string.bookmark));

        // Resets the flags that fragments raise after changing bookmarks; the data is loaded fresh
        // below, so onResume must not trigger a second reload right away.
        FootNoteFragment.updateBookmark = false;
        BeadFragment.updateBookmark = false;

        // Order matters: init must find the views before anything touches them, and selectBook
        // must fill allData, getTitle, getBookmark and getHistory before getBookmark and
        // setHistoryListView read them.
        init();
        setNavigationView();
        setSegmentControl();

        selectBook();
        getBookmark();
        setBookmarkListView();

        setCountView();
        setHistoryListView(getHistory, getHistoryContent);

        setSearch();
        setSearch_history();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        navigationView = findViewById(R.id.navigationView);
        control = findViewById(R.id.segment_control);

        bookmarkView = findViewById(R.id.bookmarkView);
        countView = findViewById(R.id.countView);
        historyView = findViewById(R.id.historyView);

        search = findViewById(R.id.search);

        clickSearch = findViewById(R.id.clickSearch);
        clickHistory = findViewById(R.id.clickHistory);

        clickSearch.setOnClickListener(this);
        clickHistory.setOnClickListener(this);

        bookmarkListView = findViewById(R.id.bookmarkListView);
        clear = findViewById(R.id.clear);
        edit = findViewById(R.id.edit);
        read_history = findViewById(R.id.read_history);

        percent = findViewById(R.id.percent);
        already = findViewById(R.id.already_read);
        circular = findViewById(R.id.circular);

        search_history = findViewById(R.id.search_history);
        historyListView = findViewById(R.id.historyListView);
        clear_history = findViewById(R.id.clear_history);
        edit_history = findViewById(R.id.edit_history);

        float_bar = findViewById(R.id.float_bar);
        bottom_title = findViewById(R.id.bottom_title);
        // Records the press position and opens the bottom sheet on release; returning true
        // consumes every event, so the bar receives the whole gesture and views beneath it receive
        // none.
        float_bar.setOnTouchListener((v, me) -> {
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y = me.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    float y2 = me.getY();
                    if (y > y2) {
                        onClick();
                    } else onClick();
                    break;
            }
            return true;
        });

        play = findViewById(R.id.play);

        // Only the long press is wired here; a long press stops playback in onLongClick, while
        // play(View) starts or toggles it.
        play.setOnLongClickListener(this);
    }

    /**
     * Loads everything the screen needs for the selected book: sorted bookmark and history rows,
     * the book table, titles and names, then resolves each history row's display text. Each helper
     * is closed once its queries finish, and the bookmark helper is closed before SQLHelper is
     * opened.
     */
    private void selectBook() {
        BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(This);
        getBookmark = bookmarkSQLHelper.getAllSortBookmark(MySave.getSelectBook(This));
        getHistory = bookmarkSQLHelper.getAllSortHistory(MySave.getSelectBook(This));
        bookmarkSQLHelper.close();

        SQLHelper sqlHelper = new SQLHelper(This);
        allData = sqlHelper.selectBook();
        bookData = allData.get(MySave.getSelectBook(This));
        // Column 2 of the selected book row is passed to getDataFrom for the titles and to getData
        // for the rows whose column 2 supplies bookNames.
        getTitle = sqlHelper.getDataFrom(bookData.get(2));
        ArrayList<ArrayList<String>> unparsedData = sqlHelper.getData(bookData.get(2));

        for (int i = 0; i < unparsedData.size(); i++) bookNames.add(unparsedData.get(i).get(2).replaceAll("\"", ""));

        // Each history row becomes [date from column 4, text, column 2, column 3, type from column
        // 5]; the type picks the lookup: "0" uses column 7 of the book row with columns 2 and 3,
        // "1" uses column 6, and "2" uses column 3, both of those with column 2 only.
        for (int i = 0; i < getHistory.size(); i++) {
            ArrayList<String> array = new ArrayList<>();
            array.add(getHistory.get(i).get(4));
            switch (getHistory.get(i).get(5)) {
                case "0":
                    array.add(sqlHelper.getHistoryContentFrom(bookData.get(7), getHistory.get(i).get(2), getHistory.get(i).get(3)));
                    break;
                case "1":
                    array.add(sqlHelper.getHistoryClassFrom(bookData.get(6), getHistory.get(i).get(2)));
                    break;
                case "2":
                    array.add(sqlHelper.getHistoryIntroFrom(bookData.get(3), getHistory.get(i).get(2)));
                    break;
            }
            array.add(getHistory.get(i).get(2));
            array.add(getHistory.get(i).get(3));
            array.add(getHistory.get(i).get(5));
            getHistoryContent.add(array);
        }

        sqlHelper.close();
    }

    /**
     * Each segment index shows exactly one of the three panels and hides the other two, and logs
     * an event naming that panel.
     */
    private void setSegmentControl() {
        String[] segmented = getResources().getStringArray(R.array.bookmark);
        control.setText(segmented);
        control.setOnSegmentControlClickListener(index -> {
            switch (index) {
                case 0:
                    MyTool.sendEvent(This, getString(R.string.bookmark), getString(R.string.bookmark), getString(R.string.bookmark));
                    bookmarkView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.GONE);
                    historyView.setVisibility(View.GONE);
                    break;
                case 1:
                    MyTool.sendEvent(This, getString(R.string.bookmark), getString(R.string.count), getString(R.string.count));
                    bookmarkView.setVisibility(View.GONE);
                    countView.setVisibility(View.VISIBLE);
                    historyView.setVisibility(View.GONE);
                    break;
                case 2:
                    MyTool.sendEvent(This, getString(R.string.bookmark), getString(R.string.browse), getString(R.string.browse));
                    bookmarkView.setVisibility(View.GONE);
                    countView.setVisibility(View.GONE);
                    historyView.setVisibility(View.VISIBLE);
                    break;
            }
        });
    }

    /**
     * Fills the progress panel: the label with the user's name first, then totals from
     * Config.anaPlan, a locally stored copy when there is no network, or zeros on failure.
     */
    public void setCountView() {
        read_history.setText(getString(R.string.read_history, MySave.getName(This)));

        String user_id = MySave.getUserId(This);

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        // The request carries the user id and an MD5 digest of that same id computed by
        // MyTool.MD5.
        map.put("_auth", MyTool.MD5(user_id));

        SyncTask syncTask = new SyncTask(This, Config.anaPlan, map, new SyncTask.CallBack() {
            @Override
            public void onComplete(JSONObject json) {
                JSONObject dataObject = json.optJSONObject("data");
                String user_total = dataObject.optString("user_total");
                String user_percent = dataObject.optString("user_percent");
                // Keeps at most two digits after the decimal point: for "12.3456" indexOf(".") is
                // 2, so the substring ends at 5 and gives "12.34"; for "12.3" Math.min caps the
                // end at the length 4 and the string stays "12.3".
                if (user_percent.contains(".")) user_percent = user_percent.substring(0, Math.min(user_percent.length(), user_percent.indexOf(".") + 3));

                already.setText(getString(R.string.already_read, user_total));
                percent.setText(getString(R.string.percent_read, user_percent));
                // An empty percentage is replaced by "0" because Float.parseFloat("") throws
                // NumberFormatException.
                circular.setProgress(Float.parseFloat(user_percent.isEmpty() ? "0" : user_percent));
            }

            @Override
            public void onNoNetwork() {
                // Offline fallback: a stored object with no keys (length 0) means nothing has been
                // saved, so the panel shows zeros instead of reading a missing "data" object.
                JSONObject dataObject = MySave.getReadData(This);
                if (dataObject.length() > 0) {
                    JSONObject data = dataObject.optJSONObject("data");

                    String user_total = data.optString("user_total");
                    String user_percent = data.optString("user_percent");
                    if (user_percent.contains(".")) user_percent = user_percent.substring(0, Math.min(user_percent.length(), user_percent.indexOf(".") + 3));

                    already.setText(getString(R.string.already_read, user_total));
                    percent.setText(getString(R.string.percent_read, user_percent));
                    circular.setProgress(Float.parseFloat(user_percent.isEmpty() ? "0" : user_percent));
                } else {
                    already.setText(getString(R.string.already_read, "0"));
                    percent.setText(getString(R.string.percent_read, "0"));
                    circular.setProgress(0);
                }
            }

            @Override
            public void onFail() {
                already.setText(getString(R.string.already_read, "0"));
                percent.setText(getString(R.string.percent_read, "0"));
                circular.setProgress(0);
            }
        });
        syncTask.execute();
    }

    /**
     * Reloads bookmarks after another screen changed them: clears the search box so the full list
     * reappears, fetches the rows again, rebuilds the parallel lists and installs a new adapter.
     */
    public void refresh() {
        search.setText("");
        getBookmark.clear();

        BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(This);
        getBookmark = bookmarkSQLHelper.getAllSortBookmark(MySave.getSelectBook(This));
        bookmarkSQLHelper.close();

        getBookmark();
        setBookmarkListView();
    }

    /**
     * Builds one title, original title, type, text and key per bookmark row. Column 1 picks which
     * allData row the text lookup uses, column 2 is a 1-based index into getTitle, column 8 is the
     * type and column 7 is a '+'-joined string split into parts.
     */
    private void getBookmark() {
        clear();
        SQLHelper sqlHelper = new SQLHelper(This);
        for (int i = 0; i < getBookmark.size(); i++) {
            bookData = allData.get(Integer.parseInt(getBookmark.get(i).get(1)));
            // Example: a column 7 value "3+16+0" splits into ["3","16","0"]; parts 0 and 1 go into
            // the title format, and part 2 selects the plain title ("0") or one with the up ("1")
            // or down ("2") string added.
            String[] number_bookmark = getBookmark.get(i).get(7).split("\\+");
            title_orig.add(getTitle.get(Integer.parseInt(getBookmark.get(i).get(2)) - 1).replaceAll("\"", ""));
            type.add(getBookmark.get(i).get(8));

            // Type "0" needs at least three parts, types "1" and "2" need a fourth part; a shorter
            // value throws ArrayIndexOutOfBoundsException, and a part 2 outside "0" to "2" adds no
            // title while content is still added, which puts the parallel lists out of step.
            switch (getBookmark.get(i).get(8)) {
                case "0":
                    switch (number_bookmark[2]) {
                        case "0":
                            title.add(getString(R.string.bookmark_title_content, getTitle.get(Integer.parseInt(getBookmark.get(i).get(2)) - 1).replaceAll("\"", ""), number_bookmark[0], number_bookmark[1]));
                            break;
                        case "1":
                            title.add(getString(R.string.bookmark_title_content, getTitle.get(Integer.parseInt(getBookmark.get(i).get(2)) - 1).replaceAll("\"", ""), number_bookmark[0], number_bookmark[1]) + getString(R.string.up));
                            break;
                        case "2":
                            title.add(getString(R.string.bookmark_title_content, getTitle.get(Integer.parseInt(getBookmark.get(i).get(2)) - 1).replaceAll("\"", ""), number_bookmark[0], number_bookmark[1]) + getString(R.string.down));
                            break;
                    }
                    content.add(sqlHelper.getContentFrom(bookData.get(7), getBookmark.get(i).get(2), number_bookmark[0], number_bookmark[1], number_bookmark[2]));
                    break;
                // Types "1" and "2" build identical titles and differ only in the text lookup:
                // getFootNoteFrom on column 10 versus getBeadFrom on column 12 of the bookmark's
                // book row.
                case "1":
                    switch (number_bookmark[2]) {
                        case "0":
                            title.add(getString(R.string.bookmark_title_footnote, getTitle.get(Integer.parseInt(getBookmark.get(i).get(2)) - 1).replaceAll("\"", ""), number_bookmark[0], number_bookmark[1], number_bookmark[3]));
                            break;
                        case "1":
                            title.add(getString(R.string.bookmark_title_footnote_with, getTitle.get(Integer.parseInt(getBookmark.get(i).get(2)) - 1).replaceAll("\"", ""), number_bookmark[0], number_bookmark[1], getString(R.string.up), number_bookmark[3]));
                            break;
                        case "2":
                            title.add(getString(R.string.bookmark_title_footnote_with, getTitle.get(Integer.parseInt(getBookmark.get(i).get(2)) - 1).replaceAll("\"", ""), number_bookmark[0], number_bookmark[1], getString(R.string.down), number_bookmark[3]));
                            break;
                    }
                    content.add(sqlHelper.getFootNoteFrom(bookData.get(10), getBookmark.get(i).get(2), number_bookmark[0], number_bookmark[1], number_bookmark[2], number_bookmark[3]));
                    break;
                case "2":
                    switch (number_bookmark[2]) {
                        case "0":
                            title.add(getString(R.string.bookmark_title_footnote, getTitle.get(Integer.parseInt(getBookmark.get(i).get(2)) - 1).replaceAll("\"", ""), number_bookmark[0], number_bookmark[1], number_bookmark[3]));
                            break;
                        case "1":
                            title.add(getString(R.string.bookmark_title_footnote_with, getTitle.get(Integer.parseInt(getBookmark.get(i).get(2)) - 1).replaceAll("\"", ""), number_bookmark[0], number_bookmark[1], getString(R.string.up), number_bookmark[3]));
                            break;
                        case "2":
                            title.add(getString(R.string.bookmark_title_footnote_with, getTitle.get(Integer.parseInt(getBookmark.get(i).get(2)) - 1).replaceAll("\"", ""), number_bookmark[0], number_bookmark[1], getString(R.string.down), number_bookmark[3]));
                            break;
                    }
                    content.add(sqlHelper.getBeadFrom(bookData.get(12), getBookmark.get(i).get(2), number_bookmark[0], number_bookmark[1], number_bookmark[2], number_bookmark[3]));
                    break;
            }
            // The key joins column 2 and column 7 with '+', so group "43" and "3+16+0" give
            // "43+3+16+0".
            number.add(getBookmark.get(i).get(2) + "+" + getBookmark.get(i).get(7));
        }
        sqlHelper.close();
    }

    /**
     * A new adapter is created over the live lists rather than copies, so later in-place changes
     * to those lists are what the adapter holds; bottom_title is passed along for the adapter's
     * own use.
     */
    private void setBookmarkListView() {
        adapter = new BookMarkListViewAdapter(This, title, title_orig, type, content, number, bottom_title);
        bookmarkListView.setAdapter(adapter);
        bookmarkListView.setFastScrollEnabled(true);
    }

    /**
     * Groups history rows into one section per distinct date. LinkedHashSet drops duplicate dates
     * while keeping first-seen order, so dates [A, A, B, A] give sections [A, B] with rows 0, 1
     * and 3 in A, in input order. getItem supplies only the dates and getContent supplies the row
     * data matched by its element 0, so the two lists must describe the same rows.
     */
    private void setHistoryListView(ArrayList<ArrayList<String>> getItem, ArrayList<ArrayList<String>> getContent) {
        ArrayList<String> dateArray = new ArrayList<>();
        for (int i = 0; i < getItem.size(); i++) dateArray.add(getItem.get(i).get(4));
        LinkedHashSet<String> dateSet = new LinkedHashSet<>(dateArray);
        ArrayList<String> dateSetArray = new ArrayList<>(dateSet);

        // Jagged arrays: each section's inner array is sized to exactly the rows that matched its
        // date, and the four arrays share indices.
        String[][] arrayContent = new String[dateSetArray.size()][];
        String[][] arrayTitle = new String[dateSetArray.size()][];
        String[][] arrayType = new String[dateSetArray.size()][];
        String[][] arraySubTitle = new String[dateSetArray.size()][];

        for (int i = 0; i < dateSetArray.size(); i++) {
            ArrayList<String> content = new ArrayList<>();
            ArrayList<String> title = new ArrayList<>();
            ArrayList<String> type = new ArrayList<>();
            ArrayList<String> subTitle = new ArrayList<>();
            for (int j = 0; j < getContent.size(); j++) {
                if (getContent.get(j).get(0).equals(dateSetArray.get(i))) {
                    content.add(getContent.get(j).get(1));
                    title.add(getContent.get(j).get(2));
                    type.add(getContent.get(j).get(4));
                    subTitle.add(getContent.get(j).get(3));
                }
            }
            arrayContent[i] = new String[content.size()];
            arrayTitle[i] = new String[title.size()];
            arrayType[i] = new String[type.size()];
            arraySubTitle[i] = new String[subTitle.size()];
            for (int j = 0; j < content.size(); j++) {
                arrayContent[i][j] = content.get(j);
                arrayTitle[i][j] = title.get(j);
                arrayType[i][j] = type.get(j);
                arraySubTitle[i][j] = subTitle.get(j);
            }
        }
        // The adapter is rebuilt from scratch on every call; callers that filter or clear history
        // rely on this rather than on mutating an existing adapter.
        sectionAdapter = new HistoryListViewSectionAdapter(dateSetArray, arrayContent, arrayTitle, arrayType, arraySubTitle);

        historyListView.setAdapter(sectionAdapter);
    }

    /**
     * Section adapter over the date-grouped arrays; section count comes from the distinct dates
     * and row count from each inner array.
     */
    private class HistoryListViewSectionAdapter extends SectionAdapter {

        ArrayList<String> dateSetArray;
        String[][] arrayContent;
        String[][] arrayTitle;
        String[][] arrayType;
        String[][] arraySubTitle;

        HistoryListViewSectionAdapter(ArrayList<String> dateSetArray, String[][] arrayContent, String[][] arrayTitle, String[][] arrayType, String[][] arraySubTitle) {
            this.dateSetArray = dateSetArray;
            this.arrayContent = arrayContent;
            this.arrayTitle = arrayTitle;
            this.arrayType = arrayType;
            this.arraySubTitle = arraySubTitle;
        }

        @Override
        public int numberOfSections() {
            return dateSetArray.size();
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return true;
        }

        @Override
        public int numberOfRows(int section) {
            return arrayContent[section].length;
        }

        @Override
        public Object getRowItem(int section, int row) {
            // Rows carry no item object; clicks read the arrays directly by section and row.
            return null;
        }

        /**
         * Inflates a fresh row every time and ignores convertView. The row's views are stored in
         * activity fields, so those fields always refer to the most recently built row, and the
         * click handlers below capture section and row instead of reading them.
         */
        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(This).inflate(R.layout.history_listview_adapter, parent, false);
            title_history = v.findViewById(R.id.title);
            type_history = v.findViewById(R.id.type);
            content_history = v.findViewById(R.id.content);

            swipeLayout = v.findViewById(R.id.swipeLayout);
            delete = v.findViewById(R.id.delete);

            // Alternating row colours restart at each section because row is counted within its
            // section.
            if (row % 2 == 0) v.setBackgroundColor(MyTool.getThemeColor(This, "choose"));
            else v.setBackgroundColor(MyTool.getThemeColor(This, "no_choose"));

            // Swiping from the right pulls out the delete view beside the row surface.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, delete);

            // A tap stores where to open in MySave and shows the bottom sheet. group is the
            // 0-based form of the stored 1-based value, so "5" gives 4; for type "0" the sub value
            // becomes a 0-based child and the title is formatted with child + 1.
            swipeLayout.getSurfaceView().setOnClickListener(v1 -> {
                int group = Integer.parseInt(arrayTitle[section][row]) - 1;
                switch (arrayType[section][row]) {
                    case "0":
                        int child = Integer.parseInt(arraySubTitle[section][row]) - 1;
                        MySave.setClick(This, true);
                        MySave.setGroupPosition(This, group);
                        MySave.setChildPosition(This, child);
                        MySave.setType(This, "bookContent");
                        // Book numbers below 4 use the chapter_number format, or poem_number when
                        // group is 18; other books join the name and the chapter_number_en text
                        // with a space.
                        if (MySave.getSelectBook(This) < 4) {
                            if (group == 18) {
                                MySave.setTitle(This, bookNames.get(group) + getString(R.string.poem_number, child + 1));
                            } else {
                                MySave.setTitle(This, bookNames.get(group) + getString(R.string.chapter_number, child + 1));
                            }
                        } else
                            MySave.setTitle(This, bookNames.get(group) + " " + getString(R.string.chapter_number_en, child + 1));
                        bottom_title.setText(MySave.getTitle(This));

                        ViewPagerBottomSheet bottomSheet = new ViewPagerBottomSheet();
                        bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
                        break;
                    case "1":
                        MySave.setClick(This, true);
                        MySave.setGroupPosition(This, group);
                        MySave.setType(This, "bookClass");
                        MySave.setTitle(This, bookNames.get(group) + getString(R.string.blank) + getString(R.string.bookClass));
                        bottom_title.setText(MySave.getTitle(This));

                        ViewPagerBottomSheet bottomSheet1 = new ViewPagerBottomSheet();
                        bottomSheet1.show(getSupportFragmentManager(), bottomSheet1.getTag());
                        break;
                    // Unlike the other two branches, the intro branch leaves the click flag in
                    // MySave as it is.
                    case "2":
                        MySave.setType(This, "bookIntro");
                        MySave.setGroupPosition(This, group);
                        MySave.setTitle(This, bookNames.get(group) + getString(R.string.blank) + getString(R.string.bookIntro));
                        bottom_title.setText(MySave.getTitle(This));

                        ViewPagerBottomSheet bottomSheet2 = new ViewPagerBottomSheet();
                        bottomSheet2.show(getSupportFragmentManager(), bottomSheet2.getTag());
                        break;
                }
            });

            // Deletes the one entry matching its title, sub value and type for the selected book,
            // then refresh_history reloads every list from the database.
            delete.setOnClickListener(v12 -> {
                BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(This);
                bookmarkSQLHelper.deleteHistory(MySave.getSelectBook(This), arrayTitle[section][row], arraySubTitle[section][row], arrayType[section][row]);
                bookmarkSQLHelper.close();
                refresh_history();
            });

            String cur_title = getTitle.get(Integer.parseInt(arrayTitle[section][row]) - 1).replaceAll("\"", "");

            switch (arrayType[section][row]) {
                case "0":
                    type_history.setText(getString(R.string.content));
                    // Content entries show the book title with the sub value appended directly,
                    // without a separator.
                    String cur_title_content = cur_title + arraySubTitle[section][row];
                    title_history.setText(cur_title_content);
                    break;
                case "1":
                    type_history.setText(getString(R.string.bookClass));
                    title_history.setText(cur_title);
                    break;
                case "2":
                    type_history.setText(getString(R.string.bookIntro));
                    title_history.setText(cur_title);
                    break;
            }

            content_history.setText(arrayContent[section][row]);

            return v;
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            return 0;
        }

        @Override
        public int getSectionHeaderItemViewType(int section) {
            return 0;
        }

        /**
         * Header text comes from the section's date string split on "-": parts 1 and 2 are parsed
         * as integers, so "07" becomes 7; a value with fewer than three parts or non-numeric parts
         * throws.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(This).inflate(R.layout.header_view, parent, false);
            header_history = v.findViewById(R.id.header);
            String[] s = dateSetArray.get(section).split("-");
            header_history.setText(getString(R.string.date, Integer.parseInt(s[1]), Integer.parseInt(s[2])));
            return v;
        }
    }

    /**
     * Search button handler; both branches filter copies so the full lists remain for the next
     * search.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clickSearch) {
            ArrayList<String> copyTitle = new ArrayList<>(title);
            ArrayList<String> copyTitle_orig = new ArrayList<>(title_orig);
            ArrayList<String> copyType = new ArrayList<>(type);
            ArrayList<String> copyContent = new ArrayList<>(content);
            ArrayList<String> copyNumber = new ArrayList<>(number);

            String searchStr = search.getText().toString().toLowerCase();
            // An entry is kept only if its title, text and type label together contain every
            // whitespace-separated word, ignoring case; an empty search yields the word "", which
            // every string contains, so nothing is removed.
            String[] words = searchStr.split("\\s+");

            // Collect every entry that misses any of the search words
            ArrayList<Integer> array_remove = new ArrayList<>();
            for (String word : words) {
                for (int j = 0; j < copyType.size(); j++) {
                    String array_title_content = copyTitle.get(j) + copyContent.get(j);
                    switch (copyType.get(j)) {
                        case "0":
                            array_title_content += getString(R.string.content);
                            if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                            break;
                        case "1":
                            array_title_content += getString(R.string.footNote);
                            if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                            break;
                        case "2":
                            array_title_content += getString(R.string.Bead);
                            if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                            break;
                    }
                }
            }

            // An index missing several words is recorded once per word; the LinkedHashSet removes
            // duplicates and the sort orders them, e.g. [4, 1, 4] becomes [1, 4].
            LinkedHashSet<Integer> array_set = new LinkedHashSet<>(array_remove);
            ArrayList<Integer> array_remove_sort = new ArrayList<>(array_set);
            Collections.sort(array_remove_sort);
            // Removal runs from the highest index down so earlier removals do not shift the
            // positions still to be removed; the int cast selects remove(int index) instead of
            // remove(Object), which would look for an equal element.
            for (int j = array_remove_sort.size() - 1; j >= 0; j--) {
                copyTitle.remove((int) array_remove_sort.get(j));
                copyTitle_orig.remove((int) array_remove_sort.get(j));
                copyType.remove((int) array_remove_sort.get(j));
                copyContent.remove((int) array_remove_sort.get(j));
                copyNumber.remove((int) array_remove_sort.get(j));
            }

            BookMarkListViewAdapter adapter = new BookMarkListViewAdapter(This, copyTitle, copyTitle_orig, copyType, copyContent, copyNumber, bottom_title);
            bookmarkListView.setAdapter(adapter);
            bookmarkListView.setFastScrollEnabled(true);
            MyTool.hideKeyBoard(This);
        } else if (v.getId() == R.id.clickHistory) {
            // The copies are shallow: the inner row lists stay shared, which is harmless because
            // only the outer lists are shortened.
            ArrayList<ArrayList<String>> copyHistory = new ArrayList<>(getHistory);
            ArrayList<ArrayList<String>> copyHistoryContent = new ArrayList<>(getHistoryContent);
            ArrayList<Integer> array_remove = new ArrayList<>();

            String searchStr = search_history.getText().toString().toLowerCase();
            String[] words = searchStr.split("\\s+");
            for (String word : words) {
                for (int j = 0; j < copyHistoryContent.size(); j++) {
                    // History entries match against their text and title, plus the sub value for
                    // type "0", plus the type label; the same all-words rule and reverse index
                    // removal apply.
                    String array_title_content = copyHistoryContent.get(j).get(1) + getTitle.get(Integer.parseInt(copyHistoryContent.get(j).get(2)) - 1).replaceAll("\"", "");
                    switch (copyHistoryContent.get(j).get(4)) {
                        case "0":
                            array_title_content += copyHistoryContent.get(j).get(3);
                            array_title_content += getString(R.string.content);
                            if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                            break;
                        case "1":
                            array_title_content += getString(R.string.bookClass);
                            if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                            break;
                        case "2":
                            array_title_content += getString(R.string.bookIntro);
                            if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                            break;
                    }
                }
            }

            LinkedHashSet<Integer> array_set = new LinkedHashSet<>(array_remove);
            ArrayList<Integer> array_remove_sort = new ArrayList<>(array_set);
            Collections.sort(array_remove_sort);
            for (int j = array_remove_sort.size() - 1; j >= 0; j--) {
                copyHistory.remove((int) array_remove_sort.get(j));
                copyHistoryContent.remove((int) array_remove_sort.get(j));
            }

            // setHistoryListView installs a new adapter for the filtered rows; the notify call
            // then targets that new adapter.
            setHistoryListView(copyHistory, copyHistoryContent);
            sectionAdapter.notifyDataSetChanged();
            MyTool.hideKeyBoard(This);
        }
    }

    /**
     * The text watcher left-aligns the hint area once text exists and centres it when empty.
     */
    public void setSearch() {
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    search.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else search.setGravity(Gravity.CENTER);
            }
        });
        // The keyboard's search action runs the same filter as the bookmark search button;
        // returning true consumes the action, and any other action returns false so the default
        // handling still runs.
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ArrayList<String> copyTitle = new ArrayList<>(title);
                ArrayList<String> copyTitle_orig = new ArrayList<>(title_orig);
                ArrayList<String> copyType = new ArrayList<>(type);
                ArrayList<String> copyContent = new ArrayList<>(content);
                ArrayList<String> copyNumber = new ArrayList<>(number);
                String searchStr = search.getText().toString().toLowerCase();
                String[] words = searchStr.split("\\s+");

                ArrayList<Integer> array_remove = new ArrayList<>();
                for (String word : words) {
                    for (int j = 0; j < copyType.size(); j++) {
                        String array_title_content = copyTitle.get(j) + copyContent.get(j);
                        switch (copyType.get(j)) {
                            case "0":
                                array_title_content += getString(R.string.content);
                                if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                                break;
                            case "1":
                                array_title_content += getString(R.string.footNote);
                                if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                                break;
                            case "2":
                                array_title_content += getString(R.string.Bead);
                                if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                                break;
                        }
                    }
                }

                LinkedHashSet<Integer> array_set = new LinkedHashSet<>(array_remove);
                ArrayList<Integer> array_remove_sort = new ArrayList<>(array_set);
                Collections.sort(array_remove_sort);
                for (int j = array_remove_sort.size() - 1; j >= 0; j--) {
                    copyTitle.remove((int) array_remove_sort.get(j));
                    copyTitle_orig.remove((int) array_remove_sort.get(j));
                    copyType.remove((int) array_remove_sort.get(j));
                    copyContent.remove((int) array_remove_sort.get(j));
                    copyNumber.remove((int) array_remove_sort.get(j));
                }

                BookMarkListViewAdapter adapter = new BookMarkListViewAdapter(This, copyTitle, copyTitle_orig, copyType, copyContent, copyNumber, bottom_title);
                bookmarkListView.setAdapter(adapter);
                bookmarkListView.setFastScrollEnabled(true);
                MyTool.hideKeyBoard(This);
                return true;
            }
            return false;
        });
    }

    /**
     * Same setup as setSearch for the history field; its search action repeats the clickHistory
     * filter.
     */
    private void setSearch_history() {
        search_history.setSingleLine(true);
        search_history.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    search_history.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else search_history.setGravity(Gravity.CENTER);
            }
        });
        search_history.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ArrayList<ArrayList<String>> copyHistory = new ArrayList<>(getHistory);
                ArrayList<ArrayList<String>> copyHistoryContent = new ArrayList<>(getHistoryContent);

                ArrayList<Integer> array_remove = new ArrayList<>();

                String searchStr = search_history.getText().toString().toLowerCase();
                String[] words = searchStr.split("\\s+");
                for (String word : words) {
                    for (int j = 0; j < copyHistoryContent.size(); j++) {
                        String array_title_content = copyHistoryContent.get(j).get(1);
                        array_title_content += getTitle.get(Integer.parseInt(copyHistoryContent.get(j).get(2)) - 1).replaceAll("\"", "");
                        switch (copyHistoryContent.get(j).get(4)) {
                            case "0":
                                array_title_content += copyHistoryContent.get(j).get(3);
                                array_title_content += getString(R.string.content);
                                if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                                break;
                            case "1":
                                array_title_content += getString(R.string.bookClass);
                                if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                                break;
                            case "2":
                                array_title_content += getString(R.string.bookIntro);
                                if (!array_title_content.toLowerCase().contains(word)) array_remove.add(j);
                                break;
                        }
                    }
                }

                LinkedHashSet<Integer> array_set = new LinkedHashSet<>(array_remove);
                ArrayList<Integer> array_remove_sort = new ArrayList<>(array_set);
                Collections.sort(array_remove_sort);
                for (int j = array_remove_sort.size() - 1; j >= 0; j--) {
                    copyHistory.remove((int) array_remove_sort.get(j));
                    copyHistoryContent.remove((int) array_remove_sort.get(j));
                }

                setHistoryListView(copyHistory, copyHistoryContent);
                sectionAdapter.notifyDataSetChanged();
                MyTool.hideKeyBoard(This);
                return true;
            }
            return false;
        });
    }

    /**
     * Asks for confirmation, then deletes every bookmark of the selected book and empties the
     * lists the adapter holds; the isFinishing check keeps a dialog from being shown on an
     * activity that is going away.
     */
    public void clear(View v) {
        if (!This.isFinishing()) {
            new AlertDialog.Builder(This).setTitle(getString(R.string.clear_check)).setPositiveButton(R.string.OK, (dialog, which) -> {
                MyTool.sendEvent(This, getString(R.string.bookmark), getString(R.string.bookmark), getString(R.string.clear));

                BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(This);
                bookmarkSQLHelper.deleteBookMark(MySave.getSelectBook(This));
                bookmarkSQLHelper.close();

                title.clear();
                title_orig.clear();
                type.clear();
                content.clear();
                number.clear();

                // The adapter is handed the same, now empty, lists and reattached so the view
                // redraws without rows.
                adapter.refresh(title, title_orig, type, content, number);
                bookmarkListView.setAdapter(adapter);
            }).setNegativeButton(R.string.pickerview_cancel, null).show();
        }
    }

    /**
     * Flips the edit mode: the clear button is visible only while editing and the label shows
     * complete instead of edit.
     */
    public void edit(View v) {
        if (isEdit) {
            clear.setVisibility(View.INVISIBLE);
            edit.setText(getString(R.string.edit));
        } else {
            clear.setVisibility(View.VISIBLE);
            edit.setText(getString(R.string.complete));
        }
        isEdit = !isEdit;
    }

    /**
     * Clears reading progress on the server after confirmation, sending plan_num "0" and an MD5
     * digest of "0##" followed by the user id.
     */
    public void clear_read(View v) {
        if (!This.isFinishing()) {
            new AlertDialog.Builder(This).setTitle(getString(R.string.clear_check)).setPositiveButton(R.string.OK, (dialog, which) -> {
                String user_id = MySave.getUserId(This);
                HashMap<String, String> map = new HashMap<>();
                map.put("plan_num", "0");
                map.put("user_id", user_id);
                map.put("_auth", MyTool.MD5("0##" + user_id));

                SyncTask syncTask = new SyncTask(This, Config.clrPlan, map, new SyncTask.CallBack() {
                    @Override
                    public void onComplete(JSONObject json) {
                        // Only a true status clears the stored read data and pending items and
                        // reloads the counts; a false status leaves everything unchanged.
                        if (json.optBoolean("status")) {
                            MyTool.sendEvent(This, getString(R.string.bookmark), getString(R.string.count), getString(R.string.clear));
                            MySave.clearReadData(This);
                            MySave.clearWait(This);

                            setCountView();
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        MyTool.showToast(This, getString(R.string.download_no_internet));
                    }

                    // On failure the local data is still cleared, but setCountView is not called,
                    // so the panel keeps its old numbers until reloaded.
                    @Override
                    public void onFail() {
                        MySave.clearReadData(This);
                        MySave.clearWait(This);
                    }
                });
                syncTask.execute();
            }).setNegativeButton(R.string.pickerview_cancel, null).show();
        }
    }

    /**
     * Deletes all history of the selected book after confirmation, empties both history lists, and
     * rebuilds the section list, which then has no sections.
     */
    public void clear_history(View v) {
        if (!This.isFinishing()) {
            new AlertDialog.Builder(This).setTitle(getString(R.string.clear_check)).setPositiveButton(R.string.OK, (dialog, which) -> {
                MyTool.sendEvent(This, getString(R.string.bookmark), getString(R.string.browse), getString(R.string.clear));

                BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(This);
                bookmarkSQLHelper.deleteHistory(MySave.getSelectBook(This));
                bookmarkSQLHelper.close();

                clear_history();
                setHistoryListView(getHistory, getHistoryContent);
            }).setNegativeButton(R.string.pickerview_cancel, null).show();
        }
    }

    /**
     * Full reload after a single deletion: selectBook also re-reads the bookmark rows into
     * getBookmark but does not rebuild the bookmark lists, so only the history panel changes.
     */
    public void refresh_history(){
        clear_history();
        selectBook();
        setHistoryListView(getHistory, getHistoryContent);
    }

    public void edit_history(View v) {
        if (isHistoryEdit) {
            clear_history.setVisibility(View.INVISIBLE);
            edit_history.setText(getString(R.string.edit));
        } else {
            clear_history.setVisibility(View.VISIBLE);
            edit_history.setText(getString(R.string.complete));
        }
        isHistoryEdit = !isHistoryEdit;
    }

    /**
     * Re-selects this tab, shows the floating bar once something has been opened, reloads
     * bookmarks if a fragment changed them, and syncs the play icon with the shared player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // setNavigationView stored R.id.bookmark, which has no case in the selection listener, so
        // selecting it here starts no activity.
        navigationView.setSelectedItemId(MySave.getBottomID(This));
        MyTool.changeOrientation(This);

        if (MySave.getClick(This)) {
            float_bar.setVisibility(View.VISIBLE);
            bottom_title.setText(MySave.getTitle(This));
        }

        // The foot-note flag is handled alone; if the other flags are also raised they stay set
        // and cause one more refresh on the next resume.
        if (FootNoteFragment.updateBookmark) {
            refresh();
            FootNoteFragment.updateBookmark = false;
        } else if (BeadFragment.updateBookmark || QuoteFragment.updateBookmark) {
            refresh();
            BeadFragment.updateBookmark = false;
            QuoteFragment.updateBookmark = false;
        }

        if (ReadActivity.player != null) {
            if (ReadActivity.player.isPlaying()) {
                play.setImageResource(R.mipmap.pause);
            } else play.setImageResource(R.mipmap.play);
        } else play.setImageResource(R.mipmap.play);
    }

    /**
     * Each other tab stores its id, starts its activity and finishes this one, so only one tab
     * activity stays on the back stack.
     */
    private void setNavigationView() {
        navigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.data:
                    MySave.setBottomID(This, R.id.data);
                    startActivity(new Intent(This, DataActivity.class));
                    This.finish();
                    break;
                case R.id.read:
                    MySave.setBottomID(This, R.id.read);
                    startActivity(new Intent(This, ReadActivity.class));
                    This.finish();
                    break;
                case R.id.search:
                    MySave.setBottomID(This, R.id.search);
                    startActivity(new Intent(This, SearchActivity.class));
                    This.finish();
                    break;
                case R.id.setting:
                    MySave.setBottomID(This, R.id.setting);
                    startActivity(new Intent(This, SettingActivity.class));
                    This.finish();
                    break;
            }
            return true;
        });
        // An empty reselection listener means tapping the current tab does nothing instead of
        // calling the selection listener.
        navigationView.setOnNavigationItemReselectedListener(item -> {
        });
        MyTool.disableShiftMode(navigationView);
        MySave.setBottomID(This, R.id.bookmark);
    }

    /**
     * Debounced opening of the bottom sheet; elapsedRealtime is used because it does not change
     * when the wall clock is adjusted.
     */
    private void onClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < Config.DELAY_TIME)
            return;

        ViewPagerBottomSheet bottomSheet = new ViewPagerBottomSheet();
        bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Plays, pauses or resumes audio for the position stored in MySave. group and chapter are
     * 1-based here, and the 0-based values are also saved as the past position. The cache file
     * name is the language string, the dash string and a name from transChapter or transChild;
     * only bookClass and bookContent have files, and any other type shows the download error.
     */
    private void setPlayer() {
        String type = MySave.getType(This);
        int group = MySave.getGroupPosition(This) + 1;
        int chapter = MySave.getChildPosition(This) + 1;

        MySave.setPastGroup(This, group - 1);
        MySave.setPastChild(This, chapter - 1);

        String dash = getString(R.string.dash);

        String language;
        if (MySave.getSelectBook(This) < 4)
            language = getString(R.string.url_language_zho);
        else language = getString(R.string.url_language_eng);

        if (type.equals("bookClass"))
            file = new File(getExternalCacheDir(), language + dash + getString(R.string.outline_mp3, MyTool.transChapter(group)));
        else if (type.equals("bookContent"))
            file = new File(getExternalCacheDir(), language + dash + getString(R.string.bible_mp3, MyTool.transChild(group, chapter), ReadActivity.englishBook.get(group - 1).replaceAll("\"", "")));
        else file = null;

        if (file != null) {
            // A missing file is downloaded first; the callback is setPlayer itself, so once the
            // download finishes this method runs again and finds the file.
            if (!file.exists()) {
                DownloadTask downloadTask = new DownloadTask(This, language, group, chapter, this::setPlayer);
                downloadTask.execute(type, file.getName().replaceAll(language + dash, ""));
            } else {
                try {
                    // With no player, a new one is built for this file and prepared synchronously;
                    // the prepared listener seeks to any saved position and starts. An existing
                    // player is only paused or resumed, and its data source is not changed here.
                    if (ReadActivity.player == null) {
                        ReadActivity.player = new MediaPlayer();
                        ReadActivity.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        ReadActivity.player.setDataSource(file.toString());
                        ReadActivity.player.setOnPreparedListener(mp -> {
                            if (type.equals("bookClass")) {
                                // Saved positions are keyed by language, dash and group plus "+0"
                                // for bookClass or "+" and the chapter for bookContent, so group 5
                                // chapter 3 gives the language, the dash and "5+3". The saved
                                // value is cleared after use, so a position is restored only once,
                                // and 0 means start from the beginning.
                                String pastKey = language + dash + group + "+0";
                                int lastPlay = MySave.getLastPlay(This, pastKey);

                                if (lastPlay != 0)
                                    ReadActivity.player.seekTo(lastPlay);
                                MySave.clearLastPlay(This, pastKey);
                            }
                            else if (type.equals("bookContent")) {
                                String pastKey = language + dash + group + "+" + chapter;
                                int lastPlay = MySave.getLastPlay(This, pastKey);

                                if (lastPlay != 0)
                                    ReadActivity.player.seekTo(lastPlay);
                                MySave.clearLastPlay(This, pastKey);
                            }

                            ReadActivity.player.start();
                            play.setImageResource(R.mipmap.pause);
                        });
                        ReadActivity.player.prepare();
                    } else if (ReadActivity.player.isPlaying()) {
                        ReadActivity.player.pause();
                        play.setImageResource(R.mipmap.play);
                    } else if (!ReadActivity.player.isPlaying()) {
                        if (type.equals("bookClass")) {
                            String pastKey = language + dash + group + "+0";
                            int lastPlay = MySave.getLastPlay(This, pastKey);

                            if (lastPlay != 0)
                                ReadActivity.player.seekTo(lastPlay);
                            MySave.clearLastPlay(This, pastKey);
                        }
                        else if (type.equals("bookContent")) {
                            String pastKey = language + dash + group + "+" + chapter;
                            int lastPlay = MySave.getLastPlay(This, pastKey);

                            if (lastPlay != 0)
                                ReadActivity.player.seekTo(lastPlay);
                            MySave.clearLastPlay(This, pastKey);
                        }

                        ReadActivity.player.start();
                        play.setImageResource(R.mipmap.pause);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ReadActivity.player.release();
                    ReadActivity.player = null;
                    play.setImageResource(R.mipmap.play);
                }
            }
        } else {
            MyTool.showDialog(This, getString(R.string.download_error), "");
            play.setImageResource(R.mipmap.play);
        }
    }

    /**
     * A long press on play stops playback only while audio is playing, clears the saved position
     * for the current key so the next play starts from the beginning, then releases and clears the
     * shared player. Returning true consumes the long press so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.play) {
            if (ReadActivity.player != null && ReadActivity.player.isPlaying()) {
                String type = MySave.getType(This);
                int group = MySave.getGroupPosition(This) + 1;
                int chapter = MySave.getChildPosition(This) + 1;

                MySave.setPastGroup(This, group - 1);
                MySave.setPastChild(This, chapter - 1);

                String dash = getString(R.string.dash);

                String language;
                if (MySave.getSelectBook(This) < 4)
                    language = getString(R.string.url_language_zho);
                else language = getString(R.string.url_language_eng);

                if (type.equals("bookClass")) {
                    String pastKey = language + dash + group + "+0";
                    MySave.clearLastPlay(This, pastKey);
                }
                else if (type.equals("bookContent")) {
                    String pastKey = language + dash + group + "+" + chapter;
                    MySave.clearLastPlay(This, pastKey);
                }

                play.setImageResource(R.mipmap.play);
                ReadActivity.player.stop();
                ReadActivity.player.release();
                ReadActivity.player = null;
            }
        }
        return true;
    }

    /**
     * Takes a View so it can serve as a click handler; all logic is in setPlayer.
     */
    public void play(View v) {
        setPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back returns to ReadActivity and finishes this screen instead of leaving the app; only the
     * first event of a press (repeat count 0) does this, so holding the key does not start several
     * activities.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(This, ReadActivity.class));
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
