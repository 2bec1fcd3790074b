/*
 * Shows one day of a reading plan inside a bottom sheet and lets the user work with its verses.
 * onActivityCreated loads the verse range named in the arguments through SQLHelper, then runs
 * init, setDefault, setContent, setListView, setRead and setPlayer in that order: setContent needs
 * the display flags read in init, setRead needs the sync URL from setDefault, and setPlayer needs
 * the audio file name built there. setContent fills the parallel lists all, index and all_builder,
 * which ScheduleAdapter reads by list position. The day's read state is synced with a server, with
 * locally kept pending changes used when offline. Selected rows in save drive copy, share, image,
 * compare and bookmark, and a MediaPlayer with a seek bar plays the day's downloaded audio. The
 * host context is cast to ScheduleActivity, so it must be one.
 */
package ted.android.bibleread.data;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.read.BeadActivity;
import ted.android.bibleread.read.BeadAdapter;
import ted.android.bibleread.read.CompareActivity;
import ted.android.bibleread.read.CreateImageActivity;
import ted.android.bibleread.read.FootNoteAdapter;
import ted.android.bibleread.read.FootNoteViewPagerActivity;
import ted.android.bibleread.read.MyAdapter;
import ted.android.bibleread.read.QuoteAdapter;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.PlanDownload;
import ted.android.bibleread.tool.SQLHelper;
import ted.android.bibleread.tool.SyncTask;
import ted.android.bibleread.tool.TextViewFixTouch;

