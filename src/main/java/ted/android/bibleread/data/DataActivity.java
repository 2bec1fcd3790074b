/*
 * Shows a four-tab data screen, switched by a segment control: reading-plan progress, a filterable
 * footnote list, a word search over the database, and a web page for video. onCreate binds the
 * views and wiring, then MyTask loads the selected book's rows off the UI thread and builds the
 * lists afterwards on the UI thread. The book row in bookData is shared state: its columns name
 * the tables used for titles, footnotes, important data and search words, and an empty column
 * turns that feature off. A floating bar opens a bottom sheet, and the play button drives the
 * MediaPlayer held statically in ReadActivity. The bottom navigation replaces this activity with
 * another one.
 */
package ted.android.bibleread.data;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.bookmark.BookMarkActivity;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.read.ViewPagerBottomSheet;
import ted.android.bibleread.search.SearchActivity;
import ted.android.bibleread.setting.SettingActivity;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.CustomFontTextView;
import ted.android.bibleread.tool.DownloadTask;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;
import ted.android.bibleread.tool.SyncTask;
import ted.android.bibleread.tool.VideoEnabledWebChromeClient;
import ted.android.bibleread.tool.VideoEnabledWebView;

/**
 * Taps on the two search buttons come through onClick(View), and a long press on the play button
 * comes through onLongClick.
 */
public class DataActivity extends AppCompatActivity implements View.OnClickListener,View.OnLongClickListener
{
    /**
     * Tapping either of these runs the same search as pressing the keyboard search action in the
     * matching text box.
     */
    View clickFootnote,clickSearch;

    ListView footnoteListView,searchListView;
    RelativeLayout footnoteView,searchView,videoView;
    EditText footnote_search,search_search;

    VideoEnabledWebView videoWebView;
    VideoEnabledWebChromeClient client;

    BottomNavigationView navigationView;
    SegmentControl control;

    /**
     * Row of the selected book, filled by selectBook. Index 2 names the chapter-title table, 13
     * the footnote table, 14 the important-data table and 17 the search-word table. It stays an
     * empty list until MyTask has run, so anything that reads index 13 or 17 must run after
     * loading.
     */
    ArrayList<String> bookData = new ArrayList<>();
    /**
     * Parallel to index_footnote: position i holds the display text, and index_footnote holds the
     * "+"-joined key for the same footnote. Any filter must remove entries from both lists at the
     * same positions.
     */
    ArrayList<String> content_footnote = new ArrayList<>();
    ArrayList<String> index_footnote = new ArrayList<>();
    /**
     * Word list shown in searchListView, rebuilt in place by setSearchList. Its item-click handler
     * reads words from this list by position.
     */
    ArrayList<String> content_search = new ArrayList<>();

    /**
     * Empties the list in place so setSearchList can refill the same object instead of appending
     * to the old results.
     */
    private void search_clear()
    {
        content_search.clear();
    }



    /**
     * Holds the activity as a context for lambdas and anonymous classes, where this would
     * otherwise mean the inner object.
     */
    AppCompatActivity This = this;

    /**
     * Created and shown by MyTask.onPreExecute, dismissed in onPostExecute.
     */
    ProgressDialog dialog;



    @Override
    public void onRestart()
    {
        super.onRestart();



        // Starts the eight progress syncs again, so the numbers are current when the user comes
        // back to this screen.
        setDateView();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the theme must be set before setContentView, and init must bind the view
        // fields before setWebView, setNavigationView and setSegmentControl use them.
        super.onCreate(savedInstanceState);
        setTheme(MyTool.changeStyle(This,"main"));
        setContentView(R.layout.activity_data);

        MyTool.sendEvent(This,getString(R.string.data),getString(R.string.schedule),getString(R.string.schedule));

        init();
        setWebView();
        setNavigationView();
        setSegmentControl();

        // Started last, because onPostExecute fills views that init has already bound.
        new MyTask().execute();
    }



