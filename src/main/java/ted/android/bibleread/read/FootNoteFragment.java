/*
 * Shows the footnotes of one verse as a scrollable list page and lets the user share, copy or
 * bookmark selected footnotes. The constructor parses the plus-separated key into `code`, reads
 * the chapter, then runs four steps in order. `init` binds views, `setTitle` builds the heading,
 * `selectBook` loads footnote rows and bookmarks from the databases, and `setListView` turns those
 * rows into `allContent` for `FootNoteAdapter` and scrolls to the tapped footnote. `onClick`
 * drives the bottom bar from the `save` list, whose entries are plus-separated keys with the
 * footnote number in the fourth field. The static `updateBookmark` flag is raised when bookmarks
 * are added.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

/**
 * A custom view rather than a Fragment, with only this non-standard constructor, so the lint check
 * for the usual view constructors is suppressed. The context must be a
 * `FootNoteViewPagerActivity`, because `setTitle` casts it to read that activity's title lists.
 */
@SuppressLint("ViewConstructor")
public class FootNoteFragment extends RelativeLayout implements View.OnClickListener {
    private Context context;
    TextView title;
    RelativeLayout sub;
    SectionIndexerListView listView;
    RelativeLayout bottom_down;
    ImageView menu, share, bookmark, copy;
    TextView share_text, bookmark_text, copy_text;
    /**
     * Set to true after bookmarks are added; nothing in this class resets it.
     */
    public static boolean updateBookmark;

    ArrayList<String> bookData = new ArrayList<>();
    /**
     * Element 0 is the verse text passed to the constructor, followed by one formatted line per
     * non-empty footnote, so footnote rows start at list position 1.
     */
    ArrayList<String> allContent = new ArrayList<>();
    ArrayList<ArrayList<String>> getAllFootNote = new ArrayList<>();
    /**
     * Raw footnote texts. The list keeps paragraph markers because `setListView` strips them only
     * from a local copy, and `footNoteSize` is built from these unstripped lengths.
     */
    ArrayList<ArrayList<String>> getFootNote = new ArrayList<>();//string[0]=note內容
    ArrayList<ArrayList<String>> getFootNoteNumber = new ArrayList<>();//string[0]=腳註號碼
    ArrayList<ArrayList<String>> getPreFootNote = new ArrayList<>();//string[0]=note內容
    ArrayList<ArrayList<String>> getFootNoteLink = new ArrayList<>();
    /**
     * The next four lists are filled in `setListView`: link offsets rebased onto this verse's
     * footnote text, the footnote number each link ends in, and running footnote lengths.
     */
    ArrayList<Integer> linkNumber = new ArrayList<>();
    ArrayList<Integer> linkStart = new ArrayList<>();
    ArrayList<Integer> linkEnd = new ArrayList<>();
    ArrayList<Integer> footNoteSize = new ArrayList<>();
    ArrayList<String> getBookmark = new ArrayList<>();

    FootNoteAdapter adapter;

    /**
     * Only filled when `code[2]` is "2". `preFootNoteLength` sums the lengths of the "1" footnotes
     * of the same verse, `pre_foot` counts the non-empty ones, and `maxFoot` is the last ordered
     * row's field 6.
     */
    int preFootNoteLength = 0;
    int pre_foot = 0;
    ArrayList<ArrayList<String>> preFoot = new ArrayList<>();
    int maxFoot = 0;

    String number;
    String[] code;
    /**
     * 1-based; `setTitle` subtracts 1 again to index the activity's title lists.
     */
    int chapter;
    int footnote;

    String content;
    ArrayList<Integer> index;
    ArrayList<String> footArray;

    boolean bottomIsOpen = false;
    /**
     * Selected footnote keys. It is emptied by every `bottomIsOpen` call and sorted at the start
     * of each `onClick`.
     */
    ArrayList<String> save = new ArrayList<>();
    String simpleTitle;

    /*
    footNote=點到的腳註
    number=每本書的+2+
     */

