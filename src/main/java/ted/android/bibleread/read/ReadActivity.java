/*
 * Shows the reading screen: a bottom navigation bar, a segment control that switches between a
 * book outline, an image list and a translation picker, a floating bar that opens a bottom sheet,
 * and an audio player. onCreate builds the screen in a fixed order: defaults are stored, the
 * chosen book row is loaded from SQLHelper, and the three lists are filled from that row. When a
 * network is available, queued reading records are posted through SyncTask, and each successful
 * post triggers a download of the server's data into MySave. Playback state lives in the static
 * player, so it outlives this activity instance and onResume sets the play icon from it.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.bookmark.BookMarkActivity;
import ted.android.bibleread.data.DataActivity;
import ted.android.bibleread.search.SearchActivity;
import ted.android.bibleread.setting.SettingActivity;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.DownloadTask;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;
import ted.android.bibleread.tool.SyncTask;

/**
 * The static float_bar, bottom_title and player fields are what this suppression covers.
 */
@SuppressLint("StaticFieldLeak")
public class ReadActivity extends AppCompatActivity implements View.OnLongClickListener {

    SegmentControl control;
    /**
     * Self reference used inside lambdas and anonymous callbacks, where this would name the inner
     * object.
     */
    AppCompatActivity This = this;
    BottomNavigationView navigationView;
    ExpandableListView listView;
    MyExpandableListViewAdapter adapter;
    /**
     * Filled by selectBook from SQLHelper.getEnglishTitle; setPlayer indexes it by group - 1 to
     * build verse audio file names.
     */
    public static ArrayList<String> englishBook = new ArrayList<>(); //English Book Name
    /**
     * Static so onResume and the translation picker can show or hide the same bar that init found.
     */
    static RelativeLayout float_bar;
    static TextView bottom_title;
    /**
     * Time of the last bottom sheet open, from SystemClock.elapsedRealtime, used by onClick to
     * drop taps closer together than Config.DELAY_TIME.
     */
    long lastClickTime;
    /**
     * Touch Y recorded on ACTION_DOWN of float_bar.
     */
    float y;
    /**
     * Shared across instances; null means no track is loaded, and onLongClick or a failed prepare
     * sets it back to null.
     */
    public static MediaPlayer player;
    /**
     * Audio file last resolved by setPlayer in the external cache directory.
     */
    File file;
    ImageView play;
    //imageListView
    ListView imageListView, tranListView;
    /**
     * One row per translation, as returned by SQLHelper.selectBook; the list position is the saved
     * select-book index.
     */
    ArrayList<ArrayList<String>> allData = new ArrayList<>();
    /**
     * The row of allData for the selected translation; column 2 names the outline data and column
     * 16 the image data, both passed to SQLHelper.getData.
     */
    ArrayList<String> bookData = new ArrayList<>();
    //List view item
    public ArrayList<String> title = new ArrayList<>(); //Chinese Title
    /**
     * title, simple_title and dataList are parallel, one entry per outline group, and are rebuilt
     * together by clear and setListView.
     */
    public ArrayList<String> simple_title = new ArrayList<>(); //Simple Title
    /**
     * Each inner list holds the strings "1" to n, where n is the chapter count of that group.
     */
    ArrayList<ArrayList<String>> dataList = new ArrayList<>();
    //image
    String imageName = "";
    ChooseListViewAdapter tranAdapter;

