/*
 * Builds a custom view that shows the entries linked to one passage, with a title bar, a list and
 * a bottom bar for copying, sharing or bookmarking selected entries. The constructor parses the
 * passage fields from data, then runs init, setTitle, selectBook and setListView in that order,
 * because each later step reads views or book tables filled by an earlier one. setListView keeps
 * only the rows from Satan that have text, stores them in satan, and builds a matching header list
 * for QuoteAdapter. The menu button switches the list into multi-select and shows the bottom bar.
 * The action buttons then sort the positions in save and use each one as an index into satan.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;
import ted.android.bibleread.tool.Satan;

@SuppressLint("ViewConstructor")
public class QuoteFragment extends RelativeLayout implements View.OnClickListener {
    private Context context;
    /**
     * type chooses the title and text layout: "intro", "bead", or any other value. segment is
     * data[3] without quotes; a segment of "0" gets the R.string.title suffix instead of a colon
     * and a number.
     */
    String content, type, getTitle, segment;
    private ArrayList<String> data;
    private ArrayList<String> bookData = new ArrayList<>();

    /**
     * chapter is a zero-based index into the title lists and is passed to Satan as chapter + 1;
     * section is parsed from data[2].
     */
    int chapter, section;

    TextView title, sub_title;
    RelativeLayout sub, bottom_down;
    ListView listView;
    QuoteAdapter adapter;
    boolean bottomIsOpen = false;
    /**
     * Selected list positions stored as decimal strings; each one is parsed back and used as an
     * index into satan.
     */
    ArrayList<String> save = new ArrayList<>();
    /**
     * Static, so the flag set after bookmarking is visible through the class rather than one
     * instance; nothing in this file clears it.
     */
    public static boolean updateBookmark;
    /**
     * Rows from Satan that have text. Rows with eight or more fields carry a footnote number at 6
     * and text at 7; shorter rows carry a segment marker at 4 and text at 5. Fields 1 to 3 hold
     * the one-based book number, the chapter and the section.
     */
    ArrayList<ArrayList<String>> satan = new ArrayList<>();
    /**
     * Short book names from the selected book's table, indexed by book number minus one, so book 1
     * reads entry 0.
     */
    ArrayList<String> simple_title = new ArrayList<>();
    ArrayList<String> only_one = new ArrayList<>();

    ImageView menu, share, bookmark, copy;//down
    TextView share_text, bookmark_text, copy_text;//down

    /**
     * data must hold at least eight fields: 2 and 3 are read here, 6 supplies the bead text and 7
     * is passed to Satan. For example, data[2] "\"12\"" has its quotes stripped and parses to 12.
     */
    QuoteFragment(Context context, ArrayList<String> data, String content, String type, String getTitle) {
        super(context);
        this.context = context;
        this.data = data;
        this.content = content;
        this.type = type;
        this.getTitle = getTitle;
        this.chapter = MySave.getGroupPosition(context);
        this.section = Integer.parseInt(data.get(2).replaceAll("\"", ""));
        this.segment = data.get(3).replaceAll("\"", "");

        // setTitle needs the views found by init, and setListView needs bookData, simple_title and
        // only_one from selectBook; the inflated view is added only after all of them have run.
        View view = View.inflate(context, R.layout.quote_fragment, null);
        init(view);
        setTitle();
        selectBook();
        setListView();
        this.addView(view);
    }

    private void init(View view) {
        title = view.findViewById(R.id.title);
        sub_title = view.findViewById(R.id.sub_title);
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
     * The context must be a QuoteActivity, whose getTitle list is indexed by chapter. For a
     * non-intro entry with section 16, segment "0" yields name + 16 + the title string, while
     * segment "5" yields name + 16 + colon + 5; getTitle is appended when it is not null.
     */
    private void setTitle() {
        String s;
        if (type.equals("intro")) {
            s = ((QuoteActivity) context).getTitle.get(chapter) + context.getString(R.string.blank) + context.getString(R.string.bookIntro);
        } else {
            s = ((QuoteActivity) context).getTitle.get(chapter) + section;
            if (segment.equals("0")) {
                s += context.getString(R.string.title);
            } else {
                s += context.getString(R.string.colon) + segment;
            }
            if (getTitle != null) s += getTitle;
        }

        title.setText(s);

        // Posted so it runs after layout, when the left icon has a measured width to use as the
        // end margin; a stored image size, when present, is used instead.
        title.post(() -> {
            if (MySave.getImageSize(context).isEmpty()) {
                ImageView left = findViewById(R.id.left);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.START_OF, R.id.empty);
                params.addRule(RelativeLayout.END_OF, R.id.left);
                params.setMarginEnd(left.getMeasuredWidth());
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(params);

            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.START_OF, R.id.empty);
                params.addRule(RelativeLayout.END_OF, R.id.left);
                params.setMarginEnd(Integer.parseInt(MySave.getImageSize(context)));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(params);
            }
        });

        // Bead entries show the bead label plus data[6] without quotes; every other type shows the
        // lead-to label.
        if (type.equals("bead")) {
            sub_title.setText(context.getString(R.string.bead) + data.get(6).replaceAll("\"", ""));
        } else {
            sub_title.setText(context.getString(R.string.leadTo));
        }
    }

    /**
     * Looks up the book row at the saved index, uses that row's third field as the key for both
     * title lists, then closes the helper.
     */
    private void selectBook() {
        SQLHelper sqlHelper = new SQLHelper(context);
        bookData = sqlHelper.selectBook().get(MySave.getSelectBook(context));
        simple_title = sqlHelper.getDataFrom(bookData.get(2));
        only_one = sqlHelper.getOnlyOne(bookData.get(2));
        sqlHelper.close();
    }

    private void setListView() {
        //處理satan
        Satan satanCurrent = new Satan(context, bookData, simple_title, only_one, data.get(7).replaceAll("\"", ""), chapter + 1, section);
        // Satan receives the book row, both title lists, data[7] without quotes, chapter + 1 and
        // section; the rows it returns are filtered below.
        ArrayList<ArrayList<String>> satanData = satanCurrent.isComing();

        //如果沒有內容要捨棄
        for (ArrayList<String> a : satanData) {
            if (a.size() >= 8) {
                if (!a.get(7).trim().isEmpty()) {
                    satan.add(a);
                }
            } else {
                if (!a.get(5).trim().isEmpty()) {
                    satan.add(a);
                }
            }
        }

        // Starts with one blank entry, so titles always ends up with satan.size() + 1 entries.
        // With three kept rows it holds four, and row i's title sits at index i + 1.
        ArrayList<String> title = new ArrayList<>();
        title.add("");
        //處理title
        for (int i = 0; i < satan.size(); i++) {
            if (satan.get(i).size() >= 8) {
                if (!satan.get(i).get(7).trim().isEmpty()) { //套書如果沒註解，就不用放進title
                    // Footnote rows add the title string when the section is "0", otherwise a
                    // colon plus the section, and then the footnote label built from field 6.
                    if (satan.get(i).get(3).equals("0")) {
                        title.add(simple_title.get(Integer.parseInt(satan.get(i).get(1)) - 1) + satan.get(i).get(2) + context.getString(R.string.title) + context.getString(R.string.foot, satan.get(i).get(6)));
                    } else {
                        title.add(simple_title.get(Integer.parseInt(satan.get(i).get(1)) - 1) + satan.get(i).get(2) + context.getString(R.string.colon) + satan.get(i).get(3) + context.getString(R.string.foot, satan.get(i).get(6)));
                    }
                }
            } else {
                if (!satan.get(i).get(5).trim().isEmpty()) { //註解如果沒註解，就不用放進title
                    // Marker "1" adds the up label and "2" the down label after chapter:section;
                    // any other marker falls back to the same "0" rule used for footnote rows.
                    switch (satan.get(i).get(4)) {
                        case "1":
                            title.add(simple_title.get(Integer.parseInt(satan.get(i).get(1)) - 1) + satan.get(i).get(2) + context.getString(R.string.colon) + satan.get(i).get(3) + context.getString(R.string.up));
                            break;
                        case "2":
                            title.add(simple_title.get(Integer.parseInt(satan.get(i).get(1)) - 1) + satan.get(i).get(2) + context.getString(R.string.colon) + satan.get(i).get(3) + context.getString(R.string.down));
                            break;
                        default:
                            if (satan.get(i).get(3).equals("0")) {
                                title.add(simple_title.get(Integer.parseInt(satan.get(i).get(1)) - 1) + satan.get(i).get(2) + context.getString(R.string.title));
                            } else {
                                title.add(simple_title.get(Integer.parseInt(satan.get(i).get(1)) - 1) + satan.get(i).get(2) + context.getString(R.string.colon) + satan.get(i).get(3));
                            }
                            break;
                    }
                }
            }
        }


        adapter = new QuoteAdapter(context, this, listView, content, satan, title);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        // Styles "1", "2" and "4" pick a divider colour; any other style keeps the list's default
        // divider.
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
        }
        // One density-independent pixel: a density of 2.0 gives 2 px, while 1.5 is cut to 1 by the
        // int cast.
        listView.setDividerHeight((int) (1d * MyTool.getDeviceDensity(context)));
    }

    @Override
    public void onClick(View view) {
        // save holds positions as strings; they are sorted by number, so ["10", "2"] becomes
        // ["2", "10"], and copied or bookmarked entries follow that order.
        Collections.sort(save, (a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
        // Each icon and its label text share the same case.
        switch (view.getId()) {
            case R.id.menu://進入多選模式
                // In single or plain multiple mode, this button does nothing.
                if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                    // Leaving multi-select hides the bar, empties save through bottomIsOpen, and
                    // redraws the rows.
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    bottomIsOpen(false);
                    adapter.notifyDataSetChanged();
                } else if (listView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                    // Every callback is empty or returns false. Returning false from
                    // onCreateActionMode stops the platform action mode from starting, so the
                    // bottom bar serves as the selection toolbar.
                    listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                        @Override
                        public void onItemCheckedStateChanged(ActionMode actionMode, int position, long l, boolean b) {
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                            return false;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode actionMode) {
                        }
                    });
                    bottomIsOpen(true);
                }
                break;
            case R.id.bookmark_text:
            case R.id.bookmark:
                // With nothing selected, the button only shows a toast; the same guard comes
                // before copy and share.
                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(context);
                    for (int i = 0; i < save.size(); i++) {
                        int num = Integer.parseInt(save.get(i));
                        int nowBook = Integer.parseInt(satan.get(num).get(1));
                        String nowChapter = satan.get(num).get(2);
                        String nowSection = satan.get(num).get(3);
                        String nowSegment = satan.get(num).get(4);
                        String foot;
                        String originalChar;
                        int isFoot;

                        // Rows with eight or more fields are stored as footnotes with their
                        // number, and other rows store foot "0". For chapter "3", section "16",
                        // segment "0" and foot "2", originalChar is "3+16+0+2", or "3+16+0" when
                        // there is no foot.
                        if (satan.get(num).size() >= 8) {
                            isFoot = 1;//註解
                            foot = satan.get(num).get(6);
                            originalChar = nowChapter + "+" + nowSection + "+" + nowSegment + "+" + foot;
                        } else {
                            isFoot = 0;
                            foot = "0";
                            originalChar = nowChapter + "+" + nowSection + "+" + nowSegment;
                        }

                        bookmarkSQLHelper.addBookmark(MySave.getSelectBook(context), nowBook, nowChapter, nowSection, nowSegment, foot, originalChar, isFoot);
                    }

                    // Runs once after the whole loop; the helper is then closed before the list is
                    // redrawn.
                    bookmarkSQLHelper.deleteRepeat();

                    bookmarkSQLHelper.close();
                    adapter.notifyDataSetChanged();

                    // The host is always QuoteActivity; BookMarkActivity refreshes its list on
                    // resume when this flag is set, as it does for BeadFragment and FootNoteFragment.
                    updateBookmark = true;
                }
                break;
            case R.id.copy_text:
            case R.id.copy:
                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    // The text is content followed, for each selected row, by a blank line, the
                    // reference, and the row text with quotes removed. A reference is the short
                    // book name, the chapter through MyTool.toWord and the section, plus the foot
                    // label for footnote rows.
                    StringBuilder cmTxt = new StringBuilder();
                    cmTxt.append(content);
                    for (int i = 0; i < save.size(); i++) {
                        // k indexes satan directly, so it must be below satan.size().
                        int k = Integer.parseInt(save.get(i));
                        int nowBook = Integer.parseInt(satan.get(k).get(1));
                        cmTxt.append(context.getString(R.string.double_enter));

                        String text, reference;
                        if (satan.get(k).size() >= 8) {
                            text = satan.get(k).get(7).replaceAll("\"", "");
                            reference = simple_title.get(nowBook - 1) + MyTool.toWord(context, satan.get(k).get(2)) + satan.get(k).get(3) + context.getString(R.string.foot, satan.get(k).get(6));
                        } else {
                            text = satan.get(k).get(5).replaceAll("\"", "");
                            reference = simple_title.get(nowBook - 1) + MyTool.toWord(context, satan.get(k).get(2)) + satan.get(k).get(3);
                        }
                        cmTxt.append(reference).append(context.getString(R.string.blank)).append(text);
                    }

                    String head;
                    if (type.equals("intro")) {
                        head = simple_title.get(chapter) + context.getString(R.string.bookIntro);
                    } else {
                        // For non-intro entries, head is the short name, then the section through
                        // MyTool.toWord, then the raw segment string.
                        head = simple_title.get(chapter) + MyTool.toWord(context, section) + segment;
                    }
                    String tail;
                    if (type.equals("bead")) {
                        tail = head + context.getString(R.string.bead) + data.get(6).replaceAll("\"", "");
                    } else {
                        tail = head + context.getString(R.string.leadTo);
                    }

                    // copy_share_bead is filled with the built text and tail, and then a line
                    // break and copy_share_end are appended.
                    String all = context.getString(R.string.copy_share_bead, cmTxt, tail) + context.getString(R.string.enter);
                    String show = all + context.getString(R.string.copy_share_end);
                    ClipData cd = ClipData.newPlainText("copy", show);
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // When no clipboard service is returned, nothing is copied, but the toast
                    // below still appears.
                    if (cm != null) {
                        cm.setPrimaryClip(cd);
                    }
                    MyTool.showToast(context, context.getString(R.string.already_copy));
                }
                break;
            case R.id.share_text:
            case R.id.share:
                if (save.size() == 0) {
                    MyTool.showToast(context, context.getString(R.string.select_one));
                } else {
                    // Builds the same text as the copy branch, then passes it to a chooser of apps
                    // that accept plain text.
                    StringBuilder cmTxt = new StringBuilder();
                    cmTxt.append(content);
                    for (int i = 0; i < save.size(); i++) {
                        int k = Integer.parseInt(save.get(i));
                        int nowBook = Integer.parseInt(satan.get(k).get(1));
                        cmTxt.append(context.getString(R.string.double_enter));

                        String text, reference;
                        if (satan.get(k).size() >= 8) {
                            text = satan.get(k).get(7).replaceAll("\"", "");
                            reference = simple_title.get(nowBook - 1) + MyTool.toWord(context, satan.get(k).get(2)) + satan.get(k).get(3) + context.getString(R.string.foot, satan.get(k).get(6));
                        } else {
                            text = satan.get(k).get(5).replaceAll("\"", "");
                            reference = simple_title.get(nowBook - 1) + MyTool.toWord(context, satan.get(k).get(2)) + satan.get(k).get(3);
                        }
                        cmTxt.append(reference).append(context.getString(R.string.blank)).append(text);
                    }

                    String head;
                    if (type.equals("intro")) {
                        head = simple_title.get(chapter) + context.getString(R.string.bookIntro);
                    } else {
                        head = simple_title.get(chapter) + MyTool.toWord(context, section) + segment;
                    }
                    String tail;
                    if (type.equals("bead")) {
                        tail = head + context.getString(R.string.bead) + data.get(6).replaceAll("\"", "");
                    } else {
                        tail = head + context.getString(R.string.leadTo);
                    }

                    String all = context.getString(R.string.copy_share_bead, cmTxt, tail) + context.getString(R.string.enter);
                    String show = all + context.getString(R.string.copy_share_end);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, show);
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empties save both when opening and when closing, so positions chosen in one session never
     * carry into the next. true shows the bottom bar, and false removes it from the layout.
     */
    public void bottomIsOpen(boolean b) {
        save.clear();
        bottomIsOpen = b;
        if (bottomIsOpen) {
            bottom_down.setVisibility(RelativeLayout.VISIBLE);
        } else {
            bottom_down.setVisibility(RelativeLayout.GONE);
        }
    }
}
