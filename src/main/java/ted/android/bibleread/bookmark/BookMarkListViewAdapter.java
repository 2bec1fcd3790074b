/*
 * Displays bookmark rows of three kinds (type "0", "1" and "2") in a list where each row can be
 * swiped to reveal a delete button. As a SectionIndexer, it lets fast scrolling jump between
 * groups of rows that share a title_orig value. Tapping a row saves the reading position through
 * MySave, sets static data on ViewPagerBottomSheet and then shows the sheet. Deleting removes the
 * bookmark through BookmarkSQLHelper and asks the owning BookMarkActivity to refresh. The context
 * must be that activity, because both the tap and delete handlers cast to it.
 */
package ted.android.bibleread.bookmark;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import ted.android.bibleread.R;
import ted.android.bibleread.read.BottomSheetFragment;
import ted.android.bibleread.read.ViewPagerBottomSheet;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

class BookMarkListViewAdapter extends ArrayAdapter<String> implements SectionIndexer {
    /**
     * Parallel lists: entry i of each list describes row i. number holds "+"-separated fields, and
     * title_orig is the key used to group rows into sections.
     */
    private ArrayList<String> title, title_orig, type, content, number;
    /**
     * Position of the first row of each section, in section order. It is rebuilt only by
     * getSections.
     */
    private ArrayList<Integer> index = new ArrayList<>();
    private Context context;
    /**
     * A view outside the list that shows the saved title after a tap on a type "0" or "1" row.
     */
    private TextView bottom_title;
    /**
     * Elapsed-realtime value of the last handled tap, used to ignore rapid repeat taps.
     */
    private long lastClickTime;

    BookMarkListViewAdapter(Context context, ArrayList<String> title, ArrayList<String> title_orig, ArrayList<String> type, ArrayList<String> content, ArrayList<String> number, TextView bottom_title) {
        super(context, R.layout.bookmark_listview_adapter, title);
        this.context = context;
        this.title = title;
        this.title_orig = title_orig;
        this.type = type;
        this.content = content;
        this.number = number;
        this.bottom_title = bottom_title;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already holds its ViewHolder as its tag, so the view lookups are done
        // only once per inflated view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.bookmark_listview_adapter, null);
            holder.swipeLayout = convertView.findViewById(R.id.swipeLayout);
            holder.title = convertView.findViewById(R.id.title);
            holder.type = convertView.findViewById(R.id.type);
            holder.content = convertView.findViewById(R.id.content);
            holder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Even rows use the "choose" theme color and odd rows use "no_choose", which gives
        // alternating stripes.
        if (position % 2 == 0)
            convertView.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
        else
            convertView.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The delete view is pulled out from the right edge when the row is dragged.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.delete);

