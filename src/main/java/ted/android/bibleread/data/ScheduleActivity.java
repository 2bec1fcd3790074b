/*
 * Shows one Bible reading plan as a seven-column grid of days and marks which days have been read
 * in the Old and New Testament parts. onCreate loads the plan's day rows from PlanSQL, picks the
 * plan's sync and start-date URLs, then starts two SyncTasks for read progress (class_no 0 and 1).
 * Only the class 0 reply leads on to a start date, through chooseDate or setDate, and setDate
 * builds the date labels, stores the schedule once and creates the adapter. The adapter, the two
 * side labels and the bottom-sheet launchers all index the same parallel lists (oldPlan, newPlan,
 * oldRead, newRead, date) by day position, with the static last as the selected day.
 */
package ted.android.bibleread.data;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.PlanSQL;
import ted.android.bibleread.tool.SyncTask;

public class ScheduleActivity extends AppCompatActivity {

    /**
     * Alias for the activity, so anonymous callbacks and lambdas can pass the activity as a
     * Context.
     */
    AppCompatActivity This = this;
    /**
     * Set in onCreate and cleared on the first window focus, so the title margin is adjusted only
     * once.
     */
    boolean first = false;
    /**
     * Plan number taken from the "plan" intent extra; setDefault and clearNotice handle the values
     * 1 to 4.
     */
    int plan;
    /**
     * url and date_url are set by setDefault for the chosen plan, and start_id holds the "0" or
     * "1" chosen in the start-date dialog.
     */
    String url, date_url, start_id;
    AppCompatImageView left;
    AppCompatTextView title, clear, old_book, new_book;
    RecyclerView recyclerView;
    /**
     * One row per plan day from PlanSQL; column 5 is shown as the day's reading, and columns 6 to
     * 11 are passed on as start and end chapter, section and segment.
     */
    ArrayList<ArrayList<String>> oldPlan = new ArrayList<>();
    ArrayList<ArrayList<String>> newPlan = new ArrayList<>();
    /**
     * Per-day read flags as strings, where "1" means read; they are filled in the order the sync
     * reply's keys come back.
     */
    ArrayList<String> oldRead = new ArrayList<>();
    ArrayList<String> newRead = new ArrayList<>();
    /**
     * Month/day labels, one per plan day, filled by setDate and compared with today's label by the
     * adapter.
     */
    ArrayList<String> date = new ArrayList<>();
    MyAdapter adapter;
    /**
     * Selected day position; it is static, so all instances share it, and it is reloaded from
     * MySave for each plan.
     */
    static int last;
    /**
     * key_date is skipped when reading progress entries, and no_date is the reply value that means
     * no start date has been chosen.
     */
    String key_date = "start_date", no_date = "0000-00-00";
    /**
     * Reused scratch holder for theme attribute lookups in the adapter.
     */
    TypedValue value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, or the inflated views would not pick it up.
        setTheme(MyTool.changeStyle(This, "main"));
        setContentView(R.layout.activity_schedule);
        first = true;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            plan = bundle.getInt("plan");
        // The order matters: setDefault writes to title, so views must be bound first, and
        // syncPlan needs the url set by setDefault.
        init();
        getPlan();
        setDefault();
        syncPlan();
    }

    private void init() {
        left = findViewById(R.id.left);
        title = findViewById(R.id.title);
        clear = findViewById(R.id.clear);
        old_book = findViewById(R.id.old_book);
        new_book = findViewById(R.id.new_book);
        recyclerView = findViewById(R.id.recyclerView);
        value = new TypedValue();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Keeps the title centred when the left and clear views have different widths.
        if (first) {  //讓標題會置中
            first = false;
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) title.getLayoutParams();
            // Offsets the title by the width difference; for example, a clear view of 120 px and a
            // left view of 48 px give a 72 px start margin.
            params.setMarginStart(clear.getMeasuredWidth() - left.getMeasuredWidth());//設定邊界到開頭
            title.setLayoutParams(params);
        }
    }

    private void getPlan() {  //取得指定閱讀計畫
        PlanSQL sql = new PlanSQL(This);
        // Only column 2 of the first row is used, as the key for both the Old and the New
        // Testament day lists; an empty result would throw here.
        ArrayList<ArrayList<String>> plan1 = sql.getAllPlan(plan);
        oldPlan = sql.getOldPlan(plan1.get(0).get(2));
        newPlan = sql.getNewPlan(plan1.get(0).get(2));
        sql.close();
    }

    private void setDefault() {  //設定預設值
        // Any plan value outside 1 to 4 leaves title, url and date_url unset.
        switch (plan) {
            case 1:
                title.setText(getString(R.string.plan_one));
                url = Config.syncPlan1;
                date_url = Config.startPlan1;
                break;
            case 2:
                title.setText(getString(R.string.plan_two));
                url = Config.syncPlan2;
                date_url = Config.startPlan2;
                break;
            case 3:
                title.setText(getString(R.string.plan_four));
                url = Config.syncPlan3;
                date_url = Config.startPlan3;
                break;
            case 4:
                title.setText(getString(R.string.plan_six));
                url = Config.syncPlan4;
                date_url = Config.startPlan4;
                break;
        }
        // Restores the day selected on the last visit, which setDate and setRecyclerView then use
        // as an index.
        last = MySave.getLastPlan(This, plan);  //取得上次選擇的天數

    }

    /**
     * Fetches read progress for both testaments at the same time, and each result refreshes the
     * adapter on its own. Only the class 0 (Old Testament) callbacks go on to chooseDate or
     * setDate, so that reply decides when the grid is built.
     */
    public void syncPlan() {
        // Cleared first because both callbacks only append to these lists.
        oldRead.clear();
        newRead.clear();

        String user_id = MySave.getUserId(This);
        // The _auth value is the MD5 of the class number and user id joined by "##".
        String key1 = "0##" + user_id;
        String key2 = "1##" + user_id;
        final HashMap<String, String> map1 = new HashMap<>();
        map1.put("class_no", "0");
        map1.put("user_id", user_id);
        map1.put("_auth", MyTool.MD5(key1));

        final HashMap<String, String> map2 = new HashMap<>();
        map2.put("class_no", "1");
        map2.put("user_id", user_id);
        map2.put("_auth", MyTool.MD5(key2));

        //---取舊約進度---
        SyncTask syncTask = new SyncTask(This, url, map1, new SyncTask.CallBack() {
            @Override
            public void onComplete(JSONObject response) {
                // A reply without data.user_no is handled like a failure, and the cached copy is
                // not overwritten.
                if (response.optJSONObject("data") == null || response.optJSONObject("data").optJSONObject("user_no") == null) {
                    onFail();
                    return;
                }
                // Caches the raw reply so onNoNetwork can rebuild progress from it later.
                MySave.setPlan(This, plan, 0, response.toString());

                JSONObject data = response.optJSONObject("data");  //取得data內容
                JSONObject user_no = data.optJSONObject("user_no");  //取得user_no內容
                Iterator<String> iterator = user_no.keys();
                while (iterator.hasNext()) {
                    String match = iterator.next();
                    String value = user_no.opt(match).toString();
                    // The start_date key sits among the per-day flags, so it is skipped to keep
                    // one entry per day.
                    if (!match.equals(key_date))
                        oldRead.add(value);  //加入陣列中
                }

                // The adapter exists only once setDate has run, so the first sync may come before
                // it.
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                String start_date = data.optString("start_date");  //取得data內的start_date內容
                // An empty date or the zero placeholder means no start date has been chosen yet.
                if (start_date.isEmpty() || start_date.equals(no_date))
                    chooseDate();  //選擇從今天或從第一天開始讀
                else
                    setDate(start_date);
            }

            @Override
            public void onNoNetwork() {
                JSONObject response = MySave.getPlan(This, plan, 0);
                // Offline, the progress comes from the last cached reply; without one, every day
                // of oldPlan is marked unread with "0".
                if (response.optJSONObject("data") != null && response.optJSONObject("data").optJSONObject("user_no") != null) {
                    JSONObject data = response.optJSONObject("data");  //取得data內容
                    JSONObject user_no = data.optJSONObject("user_no");  //取得user_no內容
                    Iterator<String> iterator = user_no.keys();
                    while (iterator.hasNext()) {
                        String match = iterator.next();
                        String value = user_no.opt(match).toString();
                        if (!match.equals(key_date))
                            oldRead.add(value);  //加入陣列中
                    }
                } else {
                    for (int i = 0; i < oldPlan.size(); i++)
                        oldRead.add("0");
                }

                // Reads waiting to be uploaded override the cached flags. Each key loses
                // Config.day_no and is read as a 1-based day, so a key ending in "3" after that
                // removal sets index 2.
                JSONObject wait_upload = MySave.getWaitUpload(This, plan, 0);
                if (wait_upload.length() > 0) {
                    Iterator<String> iterator = wait_upload.keys();
                    while (iterator.hasNext()) {
                        String match = iterator.next();
                        String value = wait_upload.opt(match).toString();
                        String calc = match.replaceAll(Config.day_no, "");
                        int index = Integer.parseInt(calc) - 1;
                        oldRead.set(index, value);
                    }
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // The cached reply holds no start date here, so the saved date or the dialog
                // decides it.
                chooseDate();
            }

            @Override
            public void onFail() {
                // Even on failure, a start date is still needed to build the grid.
                chooseDate();
            }
        });
        syncTask.execute();

        //---取新約進度---
        SyncTask syncTask2 = new SyncTask(This, url, map2, new SyncTask.CallBack() {
            @Override
            public void onComplete(JSONObject response) {
                // The class 1 reply only fills newRead; the grid is built by the class 0 path.
                if (response.optJSONObject("data") == null || response.optJSONObject("data").optJSONObject("user_no") == null) {
                    onFail();
                    return;
                }
                MySave.setPlan(This, plan, 1, response.toString());

                JSONObject data = response.optJSONObject("data");  //取得data內容
                JSONObject user_no = data.optJSONObject("user_no");  //取得user_no內容
                Iterator<String> iterator = user_no.keys();
                while (iterator.hasNext()) {
                    String match = iterator.next();
                    String value = user_no.opt(match).toString();
                    if (!match.equals(key_date))
                        newRead.add(value);  //加入陣列中
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void onNoNetwork() {
                JSONObject response = MySave.getPlan(This, plan, 1);
                if (response.optJSONObject("data") != null && response.optJSONObject("data").optJSONObject("user_no") != null) {
                    JSONObject data = response.optJSONObject("data");  //取得data內容
                    JSONObject user_no = data.optJSONObject("user_no");  //取得user_no內容
                    Iterator<String> iterator = user_no.keys();
                    while (iterator.hasNext()) {
                        String match = iterator.next();
                        String value = user_no.opt(match).toString();
                        if (!match.equals(key_date))
                            newRead.add(value);  //加入陣列中
                    }
                } else {
                    // Without a cached reply, every New Testament day is marked unread.
                    for (int i = 0; i < newPlan.size(); i++)
                        newRead.add("0");
                }

                // Same offline overlay as for the Old Testament, with pending reads keyed by
                // 1-based day.
                JSONObject wait_upload = MySave.getWaitUpload(This, plan, 1);
                if (wait_upload.length() > 0) {
                    Iterator<String> iterator = wait_upload.keys();
                    while (iterator.hasNext()) {
                        String match = iterator.next();
                        String value = wait_upload.opt(match).toString();
                        String calc = match.replaceAll(Config.day_no, "");
                        int index = Integer.parseInt(calc) - 1;
                        newRead.set(index, value);
                    }
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            // A class 1 failure leaves newRead empty, so the adapter shows Old Testament marks
            // only.
            @Override
            public void onFail() {

            }
        });
        syncTask2.execute();

    }

    /**
     * Uses a locally saved plan date when there is one; otherwise it asks the user whether to
     * start from the first day or today, or to leave.
     */
    private void chooseDate() {
        String plan_date = MySave.getPlanDate(This, plan);

        if (plan_date.isEmpty()) {  //未選擇開始讀書時間
            String[] items = {getString(R.string.first), getString(R.string.today), getString(R.string.pickerview_cancel)};
            // Skips the dialog if the activity is already finishing, for example when this is
            // reached from a late callback.
            if (!This.isFinishing()) {
                // Not cancelable, so the user must pick an option or leave through the cancel
                // item.
                new AlertDialog.Builder(This).setCancelable(false).setTitle(getString(R.string.choose_date))
                        .setItems(items, (dialog, which) -> {
                            // Item 2 is the cancel entry and closes the activity without choosing
                            // a date.
                            if (which == 2) {
                                dialog.dismiss();
                                finish();
                            } else {
                                // The item index is the start_id sent to the server: 0 for the
                                // first day, 1 for today.
                                start_id = Integer.toString(which);  //設定start_id
                                // Saved before the request, and only cleared once the server
                                // accepts it.
                                MySave.setStartID(This, plan, start_id);  //儲存start_id
                                // The New Testament start is posted on its own, and its result is
                                // ignored.
                                otherStart();  //同步新約的開始時間

                                String userId = MySave.getUserId(This);
                                // For this request the MD5 key also includes the chosen index.
                                String key = "0##" + which + "##" + userId;
                                final HashMap<String, String> map = new HashMap<>();
                                map.put("class_no", "0");
                                map.put("start_id", start_id);  //id
                                map.put("user_id", userId);  //使用者id
                                map.put("_auth", MyTool.MD5(key));

                                SyncTask syncTask = new SyncTask(This, date_url, map, new SyncTask.CallBack() {
                                    @Override
                                    public void onComplete(JSONObject response) {
                                        if (response.optBoolean("status")) {
                                            MySave.clearStartID(This, plan);  //清除儲存的start_id
                                            JSONObject data = response.optJSONObject("data");  //取得data內容
                                            String start_date  = data.optString("start_date");  //取得data內的start_date內容
                                            // Uses the date computed on the server.
                                            setDate(start_date);
                                        } else
                                            setDate("");

                                        // Every outcome shows the notice dialog and sets the
                                        // alarm, so the reminder does not depend on the network.
                                        MyTool.showDialog(This, "", getString(R.string.noti));
                                        MyTool.setAlarm(This);
                                    }

                                    @Override
                                    public void onNoNetwork() {
                                        setDate("");
                                        MyTool.showDialog(This, "", getString(R.string.noti));
                                        MyTool.setAlarm(This);
                                    }

                                    @Override
                                    public void onFail() {
                                        setDate("");
                                        MyTool.showDialog(This, "", getString(R.string.noti));
                                        MyTool.setAlarm(This);
                                    }
                                });
                                syncTask.execute();
                            }
                        }).show();
            }
        } else
            setDate(MySave.getPlanDate(This, plan));

    }

    /**
     * Posts the class 1 start choice; the empty callbacks mean nothing here waits for or reacts to
     * its result.
     */
    private void otherStart() {
        String userId = MySave.getUserId(This);
        // The key is the class number, start_id and user id joined by "##", the same pattern the
        // class 0 request uses.
        String key = "1##" + start_id + "##" + userId;
        final HashMap<String, String> map = new HashMap<>();
        map.put("class_no", "1");
        map.put("start_id", start_id);  //id
        map.put("user_id", userId);  //使用者id
        map.put("_auth", MyTool.MD5(key));

        SyncTask syncTask = new SyncTask(This, date_url, map, new SyncTask.CallBack() {
            @Override
            public void onComplete(JSONObject response) {

            }

            @Override
            public void onNoNetwork() {

            }

            @Override
            public void onFail() {

            }
        });
        syncTask.execute();
    }

    /**
     * Settles the plan's start date, builds one label per plan day, stores the schedule the first
     * time, and then shows the grid.
     */
    private void setDate(String start_date) {
        Calendar calendar = Calendar.getInstance();

        // An empty argument means no server date, so a saved date is used, or one is computed from
        // start_id.
        if (start_date.isEmpty()) {  //未儲存閱讀讀取時間
            //計算初始時間
            String plan_date = MySave.getPlanDate(This, plan);  //取得儲存的開始日期

            if (plan_date.isEmpty()) {  //未儲存開始日期

                // Start from the first day: the first of January of the current year.
                if (start_id.equals("0")) {  //從第一天開始讀書
                    int year = calendar.get(Calendar.YEAR);
                    int month = 1;
                    int day = 1;
                    start_date = year + getString(R.string.dash) + month + getString(R.string.dash) + day;
                } else if (start_id.equals("1")) {  //從今天開始讀書
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DATE);
                    start_date = year + getString(R.string.dash) + month + getString(R.string.dash) + day;
                }
            } else//儲存開始時間
                start_date = plan_date;

        }

        // Saved every time, so later visits go straight to setDate through chooseDate.
        MySave.setPlanDate(This, plan, start_date);  //儲存開始時間
        // Split on the same dash string used to build the date, giving year, month and day.
        String[] data = start_date.split(getString(R.string.dash));

        //---建立日期candidates---
        calendar.set(Integer.parseInt(data[0]), Integer.parseInt(data[1]) - 1, Integer.parseInt(data[2]));
        // Label for day one; the loop below adds the other oldPlan.size() - 1 days, so date ends
        // up with one label per plan day.
        date.add(getString(R.string.date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));

        for (int i = 0; i < (oldPlan.size()) - 1; i++) {
            // Calendar.add rolls over month and year ends, so a start of the thirtieth of December
            // gives labels 12/30, 12/31, 1/1 and so on.
            calendar.add(Calendar.DATE, 1);
            date.add(getString(R.string.date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
        }

        //---儲存閱讀計畫---
        if (MySave.getSchedule(This, plan).length() == 0) {

            JSONArray scheduleArray = new JSONArray();

            for (int i = 0; i < date.size(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("date", date.get(i));  //加入date

                    jsonObject.put("old_plan", oldPlan.get(i).get(5));//加入old_plan
                    // newPlan must have at least as many rows as date, or this get throws.
                    jsonObject.put("new_plan", newPlan.get(i).get(5));//加入new_plan

                    scheduleArray.put(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            MySave.setSchedule(This, plan, scheduleArray.toString());

        }

        //---設定旁邊說明---
        old_book.setText(date.get(last) + getString(R.string.blank) + getString(R.string.old_schedule) + oldPlan.get(last).get(5));
        new_book.setText(date.get(last) + getString(R.string.blank) + getString(R.string.new_schedule) + newPlan.get(last).get(5));

        setRecyclerView();  //設定RecyclerView
    }

    private void setRecyclerView() {
        //---設定7天---
        GridLayoutManager gridLayoutManager = new GridLayoutManager(This, 7);
        recyclerView.setLayoutManager(gridLayoutManager);//指定layout
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);//指定adapter
        // Scrolls to the remembered day so the selected cell is on screen.
        recyclerView.scrollToPosition(last); //移至上次選擇的位置

    }

    /**
     * Opens the bottom sheet for the selected day's Old Testament range; the View argument is not
     * used.
     */
    public void old_book(View view) {
        // date is empty until setDate has run, and the rows cannot be indexed before that.
        if (date.size() == 0)
            MyTool.showToast(This, getString(R.string.loading));
        else {
            Bundle bundle = new Bundle();
            bundle.putString("start_chapter", oldPlan.get(last).get(6));
            bundle.putString("start_section", oldPlan.get(last).get(7));
            bundle.putString("start_segment", oldPlan.get(last).get(8));
            bundle.putString("end_chapter", oldPlan.get(last).get(9));
            bundle.putString("end_section", oldPlan.get(last).get(10));
            bundle.putString("end_segment", oldPlan.get(last).get(11));
            bundle.putInt("plan", plan);
            // "type" tells the sheet which testament the range belongs to.
            bundle.putString("type", "old");

            ScheduleBottomSheet bottomSheet = new ScheduleBottomSheet();
            bottomSheet.setArguments(bundle);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        }
    }

    /**
     * Same as old_book, but for newPlan and with type "new".
     */
    public void new_book(View view) {
        if (date.size() == 0)
            MyTool.showToast(This, getString(R.string.loading));
        else {
            Bundle bundle = new Bundle();
            bundle.putString("start_chapter", newPlan.get(last).get(6));
            bundle.putString("start_section", newPlan.get(last).get(7));
            bundle.putString("start_segment", newPlan.get(last).get(8));
            bundle.putString("end_chapter", newPlan.get(last).get(9));
            bundle.putString("end_section", newPlan.get(last).get(10));
            bundle.putString("end_segment", newPlan.get(last).get(11));
            bundle.putInt("plan", plan);
            bundle.putString("type", "new");

            ScheduleBottomSheet bottomSheet = new ScheduleBottomSheet();
            bottomSheet.setArguments(bundle);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        }
    }

    public void left(View view) {
        finish();
    }

    /**
     * After confirmation, asks the server to clear this plan; the local plan data is removed only
     * when the reply status is true.
     */
    public void clear(View view) {  //清除計畫
        if (!This.isFinishing()) {
            new AlertDialog.Builder(This).setTitle(getString(R.string.clear_check)).
                    setPositiveButton(R.string.OK, (dialog, which) -> {
                        String user_id = MySave.getUserId(This);
                        // The auth key is the plan number and user id joined by "##".
                        String key = plan + "##" + user_id;
                        final HashMap<String, String> info = new HashMap<>();
                        info.put("plan_num", Integer.toString(plan));  //計畫編號
                        info.put("user_id", user_id);  //使用者id
                        info.put("_auth", MyTool.MD5(key));

                        SyncTask syncTask = new SyncTask(This, Config.clrPlan, info, new SyncTask.CallBack() {
                            @Override
                            public void onComplete(JSONObject response) {
                                // A false status changes nothing locally and keeps the activity
                                // open.
                                if (response.optBoolean("status")) {
                                    String event_action = "";
                                    // Picks the event label for this plan before reporting the
                                    // clear.
                                    switch (plan) {
                                        case 1:
                                            event_action += getString(R.string.clear_plan_one);
                                            break;
                                        case 2:
                                            event_action += getString(R.string.clear_plan_two);
                                            break;
                                        case 3:
                                            event_action += getString(R.string.clear_plan_four);
                                            break;
                                        case 4:
                                            event_action += getString(R.string.clear_plan_six);
                                            break;
                                    }
                                    MyTool.sendEvent(This, getString(R.string.data), getString(R.string.schedule), event_action);

                                    // Clears the saved plan first, so clearNotice sees this plan's
                                    // date as empty.
                                    MySave.clearPlan(This, plan);  //清除儲存的計畫
                                    clearNotice();  //清除通知
                                    oldRead.clear();  //清除讀取紀錄
                                    newRead.clear();  //清除讀取紀錄
                                    finish();
                                }
                            }

                            @Override
                            public void onNoNetwork() {
                                MyTool.showToast(This, getString(R.string.download_no_internet));
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                        syncTask.execute();
                    }).setNegativeButton(R.string.pickerview_cancel, null).show();
        }
    }

    /**
     * is_empty ends true only when all four plans have an empty saved date, because the loop stops
     * at the first plan with a date. The loop variable shadows the plan field.
     */
    private void clearNotice() {  //所有計畫都未開始時清除通知
        boolean is_empty = false;
        for (int plan = 1; plan <= 4; plan++) {
            is_empty = MySave.getPlanDate(This, plan).isEmpty();
            if (!is_empty)
                break;
        }
        if (is_empty) {
            // Runs only when no plan has a start date left.
            MySave.setAlarm(This, 2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //*********************************************************************************************
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        @NonNull
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(This).inflate(R.layout.date_adapter, parent, false);
            return new MyAdapter.ViewHolder(itemView);
        }

        /**
         * Draws one day cell: today or not, selected or not, and the read marker from both
         * progress lists.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Calendar c = Calendar.getInstance();
            // Today's label uses the same format as the date list, so a plain string match finds
            // today's cell.
            String today = getString(R.string.date, c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));

            if ((date.get(position)).equals(today)) {
                // The selected cell uses a theme attribute background and also refreshes the side
                // labels, so they follow the selection after each rebind.
                if (last == position) { //被選中

                    getTheme().resolveAttribute(R.attr.today_back, value, true);
                    holder.background.setBackgroundResource(value.resourceId);

                    old_book.setText(date.get(position) + getString(R.string.blank) + getString(R.string.old_schedule) + oldPlan.get(position).get(5));
                    new_book.setText(date.get(position) + getString(R.string.blank) + getString(R.string.new_schedule) + newPlan.get(position).get(5));
                } else  //未被選中
                    holder.background.setBackgroundResource(R.drawable.today_back);
            } else {
                if (last == position) { //被選中
                    getTheme().resolveAttribute(R.attr.date_back, value, true);
                    holder.background.setBackgroundResource(value.resourceId);

                    old_book.setText(date.get(position) + getString(R.string.blank) + getString(R.string.old_schedule) + oldPlan.get(position).get(5));
                    new_book.setText(date.get(position) + getString(R.string.blank) + getString(R.string.new_schedule) + newPlan.get(position).get(5));
                } else  //未被選中
                    holder.background.setBackgroundResource(R.drawable.date_back);
            }

            holder.background.setOnClickListener(v -> {
                // The adapter position is stored both in the static field and in MySave, so the
                // choice survives leaving the screen.
                last = holder.getAdapterPosition();
                MySave.setLastPlan(This, plan, holder.getAdapterPosition());
                // A full rebind is needed so the old selected cell loses its highlight.
                notifyDataSetChanged();
            });

            // Both lists loaded: a full check when both are "1", a circle when only one is, and
            // nothing when neither is. Both lists must cover every position.
            if (oldRead.size() > 0 && newRead.size() > 0) {
                holder.check.setVisibility(View.VISIBLE);
                if (oldRead.get(position).equals("1") && newRead.get(position).equals("1"))
                    holder.check.setBackgroundResource(R.mipmap.check);
                else if (oldRead.get(position).equals("1") || newRead.get(position).equals("1")) {
                    getTheme().resolveAttribute(R.attr.check_circle, value, true);
                    holder.check.setBackgroundResource(value.resourceId);
                } else
                    holder.check.setVisibility(View.INVISIBLE);
            } else if (oldRead.size() > 0) {
                holder.check.setVisibility(View.VISIBLE);
                if (oldRead.get(position).equals("1")) {
                    getTheme().resolveAttribute(R.attr.check_circle, value, true);
                    holder.check.setBackgroundResource(value.resourceId);
                } else
                    holder.check.setVisibility(View.INVISIBLE);
            } else if (newRead.size() > 0) {
                holder.check.setVisibility(View.VISIBLE);
                if (newRead.get(position).equals("1")) {
                    getTheme().resolveAttribute(R.attr.check_circle, value, true);
                    holder.check.setBackgroundResource(value.resourceId);
                } else
                    holder.check.setVisibility(View.INVISIBLE);
            } else {
                holder.check.setVisibility(View.INVISIBLE);
            }

            // Day numbers are 1-based, so position 0 shows 1.
            holder.number.setText(Integer.toString(position + 1));
            holder.date.setText(date.get(position));

        }

        @Override
        public int getItemCount() {
            // The cell count follows oldPlan, so date, newPlan and both read lists are indexed up
            // to oldPlan.size() - 1.
            return oldPlan.size();
        }

        /**
         * Holds a cell's views, so a recycled cell does not look them up again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout background;
            View check;
            AppCompatTextView number, date;

            ViewHolder(View view) {
                super(view);
                background = view.findViewById(R.id.background);
                check = view.findViewById(R.id.check);
                number = view.findViewById(R.id.number);
                date = view.findViewById(R.id.date);
            }
        }

    }
}
