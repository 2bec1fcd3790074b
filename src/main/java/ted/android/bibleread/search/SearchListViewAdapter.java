/*
 * Binds search hits to list rows and handles taps on them. Each row's heading is built from its
 * row in data and from the title row that data's column 1 points at (one-based). Its body is the
 * matching string in content, with every search word colored, and its background alternates by
 * position. The type given at construction picks the heading format and the tap action; type 4
 * mixes four kinds of hit, split by the cumulative end positions in length. A tap saves the
 * reading position and title through MySave, records history through BookmarkSQLHelper for most
 * kinds, hands the picked item over through a static field and shows a ViewPagerBottomSheet.
 */
package ted.android.bibleread.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.read.BottomSheetFragment;
import ted.android.bibleread.read.ViewPagerBottomSheet;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

/**
 * Serves as both the row adapter and the ListView's item-click listener; the constructor registers
 * the second role, so one instance draws the rows and reacts to taps on them.
 */
class SearchListViewAdapter extends ArrayAdapter<String>
        implements AdapterView.OnItemClickListener {
    /**
     * Used to inflate rows, read strings and theme colors, and is cast to AppCompatActivity on
     * every handled tap, so it must be an AppCompatActivity for taps to work.
     */
    private Context context;
    /**
     * The raw query; getView splits it on whitespace and highlights each non-empty token on its
     * own.
     */
    private String search;
    /**
     * Picks the heading and tap action. 0 and 3 open as "bookContent" (3 with the footnote
     * heading), 1 as "bookClass", 2 as "bookIntro", and 4 picks one of these per position from
     * length. Any other value shows only the body and ignores taps apart from resetting the click
     * timer.
     */
    private int type;
    private TextView bottom_title;
    private RelativeLayout float_bar;
    /**
     * Indexed by data column 1 minus one; column 3 feeds the list heading and column 2 the saved
     * title, with double quotes stripped in both.
     */
    private ArrayList<ArrayList<String>> title;
    /**
     * One row per list position, parallel to content. Columns 1 and 2 are parsed as one-based
     * integers; columns 3 to 6 are used as plain strings.
     */
    private ArrayList<ArrayList<String>> data;
    /**
     * Read only for type 4: four cumulative end positions. For example, [2,5,9,10] makes positions
     * 0–1 intro, 2–4 class, 5–8 content and 9 footnote.
     */
    private ArrayList<Integer> length;
    /**
     * Also the backing list given to ArrayAdapter, so the row count follows its size, and data
     * must have at least as many rows.
     */
    private ArrayList<String> content;
    private long lastClickTime;
    /**
     * Bound to the main looper so the delayed float bar change runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    SearchListViewAdapter(Context context, ListView search_result,
                          String search, int type, ArrayList<String> content,
                          ArrayList<ArrayList<String>> title,
                          ArrayList<ArrayList<String>> data,ArrayList<Integer> length,
                          TextView bottom_title, RelativeLayout float_bar){
        // Passing content to the superclass is what makes the adapter's count and getItem follow
        // that list.
        super(context, R.layout.search_listview_adapter,
                content);
        this.context = context;
        this.search = search;
        this.type = type;
        this.content = content;
        this.title = title;
        this.data = data;
        this.length = length;
        this.bottom_title = bottom_title;
        this.float_bar = float_bar;
        // The ListView is used only to register this listener and is not kept.
        search_result.setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View v;
        ViewHolder viewHolder = new ViewHolder();

        // Only a freshly inflated row looks up its two TextViews; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null){
            v = View.inflate(context,R.layout.search_listview_adapter, null);
            viewHolder.content_title = v.findViewById(R.id.content_title);
            viewHolder.content = v.findViewById(R.id.content);
            v.setTag(viewHolder);
        }
        else{
            v = convertView;
            viewHolder = (ViewHolder)v.getTag();
        }

        switch (type){
            case 0:
                // Content heading: book name from title column 3, then data columns 2 and 3 filled
                // into bookmark_title_content.
                viewHolder.content_title.setText(
                        context.getString(R.string.bookmark_title_content,
                        title.get(Integer.parseInt(data.get(position).get(1)) - 1).get(3)
                                .replaceAll("\"", ""),
                        data.get(position).get(2),
                        data.get(position).get(3)));
                break;
            case 1:
                // Class and intro headings join the book name and the label with a literal space,
                // whereas type 4 uses the blank string resource.
                viewHolder.content_title.setText(
                        title.get(Integer.parseInt(data.get(position).get(1)) - 1).get(3)
                                .replaceAll("\"", "")
                                + " " + context.getString(R.string.bookClass));
                break;
            case 2:
                viewHolder.content_title.setText(
                        title.get(Integer.parseInt(data.get(position).get(1)) - 1).get(3)
                                .replaceAll("\"", "")
                                + " " + context.getString(R.string.bookIntro));
                break;
            case 3:
                // Same as the content heading, plus data column 6 for the footnote format.
                viewHolder.content_title.setText(
                        context.getString(R.string.bookmark_title_footnote,
                        title.get(Integer.parseInt(data.get(position).get(1)) - 1).get(3)
                                .replaceAll("\"", ""),
                        data.get(position).get(2),
                        data.get(position).get(3),
                        data.get(position).get(6)));
                break;
            case 4:
                // The ranges are half-open and, when length ascends, disjoint, so at most one of
                // these four blocks sets the heading.
                if (position < length.get(0) && position >= 0){
                    viewHolder.content_title.setText(
                            title.get(Integer.parseInt(data.get(position).get(1)) - 1).get(3)
                                    .replaceAll("\"", "")
                                    + context.getString(R.string.blank)
                                    + context.getString(R.string.bookIntro));
                }
                if (position < length.get(1) && position >= length.get(0)){
                    viewHolder.content_title.setText(
                            title.get(Integer.parseInt(data.get(position).get(1)) - 1).get(3)
                                    .replaceAll("\"", "")
                                    + context.getString(R.string.blank)
                                    + context.getString(R.string.bookClass));
                }
                if (position < length.get(2) && position >= length.get(1)){
                    viewHolder.content_title.setText(
                            context.getString(R.string.bookmark_title_content,
                            title.get(Integer.parseInt(data.get(position).get(1)) - 1).get(3)
                                    .replaceAll("\"", ""),
                            data.get(position).get(2),
                            data.get(position).get(3)));
                }
                if (position < length.get(3) && position >= length.get(2)){
                    viewHolder.content_title.setText(
                            context.getString(R.string.bookmark_title_footnote,
                            title.get(Integer.parseInt(data.get(position).get(1)) - 1).get(3)
                                    .replaceAll("\"", ""),
                            data.get(position).get(2),
                            data.get(position).get(3),
                            data.get(position).get(6)));
                }
                break;
        }

        // The heading just set is read back and post-processed, so the substitutions below apply
        // to every type.
        String content_title_text = viewHolder.content_title.getText().toString();
        if (content_title_text.contains(context.getString(R.string.replace_title))){
            content_title_text = content_title_text.replaceAll(
                    context.getString(R.string.replace_title),
                    context.getString(R.string.title));
            // The number after the tag is turned into that many poem_foot marks
            if (content_title_text.contains(context.getString(R.string.tag))){
                // i points one past the tag's start, so the tag is treated as one character and
                // kept. Everything after it must parse as an integer, or parseInt throws
                // NumberFormatException. For example, a heading ending in tag then "3" becomes the
                // tag followed by three poem_foot marks.
                int i = content_title_text.indexOf(context.getString(R.string.tag)) + 1;
                int number = Integer.parseInt(content_title_text.substring(i));
                StringBuilder str = new StringBuilder();
                for (int n = 0; n < number; n++){
                    str.append(context.getString(R.string.poem_foot));
                }
                // The digits are dropped and replaced by the marks built above.
                content_title_text = content_title_text.substring(0, i) + str;
            }
        }
        viewHolder.content_title.setText(content_title_text);

        // Highlight every occurrence of each search word
        SpannableStringBuilder style = new SpannableStringBuilder();
        // string is cut shorter while searching and restored after each word, so every word is
        // searched over the full body.
        String string = content.get(position);
        style.append(string);
        // Leading whitespace gives an empty first token. Skipping it matters, because contains("")
        // is always true and the loop below would never end.
        for (String word : search.split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            // offset is how much of the original text has already been cut off, so index plus
            // offset is the match's position in style.
            int offset = 0;
            while (string.contains(word)) {
                // Trace for body "abcab" and word "ab": first span 0–2, offset becomes 2, rest
                // "cab"; the next match is at 1, so the span is 3–5, offset becomes 5, rest is
                // empty and the loop stops.
                style.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "main_color")),
                        string.indexOf(word) + offset,
                        string.indexOf(word) + offset + word.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Advancing past the whole match means overlapping matches are not colored; "aa"
                // in "aaa" gives one span.
                offset += string.indexOf(word) + word.length();
                string = string.substring(string.indexOf(word) + word.length());
            }

            string = content.get(position);
        }

        // Runs after highlighting. SpannableStringBuilder.replace shifts existing spans when a
        // one-character marker becomes two newlines, so the colors stay on their words. Each pass
        // replaces the first marker left.
        while (style.toString().contains(context.getString(R.string.paragraph))){
            if (style.toString().contains(context.getString(R.string.paragraph))){
                style = style.replace(
                        style.toString().indexOf(context.getString(R.string.paragraph)),
                        style.toString().indexOf(context.getString(R.string.paragraph)) + 1,
                        "\n\n");
            }
        }
        viewHolder.content.setText(style);

        // Even and odd positions get the "choose" and "no_choose" theme colors, in turn.
        if (position % 2 == 0){
            v.setBackgroundColor(
                    MyTool.getThemeColor(context,"choose"));
        }
        else{
            v.setBackgroundColor(
                    MyTool.getThemeColor(context,"no_choose"));
        }
        return v;
    }

    /**
     * Each branch follows the same order: turn the one-based data columns into zero-based
     * positions, save state through MySave, schedule the float bar, copy the saved title into
     * bottom_title, record history where it applies, set the static hand-off field, and show the
     * sheet.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks within Config.DELAY_TIME of the last handled click are ignored. lastClickTime starts at
        // 0 and is only updated at the end of a handled click.
        if (SystemClock.elapsedRealtime() - lastClickTime < Config.DELAY_TIME) {
            return;
        }
        if (type == 0) {
            // Columns 1 and 2 are one-based, so both are reduced by one here and raised again when
            // written to history.
            int groupPosition = Integer.parseInt(data.get(position).get(1)) - 1;
            int childPosition = Integer.parseInt(data.get(position).get(2)) - 1;
            // The click flag is set for content, class and footnote taps but not for intro taps.
            MySave.setClick(context, true);
            MySave.setGroupPosition(context, groupPosition);
            MySave.setChildPosition(context, childPosition);
            MySave.setType(context, "bookContent");

            // Books below 4 use the localized chapter or poem format with no separator; any other
            // book uses chapter_number_en after a space.
            if (MySave.getSelectBook(context) < 4) {
                // Group index 18 uses poem_number instead of chapter_number.
                if (groupPosition == 18) {
                    MySave.setTitle(context, title.get(groupPosition).get(2).replaceAll("\"", "")
                            + context.getString(R.string.poem_number, childPosition + 1));
                } else {
                    MySave.setTitle(context, title.get(groupPosition).get(2).replaceAll("\"", "")
                            + context.getString(R.string.chapter_number, childPosition + 1));
                }
            } else {
                MySave.setTitle(context,
                        title.get(groupPosition).get(2).replaceAll("\"", "") + " "
                                + context.getString(R.string.chapter_number_en, childPosition + 1));
            }

            // The float bar appears 444 ms after the tap, by which time the code below has already
            // asked for the sheet to be shown.
            handler.postDelayed(() -> float_bar.setVisibility(View.VISIBLE), 444L);

            // The label is taken back from MySave, so it always matches the title just saved.
            bottom_title.setText(MySave.getTitle(context));

            // A helper is opened and closed for each tap. The last argument of addHistory is 0 for
            // content here, 1 for class and 2 for intro, and deleteRepeatHistory runs after each
            // insert.
            BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(context);
            bookmarkSQLHelper.addHistory(MySave.getSelectBook(context), groupPosition + 1, childPosition + 1, MyTool.getToday(), 0);
            bookmarkSQLHelper.deleteRepeatHistory();
            bookmarkSQLHelper.close();

            // Builds columns 2, 3 and 4 joined by "+"; for book 4, a literal "0" takes the place
            // of column 4.
            if (MySave.getSelectBook(context) == 4) {
                BottomSheetFragment.clickContent = data.get(position).get(2) + "+" + data.get(position).get(3) + "+" + "0";
            } else {
                BottomSheetFragment.clickContent = data.get(position).get(2) + "+" + data.get(position).get(3) + "+" + data.get(position).get(4);
            }

            ViewPagerBottomSheet bottomSheetDialogFragment = new ViewPagerBottomSheet();
            // getTag() on a fragment that is not yet added returns null, so the sheet is shown
            // without a tag.
            bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        }
        else if (type == 1) {
            // A class tap has no chapter, so history gets 0 in that slot.
            int groupPosition = Integer.parseInt(data.get(position).get(1)) - 1;

            MySave.setClick(context, true);
            MySave.setGroupPosition(context, groupPosition);
            MySave.setType(context, "bookClass");
            MySave.setTitle(context, title.get(groupPosition).get(2).replaceAll("\"", "")
                    + context.getString(R.string.blank) + context.getString(R.string.bookClass));

            handler.postDelayed(() -> float_bar.setVisibility(View.VISIBLE),
                    444L);

            bottom_title.setText(MySave.getTitle(context));

            BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(context);
            bookmarkSQLHelper.addHistory(MySave.getSelectBook(context), groupPosition + 1, 0,
                    MyTool.getToday(), 1);
            bookmarkSQLHelper.deleteRepeatHistory();
            bookmarkSQLHelper.close();

            // Column 5 of the row is handed over as the class selection before the sheet is shown.
            BottomSheetFragment.clickClass = data.get(position).get(5);

            ViewPagerBottomSheet bottomSheetDialogFragment = new ViewPagerBottomSheet();
            bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        }
        else if (type == 2) {
            // Intro taps save neither a child position nor the click flag.
            int groupPosition = Integer.parseInt(data.get(position).get(1)) - 1;

            MySave.setType(context, "bookIntro");
            MySave.setGroupPosition(context, groupPosition);
            MySave.setTitle(context, title.get(groupPosition).get(2).replaceAll("\"", "")
                    + context.getString(R.string.blank) + context.getString(R.string.bookIntro));

            handler.postDelayed(() -> float_bar.setVisibility(View.VISIBLE),
                    444L);
            bottom_title.setText(MySave.getTitle(context));

            BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(context);
            bookmarkSQLHelper.addHistory(MySave.getSelectBook(context), groupPosition + 1, 0,
                    MyTool.getToday(), 2);
            bookmarkSQLHelper.deleteRepeatHistory();
            bookmarkSQLHelper.close();

            ViewPagerBottomSheet bottomSheetDialogFragment = new ViewPagerBottomSheet();
            bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        }
        else if (type == 3) {
            int groupPosition = Integer.parseInt(data.get(position).get(1)) - 1;
            int childPosition = Integer.parseInt(data.get(position).get(2)) - 1;

            MySave.setClick(context, true);
            MySave.setGroupPosition(context, groupPosition);
            MySave.setChildPosition(context, childPosition);
            MySave.setType(context, "bookContent");

            // Footnote clicks, like content clicks, use poem_number for group 18. No history entry
            // is written for them.
            if (MySave.getSelectBook(context) < 4) {
                MySave.setTitle(context, title.get(groupPosition).get(2).replaceAll("\"", "")
                        + context.getString(groupPosition == 18 ? R.string.poem_number : R.string.chapter_number, childPosition + 1));
            } else {
                MySave.setTitle(context,
                        title.get(groupPosition).get(2).replaceAll("\"", "") + " "
                                + context.getString(R.string.chapter_number_en, childPosition + 1));
            }

            handler.postDelayed(() -> float_bar.setVisibility(View.VISIBLE),
                    444L);
            bottom_title.setText(MySave.getTitle(context));

            // A copy of the row is handed over, so later changes to data do not reach the sheet.
            ViewPagerBottomSheet.clickFootnote = new ArrayList<>(data.get(position));

            ViewPagerBottomSheet bottomSheetDialogFragment = new ViewPagerBottomSheet();
            bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        }
        else if (type == 4) {
            // Each range repeats the matching single-type branch above: intro, class, content,
            // then footnote.
            if (position < length.get(0) && position >= 0) {
                int groupPosition = Integer.parseInt(data.get(position).get(1)) - 1;

                MySave.setType(context, "bookIntro");
                MySave.setGroupPosition(context, groupPosition);
                MySave.setTitle(context, title.get(groupPosition).get(2).replaceAll("\"", "")
                        + context.getString(R.string.blank) + context.getString(R.string.bookIntro));

                handler.postDelayed(() -> float_bar.setVisibility(View.VISIBLE),
                        444L);
                bottom_title.setText(MySave.getTitle(context));

                BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(context);
                bookmarkSQLHelper.addHistory(MySave.getSelectBook(context), groupPosition + 1, 0,
                        MyTool.getToday(), 2);
                bookmarkSQLHelper.deleteRepeatHistory();
                bookmarkSQLHelper.close();

                ViewPagerBottomSheet bottomSheetDialogFragment = new ViewPagerBottomSheet();
                bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }

            if (position < length.get(1) && position >= length.get(0)) {
                int groupPosition = Integer.parseInt(data.get(position).get(1)) - 1;

                MySave.setClick(context, true);
                MySave.setGroupPosition(context, groupPosition);
                MySave.setType(context, "bookClass");
                MySave.setTitle(context, title.get(groupPosition).get(2).replaceAll("\"", "")
                        + context.getString(R.string.blank) + context.getString(R.string.bookClass));

                handler.postDelayed(() -> float_bar.setVisibility(View.VISIBLE),
                        444L);

                bottom_title.setText(MySave.getTitle(context));

                BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(context);
                bookmarkSQLHelper.addHistory(MySave.getSelectBook(context), groupPosition + 1, 0,
                        MyTool.getToday(), 1);
                bookmarkSQLHelper.deleteRepeatHistory();
                bookmarkSQLHelper.close();

                BottomSheetFragment.clickClass = data.get(position).get(5);

                ViewPagerBottomSheet bottomSheetDialogFragment = new ViewPagerBottomSheet();
                bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }

            // Content range of the mixed list; same steps as type 0, including the history entry
            // and clickContent.
            if (position < length.get(2) && position >= length.get(1)) {
                int groupPosition = Integer.parseInt(data.get(position).get(1)) - 1;
                int childPosition = Integer.parseInt(data.get(position).get(2)) - 1;
                MySave.setClick(context, true);
                MySave.setGroupPosition(context, groupPosition);
                MySave.setChildPosition(context, childPosition);
                MySave.setType(context, "bookContent");

                if (MySave.getSelectBook(context) < 4) {
                    MySave.setTitle(context, title.get(groupPosition).get(2).replaceAll("\"", "")
                            + context.getString(groupPosition == 18 ? R.string.poem_number : R.string.chapter_number, childPosition + 1));
                } else {
                    MySave.setTitle(context,
                            title.get(groupPosition).get(2).replaceAll("\"", "") + " "
                                    + context.getString(R.string.chapter_number_en, childPosition + 1));
                }

                handler.postDelayed(() -> float_bar.setVisibility(View.VISIBLE),
                        444L);

                bottom_title.setText(MySave.getTitle(context));

                BookmarkSQLHelper bookmarkSQLHelper = new BookmarkSQLHelper(context);
                bookmarkSQLHelper.addHistory(MySave.getSelectBook(context), groupPosition + 1, childPosition + 1, MyTool.getToday(), 0);
                bookmarkSQLHelper.deleteRepeatHistory();
                bookmarkSQLHelper.close();

                if (MySave.getSelectBook(context) == 4) {
                    BottomSheetFragment.clickContent = data.get(position).get(2) + "+" + data.get(position).get(3) + "+" + "0";
                } else {
                    BottomSheetFragment.clickContent = data.get(position).get(2) + "+" + data.get(position).get(3) + "+" + data.get(position).get(4);
                }

                ViewPagerBottomSheet bottomSheetDialogFragment = new ViewPagerBottomSheet();
                bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }

            // Footnote range of the mixed list; same steps as type 3, with no history entry.
            if (position < length.get(3) && position >= length.get(2)) {
                int groupPosition = Integer.parseInt(data.get(position).get(1)) - 1;
                int childPosition = Integer.parseInt(data.get(position).get(2)) - 1;
                MySave.setClick(context, true);
                MySave.setGroupPosition(context, groupPosition);
                MySave.setChildPosition(context, childPosition);
                MySave.setType(context, "bookContent");

                if (MySave.getSelectBook(context) < 4) {
                    MySave.setTitle(context, title.get(groupPosition).get(2).replaceAll("\"", "")
                            + context.getString(groupPosition == 18 ? R.string.poem_number : R.string.chapter_number, childPosition + 1));
                } else {
                    MySave.setTitle(context,
                            title.get(groupPosition).get(2).replaceAll("\"", "") + " "
                                    + context.getString(R.string.chapter_number_en, childPosition + 1));
                }

                handler.postDelayed(() -> float_bar.setVisibility(View.VISIBLE),
                        444L);
                bottom_title.setText(MySave.getTitle(context));

                ViewPagerBottomSheet.clickFootnote = new ArrayList<>(data.get(position));

                ViewPagerBottomSheet bottomSheetDialogFragment = new ViewPagerBottomSheet();
                bottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
        }
        // Updated after every tap that passes the guard, including one that matched no branch.
        lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Caches the row's heading and body views in the row's tag, so getView skips findViewById on
     * recycled rows.
     */
    private class ViewHolder{
        TextView content_title;
        TextView content;
    }
}