    FootNoteFragment(Context context, int footNote, String number, String content, ArrayList<Integer> index, ArrayList<String> footArray) {
        // Order matters: `code` and `chapter` must exist before `setTitle` and `selectBook`, and
        // `setListView` reads the lists that `selectBook` loads.
        super(context);
        this.context = context;
        this.footnote = footNote;
        this.number = number;
        this.content = content;
        this.index = index;
        this.footArray = footArray;

        // The plus is escaped because `split` takes a regex; for example "12+4+2" gives
        // `code[0]`="12", `code[1]`="4", `code[2]`="2".
        code = number.split("\\+");
        chapter = MySave.getGroupPosition(context) + 1;

        View view = View.inflate(context, R.layout.foot_note_fragment, null);

        init(view);
        setTitle();
        selectBook();
        setListView();
        addView(view);
    }

    /**
     * Each action has an icon and a label, and both are routed to the same `onClick` case.
     */
    private void init(View view) {
        title = view.findViewById(R.id.title);
        sub = view.findViewById(R.id.sub);
        listView = view.findViewById(R.id.listView);
        bottom_down = view.findViewById(R.id.bottom_down);
        menu = view.findViewById(R.id.menu);
        share = view.findViewById(R.id.share);
        bookmark = view.findViewById(R.id.bookmark);
        copy = view.findViewById(R.id.copy);
        share_text = view.findViewById(R.id.share_text);
        bookmark_text = view.findViewById(R.id.bookmark_text);
        copy_text = view.findViewById(R.id.copy_text);

        menu.setOnClickListener(this);
        share.setOnClickListener(this);
        bookmark.setOnClickListener(this);
        copy.setOnClickListener(this);
        share_text.setOnClickListener(this);
        bookmark_text.setOnClickListener(this);
        copy_text.setOnClickListener(this);
    }