    /**
     * Empties the three parallel outline lists so setListView can refill them without leaving
     * entries from the previously selected book.
     */
    private void clear() {
        title.clear();
        simple_title.clear();
        dataList.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before setContentView, because views take their styling when
        // the layout is inflated.
        super.onCreate(savedInstanceState);
        setTheme(MyTool.changeStyle(This, "main"));
        setContentView(R.layout.activity_read);
        MyTool.sendEvent(
                This,
                getString(R.string.read),
                getString(R.string.read_book),
                getString(R.string.read_book)
        );
        // The calls below depend on their order: setDefaultStyle stores a style before the list
        // dividers read it, and selectBook fills bookData before setListView, setImageListView and
        // setTranListView read it.
        anaInstall();
        setDefaultStyle();
        init();
        selectBook(MySave.getSelectBook(This));
        setNavigationView();
        setListView();
        setImageListView();
        setTranListView(MySave.getSelectBook(This));
        setSegmentControl();
        setDefaultSwitch();
        setRead();
        setPlanRead();
        // An extra "click" equal to "click" sends the user straight to DataActivity after the
        // screen is built, and this activity is finished.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String click = bundle.getString("click");
            if (click != null) {
                if (click.equals("click")) {
                    MySave.setBottomID(This, R.id.data);
                    startActivity(new Intent(This, DataActivity.class));
                    This.finish();
                }
            }
        }
    }

    /**
     * Posts the user id and MyTool.MD5 of it to Config.anaInstall on a plain background thread, so
     * the UI thread is not blocked; the response is ignored.
     */
    private void anaInstall() {
        HashMap<String, String> ana = new HashMap<>();
        ana.put("udid", MySave.getUserId(This));
        ana.put("_auth", MyTool.MD5(MySave.getUserId(This)));
        new Thread(() -> MyTool.post(Config.anaInstall, ana)).start();
    }

    /**
     * Uploads pending plan starts and chapter reads, then refreshes the read data; it does nothing
     * offline.
     */
    private void setRead() {
        if (!MyTool.checkNetwork(This)) return;
        // Plans 1 to 4 each keep their own start id, and an empty id means there is nothing to
        // send for that plan.
        for (int i = 1; i <= 4; i++) {
            if (MySave.getStartID(This, i).isEmpty())
                continue;
            String url = "";
            switch (i) {
                case 1:
                    url = Config.startPlan1;
                    break;
                case 2:
                    url = Config.startPlan2;
                    break;
                case 3:
                    url = Config.startPlan3;
                    break;
                case 4:
                    url = Config.startPlan4;
                    break;
            }
            String uid = MySave.getUserId(This);
            // The _auth value is MyTool.MD5 of the fields joined by "##" in the same order they
            // are sent: class 0, start id, user id.
            String auth = "0##" + MySave.getStartID(This, i) + "##" + uid;
            // The same start id is also sent with class 1 through otherStart, whose result is not
            // checked; only the class 0 success below clears the stored id.
            otherStart(url, MySave.getStartID(This, i));
            HashMap<String, String> rdPlan = new HashMap<>();
            rdPlan.put("class_no", "0");
            rdPlan.put("start_id", MySave.getStartID(This, i));
            rdPlan.put("user_id", uid);
            rdPlan.put("_auth", MyTool.MD5(auth));
            int finalI = i;
            // SyncTask runs asynchronously, so the loop sends the requests for all plans without
            // waiting for any of them.
            new SyncTask(This, url, rdPlan, new SyncTask.CallBack() {
                @Override
                public void onComplete(JSONObject json) {
                    // finalI keeps the plan number fixed for this callback, since the loop
                    // variable cannot be captured.
                    MySave.clearStartID(This, finalI);
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onNoNetwork() {
                }
            }).execute();
        }
        // Queued chapter reads, keyed by a string that becomes a chapter number once Config.ch_no
        // matches are removed.
        JSONObject object = MySave.getWaitUpload(This);
        if (object.length() > 0) {
            MyTool.showToast(This, getString(R.string.upload));
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = object.opt(key).toString();
                // replaceAll treats Config.ch_no as a regular expression; the rest must parse as
                // an integer, and the round trip drops leading zeros, so a remainder of "007" is
                // sent as "7".
                String chNum = Integer.toString(Integer.parseInt((key.replaceAll(Config.ch_no, ""))));
                String uid = MySave.getUserId(This);
                HashMap<String, String> rdPlan = new HashMap<>();
                rdPlan.put("ch_num", chNum);
                rdPlan.put("read_id", value);
                rdPlan.put("user_id", uid);
                rdPlan.put("_auth", MyTool.MD5(chNum + "##" + value + "##" + uid));
                // Each upload is a separate request, so one key failing leaves that entry queued
                // for the next launch while the others are removed.
                new SyncTask(This, Config.rdPlan, rdPlan, new SyncTask.CallBack() {
                    @Override
                    public void onComplete(JSONObject json) {
                        // Removing the key before sync means the refreshed data is fetched only
                        // after this read is accepted; sync runs once for every successful key.
                        MySave.removeWait(This, key);
                        sync();
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onNoNetwork() {
                    }
                }).execute();
            }
        } else {
            // With nothing queued, the read data is refreshed right away.
            sync();
        }
    }

    /**
     * Sends the class 1 form of a plan start; _auth is MyTool.MD5 of "1##" + start_id + "##" +
     * user id, and every result is ignored.
     */
    private void otherStart(String url, String start_id) {
        String uid = MySave.getUserId(This);
        String auth = "1##" + start_id + "##" + uid;
        HashMap<String, String> rdPlan = new HashMap<>();
        rdPlan.put("class_no", "1");
        rdPlan.put("start_id", start_id);
        rdPlan.put("user_id", uid);
        rdPlan.put("_auth", MyTool.MD5(auth));
        new SyncTask(This, url, rdPlan, new SyncTask.CallBack() {
            @Override
            public void onComplete(JSONObject json) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onNoNetwork() {
            }
        }).execute();
    }

    /**
     * Downloads the user's read data from Config.syncPlan and stores the returned JSON text with
     * MySave.setReadData; on failure the stored copy stays as it was.
     */
    private void sync() {
        HashMap<String, String> sync = new HashMap<>();
        String uid = MySave.getUserId(This);
        sync.put("user_id", uid);
        sync.put("_auth", MyTool.MD5(uid));
        new SyncTask(This, Config.syncPlan, sync, new SyncTask.CallBack() {
            @Override
            public void onComplete(JSONObject json) {
                MySave.setReadData(This, json.toString());
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onNoNetwork() {
            }
        }).execute();
    }

    /**
     * Uploads queued plan days for every pair of plan 1 to 4 and class 0 to 1, eight queues in
     * all, each read with MySave.getWaitUpload(This, i, j); it does nothing offline.
     */
    private void setPlanRead() {
        if (!MyTool.checkNetwork(This))
            return;
        for (int i = 1; i <= 4; i++) {
            for (int j = 0; j <= 1; j++) {
                JSONObject object = MySave.getWaitUpload(This, i, j);
                if (object.length() > 0) {
                    // The toast is shown once for each non-empty queue, not once per entry.
                    MyTool.showToast(This, getString(R.string.upload));
                    String url = "";
                    switch (i) {
                        case 1:
                            url = Config.rdPlan1;
                            break;
                        case 2:
                            url = Config.rdPlan2;
                            break;
                        case 3:
                            url = Config.rdPlan3;
                            break;
                        case 4:
                            url = Config.rdPlan4;
                            break;
                    }
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = object.opt(key).toString();
                        String uid = MySave.getUserId(This);
                        // The key minus every match of Config.day_no, a regular expression, must
                        // parse as an integer, which becomes day_num.
                        String dayNum = Integer.toString(Integer.parseInt(key.replaceAll(Config.day_no, "")));
                        // Hash input order is class, day, read id, user id, joined by "##"; for
                        // example class 1, day 12 gives "1##12##<read id>##<user id>".
                        String auth = j + "##" + dayNum + "##" + value + "##" + uid;
                        HashMap<String, String> rdPlan = new HashMap<>();
                        rdPlan.put("class_no", Integer.toString(j));
                        rdPlan.put("day_num", dayNum);
                        rdPlan.put("read_id", value);
                        rdPlan.put("user_id", uid);
                        rdPlan.put("_auth", MyTool.MD5(auth));
                        int finalI = i;
                        int finalJ = j;
                        new SyncTask(This, url, rdPlan, new SyncTask.CallBack() {
                            @Override
                            public void onComplete(JSONObject json) {
                                // On success the entry leaves that plan's queue and the same plan
                                // and class is downloaded again through syncPlan.
                                MySave.removeWait(This, finalI, finalJ, key);
                                syncPlan(finalI, finalJ);
                            }

                            @Override
                            public void onFail() {
                            }

                            @Override
                            public void onNoNetwork() {
                            }
                        }).execute();
                    }
                }
            }
        }
    }

    /**
     * Fetches plan planID (1 to 4) for class classNum and stores the JSON with MySave.setPlan
     * under that pair; any other planID leaves url empty.
     */
    private void syncPlan(int planID, int classNum) {
        String url = "";
        switch (planID) {
            case 1:
                url = Config.syncPlan1;
                break;
            case 2:
                url = Config.syncPlan2;
                break;
            case 3:
                url = Config.syncPlan3;
                break;
            case 4:
                url = Config.syncPlan4;
                break;
        }
        String uid = MySave.getUserId(This);
        String auth = classNum + "##" + uid;
        HashMap<String, String> sync = new HashMap<>();
        sync.put("class_no", Integer.toString(classNum));
        sync.put("user_id", uid);
        sync.put("_auth", MyTool.MD5(auth));
        new SyncTask(This, url, sync, new SyncTask.CallBack() {
            @Override
            public void onComplete(JSONObject json) {
                MySave.setPlan(This, planID, classNum, json.toString());
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onNoNetwork() {
            }
        }).execute();
    }

    /**
     * Finds the views, wires the floating bar, and stores first-run defaults that other screens
     * read back through MySave.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        navigationView = findViewById(R.id.navigationView);
        listView = findViewById(R.id.listView);
        control = findViewById(R.id.segment_control);
        float_bar = findViewById(R.id.float_bar);
        bottom_title = findViewById(R.id.bottom_title);
        // ACTION_UP opens the bottom sheet whatever the vertical movement, and returning true
        // consumes every touch on the bar.
        float_bar.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float y2 = event.getY();
                    if (y > y2) {
                        onClick();
                    } else {
                        onClick();
                    }
                    break;
            }
            return true;
        });
        // Zero means no default has been stored yet, so the bottom title's current size in pixels
        // becomes the default.
        float defaultSize = MySave.getDefaultTextSize(This);
        if (defaultSize == 0) {
            MySave.setDefaultTextSize(This, (int) (bottom_title.getTextSize()));
        }
        // A zero scale is replaced with 1 so later size calculations start from unscaled text.
        float scale = MySave.getScale(This);
        if (scale == 0) {
            MySave.setScale(This, 1f);
        }
        // Only the outline list is visible at start; the segment control switches to the other
        // two.
        imageListView = findViewById(R.id.imageListView);
        imageListView.setVisibility(View.GONE);
        tranListView = findViewById(R.id.tranListView);
        tranListView.setVisibility(View.GONE);
        play = findViewById(R.id.play);
        // The long press stops playback; a plain tap goes through play.
        play.setOnLongClickListener(this);
    }

    /**
     * Opens a new ViewPagerBottomSheet unless the last one opened less than Config.DELAY_TIME ago,
     * which blocks double opens from quick taps.
     */
    private void onClick() {
        if ((SystemClock.elapsedRealtime() - lastClickTime) < Config.DELAY_TIME) {
            return;
        }
        ViewPagerBottomSheet bottomSheet = new ViewPagerBottomSheet();
        bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        // The timestamp is updated only when a sheet is actually shown, so ignored taps do not
        // extend the wait.
        lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * A stored value of 0 counts as unset; the four show switches then become 1 and the alarm
     * becomes 2, and values already set are kept.
     */
    private void setDefaultSwitch() {
        if (MySave.getClassShow(This) == 0)
            MySave.setClassShow(This, 1);
        if (MySave.getNoteShow(This) == 0)
            MySave.setNoteShow(This, 1);
        if (MySave.getBeadShow(This) == 0)
            MySave.setBeadShow(This, 1);
        if (MySave.getReadShow(This) == 0)
            MySave.setReadShow(This, 1);
        if (MySave.getAlarm(This) == 0)
            MySave.setAlarm(This, 2);
    }

    /**
     * An empty style becomes "4", which the divider switches in setImageListView and
     * setTranListView map to R.color.main_color5.
     */
    private void setDefaultStyle() {
        if (MySave.getChangeStyle(This).isEmpty())
            MySave.setChangeStyle(This, "4");
    }

    /*
      SQL
     */
    private void selectBook(int select) {
        // Saves the selection, loads every translation row, and keeps the row at select, so select
        // must be a valid index into allData.
        MySave.setSelectBook(This, select);
        SQLHelper sqlHelper = new SQLHelper(This);
        allData = sqlHelper.selectBook();
        bookData = allData.get(select);
        englishBook = sqlHelper.getEnglishTitle();
        sqlHelper.close();
    }

    /**
     * Runs again after returning from other screens, so it restores state that may have changed in
     * the meantime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Selecting the stored tab item fires the selected listener, but R.id.read has no case
        // there, so this screen is not restarted.
        navigationView.setSelectedItemId(MySave.getBottomID(This));
        MyTool.changeOrientation(This);
        // The floating bar comes back with its saved title only when MySave.getClick is set; the
        // translation picker clears that flag.
        if (MySave.getClick(This)) {
            float_bar.setVisibility(View.VISIBLE);
            bottom_title.setText(MySave.getTitle(This));
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // The icon follows the static player, which may still be playing from an earlier instance
        // of this activity.
        if (player != null && player.isPlaying())
            play.setImageResource(R.mipmap.pause);
        else
            play.setImageResource(R.mipmap.play);


    }

    /**
     * Marks this tab as current and replaces this activity when another tab is chosen.
     */
    private void setNavigationView() {
        MySave.setBottomID(This, R.id.read);
        navigationView.setOnNavigationItemSelectedListener(item -> {
            // Each case saves its tab id first, so the next screen and onResume can highlight it,
            // then starts that screen and finishes this one.
            switch (item.getItemId()) {
                case R.id.bookmark:
                    MySave.setBottomID(This, R.id.bookmark);
                    startActivity(new Intent(This, BookMarkActivity.class));
                    This.finish();
                    break;
                case R.id.data:
                    MySave.setBottomID(This, R.id.data);
                    startActivity(new Intent(This, DataActivity.class));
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
        // With a reselected listener set, tapping the tab that is already selected no longer
        // reaches the selected listener, so nothing happens.
        navigationView.setOnNavigationItemReselectedListener(item -> {

        });
        MyTool.disableShiftMode(navigationView);
    }

    /**
     * Builds the expandable outline from the selected book; each data row gives the title at
     * column 2, the short title at column 3 and the chapter count at column 4.
     */
    private void setListView() {
        SQLHelper sqlHelper = new SQLHelper(This);
        ArrayList<ArrayList<String>> data = sqlHelper.getData(bookData.get(2));
        sqlHelper.close();
        clear();
        for (int i = 0; i < data.size(); i++) {
            // Double quotes stored in the text are removed before display.
            title.add(data.get(i).get(2).replaceAll("\"", ""));
            simple_title.add(data.get(i).get(3).replaceAll("\"", ""));
            ArrayList<String> small = new ArrayList<>();
            // A count of 3 produces the children "1", "2", "3"; a count of 0 gives an empty group.
            for (int j = 1; j <= Integer.parseInt(data.get(i).get(4)); j++) {
                small.add(Integer.toString(j));
            }
            dataList.add(i, small);
        }
        ArrayList<Integer> remainder = new ArrayList<>();//取餘數,確認第幾格不需要填空白格子
        for (int i = 0; i < dataList.size(); i++) {
            // The adapter receives the chapter count modulo 5; 23 chapters gives 3 and 50 gives 0.
            remainder.add(dataList.get(i).size() % 5);

        }
        adapter = new MyExpandableListViewAdapter(
                This, listView,
                title,
                dataList,
                remainder);//Outline
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        // Reopens and scrolls to the saved group, which must be within the new book's group count.
        listView.expandGroup(MySave.getGroupPosition(This));
        listView.setSelection(MySave.getGroupPosition(This));
        listView.setOnGroupClickListener((expandableListView, view, groupPosition, l) -> {
            // Returning false for an open group lets the list's default handling collapse it.
            if (expandableListView.isGroupExpanded(groupPosition))
                return false;
            // Selection is posted so it runs after the expansion has been laid out, which brings
            // the group header to the top; returning true stops the default toggle.
            new Handler().post(() -> expandableListView.setSelectedGroup(groupPosition));
            expandableListView.expandGroup(groupPosition);
            return true;
        });
    }

    /**
     * Fills the image list from the data named in column 16 of the book row; a blank value leaves
     * the list empty.
     */
    private void setImageListView() {
        ArrayList<ArrayList<String>> imageListData = new ArrayList<>();
        if (!(bookData.get(16).trim().isEmpty())) {
            SQLHelper sqlHelper = new SQLHelper(This);
            imageListData = sqlHelper.getData(bookData.get(16));
            sqlHelper.close();
        }
        ArrayList<String> title = new ArrayList<>();
        for (int i = 0; i < imageListData.size(); i++) {
            title.add(imageListData.get(i).get(1));
        }
        ArrayList<String> fileName = new ArrayList<>();
        for (int i = 0; i < imageListData.size(); i++) {
            fileName.add(imageListData.get(i).get(2));
        }
        float density = MyTool.getDeviceDensity(This);
        // Each row is restyled on every getView call because convert views are reused, with
        // padding in dp converted by the device density.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(This, android.R.layout.simple_list_item_1, title) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(MyTool.getThemeColor(This, "black"));
                textView.setTextSize(20);
                textView.setPadding(
                        (int) (30 * density),
                        (int) (10 * density),
                        (int) (10 * density),
                        (int) (10 * density));
                MyTool.setFont(This, textView);
                return view;
            }
        };
        imageListView.setAdapter(adapter);
        imageListView.setOnItemClickListener((parent, view, position, id) -> {
            MyTool.sendEvent(
                    This,
                    getString(R.string.read),
                    getString(R.string.read_image),
                    title.get(position)
            );
            imageName = fileName.get(position);
            // The text after the first dot is cut off, so "map.png" becomes "map".
            imageName = imageName.substring(0, imageName.indexOf("."));
            Intent intent = new Intent(This, ImageViewActivity.class);
            intent.putExtra("imageName", imageName);
            startActivity(intent);
        });
        // Style "1", "2" and "4" use fixed divider colors; any other style uses the theme's
        // "choose" color.
        int color;
        switch (MySave.getChangeStyle(This)) {
            case "1":
                color = getResources().getColor(R.color.blue_div);
                break;
            case "2":
                color = getResources().getColor(R.color.pink_div);
                break;
            case "4":
                color = getResources().getColor(R.color.main_color5);
                break;
            default:
                color = MyTool.getThemeColor(This, "choose");
                break;
        }
        imageListView.setDivider(new ColorDrawable(color));
        // One dp, converted to pixels by the device density.
        imageListView.setDividerHeight((int) (1 * MyTool.getDeviceDensity(This)));
    }

    /**
     * Lists column 1 of every translation row; select tells the adapter which row is current.
     */
    private void setTranListView(int select) {
        ArrayList<String> tran = new ArrayList<>();
        for (int i = 0; i < allData.size(); i++)
            tran.add(allData.get(i).get(1));
        tranAdapter = new ChooseListViewAdapter(
                This,
                tran,
                select
        );
        tranListView.setAdapter(tranAdapter);
        tranListView.setOnItemClickListener((adapterView, view, i, l) -> {
            MyTool.sendEvent(
                    This,
                    getString(R.string.read),
                    getString(R.string.read_image),
                    tran.get(i)
            );
            // The tapped position becomes the selected translation, matching the allData index.
            MySave.setSelectBook(This, i);
            // For selections 1 and 3, a font style above 2 is reset to 0.
            if ((MySave.getSelectBook(This) == 1 || MySave.getSelectBook(This) == 3) && MySave.getFontStyle(This) > 2) {
                MySave.setFontStyle(This, 0);
            }
            // The old chapter title no longer applies, so the floating bar is hidden and its flag
            // cleared.
            MySave.setClick(This, false);
            float_bar.setVisibility(View.GONE);
            // selectBook must run first, because the image list and the outline read the new
            // bookData, and rebuilding this list moves the current mark.
            selectBook(MySave.getSelectBook(This));
            setImageListView();
            setListView();
            setTranListView(MySave.getSelectBook(This));
        });
        int color;
        switch (MySave.getChangeStyle(This)) {
            case "1":
                color = getResources().getColor(R.color.blue_div);
                break;
            case "2":
                color = getResources().getColor(R.color.pink_div);
                break;
            case "4":
                color = getResources().getColor(R.color.main_color5);
                break;
            default:
                color = MyTool.getThemeColor(This, "choose");
                break;
        }
        tranListView.setDivider(new ColorDrawable(color));
        tranListView.setDividerHeight((int) (1 * MyTool.getDeviceDensity(This)));
    }

    /**
     * Segments 0, 1 and 2 each show one of the outline, image and translation lists and hide the
     * other two.
     */
    private void setSegmentControl() {
        String[] text = This.getResources().getStringArray(R.array.read);
        control.setText(text);
        control.setOnSegmentControlClickListener(index -> {
            switch (index) {
                case 0:
                    MyTool.sendEvent(
                            This,
                            getString(R.string.read),
                            getString(R.string.read_book),
                            getString(R.string.read_book));
                    listView.setVisibility(View.VISIBLE);
                    imageListView.setVisibility(View.GONE);
                    tranListView.setVisibility(View.GONE);
                    break;
                case 1:
                    MyTool.sendEvent(
                            This,
                            getString(R.string.read),
                            getString(R.string.read_image),
                            getString(R.string.read_image));
                    listView.setVisibility(View.GONE);
                    imageListView.setVisibility(View.VISIBLE);
                    tranListView.setVisibility(View.GONE);
                    break;
                case 2:
                    MyTool.sendEvent(
                            This,
                            getString(R.string.read),
                            getString(R.string.add_trans),
                            getString(R.string.add_trans));
                    listView.setVisibility(View.GONE);
                    imageListView.setVisibility(View.GONE);
                    tranListView.setVisibility(View.VISIBLE);
                    break;
            }
        });
    }


    /**
     * A tap either fetches the audio file, creates the player, or toggles pause and resume on the
     * existing player.
     */
    private void setPlayer() {
        String type = MySave.getType(This);
        // Positions are stored from 0, and file names and resume keys count from 1; group 3, child
        // 5 means the fifth chapter of the third book.
        int group = MySave.getGroupPosition(This) + 1;
        int child = MySave.getChildPosition(This) + 1;
        MySave.setPastGroup(This, group - 1);
        MySave.setPastChild(This, child - 1);
        String dash = getString(R.string.dash);
        // Selections 0 to 3 use the Chinese audio language and higher ones the English.
        String language = MySave.getSelectBook(This) < 4 ? getString(R.string.url_language_zho) : getString(R.string.url_language_eng);
        // "bookClass" builds the outline file name from group only; "bookContent" also uses the
        // child and the English book title at group - 1 with quotes removed.
        if (type.equals("bookClass"))
            file = new File(getExternalCacheDir(),
                    language
                            + dash
                            + getString(R.string.outline_mp3, MyTool.transChapter(group)));
        else if (type.equals("bookContent"))
            file = new File(getExternalCacheDir(),
                    language
                            + dash
                            + getString(R.string.bible_mp3, MyTool.transChild(group, child),
                                    englishBook.get(group - 1).replaceAll("\"", "")));
        else file = null;
        if (file != null) {
            if (!file.exists()) {
                // After the download, the callback runs setPlayer again, which now finds the file;
                // the task gets the name with the language and dash prefix removed.
                new DownloadTask(
                        This,
                        language,
                        group,
                        child, this::setPlayer
                ).execute(type, file.getName().replaceAll(language + dash, ""));
            } else {
                try {
                    // A new player is created only when none exists; otherwise the tap toggles the
                    // one already loaded.
                    if (player == null) {
                        player = new MediaPlayer();
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(file.toString());
                        player.setOnPreparedListener(mediaPlayer -> {
                            if (type.equals("bookClass")) {
                                // Outline positions are keyed with child 0, so group 3 gives
                                // "<language><dash>3+0".
                                String key = language
                                        + dash
                                        + group
                                        + "+0";
                                // A saved position is used once and then cleared, so later plays
                                // start from where playback was at that point.
                                int lastPlay = MySave.getLastPlay(This, key);
                                if (lastPlay != 0)
                                    player.seekTo(lastPlay);
                                MySave.clearLastPlay(This, key);
                            } else if (type.equals("bookContent")) {
                                String key = language
                                        + dash
                                        + group
                                        + "+"
                                        + child;
                                int lastPlay = MySave.getLastPlay(This, key);
                                if (lastPlay != 0)
                                    player.seekTo(lastPlay);
                                MySave.clearLastPlay(This, key);
                            }
                            player.start();
                            play.setImageResource(R.mipmap.pause);
                        });
                        player.prepare();
                    } else {
                        // A playing track is paused in place; MediaPlayer keeps the position, so
                        // the next tap resumes.
                        if (player.isPlaying()) {
                            player.pause();
                            play.setImageResource(R.mipmap.play);
                        } else if (!player.isPlaying()) {
                            // On resume a saved position, if any, takes priority over the paused
                            // position and is then cleared.
                            if (type.equals("bookClass")) {
                                String key = language
                                        + dash
                                        + group
                                        + "+0";
                                int lastPlay = MySave.getLastPlay(This, key);
                                if (lastPlay != 0)
                                    player.seekTo(lastPlay);
                                MySave.clearLastPlay(This, key);
                            } else if (type.equals("bookContent")) {
                                String key = language
                                        + dash
                                        + group
                                        + "+"
                                        + child;
                                int lastPlay = MySave.getLastPlay(This, key);
                                if (lastPlay != 0)
                                    player.seekTo(lastPlay);
                                MySave.clearLastPlay(This, key);
                            }
                            player.start();
                            play.setImageResource(R.mipmap.pause);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a load failure the player is released and set to null, so the next tap
                    // builds a new one.
                    player.release();
                    player = null;
                    play.setImageResource(R.mipmap.play);
                }
            }
        } else {
            // Reached when the type is neither "bookClass" nor "bookContent".
            MyTool.showDialog(This, getString(R.string.download_error), "");
            play.setImageResource(R.mipmap.play);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.play) {
            if (player != null) {
                if (player.isPlaying()) {
                    String type = MySave.getType(This);
                    int group = MySave.getGroupPosition(This) + 1;
                    int child = MySave.getChildPosition(This) + 1;
                    // The current positions are saved as past ones, as setPlayer does.
                    MySave.setPastGroup(This, group - 1);
                    MySave.setPastChild(This, child - 1);
                    String dash = getString(R.string.dash);
                    String language = MySave.getSelectBook(This) < 4 ? getString(R.string.url_language_zho) : getString(R.string.url_language_eng);
                    if (type.equals("bookClass")) {
                        String key = language
                                + dash
                                + group
                                + "+0";
                        // Clearing the saved position makes the next play start from the
                        // beginning.
                        MySave.clearLastPlay(This, key);
                    } else if (type.equals("bookContent")) {
                        String key = language
                                + dash
                                + group
                                + "+"
                                + child;
                        MySave.clearLastPlay(This, key);
                    }
                    play.setImageResource(R.mipmap.play);
                    player.stop();
                    player.release();
                    // Releasing and nulling the player makes the next tap load the file again.
                    player = null;
                }
            }
        }
        return true;
    }

    /**
     * Public with a View parameter so the play button can use it as its click handler.
     */
    public void play(View view) {
        setPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press finishes the activity directly, and held-key repeats go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return false;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }
}