        holder.swipeLayout.getSurfaceView().setOnClickListener(v -> {
            // lastClickTime is one field shared by every row. A tap on any row within Config.DELAY_TIME
            // of the last handled tap is ignored, and the timer restarts only after the switch has
            // run.
            if (SystemClock.elapsedRealtime() - lastClickTime < Config.DELAY_TIME)
                return;

            // The first two fields are a 1-based book and chapter, stored as zero-based positions.
            // For example, "19+23+…" saves group 18 and child 22, and group 18 gets a title built
            // with R.string.poem_number instead of R.string.chapter_number. Type "0" reads fields
            // 0 to 3, while types "1" and "2" read fields 0 to 4.
            String[] clickNumber = number.get(position).split("\\+");
            switch (type.get(position)) {
                case "0":
                    MySave.setClick(context, true);
                    MySave.setGroupPosition(context, Integer.parseInt(clickNumber[0]) - 1);
                    MySave.setChildPosition(context, Integer.parseInt(clickNumber[1]) - 1);
                    MySave.setType(context, "bookContent");
                    // The context must be a BookMarkActivity, because its bookNames list is read
                    // through a cast. Opening the sheet also needs an AppCompatActivity.
                    if (MySave.getSelectBook(context) < 4) {
                        if (MySave.getGroupPosition(context) == 18)
                            MySave.setTitle(context, ((BookMarkActivity) context).bookNames.get(Integer.parseInt(clickNumber[0]) - 1) + context.getString(R.string.poem_number, Integer.parseInt(clickNumber[1])));
                        else
                            MySave.setTitle(context, ((BookMarkActivity) context).bookNames.get(Integer.parseInt(clickNumber[0]) - 1) + context.getString(R.string.chapter_number, Integer.parseInt(clickNumber[1])));
                    } else
                        MySave.setTitle(context, ((BookMarkActivity) context).bookNames.get(Integer.parseInt(clickNumber[0]) - 1) + " " + context.getString(R.string.chapter_number_en, Integer.parseInt(clickNumber[1])));
                    bottom_title.setText(MySave.getTitle(context));
                    // Set before the sheet is shown so that the sheet can read it. Fields 1 to 3
                    // are joined again with "+".
                    BottomSheetFragment.clickContent = clickNumber[1] + "+" + clickNumber[2] + "+" + clickNumber[3];
                    ViewPagerBottomSheet viewPagerBottomSheet = new ViewPagerBottomSheet();
                    viewPagerBottomSheet.show((((AppCompatActivity) context)).getSupportFragmentManager(), viewPagerBottomSheet.getTag());
                    break;
                case "1":
                    MySave.setClick(context, true);
                    MySave.setGroupPosition(context, Integer.parseInt(clickNumber[0]) - 1);
                    MySave.setChildPosition(context, Integer.parseInt(clickNumber[1]) - 1);
                    MySave.setType(context, "bookContent");
                    if (MySave.getSelectBook(context) < 4) {
                        if (MySave.getGroupPosition(context) == 18)
                            MySave.setTitle(context, ((BookMarkActivity) context).bookNames.get(Integer.parseInt(clickNumber[0]) - 1) + context.getString(R.string.poem_number, Integer.parseInt(clickNumber[1])));
                        else
                            MySave.setTitle(context, ((BookMarkActivity) context).bookNames.get(Integer.parseInt(clickNumber[0]) - 1) + context.getString(R.string.chapter_number, Integer.parseInt(clickNumber[1])));
                    } else
                        MySave.setTitle(context, ((BookMarkActivity) context).bookNames.get(Integer.parseInt(clickNumber[0]) - 1) + " " + context.getString(R.string.chapter_number_en, Integer.parseInt(clickNumber[1])));
                    bottom_title.setText(MySave.getTitle(context));

                    // The list holds an empty string, then fields 0 to 4, then the part of the
                    // title after the first R.string.tag. If the tag is absent, indexOf returns
                    // -1, and the +1 makes the whole title the last entry.
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("");
                    arrayList.add(clickNumber[0]);
                    arrayList.add(clickNumber[1]);
                    arrayList.add(clickNumber[2]);
                    arrayList.add(clickNumber[3]);
                    arrayList.add(clickNumber[4]);
                    arrayList.add(title.get(position).substring(title.get(position).indexOf(context.getString(R.string.tag)) + 1));
                    ViewPagerBottomSheet.clickFootnote = new ArrayList<>(arrayList);
                    ViewPagerBottomSheet viewPagerBottomSheet2 = new ViewPagerBottomSheet();
                    viewPagerBottomSheet2.show(((AppCompatActivity) context).getSupportFragmentManager(), viewPagerBottomSheet2.getTag());
                    break;
                case "2":
                    MySave.setClick(context, true);
                    MySave.setGroupPosition(context, Integer.parseInt(clickNumber[0]) - 1);
                    MySave.setChildPosition(context, Integer.parseInt(clickNumber[1]) - 1);
                    MySave.setType(context, "bookContent");
                    ArrayList<String> array = new ArrayList<>();
                    array.add(clickNumber[0]);
                    array.add(clickNumber[1]);
                    array.add(clickNumber[2]);
                    array.add(clickNumber[3]);
                    array.add(clickNumber[4]);
                    // Unlike clickFootnote, this list holds only fields 0 to 4, with no leading
                    // empty string and no title.
                    ViewPagerBottomSheet.clickBead = new ArrayList<>(array);
                    ViewPagerBottomSheet viewPagerBottomSheet3 = new ViewPagerBottomSheet();
                    viewPagerBottomSheet3.show(((AppCompatActivity) context).getSupportFragmentManager(), viewPagerBottomSheet3.getTag());
                    break;
            }

            // This runs after any type, including one that matches no case, so the delay window
            // restarts for every tap that gets past the check.
            lastClickTime = SystemClock.elapsedRealtime();
        });

