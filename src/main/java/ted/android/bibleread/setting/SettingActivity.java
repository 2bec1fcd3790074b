/*
 * Runs the settings screen, which reads saved preferences from MySave into its widgets and writes
 * each change back through listeners. onCreate seeds a 6:00 reminder time if none is saved, finds
 * the views in init, then runs one setup step per area. Font and theme changes call recreate() so
 * that setTheme and the fonts are applied again on the next onCreate. A background thread loads
 * the install count, and the InAppBill callbacks fill arrayList, which MyAdapter shows as donation
 * items. Audio playback uses the static ReadActivity.player shared with the reading screen: a tap
 * toggles it through setPlayer and a long press stops and releases it.
 */
package ted.android.bibleread.setting;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.bookmark.BookMarkActivity;
import ted.android.bibleread.data.DataActivity;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.read.ViewPagerBottomSheet;
import ted.android.bibleread.search.SearchActivity;
import ted.android.bibleread.start.InfoActivity;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.DownloadTask;
import ted.android.bibleread.tool.InAppBill;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

/**
 * Acts as the check-change listener for all five switches and as the long-click listener for the
 * play button.
 */
public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
    /**
     * Gives the anonymous ArrayAdapter and InAppBill.CallBack a reference to the activity, because
     * inside those classes `this` is the anonymous object.
     */
    AppCompatActivity This = this;
    BottomNavigationView navigationView;
    SegmentControl control;
    TextView text_style, time, install_number, share_app, bottom_title;
    ListView aboutListView;
    OptionsPickerView picker;
    SwitchCompat switch_class, switch_note, switch_bead, switch_read, switch_alarm;
    ScrollView settingView;
    RadioGroup group;
    AppCompatRadioButton main_circle, main2_circle, main3_circle, main4_circle, main5_circle;
    RelativeLayout listView, emptyView, float_bar;
    PercentRelativeLayout shareView, donateView;
    /**
     * Labels for the font picker; a label's index is the value saved with MySave.setFontStyle, so
     * that value must stay below the list size.
     */
    ArrayList<String> style = new ArrayList<>();
    TextView name;
    /**
     * Product JSON strings from the two billing searches, sorted by price; MyAdapter reads its
     * rows from this list.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    InAppBill bill;
    /**
     * Read by setSegmentControl to decide whether to drop the last segment, and by the segment
     * listener to allow the donate panel.
     */
    boolean isPay = true;
    AppCompatTextView no_bill;
    RecyclerView recyclerView;
    /**
     * Compared with Config.DELAY_TIME in onClick so that repeated gestures within that time open
     * only one sheet.
     */
    long lastClickTime; // 用來記錄點擊的時間
    float y; // 記錄觸控的Y軸
    /**
     * Audio file for the current selection, worked out again on every setPlayer call.
     */
    File file;
    public ImageView play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme runs before setContentView so the inflated layout uses the saved theme.
        super.onCreate(savedInstanceState);
        setTheme(MyTool.changeStyle(This, "main"));
        setContentView(R.layout.activity_setting);
        MyTool.sendEvent(This, getString(R.string.setting), getString(R.string.setting), getString(R.string.setting));

        // Seeds 6 and 0 on first launch so that init and time() can pass both values to
        // Integer.parseInt.
        if (MySave.getHour(This).isEmpty() && MySave.getMinute(This).isEmpty()) {
            MySave.setHour(This, "6");
            MySave.setMinute(This, "0");
        }

        // init must run first because every later step uses the views it finds; setBill runs last
        // and starts the asynchronous billing lookup.
        init();
        setNavigationView();
        setSegmentControl();
        setPickerView();
        setSwitchCompat();
        setListView();
        getInstall();
        setRadioGroup();
        setBill();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        navigationView = findViewById(R.id.navigationView);
        control = findViewById(R.id.segment_control);
        text_style = findViewById(R.id.text_style);
        switch_class = findViewById(R.id.switch_class);
        switch_note = findViewById(R.id.switch_note);
        switch_bead = findViewById(R.id.switch_bead);
        switch_read = findViewById(R.id.switch_read);
        switch_alarm = findViewById(R.id.switch_alarm);
        time = findViewById(R.id.time);
        // Formats the saved time as two-digit hour and minute, e.g. hour "6" and minute "0" become
        // "06" + colon + "00".
        time.setText(
                padTime(Integer.parseInt(MySave.getHour(This)))
                        + getString(R.string.colon) + padTime(Integer.parseInt(MySave.getMinute(This))));
        settingView = findViewById(R.id.settingView);
        listView = findViewById(R.id.listView);
        aboutListView = findViewById(R.id.aboutListView);
        emptyView = findViewById(R.id.emptyView);
        shareView = findViewById(R.id.shareView);
        install_number = findViewById(R.id.install_number);
        share_app = findViewById(R.id.share_app);
        donateView = findViewById(R.id.donateView);
        group = findViewById(R.id.group);
        main_circle = findViewById(R.id.main_circle);
        main2_circle = findViewById(R.id.main2_circle);
        main3_circle = findViewById(R.id.main3_circle);
        main4_circle = findViewById(R.id.main4_circle);
        main5_circle = findViewById(R.id.main5_circle);
        name = findViewById(R.id.name);
        name.setText(MySave.getName(This));
        float_bar = findViewById(R.id.float_bar);
        bottom_title = findViewById(R.id.bottom_title);
        // Keeps the Y position from ACTION_DOWN and calls onClick on ACTION_UP whichever way the
        // finger moved; returning true consumes the gesture so the up event reaches this listener.
        float_bar.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float y1 = event.getY();
                    if (y > y1)
                        onClick();
                    else
                        onClick();
                    break;
            }
            return true;
        });
        // A long press goes to onLongClick; a plain tap on this view is handled by play(View).
        play = findViewById(R.id.play);
        play.setOnLongClickListener(this);
        no_bill = findViewById(R.id.no_bill);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setNavigationView saves R.id.setting, so this normally reselects the current item and
        // reaches the empty reselect listener; any other saved ID goes through the selection
        // listener, which leaves this screen.
        navigationView.setSelectedItemId(MySave.getBottomID(This));
        MyTool.changeOrientation(This);
        // The float bar is only shown here, never hidden, and it shows the saved title.
        if (MySave.getClick(This)) {
            float_bar.setVisibility(View.VISIBLE);
            bottom_title.setText(MySave.getTitle(This));
        }
        // The icon follows the shared player, because playback may have been started or stopped on
        // another screen.
        if (ReadActivity.player != null && ReadActivity.player.isPlaying())
            play.setImageResource(R.mipmap.pause);
        else
            play.setImageResource(R.mipmap.play);
    }

    private void setPickerView() {
        // Books 1 and 3 only get the first three fonts, so a saved index above 2 is reset to 0
        // before style.get below; for example, a saved 5 with book 1 becomes 0.
        if ((MySave.getSelectBook(This) == 1 || MySave.getSelectBook(This) == 3)
                && MySave.getFontStyle(This) > 2)
            MySave.setFontStyle(This, 0);
        style.add("預設字體");
        style.add("新細明體");
        style.add("標楷體");
        if (MySave.getSelectBook(This) != 1 && MySave.getSelectBook(This) != 3) {
            style.add("細黑體");
            style.add("中明體注音");
            style.add("仿宋標準體");
            style.add("細新宋簡體");
        }
        // Safe to index only because the reset above keeps the saved value inside the list built
        // for the current book.
        text_style.setText(style.get(MySave.getFontStyle(This)));
        // options1 is the chosen index; it is saved as the font style and recreate() rebuilds the
        // screen so the new font is used.
        picker = new OptionsPickerView
                .Builder(This, (options1, option2, options3, v) -> {
                    MyTool.sendEvent(This, getString(R.string.setting), getString(R.string.change_text), style.get(options1));
                    text_style.setText(style.get(options1));
                    MySave.setFontStyle(This, options1);
                    recreate();
                })
                .build();
        picker.setPicker(style);
        // Opens the picker on the saved font instead of the first entry.
        picker.setSelectOptions(MySave.getFontStyle(This));
    }

    private void setSegmentControl() {
        // Segment labels come from R.array.setting; without isPay the last label is removed, so
        // the donate segment disappears and index 4 cannot be clicked.
        String[] strings = getResources().getStringArray(R.array.setting);
        if (!isPay) {
            List<String> list = new ArrayList<>(Arrays.asList(strings));
            list.remove(list.size() - 1);
            strings = list.toArray(new String[0]);
        }
        control.setText(strings);
        // Index 0 is settings, 1 about, 2 book club, 3 share and 4 donate; each case makes exactly
        // one of the five panels visible.
        control.setOnSegmentControlClickListener(index -> {
            switch (index) {
                case 0:
                    MyTool.sendEvent(This, getString(R.string.setting), getString(R.string.setting), getString(R.string.setting));
                    settingView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    shareView.setVisibility(View.GONE);
                    donateView.setVisibility(View.GONE);
                    break;
                case 1:
                    MyTool.sendEvent(This, getString(R.string.setting), getString(R.string.about), getString(R.string.about));
                    settingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    shareView.setVisibility(View.GONE);
                    donateView.setVisibility(View.GONE);
                    break;
                case 2:
                    MyTool.sendEvent(This, getString(R.string.setting), getString(R.string.book_club), getString(R.string.book_club));
                    // Opens the external book-club link in a viewer and also switches to the empty
                    // panel, which is what remains shown after returning.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.facebook)));
                    settingView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    shareView.setVisibility(View.GONE);
                    donateView.setVisibility(View.GONE);
                    break;
                case 3:
                    MyTool.sendEvent(This, getString(R.string.setting), getString(R.string.share), getString(R.string.share));
                    settingView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    shareView.setVisibility(View.VISIBLE);
                    donateView.setVisibility(View.GONE);
                    break;
                case 4:
                    // Checked again here so the donate panel only appears when isPay is set.
                    if(isPay) {
                        MyTool.sendEvent(This, getString(R.string.setting), getString(R.string.give), getString(R.string.give));
                        settingView.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        shareView.setVisibility(View.GONE);
                        donateView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        });
    }

    private void setNavigationView() {
        // Each case saves the chosen item, starts its screen and finishes this activity, so a new
        // activity replaces this one instead of stacking; selecting R.id.setting matches no case
        // and only returns true.
        navigationView.setOnNavigationItemSelectedListener(
                item -> {
                    switch (item.getItemId()) {
                        case R.id.search:
                            MySave.setBottomID(This, R.id.search);
                            startActivity(new Intent(This, SearchActivity.class));
                            This.finish();
                            break;
                        case R.id.read:
                            MySave.setBottomID(This, R.id.read);
                            startActivity(new Intent(This, ReadActivity.class));
                            This.finish();
                            break;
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
                    }
                    return true;
                });
        // Reselecting the current item does nothing.
        navigationView.setOnNavigationItemReselectedListener(
                item -> {

                });
        MyTool.disableShiftMode(navigationView);
        // Marks settings as the current tab; onResume reads this value back to select the item.
        MySave.setBottomID(This, R.id.setting);
    }

    /**
     * Pads to at least two digits with the default locale, e.g. 7 becomes "07" and 12 stays "12".
     */
    private String padTime(int i) {
        return String.format(Locale.getDefault(), "%02d", i);
    }

    /**
     * Opens a 24-hour picker at the saved time; on confirm it saves hour and minute as strings,
     * updates the label and schedules the alarm before checking the switch, so the alarm is set
     * even when the switch was already on and no change event fires.
     */
    public void time(View v) {
        new TimePickerDialog(This, (view, hourOfDay, minute) -> {
            MySave.setHour(This, Integer.toString(hourOfDay));
            MySave.setMinute(This, Integer.toString(minute));
            time.setText(padTime(hourOfDay) + getString(R.string.colon) + padTime(minute));
            MyTool.setAlarm(This);
            switch_alarm.setChecked(true);
        }, Integer.parseInt(MySave.getHour(This)), Integer.parseInt(MySave.getMinute(This)), true).show();
    }

    /**
     * Listeners are attached before the saved states are restored. A setChecked that changes the
     * state goes through onCheckedChanged and writes the same value back, for switch_read it
     * also re-applies the orientation, and for switch_alarm on it schedules the alarm again.
     */
    private void setSwitchCompat() {
        switch_class.setOnCheckedChangeListener(this);
        switch_note.setOnCheckedChangeListener(this);
        switch_bead.setOnCheckedChangeListener(this);
        switch_read.setOnCheckedChangeListener(this);
        switch_alarm.setOnCheckedChangeListener(this);
        // Stored values use 1 for on and 2 for off; any other value means unset and is replaced by
        // a default, which is on for these four switches.
        if (MySave.getClassShow(This) == 1)
            switch_class.setChecked(true);
        else if (MySave.getClassShow(This) == 2)
            switch_class.setChecked(false);
        else {
            MySave.setClassShow(This, 1);
            switch_class.setChecked(true);
        }
        if (MySave.getNoteShow(This) == 1)
            switch_note.setChecked(true);
        else if (MySave.getNoteShow(This) == 2)
            switch_note.setChecked(false);
        else {
            MySave.setNoteShow(This, 1);
            switch_note.setChecked(true);
        }
        if (MySave.getBeadShow(This) == 1)
            switch_bead.setChecked(true);
        else if (MySave.getBeadShow(This) == 2)
            switch_bead.setChecked(false);
        else {
            MySave.setBeadShow(This, 1);
            switch_bead.setChecked(true);
        }
        if (MySave.getReadShow(This) == 1)
            switch_read.setChecked(true);
        else if (MySave.getReadShow(This) == 2)
            switch_read.setChecked(false);
        else {
            MySave.setReadShow(This, 1);
            switch_read.setChecked(true);
        }
        // Unlike the other switches, the alarm defaults to off (2) when nothing valid is saved.
        if (MySave.getAlarm(This) == 1)
            switch_alarm.setChecked(true);
        else if (MySave.getAlarm(This) == 2)
            switch_alarm.setChecked(false);
        else {
            MySave.setAlarm(This, 2);
            switch_alarm.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turns the boolean into the 1-on, 2-off values that setSwitchCompat reads back.
        int which = isChecked ? 1 : 2;
        switch (buttonView.getId()) {
            case R.id.switch_class:
                MySave.setClassShow(This, which);
                break;
            case R.id.switch_note:
                MySave.setNoteShow(This, which);
                break;
            case R.id.switch_bead:
                MySave.setBeadShow(This, which);
                break;
            case R.id.switch_read:
                MySave.setReadShow(This, which);
                // Runs after the new value has been stored.
                MyTool.changeOrientation(This);
                break;
            case R.id.switch_alarm:
                MySave.setAlarm(This, which);
                // Turning the switch off only stores 2; the alarm is scheduled only when it is
                // switched on.
                if (isChecked)
                    MyTool.setAlarm(This);
                break;
        }
    }

    private void setListView() {
        // Six rows whose positions 0 to 5 match the cases in the item click listener below.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.word));
        list.add(getString(R.string.speak));
        list.add(getString(R.string.understand));
        list.add(getString(R.string.about_book));
        list.add(getString(R.string.appraise));
        list.add(getString(R.string.contact));
        float density = MyTool.getDeviceDensity(This);
        // Restyles every row with the theme's black color, 20sp text and density-scaled padding;
        // at density 2.0 that is 60 px on the left and 20 px on the other sides.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(This, android.R.layout.simple_list_item_1, list) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setTextColor(MyTool.getThemeColor(This, "black"));
                tv.setTextSize(20);
                tv.setPadding((int) (30 * density), (int) (10 * density), (int) (10 * density), (int) (10 * density));
                MyTool.setFont(This, tv);
                return view;
            }
        };
        aboutListView.setAdapter(adapter);
        // Positions 0, 1 and 3 open AboutActivity with title and content extras, with isAbout true
        // only for the about-book row; 2 and 4 open links and 5 opens ContactActivity.
        aboutListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(This, AboutActivity.class);
            switch (position) {
                case 0:     // 說明
                    intent.putExtra("title", getString(R.string.word));
                    intent.putExtra("content", getString(R.string.intro_text));
                    intent.putExtra("isAbout", false);
                    startActivity(intent);
                    break;
                case 1:
                    intent.putExtra("title", getString(R.string.speak));
                    intent.putExtra("content", getString(R.string.speak_text));
                    intent.putExtra("isAbout", false);
                    startActivity(intent);
                    break;
                case 2:     // 網頁
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.web)));
                    break;
                case 3:     // 關於書籍
                    intent.putExtra("title", getString(R.string.about_book));
                    intent.putExtra("content", getString(R.string.about_text));
                    intent.putExtra("isAbout", true);
                    startActivity(intent);
                    break;
                case 4:     // Google Play
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.googlePlayApp)));
                    break;
                case 5:     // 聯絡我們
                    startActivity(new Intent(This, ContactActivity.class));
                    break;
                default:
                    break;
            }
        });
        int color;
        // Divider color follows the saved theme code; "3", an empty string and any other unlisted
        // value fall to default, which Java places before case "0" so it shares that body.
        switch (MySave.getChangeStyle(This)) {
            default:
            case "0":
                color = MyTool.getThemeColor(This, "choose");
                break;
            case "1":
                color = getResources().getColor(R.color.blue_div);
                break;
            case "2":
                color = getResources().getColor(R.color.pink_div);
                break;
            case "4":
                color = getResources().getColor(R.color.main_color5);
                break;
        }
        aboutListView.setDivider(new ColorDrawable(color));
        // A divider of 1 dp converted to pixels with the device density.
        aboutListView.setDividerHeight((int) (1 * MyTool.getDeviceDensity(This)));
    }

    private void getInstall() {
        // Fills the share label with the app name before the count arrives.
        share_app.setText(getString(R.string.share_app, getString(R.string.app_name)));
        // Post body holds the user ID and its MD5 hash under "_auth".
        HashMap<String, String> values = new HashMap<>();
        values.put("udid", MySave.getUserId(This));
        values.put("_auth", MyTool.MD5(MySave.getUserId(This)));
        // The network call runs off the main thread, and the count is passed back with
        // runOnUiThread because views may only be changed there; on a JSONException the count view
        // keeps its old text.
        new Thread(() -> {
            try {
                JSONObject data = new JSONObject(MyTool.post(Config.anaInstall, values));
                String installCount = data.getJSONObject("data").getJSONObject("device_total").getString("count(udid)");
                runOnUiThread(() -> setTextView(installCount));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void setTextView(String installCount) {
        install_number.setText(installCount);
    }

    /**
     * Builds a plain-text send intent whose text is share_text formatted with the store link plus
     * share_extra, and shows it in a chooser.
     */
    public void share(View v) {
        MyTool.sendEvent(This, getString(R.string.setting), getString(R.string.share), getString(R.string.share) + getString(R.string.app_name));
        String text = getString(R.string.share_text, Config.googlePlay) + getString(R.string.share_extra);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_title));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }

    private void setRadioGroup() {
        // An empty theme code is seeded as "4", the fifth circle; setCheck then runs before the
        // listener is attached, so restoring the checked state does not fire recreate().
        if (MySave.getChangeStyle(This).isEmpty())
            MySave.setChangeStyle(This, "4");
        setCheck();
        // Saves codes "0" to "4" in circle order, logs the chosen style and recreates so onCreate
        // applies the theme through setTheme.
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            String style = "";
            switch (checkedId) {
                case R.id.main_circle:
                    MySave.setChangeStyle(This, "0");
                    style = getString(R.string.style1);
                    break;
                case R.id.main2_circle:
                    MySave.setChangeStyle(This, "1");
                    style = getString(R.string.style2);
                    break;
                case R.id.main3_circle:
                    MySave.setChangeStyle(This, "2");
                    style = getString(R.string.style3);
                    break;
                case R.id.main4_circle:
                    MySave.setChangeStyle(This, "3");
                    style = getString(R.string.style4);
                    break;
                case R.id.main5_circle:
                    MySave.setChangeStyle(This, "4");
                    style = getString(R.string.style5);
                    break;
            }
            MyTool.sendEvent(This, getString(R.string.setting), getString(R.string.change_style), style);
            recreate();
        });
    }

    /**
     * Checks only the circle that matches the saved code; an unknown code leaves the group as the
     * layout set it.
     */
    private void setCheck() {
        switch (MySave.getChangeStyle(This)) {
            case "0":
                main_circle.setChecked(true);
                main2_circle.setChecked(false);
                main3_circle.setChecked(false);
                main4_circle.setChecked(false);
                main5_circle.setChecked(false);
                break;
            case "1":
                main_circle.setChecked(false);
                main2_circle.setChecked(true);
                main3_circle.setChecked(false);
                main4_circle.setChecked(false);
                main5_circle.setChecked(false);
                break;
            case "2":
                main_circle.setChecked(false);
                main2_circle.setChecked(false);
                main3_circle.setChecked(true);
                main4_circle.setChecked(false);
                main5_circle.setChecked(false);
                break;
            case "3":
                main_circle.setChecked(false);
                main2_circle.setChecked(false);
                main3_circle.setChecked(false);
                main4_circle.setChecked(true);
                main5_circle.setChecked(false);
                break;
            case "4":
                main_circle.setChecked(false);
                main2_circle.setChecked(false);
                main3_circle.setChecked(false);
                main4_circle.setChecked(false);
                main5_circle.setChecked(true);
                break;
        }
    }

    /**
     * Billing runs as a chain: start, onSuccess calls search, onSearch replaces arrayList and
     * calls search2, and onSearch2 appends, sorts and builds the list on the UI thread; onFail
     * does nothing, so the list is never built.
     */
    private void setBill() {
        bill = new InAppBill(This, new InAppBill.CallBack() {
            @Override
            public void onSuccess() {
                bill.search();
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSearch(ArrayList<String> list) {
                // A fresh list is made here, so results from any earlier search are dropped before
                // search2 appends to it.
                arrayList = new ArrayList<>(list);
                bill.search2();
            }

            @Override
            public void onSearch2(ArrayList<String> list) {
                arrayList.addAll(list);
                // Sorts by ascending price in micros, e.g. 30000000 comes before 90000000; if
                // either entry cannot be parsed, the pair is treated as equal.
                Collections.sort(arrayList, (o1, o2) -> {
                    Long marks1;
                    Long marks2;
                    try {
                        marks1 = (new JSONObject(o1)).getLong("price_amount_micros");
                        marks2 = (new JSONObject(o2)).getLong("price_amount_micros");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return 0;
                    }
                    if (marks1 < marks2)
                        return -1;
                    else
                        return 1;
                });
                // Posted to the UI thread before views are changed.
                runOnUiThread(() -> setRecyclerView());
            }
        });
        bill.start();
    }

    /**
     * One row per entry of arrayList, and each row starts a purchase when tapped.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(This).inflate(R.layout.bill_adapter, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, int i) {
            try {
                JSONObject object = new JSONObject(arrayList.get(i));
                // Shows the product description without its first two characters.
                holder.description.setText(object.getString("description").substring(2));
                // The click logs the shown text and buys the productId read from the same JSON
                // object that was captured here.
                holder.description.setOnClickListener(view -> {
                    try {
                        MyTool.sendEvent(This, getString(R.string.setting), getString(R.string.give), holder.description.getText().toString());
                        bill.buy(object.getString("productId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView description;

            private ViewHolder(View itemView) {
                super(itemView);
                description = itemView.findViewById(R.id.description);
            }
        }
    }

    private void setRecyclerView() {
        // A null or empty list shows the no_bill message; otherwise the list is laid out
        // vertically with nested scrolling turned off.
        if (arrayList != null && arrayList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            no_bill.setVisibility(View.GONE);
            LinearLayoutManager manager = new LinearLayoutManager(This);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(new MyAdapter());
        } else {
            recyclerView.setVisibility(View.GONE);
            no_bill.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with RESULT_OK and request code 666 is handled; with RESPONSE_CODE 0 and
        // purchase data present, the purchaseToken goes to bill.consume, and optString gives an
        // empty string if the token is missing.
        if (resultCode == RESULT_OK && requestCode == 666) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                int code = bundle.getInt("RESPONSE_CODE");
                String signature = bundle.getString("INAPP_PURCHASE_DATA");
                if (code == 0 && signature != null)
                    try {
                        JSONObject object = new JSONObject(signature);
                        String token = object.optString("purchaseToken");
                        bill.consume(token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Clears the saved login, opens InfoActivity and finishes this screen.
     */
    public void logout(View view) {
        MySave.logout(This);
        startActivity(new Intent(This, InfoActivity.class));
        This.finish();
    }

    /**
     * Shows the picker built in setPickerView.
     */
    public void text_style(View view) {
        picker.show();
    }

    /**
     * Resets the saved text scale to 1.0 and tells the user with a toast.
     */
    public void default_size(View view) {
        MySave.setScale(This, 1.0F);
        MyTool.showToast(This, getString(R.string.show_default_size));
    }

    /**
     * Ignores calls made within Config.DELAY_TIME ms of the last sheet opened; elapsedRealtime is
     * monotonic, so clock changes do not matter. For example, if the last open was at 10000 ms and
     * now is 10200 ms, the 200 ms gap is checked against the delay.
     */
    private void onClick () {
        if (SystemClock.elapsedRealtime() - lastClickTime < Config.DELAY_TIME) return;
        ViewPagerBottomSheet viewPagerBottomSheetDialog = new ViewPagerBottomSheet();
        viewPagerBottomSheetDialog.show(getSupportFragmentManager(), viewPagerBottomSheetDialog.getTag());
        lastClickTime = SystemClock.elapsedRealtime();
    }

    private void setPlayer(){
        String type = MySave.getType(This);
        // Saved positions are zero-based and the +1 gives chapter numbers for names and keys, e.g.
        // group 0 and child 4 give goGP 1 and goCP 5; the past group and child are saved back
        // zero-based.
        int goGP = MySave.getGroupPosition(This) + 1;
        int goCP = MySave.getChildPosition(This) + 1;
        MySave.setPastGroup(This, goGP - 1);
        MySave.setPastChild(This, goCP - 1);
        String dash = getString(R.string.dash);
        // Book values below 4 pick the zho language string and all others pick eng; the same
        // prefix starts the file name and the resume key.
        String language = MySave.getSelectBook(This) < 4 ? getString(R.string.url_language_zho) : getString(R.string.url_language_eng);
        // Only "bookClass" and "bookContent" produce a file. Any other type has none and shows the
        // download error.
        if (type.equals("bookClass"))
            file = new File(getExternalCacheDir(), language + dash + getString(R.string.outline_mp3, MyTool.transChapter(goGP)));
        else if (type.equals("bookContent"))
            file = new File(getExternalCacheDir(), language + dash + getString(R.string.bible_mp3, MyTool.transChild(goGP, goCP), ReadActivity.englishBook.get(goGP - 1).replaceAll("\"", "")));
        else file = null;
        // A missing file is downloaded first with setPlayer as the callback, so playback is tried
        // again afterwards; the task gets the file name without its language and dash prefix.
        if (file != null) {
            if (!file.exists())
                new DownloadTask(This, language, goGP, goCP, this::setPlayer).execute(type, file.getName().replaceAll(language + dash, ""));
            else {
                try {
                    // A null player means nothing is loaded, so a new one is built; otherwise the
                    // existing player is paused or resumed.
                    if (ReadActivity.player == null) {
                        ReadActivity.player = new MediaPlayer();
                        ReadActivity.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        ReadActivity.player.setDataSource(file.toString());
                        // Resume keys are language, dash, goGP, "+" and goCP, with 0 for the child
                        // when type is bookClass; for example, goGP 3 and goCP 5 give the key
                        // ending in "3+5". A saved 0 means no position, and the key is cleared
                        // after reading so a position is only used once.
                        ReadActivity.player.setOnPreparedListener(mediaPlayer -> {
                            if (type.equals("bookClass")) {
                                String key = language + dash + goGP + "+" + 0;
                                int lastPlay = MySave.getLastPlay(This, key);
                                if (lastPlay != 0)
                                    ReadActivity.player.seekTo(lastPlay);
                                MySave.clearLastPlay(This, key);
                            } else if (type.equals("bookContent")) {
                                String key = language + dash + goGP + "+" + goCP;
                                int lastPlay = MySave.getLastPlay(This, key);
                                if (lastPlay != 0)
                                    ReadActivity.player.seekTo(lastPlay);
                                MySave.clearLastPlay(This, key);
                            }
                            ReadActivity.player.start();
                            play.setImageResource(R.mipmap.pause);
                        });
                        // prepare() blocks until the file is ready, and the prepared listener then
                        // seeks and starts playback.
                        ReadActivity.player.prepare();
                    } else {
                        // A tap pauses playing audio; otherwise it resumes from any saved position
                        // and starts.
                        if (ReadActivity.player.isPlaying()) { // 正在播放
                            ReadActivity.player.pause();
                            play.setImageResource(R.mipmap.play);
                        } else if (!ReadActivity.player.isPlaying()) {
                            if (type.equals("bookClass")) {
                                String key = language + dash + goGP + "+" + 0;
                                int lastPlay = MySave.getLastPlay(This, key);
                                if (lastPlay != 0)
                                    ReadActivity.player.seekTo(lastPlay);
                                MySave.clearLastPlay(This, key);
                            } else if (type.equals("bookContent")) {
                                String key = language + dash + goGP + "+" + goCP;
                                int lastPlay = MySave.getLastPlay(This, key);
                                if (lastPlay != 0)
                                    ReadActivity.player.seekTo(lastPlay);
                                MySave.clearLastPlay(This, key);
                            }
                            ReadActivity.player.start();
                            play.setImageResource(R.mipmap.pause);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Releases and clears the shared player after an I/O error so the next tap
                    // builds a new one.
                    ReadActivity.player.release();
                    ReadActivity.player = null;
                    play.setImageResource(R.mipmap.play);
                }
            }
        } else {
            // Types other than bookClass and bookContent end here with an error dialog and the
            // play icon.
            MyTool.showDialog(This, getString(R.string.download_error), "");
            play.setImageResource(R.mipmap.play);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.play) {
            if (ReadActivity.player != null) {
                if (ReadActivity.player.isPlaying()) {
                    String type = MySave.getType(This);
                    int goGP = MySave.getGroupPosition(This) + 1;
                    int goCP = MySave.getChildPosition(This) + 1;
                    MySave.setPastGroup(This, goGP - 1);
                    MySave.setPastChild(This, goCP - 1);
                    String dash = getString(R.string.dash);
                    String language = MySave.getSelectBook(This) < 4 ? getString(R.string.url_language_zho) : getString(R.string.url_language_eng);
                    if (type.equals("bookClass")) {
                        String key = language + dash + goGP + "+" + 0;
                        MySave.clearLastPlay(This, key);
                    } else if (type.equals("bookContent")) {
                        String key = language + dash + goGP + "+" + goCP;
                        MySave.clearLastPlay(This, key);
                    }
                    play.setImageResource(R.mipmap.play);
                    ReadActivity.player.stop();
                    ReadActivity.player.release(); // 釋放
                    ReadActivity.player = null;
                }
            }
        }
        return true;
    }

    /**
     * Each tap goes through setPlayer, which decides between download, start, pause and resume.
     */
    public void play(View view) {
        setPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only passes the change on to the superclass.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the InAppBill session that setBill started.
        bill.end();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press opens ReadActivity and finishes this screen; repeated events from a
        // held key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(This, ReadActivity.class));
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