    /**
     * Builds a full title for display and a short one that is only sent as the analytics label,
     * which also gets the footnote number when it is non-zero.
     */
    private void setTitle() {

        String replaceTitle = ((FootNoteViewPagerActivity) context).simple_title.get(chapter - 1) + code[0];
        String fullTitle = ((FootNoteViewPagerActivity) context).title.get(chapter - 1) + code[0];
        String title_String;
        String replaceString;

        // A `code[1]` of "0" adds the title suffix string instead of a verse number; for example
        // `code[1]`="4" gives fullTitle + colon + "4".
        if (code[1].equals("0")) {
            title_String = fullTitle + context.getString(R.string.title);
            replaceString = replaceTitle + context.getString(R.string.title);
        } else {
            title_String = fullTitle + context.getString(R.string.colon) + code[1];
            replaceString = replaceTitle + context.getString(R.string.colon) + code[1];
        }

        if (footnote != 0)
            replaceString = replaceString + context.getString(R.string.tag) + footnote;

        MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.footNote), replaceString);

        title.setText(title_String);

        // Deferred with `post` so the left image has been measured before its width is read.
        // Without a saved image size, the end margin equals that width so the title sits centred;
        // otherwise the saved string is parsed as an int.
        title.post(() -> {
            if (MySave.getImageSize(context).isEmpty()) {
                ImageView tempImage = findViewById(R.id.left);
                LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imageParams.addRule(RelativeLayout.START_OF, R.id.empty);
                imageParams.addRule(RelativeLayout.END_OF, R.id.left);
                imageParams.setMarginEnd(tempImage.getMeasuredWidth());
                imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(imageParams);
            } else {
                LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imageParams.addRule(RelativeLayout.START_OF, R.id.empty);
                imageParams.addRule(RelativeLayout.END_OF, R.id.left);
                imageParams.setMarginEnd(Integer.parseInt(MySave.getImageSize(context)));
                imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(imageParams);
            }
        });
    }

    /**
     * Opens `SQLHelper` and picks the saved book row; columns 10, 11 and 2 of that row key the
     * footnote, link and title queries. The helper is closed before the counting loop, which uses
     * only the loaded lists.
     */
    private void selectBook() {

        SQLHelper sqlHelper = new SQLHelper(context);

        bookData = sqlHelper.selectBook().get(MySave.getSelectBook(context));

        // For key type "2", the same verse's type "1" notes are loaded as preceding notes so their
        // text length and count can be subtracted later.
        if (code[2].equals("2")) {
            getPreFootNote = sqlHelper.getFootNoteFrom(bookData.get(10), Integer.toString(chapter), code[0], code[1], "1");
            preFoot = sqlHelper.getOrderFootNote(bookData.get(10), Integer.toString(chapter), code[0], code[1]);

            if (preFoot.size() > 0)
                maxFoot = Integer.parseInt(preFoot.get(preFoot.size() - 1).get(6));
        }

        //link_type=19的是需要數字上標與字體上標
        getAllFootNote = sqlHelper.getFootNoteLink(bookData.get(10), Integer.toString(chapter), code[0], code[1], code[2]);
        getFootNote = sqlHelper.getFootNoteFrom(bookData.get(10), Integer.toString(chapter), code[0], code[1], code[2]);
        getFootNoteNumber = sqlHelper.getFootNoteNumber(bookData.get(10), Integer.toString(chapter), code[0], code[1], code[2]);
        getFootNoteLink = sqlHelper.getFootNoteLink(bookData.get(11), Integer.toString(chapter), code[0], code[1], code[2]);
        simpleTitle = sqlHelper.getTitle(bookData.get(2), chapter).get(3);//準備要複製的標題
        simpleTitle = simpleTitle.replaceAll("\"", "");
        sqlHelper.close();

        // Empty notes add 0 to the length but are not counted; for example notes "ab", "", "cde"
        // give `pre_foot` 2 and `preFootNoteLength` 5.
        for (int j = 0; j < getPreFootNote.size(); j++) {
            if (!getPreFootNote.get(j).get(0).isEmpty())
                pre_foot = pre_foot + 1;
            preFootNoteLength = preFootNoteLength + getPreFootNote.get(j).get(0).length();
        }

        BookmarkSQLHelper sqlHelper1 = new BookmarkSQLHelper(context);
        // Reads saved footnote bookmarks for this book, chapter and verse key; these are handed to
        // the adapter to mark rows.
        getBookmark = sqlHelper1.getFootnoteBookmark(MySave.getSelectBook(context), chapter, code[0], code[1], code[2], 1);
        sqlHelper1.close();
    }

    /**
     * Builds the adapter data, including per-note paragraph positions and the number rows in `up`.
     * It also fills the link lists and then schedules the scroll to the tapped footnote.
     */
    private void setListView() {

        ArrayList<ArrayList<Integer>> paragraphPosition = new ArrayList<>();
        ArrayList<ArrayList<String>> up = new ArrayList<>();

        allContent.add(content);

        for (int i = 0; i < getFootNote.size(); i++) {
            String text = getFootNote.get(i).get(0);
            ArrayList<Integer> paragraph = new ArrayList<>();//詩歌的縮排

            if (!text.isEmpty()) {
                int temp = 0;
                // Removes paragraph markers one at a time, recording each marker's index in the
                // already-shortened text plus the count removed before it. For a one-character
                // marker, "a¶b¶c" records 1 then 3.
                for (int s = 0; s < text.length(); s++) {
                    if (text.contains(context.getString(R.string.paragraph))) {
                        paragraph.add(text.indexOf(context.getString(R.string.paragraph)) + temp);
                        text = text.replaceFirst(context.getString(R.string.paragraph), "");
                        temp++;
                    }
                }

                paragraphPosition.add(paragraph);

                String show;
                //有要上標跟字體上標的,或者詩歌加入新的數字
                if (getAllFootNote.get(0).get(1).equals("19") && getAllFootNote.get(0).get(3).equals("0")) {
                    StringBuilder temp1 = new StringBuilder();
                    int tempNumber = Integer.parseInt(getFootNoteNumber.get(i).get(0));//得到這篇腳註是第幾個

                    for (int num = 0; num < tempNumber; num++)
                        temp1.append(context.getString(R.string.poem_foot));

                    show = context.getString(R.string.foot, temp1) + context.getString(R.string.blank) + text;
                } else
                    show = context.getString(R.string.foot, getFootNoteNumber.get(i).get(0)) + context.getString(R.string.blank) + text;

                allContent.add(show);
                // Added only for non-empty notes, so `up` stays aligned with `allContent` from
                // position 1.
                up.add(getFootNoteNumber.get(i));
            }
        }

        //重新排列腳註長度,用來表達link的位數
        for (int i = 0; i < getFootNote.size(); i++) {
            if (i != 0)
                footNoteSize.add(footNoteSize.get(i - 1) + getFootNote.get(i).get(0).length());
            else
                footNoteSize.add(getFootNote.get(i).get(0).length());
        }

        //計算腳註連結
        for (int i = 0; i < getFootNoteLink.size(); i++) {
            // Database offsets are 1-based over all of this chapter's note text, so `start`
            // subtracts 1 and both subtract the preceding notes' length. For example fields 12 and
            // 15 with `preFootNoteLength` 5 give start 6 and end 10.
            int start = Integer.parseInt(getFootNoteLink.get(i).get(5)) - 1 - preFootNoteLength;//前面的長度不能算在腳註內 - preFootNoteLength
            int end = Integer.parseInt(getFootNoteLink.get(i).get(6)) - preFootNoteLength;
            linkStart.add(start);
            linkEnd.add(end);

            // Picks the first note whose running total reaches `end`; with totals 10, 10, 17 an
            // end of 10 maps to note 0. If no total is large enough, nothing is added, so
            // `linkNumber` can be shorter than `linkStart`.
            for (int j = 0; j < footNoteSize.size(); j++) {
                if (end <= footNoteSize.get(j)) {
                    linkNumber.add(Integer.parseInt(getFootNoteNumber.get(j).get(0)) - maxFoot);
                    break;
                }
            }
        }

        adapter = new FootNoteAdapter(context, listView, number, up, allContent, index, paragraphPosition, getBookmark, FootNoteFragment.this);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);

        // Style codes "1", "2" and "4" pick blue, pink and the theme main colour for dividers; any
        // other code leaves the list's default divider.
        int color = -1;
        switch (MySave.getChangeStyle(context)) {
            case "1":
                color = 0;
                break;
            case "2":
                color = 1;
                break;
            case "4":
                color = 2;
                break;
        }

        switch (color) {
            case 0:
                listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.blue_div)));
                break;
            case 1:
                listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.pink_div)));
                break;
            case 2:
                listView.setDivider(new ColorDrawable(MyTool.getThemeColor(context, "main_color")));
                break;
        }

        // One density-independent pixel, converted with the device density.
        listView.setDividerHeight((int) (1 * MyTool.getDeviceDensity(context)));

        Handler handler = new Handler();
        // Waits 100 ms for the list to fill before selecting. Because position 0 is the verse,
        // footnote k lands on row k. For key type "2", preceding notes are subtracted first:
        // footnote 5 with `pre_foot` 3 selects row 2.
        handler.postDelayed(() -> {
            if (code[2].equals("2"))
                footnote = footnote - pre_foot;

            if (footnote != 1)//如果只有1個腳註的就不做移動
                listView.setSelection(footnote);//移到指定腳註
        }, 100);
    }


    @Override
    public void onClick(View v) {
        // Sorting by footnote number makes share, copy and bookmark process selections in
        // ascending note order.
        Collections.sort(save, new sort());

        switch (v.getId()) {
            case R.id.menu:

                // Toggles between no selection and multi-select. Its listener callbacks do nothing
                // and return false, and the bottom bar shown by `bottomIsOpen` carries the
                // actions; closing also clears `save`.
                if (listView.getChoiceMode() == SectionIndexerListView.CHOICE_MODE_MULTIPLE_MODAL) {
                    listView.setChoiceMode(SectionIndexerListView.CHOICE_MODE_NONE);
                    bottomIsOpen(false);
                } else if (listView.getChoiceMode() == SectionIndexerListView.CHOICE_MODE_NONE) {
                    listView.setChoiceMode(SectionIndexerListView.CHOICE_MODE_MULTIPLE_MODAL);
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

                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    StringBuilder share = new StringBuilder();

                    // Each selected key is matched to a loaded note by its fourth field, skipping
                    // empty notes. The note text, short title, worded verse and `code[1]` are
                    // appended, then an up or down marker for `code[2]` "1" or "2", then the
                    // footnote number. The local `code` shadows the field.
                    for (int i = 0; i < save.size(); i++) {
                        String[] code = save.get(i).split("\\+");

                        for (int j = 0; j < getFootNoteNumber.size(); j++) {
                            if (code[3].equals(getFootNoteNumber.get(j).get(0)) && !getFootNote.get(j).get(0).isEmpty()) {
                                share.append(context.getString(R.string.copy_share, getFootNote.get(j).get(0), simpleTitle, MyTool.toWord(context, code[0]), code[1]));

                                if (code[2].equals("1"))
                                    share.append(context.getString(R.string.up));
                                else if (code[2].equals("2"))
                                    share.append(context.getString(R.string.down));

                                share.append(context.getString(R.string.copy_share_footnote, code[3]));
                            }
                        }
                    }

                    // The closing string is appended once after all entries.
                    share.append(context.getString(R.string.copy_share_end));

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, share.toString());
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
                }
                break;
            case R.id.bookmark:
            case R.id.bookmark_text:

                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    // Adds every selected key, removes duplicate rows, then reloads bookmarks. At
                    // that reload the loop's local `code` is out of scope, so the field `code` for
                    // this verse is used.
                    BookmarkSQLHelper sqlHelper1 = new BookmarkSQLHelper(context);
                    for (int d = 0; d < save.size(); d++) {
                        String[] code = save.get(d).split("\\+");

                        sqlHelper1.addBookmark(MySave.getSelectBook(context), chapter
                                , code[0], code[1], code[2], code[3], save.get(d), 1);
                    }
                    sqlHelper1.deleteRepeat();//刪除重複
                    getBookmark = sqlHelper1.getFootnoteBookmark(MySave.getSelectBook(context), chapter, code[0], code[1], code[2], 1);
                    sqlHelper1.close();

                    // Sorted before refreshing the adapter, which then redraws the bookmark marks.
                    Collections.sort(getBookmark);

                    adapter.refresh(getBookmark);
                    updateBookmark = true;
                }
                break;
            case R.id.copy:
            case R.id.copy_text:

                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    StringBuilder copy = new StringBuilder();

                    for (int i = 0; i < save.size(); i++) {
                        String[] code = save.get(i).split("\\+");

                        for (int j = 0; j < getFootNoteNumber.size(); j++) {
                            if (code[3].equals(getFootNoteNumber.get(j).get(0)) && !getFootNote.get(j).get(0).isEmpty()) {
                                copy.append(context.getString(R.string.copy_share, getFootNote.get(j).get(0), simpleTitle, MyTool.toWord(context, code[0]), code[1]));

                                if (code[2].equals("1"))
                                    copy.append(context.getString(R.string.up));
                                else if (code[2].equals("2"))
                                    copy.append(context.getString(R.string.down));

                                copy.append(context.getString(R.string.copy_share_footnote, code[3]));
                            }
                        }
                    }

                    // Builds the same text as share; setting the clip is skipped if the clipboard
                    // service is unavailable, but the copied toast still shows.
                    ClipData clipData = ClipData.newPlainText("copy", copy.append(context.getString(R.string.copy_share_end)).toString());
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null)
                        clipboardManager.setPrimaryClip(clipData);
                    MyTool.showToast(context, context.getString(R.string.already_copy));
                }
                break;
        }
    }

    /**
     * Clears the selection on both open and close, so reopening starts with nothing selected.
     */
    public void bottomIsOpen(boolean open) {
        save.clear();
        bottomIsOpen = open;

        if (bottomIsOpen) {
            bottom_down.setVisibility(View.VISIBLE);
        } else {
            bottom_down.setVisibility(View.GONE);
        }
    }

    /**
     * Orders keys ascending by the integer in the fourth plus-separated field, so "1+2+1+7" comes
     * before "1+2+1+12", which string order would reverse.
     */
    private class sort implements Comparator<String> {

        @Override
        public int compare(String o1, String o2) {
            String[] code1 = o1.split("\\+");
            String[] code2 = o2.split("\\+");

            if (Integer.parseInt(code1[3]) < Integer.parseInt(code2[3]))
                return -1;
            else
                return 1;
        }
    }
}