        // Type "0" rows are removed with deleteBookmark, and types "1" and "2" with
        // deleteFootnoteBookmark. In each case the key is the selected book, the row's number and
        // its type.
        holder.delete.setOnClickListener(v -> {
            BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(context);
            switch (type.get(position)) {
                case "0":
                    bookmarkSQLHelper.deleteBookmark(MySave.getSelectBook(context), number.get(position), type.get(position));
                    break;
                case "1":
                case "2":
                    bookmarkSQLHelper.deleteFootnoteBookmark(MySave.getSelectBook(context), number.get(position), type.get(position));
                    break;
            }

            // The helper is closed before the activity reloads the lists.
            bookmarkSQLHelper.close();
            ((BookMarkActivity) context).refresh();
        });

        // Each occurrence of R.string.replace_title is replaced, as a regular expression, by
        // R.string.title. If a tag is then present, the integer after the first tag is replaced by
        // that many copies of R.string.poem_foot. For example, a suffix of "3" becomes three
        // copies, and "0" leaves nothing after the tag.
        String titleReplace = title.get(position);
        if (title.get(position).contains(context.getString(R.string.replace_title))) {
            titleReplace = titleReplace.replaceAll(context.getString(R.string.replace_title), context.getString(R.string.title));
            if (titleReplace.contains(context.getString(R.string.tag))) {
                try {
                    int index = titleReplace.indexOf(context.getString(R.string.tag)) + 1;
                    // A suffix that is not a plain integer is logged, and the title keeps only the
                    // first replacement. This local index hides the field of the same name.
                    int number = Integer.parseInt(titleReplace.substring(index));
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < number; i++)
                        stringBuilder.append(context.getString(R.string.poem_foot));
                    titleReplace = titleReplace.substring(0, index) + stringBuilder;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        holder.title.setText(titleReplace);
        switch (type.get(position)) {
            case "0":
                holder.type.setText(context.getString(R.string.content));
                break;
            case "1":
                holder.type.setText(context.getString(R.string.footNote));
                break;
            case "2":
                holder.type.setText(context.getString(R.string.Bead));
                break;
        }
        // Every double quote is removed from the shown content.
        holder.content.setText(content.get(position).replaceAll("\"", ""));

        return convertView;
    }

    /**
     * Replaces the lists and redraws the rows. The section index stays stale until getSections
     * runs again.
     */
    void refresh(ArrayList<String> title, ArrayList<String> title_orig, ArrayList<String> type, ArrayList<String> content, ArrayList<String> number) {
        this.title = title;
        this.title_orig = title_orig;
        this.type = type;
        this.content = content;
        this.number = number;
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        // LinkedHashSet keeps the order in which values are first seen. For example, title_orig
        // [A, A, B, A, C] yields the sections [A, B, C].
        LinkedHashSet<String> set = new LinkedHashSet<>(title_orig);
        ArrayList<String> listWithoutDuplicates = new ArrayList<>(set);

        String[] result = new String[listWithoutDuplicates.size()];
        for (int i = 0; i < listWithoutDuplicates.size(); i++)
            result[i] = listWithoutDuplicates.get(i);

        // For each section, stores the position where its title first occurs. For [A, A, B, A, C]
        // this gives index [0, 2, 4].
        index.clear();
        for (int i = 0; i < listWithoutDuplicates.size(); i++)
            for (int j = 0; j < title_orig.size(); j++)
                if (listWithoutDuplicates.get(i).equals(title_orig.get(j))) {
                    index.add(j);
                    break;
                }

        return result;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex must lie within index, otherwise get throws IndexOutOfBoundsException.
        return index.get(sectionIndex);
    }

    /**
     * The last section whose first row is at or before position; relies on getSections having
     * filled index beforehand.
     */
    @Override
    public int getSectionForPosition(int position) {
        // For example, with index [0, 2, 4], position 3 steps once (2 ≤ 3), stops at 4, and
        // returns section 1. An empty index returns 0.
        int section = 0;
        while (section + 1 < index.size() && index.get(section + 1) <= position) section++;
        return section;
    }

    /**
     * Caches the row's child views and is stored as the row view's tag.
     */
    private class ViewHolder {
        TextView title, type, content;
        RelativeLayout delete;
        SwipeLayout swipeLayout;
    }
}
