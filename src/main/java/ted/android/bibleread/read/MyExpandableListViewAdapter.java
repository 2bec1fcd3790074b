/*
 * Builds the book and chapter picker: an ExpandableListView where each group is a book title and
 * its only child is a five-column grid of chapter cells. Expanding one group collapses the one
 * expanded before it. Tapping a chapter, or the intro or class label shown under an expanded
 * title, saves the choice through MySave, adds a history row and opens a ViewPagerBottomSheet. A
 * shared lastClickTime debounces these taps. The static isChangeGroup tells MyGridViewAdapter
 * whether the grid being drawn belongs to the saved group.
 */
package ted.android.bibleread.read;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Set in getChildView and read by MyGridViewAdapter.getView. Because it is static, it holds
     * the result for the child view bound most recently.
     */
    static boolean isChangeGroup;

    /**
     * Shared by all the tap listeners, so a tap within READ_DELAY_TIME of the last recorded tap is
     * ignored.
     */
    private long lastClickTime;
    /**
     * blank is the number of padding cells in the grid bound most recently, overwritten on each
     * getChildView. lastExpandedGroupPosition starts at 0.
     */
    private int blank, lastExpandedGroupPosition;
    private Context context;
    private ExpandableListView listView;
    private ArrayList<ArrayList<String>> dataList;
    private ArrayList<Integer> less;
    private ArrayList<String> title;

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    MyExpandableListViewAdapter(Context context, ExpandableListView listView, ArrayList<String> title, ArrayList<ArrayList<String>> dataset, ArrayList<Integer> less) {
        this.context = context;
        this.listView = listView;
        this.title = title;
        this.dataList = dataset;
        this.less = less;
    }

    @Override
    public int getGroupCount() {
        return title.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, its chapter grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return title.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the size of the group's chapter list, not a chapter string.
        return dataList.get(groupPosition).size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.expandablelist_group, null);
        }

        if (groupPosition % 2 == 0) {
            convertView.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
        } else {
            convertView.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));
        }

        View div_top = convertView.findViewById(R.id.divider_top);
        View div_bottom = convertView.findViewById(R.id.divider_bottom);

        // Style "1" uses blue dividers, "2" pink, and any other style hides them with a
        // transparent colour.
        switch (MySave.getChangeStyle(context)) {
            case "1":
                div_top.setBackgroundColor(context.getResources().getColor(R.color.blue_div));
                div_bottom.setBackgroundColor(context.getResources().getColor(R.color.blue_div));
                break;
            case "2":
                div_top.setBackgroundColor(context.getResources().getColor(R.color.pink_div));
                div_bottom.setBackgroundColor(context.getResources().getColor(R.color.pink_div));
                break;
            default:
                div_top.setBackgroundColor(Color.TRANSPARENT);
                div_bottom.setBackgroundColor(Color.TRANSPARENT);
                break;
        }

        TextView bookClass = convertView.findViewById(R.id.bookClass);
        TextView bookIntro = convertView.findViewById(R.id.bookIntro);

        // An empty bookData entry at index 3 hides the intro label; index 6 does the same for the
        // class label. Labels appear only while their group is expanded.
        if (((ReadActivity) context).bookData.get(3).trim().isEmpty()) {
            bookIntro.setVisibility(View.GONE);
        } else {
            if (isExpanded) {
                bookIntro.setVisibility(View.VISIBLE);

                bookIntro.setOnClickListener(v -> {
                    if (SystemClock.elapsedRealtime() - lastClickTime < Config.READ_DELAY_TIME)
                        return;

                    MySave.setType(context, "bookIntro");
                    MySave.setGroupPosition(context, groupPosition);
                    MySave.setTitle(context, title.get(groupPosition) + context.getString(R.string.blank) + bookIntro.getText());

                    BookmarkSQLHelper helper = new BookmarkSQLHelper(context);
                    // Stores history with a 1-based book number and chapter 0, using kind 2 for
                    // intro (the class label uses 1, chapters use 0). Duplicates are pruned before
                    // the helper closes.
                    helper.addHistory(MySave.getSelectBook(context), groupPosition + 1, 0, MyTool.getToday(), 2);
                    helper.deleteRepeatHistory();
                    helper.close();

                    ViewPagerBottomSheet bottomSheet = new ViewPagerBottomSheet();
                    bottomSheet.show(((ReadActivity) context).getSupportFragmentManager(), bottomSheet.getTag());

                    lastClickTime = SystemClock.elapsedRealtime();
                });
            } else {
                bookIntro.setVisibility(View.GONE);
            }
        }

        if (((ReadActivity) context).bookData.get(6).trim().isEmpty()) {
            bookClass.setVisibility(View.GONE);
        } else {
            if (isExpanded) {
                bookClass.setVisibility(View.VISIBLE);

                bookClass.setOnClickListener(v -> {
                    if (SystemClock.elapsedRealtime() - lastClickTime < Config.READ_DELAY_TIME)
                        return;

                    MySave.setType(context, "bookClass");
                    MySave.setGroupPosition(context, groupPosition);
                    MySave.setTitle(context, title.get(groupPosition) + context.getString(R.string.blank) + bookClass.getText());

                    BookmarkSQLHelper helper = new BookmarkSQLHelper(context);
                    helper.addHistory(MySave.getSelectBook(context), groupPosition + 1, 0, MyTool.getToday(), 1);
                    helper.deleteRepeatHistory();
                    helper.close();

                    ViewPagerBottomSheet bottomSheet = new ViewPagerBottomSheet();
                    bottomSheet.show(((ReadActivity) context).getSupportFragmentManager(), bottomSheet.getTag());

                    lastClickTime = SystemClock.elapsedRealtime();
                });
            } else {
                bookClass.setVisibility(View.GONE);
            }
        }

        TextView textView = convertView.findViewById(R.id.title);
        textView.setText(title.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.expandablelist_item, null);
        }

        int oldGroupPosition = MySave.getGroupPosition(context);
        // True when this grid is not the saved group, so its cells get no chapter highlight.
        isChangeGroup = groupPosition != oldGroupPosition;

        // pad the last row of the five-column grid with empty cells
        if (less.get(groupPosition) == 0) {
            // A zero in less means the group needs no padding cells.
            blank = 0;
        } else {
            // For example, with less 3 and 23 chapters, blank is 2 and two "" cells bring the list
            // to 25. On a later rebind the size is already a multiple of 5, so blank is recomputed
            // and nothing is appended again.
            if (dataList.get(groupPosition).size() % 5 != 0) {
                blank = 5 - less.get(groupPosition);

                for (int i = 0; i < blank; i++) {
                    dataList.get(groupPosition).add("");
                }
            } else
                blank = 5 - less.get(groupPosition);
        }

        MyGridViewAdapter adapter = new MyGridViewAdapter(context, dataList.get(groupPosition));
        // The expandablelist_item layout root must be a MyGridView or this cast fails.
        MyGridView gridView = (MyGridView) convertView;

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener((adapterView, view, position, id) -> {
            if (SystemClock.elapsedRealtime() - lastClickTime < Config.READ_DELAY_TIME)
                return;

            // Ignores padding cells: with a size of 25 and blank 2, only positions 0 to 22 are
            // accepted.
            if (position < dataList.get(groupPosition).size() - blank) {
                MyExpandableListViewAdapter.this.lastExpandedGroupPosition = groupPosition;
                MySave.setClick(context, true);
                MySave.setGroupPosition(context, groupPosition);
                MySave.setChildPosition(context, position);
                MySave.setType(context, "bookContent");

                // A selected book below 4 uses localized chapter strings, with group index 18
                // using poem_number; other books use the English format after a space.
                if (MySave.getSelectBook(context) < 4) {
                    if (groupPosition == 18) {
                        MySave.setTitle(context, title.get(groupPosition) + context.getString(R.string.poem_number, (position + 1)));
                    } else {
                        MySave.setTitle(context, title.get(groupPosition) + context.getString(R.string.chapter_number, (position + 1)));
                    }
                } else {
                    MySave.setTitle(context, title.get(groupPosition) + " " + context.getString(R.string.chapter_number_en, (position + 1)));
                }

                BookmarkSQLHelper helper = new BookmarkSQLHelper(context);
                // Stores history with 1-based book and chapter numbers and kind 0.
                helper.addHistory(MySave.getSelectBook(context), groupPosition + 1, position + 1, MyTool.getToday(), 0);
                helper.deleteRepeatHistory();
                helper.close();

                ViewPagerBottomSheet bottomSheet = new ViewPagerBottomSheet();
                bottomSheet.show(((ReadActivity) context).getSupportFragmentManager(), bottomSheet.getTag());
                // Redraws so the grid highlights the chapter that was just saved.
                notifyDataSetChanged();
            }
            lastClickTime = SystemClock.elapsedRealtime();
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Keeps at most one group open; when the group expanded is already the last one, nothing
        // is collapsed.
        if (groupPosition != lastExpandedGroupPosition) {
            listView.collapseGroup(lastExpandedGroupPosition);
        }
        super.onGroupExpanded(groupPosition);
        lastExpandedGroupPosition = groupPosition;
    }
}
