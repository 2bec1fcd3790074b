/*
 * Builds the body of a bottom-sheet dialog that shows one chapter of the selected book in one of
 * three modes chosen by type: "bookContent" (verse text with inserted markers), "bookClass" (an
 * indented outline) or "bookIntro" (intro paragraphs). The six-argument constructor is the only
 * path that sets context and data. It loads rows through SQLHelper in selectBook, then wires the
 * buttons, title, list, player and ads in a fixed order. Static fields (the display flags,
 * clickClass, clickContent, code) carry settings and scroll targets between instances. Selected
 * rows live in ViewPagerBottomSheet.save and save_class, and the share, copy, bookmark, image and
 * compare buttons read them. Audio comes from a cached mp3 played by a local MediaPlayer, with
 * resume positions kept in MySave under language-prefix+group+child keys.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.bookmark.BookMarkActivity;
import ted.android.bibleread.data.DataActivity;
import ted.android.bibleread.search.SearchActivity;
import ted.android.bibleread.setting.SettingActivity;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.DownloadTask;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;
import ted.android.bibleread.tool.SyncTask;

/**
 * BottomSheet Fragment
 */

public class BottomSheetFragment extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * bookData is the selected book's row from helper.selectBook(); its columns name the tables
     * used later (2 title, 3/4/5 intro, 6 outline, 7 text, 10 footnotes, 12 beads, 15 subtitle).
     * contentNumber holds one "a+b+c" key per verse, built from columns 2, 3 and 4 of each
     * getContent row, and is the key every footnote, bead, outline and selection lookup matches
     * against.
     */
    ArrayList<String> bookData = new ArrayList<>(), bookIntro = new ArrayList<>(),
            englishBook = new ArrayList<>(), getBookmark = new ArrayList<>(), contentNumber = new ArrayList<>();
    /**
     * content is parallel to getContent by index, and column 0 of each row is the verse text.
     * footArray gets one list of marker strings per verse, built in setContent and handed to the
     * adapter.
     */
    ArrayList<ArrayList<String>> content = new ArrayList<>(), getContent = new ArrayList<>(), getFootNote = new ArrayList<>(),
            getBead = new ArrayList<>(), getClass = new ArrayList<>(),
            footArray = new ArrayList<>();
    /**
     * Filled only when the book row's columns 3, 4 and 5 are all non-blank; otherwise they stay
     * empty.
     */
    public ArrayList<ArrayList<String>> getIntro = new ArrayList<>(), getIntroLink = new ArrayList<>();
    ArrayList<ArrayList<String>> getIntroTitle = new ArrayList<>();
    ArrayList<String> getFullTitle = new ArrayList<>(), bookContent = new ArrayList<>(), bookClass = new ArrayList<>();
    /**
     * The display flags are static, so every instance shares them. init overwrites Class, FootNote
     * and Bead only when the saved setting is 1 or 2, and any other value leaves the previous
     * value in place. clickClass, clickContent and code are scroll targets set from outside and
     * cleared here once a non-zero scroll has used them.
     */
    public static boolean FootNote = true, Bead = true, Class = true, ContentToClass = false;
    public static String clickClass = "", clickContent = "", code = "";
    ListViewAdapter adapter;
    SectionIndexerListView listView;
    TextView title, sub_title, read,
            share_text, image_text, compare_text, bookmark_text, copy_text;
    private ViewPagerBottomSheetBehavior behavior;
    private Dialog dialog;
    /**
     * groupPosition and childPosition are 1-based, because the constructor adds 1 to the incoming
     * indexes. scrollTo is the list row to select after the adapter is set, and 0 means no target.
     */
    int groupPosition, childPosition, scrollTo = 0;
    String type, simpleTitle, event, getTitle;
    /**
     * isPlay flips on each startPlayer call that finds the file. isFinish marks that the track
     * completed, so stopPlayer drops the saved resume point. isTracking pauses timer updates while
     * the seek bar is dragged. topShow and bottomShow make sure each ad view is added to the list
     * only once.
     */
    boolean bottomIsOpen = false, isPlay = false, isFinish = false, isTracking = false, topShow = false, bottomShow = false;
    ImageView menu, play, download, share, image, compare, bookmark, copy, down;
    RelativeLayout top, bottom_down, seekBarView;
    AppCompatTextView startTime, endTime;
    MediaPlayer player;
    AppCompatSeekBar seekBar;
    CountDownTimer timer;
    /**
     * Indexes of outline rows whose raw text already starts with the blank string, recorded by
     * setClass.
     */
    ArrayList<Integer> special_index = new ArrayList<>();
    /**
     * Static first visible list position, written when the sheet closes.
     */
    static int saveIndex;
    private Handler handler = new Handler();
    AdView topAdView, bottomAdView;
    /**
     * Y coordinate of the last ACTION_DOWN on the top bar, compared on release to detect a
     * downward swipe.
     */
    float y;

    /**
     * Layout-inflation constructors; they set no context or behavior, so the methods below that
     * use those fields need the six-argument constructor.
     */
    public BottomSheetFragment(Context context) {
        super(context);
    }

    public BottomSheetFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * New BottomSheet Fragment
     *
     * @param context  Context
     * @param behavior BottomSheet Behavior
     * @param dialog   BottomSheet Dialog
     * @param group    The selected chapter index
     * @param child    The selected group index
     * @param type     Mode
     */
    public BottomSheetFragment(Context context, ViewPagerBottomSheetBehavior behavior, Dialog dialog, int group, int child, String type) {
        // The order of the calls matters. init must find the views before selectBook writes the
        // titles. The list builders need the rows that selectBook loads. setPlayer, through
        // syncPlayer, may start playback, which touches the play icon and seek bar wired earlier.
        super(context);
        this.context = context;
        this.behavior = behavior;
        this.dialog = dialog;
        // Example: group 0 and child 4 from the caller become groupPosition 1 and childPosition 5,
        // and those 1-based values go to the database queries and the cache file names.
        this.groupPosition = group + 1;
        this.childPosition = child + 1;
        this.type = type;
        // Shares the list object held by ViewPagerBottomSheet; it is indexed with groupPosition -
        // 1 to build content mp3 names.
        this.englishBook = ViewPagerBottomSheet.englishBook;
        //expand BottomSheet
        behavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
        //new BottomSheet View
        View view = View.inflate(context, R.layout.bottom_sheet_dialog_fragment, null);
        //init
        init(view);
        //select book
        selectBook();
        //init bottom bar
        setBottomBar();
        //set Title
        setTitleBar();
        //set ListView
        setListView();
        //set player
        setPlayer();
        //set ads
        setAds();
        //add view
        addView(view);
    }

    /**
     * Exit BottomSheet
     */
    private void exit() {
        // Hides the sheet, shows the reading float bar again when the saved click setting allows
        // it, and stops audio with its position saved. The dialog is dismissed 444 ms later
        // through the handler instead of at once, so the hidden state is applied first. The first
        // visible row is kept in the static saveIndex.
        behavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
        if (MySave.getClick(context) && ReadActivity.float_bar != null)
            ReadActivity.float_bar.setVisibility(VISIBLE);
        stopPlayer(true);
        handler.postDelayed(() ->
                dialog.dismiss(), 444);
        saveIndex = listView.getFirstVisiblePosition();
    }

    /**
     * Initial View
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init(View view) {
        // Finds every view and reads the saved display settings. It must run before anything that
        // writes to these fields.
        top = view.findViewById(R.id.top);
        //決定手勢
        top.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float y2 = event.getY();
                    if (y < y2) {
                        exit();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    float y3 = event.getY();
                    if (y < y3) {
                        exit();
                    }
                    break;
            }
            return true;
        });
        title = view.findViewById(R.id.title);
        sub_title = view.findViewById(R.id.sub_title);
        read = view.findViewById(R.id.read);
        down = view.findViewById(R.id.down);
        listView = view.findViewById(R.id.listView);
        listView.setNestedScrollingEnabled(true);
        menu = view.findViewById(R.id.menu);
        play = view.findViewById(R.id.play);
        download = view.findViewById(R.id.download);

        share = view.findViewById(R.id.share);
        image = view.findViewById(R.id.image);
        compare = view.findViewById(R.id.compare);
        bookmark = view.findViewById(R.id.bookmark);
        copy = view.findViewById(R.id.copy);
        share_text = view.findViewById(R.id.share_text);
        image_text = view.findViewById(R.id.image_text);
        compare_text = view.findViewById(R.id.compare_text);
        bookmark_text = view.findViewById(R.id.bookmark_text);
        copy_text = view.findViewById(R.id.copy_text);
        bottom_down = view.findViewById(R.id.bottom_down);
        seekBarView = view.findViewById(R.id.seekBarView);
        seekBar = view.findViewById(R.id.seekBar);
        // Tints the seek bar with the theme's bottom color.
        MyTool.changeSeekBarColor(seekBar, MyTool.getThemeColor(context, "bottom_color"));
        startTime = view.findViewById(R.id.startTime);
        endTime = view.findViewById(R.id.endTime);

        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        // The app bar starts collapsed only when an outline entry was clicked and ContentToClass
        // is set; in every other case it is expanded.
        appBarLayout.setExpanded(clickClass.isEmpty() || !ContentToClass);
        // A saved setting of 1 forces the flag on and 2 forces it off.
        if (MySave.getClassShow(context) == 1)
            Class = true;
        else if (MySave.getClassShow(context) == 2)
            Class = false;
        if (MySave.getNoteShow(context) == 1)
            FootNote = true;
        else if (MySave.getNoteShow(context) == 2)
            FootNote = false;
        if (MySave.getBeadShow(context) == 1)
            Bead = true;
        else if (MySave.getBeadShow(context) == 2)
            Bead = false;
    }

    /**
     * 選書
     */
    private void selectBook() {
        // The saved book index selects a row of selectBook(), and that row's column 7 names the
        // text table queried for this group and child. getContent supplies the position columns
        // and content supplies the text.
        SQLHelper helper = new SQLHelper(context);
        bookData = helper.selectBook().get(MySave.getSelectBook(context));
        /*章節之內容順序*/
        getContent = helper.getContent(bookData.get(7), groupPosition, childPosition);
        /*小節之內容順序*/
        content = helper.getContentFrom(bookData.get(7), groupPosition, childPosition);
        // Builds the verse keys. Example: columns "3","16","01" give "3+16+1", because parseInt
        // normalizes the third part. A third column that can't be parsed, such as "", gives
        // "3+16+0".
        for (int i = 0; i < getContent.size(); i++) {
            try {
                contentNumber.add(getContent.get(i).get(2) + "+" + getContent.get(i).get(3) + "+" + Integer.parseInt(getContent.get(i).get(4)));
            } catch (NumberFormatException e) {
                contentNumber.add(getContent.get(i).get(2) + "+" + getContent.get(i).get(3) + "+0");
            }
        }
        /*scw*/
        getFullTitle = helper.getTitle(bookData.get(2), groupPosition);
        /*簡短標題名稱*/
        simpleTitle = getFullTitle.get(3).replaceAll("\"", "");
        /*主標題名稱*/
        title.setText(MySave.getSelectBook(context) < 4 ? getFullTitle.get(2).replaceAll("\"", "") : getFullTitle.get(3).replaceAll("\"", ""));
        /*章節標題名稱*/
        sub_title.setText(bookData.get(15));
        /*分享章節標題名稱*/
        event = MySave.getSelectBook(context) < 4 ? getFullTitle.get(2).replaceAll("\"", "") : getFullTitle.get(3).replaceAll("\"", "");

        // Adds the mode suffix to the title and to event, the label sent with analytics. In
        // content mode, groupPosition 19 uses the poem_number format (or a bare upper-cased number
        // in English) instead of chapter_number.
        switch (type) {
            case "bookContent":
                title.setText(MySave.getSelectBook(context) < 4 ? (groupPosition == 19 ? title.getText().toString() + context.getString(R.string.poem_number, childPosition) : title.getText().toString() + context.getString(R.string.chapter_number, childPosition)) : (groupPosition == 19 ? (title.getText().toString() + " " + childPosition).toUpperCase() : title.getText().toString() + " " + context.getString(R.string.chapter_number_en, childPosition)));
                /*分享章節名稱*/
                event += childPosition;
                break;
            case "bookClass":
                title.setText(title.getText().toString() + context.getString(R.string.blank) + context.getString(R.string.bookClass));
                /*分享章節名稱*/
                event += context.getString(R.string.bookClass);
                break;
            case "bookIntro":
                title.setText(title.getText().toString() + context.getString(R.string.blank) + context.getString(R.string.bookIntro));
                /*分享章節名稱*/
                event += context.getString(R.string.bookIntro);
                break;
        }
        MyTool.sendEvent(context, context.getString(R.string.read),
                context.getString(R.string.read_book), event);
        // getTitle keeps the final title. For the outline and intro modes it always contains the
        // blank string, which share and copy cut at.
        getTitle = title.getText().toString();
        // A missing footnote or bead table raises SQLiteException, which is only logged, so that
        // list stays empty and setContent inserts nothing from it.
        try {
            getFootNote = helper.getFootNote(bookData.get(10), groupPosition, childPosition);
        } catch (SQLiteException e1) {
            e1.printStackTrace();
        }
        try {
            getBead = helper.getBead(bookData.get(12), groupPosition, childPosition);
        } catch (SQLiteException e2) {
            e2.printStackTrace();
        }
        // Outline rows load only when the book names an outline table; otherwise getClass stays
        // empty and both setClass and the interleaving in setContent show nothing extra.
        if (!bookData.get(6).trim().isEmpty()) {
            /*獲得章節欄位*/
            getClass = helper.getClass(bookData.get(6), groupPosition);
        }
        /*少數書籍導讀欄位頁面之資料*/
        if (!bookData.get(3).trim().isEmpty() && !bookData.get(4).trim().isEmpty() && !bookData.get(5).trim().isEmpty()) {
            getIntro = helper.getIntro(bookData.get(3), groupPosition);
            getIntroTitle = helper.getIntro(bookData.get(5), groupPosition);
            getIntroLink = helper.getIntro(bookData.get(4), groupPosition);
        }
        // The content database is closed before the separate bookmark database is opened.
        // Bookmarks are fetched for the whole group, not the child.
        helper.close();
        BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(context);
        getBookmark = bookmarkSQLHelper.getBookmarkFromChapter(MySave.getSelectBook(context), groupPosition);
        bookmarkSQLHelper.close();
    }

    /**
     * Assigned only by the six-argument constructor; the other constructors leave it null.
     */
    private Context context;

    /**
     * Set BottomSheet Title Bar
     */
    private void setTitleBar() {
        // The down arrow runs the same close steps as exit(): hide, restore the float bar, stop
        // audio with save, delay the dismiss and record saveIndex.
        down.setOnClickListener(v -> {
            behavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
            if (MySave.getClick(context) && ReadActivity.float_bar != null)
                ReadActivity.float_bar.setVisibility(VISIBLE);
            stopPlayer(true);
            handler.postDelayed(dialog::dismiss, 444);
            saveIndex = listView.getFirstVisiblePosition();
        });
        // Per-mode toolbar. Content mode shows the read toggle and queries its state. The outline
        // mode hides image, compare and bookmark. The intro mode also hides play, download and the
        // seek bar.
        switch (type) {
            case "bookContent":
                setRead(false);
                read.setVisibility(VISIBLE);
                break;
            case "bookClass":
                read.setVisibility(INVISIBLE);
                image.setVisibility(GONE);
                compare.setVisibility(GONE);
                bookmark.setVisibility(GONE);
                image_text.setVisibility(GONE);
                compare_text.setVisibility(GONE);
                bookmark_text.setVisibility(GONE);
                break;
            case "bookIntro":
                read.setVisibility(INVISIBLE);
                image.setVisibility(GONE);
                compare.setVisibility(GONE);
                bookmark.setVisibility(GONE);
                image_text.setVisibility(GONE);
                compare_text.setVisibility(GONE);
                bookmark_text.setVisibility(GONE);
                play.setVisibility(GONE);
                download.setVisibility(GONE);
                seekBarView.setVisibility(GONE);
                break;
        }
    }

    /**
     * Check Read
     *
     * @param click Is click
     */
    private void setRead(boolean click) {
        /*讀書進度ch_no*/
        String ch_no = Config.ch_no + MyTool.get_full_ch_num(context, groupPosition, childPosition);
        //user_id
        String user_id = MySave.getUserId(context);
        //request params
        HashMap<String, String> params = new HashMap<>();
        // ch_no is the key looked up in the server JSON under data.user_no, where "1" means read.
        // The status request is signed with _auth = MD5(user_id).
        params.put("user_id", user_id);
        params.put("_auth", MyTool.MD5(user_id));
        //network
        new SyncTask(context, Config.syncPlan, params, new SyncTask.CallBack() {
            // The live answer is cached through setReadData, so later offline checks and the read
            // button's toggle use it.
            @Override
            public void onComplete(JSONObject rs) {
                MySave.setReadData(context, rs.toString());
                String ch = rs.optJSONObject("data")
                        .optJSONObject("user_no")
                        .optString(ch_no);
                if (ch.equals("1"))
                    isRead(click);
                else
                    notRead(click);
            }

            @Override
            public void onNoNetwork() {
                // Offline the cached answer decides, then a pending local value in waitUpload
                // overrides it by calling the other state second. Example: cached "1" but pending
                // "0" runs isRead then notRead, so the button ends as not read. With no cache,
                // only a pending "1" shows read.
                JSONObject lastData = MySave.getReadData(context);
                JSONObject waitUpload = MySave.getWaitUpload(context);
                if (lastData.length() > 0) {
                    if (lastData.optJSONObject("data").optJSONObject("user_no").optString(ch_no).equals("1")) {
                        isRead(click);
                        if (waitUpload.optString(ch_no).equals("0"))
                            notRead(click);
                    } else {
                        notRead(click);
                        if (waitUpload.optString(ch_no).equals("1"))
                            isRead(click);
                    }
                } else {
                    notRead(click);
                    if (waitUpload.optString(ch_no).equals("1"))
                        isRead(click);
                }
            }

            @Override
            public void onFail() {
                // A failed request shows not read.
                notRead(click);
            }
        }).execute();
        // Tapping the toggle sends the opposite of the cached state. read_id is "0" when the cache
        // says "1", and "1" in every other case, including an empty cache; pending values in
        // waitUpload are not checked here. The request is signed with MD5 of ch_num, read_id and
        // user_id joined by "##".
        read.setOnClickListener(v -> {
            String ch_num = MyTool.get_ch_num(context, groupPosition, childPosition);
            String read_id;
            JSONObject lastData = MySave.getReadData(context);
            if (lastData.length() > 0) {
                String ch = lastData.optJSONObject("data")
                        .optJSONObject("user_no")
                        .optString(ch_no);
                if (ch.equals("1"))
                    read_id = "0";
                else
                    read_id = "1";
            } else
                read_id = "1";
            //request params
            HashMap<String, String> _params = new HashMap<>();
            _params.put("ch_num", ch_num);
            _params.put("read_id", read_id);
            _params.put("user_id", user_id);
            _params.put("_auth", MyTool.MD5(ch_num + "##" + read_id + "##" + user_id));
            //network
            new SyncTask(context, Config.rdPlan, _params, new SyncTask.CallBack() {
                @Override
                public void onComplete(JSONObject rs) {
                    // On success the status is fetched again with click=true, which also sends the
                    // analytics event and installs a fresh click listener.
                    setRead(true);
                }

                @Override
                public void onNoNetwork() {
                    // Offline the tap flips the state locally and records it in waitUpload for
                    // later upload. The pending value is flipped first if one exists, otherwise
                    // the cached server value, and with neither the chapter is marked read. The
                    // updated waitUpload is written back to MySave.
                    JSONObject waitUpload = MySave.getWaitUpload(context);
                    JSONObject lastData = MySave.getReadData(context);
                    try {
                        if (!waitUpload.optString(ch_no).isEmpty()) {
                            if (waitUpload.optString(ch_no).equals("1")) {
                                notRead(click);
                                waitUpload.put(ch_no, "0");
                            } else {
                                isRead(click);
                                waitUpload.put(ch_no, "1");
                            }
                        } else if (lastData.length() > 0) {
                            if (lastData.optJSONObject("data").optJSONObject("user_no").optString(ch_no).equals("1")) {
                                notRead(click);
                                waitUpload.put(ch_no, "0");
                            } else {
                                isRead(click);
                                waitUpload.put(ch_no, "1");
                            }
                        } else {
                            isRead(click);
                            waitUpload.put(ch_no, "1");
                        }
                        MySave.setWaitUpload(context, waitUpload.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail() {

                }
            }).execute();
        });
    }

    /**
     * Set Read state
     *
     * @param click Is click
     */
    private void isRead(boolean click) {
        //send event
        if (click)
            MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.is_read), event);
        //button
        read.setText(context.getString(R.string.is_read));
        // Sets the read look of the button. When the host activity's local class name contains the
        // bookmark_activity string, its counts are refreshed; the casts assume context is that
        // activity.
        read.setTextColor(MyTool.getThemeColor(context, "main_color"));
        read.setBackgroundResource(MyTool.changeId(context, "is_read_button_on_click"));
        //update bookmark activity
        if (context != null && ((Activity) context).getLocalClassName().contains(context.getString(R.string.bookmark_activity)))
            if (context != null)
                ((BookMarkActivity) context).setCountView();
    }

    /**
     * Set Not read state
     *
     * @param click Is click
     */
    private void notRead(boolean click) {
        //send event
        if (click)
            MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.not_read), event);
        //button
        read.setText(context.getString(R.string.not_read));
        // Mirror of isRead with the not-read text, a white label and the not-clicked background.
        read.setTextColor(ContextCompat.getColor(context, R.color.white));
        read.setBackgroundResource(MyTool.changeId(context, "is_read_button_not_click"));
        //update bookmark activity
        if (context != null && ((Activity) context).getLocalClassName().contains(context.getString(R.string.bookmark_activity)))
            if (context != null)
                ((BookMarkActivity) context).setCountView();
    }

    /**
     * Set ListView
     */
    private void setListView() {
        // Picks the list builder for the mode. Each fills adapter and sets it on listView.
        switch (type) {
            case "bookContent":
                setContent();
                break;
            case "bookClass":
                setClass();
                break;
            case "bookIntro":
                setIntro();
                break;
        }
    }

    /**
     * Set Content
     */
    private void setContent() {
        // setContent builds three parallel per-verse structures: bookContent (verse text with
        // markers inserted), index (the character positions of those markers) and footArray (the
        // marker strings). Which of the four branches runs depends on the static FootNote and Bead
        // flags. index collects one list per verse.
        ArrayList<ArrayList<Integer>> index = new ArrayList<>();
        /*
         * 腳註與經文
         */
        if (FootNote && Bead) {
            /*腳註資料所屬章節與小節*/
            ArrayList<String> findFoot = new ArrayList<>();
            // Footnote and bead rows get the same "a+b+c" keys from columns 2 to 4, so they can be
            // matched against contentNumber. Column 5 is a 1-based character position and column 6
            // is the marker text.
            for (int i = 0; i < getFootNote.size(); i++) {
                findFoot.add(getFootNote.get(i).get(2) + "+" + getFootNote.get(i).get(3) + "+" + getFootNote.get(i).get(4));
            }
            /*釋義資料所屬章節與小節*/
            ArrayList<String> findBead = new ArrayList<>();
            for (int i = 0; i < getBead.size(); i++) {
                findBead.add(getBead.get(i).get(2) + "+" + getBead.get(i).get(3) + "+" + getBead.get(i).get(4));
            }
            /*經文與腳註與釋義*/
            for (int i = 0; i < contentNumber.size(); i++) {
                /*經文內容*/
                String con = content.get(i).get(0);
                /*脚注的位置*/
                ArrayList<Integer> footIndex = new ArrayList<>();
                /*exp.position的位置*/
                ArrayList<Integer> beadIndex = new ArrayList<>();
                /*腳註資料*/
                ArrayList<String> foot = new ArrayList<>();
                /*釋義資料*/
                ArrayList<String> bead = new ArrayList<>();
                /*
                 * 判斷有腳註資料
                 */
                for (int j = 0; j < findFoot.size(); j++) {
                    /*scw相符*/
                    if (findFoot.get(j).equals(contentNumber.get(i))) {
                        /*取得腳註位置*/
                        footIndex.add(Integer.parseInt(getFootNote.get(j).get(5)));
                        /*取得腳註資料*/
                        foot.add(getFootNote.get(j).get(6));
                    }
                }
                /*
                 * 判斷有釋義資料
                 */
                for (int j = 0; j < findBead.size(); j++) {
                    /*scw相符*/
                    if (findBead.get(j).equals(contentNumber.get(i))) {
                        /*取得釋義位置*/
                        beadIndex.add(Integer.parseInt(getBead.get(j).get(5)));
                        /*取得釋義資料*/
                        bead.add(getBead.get(j).get(6).replaceAll("\"", ""));
                    }
                }
                /*
                 * 判斷腳註與釋義位置
                 */
                int divide;
                // divide is the larger of the last footnote position and the last bead position,
                // which assumes each list is in ascending order. It sets how many insertion slots
                // are needed, and with no markers it is 0 and the text is left unchanged.
                if (footIndex.size() > 0 && beadIndex.size() > 0) {
                    if (footIndex.get(footIndex.size() - 1) > beadIndex.get(beadIndex.size() - 1))
                        divide = footIndex.get(footIndex.size() - 1);
                    else
                        divide = beadIndex.get(beadIndex.size() - 1);
                } else if (footIndex.size() > 0)
                    divide = footIndex.get(footIndex.size() - 1);
                else if (beadIndex.size() > 0)
                    divide = beadIndex.get(beadIndex.size() - 1);
                else
                    divide = 0;
                /*定位腳註與釋義的位置*/
                ArrayList<Integer> move = new ArrayList<>();
                // findDivide has one slot per original character: slot j holds the text to insert
                // before character j, which is position - 1. Example: text "ABCDE" with footnote
                // "a" at 2 and bead "*" at 4 gives divide 4 and slots ["", "a", "", "*"].
                ArrayList<String> findDivide = new ArrayList<>();
                for (int j = 0; j < divide; j++) {
                    findDivide.add(j, "");
                    for (int k = 0; k < footIndex.size(); k++) {
                        if (footIndex.get(k) - 1 == j) {
                            findDivide.remove(j);
                            findDivide.add(j, foot.get(k));
                            // When two consecutive footnotes share a position, the slot becomes
                            // the previous footnote plus the current one instead of only the last.
                            if (k > 0) {
                                if (footIndex.get(k).equals(footIndex.get(k - 1))) {
                                    findDivide.remove(j);
                                    findDivide.add(j, foot.get(k - 1) + foot.get(k));
                                }
                            }
                        }
                    }
                    // Adding the bead at j and removing j + 1 replaces the slot with its old
                    // content plus the bead, so a bead follows any footnote at the same position.
                    for (int l = 0; l < beadIndex.size(); l++) {
                        if (beadIndex.get(l) - 1 == j) {
                            findDivide.add(j, findDivide.get(j) + bead.get(l));
                            findDivide.remove(j + 1);
                        }
                    }
                }
                /*腳註與釋義換行排序*/
                ArrayList<Integer> long_move = new ArrayList<>();
                /*長腳註與釋義的位置*/
                for (int j = 0; j < findDivide.size(); j++) {
                    // long_move lists the slots whose text holds a digit, according to
                    // MyTool.haveNumber; a slot's rank in this list decides the grouping below.
                    if (MyTool.haveNumber(findDivide.get(j))) {
                        long_move.add(j);
                    }
                }
                // exp counts the characters already inserted, so slot j goes at j + exp in the
                // growing string. For the slots ["", "a", "", "*"] and "ABCDE": "a" goes in at 1
                // giving "AaBCDE" with exp 1, then "*" goes in at 3+1 = 4 giving "AaBC*DE". move
                // receives 1 and 4.
                int exp = 0;
                for (int j = 0; j < findDivide.size(); j++) {
                    con = con.substring(0, j + exp) + findDivide.get(j) + con.substring(j + exp);
                    boolean flag = false;
                    for (int m = 0; m < long_move.size(); m++) {
                        // m > 8 means this slot is the tenth or later slot with a digit.
                        if (long_move.get(m) == j && m > 8) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        // For such a slot with more than one character and MyTool.numberUpTwo
                        // true, num holds the non-digit characters and word the digits. The digits
                        // get one move position at the slot start, and each non-digit character
                        // gets its own position after them. Example: "12a" at offset 10 adds 10
                        // and 12.
                        if (findDivide.get(j).length() > 1 && MyTool.haveNumber(findDivide.get(j)) && MyTool.numberUpTwo(findDivide.get(j))) {
                            String num = findDivide.get(j).replaceAll("[0-9]", "");
                            String word = findDivide.get(j).replace(num, "");
                            /*number*/
                            move.add(j + exp);
                            for (int k = 0; k < num.length(); k++) {
                                /*word*/
                                move.add(j + k + exp + word.length());
                            }
                        } else {
                            for (int k = 0; k < findDivide.get(j).length(); k++) {
                                move.add(j + k + exp);
                            }
                        }
                    } else {
                        // All other slots add one move position per inserted character.
                        for (int k = 0; k < findDivide.get(j).length(); k++) {
                            move.add(j + k + exp);
                        }
                    }
                    exp += findDivide.get(j).length();
                }
                // Empty slots are removed from the end backwards, so the indexes still to be
                // visited stay valid. The remaining list has only real markers, in text order.
                for (int j = findDivide.size() - 1; j >= 0; j--) {
                    if (findDivide.get(j).isEmpty())
                        findDivide.remove(j);
                }
                // The digit ranks are recomputed on the compacted list, so rank k > 8 again picks
                // the tenth and later numbered markers.
                ArrayList<Integer> long_move2 = new ArrayList<>();
                for (int j = 0; j < findDivide.size(); j++) {
                    if (MyTool.haveNumber(findDivide.get(j)))
                        long_move2.add(j);
                }
                ArrayList<String> numWord_all = new ArrayList<>();
                for (int j = 0; j < findDivide.size(); j++) {
                    String numWord = findDivide.get(j);
                    // Markers with digits and a lowercase letter add their digits first (as one
                    // entry when ranked tenth or later, otherwise one entry per digit), then each
                    // non-digit character. Other markers add the whole string when ranked tenth or
                    // later, otherwise one entry per character.
                    if (MyTool.haveNumber(numWord) && numWord.matches(".*[a-z].*")) {
                        String num = numWord.replaceAll("[0-9]", "");
                        String word = numWord.replace(num, "");
                        boolean flag = false;
                        for (int k = 0; k < long_move2.size(); k++) {
                            if (long_move2.get(k) == j && k > 8) {
                                flag = true;
                                numWord_all.add(word);
                                break;
                            }
                        }
                        if (!flag) {
                            for (int k = 0; k < word.length(); k++) {
                                numWord_all.add(word.substring(k, k + 1));
                            }
                        }
                        for (int k = 0; k < num.length(); k++) {
                            numWord_all.add(num.substring(k, k + 1));
                        }
                    } else {
                        boolean flag = false;
                        for (int k = 0; k < long_move2.size(); k++) {
                            if (long_move2.get(k) == j && k > 8) {
                                flag = true;
                                numWord_all.add(numWord);
                                break;
                            }
                        }
                        if (!flag) {
                            for (int k = 0; k < numWord.length(); k++) {
                                numWord_all.add(numWord.substring(k, k + 1));
                            }
                        }
                    }
                }
                // One entry per verse is added to each of the three lists, keeping them aligned
                // with contentNumber by index.
                footArray.add(numWord_all);
                index.add(move);
                bookContent.add(con);
            }
        }
        /*
         * 只有腳註顯示
         */
        else if (FootNote) {
            /*腳註資料所屬章節與小節*/
            ArrayList<String> findFoot = new ArrayList<>();
            // Footnote-only branch: each matching footnote is inserted straight into the text at
            // its position - 1 + exp, and exp grows by the footnote's length, so later positions,
            // counted on the original text, still land right. Example: "ABCDE" with "a" at 2 and
            // "b" at 4 gives "AaBCDE" and then "AaBCbDE", with c_pos [1, 4]. This relies on the
            // rows coming in ascending position order.
            for (int i = 0; i < getFootNote.size(); i++) {
                findFoot.add(getFootNote.get(i).get(2) + "+" + getFootNote.get(i).get(3) + "+" + getFootNote.get(i).get(4));
            }
            /*經文與腳註*/
            for (int i = 0; i < contentNumber.size(); i++) {
                /*經文內容*/
                String con = content.get(i).get(0);
                /*脚注的位置*/
                ArrayList<Integer> c_pos = new ArrayList<>();
                /*腳註資料*/
                ArrayList<String> foot = new ArrayList<>();
                /*換行格式*/
                int exp = 0;
                /*
                 * 判斷有腳註資料
                 */
                for (int j = 0; j < findFoot.size(); j++) {
                    /*scw相符*/
                    if (findFoot.get(j).equals(contentNumber.get(i))) {
                        /*取得腳註位置*/
                        int position = Integer.parseInt(getFootNote.get(j).get(5)) - 1 + exp;
                        /*補上腳註*/
                        con = con.substring(0, position) + getFootNote.get(j).get(6) + con.substring(position);
                        /*取得腳註位置*/
                        c_pos.add(position);
                        /*補上換行格式*/
                        exp += getFootNote.get(j).get(6).length();
                        /*取得腳註資料*/
                        foot.add(getFootNote.get(j).get(6));
                    }
                }
                footArray.add(foot);
                index.add(c_pos);
                bookContent.add(con);
            }
        }
        /*
         * 只有經文與釋義顯示
         */
        else if (Bead) {
            /*釋義資料所屬章節與小節*/
            ArrayList<String> findBead = new ArrayList<>();
            // Bead-only branch: each matching bead, with quotes removed, is inserted at position -
            // 1 + exp, and exp grows by one for each inserted entry.
            for (int i = 0; i < getBead.size(); i++) {
                findBead.add(getBead.get(i).get(2) + "+" + getBead.get(i).get(3) + "+" + getBead.get(i).get(4));
            }
            /*經文與釋義*/
            for (int i = 0; i < contentNumber.size(); i++) {
                /*經文內容*/
                String con = content.get(i).get(0);
                /*exp.position的位置*/
                ArrayList<Integer> c_pos = new ArrayList<>();
                /*釋義資料*/
                ArrayList<String> bead = new ArrayList<>();
                /*換行格式*/
                int exp = 0;
                /*
                 * 判斷有釋義資料
                 */
                for (int j = 0; j < findBead.size(); j++) {
                    /*scw相符*/
                    if (findBead.get(j).equals(contentNumber.get(i))) {
                        /*取得釋義位置*/
                        int position = Integer.parseInt(getBead.get(j).get(5)) - 1 + exp;
                        /*補上釋義*/
                        con = con.substring(0, position) + getBead.get(j).get(6).replaceAll("\"", "") + con.substring(position);
                        /*取得釋義位置*/
                        c_pos.add(position);
                        /*補上換行格式*/
                        exp += 1;
                        /*取得釋義資料*/
                        bead.add(getBead.get(j).get(6).replaceAll("\"", ""));
                    }
                }
                footArray.add(bead);
                index.add(c_pos);
                bookContent.add(con);
            }
        }
        /*
         * 都沒有顯示
         */
        else {
            /*腳註資料所屬章節與小節*/
            ArrayList<String> findFoot = new ArrayList<>();
            // With neither flag set the text is left unchanged. Each matching footnote still adds
            // position 0 and an empty string, so the adapter sees a per-verse entry count but no
            // markers.
            for (int i = 0; i < getFootNote.size(); i++) {
                findFoot.add(getFootNote.get(i).get(2) + "+" + getFootNote.get(i).get(3) + "+" + getFootNote.get(i).get(4));
            }
            /*經文與腳註數據*/
            for (int i = 0; i < contentNumber.size(); i++) {
                /*腳註相似*/
                ArrayList<Integer> c_pos = new ArrayList<>();
                /*腳注資料*/
                ArrayList<String> foot = new ArrayList<>();
                /*
                 * 判斷有腳註資料
                 */
                for (int j = 0; j < findFoot.size(); j++) {
                    if (findFoot.get(j).equals(contentNumber.get(i))) {
                        /*取得腳註位置*/
                        c_pos.add(0);
                        /*取得腳註資料*/
                        foot.add("");
                    }
                }
                footArray.add(foot);
                index.add(c_pos);
            }
            for (int i = 0; i < getContent.size(); i++) {
                bookContent.add(content.get(i).get(0));
            }
        }
        //Class ArrayList
        ArrayList<String> class_content = new ArrayList<>();
        //listIndex
        ArrayList<Integer> class_index = new ArrayList<>();
        //index
        ArrayList<Integer> c_index = new ArrayList<>();
        // Without outline headings, list row i is verse i, and a pending clickClass scroll goes to
        // the verse whose key equals the static code.
        if (!Class) {//No class
            for (int i = 0; i < bookContent.size(); i++) {
                c_index.add(i);
            }
            adapter = new ListViewAdapter(context, bookContent, null, c_index, contentNumber, index, null, dialog, listView, BottomSheetFragment.this, getBookmark, null, type);

            if (!clickClass.isEmpty() && !code.isEmpty() && scrollTo == 0)
                for (int i = 0; i < contentNumber.size(); i++)
                    if (contentNumber.get(i).equals(code)) {
                        scrollTo = i;
                        break;
                    }
        } else {
            // With headings, each outline row's text (column 5) is placed before the verse whose
            // key matches columns 6 to 8. Example: verses v1, v2, v3 with heading H keyed to v2
            // give rows [v1, H, v2, v3].
            ArrayList<String> show = new ArrayList<>();
            for (int i = 0; i < getClass.size(); i++) {
                bookClass.add(getClass.get(i).get(5));
                show.add(getClass.get(i).get(6) + "+" + getClass.get(i).get(7) + "+" + getClass.get(i).get(8));
            }
            /*比對經文顯示*/
            for (int i = 0; i < contentNumber.size(); i++) {
                for (int j = 0; j < show.size(); j++) {
                    if (show.get(j).equals(contentNumber.get(i))) {
                        class_content.add(bookClass.get(j));
                    }
                }
                class_content.add(bookContent.get(i));
            }
            /*尋找章節位置*/
            ArrayList<Integer> class_h = new ArrayList<>();
            // class_index records the list row of each heading, and class_h records its level from
            // column 3. Rows are matched by equal text, so a duplicate heading text matches every
            // equal row. A clicked heading sets scrollTo to its row if no target is set yet.
            for (int i = 0; i < bookClass.size(); i++) {
                for (int j = 0; j < class_content.size(); j++) {
                    if (bookClass.get(i).equals(class_content.get(j))) {
                        class_index.add(j);
                        class_h.add(Integer.parseInt(getClass.get(i).get(3)));
                    }
                    if (!clickClass.isEmpty() && clickClass.equals(class_content.get(j)) && scrollTo == 0)
                        scrollTo = j;
                }
            }
            // c_index maps each verse to its list row by matching text. In the example above it is
            // [0, 2, 3].
            for (int i = 0; i < class_content.size(); i++) {
                for (int j = 0; j < bookContent.size(); j++) {
                    if (bookContent.get(j).equals(class_content.get(i))) {
                        c_index.add(i);
                        break;
                    }
                }
            }
            // The adapter gets the interleaved rows plus both index maps. Later, a clicked verse
            // from the same child scrolls to c_index of that verse.
            adapter = new ListViewAdapter(context, class_content, class_index, c_index, contentNumber, index, class_h, dialog, listView, BottomSheetFragment.this, getBookmark, null, type);
        }
        /*scrollTo*/
        if (!clickContent.isEmpty() && clickContent.split("\\+")[0].equals(Integer.toString(childPosition)))
            for (int i = 0; i < contentNumber.size(); i++)
                if (clickContent.equals(contentNumber.get(i)) && scrollTo == 0)
                    scrollTo = c_index.get(i);
        // A non-zero scroll uses up the static targets, so they are cleared and the next sheet
        // does not jump again. When scrollTo stays 0 they are kept.
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setSelection(scrollTo);
        if (scrollTo != 0) {
            clickClass = "";
            clickContent = "";
            code = "";
            scrollTo = 0;
        }
    }

    /**
     * Set ads
     */
    private void setAds() {
        // Ads exist only in content mode. The first scroll-state change while the network is up
        // creates each banner once and adds it as the list header or footer.
        if (type.equals("bookContent"))
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    if (!MyTool.checkNetwork(context))
                        return;

                    if (!topShow) {
                        if (topAdView == null) {
                            topAdView = new AdView(context);
                            topAdView.setAdUnitId(context.getString(R.string.top_banner));
                            topAdView.setAdSize(AdSize.SMART_BANNER);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            topAdView.loadAd(adRequest);
                            topAdView.setLayerType(LAYER_TYPE_SOFTWARE, null);
                            topAdView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                }

                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        // The topShow guard keeps the same view from being added to the list
                        // header twice on later scroll events.
                        listView.addHeaderView(topAdView);
                    }
                    topShow = true;

                    if (!bottomShow) {
                        if (bottomAdView == null) {
                            bottomAdView = new AdView(context);
                            bottomAdView.setAdUnitId(context.getString(R.string.bottom_banner));
                            bottomAdView.setAdSize(AdSize.SMART_BANNER);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            bottomAdView.loadAd(adRequest);
                            bottomAdView.setLayerType(LAYER_TYPE_SOFTWARE, null);
                            bottomAdView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                }

                                @Override
                                public void onAdClosed() {
                                }
                            });
                        }
                        listView.addFooterView(bottomAdView);
                    }
                    bottomShow = true;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
    }

    /**
     * Set Class
     */
    private void setClass() {
        // Builds the outline rows. Column 3 is the level: level-"1" rows go into mainChapter, and
        // each row is indented with level - 1 copies of the blank string. Example: a level-3 row
        // gets two blanks before its column-5 text.
        ArrayList<Integer> class_h = new ArrayList<>();
        ArrayList<Integer> mainChapter = new ArrayList<>();
        for (int i = 0; i < getClass.size(); i++) {
            class_h.add(Integer.parseInt(getClass.get(i).get(3)));
            if (getClass.get(i).get(3).equals("1"))
                mainChapter.add(i);
            // A clicked outline entry sets the scroll target to its row, unless a target is
            // already set.
            if (!clickClass.isEmpty() && clickClass.equals(getClass.get(i).get(5)) && scrollTo == 0)
                scrollTo = i;
            if (getClass.get(i).get(5).startsWith(context.getString(R.string.blank)))
                special_index.add(i);
            int layer = Integer.parseInt(getClass.get(i).get(3));
            layer--;
            StringBuilder blank = new StringBuilder();
            for (int j = 0; j < layer; j++) {
                blank.append(context.getString(R.string.blank));
            }
            bookClass.add(blank + getClass.get(i).get(5));
        }

        // The adapter receives the indented text, the levels and the main-chapter rows; the
        // verse-related arguments are null in this mode.
        adapter = new ListViewAdapter(context, bookClass, null, null, null, null, class_h, dialog, listView, BottomSheetFragment.this, null, mainChapter, type);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setSelection(scrollTo);
        // Clears the click targets after a non-zero scroll; code is left unchanged here.
        if (scrollTo != 0) {
            clickClass = "";
            clickContent = "";
            scrollTo = 0;
        }
    }

    /**
     * Set Intro
     */
    private void setIntro() {
        // The first row is the intro title formatted from column 2 of getIntroTitle's first row,
        // so that list must hold at least one row. The intro paragraphs from column 2 of getIntro
        // follow.
        bookIntro.add(context.getString(R.string.intro_title, getIntroTitle.get(0).get(2)));
        for (int i = 0; i < getIntro.size(); i++)
            bookIntro.add(getIntro.get(i).get(2));
        adapter = new ListViewAdapter(context, bookIntro, null, null, null, null, null, dialog, listView, BottomSheetFragment.this, null, null, type);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(false);
    }

    /**
     * Set Bottom Bar
     */
    private void setBottomBar() {
        // Every toolbar icon and its text label goes to this class's onClick, and play also gets a
        // long-click handler.
        menu.setOnClickListener(this);
        play.setOnClickListener(this);
        play.setOnLongClickListener(this);
        download.setOnClickListener(this);

        //設置分享圖示
        share.setOnClickListener(this);
        image.setOnClickListener(this);
        compare.setOnClickListener(this);
        bookmark.setOnClickListener(this);
        //設置分享文字
        copy.setOnClickListener(this);
        share_text.setOnClickListener(this);
        image_text.setOnClickListener(this);
        compare_text.setOnClickListener(this);
        bookmark_text.setOnClickListener(this);
        copy_text.setOnClickListener(this);
    }

    /**
     * Long click play button to stop the player
     *
     * @param v View
     * @return boolean
     */
    @Override
    public boolean onLongClick(View v) {
        // A long press stops only audio that is playing. It clears the saved resume point for this
        // group and child (child 0 in outline mode), resets the seek bar and time label, and
        // releases the player. Returning true consumes the press.
        if (v.getId() == R.id.play && player != null && player.isPlaying()) {
            String url;
            if (MySave.getSelectBook(context) < 4)
                url = context.getString(R.string.url_language_zho) + context.getString(R.string.dash);
            else
                url = context.getString(R.string.url_language_eng) + context.getString(R.string.dash);
            if (type.equals("bookClass"))
                MySave.clearLastPlay(context, url + groupPosition + "+0");
            else if (type.equals("bookContent"))
                MySave.clearLastPlay(context, url + groupPosition + "+" + childPosition);
            if (timer != null && player != null && !player.isPlaying())
                timer.cancel();
            seekBar.setProgress(0);
            startTime.setText(context.getString(R.string.time, "00", "00"));
            play.setImageResource(R.mipmap.play);
            player.stop();
            player.release();
            player = null;
            isPlay = false;
            isFinish = false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Sorts the shared selection before any action, so shared, copied and bookmarked verses
        // come out in verse order.
        Collections.sort(ViewPagerBottomSheet.save, new sort());
        String dash = context.getString(R.string.dash);
        String url;
        if (MySave.getSelectBook(context) < 4)
            url = context.getString(R.string.url_language_zho);
        else
            url = context.getString(R.string.url_language_eng);
        switch (v.getId()) {
            //功能列
            case R.id.menu:
                // The menu toggles multi-select. Turning it off also closes the bottom panel, and
                // turning it on opens it; both ways bottomIsOpen clears any earlier selection.
                if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                    listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                    bottomIsOpen(false);
                    adapter.notifyDataSetChanged();
                } else if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
                    listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                    listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        }

                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            return false;
                        }

                        public void onDestroyActionMode(ActionMode mode) {
                        }
                    });
                    bottomIsOpen(true);
                }
                break;
            // When nothing is playing, DownloadTask fetches the mp3 into the cache if needed and
            // its callback starts playback. When playing, startPlayer acts as a pause toggle. The
            // path is url + dash + file name, the same path setPlayer opens.
            case R.id.play:
                MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.play), event);
                switch (type) {
                    case "bookClass":
                        String class_file_name = context.getString(R.string.outline_mp3, MyTool.transChapter(groupPosition));
                        if (!isPlay)
                            new DownloadTask(context, url, groupPosition, 0, () -> {
                                play.setImageResource(R.mipmap.pause);
                                startPlayer(url + dash + class_file_name);
                            }).execute(type, class_file_name);
                        else {
                            play.setImageResource(R.mipmap.play);
                            startPlayer(url + dash + class_file_name);
                        }
                        break;
                    case "bookContent":
                        String content_file_name = context.getString(R.string.bible_mp3, MyTool.transChild(groupPosition, childPosition), englishBook.get(groupPosition - 1).replaceAll("\"", ""));
                        if (!isPlay)
                            new DownloadTask(context, url, groupPosition, childPosition, () -> {
                                play.setImageResource(R.mipmap.pause);
                                startPlayer(url + dash + content_file_name);
                            }).execute(type, content_file_name);
                        else {
                            play.setImageResource(R.mipmap.play);
                            startPlayer(url + dash + content_file_name);
                        }
                        break;
                }
                break;
            // Only downloads. After the callback, setPlayer prepares the player so the track
            // duration appears.
            case R.id.download:
                MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.play), event);
                switch (type) {
                    case "bookClass":
                        new DownloadTask(context, url, groupPosition, 0, () -> {
                            MyTool.showToast(context, context.getString(R.string.download_end));
                            setPlayer();
                        }).execute(type, context.getString(R.string.outline_mp3, MyTool.transChapter(groupPosition)));
                        break;
                    case "bookContent":
                        new DownloadTask(context, url, groupPosition, childPosition, () -> {
                            MyTool.showToast(context, context.getString(R.string.download_end));
                            setPlayer();
                        }).execute(type, context.getString(R.string.bible_mp3, MyTool.transChild(groupPosition, childPosition), englishBook.get(groupPosition - 1).replaceAll("\"", "")));
                        break;
                }
                break;
            //分享列
            case R.id.share:
            case R.id.share_text:
                // In content mode each selected key is matched to its verse and formatted with the
                // short title, chapter and verse. The Chinese branch turns the chapter number into
                // words with MyTool.toWord. A third key part of "1" or "2" appends the up or down
                // string. One analytics event is sent per selection.
                StringBuilder shareReal = new StringBuilder();
                if (type.equals("bookContent")) {
                    if (ViewPagerBottomSheet.save.size() == 0)
                        MyTool.showToast(context, context.getString(R.string.select_one));
                    else {
                        for (int i = 0; i < ViewPagerBottomSheet.save.size(); i++) {
                            StringBuilder userMode = new StringBuilder();
                            for (int j = 0; j < contentNumber.size(); j++) {
                                if (ViewPagerBottomSheet.save.get(i).equals(contentNumber.get(j))) {
                                    String[] parts = ViewPagerBottomSheet.save.get(i).split("\\+");
                                    if (MySave.getSelectBook(context) < 4) {
                                        shareReal.append(context.getString(R.string.copy_share, content.get(j).get(0), simpleTitle, MyTool.toWord(context, parts[0]), parts[1]));
                                        userMode.append(event).append(context.getString(R.string.colon)).append(parts[1]);
                                    } else {
                                        shareReal.append(context.getString(R.string.copy_share_en, content.get(j).get(0), simpleTitle, parts[0], parts[1]));
                                        userMode.append(event).append(context.getString(R.string.colon)).append(parts[1]);
                                    }
                                    switch (parts[2]) {
                                        case "0":
                                            break;
                                        case "1":
                                            shareReal.append(context.getString(R.string.up));
                                            userMode.append(context.getString(R.string.up));
                                            break;
                                        case "2":
                                            shareReal.append(context.getString(R.string.down));
                                            userMode.append(context.getString(R.string.down));
                                            break;
                                    }
                                    shareReal.append(context.getString(R.string.enter));
                                }
                            }
                            MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.share), userMode.toString());
                        }
                        shareReal.append(context.getString(R.string.copy_share_end));
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, shareReal.toString());
                        context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
                    }
                } else {
                    if (ViewPagerBottomSheet.save_class.size() == 0)
                        MyTool.showToast(context, context.getString(R.string.select_one));
                    else {
                        // In the other modes the header is the title up to its first blank plus
                        // the mode label. Each selected outline or intro row has its leading
                        // blanks, the indentation setClass adds, stripped before it is appended.
                        shareReal = new StringBuilder(getTitle.substring(0, getTitle.indexOf(context.getString(R.string.blank))));
                        if (type.equals("bookClass")) {
                            shareReal.append(context.getString(R.string.bookClass)).append("\n\n");
                        } else {
                            shareReal.append(context.getString(R.string.bookIntro)).append("\n\n");
                        }
                        for (int i = 0; i < ViewPagerBottomSheet.save_class.size(); i++) {
                            String testBlank = ViewPagerBottomSheet.save_class.get(i);
                            while (testBlank.substring(0, 1).equals(context.getString(R.string.blank))) {
                                testBlank = testBlank.replaceFirst(context.getString(R.string.blank), "");
                            }
                            shareReal.append(testBlank).append("\n");
                        }
                        shareReal.append(context.getString(R.string.copy_share_end));
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, shareReal.toString());
                        context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
                    }
                }
                break;
            case R.id.image:
            case R.id.image_text:
                // Uses only the first selected verse; t stays empty if that key matches no verse.
                // The English "from" label leaves out the up/down suffix.
                if (ViewPagerBottomSheet.save.size() == 0)
                    MyTool.showToast(context, context.getString(R.string.select_one));
                else {
                    StringBuilder imageFrom = new StringBuilder();
                    StringBuilder imageEvent = new StringBuilder(event);
                    String t = "";
                    for (int i = 0; i < contentNumber.size(); i++) {
                        if (ViewPagerBottomSheet.save.get(0).equals(contentNumber.get(i))) {
                            String[] parts = ViewPagerBottomSheet.save.get(0).split("\\+");
                            t = content.get(i).get(0);
                            imageEvent.append(context.getString(R.string.colon)).append(parts[1]);
                            if (MySave.getSelectBook(context) < 4) {
                                imageFrom.append(simpleTitle).append(MyTool.toWord(context, parts[0])).append(parts[1]);
                                switch (parts[2]) {
                                    case "0":
                                        break;
                                    case "1":
                                        imageFrom.append(context.getString(R.string.up));
                                        imageEvent.append(context.getString(R.string.up));
                                        break;
                                    case "2":
                                        imageFrom.append(context.getString(R.string.down));
                                        imageEvent.append(context.getString(R.string.down));
                                        break;
                                }
                            } else {
                                imageFrom.append(simpleTitle).append(parts[0]).append(context.getString(R.string.colon)).append(parts[1]);
                            }
                            imageFrom.append(context.getString(R.string.blank)).append(sub_title.getText());
                        }
                    }
                    MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.image), imageEvent.toString());
                    Intent intent = new Intent(context, CreateImageActivity.class);
                    intent.putExtra("text", t);
                    intent.putExtra("from", imageFrom.toString());
                    context.startActivity(intent);
                }
                break;
            case R.id.compare:
            case R.id.compare_text:
                // Passes the first selected key as "code" to CompareActivity.
                if (ViewPagerBottomSheet.save.size() == 0)
                    MyTool.showToast(context, context.getString(R.string.select_one));
                else {
                    StringBuilder compareEvent = new StringBuilder(event);
                    String parts[] = ViewPagerBottomSheet.save.get(0).split("\\+");
                    compareEvent.append(context.getString(R.string.colon)).append(parts[1]);
                    switch (parts[2]) {
                        case "0":
                            break;
                        case "1":
                            compareEvent.append(context.getString(R.string.up));
                            break;
                        case "2":
                            compareEvent.append(context.getString(R.string.down));
                            break;
                    }
                    MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.compare), compareEvent.toString());
                    Intent intent = new Intent(context, CompareActivity.class);
                    intent.putExtra("code", ViewPagerBottomSheet.save.get(0));
                    context.startActivity(intent);
                }
                break;
            case R.id.bookmark:
            case R.id.bookmark_text:
                // Each selected verse is stored with its key parts. deleteRepeat runs once after
                // all inserts. The group's bookmarks are then reloaded, sorted and pushed to the
                // adapter, and an open bookmark activity is refreshed.
                if (ViewPagerBottomSheet.save.size() == 0)
                    MyTool.showToast(context, context.getString(R.string.select_one));
                else {
                    BookmarkSQLHelper helper = new BookmarkSQLHelper(context);
                    for (int i = 0; i < ViewPagerBottomSheet.save.size(); i++) {
                        String parts[] = ViewPagerBottomSheet.save.get(i).split("\\+");
                        helper.addBookmark(MySave.getSelectBook(context), groupPosition, parts[0], parts[1], parts[2], "0", ViewPagerBottomSheet.save.get(i), 0);
                        String userMode = event + context.getString(R.string.colon) + parts[1];
                        switch (parts[2]) {
                            case "0":
                                break;
                            case "1":
                                userMode += context.getString(R.string.up);
                                break;
                            case "2":
                                userMode += context.getString(R.string.down);
                                break;
                        }
                        MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.bookmark), userMode);
                    }
                    helper.deleteRepeat();
                    getBookmark = helper.getBookmarkFromChapter(MySave.getSelectBook(context), groupPosition);
                    helper.close();
                    Collections.sort(getBookmark);
                    adapter.refresh(getBookmark);
                    if (context != null && ((Activity) context).getLocalClassName().contains(context.getString(R.string.bookmark_activity)))
                        if (context != null)
                            ((BookMarkActivity) context).refresh();
                }
                break;
            case R.id.copy:
            case R.id.copy_text:
                // Builds the same text as share, but puts it on the clipboard. A null
                // ClipboardManager skips the copy, and the toast is still shown.
                StringBuilder copyReal = new StringBuilder();
                if (type.equals("bookContent")) {
                    if (ViewPagerBottomSheet.save.size() == 0)
                        MyTool.showToast(context, context.getString(R.string.select_one));
                    else {
                        for (int i = 0; i < ViewPagerBottomSheet.save.size(); i++) {
                            for (int j = 0; j < contentNumber.size(); j++) {
                                if (ViewPagerBottomSheet.save.get(i).equals(contentNumber.get(j))) {
                                    StringBuilder copyEvent = new StringBuilder(event);
                                    String[] parts = ViewPagerBottomSheet.save.get(i).split("\\+");
                                    if (MySave.getSelectBook(context) < 4)
                                        copyReal.append(context.getString(R.string.copy_share, content.get(j).get(0), simpleTitle, MyTool.toWord(context, parts[0]), parts[1]));
                                    else
                                        copyReal.append(context.getString(R.string.copy_share_en, content.get(j).get(0), simpleTitle, parts[0], parts[1]));
                                    copyEvent.append(context.getString(R.string.colon)).append(parts[1]);
                                    switch (parts[2]) {
                                        case "0":
                                            break;
                                        case "1":
                                            copyReal.append(context.getString(R.string.up));
                                            copyEvent.append(context.getString(R.string.up));
                                            break;
                                        case "2":
                                            copyReal.append(context.getString(R.string.down));
                                            copyEvent.append(context.getString(R.string.down));
                                            break;
                                    }
                                    copyReal.append(context.getString(R.string.enter));
                                    MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.copy), copyEvent.toString());
                                }
                            }
                        }
                        copyReal.append(context.getString(R.string.copy_share_end));
                        ClipData mClipData = ClipData.newPlainText("copy", copyReal.toString());
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(mClipData);
                        }
                        MyTool.showToast(context, context.getString(R.string.already_copy));
                    }
                } else {
                    if (ViewPagerBottomSheet.save_class.size() == 0)
                        MyTool.showToast(context, context.getString(R.string.select_one));
                    else {
                        copyReal = new StringBuilder(getTitle.substring(0, getTitle.indexOf(context.getString(R.string.blank))));
                        if (type.equals("bookClass")) {
                            copyReal.append(context.getString(R.string.bookClass)).append("\n\n");
                        } else {
                            copyReal.append(context.getString(R.string.bookIntro)).append("\n\n");
                        }
                        for (int i = 0; i < ViewPagerBottomSheet.save_class.size(); i++) {
                            String testBlank = ViewPagerBottomSheet.save_class.get(i);
                            while (testBlank.substring(0, 1).equals(context.getString(R.string.blank))) {
                                testBlank = testBlank.replaceFirst(context.getString(R.string.blank), "");
                            }
                            copyReal.append(testBlank).append("\n");
                        }
                        copyReal.append(context.getString(R.string.copy_share_end));
                        ClipData mClipData = ClipData.newPlainText("copy", copyReal.toString());
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(mClipData);
                        }
                        MyTool.showToast(context, context.getString(R.string.already_copy));
                    }
                }
                break;
        }
    }

    /**
     * Set Player
     */
    private void setPlayer() {
        // Prepares a player when the mode's mp3 already sits in the external cache and no player
        // exists, and shows its duration. On IOException the half-built player is released.
        // syncPlayer always runs afterwards.
        String url;
        if (MySave.getSelectBook(context) < 4)
            url = context.getString(R.string.url_language_zho) + context.getString(R.string.dash);
        else
            url = context.getString(R.string.url_language_eng) + context.getString(R.string.dash);
        switch (type) {
            case "bookClass":
                File file = new File(context.getExternalCacheDir(), url + context.getString(R.string.outline_mp3, MyTool.transChapter(groupPosition)));
                if (file.exists()) {
                    try {
                        if (player == null) {
                            player = new MediaPlayer();
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            player.setDataSource(file.toString());
                            player.prepare();
                            setEndTime(player.getDuration());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        player.release();
                        player = null;
                    }
                }
                break;
            case "bookContent":
                File file2 = new File(context.getExternalCacheDir(), url + context.getString(R.string.bible_mp3, MyTool.transChild(groupPosition, childPosition), englishBook.get(groupPosition - 1).replaceAll("\"", "")));
                if (file2.exists()) {
                    try {
                        if (player == null) {
                            player = new MediaPlayer();
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            player.setDataSource(file2.toString());
                            player.prepare();
                            setEndTime(player.getDuration());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        player.release();
                        player = null;
                    }
                }
                break;
        }
        syncPlayer();
    }

    /**
     * Sync Player
     */
    private void syncPlayer() {
        String url;
        if (MySave.getSelectBook(context) < 4)
            url = context.getString(R.string.url_language_zho) + context.getString(R.string.dash);
        else
            url = context.getString(R.string.url_language_eng) + context.getString(R.string.dash);
        // When the activity-level ReadActivity.player is playing the same mode, group and child
        // (MySave stores them 0-based, hence the - 1), its position is saved as the resume point
        // and the local player starts and seeks there. The activity player is then always paused
        // and its host's play icon reset.
        if (ReadActivity.player != null && ReadActivity.player.isPlaying()) {
            if (type.equals(MySave.getType(context)) &&
                    (groupPosition - 1 == MySave.getPastGroup(context) &&
                            childPosition - 1 == MySave.getPastChild(context))) {
                play.setImageResource(R.mipmap.pause);
                if (type.equals("bookClass")) {
                    MySave.setLastPlay(context, url + groupPosition + "+0", ReadActivity.player.getCurrentPosition());
                    startPlayer(url + context.getString(R.string.outline_mp3, MyTool.transChapter(groupPosition)));
                } else if (type.equals("bookContent")) {
                    MySave.setLastPlay(context, url + groupPosition + "+" + childPosition, ReadActivity.player.getCurrentPosition());
                    startPlayer(url + context.getString(R.string.bible_mp3, MyTool.transChild(groupPosition, childPosition), englishBook.get(groupPosition - 1).replaceAll("\"", "")));
                }
            }
            ReadActivity.player.pause();
            // Picks the host activity by simple class name to reach its play button; other hosts
            // are left unchanged.
            switch (((AppCompatActivity) context).getClass().getSimpleName()) {
                case "ReadActivity":
                    ((ReadActivity) context).play.setImageResource(R.mipmap.play);
                    break;
                case "BookMarkActivity":
                    ((BookMarkActivity) context).play.setImageResource(R.mipmap.play);
                    break;
                case "SearchActivity":
                    ((SearchActivity) context).play.setImageResource(R.mipmap.play);
                    break;
                case "DataActivity":
                    ((DataActivity) context).play.setImageResource(R.mipmap.play);
                    break;
                case "SettingActivity":
                    ((SettingActivity) context).play.setImageResource(R.mipmap.play);
                    break;
            }
        }
    }

    /**
     * Start Player
     *
     * @param file File Name
     */
    private void startPlayer(String file) {
        String url;
        if (MySave.getSelectBook(context) < 4)
            url = context.getString(R.string.url_language_zho) + context.getString(R.string.dash);
        else
            url = context.getString(R.string.url_language_eng) + context.getString(R.string.dash);
        // Does nothing but clear isPlay when the cached file is missing. A new player seeks to the
        // saved resume point, clears it and starts once prepared. A playing player pauses, and a
        // paused one seeks to any saved point and resumes.
        File mp3 = new File(context.getExternalCacheDir(), file);
        if (mp3.exists()) {
            if (player == null) {
                try {
                    player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(mp3.toString());
                    String finalUrl = url;
                    player.setOnPreparedListener(player -> {
                        if (type.equals("bookClass")) {
                            String lastUrl = finalUrl + groupPosition + "+0";
                            int last_position = MySave.getLastPlay(context, finalUrl + groupPosition + "+0");
                            if (last_position != 0)
                                this.player.seekTo(last_position);
                            MySave.clearLastPlay(context, lastUrl);
                        } else if (type.equals("bookContent")) {
                            String lastUrl = finalUrl + groupPosition + "+" + childPosition;
                            int last_position = MySave.getLastPlay(context, lastUrl);
                            if (last_position != 0)
                                this.player.seekTo(last_position);
                            MySave.clearLastPlay(context, lastUrl);
                        }
                        this.player.start();
                    });
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                    player = null;
                    play.setImageResource(R.mipmap.play);
                    return;
                }
            } else if (player.isPlaying()) {
                player.pause();
            } else if (!player.isPlaying()) {
                if (type.equals("bookClass")) {
                    String lastUrl = url + groupPosition + "+0";
                    int last_position = MySave.getLastPlay(context, lastUrl);
                    if (last_position != 0)
                        player.seekTo(last_position);
                    MySave.clearLastPlay(context, lastUrl);
                } else if (type.equals("bookContent")) {
                    String lastUrl = url + groupPosition + "+" + childPosition;
                    int last_position = MySave.getLastPlay(context, lastUrl);
                    if (last_position != 0)
                        player.seekTo(last_position);
                    MySave.clearLastPlay(context, lastUrl);
                }
                player.start();
            }
            // On completion the timer stops and isFinish is set, so the next stopPlayer clears the
            // resume point instead of keeping it.
            player.setOnCompletionListener(player -> {
                if (timer != null)
                    timer.cancel();
                play.setImageResource(R.mipmap.play);
                isPlay = false;
                isFinish = true;
            });
            //設置拖軸
            setSeekBar();
            // isPlay flips on every call that finds the file, so it follows the play/pause toggle.
            isPlay = !isPlay;
        } else {
            isPlay = false;
        }
    }

    /**
     * Stop Player
     *
     * @param needSave Need save position
     */
    public void stopPlayer(boolean needSave) {
        // Saves a non-zero position as the resume point when needSave is true, then releases the
        // player. Because the isFinish check comes after the save, a track that finished has its
        // saved point removed and starts from the beginning next time.
        String url;
        if (MySave.getSelectBook(context) < 4)
            url = context.getString(R.string.url_language_zho) + context.getString(R.string.dash);
        else
            url = context.getString(R.string.url_language_eng) + context.getString(R.string.dash);
        if (player != null) {
            if (needSave && player.getCurrentPosition() != 0 && type.equals("bookClass"))
                MySave.setLastPlay(context, url + groupPosition + "+0", player.getCurrentPosition());
            else if (needSave && player.getCurrentPosition() != 0 && type.equals("bookContent"))
                MySave.setLastPlay(context, url + groupPosition + "+" + childPosition, player.getCurrentPosition());
            player.release();
            player = null;
            play.setImageResource(R.mipmap.play);
            isPlay = false;
        }
        if (timer != null && player != null && !player.isPlaying())
            timer.cancel();
        if (isFinish) {
            if (type.equals("bookClass"))
                MySave.clearLastPlay(context, url + groupPosition + "+0");
            else if (type.equals("bookContent"))
                MySave.clearLastPlay(context, url + groupPosition + "+" + childPosition);
            isFinish = false;
        }
    }

    /**
     * Set Seekbar
     */
    private void setSeekBar() {
        // Dragging sets isTracking so timer ticks don't move the thumb. Releasing seeks the player
        // to the chosen millisecond.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String time[] = MyTool.toTime(i);
                startTime.setText(context.getString(R.string.time, time[0], time[1]));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                if (player != null)
                    player.seekTo(seekBar.getProgress());
                String time[] = MyTool.toTime(seekBar.getProgress());
                startTime.setText(context.getString(R.string.time, time[0], time[1]));
            }
        });
        //結束時間
        int end = player.getDuration();
        setEndTime(end);
        //執行計時器
        if (timer != null)
            timer.cancel();
        // The timer ticks every 500 ms for the track's length and copies the current position to
        // the seek bar and label. If the player has been released, it finishes early and restores
        // the play icon.
        timer = new CountDownTimer(end, 500) {
            @Override
            public void onTick(long l) {
                if (!isTracking) {
                    if (player != null) {
                        //現在時間
                        int start = player.getCurrentPosition();
                        String time[] = MyTool.toTime(start);
                        seekBar.setProgress(start);
                        startTime.setText(context.getString(R.string.time, time[0], time[1]));
                    } else {
                        onFinish();
                    }
                }
            }

            @Override
            public void onFinish() {
                if (timer != null)
                    timer.cancel();
                play.setImageResource(R.mipmap.play);
                isPlay = false;
            }
        }.start();
    }

    /**
     * Set Endtime
     *
     * @param end End Time
     */
    private void setEndTime(int end) {
        // The seek bar max is the duration in milliseconds, so progress values are playback
        // positions.
        String time[] = MyTool.toTime(end);
        seekBar.setMax(end);
        endTime.setText(context.getString(R.string.time, time[0], time[1]));
    }

    /**
     * Bottom Sheet is Open
     */
    public void bottomIsOpen(boolean bool) {
        // Opening or closing the panel always clears both shared selection lists and shows the
        // single-selection buttons again. download and the seek bar appear only when opening
        // outside intro mode.
        ViewPagerBottomSheet.save.clear();
        ViewPagerBottomSheet.save_class.clear();
        bottomIsOpen = bool;
        isMulti(false);
        if (bottomIsOpen) {
            if (type.equals("bookIntro")) {
                download.setVisibility(GONE);
                seekBarView.setVisibility(GONE);
            } else {
                download.setVisibility(VISIBLE);
                seekBarView.setVisibility(VISIBLE);
            }
            bottom_down.setVisibility(VISIBLE);
        } else {
            download.setVisibility(GONE);
            bottom_down.setVisibility(GONE);
            seekBarView.setVisibility(GONE);
        }
    }

    /**
     * Multi Mode
     *
     * @param bool Multi Mode
     */
    public void isMulti(boolean bool) {
        // In content mode, image and compare are hidden while several verses are selected, because
        // both use only the first selected key.
        if (type.equals("bookContent"))
            if (bool) {
                image.setVisibility(GONE);
                compare.setVisibility(GONE);
                image_text.setVisibility(GONE);
                compare_text.setVisibility(GONE);
            } else {
                image.setVisibility(VISIBLE);
                compare.setVisibility(VISIBLE);
                image_text.setVisibility(VISIBLE);
                compare_text.setVisibility(VISIBLE);
            }
    }

    /**
     * Orders selection keys ("A+ChNum+Ctrl") by the second part as a number, then by the third.
     * Example: "3+5+2" comes before "3+12+0" because 5 < 12.
     */
    private class sort implements Comparator<String> {
        @Override
        public int compare(String s1, String s2) {
            //A+ChNum+Ctrl
            String split1[] = s1.split("\\+");
            String split2[] = s2.split("\\+");
            //ChNum
            int s1int = Integer.parseInt(split1[1]);
            int s2int = Integer.parseInt(split2[1]);
            //s1 Ctrl, s2 Ctrl
            int s1i = Integer.parseInt(split1[2]);
            int s2i = Integer.parseInt(split2[2]);
            //判斷大小
            if (s1int < s2int)
                return -1;
            else if (s1int > s2int)
                return 1;
            else {
                if (s1i < s2i)
                    return -1;
                else
                    return 1;
            }
        }
    }
}