/**
 * The lint suppression covers the touch listeners on the top bar and on the list, which consume
 * events without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class ScheduleBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set in onAttach and used for every resource, preference and database call. init and finish
     * cast it to ScheduleActivity, so the sheet only works when that activity hosts it.
     */
    Context context;
    Dialog dialog;
    View view;
    /**
     * Y coordinate of the last ACTION_DOWN on the top bar. ACTION_UP compares against it to tell
     * whether the finger moved downward.
     */
    float y;
    /**
     * Taken from the parent of the inflated view in onCreateDialog. onResume and finish use it, so
     * both rely on onCreateDialog having run first.
     */
    BottomSheetBehavior behavior;

    RelativeLayout top, bottom_down, seekBarView;
    AppCompatTextView title, sub_title, copy_text, bookmark_text, compare_text, share_text, read,
            image_text, startTime, endTime;
    AppCompatImageView menu, down, copy, bookmark, compare, share, image, download, play;
    ListView listView;

    /**
     * Raw query rows for the day's range: verse text, outline, footnotes, beads and per-book title
     * rows. all holds the rows actually listed, which are verse rows and, when outlines are shown,
     * outline rows placed before the verse they match.
     */
    ArrayList<ArrayList<String>>
            searchContent = new ArrayList<>(),
            searchOutline = new ArrayList<>(),
            searchFootnote = new ArrayList<>(),
            searchBead = new ArrayList<>(),
            titleData = new ArrayList<>(),
            all = new ArrayList<>();
    /**
     * One entry per row of all. 0 marks a row with more than seven columns, which is drawn as an
     * outline heading. 1 marks a verse row, which can be selected and bookmarked.
     */
    ArrayList<Integer> index = new ArrayList<>();
    /**
     * One string per searchContent row: the verse text with footnote and bead markers inserted.
     * FootNoteViewPagerActivity and BeadActivity receive it unchanged.
     */
    ArrayList<String> all_content = new ArrayList<>();
    /**
     * For each verse, the character offsets in its all_content string where inserted marker
     * characters start. Entries line up one to one with the same verse's footArray entries.
     */
    ArrayList<ArrayList<Integer>> foot_index = new ArrayList<>();
    /**
     * Parallel to all, so getView can index it by list position. Outline rows get null, and verse
     * rows get the text with superscript replacements and clickable spans.
     */
    ArrayList<SpannableStringBuilder> all_builder = new ArrayList<>();

    ScaleGestureDetector detector;
    AppCompatSeekBar seekBar;
    /**
     * The six range bounds come straight from the arguments and are passed as they are to the
     * SQLHelper range queries. code is both the audio file name in the external cache directory
     * and the key for the saved playback position.
     */
    String start_chapter, start_section, start_segment, end_chapter, end_section, end_segment,
            full_date, sub_title_text, read_url, sync_url, language, fileName, code, event, type,
            download_type;
    /**
     * Rows the user has selected, in the order they were picked. Image and compare use only
     * save.get(0), which is why isMulti hides those buttons when more than one row is checked.
     */
    ArrayList<ArrayList<String>> save = new ArrayList<>();
    /**
     * book is 0 for old and 1 for new. date is the zero-based day index from MySave, so every
     * request, file name and label uses date + 1.
     */
    int book, plan, date;
    /**
     * Upper and lower bounds, in pixels, on the default text size times the scale, enforced while
     * pinch-zooming.
     */
    float MAX = 200, MIN = 20;
    /**
     * noClass, noFootnote and noBead mean the selected book has no such data. Class, FootNote and
     * Bead are the user's display preferences, and all six together pick the branch in setContent.
     * is_read mirrors the button so the next tap sends the opposite state.
     */
    boolean noClass, noFootnote, noBead, Class, FootNote, Bead, bottomIsOpen = false, is_read = false;
    ScheduleAdapter adapter;
    ArrayList<ArrayList<String>> footArray = new ArrayList<>();
    MediaPlayer player;
    CountDownTimer timer;
    /**
     * isTracking stops the timer from moving the seek bar while the user drags it. isPlay tracks
     * whether the next play tap should start or pause. isFinish marks a completed track, so
     * stopPlayer discards the saved position instead of keeping it.
     */
    boolean isTracking = false, isPlay = false, isFinish = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && listView != null && (BeadAdapter.isScale || FootNoteAdapter.isScale ||
                MyAdapter.isScale || QuoteAdapter.isScale)) {
            BeadAdapter.isScale = FootNoteAdapter.isScale =
                    MyAdapter.isScale = QuoteAdapter.isScale = false;
            listView.setAdapter(adapter);
        }
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.schedule_bottom_sheet, null);
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(view);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                finish();
                return true;
            }
            return false;
        });

        // The inflated view's parent is the bottom sheet container created by BottomSheetDialog.
        // It only exists after setContentView, so this must follow it.
        behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState != BottomSheetBehavior.STATE_HIDDEN)
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            start_chapter = bundle.getString("start_chapter");
            start_section = bundle.getString("start_section");
            start_segment = bundle.getString("start_segment");
            end_chapter = bundle.getString("end_chapter");
            end_section = bundle.getString("end_section");
            end_segment = bundle.getString("end_segment");
            plan = bundle.getInt("plan");
            type = bundle.getString("type");

            // date is the last plan day saved for this plan. full_date, built for day date + 1, is
            // the key looked up in the sync JSON and in the pending-upload JSON.
            date = MySave.getLastPlan(context, plan);
            full_date = MyTool.get_full_date(date + 1);

            getData();
        }

        init();
        setDefault();
        setContent();
        setListView();
        setRead();
        setPlayer();
    }

    /**
     * Reads the selected book's row from selectBook. An empty value at index 6, 10 or 12 marks
     * that optional dataset as missing, and the matching query is skipped. The value at index 7
     * feeds searchRange, index 2 feeds the title data, and index 15 becomes the subtitle used on
     * generated images. The helper is closed once all queries are done.
     */
    private void getData() {
        SQLHelper helper = new SQLHelper(context);
        ArrayList<String> all = helper.selectBook().get(MySave.getSelectBook(context));
        noClass = all.get(6).trim().isEmpty();
        noFootnote = all.get(10).trim().isEmpty();
        noBead = all.get(12).trim().isEmpty();
        searchContent = helper.searchRange(all.get(7), start_chapter, start_section, start_segment, end_chapter, end_section, end_segment);

        if (!noClass)
            searchOutline = helper.searchOutline(all.get(6), start_chapter, start_section, start_segment, end_chapter, end_section, end_segment);
        if (!noFootnote)
            searchFootnote = helper.searchFootnote(all.get(10), start_chapter, start_section, start_segment, end_chapter, end_section, end_segment);
        if (!noBead)
            searchBead = helper.searchBead(all.get(12), start_chapter, start_section, start_segment, end_chapter, end_section, end_segment);

        titleData = helper.getData(all.get(2));
        sub_title_text = all.get(15);
        helper.close();
    }

    private void init() {
        top = view.findViewById(R.id.top);
        // Every touch on the top bar is consumed. A gesture closes the sheet only when it ends
        // below where it began: down at 10 and up at 80 finishes, while up at 5 does nothing.
        top.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float y2 = event.getY();
                    if (y < y2)
                        finish();
                    break;
            }
            return true;
        });

        title = view.findViewById(R.id.title);
        // The testament suffix is a string resource found by name: type "old" looks up "_old" in
        // the app's package, the same resource setDefault uses directly.
        String testament = context.getString(R.string.blank) + context.getString(
                context.getResources().getIdentifier("_" + type, "string", Config.AppId));
        // The title is only set when the host's date list is non-empty, indexing it with the saved
        // plan day.
        if (((ScheduleActivity) context).date.size() != 0) {
            title.setText(((ScheduleActivity) context).date.get(MySave.getLastPlan(context, plan)) + testament);
        }

        sub_title = view.findViewById(R.id.sub_title);
        sub_title.setText(((ScheduleActivity) context).title.getText());

        read = view.findViewById(R.id.read);
        read.setOnClickListener(this);
        down = view.findViewById(R.id.down);
        down.setOnClickListener(this);

        bottom_down = view.findViewById(R.id.bottom_down);
        menu = view.findViewById(R.id.menu);
        menu.setOnClickListener(this);
        share = view.findViewById(R.id.share);
        share.setOnClickListener(this);
        share_text = view.findViewById(R.id.share_text);
        share_text.setOnClickListener(this);
        image = view.findViewById(R.id.image);
        image.setOnClickListener(this);
        image_text = view.findViewById(R.id.image_text);
        image_text.setOnClickListener(this);
        compare = view.findViewById(R.id.compare);
        compare.setOnClickListener(this);
        compare_text = view.findViewById(R.id.compare_text);
        compare_text.setOnClickListener(this);
        bookmark = view.findViewById(R.id.bookmark);
        bookmark.setOnClickListener(this);
        bookmark_text = view.findViewById(R.id.bookmark_text);
        bookmark_text.setOnClickListener(this);
        copy = view.findViewById(R.id.copy);
        copy.setOnClickListener(this);
        copy_text = view.findViewById(R.id.copy_text);
        copy_text.setOnClickListener(this);

        listView = view.findViewById(R.id.listView);
        listView.setNestedScrollingEnabled(true);
        // A preference value of 1 shows and 2 hides. Any other value leaves the field at its
        // default of false, so that layer stays hidden.
        if (MySave.getClassShow(context) == 1) Class = true;
        else if (MySave.getClassShow(context) == 2) Class = false;
        if (MySave.getNoteShow(context) == 1) FootNote = true;
        else if (MySave.getNoteShow(context) == 2) FootNote = false;
        if (MySave.getBeadShow(context) == 1) Bead = true;
        else if (MySave.getBeadShow(context) == 2) Bead = false;

        download = view.findViewById(R.id.download);
        download.setOnClickListener(this);
        play = view.findViewById(R.id.play);
        play.setOnClickListener(this);
        play.setOnLongClickListener(this);

        seekBarView = view.findViewById(R.id.seekBarView);
        seekBar = view.findViewById(R.id.seekBar);
        // The seek bar is tinted with the theme's bottom color, looked up by name through MyTool.
        MyTool.changeSeekBarColor(seekBar, MyTool.getThemeColor(context, "bottom_color"));
        startTime = view.findViewById(R.id.startTime);
        endTime = view.findViewById(R.id.endTime);
    }

    private void setDefault() {
        // Maps type to book number, audio prefix and label, then plan 1 to 4 to the read and sync
        // endpoints and the analytics event. An unmatched type or plan leaves those fields at
        // their defaults.
        String text = "";

        if (type.equals("old")) {
            book = 0;
            download_type = "ot";
            text = context.getString(R.string._old);
        } else if (type.equals("new")) {
            book = 1;
            download_type = "nt";
            text = context.getString(R.string._new);
        }

        switch (plan) {
            case 1:
                read_url = Config.rdPlan1;
                sync_url = Config.syncPlan1;
                event = context.getString(R.string.ga_plan_one, text, date + 1);
                break;
            case 2:
                read_url = Config.rdPlan2;
                sync_url = Config.syncPlan2;
                event = context.getString(R.string.ga_plan_two, text, date + 1);
                break;
            case 3:
                read_url = Config.rdPlan3;
                sync_url = Config.syncPlan3;
                event = context.getString(R.string.ga_plan_four, text, date + 1);
                break;
            case 4:
                read_url = Config.rdPlan4;
                sync_url = Config.syncPlan4;
                event = context.getString(R.string.ga_plan_six, text, date + 1);
                break;
        }

        // Selected book indices below 4 use the zho URL language and all others use eng. The same
        // threshold picks the copy format in onClick.
        if (MySave.getSelectBook(context) < 4) language = context.getString(R.string.url_language_zho);
        else language = context.getString(R.string.url_language_eng);
        // The day number is padded to three digits, so date 4 gives "005". code then joins
        // language, plan and fileName with the dash string, which keeps audio for different plans
        // and languages apart in the cache.
        fileName = context.getString(R.string.plan_mp3, download_type,
                String.format(Locale.getDefault(), "%03d", date + 1));
        code = language + context.getString(R.string.dash) +
                plan + context.getString(R.string.dash) + fileName;
    }

    private void setContent() {
        // Builds a "+"-joined position key for every row so footnotes, beads and outline rows can
        // be matched to their verse by plain string equality. It then picks one of four ways to
        // build the verse text, according to which markers are both enabled and present.
        ArrayList<String> content = new ArrayList<>(), outline = new ArrayList<>(),
                footnote = new ArrayList<>(), bead = new ArrayList<>();
        // The verse key uses columns 1 to 4. Outline rows use columns 1, 6, 7 and 8, so an outline
        // row matches the verse whose key has the same values.
        for (int i = 0; i < searchContent.size(); i++) {
            content.add(searchContent.get(i).get(1) + "+" +
                    searchContent.get(i).get(2) + "+" +
                    searchContent.get(i).get(3) + "+" +
                    searchContent.get(i).get(4));
        }
        for (int i = 0; i < searchOutline.size(); i++) {
            outline.add(searchOutline.get(i).get(1) + "+" +
                    searchOutline.get(i).get(6) + "+" +
                    searchOutline.get(i).get(7) + "+" +
                    searchOutline.get(i).get(8));
        }
        for (int i = 0; i < searchFootnote.size(); i++) {
            footnote.add(searchFootnote.get(i).get(1) + "+" +
                    searchFootnote.get(i).get(2) + "+" +
                    searchFootnote.get(i).get(3) + "+" +
                    searchFootnote.get(i).get(4));
        }
        for (int i = 0; i < searchBead.size(); i++) {
            bead.add(searchBead.get(i).get(1) + "+" +
                    searchBead.get(i).get(2) + "+" +
                    searchBead.get(i).get(3) + "+" +
                    searchBead.get(i).get(4));
        }

        // Combined mode: for each verse, the footnote and bead rows with the same key are
        // collected, with column 5 as the one-based character position and column 6 as the marker
        // text (beads have their quotes stripped).
        if (FootNote && !noFootnote && Bead && !noBead) {
            for (int i = 0; i < content.size(); i++) {
                int max = 0, insert = 0;
                String text;
                // The text column is chosen from the first row's size and applied to every row, so
                // all rows in searchContent are treated as having the same layout.
                if (searchContent.get(0).size() <= 6)
                    text = searchContent.get(i).get(4);
                else text = searchContent.get(i).get(5);
                ArrayList<Integer> tempNumber = new ArrayList<>(),
                        tempBead = new ArrayList<>();
                ArrayList<String> tempFoot = new ArrayList<>(),
                        tempBead_content = new ArrayList<>();

                for (int j = 0; j < footnote.size(); j++) {
                    if (footnote.get(j).equals(content.get(i))) {
                        tempNumber.add(Integer.parseInt(searchFootnote.get(j).get(5)));
                        tempFoot.add(searchFootnote.get(j).get(6));
                    }
                }

                for (int j = 0; j < bead.size(); j++) {
                    if (bead.get(j).equals(content.get(i))) {
                        tempBead.add(Integer.parseInt(searchBead.get(j).get(5)));
                        tempBead_content.add(searchBead.get(j).get(6).replaceAll("\"", ""));
                    }
                }

                // max is the larger of the last footnote position and the last bead position, or
                // whichever exists. With footnotes at 2 and 5 and a bead at 3, max is 5. temp then
                // gets one slot for each character position from 1 to max.
                if (tempNumber.size() > 0 && tempBead.size() > 0) {
                    if (tempNumber.get(tempNumber.size() - 1) > tempBead.get(tempBead.size() - 1))
                        max = tempNumber.get(tempNumber.size() - 1);
                    else max = tempBead.get(tempBead.size() - 1);
                } else if (tempNumber.size() > 0)
                    max = tempNumber.get(tempNumber.size() - 1);
                else if (tempBead.size() > 0)
                    max = tempBead.get(tempBead.size() - 1);

                ArrayList<Integer> index = new ArrayList<>();
                ArrayList<String> temp = new ArrayList<>();

                // Slot j holds what goes before character j + 1. A footnote at that position fills
                // the slot, and two consecutive footnote rows at the same position are joined. A
                // bead at the same position is appended: footnote "1" and bead "a" at position 2
                // give temp[1] = "1a".
                for (int j = 0; j < max; j++) {
                    temp.add(j, "");
                    for (int k = 0; k < tempNumber.size(); k++) {
                        if (tempNumber.get(k) - 1 == j) {
                            temp.remove(j);
                            temp.add(j, tempFoot.get(k));
                            if (k > 0) {
                                if (tempNumber.get(k).equals(tempNumber.get(k - 1))) {
                                    temp.remove(j);
                                    temp.add(j, tempFoot.get(k - 1) + tempFoot.get(k));
                                }
                            }
                        }
                    }
                    for (int k = 0; k < tempBead.size(); k++) {
                        if (tempBead.get(k) - 1 == j) {
                            temp.add(j, temp.get(j) + tempBead_content.get(k));
                            temp.remove(j + 1);
                        }
                    }
                }

                // Slot indices whose text contains a digit, in order. A slot's rank x in this list
                // counts numbered markers, so x > 8 marks the tenth and later ones.
                ArrayList<Integer> ints = new ArrayList<>();
                for (int j = 0; j < temp.size(); j++) {
                    if (MyTool.haveNumber(temp.get(j)))
                        ints.add(j);
                }

                // Each slot's text is inserted before original character k, shifted by everything
                // inserted so far. For text "ABCD" with temp ["", "1"], slot 1 gives "A1BCD" and
                // records offset 1, and insert grows to 1.
                for (int k = 0; k < temp.size(); k++) {
                    text = text.substring(0, k + insert) + temp.get(k) + text.substring(k + insert);
                    boolean isIn = false;
                    String t = temp.get(k);

                    for (int x = 0; x < ints.size(); x++) {
                        if (ints.get(x) == k && x > 8) {
                            isIn = true;
                            break;
                        }
                    }

                    // From the tenth numbered marker on, when MyTool.numberUpTwo also holds, the
                    // digits count as one marker: one offset for the digit run and one per letter
                    // after it. "12a" at k 3 with insert 4 records 7 and 9. Otherwise every
                    // inserted character gets its own offset.
                    if (isIn && t.length() > 1 && MyTool.haveNumber(t) && MyTool.numberUpTwo(t)) {
                        String temp1 = t.replaceAll("[0-9]", ""), temp2 = t.replace(temp1, "");
                        index.add(k + insert);
                        for (int x = 0; x < temp1.length(); x++)
                            index.add(k + x + insert + temp2.length());
                    } else {
                        for (int j = 0; j < t.length(); j++) {
                            index.add(k + j + insert);
                        }
                    }
                    insert += t.length();
                }

                // Empty slots are removed from the end backwards, so indices stay valid while
                // deleting. temp then lists only the inserted markers, in text order.
                for (int k = temp.size() - 1; k >= 0; k--) {
                    if (temp.get(k).isEmpty())
                        temp.remove(k);
                }

                ArrayList<Integer> ints2 = new ArrayList<>();
                for (int j = 0; j < temp.size(); j++) {
                    if (MyTool.haveNumber(temp.get(j))) {
                        ints2.add(j);
                    }
                }

                // footArray entries are built to line up with the offsets just recorded. Early
                // markers are split into single characters ("1a" gives "1" and "a"). From the
                // tenth numbered marker on, the digits stay whole ("12a" gives "12" and "a"). Any
                // letters follow one per entry.
                ArrayList<String> footArray = new ArrayList<>();
                for (int j = 0; j < temp.size(); j++) {
                    String t = temp.get(j);

                    if (MyTool.haveNumber(t) && t.matches(".*[a-z].*")) {
                        String temp1 = t.replaceAll("[0-9]", ""), temp2 = t.replace(temp1, "");
                        boolean isIn = false;

                        for (int x = 0; x < ints2.size(); x++) {
                            if (ints2.get(x) == j && x > 8) {
                                footArray.add(temp2);
                                isIn = true;
                                break;
                            }
                        }

                        if (!isIn) {
                            for (int k = 0; k < temp2.length(); k++) {
                                footArray.add(temp2.substring(k, k + 1));
                            }
                        }

                        for (int k = 0; k < temp1.length(); k++) {
                            footArray.add(temp1.substring(k, k + 1));
                        }
                    } else {
                        boolean isIn = false;

                        for (int x = 0; x < ints2.size(); x++) {
                            if (ints2.get(x) == j && x > 8) {
                                isIn = true;
                                footArray.add(t);
                                break;
                            }
                        }

                        if (!isIn) {
                            for (int k = 0; k < t.length(); k++) {
                                footArray.add(t.substring(k, k + 1));
                            }
                        }
                    }
                }

                // The explicit this is needed because a local list with the same name is being
                // built in this loop.
                this.footArray.add(footArray);
                foot_index.add(index);
                all_content.add(text);
            }
        } else if (FootNote && !noFootnote) {
            for (int i = 0; i < content.size(); i++) {
                String text;
                if (searchContent.get(0).size() <= 6)
                    text = searchContent.get(i).get(4);
                else text = searchContent.get(i).get(5);
                ArrayList<Integer> tempIndex = new ArrayList<>();
                ArrayList<String> tempFoot = new ArrayList<>();
                int insert = 0;
                for (int j = 0; j < footnote.size(); j++) {
                    if (footnote.get(j).equals(content.get(i))) {
                        text = text.substring(0, Integer.parseInt(searchFootnote.get(j).get(5)) - 1 + insert) +
                                searchFootnote.get(j).get(6) + text.substring(Integer.parseInt(searchFootnote.get(j).get(5)) - 1 + insert);
                        tempIndex.add(Integer.parseInt(searchFootnote.get(j).get(5)) - 1 + insert);

                        insert += searchFootnote.get(j).get(6).length();
                        tempFoot.add(searchFootnote.get(j).get(6));
                    }
                }
                footArray.add(tempFoot);
                foot_index.add(tempIndex);
                all_content.add(text);
            }
        } else if (Bead && !noBead) {
            for (int i = 0; i < content.size(); i++) {
                String text;
                if (searchContent.get(0).size() <= 6)
                    text = searchContent.get(i).get(4);
                else text = searchContent.get(i).get(5);
                ArrayList<Integer> tempIndex = new ArrayList<>();
                ArrayList<String> tempBead_content = new ArrayList<>();
                int insert = 0;
                for (int j = 0; j < bead.size(); j++) {
                    if (bead.get(j).equals(content.get(i))) {
                        text = text.substring(0, Integer.parseInt(searchBead.get(j).get(5)) - 1 + insert) +
                                searchBead.get(j).get(6).replaceAll("\"", "") +
                                text.substring(Integer.parseInt(searchBead.get(j).get(5)) - 1 + insert);
                        tempIndex.add(Integer.parseInt(searchBead.get(j).get(5)) - 1 + insert);
                        insert += 1;
                        tempBead_content.add(searchBead.get(j).get(6).replaceAll("\"", ""));
                    }
                }
                footArray.add(tempBead_content);
                foot_index.add(tempIndex);
                all_content.add(text);
            }
        } else {
            for (int i = 0; i < searchContent.size(); i++) {
                if (searchContent.get(i).size() <= 6) {
                    all_content.add(searchContent.get(i).get(4));
                } else {
                    all_content.add(searchContent.get(i).get(5));
                }
            }
        }

        // With outlines enabled, each verse is preceded by every outline row whose key matches it,
        // and each outline row gets a null builder so all and all_builder keep the same length.
        // Verse i's builder always comes from all_content.get(i).
        if (Class) {
            for (int i = 0; i < content.size(); i++) {
                for (int j = 0; j < outline.size(); j++) {
                    if (content.get(i).equals(outline.get(j))) {
                        all.add(searchOutline.get(j));
                        all_builder.add(null);
                    }
                }
                all.add(searchContent.get(i));
                SpannableStringBuilder builder = new SpannableStringBuilder(all_content.get(i));
                // Spans are only added when markers were built. foot_index.get(i) is indexed by
                // verse number, which stays aligned because both lists get one entry per verse.
                if (foot_index.size() > 0 && footArray.size() > 0) {
                    for (int j = 0; j < foot_index.get(i).size(); j++) {
                        int start = foot_index.get(i).get(j);
                        int end;
                        // With footnotes only, the first nine markers span one character and later
                        // ones span two, so the tenth marker at offset 40 covers 40 to 42, such as
                        // "10". The span carries verse index i, not the list position, because
                        // outline rows shift list positions.
                        if (FootNote && !Bead) {
                            if (j < 9) end = start + 1;
                            else end = start + 2;
                            replaceSuper(builder, start, end);
                            builder.setSpan(new MyClickableSpan(i), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            ArrayList<String> tempFoot = new ArrayList<>();
                            for (String s : footArray.get(i))
                                if (!s.matches("[a-z]")) tempFoot.add(s);

                            String s = footArray.get(i).get(j);
                            if (tempFoot.size() < 9 && s.length() > 1) {
                                for (int k = 0; k < s.length(); k++) {
                                    end = k + 1;
                                    replaceSuper(builder, k, end);
                                    builder.setSpan(new MyClickableSpan(i), k, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            } else {
                                // Marker j's footArray entry gives its length, so the span covers
                                // exactly the inserted text, such as "12" as one span.
                                end = start + s.length();
                                replaceSuper(builder, start, end);
                                builder.setSpan(new MyClickableSpan(i), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
                all_builder.add(builder);
            }
        } else {
            // Without outlines, the list rows are exactly the verse rows, so list position equals
            // verse index.
            all = new ArrayList<>(searchContent);
            for (int i = 0; i < all_content.size(); i++) {
                SpannableStringBuilder builder = new SpannableStringBuilder(all_content.get(i));
                if (foot_index.size() > 0 && footArray.size() > 0) {
                    for (int j = 0; j < foot_index.get(i).size(); j++) {
                        int start = foot_index.get(i).get(j);
                        int end;
                        if (FootNote && !Bead) {
                            if (j < 9) end = start + 1;
                            else end = start + 2;
                            replaceSuper(builder, start, end);
                            builder.setSpan(new MyClickableSpan(i), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            ArrayList<String> tempFoot = new ArrayList<>();
                            for (String s : footArray.get(i))
                                if (!s.matches("[a-z]")) tempFoot.add(s);

                            String s = footArray.get(i).get(j);
                            if (tempFoot.size() < 9 && s.length() > 1) {
                                for (int k = 0; k < s.length(); k++) {
                                    end = k + 1;
                                    replaceSuper(builder, k, end);
                                    builder.setSpan(new MyClickableSpan(i), k, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            } else {
                                end = start + s.length();
                                replaceSuper(builder, start, end);
                                builder.setSpan(new MyClickableSpan(i), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
                all_builder.add(builder);
            }
        }

        // Rows with more than seven columns come from searchOutline and are drawn as headings (0).
        // All other rows are verses (1).
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).size() > 7)
                index.add(0);
            else index.add(1);
        }
    }

    /**
     * Swaps marker characters for the character at the matching index of the superscript strings.
     * A digit N uses index N, and a letter uses index c - 'a', so 'a' uses index 0. Numbers above
     * 9 are replaced one digit at a time. Each replacement swaps one character for one, so offsets
     * in foot_index stay valid. Text mixing digits and letters makes parseInt throw, which is
     * caught and leaves it unchanged.
     */
    private void replaceSuper(SpannableStringBuilder builder, int start, int end) {
        String s = builder.subSequence(start, end).toString();
        if (s.matches("[0-9]")) {
            int N = Integer.parseInt(s);
            builder.replace(start, end,
                    context.getString(R.string.super_script_number).substring(N, N + 1));
        } else if (s.matches("[a-z]")) {
            int N = s.charAt(0) - 96;
            builder.replace(start, end,
                    context.getString(R.string.super_script_char).substring(N - 1, N));
        } else if (MyTool.haveNumber(s) && s.length() > 1) {
            try {
                if (Integer.parseInt(s) > 9) {
                    for (int k = 0; k < s.length(); k++) {
                        int N = Integer.parseInt(s.substring(k, k + 1));
                        builder.replace(start + k, start + k + 1,
                                context.getString(R.string.super_script_number).substring(N, N + 1));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void setListView() {
        adapter = new ScheduleAdapter();
        listView.setAdapter(adapter);
    }

    private void setRead() {
        // Asks the server for the book's read record. _auth is the MD5 of book, "##" and the user
        // id, so book 1 hashes "1##" followed by the id. A successful reply is cached with
        // setPlan, and the button shows read only when data.user_no has "1" at full_date.
        String id = MySave.getUserId(context);
        String code = book + "##" + id;
        HashMap<String, String> map = new HashMap<>();
        map.put("class_no", Integer.toString(book));
        map.put("user_id", id);
        map.put("_auth", MyTool.MD5(code));

        new SyncTask(context, sync_url, map, new SyncTask.CallBack() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                // A reply without data.user_no is ignored entirely: nothing is cached and the
                // button keeps its current state.
                if (jsonObject.optJSONObject("data") == null || jsonObject.optJSONObject("data").optJSONObject("user_no") == null) return;
                MySave.setPlan(context, plan, book, jsonObject.toString());
                if (jsonObject.optJSONObject("data").optJSONObject("user_no")
                        .optString(full_date).equals("1")) {
                    isRead();
                } else notRead();
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onNoNetwork() {
                JSONObject jsonObject = MySave.getPlan(context, plan, book);
                JSONObject waitUpload = MySave.getWaitUpload(context, plan, book);

                if (jsonObject.optJSONObject("data") != null && jsonObject.optJSONObject("data").optJSONObject("user_no") != null) {
                    if (jsonObject.optJSONObject("data").optJSONObject("user_no")
                            .optString(full_date).equals("1")) {
                        isRead();
                        if (waitUpload.optString(full_date).equals("0")) {
                            notRead();
                        }
                    } else {
                        notRead();
                        if (waitUpload.optString(full_date).equals("1")) {
                            isRead();
                        }
                    }
                } else {
                    notRead();
                    if (waitUpload.optString(full_date).equals("1")) {
                        isRead();
                    }
                }
            }
        }).execute();
    }

    /**
     * Sets the flag that the next tap on read will invert, along with the button's text, color and
     * themed background.
     */
    private void isRead() {
        is_read = true;
        read.setText(context.getString(R.string.is_read));
        read.setTextColor(MyTool.getThemeColor(context, "main_color"));
        read.setBackgroundResource(MyTool.changeId(context, "is_read_button_on_click"));
    }

    private void notRead() {
        is_read = false;
        read.setText(context.getString(R.string.not_read));
        read.setTextColor(ContextCompat.getColor(context, R.color.white));
        read.setBackgroundResource(MyTool.changeId(context, "is_read_button_not_click"));
    }

    /**
     * Switches the list to modal multi-choice so setItemChecked and getCheckedItemCount track
     * selected rows. The listener's callbacks do nothing, and selection is handled by the row
     * listeners in ScheduleAdapter.
     */
    private void setMultiChoiceMode() {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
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

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            }
        });
    }

    /**
     * Image and compare act only on the first selected row, so their buttons are hidden when more
     * than one row is checked.
     */
    private void isMulti(boolean is) {
        if (is) {
            image.setVisibility(View.GONE);
            compare.setVisibility(View.GONE);
            image_text.setVisibility(View.GONE);
            compare_text.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            compare.setVisibility(View.VISIBLE);
            image_text.setVisibility(View.VISIBLE);
            compare_text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only acts while audio is playing. It drops the saved position, resets the seek bar and
        // clock, and releases the player, so the next play starts a new player from the beginning.
        if (v.getId() == R.id.play && player != null && player.isPlaying()) {
            MySave.clearLastPlay(context, code);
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
        // bookType, 2 for old and 1 for new, is what PlanDownload receives. It differs from book,
        // which the sync requests use.
        int bookType;
        if (type.equals("old")) bookType = 2;
        else bookType = 1;

        switch (v.getId()) {
            case R.id.menu:
                // Toggles selection mode from the menu button. Leaving it clears save through
                // bottomIsOpen and redraws so checked highlights disappear.
                if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                    listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                    bottomIsOpen(false);
                    adapter.notifyDataSetChanged();
                } else if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
                    setMultiChoiceMode();
                    bottomIsOpen(true);
                }
                break;

            case R.id.read:
                String id = MySave.getUserId(context);
                // Sends the opposite of the current state: read_id "0" when the day is marked read
                // and "1" otherwise. The hash covers book, day, read_id and user id, joined by
                // "##".
                String code = book + "##" + (date + 1) + "##" + (is_read ? "0" : "1") + "##" + id;
                HashMap<String, String> map = new HashMap<>();
                map.put("class_no", Integer.toString(book));
                map.put("day_num", Integer.toString(date + 1));
                map.put("read_id", is_read ? "0" : "1");
                map.put("user_id", id);
                map.put("_auth", MyTool.MD5(code));

                new SyncTask(context, this.read_url, map, new SyncTask.CallBack() {
                    @Override
                    public void onComplete(JSONObject jsonObject) {
                        // On success, the book's record is fetched again and setRead redraws the
                        // button from the server's answer rather than flipping it locally.
                        if (jsonObject.optBoolean("status")) {
                            String code = ScheduleBottomSheet.this.book + "##" + id;
                            HashMap<String, String> map = new HashMap<>();
                            map.put("class_no", Integer.toString(ScheduleBottomSheet.this.book));
                            map.put("user_id", id);
                            map.put("_auth", MyTool.MD5(code));

                            new SyncTask(context, sync_url, map, new SyncTask.CallBack() {
                                @Override
                                public void onComplete(JSONObject jsonObject) {
                                    MySave.setPlan(context, plan, book, jsonObject.toString());
                                    setRead();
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

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onNoNetwork() {
                        try {
                            JSONObject waitUpload = MySave.getWaitUpload(context, plan, book);
                            if (!waitUpload.optString(full_date).isEmpty()) {
                                if (waitUpload.optString(full_date).equals("1")) {
                                    notRead();
                                    waitUpload.put(full_date, "0");
                                } else {
                                    isRead();
                                    waitUpload.put(full_date, "1");
                                }
                            } else {
                                JSONObject jsonObject = MySave.getPlan(context, plan, book);
                                if (jsonObject.optJSONObject("data") != null && jsonObject.optJSONObject("data").optJSONObject("user_no") != null) {
                                    if (jsonObject.optJSONObject("data").optJSONObject("user_no")
                                            .optString(full_date).equals("1")) {
                                        notRead();
                                        waitUpload.put(full_date, "0");
                                    } else {
                                        isRead();
                                        waitUpload.put(full_date, "1");
                                    }
                                } else {
                                    isRead();
                                    waitUpload.put(full_date, "1");
                                }
                            }
                            MySave.setWaitUpload(context, plan, book, waitUpload.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
                break;

            case R.id.down:
                finish();
                break;

            case R.id.download:
                // Logs the analytics event, runs PlanDownload for the day's file name, and then
                // prepares the player so the end time shows.
                MyTool.sendEvent(context, context.getString(R.string.read),
                        context.getString(R.string.play), event);
                new PlanDownload(context, plan, bookType, date + 1, () -> {
                    MyTool.showToast(context, context.getString(R.string.download_end));
                    setPlayer();
                }).execute(fileName);
                break;

            case R.id.play:
                MyTool.sendEvent(context, context.getString(R.string.read),
                        context.getString(R.string.play), event);
                // When not playing, PlanDownload runs first and playback starts in its callback.
                // When playing, startPlayer pauses the existing player.
                if (!isPlay) {
                    new PlanDownload(context, plan, bookType, date + 1, () -> {
                        play.setImageResource(R.mipmap.pause);
                        startPlayer();
                    }).execute(fileName);
                } else {
                    play.setImageResource(R.mipmap.play);
                    startPlayer();
                }
                break;

            case R.id.copy:
            case R.id.copy_text:
                // Each selected row becomes one formatted line: verse text, book title from
                // titleData (by book number minus one, quotes stripped), chapter and verse.
                // Chinese books spell the chapter with MyTool.toWord. Column 4 values "1" and "2"
                // add the up or down suffix, and copy_share_end closes the text.
                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    StringBuilder content = new StringBuilder();
                    for (int i = 0; i < save.size(); i++) {
                        if (MySave.getSelectBook(context) < 4) {
                            content.append(context.getString(R.string.copy_share, textOf(save.get(i)),
                                    titleData.get(Integer.parseInt(save.get(i).get(1)) - 1).get(3)
                                            .replaceAll("\"", ""), MyTool.toWord(context, save.get(i).get(2)),
                                    save.get(i).get(3)));
                        } else {
                            content.append(context.getString(R.string.copy_share_en, textOf(save.get(i)),
                                    titleData.get(Integer.parseInt(save.get(i).get(1)) - 1).get(3)
                                            .replaceAll("\"", ""), save.get(i).get(2),
                                    save.get(i).get(3)));
                        }

                        if (save.get(i).get(4).equals("1"))
                            content.append(context.getString(R.string.up));
                        else if (save.get(i).get(4).equals("2"))
                            content.append(context.getString(R.string.down));

                        content.append(context.getString(R.string.enter));
                    }

                    ClipData clip = ClipData.newPlainText("copy",
                            content.append(context.getString(R.string.copy_share_end)).toString());
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                    // getSystemService can return null, in which case nothing is copied, though
                    // the toast still appears.
                    if (cm != null)
                        cm.setPrimaryClip(clip);
                    MyTool.showToast(context, context.getString(R.string.already_copy));
                }
                break;

            case R.id.share:
            case R.id.share_text:
                // Builds the same text as copy and hands it to the system chooser as a plain-text
                // ACTION_SEND.
                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    StringBuilder content = new StringBuilder();
                    for (int i = 0; i < save.size(); i++) {
                        if (MySave.getSelectBook(context) < 4)
                            content.append(context.getString(R.string.copy_share, textOf(save.get(i)),
                                    titleData.get(Integer.parseInt(save.get(i).get(1)) - 1).get(3)
                                            .replaceAll("\"", ""), MyTool.toWord(context, save.get(i).get(2)),
                                    save.get(i).get(3)));
                        else
                            content.append(context.getString(R.string.copy_share_en, textOf(save.get(i)),
                                    titleData.get(Integer.parseInt(save.get(i).get(1)) - 1).get(3)
                                            .replaceAll("\"", ""), save.get(i).get(2),
                                    save.get(i).get(3)));

                        if (save.get(i).get(4).equals("1"))
                            content.append(context.getString(R.string.up));
                        else if (save.get(i).get(4).equals("2"))
                            content.append(context.getString(R.string.down));

                        content.append(context.getString(R.string.enter));
                    }

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, content.append(context.getString(R.string.copy_share_end)).toString());
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
                }
                break;

            case R.id.image:
            case R.id.image_text:
                // Only the first selected row is used: its text plus a reference built from title,
                // chapter and verse, followed by the book's subtitle, are passed to
                // CreateImageActivity.
                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    StringBuilder from = new StringBuilder();

                    if (MySave.getSelectBook(context) < 4) {
                        from.append(titleData.get(Integer.parseInt(save.get(0).get(1)) - 1).get(3)
                                .replaceAll("\"", "")).append(MyTool.toWord(context, save.get(0).get(2)))
                                .append(save.get(0).get(3));

                        if (save.get(0).get(4).equals("1"))
                            from.append(context.getString(R.string.up));
                        else if (save.get(0).get(4).equals("2"))
                            from.append(context.getString(R.string.down));
                    } else
                        from.append(titleData.get(Integer.parseInt(save.get(0).get(1)) - 1).get(3)
                                .replaceAll("\"", ""))
                                .append(save.get(0).get(2))
                                .append(context.getString(R.string.colon))
                                .append(save.get(0).get(3));

                    from.append(context.getString(R.string.blank)).append(sub_title_text);

                    Intent intent = new Intent(context, CreateImageActivity.class);
                    intent.putExtra("text", textOf(save.get(0)));
                    intent.putExtra("from", from.toString());
                    context.startActivity(intent);
                }
                break;

            case R.id.compare:
            case R.id.compare_text:
                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    // The group position is the book number minus one. The compare key joins
                    // columns 2 and 3, and also column 4 for rows with more than six columns.
                    int group = Integer.parseInt(save.get(0).get(1)) - 1;
                    MySave.setGroupPosition(context, group);

                    String position;
                    if (save.get(0).size() <= 6) {
                        position = save.get(0).get(2) + "+" + save.get(0).get(3);
                    } else {
                        position = save.get(0).get(2) + "+" + save.get(0).get(3) + "+" + save.get(0).get(4);
                    }

                    Intent intent = new Intent(context, CompareActivity.class);
                    intent.putExtra("code", position);
                    context.startActivity(intent);
                }
                break;

            case R.id.bookmark:
            case R.id.bookmark_text:
                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    BookmarkSQLHelper helper = new BookmarkSQLHelper(context);
                    // Every selected row is added with its position key. deleteRepeat then removes
                    // duplicates, so bookmarking a verse twice leaves one entry, and the redraw
                    // shows the bookmark icons.
                    for (int i = 0; i < save.size(); i++) {
                        String s = save.get(i).get(2) + "+" + save.get(i).get(3) + "+" + save.get(i).get(4);

                        helper.addBookmark(MySave.getSelectBook(context),
                                Integer.parseInt(save.get(i).get(1)), save.get(i).get(2),
                                save.get(i).get(3), save.get(i).get(4), "0", s, 0);
                    }
                    helper.deleteRepeat();
                    helper.close();

                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void startPlayer() {
        // The audio is read from the external cache file named by code. When it is missing, isPlay
        // is forced false and nothing plays.
        File file = new File(context.getExternalCacheDir(), code);
        if (file.exists()) {
            if (player == null) {
                // A new player is prepared synchronously. Playback starts in the prepared listener
                // after seeking to any saved position, which is then cleared. On IOException the
                // player is released and the method returns before isPlay changes.
                try {
                    player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(file.toString());
                    player.setOnPreparedListener(mediaPlayer -> {
                        int lastPlay = MySave.getLastPlay(context, code);
                        if (lastPlay != 0) player.seekTo(lastPlay);
                        MySave.clearLastPlay(context, code);
                        player.start();
                    });
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                    player = null;
                    play.setImageResource(R.mipmap.play);
                    return;
                }
            } else {
                // An existing player, for example one prepared by setPlayer, is paused when
                // playing. Otherwise it resumes from the saved position, if there is one.
                if (player.isPlaying()) {
                    player.pause();
                } else if (!player.isPlaying()) {
                    int lastPlay = MySave.getLastPlay(context, code);
                    if (lastPlay != 0) {
                        player.seekTo(lastPlay);
                    }
                    MySave.clearLastPlay(context, code);
                    player.start();
                }
            }
            // At the end of the track the timer stops and isFinish is set, so stopPlayer will
            // discard the position instead of saving one near the end.
            player.setOnCompletionListener(mediaPlayer -> {
                if (timer != null) timer.cancel();
                play.setImageResource(R.mipmap.play);
                isPlay = false;
                isFinish = true;
            });

            setSeekBar();
            // isPlay flips only after a successful start or pause, which keeps it in step with the
            // play button.
            isPlay = !isPlay;
        } else {
            isPlay = false;
        }
    }

    private void setSeekBar() {
        // Seek bar progress is in milliseconds. Dragging only updates the clock label until
        // release, and then the player seeks to the chosen point.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String[] time = MyTool.toTime(progress);
                startTime.setText(context.getString(R.string.time, time[0], time[1]));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                if (player != null) player.seekTo(seekBar.getProgress());
                String[] time = MyTool.toTime(seekBar.getProgress());
                startTime.setText(context.getString(R.string.time, time[0], time[1]));
            }
        });

        // The max and the timer both use the track duration. A 300000 ms track gives a bar max of
        // 300000 and a tick every 500 ms for five minutes, with any previous timer cancelled
        // first.
        int duration = player.getDuration();
        setEndTime(duration);

        if (timer != null) timer.cancel();
        timer = new CountDownTimer(duration, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks are skipped while the user drags. If the player has been released, the
                // tick ends the timer through onFinish.
                if (!isTracking) {
                    if (player != null) {
                        int currentPosition = player.getCurrentPosition();
                        String[] time = MyTool.toTime(currentPosition);
                        seekBar.setProgress(currentPosition);
                        startTime.setText(context.getString(R.string.time, time[0], time[1]));
                    } else {
                        onFinish();
                    }
                }
            }

            @Override
            public void onFinish() {
                if (timer != null) timer.cancel();
                play.setImageResource(R.mipmap.play);
                isPlay = false;
            }
        };
        timer.start();
    }

    /**
     * Prepares the cached file without playing, only to show the total duration. The player is
     * kept so startPlayer's resume branch can use it.
     */
    private void setPlayer() {
        File file = new File(context.getExternalCacheDir(), code);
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
            }
        }
    }

    /**
     * Sets the seek bar's max to the duration in milliseconds and shows it formatted by
     * MyTool.toTime.
     */
    private void setEndTime(int duration) {
        String[] time = MyTool.toTime(duration);
        seekBar.setMax(duration);
        endTime.setText(context.getString(R.string.time, time[0], time[1]));
    }

    private void bottomIsOpen(boolean is) {
        // The selection list is always emptied, whether the bottom bar opens or closes. The audio
        // controls are only visible while it is open.
        save.clear();
        bottomIsOpen = is;
        isMulti(false);
        if (is) {
            bottom_down.setVisibility(View.VISIBLE);
            download.setVisibility(View.VISIBLE);
            seekBarView.setVisibility(View.VISIBLE);
        } else {
            bottom_down.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            seekBarView.setVisibility(View.GONE);
        }
    }

    public void stopPlayer() {
        // A non-zero position is saved so playback can resume later. When the track had finished,
        // the position saved here is cleared again, so the next play starts at zero.
        if (player != null) {
            if (player.getCurrentPosition() != 0) MySave.setLastPlay(context, code, player.getCurrentPosition());
            player.release();
            player = null;
            play.setImageResource(R.mipmap.play);
            isPlay = false;
        }
        if (timer != null) timer.cancel();
        if (isFinish) {
            MySave.clearLastPlay(context, code);
            isFinish = false;
        }
    }

    private void finish() {
        // Stops audio, asks the host to sync, hides the sheet, and dismisses the dialog after a
        // fixed delay through the handler.
        stopPlayer();
        ((ScheduleActivity) context).syncPlan();
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        handler.postDelayed(() -> dialog.dismiss(), 444);
    }

    /**
     * Created with the fragment on the main thread and used for the delayed dismiss, the
     * short-lived scale toast, and removing the footnote highlight.
     */
    private Handler handler = new Handler();

    /**
     * Renders all by position, using index to choose between outline heading and verse layout.
     */
    private class ScheduleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return all.size();
        }

        @Override
        public Object getItem(int position) {
            return all.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.listview_adapter, null);
                holder = new ViewHolder();
                holder.bookmark = convertView.findViewById(R.id.bookmark);
                holder.content_title = convertView.findViewById(R.id.content_title);
                holder.content = convertView.findViewById(R.id.content);
                holder.divider = convertView.findViewById(R.id.divider);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    MySave.getDefaultTextSize(context) * MySave.getScale(context));
            holder.content_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    MySave.getDefaultTextSize(context) * MySave.getScale(context));

            // Runs on every bind, re-creating the pinch detector and the list's touch listener
            // each time.
            setScale();

            // Style "0" keeps the layout's divider color. Style "4" also skips the outline
            // background and swaps text colors in updateBackground.
            switch (MySave.getChangeStyle(context)) {
                case "0":
                    break;
                case "1":
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.blue_div));
                    break;
                case "2":
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.pink_div));
                    break;
                case "4":
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.main_color5));
                    break;
            }

            if (index.get(position) == 0) {
                if (!MySave.getChangeStyle(context).equals("4"))
                    convertView.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
                holder.bookmark.setVisibility(View.GONE);
                holder.content_title.setVisibility(View.GONE);
                holder.content.setGravity(Gravity.CENTER);
                holder.content.setTextColor(MyTool.getThemeColor(context, "main_color"));

                // Outline headings show column 5 centered, bold when column 3 is 2 or less.
                SpannableStringBuilder outline = new SpannableStringBuilder();
                String s = all.get(position).get(5);

                outline.append(s);
                if (Integer.parseInt(all.get(position).get(3)) <= 2)
                    outline.setSpan(new StyleSpan(Typeface.BOLD), 0, outline.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.content.setText(outline);

                // A heading directly under another heading loses its divider and top padding, so a
                // run of outline levels reads as one block.
                if (position != 0 && index.get(position - 1) == 0) {
                    holder.divider.setVisibility(View.GONE);
                    holder.content.setPadding(holder.content.getPaddingStart(), 0,
                            holder.content.getPaddingEnd(), holder.content.getPaddingBottom());
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.content.setPadding(holder.content.getPaddingStart(),
                            (int) (16 * MyTool.getDeviceDensity(context)),
                            holder.content.getPaddingEnd(), holder.content.getPaddingBottom());
                }
            } else if (index.get(position) == 1) {
                // Bookmark state is read from the database on each bind. INVISIBLE keeps the
                // icon's space, so verse text stays aligned.
                if (updateBookmark(position)) {
                    holder.bookmark.setVisibility(View.VISIBLE);
                } else {
                    holder.bookmark.setVisibility(View.INVISIBLE);
                }
                holder.content_title.setVisibility(View.VISIBLE);
                holder.content_title.setText(all.get(position).get(3));

                holder.content.setGravity(Gravity.START);
                holder.content.setTextColor(MyTool.getThemeColor(context, "black"));
                holder.content.setText(all_builder.get(position));
                updateBackground(position, convertView, holder.content_title, holder.content);

                holder.divider.setVisibility(View.VISIBLE);
                holder.content.setPadding(holder.content.getPaddingStart(),
                        (int) (16 * MyTool.getDeviceDensity(context)),
                        holder.content.getPaddingEnd(), holder.content.getPaddingBottom());
            }

            // The movement method lets the clickable marker spans receive taps. Both listeners are
            // set again on each bind because rows are recycled with new positions.
            holder.content.setMovementMethod(TextViewFixTouch.LocalLinkMovementMethod.getInstance());
            onLongClick(convertView, position);
            onClick(convertView, position);

            return convertView;
        }

        private void setScale() {
            if (listView != null) {
                // Only multi-touch events go to the detector. One-finger events return false, so
                // the list still scrolls.
                listView.setOnTouchListener((v, event) -> event.getPointerCount() != 1 && detector.onTouchEvent(event));

                detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // If the scaled size is above MAX or below MIN, the scale is clamped and
                        // the step rejected. With a default of 40, the scale is capped at 200 / 40
                        // = 5 and floored at 0.5. The toast shows the first three characters of
                        // the scale, such as "1.2".
                        float defaultTextSize = MySave.getDefaultTextSize(context);
                        if (MySave.getScale(context) * defaultTextSize > MAX) {
                            MySave.setScale(context, MAX / defaultTextSize);
                            return false;
                        } else if (MySave.getScale(context) * defaultTextSize < MIN) {
                            MySave.setScale(context, MIN / defaultTextSize);
                            return false;
                        } else MySave.setScale(context, MySave.getScale(context) * detector.getScaleFactor());
                        Toast toast = Toast.makeText(context,
                                MySave.getScale(context).toString().substring(0, 3),
                                Toast.LENGTH_SHORT);
                        ViewGroup toastView = (ViewGroup) toast.getView();
                        ((TextView) toastView.getChildAt(0)).setTextSize(30);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        handler.postDelayed(toast::cancel, 50);
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // The adapter is reattached after a pinch, so every row is rebuilt at the
                        // new size.
                        listView.setAdapter(adapter);
                    }
                });
            }
        }

        private void onLongClick(View convertView, int position) {
            convertView.setOnLongClickListener(v -> {
                // Long press works only on verse rows. It enters selection mode if needed, toggles
                // the row in both the list's checked state and save, and leaves selection mode
                // when nothing is checked.
                if (index.get(position) == 1) {
                    if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                        bottomIsOpen(true);
                        setMultiChoiceMode();
                    }

                    if (listView.isItemChecked(position)) {
                        listView.setItemChecked(position, false);
                        // Removing by equals drops the first stored row with the same values, so
                        // save stays in step with the checked rows.
                        save.remove(all.get(position));
                    } else {
                        listView.setItemChecked(position, true);
                        save.add(all.get(position));
                    }

                    if (listView.getCheckedItemCount() == 0) {
                        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                        isMulti(false);
                        ScheduleBottomSheet.this.bottomIsOpen(false);
                    } else if (listView.getCheckedItemCount() == 1) {
                        isMulti(false);
                    } else if (listView.getCheckedItemCount() > 1) {
                        isMulti(true);
                    }
                }
                return true;
            });
        }

        private void onClick(View convertView, int position) {
            convertView.setOnClickListener(v -> {
                // A plain tap only changes selection while selection mode is on. Otherwise taps do
                // nothing here, and marker spans handle their own taps.
                if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                    if (index.get(position) == 1) {
                        if (listView.isItemChecked(position)) {
                            listView.setItemChecked(position, false);
                            save.remove(all.get(position));
                        } else {
                            listView.setItemChecked(position, true);
                            save.add(all.get(position));
                        }

                        if (listView.getCheckedItemCount() == 0) {
                            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                            isMulti(false);
                            ScheduleBottomSheet.this.bottomIsOpen(false);
                        } else if (listView.getCheckedItemCount() == 1) {
                            isMulti(false);
                        } else if (listView.getCheckedItemCount() > 1) {
                            isMulti(true);
                        }
                    }
                }
            });
        }


        private void updateBackground(int position, View convertView, AppCompatTextView content_title,
                                      AppCompatTextView content) {
            // Checked rows get the yellow background. Style "4" also switches their text to white,
            // and back to black when unchecked.
            if (listView.isItemChecked(position)) {
                convertView.setBackgroundResource(R.color.yellow);
                if (MySave.getChangeStyle(context).equals("4")) {
                    content_title.setTextColor(MyTool.getThemeColor(context, "white"));
                    content.setTextColor(MyTool.getThemeColor(context, "white"));
                }
            } else {
                convertView.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));
                if (MySave.getChangeStyle(context).equals("4")) {
                    content_title.setTextColor(MyTool.getThemeColor(context, "black"));
                    content.setTextColor(MyTool.getThemeColor(context, "black"));
                }
            }
        }

        /**
         * Opens the bookmark database on each call, looking up the selected book, columns 1 to 4
         * of the row, and reports whether any bookmark matches.
         */
        private Boolean updateBookmark(int position) {
            ArrayList<ArrayList<String>> data;
            BookmarkSQLHelper helper = new BookmarkSQLHelper(context);
            data = helper.checkBookmark(MySave.getSelectBook(context), all.get(position).get(1),
                    all.get(position).get(2), all.get(position).get(3), all.get(position).get(4));
            helper.close();
            return data.size() > 0;
        }

        /**
         * Holds the views of a recycled row so getView avoids repeated findViewById calls.
         */
        private class ViewHolder {
            TextViewFixTouch content;
            AppCompatImageView bookmark;
            AppCompatTextView content_title;
            View divider;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private class MyClickableSpan extends ClickableSpan {
        /**
         * Index of the verse in searchContent and all_content, not its list position, so lookups
         * stay right when outline rows are interleaved.
         */
        int position;

        private MyClickableSpan(int position) {
            this.position = position;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Taps are ignored during selection. The key is the span's own text. A key containing
            // the poem_foot string is replaced by its length as a string.
            if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                TextView textView = (TextView) widget;
                Spanned spanned = (Spanned) textView.getText();
                String key = spanned.subSequence(spanned.getSpanStart(this),
                        spanned.getSpanEnd(this)).toString();
                if (key.contains(context.getString(R.string.poem_foot))) {
                    key = Integer.toString(key.length());
                }

                // The tapped marker is highlighted on a copy of the text, and the original is
                // restored one second later.
                SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
                BackgroundColorSpan span = new BackgroundColorSpan(context.getResources()
                        .getColor(R.color.highlight));
                builder.setSpan(span, spanned.getSpanStart(this),
                        spanned.getSpanEnd(this), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setText(builder);
                handler.postDelayed(() -> {
                    builder.removeSpan(span);
                    textView.setText(builder);
                }, 1000);

                // One "+"-joined key per verse from columns 2 to 4, passed as the pager's page
                // list.
                ArrayList<String> tempContent = new ArrayList<>();
                for (int i = 0; i < searchContent.size(); i++) {
                    tempContent.add(searchContent.get(i).get(2) + "+" + searchContent.get(i).get(3)
                            + "+" + searchContent.get(i).get(4));
                }

                // The verse's column 1 minus one and column 2 minus one are stored as the group
                // and child positions.
                MySave.setGroupPosition(context, Integer.parseInt(
                        searchContent.get(position).get(1)) - 1);
                MySave.setChildPosition(context, Integer.parseInt(
                        searchContent.get(position).get(2)) - 1);

                // The tapped number goes only into the tapped verse's slot, and every other slot
                // gets 0. Plain digits pass directly. Superscript digits and longer keys are
                // converted with MyTool.toUpper and parsed. Superscript letters open BeadActivity
                // with the converted letter.
                if (key.matches("[0-9]")) {
                    ArrayList<Integer> tempFootnote = new ArrayList<>();
                    for (int i = 0; i < tempContent.size(); i++) {
                        if (position == i) {
                            tempFootnote.add(Integer.parseInt(key));
                        } else {
                            tempFootnote.add(0);
                        }
                    }
                    Intent footnote = new Intent(context, FootNoteViewPagerActivity.class);
                    footnote.putExtra("tempNumber", tempContent);
                    footnote.putExtra("tempFootnote", tempFootnote);
                    footnote.putExtra("tempContent", all_content);
                    footnote.putExtra("tempIndex", foot_index);
                    footnote.putExtra("page", position);
                    footnote.putExtra("footArray", footArray);
                    context.startActivity(footnote);
                } else if (key.matches("[" + context.getString(
                        R.string.super_script_number) + "]")) {
                    ArrayList<Integer> tempFootnote = new ArrayList<>();
                    for (int i = 0; i < tempContent.size(); i++) {
                        if (position == i) {
                            tempFootnote.add(Integer.parseInt(MyTool.toUpper(context, key)));
                        } else {
                            tempFootnote.add(0);
                        }
                    }
                    Intent footnote = new Intent(context, FootNoteViewPagerActivity.class);
                    footnote.putExtra("tempNumber", tempContent);
                    footnote.putExtra("tempFootnote", tempFootnote);
                    footnote.putExtra("tempContent", all_content);
                    footnote.putExtra("tempIndex", foot_index);
                    footnote.putExtra("page", position);
                    footnote.putExtra("footArray", footArray);
                    context.startActivity(footnote);
                } else if (key.matches("[" + context.getString(
                        R.string.super_script_char) + "]")) {
                    ArrayList<String> tempBead = new ArrayList<>();
                    for (int i = 0; i < tempContent.size(); i++) {
                        if (position == i) {
                            tempBead.add(MyTool.toUpper(context, key));
                        } else {
                            tempBead.add("");
                        }
                    }
                    Intent bead = new Intent(context, BeadActivity.class);
                    bead.putExtra("tempNumber", tempContent);
                    bead.putExtra("tempBead", tempBead);
                    bead.putExtra("tempContent", all_content);
                    bead.putExtra("tempIndex", foot_index);
                    bead.putExtra("page", position);
                    bead.putExtra("footArray", footArray);
                    context.startActivity(bead);
                } else if (MyTool.toUpper(context, key).length() > 1) {
                    ArrayList<Integer> tempFootnote = new ArrayList<>();
                    for (int i = 0; i < tempContent.size(); i++) {
                        if (position == i) {
                            tempFootnote.add(Integer.parseInt(MyTool.toUpper(context, key)));
                        } else {
                            tempFootnote.add(0);
                        }
                    }
                    Intent footnote = new Intent(context, FootNoteViewPagerActivity.class);
                    footnote.putExtra("tempNumber", tempContent);
                    footnote.putExtra("tempFootnote", tempFootnote);
                    footnote.putExtra("tempContent", all_content);
                    footnote.putExtra("tempIndex", foot_index);
                    footnote.putExtra("page", position);
                    footnote.putExtra("footArray", footArray);
                    context.startActivity(footnote);
                }
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(context, R.color.red));
            ds.setUnderlineText(false);
        }
    }

    // A verse row holds its text at [5], or at [4] in the tables without unit_code (size() <= 6).
    private String textOf(ArrayList<String> row) {
        // Used by copy, share and image to get the plain verse text of a selected row.
        return row.size() <= 6 ? row.get(4) : row.get(5);
    }
}
