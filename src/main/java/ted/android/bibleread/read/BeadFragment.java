/*
 * Builds a view that shows one passage followed by its sub-items read from the database, and lets
 * the user multi-select those items to bookmark, share or copy. The constructor splits the passed
 * number on "+", loads rows through SQLHelper, drops rows with empty text and hands the rest to
 * BeadAdapter. The menu button switches the list into multi-choice mode and shows the bottom bar.
 * The bottom actions read the positions held in save, which index newBead. bottomIsOpen clears
 * save on each toggle, so a selection never outlives the mode it was made in.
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

import ted.android.bibleread.R;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

/**
 * Suppressed because this view has only a custom constructor and is created in code, not inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
public class BeadFragment extends RelativeLayout implements View.OnClickListener {
    /**
     * Every row returned by getBeadFrom; each row is a list of column strings, of which columns 2,
     * 3, 4, 6 and 7 are read here.
     */
    ArrayList<ArrayList<String>> allBead = new ArrayList<>();
    /**
     * Rows of allBead whose column 7 has text once quotes are removed; the entries in save are
     * positions into this list.
     */
    ArrayList<ArrayList<String>> newBead = new ArrayList<>();
    BeadAdapter adapter;
    SectionIndexerListView listView;
    TextView title;
    RelativeLayout sub, bottom_down;
    ImageView menu, share, bookmark, copy;
    TextView share_text, bookmark_text, copy_text;
    ArrayList<String> simple_title = new ArrayList<>();
    /**
     * Selected positions into newBead, kept as decimal strings; sorted numerically at each click
     * and emptied by bottomIsOpen.
     */
    ArrayList<String> save = new ArrayList<>();
    boolean bottomIsOpen = false;
    /**
     * Public and static, so one flag is shared by all instances and readable outside this view;
     * set true after bookmarks are written and never reset here.
     */
    public static boolean updateBookmark;
    String number, bead, content;
    ArrayList<Integer> index;
    ArrayList<String> footArray;
    /**
     * Parts of number split on "+"; code[0] through code[2] are read, so number needs at least
     * three parts or indexing throws.
     */
    String code[];
    /**
     * One-based, from the saved group position; lists indexed by it use chapter - 1.
     */
    int chapter;
    Context context;

    BeadFragment(Context c, String number, String bead, String content, ArrayList<Integer> index, ArrayList<String> footArray) {
        super(c);
        context = c;
        this.number = number;
        this.bead = bead;
        this.content = content;
        this.index = index;
        this.footArray = footArray;

        // The backslashes escape the plus, which is a regex quantifier in split; "3+5+1" gives
        // ["3","5","1"].
        code = number.split("\\+");
        chapter = MySave.getGroupPosition(context) + 1;

        // Order matters: init binds the views that setTitle and setListView use, and selectBook
        // must fill allBead before setListView filters it.
        View view = View.inflate(context, R.layout.bead_fragment, null);
        init(view);
        setTitle();
        selectBook();
        setListView();
        addView(view);
    }

    private void init(View bead) {
        title = bead.findViewById(R.id.title);
        sub = bead.findViewById(R.id.sub);
        listView = bead.findViewById(R.id.listView);
        bottom_down = bead.findViewById(R.id.bottom_down);

        menu = bead.findViewById(R.id.menu);
        share = bead.findViewById(R.id.share);
        bookmark = bead.findViewById(R.id.bookmark);
        copy = bead.findViewById(R.id.copy);

        share_text = bead.findViewById(R.id.share_text);
        bookmark_text = bead.findViewById(R.id.bookmark_text);
        copy_text = bead.findViewById(R.id.copy_text);

        menu.setOnClickListener(this);
        share.setOnClickListener(this);
        bookmark.setOnClickListener(this);
        copy.setOnClickListener(this);

        share_text.setOnClickListener(this);
        bookmark_text.setOnClickListener(this);
        copy_text.setOnClickListener(this);
    }

    // 初始化資料庫
    private void selectBook() {
        // Column 12 of the selected book's row plus the three code parts pick the rows; the helper
        // is closed once both queries are done.
        SQLHelper sql = new SQLHelper(context);
        ArrayList<ArrayList<String>> book = sql.selectBook();
        ArrayList<String> temp = book.get(MySave.getSelectBook(context));

        allBead = sql.getBeadFrom(temp.get(12), chapter, code[0], code[1], code[2]); // 小章節
        simple_title = sql.getDataFrom(temp.get(2)); // 經文詩歌名稱

        sql.close();
    }

    private void setTitle() {
        // 經文 標題
        String simple_title = ((BeadActivity) context).simple_title.get(chapter - 1) + code[0];
        // The heading is the activity's name for this chapter plus code[0], and the local
        // simple_title shadows the field and only feeds the event label. A code[1] of "0" appends
        // the title string, any other value appends a colon and code[1], so "3+5+1" gives name3:5.
        String bead_title = ((BeadActivity) context).title.get(chapter - 1) + code[0];

        if (code[1].equals("0")) {
            bead_title += context.getString(R.string.title);
            simple_title += context.getString(R.string.title);
        } else {
            bead_title += context.getString(R.string.colon) + code[1];
            simple_title += context.getString(R.string.colon) + code[1];
        }
        // Only the event label gets the tag and bead letter; the visible heading does not.
        if (!bead.isEmpty()) simple_title += context.getString(R.string.tag) + bead;

        MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.Bead), simple_title);

        title.setText(bead_title);
        // Posted so it runs after layout, when the left icon has a measured width. The title sits
        // between left and empty with an end margin equal to that width, or to the saved image
        // size when one is stored, which must parse as an int.
        title.post(() -> {
            if (MySave.getImageSize(context).isEmpty()) {
                ImageView left = findViewById(R.id.left);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.START_OF, R.id.empty);
                lp.addRule(RelativeLayout.END_OF, R.id.left);
                lp.setMarginEnd(left.getMeasuredWidth());
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(lp);
            } else {
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.START_OF, R.id.empty);
                lp.addRule(RelativeLayout.END_OF, R.id.left);
                lp.setMarginEnd(Integer.parseInt(MySave.getImageSize(context)));
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(lp);
            }
        });
    }

    // 設定 listview
    private void setListView() {
        // Keep only rows whose column 7 is non-blank after stripping double quotes, so the adapter
        // and the click handlers see the same positions.
        for (int i = 0; i < allBead.size(); i++) {
            if (!allBead.get(i).get(7).replaceAll("\"", "").trim().isEmpty()) {
                newBead.add(allBead.get(i));
            }
        }

        // 將 newBead 簡化整理到 title、content 裡面
        ArrayList<String> child_title = new ArrayList<>();
        // child_content starts with the passage text, so it is one longer than child_title: entry
        // 0 is content and entry i+1 belongs to newBead row i.
        ArrayList<String> child_content = new ArrayList<>();
        child_content.add(content);

        for (int i = 0; i < newBead.size(); i++) {
            child_title.add(newBead.get(i).get(6).replaceAll("\"", ""));
            child_content.add(newBead.get(i).get(7).replaceAll("\"", ""));
        }

        adapter = new BeadAdapter(context, this, listView, newBead, child_title, child_content, index, number);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);

        // Styles 1, 2 and 4 set a divider colour; any other value keeps the layout's divider.
        switch (MySave.getChangeStyle(context)) {
            case "1":
                listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.blue_div)));
                break;
            case "2":
                listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.pink_div)));
                break;
            case "4":
                listView.setDivider(new ColorDrawable(MyTool.getThemeColor(context, "main_color")));
                break;
            default:
                break;
        }
        // One dp converted to pixels; at density 3.0 this gives 3 px.
        listView.setDividerHeight((int) (1.0F * MyTool.getDeviceDensity(context)));

        if (!bead.isEmpty()) {
            // Runs 100 ms after the adapter is set. The first letter maps to a position by
            // subtracting 96: "a" gives 1 and is skipped, "c" gives 3.
            new Handler().postDelayed(() -> {
                int i = bead.charAt(0) - 96;
                if (i != 1) listView.setSelection(i);
            }, 100);
        }
    }

    @Override
    public void onClick(View clickView) {
        // Numeric sort puts the selected items in list order for the bookmark and text loops; a
        // string sort would put "10" before "2".
        Collections.sort(save, (a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
        switch (clickView.getId()) {
            // 主選單
            case R.id.menu:
                // Toggles between no choice and multi-choice modal; any other mode is left as it
                // is.
                if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                    listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                    bottomIsOpen(false);
                    adapter.notifyDataSetChanged();
                } else if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
                    listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                    // The callbacks do nothing, and onCreateActionMode returns false, which stops
                    // an action mode from starting.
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

                    bottomIsOpen(true);
                }
                break;
            case R.id.bookmark:
            case R.id.bookmark_text:
                // Each action shows a toast and does nothing else when no item is selected.
                if (save.size() == 0) MyTool.showToast(context, context.getString(R.string.select_one));
                else {
                    BookmarkSQLHelper bookmarkSQL = new BookmarkSQLHelper(context);

                    for (int i = 0; i < save.size(); i++) {
                        int position = Integer.parseInt(save.get(i));
                        String b = newBead.get(position).get(2);
                        String c = newBead.get(position).get(3);
                        String v = newBead.get(position).get(4);
                        String title = newBead.get(position).get(6).replaceAll("\"", "");
                        // Key made of columns 2, 3 and 4 plus the unquoted title, joined by "+",
                        // for example 1+3+5+Title.
                        String sID = b + "+" + c + "+" + v + "+" + title;

                        bookmarkSQL.addBookmark(MySave.getSelectBook(context), chapter, b, c, v, title, sID, 2);
                    }

                    // Called once, after every selected row has been added.
                    bookmarkSQL.deleteRepeat();
                    bookmarkSQL.close();

                    adapter.notifyDataSetChanged();
                    updateBookmark = true;
                }
                break;
            case R.id.share:
            case R.id.share_text:
                if (save.size() == 0) MyTool.showToast(context, context.getString(R.string.select_one));
                else {
                    // Text is the passage followed, for each selected item, by a double line
                    // break, the item title, a blank and the item text.
                    StringBuilder str = new StringBuilder();

                    str.append(content);
                    for (int i = 0; i < save.size(); i++) {
                        int position = Integer.parseInt(save.get(i));
                        String child_title = newBead.get(position).get(6).replaceAll("\"", "");
                        String child_content = newBead.get(position).get(7).replaceAll("\"", "");
                        str.append(context.getString(R.string.double_enter)).append(child_title)
                                .append(context.getString(R.string.blank)).append(child_content);
                    } // 串接 str

                    // The source label uses the field simple_title loaded from the database, not
                    // the heading built in setTitle.
                    String share = simple_title.get(chapter - 1) + MyTool.toWord(context, code[0]) + code[1] + context.getString(R.string.Bead);
                    // Copy builds the same string, ending with copy_share_end after the line
                    // break.
                    String total = context.getString(R.string.copy_share_bead, str, share) + context.getString(R.string.enter) + context.getString(R.string.copy_share_end);

                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_SEND);
                    it.setType("text/plain");
                    it.putExtra(Intent.EXTRA_TEXT, total);
                    context.startActivity(Intent.createChooser(it, context.getString(R.string.share)));
                }
                break;
            case R.id.copy:
            case R.id.copy_text:
                if (save.size() == 0) MyTool.showToast(context, context.getString(R.string.select_one));
                else {
                    StringBuilder str = new StringBuilder();

                    str.append(content);
                    for (int i = 0; i < save.size(); i++) {
                        int position = Integer.parseInt(save.get(i));
                        String child_title = newBead.get(position).get(6).replaceAll("\"", "");
                        String child_content = newBead.get(position).get(7).replaceAll("\"", "");
                        str.append(context.getString(R.string.double_enter)).append(child_title)
                                .append(context.getString(R.string.blank)).append(child_content);
                    } // 串接 str

                    String share = simple_title.get(chapter - 1) + MyTool.toWord(context, code[0]) + code[1] + context.getString(R.string.Bead);
                    String total = context.getString(R.string.copy_share_bead, str, share) + context.getString(R.string.enter);
                    ClipData clip = ClipData.newPlainText("copy", total + context.getString(R.string.copy_share_end));

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // getSystemService may return null, so the clip is set only when a manager
                    // exists, but the copied toast shows either way.
                    if (clipboard != null)
                        clipboard.setPrimaryClip(clip);
                    MyTool.showToast(context, context.getString(R.string.already_copy));
                }
                break;
            default:
                break;
        }
    }

    public void bottomIsOpen(boolean bottomIsOpen) {
        // Cleared on open and close alike, so earlier selections never carry over.
        save.clear();
        this.bottomIsOpen = bottomIsOpen;
        if (this.bottomIsOpen) bottom_down.setVisibility(VISIBLE);
        else bottom_down.setVisibility(GONE);
    }
}