    /**
     * Loads the data behind a dialog the user cannot cancel, so the lists cannot be touched before
     * bookData and the data tables are filled.
     */
    private class MyTask extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute()
        {
            dialog = new ProgressDialog(This);
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.loading));
            dialog.setMessage(getString(R.string.wait));
            dialog.show();
        }



        @Override
        protected Void doInBackground(Void... arg0)
        {
            // Only starts the SyncTasks; their callbacks fill the progress views later.
            setDateView();
            // The database reads run here on the background thread.
            selectBook();

            return null;
        }



        @Override
        protected void onPostExecute(Void result)
        {
            // These must run after selectBook, because they read footnoteData, titleData and
            // searchData. At first, searchData is the whole search-word table.
            setFootNoteList();
            setFootNoteSearch();
            setSearchList(searchData);
            setSearchSearch();

            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
    }



    /**
     * 初始化介面
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init()
    {
        // Binds every view field. Later setup methods assume all of these are already set.
        navigationView = findViewById(R.id.navigationView);
        control = findViewById(R.id.segment_control);
        dateView = findViewById(R.id.dateView);

        footnote_search = findViewById(R.id.footnote_search);
        footnoteView = findViewById(R.id.footnoteView);
        clickFootnote = findViewById(R.id.clickFootnote);
        clickSearch = findViewById(R.id.clickSearch);
        clickFootnote.setOnClickListener(this);
        clickSearch.setOnClickListener(this);

        search_search = findViewById(R.id.search_search);
        searchView = findViewById(R.id.searchView);

        videoView = findViewById(R.id.videoView);
        videoWebView = findViewById(R.id.videoWebView);

        footnoteListView = findViewById(R.id.footnoteListView);
        searchListView = findViewById(R.id.searchListView);

        float_bar = findViewById(R.id.float_bar);
        bottom_title = findViewById(R.id.bottom_title);
        // Records Y on finger down and compares it on finger up. A swipe up, a swipe down or a
        // plain tap all call onClick(), which opens the bottom sheet. Returning true consumes the
        // DOWN event, so the UP event also reaches this listener.
        float_bar.setOnTouchListener((v, event) ->
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    y = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float Y = event.getY();
                    if(y>Y)
                    {
                        onClick();
                    }
                    else
                    {
                        onClick();
                    }
                    break;
            }
            return true;
        });




        // Four plan blocks, each with a progress bar and text for class 0 (the old views) and
        // class 1 (the new views), filled by setDateView.
        old_progress1 = findViewById(R.id.old_progress1);
        new_progress1 = findViewById(R.id.new_progress1);
        progress1 = findViewById(R.id.progress1);
        read_old1 = findViewById(R.id.read_old1);
        read_new1 = findViewById(R.id.read_new1);
        start1 = findViewById(R.id.start1);

        old_progress2 = findViewById(R.id.old_progress2);
        new_progress2 = findViewById(R.id.new_progress2);
        progress2 = findViewById(R.id.progress2);
        read_old2 = findViewById(R.id.read_old2);
        read_new2 = findViewById(R.id.read_new2);
        start2 = findViewById(R.id.start2);

        old_progress3 = findViewById(R.id.old_progress3);
        new_progress3 = findViewById(R.id.new_progress3);
        progress3 = findViewById(R.id.progress3);
        read_old3 = findViewById(R.id.read_old3);
        read_new3 = findViewById(R.id.read_new3);
        start3 = findViewById(R.id.start3);

        old_progress4 = findViewById(R.id.old_progress4);
        new_progress4 = findViewById(R.id.new_progress4);
        progress4 = findViewById(R.id.progress4);
        read_old4 = findViewById(R.id.read_old4);
        read_new4 = findViewById(R.id.read_new4);
        start4 = findViewById(R.id.start4);



        play = findViewById(R.id.play);
        // Long press stops playback; a normal press is handled by the public play(View) method.
        play.setOnLongClickListener(this);
    }



    RelativeLayout float_bar;
    TextView bottom_title;
    public ImageView play;
    /**
     * Y position of the last finger-down on the floating bar.
     */
    float y;
    /**
     * Time in elapsedRealtime of the last bottom sheet opened, used by onClick() to drop repeated
     * taps.
     */
    long lastClickTime;
    /**
     * Audio file chosen by setPlayer for the current outline or chapter.
     */
    File file;



    /**
     * allData holds every book row, titleData the chapter-title rows, footnoteData the footnote
     * rows, and searchData the rows listed on the search tab.
     */
    ArrayList<ArrayList<String>> allData = new ArrayList<>();
    ArrayList<ArrayList<String>> titleData = new ArrayList<>();
    ArrayList<ArrayList<String>> footnoteData = new ArrayList<>();
    ArrayList<ArrayList<String>> searchData = new ArrayList<>();



    /**
     * Reads the selected book's row, then its tables. The footnote and search tables are read only
     * when columns 13 and 17 are not blank; otherwise those lists stay empty. The helper is closed
     * after the reads.
     */
    private void selectBook()
    {
        SQLHelper sql = new SQLHelper(This);

        allData = sql.selectBook();

        // The saved selection is used directly as an index, so it must be within allData's size.
        bookData = allData.get(MySave.getSelectBook(This));

        titleData = sql.getData(bookData.get(2));
        if(!bookData.get(13).trim().isEmpty())
        {
            footnoteData = sql.getData(bookData.get(13));
        }
        if(!bookData.get(17).trim().isEmpty())
        {
            searchData = sql.getData(bookData.get(17));
        }

        sql.close();
    }



    @Override
    public void onClick(View v)
    {
        // The footnote button filters the lists already in memory; the search button runs a new
        // database query.
        switch(v.getId())
        {
            case R.id.clickFootnote:
                // A blank column 13 means the book has no footnote table.
                if(bookData.get(13).trim().isEmpty())
                {
                    MyTool.showToast(This,getString(R.string.no_search_data));
                }
                else
                {
                    MyTool.sendEvent(This,getString(R.string.data),getString(R.string.important_footnote),footnote_search.getText().toString());

                    // Filters copies, so content_footnote and index_footnote keep the full set for
                    // the next filter.
                    ArrayList<String> tempTitle = new ArrayList<>(content_footnote);
                    ArrayList<String> tempIndex = new ArrayList<>(index_footnote);

                    //我们搜索传过来的关键字（搜索框输入的关键字）
                    String filterWord = footnote_search.getText().toString().toLowerCase();
                    // Each word separated by whitespace must appear in an entry for it to be kept.
                    // For example, with entries ["gen 1 light","exo 2 water"] and query "gen
                    // water", "gen" marks index 1 and "water" marks index 0, so the result is
                    // empty. An empty query splits to [""], and every string contains "", so
                    // nothing is removed.
                    String[] filterList = filterWord.split("\\s+");
                    ArrayList al = new ArrayList();

                    for(String filter : filterList)
                    {
                        //循环数据源
                        for(int i=0;i<tempTitle.size();i++)
                        {
                            //当前条目小写
                            String titleDataLow = tempTitle.get(i).toLowerCase();
                            //关键字是否包含在条目title内
                            if(!titleDataLow.contains(filter))
                            {
                                //不包含就将其index添加到待移除列表中
                                al.add(i);
                            }
                        }
                    }

                    // An index can fail more than one term and be marked several times; the set
                    // keeps only one copy of each.
                    if(al != null && al.size() > 0)
                    {

                        //去掉重复的index
                        LinkedHashSet h = new LinkedHashSet(al);

                        //过滤后要使用的列表
                        ArrayList filterList2 = new ArrayList(h);
                        //从小到大排序，一会要反着移除值
                        Collections.sort(filterList2);

                        //移除过滤后的列表中多余的数据，让其在数据源中的条目等于列表的数据
                        for(int j=filterList2.size()-1;j>=0;j--)
                        {
                            // remove(Object) takes out the first element equal to the value found
                            // at that index, and the same is done in the parallel index list.
                            tempTitle.remove(tempTitle.get((int)filterList2.get(j)));
                            tempIndex.remove(tempIndex.get((int)filterList2.get(j)));
                        }
                    }

                    // Builds a new adapter and a new click listener, so that taps read the
                    // filtered tempTitle and tempIndex rather than the full lists.
                    SearchListViewAdapter adapter = new SearchListViewAdapter(This,footnoteListView,tempTitle,false,null,"");
                    footnoteListView.setAdapter(adapter);
                    footnoteListView.setFastScrollEnabled(true);

                    footnoteListView.setOnItemClickListener((parent, view12, position, id) -> {

                        MyTool.sendEvent(This,getString(R.string.data),getString(R.string.important_footnote),tempTitle.get(position));

                        Intent intent = new Intent(This,ImportantActivity.class);
                        intent.putExtra("title",tempTitle.get(position));
                        // The key opens the footnote in ImportantActivity; the display title goes
                        // with it.
                        intent.putExtra("index",tempIndex.get(position));
                        intent.putExtra("sub_title",getString(R.string.important_footnote));

                        startActivity(intent);
                    });


                    MyTool.hideKeyBoard(This);
                }
                break;
            case R.id.clickSearch:
                if(bookData.get(17).trim().isEmpty())
                {
                    MyTool.showToast(This,getString(R.string.no_search_data));
                }
                else
                {
                    MyTool.sendEvent(This,getString(R.string.data),getString(R.string.search_word),search_search.getText().toString());

                    SQLHelper sql = new SQLHelper(This);
                    // The query runs on the UI thread with the trimmed text, and its rows replace
                    // the current word list.
                    setSearchList(sql.searchData(bookData.get(17),search_search.getText().toString().trim()));
                    sql.close();

                    MyTool.hideKeyBoard(This);
                }
                break;
        }
    }



    /**
     * For each footnote row, column 2 is a 1-based chapter number into titleData. For example, "3"
     * reads titleData.get(2), and that row's column 3, with double quotes removed, is the chapter
     * name. The method appends and runs once from onPostExecute; a second call would add every
     * entry again. A non-numeric column 2 throws NumberFormatException.
     */
    private void setFootNoteList()
    {
        for(int i=0;i<footnoteData.size();i++)
        {
            String chapter = titleData.get(Integer.parseInt(footnoteData.get(i).get(2))-1).get(3).replaceAll("\"","");

            content_footnote.add(getString(R.string.footnote_list_item,footnoteData.get(i).get(1),chapter,footnoteData.get(i).get(3),footnoteData.get(i).get(4),footnoteData.get(i).get(6)));

            // Key format is col2+col3+col4+col5+col6 joined with "+", built at the same position
            // as the display text.
            index_footnote.add(footnoteData.get(i).get(2) + "+" + footnoteData.get(i).get(3) + "+" + footnoteData.get(i).get(4) + "+" + footnoteData.get(i).get(5) + "+" + footnoteData.get(i).get(6));
        }

        SearchListViewAdapter adapter = new SearchListViewAdapter(This,footnoteListView,content_footnote,false,null,"");
        footnoteListView.setAdapter(adapter);
        footnoteListView.setFastScrollEnabled(true);

        footnoteListView.setOnItemClickListener((parent, view, position, id) -> {

            MyTool.sendEvent(This,getString(R.string.data),getString(R.string.important_footnote),content_footnote.get(position));

            Intent intent = new Intent(This,ImportantActivity.class);
            intent.putExtra("title",content_footnote.get(position));
            intent.putExtra("index",index_footnote.get(position));
            intent.putExtra("sub_title",getString(R.string.important_footnote));

            startActivity(intent);
        });
    }



    private void setFootNoteSearch()
    {
        // Single line, so the keyboard shows a search action instead of inserting a newline.
        footnote_search.setSingleLine(true);
        footnote_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty box centres the hint text; typed text is aligned to the start.
                if(s.toString().length() > 0)
                {
                    footnote_search.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                }
                else
                {
                    footnote_search.setGravity(Gravity.CENTER);
                }
            }
        });
        footnote_search.setOnEditorActionListener((v, actionId, event) ->
        {
            // Only the search action is handled: it runs the same filter as the footnote button
            // and returns true. Other actions return false so the default handling still happens.
            if(actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                if(bookData.get(13).trim().isEmpty())
                {
                    MyTool.showToast(This,getString(R.string.no_search_data));
                }
                else
                {
                    MyTool.sendEvent(This,getString(R.string.data),getString(R.string.important_footnote),footnote_search.getText().toString());

                    ArrayList<String> tempTitle = new ArrayList<>(content_footnote);
                    ArrayList<String> tempIndex = new ArrayList<>(index_footnote);

                    ArrayList al = new ArrayList();

                    //我们搜索传过来的关键字（搜索框输入的关键字）
                    String filterWord = footnote_search.getText().toString().toLowerCase();
                    String[] filterList = filterWord.split("\\s+");

                    for(String filter : filterList)
                    {
                        //循环数据源
                        for(int i=0;i<tempTitle.size();i++)
                        {
                            //当前条目小写
                            String titleDataLow = tempTitle.get(i).toLowerCase();
                            //关键字是否包含在条目title内
                            if(!titleDataLow.contains(filter))
                            {
                                //不包含就将其index添加到待移除列表中
                                al.add(i);
                            }
                        }
                    }

                    if(al != null && al.size() > 0)
                    {
                        //去掉重复的index
                        LinkedHashSet h = new LinkedHashSet(al);

                        //过滤后要使用的列表
                        ArrayList filterList2 = new ArrayList(h);
                        //从小到大排序，一会要反着移除值
                        Collections.sort(filterList2);


                        //移除过滤后的列表中多余的数据，让其在数据源中的条目等于列表的数据
                        for(int j=filterList2.size()-1;j>=0;j--)
                        {
                            tempTitle.remove(tempTitle.get((int)filterList2.get(j)));
                            tempIndex.remove(tempIndex.get((int)filterList2.get(j)));
                        }
                    }

                    SearchListViewAdapter adapter = new SearchListViewAdapter(This,footnoteListView,tempTitle,false,null,"");
                    footnoteListView.setAdapter(adapter);
                    footnoteListView.setFastScrollEnabled(true);

                    footnoteListView.setOnItemClickListener((parent, view1, position, id) -> {

                        MyTool.sendEvent(This,getString(R.string.data),getString(R.string.important_footnote),tempTitle.get(position));

                        Intent intent = new Intent(This,ImportantActivity.class);
                        intent.putExtra("title",tempTitle.get(position));
                        intent.putExtra("index",tempIndex.get(position));
                        intent.putExtra("sub_title",getString(R.string.important_footnote));

                        startActivity(intent);
                    });


                    MyTool.hideKeyBoard(This);
                }

                return true;
            }
            return false;
        });
    }



    /**
     * Adapter for the word list, replaced on every call to setSearchList.
     */
    SearchListViewAdapter adapter;

    /**
     * Uses column 2 of each row, trimmed, with every backslash removed: the regex "\\\\" matches
     * one backslash, so "a\b" becomes "ab".
     */
    private void setSearchList(ArrayList<ArrayList<String>> data)
    {
        search_clear();

        for(int i=0;i<data.size();i++)
        {
            content_search.add(data.get(i).get(2).trim().replaceAll("\\\\",""));
        }

        adapter = new SearchListViewAdapter(This, searchListView, content_search, false, null, "");
        searchListView.setAdapter(adapter);
        searchListView.setFastScrollEnabled(true);

        searchListView.setOnItemClickListener((parent, view, position, id) ->
        {
            MyTool.sendEvent(This,getString(R.string.data),getString(R.string.search_word),content_search.get(position));

            SQLHelper sql = new SQLHelper(This);
            // Looks up the tapped word in the important-data table named by column 14. The rows
            // are passed to WordsActivity through a Bundle as a Serializable ArrayList.
            ArrayList<ArrayList<String>> data1 = sql.getImportantData(bookData.get(14),content_search.get(position));
            sql.close();

            Intent intent = new Intent(This, WordsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ImportantData", data1);
            bundle.putString("title",content_search.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }



    /**
     * Sets up the search box the same way as setFootNoteSearch, except that its search action
     * queries the database through setSearchList.
     */
    private void setSearchSearch()
    {
        search_search.setSingleLine(true);
        search_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
                if(s.toString().length() > 0)
                {
                    search_search.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                }
                else
                {
                    search_search.setGravity(Gravity.CENTER);
                }
            }
        });
        search_search.setOnEditorActionListener((v, actionId, event) ->
        {
            if(actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                // A blank column 17 means the book has no search-word table.
                if(bookData.get(17).trim().isEmpty())
                {
                    MyTool.showToast(This,getString(R.string.no_search_data));
                }
                else
                {
                    MyTool.sendEvent(This,getString(R.string.data),getString(R.string.search_word),search_search.getText().toString());

                    SQLHelper sql = new SQLHelper(This);
                    setSearchList(sql.searchData(bookData.get(17),search_search.getText().toString().trim()));
                    sql.close();

                    MyTool.hideKeyBoard(This);
                }

                return true;
            }
            return false;
        });
    }



    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView()
    {
        // The client shows this layout instead of the video while no full-screen video is playing.
        View nonVideoLayout = View.inflate(This,R.layout.view_loading_video,null);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);

        client=new VideoEnabledWebChromeClient(videoView,videoLayout,nonVideoLayout,videoWebView)
        {
            // Overridden empty, so page-loading progress is not shown anywhere.
            @Override
            public void onProgressChanged(WebView view,int progress)
            {

            }
        };

        client.setOnToggledFullscreen(fullscreen ->
        {
            // Entering full screen sets the window flags, hides the system bars in immersive mode,
            // and hides the floating bar and bottom navigation so the video covers the screen.
            if(fullscreen)
            {
                WindowManager.LayoutParams attrs=getWindow().getAttributes();
                attrs.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags|=WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        |View.SYSTEM_UI_FLAG_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_IMMERSIVE);

                float_bar.setVisibility(View.GONE);
                navigationView.setVisibility(View.GONE);
            }
            else
            {
                WindowManager.LayoutParams attrs=getWindow().getAttributes();
                attrs.flags&=~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags&=~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);

                // Leaving full screen clears both flags. The floating bar comes back only when
                // MySave.getClick is set, the same rule onResume uses.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                if(MySave.getClick(This))
                {
                    float_bar.setVisibility(View.VISIBLE);
                }
                navigationView.setVisibility(View.VISIBLE);
            }
        });
        videoWebView.setWebChromeClient(client);

        videoWebView.setWebViewClient(new WebViewClient());

        WebSettings settings=videoWebView.getSettings();
        // JavaScript, pop-up windows and DOM storage are switched on for the web page that hosts
        // the video.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load come from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        // The page loads when the activity is created, not when the video tab is first chosen.
        videoWebView.loadUrl(Config.live);
    }



    /**
     * Measures a sample of the widest text expected, the chapter text with "123" plus the percent
     * text with 456, and returns the absolute pixel difference between it and the view's current
     * text. For example, a 300 px sample and 220 px of text give 80.
     */
    private Integer getTextWidth(TextView tv)
    {
        String num = "123";
        String str = getString(R.string.read_chapter,num);
        String str1 = getString(R.string.percent,456);
        str = str + str1;

        TextPaint paint = new TextPaint();
        paint.setTextSize(tv.getTextSize());
        float text_width = paint.measureText(str);
        float source = paint.measureText(tv.getText().toString());
        if(text_width > source)
        {
            return (int)(text_width - source);
        }

        return (int)(source - text_width);
    }

    CustomFontTextView read_old1,read_new1;
    CustomFontTextView read_old2,read_new2;
    CustomFontTextView read_old3,read_new3;
    CustomFontTextView read_old4,read_new4;

    ProgressBar old_progress1,new_progress1;
    ProgressBar old_progress2,new_progress2;
    ProgressBar old_progress3,new_progress3;
    ProgressBar old_progress4,new_progress4;
    Button start1,start2,start3,start4;

    private void setMargin(TextView tv)
    {
        float density = MyTool.getDeviceDensity(This);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tv.getLayoutParams();
        // The left margin is the width difference plus 5 raw pixels; the other three margins are 5
        // dp scaled by density.
        params.setMargins(getTextWidth(tv) + 5,(int)(5 * density),(int)(5 * density),(int)(5 * density));
    }

    RelativeLayout progress1,progress2,progress3,progress4;
    ScrollView dateView;

    /**
     * Builds two parameter sets, class_no 0 and 1, each with _auth set to the MD5 of
     * "class##userId" (for example "0##" followed by the id). It then starts eight requests: four
     * plan URLs for each class, each with its own bar and text view.
     */
    private void setDateView()
    {
        String userId = MySave.getUserId(This);

        String result = 0 + "##" + userId;
        HashMap<String, String> params = new HashMap<>();
        params.put("class_no",0+"");
        params.put("user_id",userId);
        params.put("_auth", MyTool.MD5(result));

        String result1 = 1 + "##" + userId;
        HashMap<String,String> params1 = new HashMap<>();
        params1.put("class_no",1+"");
        params1.put("user_id",userId);
        params1.put("_auth",MyTool.MD5(result1));

        syncPlan(Config.syncPlan1,params,1,0,old_progress1,read_old1);
        syncPlan(Config.syncPlan1,params1,1,1,new_progress1,read_new1);
        syncPlan(Config.syncPlan2,params,2,0,old_progress2,read_old2);
        syncPlan(Config.syncPlan2,params1,2,1,new_progress2,read_new2);
        syncPlan(Config.syncPlan3,params,3,0,old_progress3,read_old3);
        syncPlan(Config.syncPlan3,params1,3,1,new_progress3,read_new3);
        syncPlan(Config.syncPlan4,params,4,0,old_progress4,read_old4);
        syncPlan(Config.syncPlan4,params1,4,1,new_progress4,read_new4);
    }

    /**
     * Runs one SyncTask. On success it shows and caches the result; with no network it shows the
     * cached result; on failure it shows zeros. plan and oldNew form the cache key in MySave.
     */
    private void syncPlan(String url, HashMap<String,String>params, int plan, int oldNew, ProgressBar pb, TextView tv)
    {
        new SyncTask(This, url, params, new SyncTask.CallBack()
        {
            @Override
            public void onComplete(JSONObject json_data)
            {
                JSONObject data = json_data.optJSONObject("data");
                // A response without a data object is treated like a failure and shows zeros.
                if(data == null)
                {
                    onFail();
                    return;
                }

                String user_total = data.optString("user_total");
                String per = data.optString("user_percent");
                // Cuts the percentage to two decimals without rounding. For "45.6789", indexOf
                // gives 2 and substring(0,5) gives "45.67"; "45.6" is cut at min(4,5)=4 and stays
                // the same.
                if(per.contains("."))
                {
                    per = per.substring(0,Math.min(per.length(),per.indexOf(".")+3));
                }

                // Only responses with a data object are cached, so onNoNetwork can show the last
                // good values.
                MySave.setPlan(This,plan,oldNew,json_data.toString());



                // The bar gets the whole-number part, so "45.67" gives 45 and an empty string
                // gives 0. A non-numeric string throws NumberFormatException.
                pb.setProgress((int)Float.parseFloat(per.isEmpty() ? "0" : per));
                tv.setText(This.getString(R.string.read_chapter,user_total) + This.getString(R.string.percent_read,per));
                setMargin(tv);
            }



            @Override
            public void onNoNetwork()
            {
                // Expects getPlan to return an object even when nothing has been cached, because
                // data is read without a null check.
                JSONObject data = MySave.getPlan(This,plan,oldNew);

                if(data.optJSONObject("data") != null)
                {

                    data = data.optJSONObject("data");

                    String user_total = data.optString("user_total");
                    String per = data.optString("user_percent");
                    if(per.contains("."))
                    {
                        per = per.substring(0,Math.min(per.length(),per.indexOf(".")+3));
                    }

                    pb.setProgress((int)Float.parseFloat(per.isEmpty() ? "0" : per));
                    tv.setText(This.getString(R.string.read_chapter,user_total) + This.getString(R.string.percent_read,per));
                }
                else
                {
                    // Nothing cached yet shows zero chapters and zero percent.
                    pb.setProgress(0);
                    tv.setText(This.getString(R.string.read_chapter,0+"") + This.getString(R.string.percent_read,0+""));
                }
                setMargin(tv);
            }



            @Override
            public void onFail()
            {
                pb.setProgress(0);
                tv.setText(This.getString(R.string.read_chapter,0+"") + This.getString(R.string.percent_read,0+""));
                setMargin(tv);
            }
        }).execute();
    }



    public void plan_one(View view)
    {
        // The event label is the plan name with its first two characters dropped.
        MyTool.sendEvent(This,getString(R.string.data),getString(R.string.schedule),getString(R.string.plan_one).substring(2));

        Intent intent = new Intent(This,ScheduleActivity.class);
        // The extras run 1 to 4 across plan_one, plan_two, plan_four and plan_six, and match the
        // plan numbers used by syncPlan, not the number in the method name.
        intent.putExtra("plan",1);
        startActivity(intent);
    }



    public void plan_two(View view)
    {
        MyTool.sendEvent(This,getString(R.string.data),getString(R.string.schedule),getString(R.string.plan_two).substring(2));

        Intent intent = new Intent(This,ScheduleActivity.class);
        intent.putExtra("plan",2);
        startActivity(intent);
    }



    public void plan_four(View view)
    {
        MyTool.sendEvent(This,getString(R.string.data),getString(R.string.schedule),getString(R.string.plan_four).substring(2));

        Intent intent = new Intent(This,ScheduleActivity.class);
        // plan_four sends 3, the third plan.
        intent.putExtra("plan",3);
        startActivity(intent);
    }



    public void plan_six(View view)
    {
        MyTool.sendEvent(This,getString(R.string.data),getString(R.string.schedule),getString(R.string.plan_six).substring(2));

        Intent intent = new Intent(This,ScheduleActivity.class);
        // plan_six sends 4, the fourth plan.
        intent.putExtra("plan",4);
        startActivity(intent);
    }



    /**
     * Segment labels come from R.array.data. Index 0 to 3 shows exactly one of the progress,
     * footnote, search and video containers and hides the other three.
     */
    private void setSegmentControl()
    {
        String[] text = this.getResources().getStringArray(R.array.data);
        control.setText(text);
        control.setOnSegmentControlClickListener(index ->
        {
            switch(index)
            {
                case 0:
                    MyTool.sendEvent(This,getString(R.string.data),getString(R.string.schedule),getString(R.string.schedule));

                    dateView.setVisibility(View.VISIBLE);
                    footnoteView.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    break;
                case 1:
                    MyTool.sendEvent(This,getString(R.string.data),getString(R.string.important_footnote),getString(R.string.important_footnote));

                    dateView.setVisibility(View.GONE);
                    footnoteView.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    break;
                case 2:
                    MyTool.sendEvent(This,getString(R.string.data),getString(R.string.search_word),getString(R.string.search_word));

                    dateView.setVisibility(View.GONE);
                    footnoteView.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    break;
                case 3:
                    MyTool.sendEvent(This,getString(R.string.data),getString(R.string.video),getString(R.string.video));

                    dateView.setVisibility(View.GONE);
                    footnoteView.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    break;
            }
        });
    }



    @Override
    protected void onResume()
    {
        super.onResume();

        // Marks the data tab as selected and reapplies the saved orientation each time the screen
        // returns.
        navigationView.setSelectedItemId(MySave.getBottomID(This));
        MyTool.changeOrientation(This);

        // The floating bar and its title appear only when MySave.getClick is set. This method
        // never hides the bar.
        if(MySave.getClick(This))
        {
            float_bar.setVisibility(View.VISIBLE);
            bottom_title.setText(MySave.getTitle(This));
        }

        // The player is shared and may have been started or stopped in another activity, so the
        // icon is recomputed from its current state.
        if(ReadActivity.player != null && ReadActivity.player.isPlaying())
        {
            play.setImageResource(R.mipmap.pause);
        }
        else
        {
            play.setImageResource(R.mipmap.play);
        }
    }



    private void setNavigationView()
    {
        // Choosing another tab saves its id, starts that activity and finishes this one, so only
        // one tab screen stays on the back stack.
        navigationView.setOnNavigationItemSelectedListener(item -> {

            switch(item.getItemId())
            {
                case R.id.read:
                    MySave.setBottomID(This,R.id.read);
                    startActivity(new Intent(This,ReadActivity.class));
                    This.finish();
                    break;
                case R.id.bookmark:
                    MySave.setBottomID(This,R.id.bookmark);
                    startActivity(new Intent(This,BookMarkActivity.class));
                    This.finish();
                    break;
                case R.id.search:
                    MySave.setBottomID(This,R.id.search);
                    startActivity(new Intent(This,SearchActivity.class));
                    This.finish();
                    break;
                case R.id.setting:
                    MySave.setBottomID(This,R.id.setting);
                    startActivity(new Intent(This,SettingActivity.class));
                    This.finish();
                    break;
            }

            return true;
        });

        // With an empty reselect listener, tapping the current tab does nothing instead of
        // reaching the select listener.
        navigationView.setOnNavigationItemReselectedListener(item ->
        {

        });

        MyTool.disableShiftMode(navigationView);

        // Records the data tab as the current bottom item, which onResume reads back.
        MySave.setBottomID(This,R.id.data);
    }



    private void onClick()
    {
        // Taps that come within Config.DELAY_TIME of the last opened sheet are ignored. The time
        // is only updated when a sheet actually opens.
        if((SystemClock.elapsedRealtime() - lastClickTime) < Config.DELAY_TIME)
        {
            return;
        }

        final ViewPagerBottomSheet mViewPagerBottomSheet = new ViewPagerBottomSheet();
        mViewPagerBottomSheet.show(getSupportFragmentManager(), mViewPagerBottomSheet.getTag());

        lastClickTime = SystemClock.elapsedRealtime();
    }



    /**
     * Plays, pauses or resumes the saved outline or chapter audio. If the file is not in the
     * external cache yet, DownloadTask fetches it and calls this method again through
     * this::setPlayer, which then finds the file.
     */
    private void setPlayer()
    {
        String type = MySave.getType(This);
        // Saved positions are 0-based and become 1-based here; for example, group 0 becomes
        // chapter 1.
        int position1 = MySave.getGroupPosition(This) + 1;
        int position2 = MySave.getChildPosition(This) + 1;
        MySave.setPastGroup(This,position1 - 1);
        MySave.setPastChild(This,position2 - 1);

        String dash = this.getString(R.string.dash);

        // A selected book index below 4 uses the zho language string, and 4 or above uses eng; for
        // example, 3 gives zho.
        String language = (MySave.getSelectBook(This) < 4) ? this.getString(R.string.url_language_zho) : this.getString(R.string.url_language_eng);

        if(type.equals("bookClass"))
        {
            // An outline file name is language + dash + the outline name for the chapter.
            file = new File(This.getExternalCacheDir(),language + dash + getString(R.string.outline_mp3,MyTool.transChapter(position1)));
        }
        else if(type.equals("bookContent"))
        {
            // A chapter file name also uses the English book name at position1 - 1, with its
            // double quotes removed.
            file = new File(This.getExternalCacheDir(),language + dash + getString(R.string.bible_mp3,MyTool.transChild(position1,position2),ReadActivity.englishBook.get(position1 - 1).replaceAll("\"","")));
        }
        else file = null;

        if(file != null)
        {
            if(!file.exists())
            {
                // The language + dash prefix is removed before the name is passed on; replaceAll
                // reads that prefix as a regex.
                new DownloadTask(This,language,position1,position2,this::setPlayer).execute(type,file.getName().replaceAll(language + dash,""));
            }
            else
            {
                try
                {
                    // No player yet: create one, set the file and prepare it synchronously; the
                    // listener then seeks and starts playback.
                    if(ReadActivity.player == null)
                    {
                        ReadActivity.player = new MediaPlayer();
                        ReadActivity.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        ReadActivity.player.setDataSource(file.toString());
                        ReadActivity.player.setOnPreparedListener(mp ->
                        {
                            if(type.equals("bookClass"))
                            {
                                // The resume key is language + dash + chapter + "+0" for an
                                // outline, and + "+" + child for a chapter. After seeking, the
                                // saved time is cleared, so it is used only once.
                                String key = language + dash + position1 + "+0";
                                int time = MySave.getLastPlay(This,key);

                                if(time != 0)
                                {
                                    ReadActivity.player.seekTo(time);
                                }

                                MySave.clearLastPlay(This,key);
                            }
                            else if(type.equals("bookContent"))
                            {
                                // 把最后播放点跳到上一次关闭时的位置
                                String key = language + dash + position1 + "+" + position2;
                                int time = MySave.getLastPlay(This,key);

                                if(time != 0)
                                {
                                    ReadActivity.player.seekTo(time);
                                }

                                MySave.clearLastPlay(This,key);
                            }
                            ReadActivity.player.start();

                            play.setImageResource(R.mipmap.pause);
                        });
                        ReadActivity.player.prepare();
                    }
                    else if(ReadActivity.player.isPlaying())
                    {
                        ReadActivity.player.pause();

                        play.setImageResource(R.mipmap.play);
                    }
                    else if(!ReadActivity.player.isPlaying())
                    {
                        // A paused player resumes here, at a saved time if there is one, using the
                        // same keys as the prepare listener.
                        if(type.equals("bookClass"))
                        {
                            String key = language + dash + position1 + "+0";
                            int time = MySave.getLastPlay(This,key);
                            if(time != 0)
                            {
                                ReadActivity.player.seekTo(time);
                            }

                            MySave.clearLastPlay(This,key);
                        }
                        else if(type.equals("bookContent"))
                        {
                            // 把最后播放点跳到上一次关闭时的位置
                            String key = language + dash + position1 + "+" + position2;
                            int time = MySave.getLastPlay(This,key);
                            if(time != 0)
                            {
                                ReadActivity.player.seekTo(time);
                            }

                            MySave.clearLastPlay(This,key);
                        }

                        ReadActivity.player.start();

                        play.setImageResource(R.mipmap.pause);
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    ReadActivity.player.release();
                    ReadActivity.player = null;

                    play.setImageResource(R.mipmap.play);
                }
            }
        }
        else
        {
            // file is null only when the saved type is neither bookClass nor bookContent.
            MyTool.showDialog(This,getString(R.string.download_error),"");
            play.setImageResource(R.mipmap.play);
        }
    }



    @Override
    public boolean onLongClick(View v)
    {
        // Acts only while audio is playing. It clears the saved resume time, then stops, releases
        // and clears the shared player, so the next play starts from the beginning.
        switch(v.getId())
        {
            case R.id.play:
                if(ReadActivity.player != null && ReadActivity.player.isPlaying())
                {
                    String type = MySave.getType(This);
                    int position1 = MySave.getGroupPosition(This) + 1;
                    int position2 = MySave.getChildPosition(This) + 1;
                    MySave.setPastGroup(This,position1 - 1);
                    MySave.setPastChild(This,position2 - 1);

                    String dash = this.getString(R.string.dash);

                    String language;

                    if(MySave.getSelectBook(This) < 4)
                    {
                        language = this.getString(R.string.url_language_zho);
                    }
                    else
                    {
                        language = this.getString(R.string.url_language_eng);
                    }

                    if(type.equals("bookClass"))
                    {
                        String key = language + dash + position1 + "+0";
                        MySave.clearLastPlay(This,key);
                    }
                    else if(type.equals("bookContent"))
                    {
                        String key = language + dash + position1 + "+" + position2;
                        MySave.clearLastPlay(This,key);
                    }

                    play.setImageResource(R.mipmap.play);
                    ReadActivity.player.stop();
                    ReadActivity.player.release();
                    ReadActivity.player = null;
                }
                break;
            default:
                break;
        }

        // Returning true consumes the long press, so it does not also count as a normal press.
        return true;
    }



    public void play(View v)
    {
        // Each press toggles playback through setPlayer.
        setPlayer();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only passes the change to the superclass; nothing is rebuilt here.
        super.onConfigurationChanged(newConfig);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press opens ReadActivity and finishes this screen; auto-repeated key
        // events are skipped by the repeat-count check.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            startActivity(new Intent(This,ReadActivity.class));
            finish();

            return false;
        }

        return super.onKeyDown(keyCode,event);
    }
}
