/*
 * Turns one list of strings into the rows of a SectionIndexerListView, and renders verse pages,
 * classification pages and book introductions. Whether class_index and content_index are null,
 * together with the type string, decides how getView lays out each row: headers, verses with
 * chapter labels and bookmarks, tappable superscript footnote markers, or indented class and intro
 * entries. Click and long-click handlers either toggle a multi-select mode that keeps the static
 * save lists of ViewPagerBottomSheet in step, or write new navigation state into MySave and
 * BottomSheetFragment statics and show a fresh ViewPagerBottomSheet. Footnote and intro spans
 * start FootNoteViewPagerActivity, BeadActivity or QuoteActivity with parallel lists built from
 * content_index, contentNumber and footNoteIndex. getSections must run before
 * getPositionForSection, because both methods share the section list for fast scrolling.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;
import ted.android.bibleread.tool.TextViewFixTouch;

/**
 * Acts as the ArrayAdapter over content and also serves as the fast-scroll SectionIndexer for the
 * same list.
 */
public class ListViewAdapter extends ArrayAdapter<String> implements SectionIndexer {

    /**
     * Filled once from the database by getTitle on the first bind, then indexed by group position
     * in getPositionForSection.
     */
    private ArrayList<String> title = new ArrayList<>();
    /**
     * content is also the ArrayAdapter's backing list, so every row position indexes it.
     * contentNumber is parallel to content_index and holds '+'-joined keys whose second field is
     * read as the row label. getBookmark holds the keys that count as bookmarked and is swapped by
     * refresh.
     */
    private ArrayList<String> content, getBookmark, contentNumber;
    /**
     * class_index lists the positions of header rows and content_index the positions of verse
     * rows. The i-th entry of content_index matches contentNumber.get(i) and footNoteIndex.get(i).
     * level holds heading depths, where values below 3 are drawn bold. levelIndex lists the row
     * positions used as bookClass sections. Any of these lists may be null.
     */
    private ArrayList<Integer> class_index, content_index, level, levelIndex;
    /**
     * For each verse i, holds the character offsets of its footnote markers in the unmodified
     * verse text.
     */
    private ArrayList<ArrayList<Integer>> footNoteIndex;
    /**
     * Filled by getSections and read by getPositionForSection, so it is only valid after a
     * getSections call.
     */
    private ArrayList<Integer> section = new ArrayList<>();
    private Context context;
    private Dialog dialog;
    private SectionIndexerListView listView;
    private BottomSheetFragment fragment;
    /**
     * Timestamps of the last class click and content click, used to drop taps that come within
     * Config.DELAY_TIME.
     */
    private long classClick, contentClick;
    /**
     * Bounds in pixels on the scaled text size, that is default size times scale, checked in
     * onScale.
     */
    private float MAX = 200, MIN = 20;
    /**
     * Created without a looper argument, so it posts to the thread that built the adapter. It runs
     * the delayed dialog dismiss, the toast cancel and the removal of highlights.
     */
    private Handler handler = new Handler();
    private ScaleGestureDetector detector;
    /**
     * Holds "bookContent", "bookClass" or "bookIntro" and selects the branch in getView,
     * getSections and getPositionForSection.
     */
    private String type;

    ListViewAdapter(Context context, ArrayList<String> content, ArrayList<Integer> class_index, ArrayList<Integer> content_index,
                    ArrayList<String> contentNumber, ArrayList<ArrayList<Integer>> footNoteIndex, ArrayList<Integer> level, Dialog dialog,
                    SectionIndexerListView listView, BottomSheetFragment fragment, ArrayList<String> getBookmark, ArrayList<Integer> levelIndex, String type) {
        // Passing content to super makes getCount and getItem follow this same list, so positions
        // in getView index content directly.
        super(context, R.layout.listview_adapter, content);
        this.context = context;
        this.content = content;
        this.class_index = class_index;
        this.content_index = content_index;
        this.contentNumber = contentNumber;
        this.footNoteIndex = footNoteIndex;
        this.level = level;
        this.dialog = dialog;
        this.listView = listView;
        this.fragment = fragment;
        this.getBookmark = getBookmark;
        this.levelIndex = levelIndex;
        this.type = type;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Uses the standard view-holder pattern: on first inflation the child views are looked up
        // once and stored in the tag, and recycled views read them back.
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

        // Both calls run on every bind. getTitle queries only while title is empty, and preClick
        // acts only while a pending footnote or bead selection exists, clearing it once consumed.
        getTitle();
        preClick();
        // The size is in raw pixels, default size times the saved scale: for example 40 times 1.5
        // gives 60 px. The title label uses the same size so both stay aligned.
        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context) * MySave.getScale(context));
        holder.content_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context) * MySave.getScale(context));
        // Plain text goes in first because getBlankTitle and setTextBold read the TextView's
        // current text to build their spans.
        holder.content.setText(content.get(position));

        // Reinstalls the pinch listener and rebuilds the scale detector on every bind.
        setScale();

        // Only styles "1", "2" and "4" recolour the divider. Any other value leaves whatever
        // colour the view already has.
        switch (MySave.getChangeStyle(context)) {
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

        // A non-null class_index means this page mixes header rows into the verse list. The loop
        // checks whether this position is one of those headers and stops at the first match.
        if (class_index != null) {
            for (int i = 0; i < class_index.size(); i++) {
                if (position == class_index.get(i)) {
                    holder.bookmark.setVisibility(View.GONE);
                    holder.content_title.setText("");

                    if (!MySave.getChangeStyle(context).equals("4")) {
                        // Style "4" uses the unselected background for headers. Every other style
                        // uses the chosen colour.
                        convertView.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
                    } else {
                        convertView.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));
                    }

                    holder.content.setTextColor(MyTool.getThemeColor(context, "main_color"));
                    holder.content.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    // setTextBold receives i, the header's ordinal in class_index, so level is
                    // looked up by that ordinal here rather than by row position.
                    setTextBold(holder.content, i);

                    // Consecutive class headers share one block without a divider
                    if (position != 0 && i != 0 && position - 1 == class_index.get(i - 1)) {
                        // For example, with class_index [3, 4], row 4 has i = 1 and its previous
                        // header sits at 3. The divider is hidden and the top padding is zero, so
                        // the two headers read as one block.
                        holder.divider.setVisibility(View.GONE);
                        holder.content.setPadding(holder.content.getPaddingStart(), 0, holder.content.getPaddingEnd(), holder.content.getPaddingBottom());
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                        // The top padding is 16 dp converted to pixels with the device density,
                        // for example 32 px at density 2.
                        holder.content.setPadding(holder.content.getPaddingStart(), (int) (16 * MyTool.getDeviceDensity(context)), holder.content.getPaddingEnd(), holder.content.getPaddingBottom());
                    }
                    break;
                }
            }
        } else if (type.equals("bookClass")) {
            String content_ = content.get(position);
            // Takes the last token, meaning everything after the last R.string.blank, which is
            // checked below for a number to colour.
            String getBookNumber = content_.substring(content_.lastIndexOf(context.getString(R.string.blank)) + 1);
            SpannableStringBuilder builder = new SpannableStringBuilder(content_);
            // The first line keeps a zero indent and later lines indent by the measured width of
            // the leading blanks plus the first word, so wrapped text lines up under the entry
            // text.
            builder.setSpan(new LeadingMarginSpan.Standard(0, getTextWidth(holder.content, getBlankTitle(holder.content, position))), 0,
                    content_.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // The colour applies only when the trailing token holds a digit or '*'. When it holds
            // a closing bracket, the colour stops just before the bracket so the bracket keeps the
            // normal colour.
            if (checkNumber(getBookNumber)) {
                if (getBookNumber.contains(context.getString(R.string.bracket_right))) {
                    builder.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "main_color")),
                            content_.lastIndexOf(context.getString(R.string.blank)) + 1, content_.lastIndexOf(context.getString(R.string.bracket_right)),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "main_color")),
                            content_.lastIndexOf(context.getString(R.string.blank)) + 1, content_.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // Here level is indexed by row position, and depths 0 to 2 are bold.
            if (level != null && level.size() > 0 && level.get(position) < 3) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, content_.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            holder.content.setText(builder);
            // updateBackground runs after setText so that, in style "4", the white or black text
            // colour for checked rows wins.
            updateBackground(position, convertView, holder.content_title, holder.content);
            // These replace any click listeners left on a recycled view by an earlier bind.
            onClassLongClick(convertView, position);
            onClassClick(convertView, position);
        } else if (type.equals("bookIntro")) {
            // Only the first blank becomes a colon. Everything up to and including that colon is
            // coloured as the label.
            String content_ = content.get(position).replaceFirst(context.getString(R.string.blank), context.getString(R.string.colon));
            SpannableStringBuilder builder = new SpannableStringBuilder(content_);
            builder.setSpan(new LeadingMarginSpan.Standard(0, getTextWidth(holder.content, getBlankTitle(holder.content, position))), 0,
                    content_.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "main_color")), 0,
                    content_.indexOf(context.getString(R.string.colon)) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // Row 0 is the heading: it is bolded and gets no link spans.
            if (position == 0) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, content_.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // Row p maps to fragment.getIntro.get(p - 1) because row 0 is the heading. A link
            // belongs to this row when field 3 of the intro matches field 2 of the link.
            if (position != 0) {
                for (int i = 0; i < fragment.getIntroLink.size(); i++) {
                    if (fragment.getIntro.get(position - 1).get(3).equals(fragment.getIntroLink.get(i).get(2))) {
                        // The link's start is 1-based and its end is used as an exclusive end. For
                        // example, fields "5" and "8" give the span 4..8, which covers characters
                        // 5 to 8 counting from one.
                        int startIndex = Integer.parseInt(fragment.getIntroLink.get(i).get(3)) - 1;
                        int endIndex = Integer.parseInt(fragment.getIntroLink.get(i).get(4));
                        builder.setSpan(new IntroClickableSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }

            // A link movement method is needed before ClickableSpans receive taps. The same is set
            // on verse rows that carry footnotes.
            holder.content.setMovementMethod(TextViewFixTouch.LocalLinkMovementMethod.getInstance());
            holder.content.setText(builder);
            updateBackground(position, convertView, holder.content_title, holder.content);
            onClassLongClick(convertView, position);
            onClassClick(convertView, position);
        }

        // A non-null content_index marks a verse page. Click and long-click are attached to every
        // row and test the position themselves, so header rows on such a page get these handlers
        // too.
        if (content_index != null) {
            onClick(convertView, position);
            onLongClick(convertView, position);

            for (int i = 0; i < content_index.size(); i++) {
                if (position == content_index.get(i)) {

                    // INVISIBLE rather than GONE keeps the icon's space, so bookmarked and plain
                    // verses start at the same indent.
                    if (updateBookmark(i)) {
                        holder.bookmark.setVisibility(View.VISIBLE);
                    } else {
                        holder.bookmark.setVisibility(View.INVISIBLE);
                    }

                    holder.divider.setVisibility(View.VISIBLE);
                    holder.content.setPadding(holder.content.getPaddingStart(), (int) (16 * MyTool.getDeviceDensity(context)), holder.content.getPaddingEnd(), holder.content.getPaddingBottom());
                    // The second '+' field of the verse key is the row label. For example, key
                    // "1+3+2" gives "3".
                    String chapter = contentNumber.get(i).split("\\+")[1];

                    // A "0" label is never shown. Otherwise only the first of a run of verses with
                    // the same label shows it: after "1+3+1", the row "1+3+2" gets an empty title.
                    if (!chapter.equals("0")) {
                        if (i != 0 && contentNumber.get(i - 1).split("\\+")[1].equals(chapter)) {
                            holder.content_title.setText("");
                        } else {
                            holder.content_title.setText(chapter);
                        }
                    } else {
                        holder.content_title.setText("");
                    }

                    // Resets colour and gravity that a recycled header row may have left behind.
                    holder.content.setTextColor(MyTool.getThemeColor(context, "black"));
                    holder.content.setGravity(Gravity.START);
                    // Runs after the colour reset so a checked row's highlight colours apply last.
                    updateBackground(position, convertView, holder.content_title, holder.content);

                    if (footNoteIndex != null && footNoteIndex.size() > 0) {
                        // The builder restarts from the raw verse text because the footNoteIndex
                        // offsets refer to the unmodified string.
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(content.get(position));
                        // Counts extra characters already inserted by earlier digit expansions in
                        // this verse. Later offsets are shifted by it so they still land on their
                        // markers.
                        int space = 0;

                        for (int j = 0; j < footNoteIndex.get(i).size(); j++) {
                            int startPosition = footNoteIndex.get(i).get(j);

                            // The digit expansion applies only on rows that show no chapter
                            // number, and only on this page's own book when it is group 18. Every
                            // other row goes through the plain superscript path.
                            if (holder.content_title.getText().toString().isEmpty()
                                    && fragment.groupPosition - 1 == 18) {
                                // Reads the one-character marker at its original offset shifted by
                                // the characters inserted so far.
                                int start = (startPosition + space);
                                int end = (startPosition + 1 + space);
                                String temp_number = builder.subSequence(start, end).toString();

                                // A digit marker is expanded into that many poem foot symbols
                                if (temp_number.matches("[0-9]")) {
                                    int num = Integer.parseInt(temp_number);
                                    StringBuilder poem = new StringBuilder();

                                    for (int k = 0; k < num; k++) {
                                        poem.append(context.getString(R.string.poem_foot));
                                    }

                                    // For example, marker "3" at offset 10 becomes three poem foot
                                    // symbols at 10..13.
                                    builder.replace(start, end, poem);

                                    // After a marker "3", space grows by 2, so a marker originally
                                    // at 20 is now read at 22.
                                    if (num > 1) {
                                        space += (num - 1);
                                    }

                                    // The range is computed after space was updated, so it covers
                                    // exactly the inserted symbols. With offset 10, num 3 and
                                    // space now 2, it gives 10..13, and with num 1 it gives
                                    // 10..11.
                                    replaceSuper(builder, (startPosition + space) - (num - 1), (startPosition + 1 + space));
                                    builder.setSpan(new MyClickableSpan(i), (startPosition + space) - (num - 1), (startPosition + 1 + space),
                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                } else {
                                    // Any non-digit marker in this mode is converted and linked as
                                    // a single character.
                                    replaceSuper(builder, start, end);
                                    builder.setSpan(new MyClickableSpan(i), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            } else {
                                // The BottomSheetFragment statics FootNote and Bead decide how
                                // long each marker is. Only with footnotes on and beads off is the
                                // whole label taken as one span.
                                if (BottomSheetFragment.FootNote && !BottomSheetFragment.Bead) {
                                    // A marker is as long as its label, so label 10 covers
                                    // startPosition..startPosition + 2.
                                    int end = startPosition + fragment.footArray.get(i).get(j).length();
                                    replaceSuper(builder, startPosition, end);
                                    builder.setSpan(new MyClickableSpan(i), startPosition, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                } else {
                                    // Collects the labels that are not a single lowercase letter.
                                    // Only their count is used, in the test below.
                                    ArrayList<String> footnote = new ArrayList<>();

                                    for (String temp : fragment.footArray.get(i)) {
                                        if (!temp.matches("[a-z]")) {
                                            footnote.add(temp);
                                        }
                                    }

                                    String temp = fragment.footArray.get(i).get(j);

                                    // With fewer than 9 such labels, a multi-character label is
                                    // split into single characters, and each one is converted and
                                    // linked on its own. Otherwise the whole label becomes one
                                    // superscript span.
                                    if (footnote.size() < 9 && temp.length() > 1) {
                                        for (int k = 0; k < temp.length(); k++) {
                                            replaceSuper(builder, startPosition + k, startPosition + k + 1);
                                            builder.setSpan(new MyClickableSpan(i), startPosition + k, startPosition + k + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        }
                                    } else {
                                        // The end is the offset plus the label length. Because
                                        // replaceSuper swaps characters one for one, the offsets
                                        // stay valid for the next marker.
                                        int end = startPosition + temp.length();
                                        replaceSuper(builder, startPosition, end);
                                        builder.setSpan(new MyClickableSpan(i), startPosition, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                            }
                        }

                        holder.content.setMovementMethod(TextViewFixTouch.LocalLinkMovementMethod.getInstance());
                        // Setting the builder keeps the spans, which is what MyClickableSpan reads
                        // back on tap.
                        holder.content.setText(builder);
                    }
                }
            }
        } else {
            // Class and intro pages have no chapter labels or bookmarks, so both views are removed
            // from the layout.
            holder.bookmark.setVisibility(View.GONE);
            holder.content_title.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Replaces marker text in place with glyphs chosen by index from the superscript resource
     * strings. Each character maps to exactly one character, so the text length and all later
     * offsets are unchanged.
     */
    private void replaceSuper(SpannableStringBuilder builder, int start, int end) {
        String replaceNum = builder.subSequence(start, end).toString();

        // A digit d picks the character at index d of super_script_number. For example, "7" takes
        // index 7.
        if (replaceNum.matches("[0-9]")) {
            int num = Integer.parseInt(replaceNum);
            builder.replace(start, end, context.getString(R.string.super_script_number).substring(num, num + 1));
        } else if (replaceNum.matches("[a-z]")) {
            // Subtracting 96 maps 'a' (code 97) to 1 and 'z' to 26. The glyph at index k - 1 of
            // super_script_char is then used.
            int k = (replaceNum.charAt(0) - 96);
            builder.replace(start, end, context.getString(R.string.super_script_char).substring(k - 1, k));
        } else if (MyTool.haveNumber(replaceNum) && replaceNum.length() > 1) {
            try {
                if (Integer.parseInt(replaceNum) > 9) {
                    for (int k = 0; k < replaceNum.length(); k++) {
                        int num = Integer.parseInt(replaceNum.substring(k, k + 1));
                        builder.replace(start + k, start + k + 1, context.getString(R.string.super_script_number).substring(num, num + 1));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumes a footnote or bead selection stored elsewhere in the static lists of
     * ViewPagerBottomSheet. The footnote is checked first, and the bead only when no footnote is
     * pending. If no verse key matches, the selection stays and is tried again on the next bind.
     */
    private void preClick() {
        if (ViewPagerBottomSheet.clickFootnote.size() > 0 && contentNumber != null) {
            // Fields 2, 3 and 4 of the pending footnote are joined with '+' to rebuild a verse key
            // in the same format as contentNumber.
            String number = ViewPagerBottomSheet.clickFootnote.get(2) + "+"
                    + ViewPagerBottomSheet.clickFootnote.get(3) + "+" + ViewPagerBottomSheet.clickFootnote.get(4);

            for (int i = 0; i < contentNumber.size(); i++) {
                if (contentNumber.get(i).equals(number)) {
                    // i indexes contentNumber and j indexes content_index, so this relies on both
                    // lists being parallel. Only the matching verse gets the selected footnote
                    // number from field 6. Every other verse gets 0.
                    ArrayList<String> tempNumber = new ArrayList<>(contentNumber);
                    ArrayList<Integer> tempFootnote = new ArrayList<>();
                    ArrayList<String> tempContent = new ArrayList<>();
                    ArrayList<ArrayList<Integer>> tempIndex = new ArrayList<>(footNoteIndex);

                    for (int j = 0; j < content_index.size(); j++) {
                        tempContent.add(content.get(content_index.get(j)));

                        if (i == j) {
                            tempFootnote.add(Integer.parseInt(ViewPagerBottomSheet.clickFootnote.get(6)));
                        } else {
                            tempFootnote.add(0);
                        }
                    }

                    Intent intent = new Intent(context, FootNoteViewPagerActivity.class);
                    intent.putExtra("tempNumber", tempNumber);
                    intent.putExtra("tempFootnote", tempFootnote);
                    intent.putExtra("tempContent", tempContent);
                    intent.putExtra("tempIndex", tempIndex);
                    intent.putExtra("page", i);
                    intent.putExtra("footArray", fragment.footArray);
                    context.startActivity(intent);
                    // Clearing after the launch makes sure the many getView calls that follow do
                    // not open the activity again.
                    ViewPagerBottomSheet.clickFootnote.clear();
                    break;
                }
            }
        } else if (ViewPagerBottomSheet.clickBead.size() > 0 && contentNumber != null) {
            // A bead key uses fields 1, 2 and 3, one position earlier than the footnote fields.
            String number = ViewPagerBottomSheet.clickBead.get(1) + "+"
                    + ViewPagerBottomSheet.clickBead.get(2) + "+" + ViewPagerBottomSheet.clickBead.get(3);

            for (int i = 0; i < contentNumber.size(); i++) {
                if (contentNumber.get(i).equals(number)) {
                    ArrayList<String> tempNumber = new ArrayList<>(contentNumber);
                    ArrayList<String> tempBead = new ArrayList<>();
                    ArrayList<String> tempContent = new ArrayList<>();
                    ArrayList<ArrayList<Integer>> tempIndex = new ArrayList<>(footNoteIndex);

                    for (int j = 0; j < content_index.size(); j++) {
                        tempContent.add(content.get(content_index.get(j)));

                        // The matching verse gets the bead label from field 4. The others get an
                        // empty string.
                        if (i == j) {
                            tempBead.add(ViewPagerBottomSheet.clickBead.get(4));
                        } else {
                            tempBead.add("");
                        }
                    }

                    Intent intent = new Intent(context, BeadActivity.class);
                    intent.putExtra("tempNumber", tempNumber);
                    intent.putExtra("tempBead", tempBead);
                    intent.putExtra("tempContent", tempContent);
                    intent.putExtra("tempIndex", tempIndex);
                    intent.putExtra("page", i);
                    intent.putExtra("footArray", fragment.footArray);
                    context.startActivity(intent);
                    // Cleared for the same once-only reason as the footnote list above.
                    ViewPagerBottomSheet.clickBead.clear();
                    break;
                }
            }
        }
    }

    /**
     * Loads the titles once. The selected book's field 2 names the data to read, and field 2 of
     * each returned row, with double quotes removed, becomes a title.
     */
    private void getTitle() {
        if (title == null || title.size() == 0) {
            SQLHelper helper = new SQLHelper(context);
            ArrayList<ArrayList<String>> getTitle = helper.getData(helper.selectBook().get(MySave.getSelectBook(context)).get(2));

            for (int i = 0; i < getTitle.size(); i++) {
                title.add(getTitle.get(i).get(2).replaceAll("\"", ""));
            }

            helper.close();
        }
    }

    /**
     * Called on every bind, so the touch listener and detector are replaced each time.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setScale() {
        if (listView != null) {
            // Events with one pointer return false and go on to normal list scrolling and clicks.
            // Multi-finger events go to whichever detector is current when the event arrives.
            listView.setOnTouchListener((v, event) -> (event.getPointerCount() != 1 && detector.onTouchEvent(event)));

            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The clamp is checked before applying the new factor, so one step can
                    // overshoot and the next event pulls it back. With a default of 40 px, scale
                    // is reset to 5.0 above 200 px and to 0.5 below 20 px.
                    int default_size = MySave.getDefaultTextSize(context);

                    if (MySave.getScale(context) * default_size > MAX) {
                        MySave.setScale(context, MAX / default_size);
                        return false;
                    } else if (MySave.getScale(context) * default_size < MIN) {
                        MySave.setScale(context, MIN / default_size);
                        return false;
                    } else {
                        MySave.setScale(context, MySave.getScale(context) * detector.getScaleFactor());
                    }

                    // Shows the first three characters of the scale, for example "1.5" for 1.53,
                    // in large centred text, and cancels it after 50 ms so repeated toasts do not
                    // queue.
                    Toast toast = Toast.makeText(context, MySave.getScale(context).toString().substring(0, 3), Toast.LENGTH_SHORT);
                    ViewGroup toastView = (ViewGroup) toast.getView();
                    TextView messageTextView = (TextView) toastView.getChildAt(0);
                    messageTextView.setTextSize(30);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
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
                    // When the pinch ends, it finds the open ViewPagerBottomSheet by class name
                    // and reassigns each page's adapter. Every page then rebinds and reads the new
                    // size from MySave.
                    FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();

                    if (fragmentManager.getFragments().size() > 0) {
                        for (Fragment temp : fragmentManager.getFragments()) {
                            if (temp.getClass().getSimpleName().equals("ViewPagerBottomSheet")) {
                                for (BottomSheetFragment bottomFragment : ((ViewPagerBottomSheet) temp).viewList) {
                                    bottomFragment.listView.setAdapter(bottomFragment.adapter);
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles two separate things. A header tap outside multi-select jumps to the class view,
     * debounced by contentClick. In multi-select, a tap toggles a verse.
     */
    private void onClick(View convertView, int position) {
        convertView.setOnClickListener(v -> {
            if (class_index != null && listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                // Ignore repeated clicks within the delay window
                if (SystemClock.elapsedRealtime() - contentClick < Config.DELAY_TIME) {
                    return;
                }

                for (int i = 0; i < class_index.size(); i++) {
                    if (position == class_index.get(i)) {
                        String title = MySave.getTitle(context);
                        // Keeps the saved title up to and including its first blank, then appends
                        // the bookClass label.
                        String getTitle = title.substring(0, title.indexOf(context.getString(R.string.blank)) + 1);
                        MySave.setClick(context, true);
                        MySave.setType(context, "bookClass");
                        MySave.setTitle(context, getTitle + context.getString(R.string.bookClass));
                        fragment.stopPlayer(true);
                        // The new sheet is shown at once and the current dialog is dismissed 444
                        // ms later.
                        handler.postDelayed(dialog::dismiss, 444);
                        ViewPagerBottomSheet task = new ViewPagerBottomSheet();
                        task.show(((AppCompatActivity) context).getSupportFragmentManager(), task.getTag());
                        // These statics tell the new sheet which class to open and that the jump
                        // came from a content page.
                        BottomSheetFragment.clickClass = content.get(position);
                        BottomSheetFragment.ContentToClass = true;
                        break;
                    }
                }

                // Updated after any non-multi-select tap, header or not, so any second tap within
                // DELAY_TIME is ignored.
                contentClick = SystemClock.elapsedRealtime();
            }

            // Checked state and ViewPagerBottomSheet.save are toggled together by the verse key.
            // At zero checked items the mode is left and the bottom bar closed. isMulti is true
            // only for two or more.
            if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                for (int i = 0; i < content_index.size(); i++) {

                    if (position == content_index.get(i)) {

                        if (listView.isItemChecked(position)) {
                            listView.setItemChecked(position, false);
                            ViewPagerBottomSheet.save.remove(contentNumber.get(i));
                        } else {
                            listView.setItemChecked(position, true);
                            ViewPagerBottomSheet.save.add(contentNumber.get(i));
                        }

                        if (listView.getCheckedItemCount() == 0) {
                            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                            fragment.bottomIsOpen(false);
                            fragment.isMulti(false);
                        } else if (listView.getCheckedItemCount() == 1) {
                            fragment.isMulti(false);
                        } else if (listView.getCheckedItemCount() > 1) {
                            fragment.isMulti(true);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * A checked row gets the yellow background. Under style "4" its text turns white, and back to
     * black when unchecked.
     */
    private void updateBackground(int position, View convertView, TextView title, TextView content) {
        if (listView.isItemChecked(position)) {
            convertView.setBackgroundResource(R.color.yellow);

            if (MySave.getChangeStyle(context).equals("4")) {
                title.setTextColor(MyTool.getThemeColor(context, "white"));
                content.setTextColor(MyTool.getThemeColor(context, "white"));
            }
        } else {
            convertView.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));

            if (MySave.getChangeStyle(context).equals("4")) {
                title.setTextColor(MyTool.getThemeColor(context, "black"));
                content.setTextColor(MyTool.getThemeColor(context, "black"));
            }
        }
    }

    /**
     * Linear search: a verse counts as bookmarked when its contentNumber key appears in
     * getBookmark.
     */
    private Boolean updateBookmark(int i) {
        for (int j = 0; j < getBookmark.size(); j++) {
            if (contentNumber.get(i).equals(getBookmark.get(j))) {
                return true;
            }
        }

        return false;
    }

    /**
     * A long press on a verse enters CHOICE_MODE_MULTIPLE_MODAL the first time and opens the
     * fragment's bottom bar. Later long presses only toggle items.
     */
    private void onLongClick(View convertView, int position) {
        convertView.setOnLongClickListener(view -> {
            for (int i = 0; i < content_index.size(); i++) {

                if (position == content_index.get(i)) {
                    if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                        fragment.bottomIsOpen(true);
                        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                        // The listener's callbacks return false or do nothing, so selection is
                        // shown through fragment.bottomIsOpen and isMulti rather than through an
                        // action mode menu.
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
                    }

                    if (listView.isItemChecked(position)) {
                        listView.setItemChecked(position, false);
                        ViewPagerBottomSheet.save.remove(contentNumber.get(i));
                    } else {
                        listView.setItemChecked(position, true);
                        ViewPagerBottomSheet.save.add(contentNumber.get(i));
                    }
                    break;
                }
            }

            // The count check runs even when the pressed row is not a verse, so it still leaves
            // the mode if nothing is checked.
            if (listView.getCheckedItemCount() == 0) {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                fragment.bottomIsOpen(false);
                fragment.isMulti(false);
            } else if (listView.getCheckedItemCount() == 1) {
                fragment.isMulti(false);
            } else if (listView.getCheckedItemCount() > 1) {
                fragment.isMulti(true);
            }
            // Returning true consumes the long press, so the row's click listener does not fire as
            // well.
            return true;
        });
    }

    /**
     * The class-page version of the long press. It tracks the row text in
     * ViewPagerBottomSheet.save_class instead of verse keys, and never calls isMulti.
     */
    private void onClassLongClick(View convertView, int position) {
        convertView.setOnLongClickListener(v -> {
            if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                fragment.bottomIsOpen(true);
                listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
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
            }

            if (listView.isItemChecked(position)) {
                listView.setItemChecked(position, false);
                ViewPagerBottomSheet.save_class.remove(content.get(position));
            } else {
                listView.setItemChecked(position, true);
                ViewPagerBottomSheet.save_class.add(content.get(position));
            }

            if (listView.getCheckedItemCount() == 0) {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                fragment.bottomIsOpen(false);
            }
            return true;
        });
    }

    /**
     * Debounced by classClick. Outside multi-select, a bookClass tap looks up the first verse of
     * that class and opens it. A bookIntro tap does nothing. Inside multi-select, the tap toggles
     * the row like a long press.
     */
    private void onClassClick(View convertView, int position) {
        convertView.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - classClick < Config.DELAY_TIME) {
                return;
            }

            if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                if (type.equals("bookClass")) {
                    String clickClass_ = content.get(position);

                    // Removes every leading blank. Rows listed in special_index then get exactly
                    // one blank back, which keeps the text format the class lookup expects.
                    while (clickClass_.substring(0, 1).equals(context.getString(R.string.blank))) {
                        clickClass_ = clickClass_.replaceFirst(context.getString(R.string.blank), "");
                    }

                    boolean isSpecial = false;

                    for (int i : fragment.special_index) {
                        if (i == position) {
                            isSpecial = true;
                            break;
                        }
                    }

                    if (isSpecial) {
                        clickClass_ = context.getString(R.string.blank) + clickClass_;
                    }

                    BottomSheetFragment.clickClass = clickClass_;
                    BottomSheetFragment.ContentToClass = false;
                    SQLHelper helper = new SQLHelper(context);

                    // The query uses the selected book's field 6, the 1-based group position and
                    // the cleaned class text.
                    ArrayList<String> getContentNumber = helper.getClassNumber(helper.selectBook().get(MySave.getSelectBook(context)).get(6),
                            MySave.getGroupPosition(context) + 1, clickClass_);

                    helper.close();

                    // An empty result means no verse matched, and nothing happens besides the
                    // timestamp update.
                    if (getContentNumber.size() > 0) {
                        MySave.setClick(context, true);
                        MySave.setType(context, "bookContent");
                        // Field 6 of the result is 1-based and stored as a 0-based child position.
                        // Fields 6, 7 and 8 joined by '+' become the verse code the new sheet
                        // jumps to.
                        MySave.setChildPosition(context, Integer.parseInt(getContentNumber.get(6)) - 1);
                        MySave.setTitle(context, "");
                        BottomSheetFragment.code = getContentNumber.get(6) + "+" + getContentNumber.get(7) + "+" + getContentNumber.get(8);
                        fragment.stopPlayer(true);
                        handler.postDelayed(dialog::dismiss, 444);

                        ViewPagerBottomSheet task = new ViewPagerBottomSheet();
                        task.show(((AppCompatActivity) context).getSupportFragmentManager(), task.getTag());
                    }
                }
            } else {
                if (listView.isItemChecked(position)) {
                    listView.setItemChecked(position, false);
                    ViewPagerBottomSheet.save_class.remove(content.get(position));
                } else {
                    listView.setItemChecked(position, true);
                    ViewPagerBottomSheet.save_class.add(content.get(position));
                }

                if (listView.getCheckedItemCount() == 0) {
                    listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                    fragment.bottomIsOpen(false);
                }
            }
            // Set after every tap that passed the debounce, including multi-select toggles.
            classClick = SystemClock.elapsedRealtime();
        });
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    private class ViewHolder {
        ImageView bookmark;
        TextView content_title;
        TextViewFixTouch content;
        View divider;
    }

    /**
     * A tappable footnote marker. position is the verse's index in content_index and
     * contentNumber, not the list row, and it becomes the page the opened activity starts on.
     */
    private class MyClickableSpan extends ClickableSpan {
        int position;

        MyClickableSpan(int position) {
            this.position = position;
        }

        @Override
        public void onClick(@NonNull View view) {
            // Taps are ignored during multi-select so that row toggling is the only action.
            if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                TextView tv = (TextView) view;
                Spanned text = (Spanned) tv.getText();
                // The marker text is read back from the TextView's spans at tap time.
                String foot = text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)).toString();

                // A run of poem foot symbols is turned into its count. For example, three symbols
                // give "3".
                if (foot.contains(context.getString(R.string.poem_foot))) {
                    foot = Integer.toString(foot.length());
                }

                // The highlight is applied to a copy, and the same span is removed one second
                // later to restore the text.
                SpannableStringBuilder builder = new SpannableStringBuilder(tv.getText());
                BackgroundColorSpan span = new BackgroundColorSpan(context.getResources().getColor(R.color.highlight));
                builder.setSpan(span, text.getSpanStart(this), text.getSpanEnd(this), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tv.setText(builder);
                handler.postDelayed(() -> {
                    builder.removeSpan(span);
                    tv.setText(builder);
                }, 1000);

                // A plain digit opens the footnote pager with that number at this verse and 0 at
                // all others.
                if (foot.matches("[0-9]")) {
                    ArrayList<String> tempNumber = new ArrayList<>(contentNumber);
                    ArrayList<Integer> tempFootnote = new ArrayList<>();
                    ArrayList<String> tempContent = new ArrayList<>();
                    ArrayList<ArrayList<Integer>> tempIndex = new ArrayList<>(footNoteIndex);

                    for (int i = 0; i < content_index.size(); i++) {
                        tempContent.add(content.get(content_index.get(i)));

                        if (position == i) {
                            tempFootnote.add(Integer.parseInt(foot));
                        } else {
                            tempFootnote.add(0);
                        }
                    }

                    Intent intent = new Intent(context, FootNoteViewPagerActivity.class);
                    intent.putExtra("tempNumber", tempNumber);
                    intent.putExtra("tempFootnote", tempFootnote);
                    intent.putExtra("tempContent", tempContent);
                    intent.putExtra("tempIndex", tempIndex);
                    intent.putExtra("page", position);
                    intent.putExtra("footArray", fragment.footArray);
                    context.startActivity(intent);
                } else if (foot.matches("[" + context.getString(R.string.super_script_number) + "]")) {
                    ArrayList<String> tempNumber = new ArrayList<>(contentNumber);
                    ArrayList<Integer> tempFootnote = new ArrayList<>();
                    ArrayList<String> tempContent = new ArrayList<>();
                    ArrayList<ArrayList<Integer>> tempIndex = new ArrayList<>(footNoteIndex);

                    for (int i = 0; i < content_index.size(); i++) {
                        tempContent.add(content.get(content_index.get(i)));

                        if (position == i) {
                            tempFootnote.add(Integer.parseInt(MyTool.toUpper(context, foot)));
                        } else {
                            tempFootnote.add(0);
                        }
                    }

                    Intent intent = new Intent(context, FootNoteViewPagerActivity.class);
                    intent.putExtra("tempNumber", tempNumber);
                    intent.putExtra("tempFootnote", tempFootnote);
                    intent.putExtra("tempContent", tempContent);
                    intent.putExtra("tempIndex", tempIndex);
                    intent.putExtra("page", position);
                    intent.putExtra("footArray", fragment.footArray);
                    context.startActivity(intent);
                } else if (foot.matches("[" + context.getString(R.string.super_script_char) + "]")) {
                    ArrayList<String> tempNumber = new ArrayList<>(contentNumber);
                    ArrayList<String> tempBead = new ArrayList<>();
                    ArrayList<String> tempContent = new ArrayList<>();
                    ArrayList<ArrayList<Integer>> tempIndex = new ArrayList<>(footNoteIndex);

                    for (int i = 0; i < content_index.size(); i++) {
                        tempContent.add(content.get(content_index.get(i)));

                        if (position == i) {
                            tempBead.add(MyTool.toUpper(context, foot));
                        } else {
                            tempBead.add("");
                        }
                    }

                    Intent intent = new Intent(context, BeadActivity.class);
                    intent.putExtra("tempNumber", tempNumber);
                    intent.putExtra("tempBead", tempBead);
                    intent.putExtra("tempContent", tempContent);
                    intent.putExtra("tempIndex", tempIndex);
                    intent.putExtra("page", position);
                    intent.putExtra("footArray", fragment.footArray);
                    context.startActivity(intent);
                } else {
                    // The remaining case is multi-character markers. Only those whose
                    // MyTool.toUpper result is longer than one character are treated as footnote
                    // numbers. Other single characters are ignored.
                    if (MyTool.toUpper(context, foot).length() > 1) {
                        ArrayList<String> tempNumber = new ArrayList<>(contentNumber);
                        ArrayList<Integer> tempFootnote = new ArrayList<>();
                        ArrayList<String> tempContent = new ArrayList<>();
                        ArrayList<ArrayList<Integer>> tempIndex = new ArrayList<>(footNoteIndex);

                        for (int i = 0; i < content_index.size(); i++) {
                            tempContent.add(content.get(content_index.get(i)));

                            if (position == i) {
                                tempFootnote.add(Integer.parseInt(MyTool.toUpper(context, foot)));
                            } else {
                                tempFootnote.add(0);
                            }
                        }

                        Intent intent = new Intent(context, FootNoteViewPagerActivity.class);
                        intent.putExtra("tempNumber", tempNumber);
                        intent.putExtra("tempFootnote", tempFootnote);
                        intent.putExtra("tempContent", tempContent);
                        intent.putExtra("tempIndex", tempIndex);
                        intent.putExtra("page", position);
                        intent.putExtra("footArray", fragment.footArray);
                        context.startActivity(intent);
                    }
                }
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Footnote markers are drawn red with no underline.
            ds.setColor(ContextCompat.getColor(context, R.color.red));
            ds.setUnderlineText(false);
        }
    }

    /**
     * A link inside an intro row. Tapping it opens QuoteActivity with the linked text.
     */
    private class IntroClickableSpan extends ClickableSpan {
        String content;

        @Override
        public void onClick(@NonNull View view) {
            TextView tv = (TextView) view;
            Spanned text = (Spanned) tv.getText();
            // The linked text is read back from this span's range at tap time and kept in the
            // content field.
            content = text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)).toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(tv.getText());
            BackgroundColorSpan span = new BackgroundColorSpan(context.getResources().getColor(R.color.highlight));
            builder.setSpan(span, text.getSpanStart(this), text.getSpanEnd(this), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // Unlike footnote spans, the highlight is shown even in multi-select mode. Only the
            // navigation below is skipped.
            tv.setText(builder);
            handler.postDelayed(() -> {
                builder.removeSpan(span);
                tv.setText(builder);
            }, 1000);

            if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                ArrayList<ArrayList<String>> introContent = new ArrayList<>();
                ArrayList<String> tempContent = new ArrayList<>();
                // A single 8-entry row: index 1 holds the 1-based group, indexes 2 to 4 hold "0",
                // and index 7 holds the linked text. The other entries are empty.
                tempContent.add("");
                tempContent.add(Integer.toString(MySave.getGroupPosition(context) + 1));
                tempContent.add("0");
                tempContent.add("0");
                tempContent.add("0");
                tempContent.add("");
                tempContent.add("");
                tempContent.add(content);
                introContent.add(tempContent);

                Intent intent = new Intent(context, QuoteActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("allBead", introContent);
                bundle.putInt("position", 0);
                bundle.putString("type", "intro");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Intro links use the theme's main colour with no underline.
            ds.setColor(MyTool.getThemeColor(context, "main_color"));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public Object[] getSections() {
        // The section list is rebuilt on every call.
        if (section.size() > 0) {
            section.clear();
        }

        ArrayList<String> list = new ArrayList<>();

        switch (type) {
            case "bookContent":
                // Every fifth verse ordinal (0, 5, 10, ...) starts a section. For 12 verses,
                // section is [0, 5, 10].
                for (int i = 0; i < content_index.size(); i++) {
                    if (i % 5 == 0) {
                        section.add(i);
                    }
                }
                break;

            case "bookClass":
                for (int i = 0; i < levelIndex.size(); i++) {
                    // Returns early, leaving section empty, with the first character of each
                    // levelIndex row as its label.
                    list.add(content.get(levelIndex.get(i)).substring(0, 1));
                }

                String[] list0 = new String[list.size()];

                for (int i = 0; i < list.size(); i++) {
                    list0[i] = list.get(i);
                }

                return list0;
            case "bookIntro":
                // The same every-fifth rule, counted over all rows.
                for (int i = 0; i < content.size(); i++) {
                    if (i % 5 == 0) {
                        section.add(i);
                    }
                }
                break;
        }

        String[] section_title = new String[section.size()];

        for (int i = 0; i < section.size(); i++) {
            // Only the first label is shifted by one, so [0, 5, 10] becomes "1", "5", "10". Any
            // other type gives an empty array.
            if (i == 0) {
                section_title[i] = Integer.toString(section.get(i) + 1);
            } else {
                section_title[i] = Integer.toString(section.get(i));
            }
        }

        return section_title;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Every case reads title by group position, so the titles must already be loaded by a
        // bind.
        String temp_title = title.get(MySave.getGroupPosition(context));

        switch (type) {
            case "bookContent":
                String event = temp_title + (MySave.getChildPosition(context) + 1);
                // Reports the jump through MyTool.sendEvent before looking up the position.
                MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.index), event);

                // Label "1" (section 0) looks for the verse whose second key field is 1. Other
                // labels look for a field equal to the section value, for example 5. The result is
                // one past that verse's row. If none matches, the result is 0.
                if (sectionIndex == 0) {
                    for (int i = 0; i < contentNumber.size(); i++) {
                        int number = Integer.parseInt(contentNumber.get(i).split("\\+")[1]);

                        if (section.get(sectionIndex) + 1 == number) {
                            return content_index.get(i) + 1;
                        }
                    }
                } else {
                    for (int i = 0; i < contentNumber.size(); i++) {
                        int number = Integer.parseInt(contentNumber.get(i).split("\\+")[1]);

                        if (section.get(sectionIndex) == number) {
                            return content_index.get(i) + 1;
                        }
                    }
                }

                return 0;
            case "bookClass":
                String event_class = temp_title + context.getString(R.string.bookClass);
                MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.index), event_class);

                // The section index is used directly as an index into levelIndex, matching the
                // one-to-one labels from getSections.
                return levelIndex.get(sectionIndex);
            case "bookIntro":
                if (sectionIndex == 0) {
                    return section.get(sectionIndex);
                } else {
                    // Section 0 maps to row 0. Later sections step back one, so section value 5
                    // gives row 4.
                    return section.get(sectionIndex) - 1;
                }
        }
        // Any other type maps a section to the same number as a position.
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Reports section 0 for every position.
        return 0;
    }

    void refresh(ArrayList<String> getBookmark) {
        // Swaps in the new bookmark keys and rebinds all rows so the icons update.
        this.getBookmark = getBookmark;
        notifyDataSetChanged();
    }

    /**
     * Builds the prefix whose width sets the hanging indent: all leading blanks, plus, for rows
     * not in special_index, the first word up to and including the next blank. For example, two
     * blanks then "3 Name" give two blanks plus "3 ". If there is no further blank, only the
     * leading blanks are used.
     */
    private String getBlankTitle(TextView content, int position) {
        String blank_string = "", title = content.getText().toString();
        boolean isSpecial = false;

        for (int i = 0; i < title.length(); i++) {
            if (title.substring(i, i + 1).equals(context.getString(R.string.blank))) {
                blank_string += title.substring(i, i + 1);
            } else {
                break;
            }
        }

        // The prefix is passed to replaceFirst as a regex. When there are no leading blanks, it is
        // empty and the text is unchanged.
        title = title.replaceFirst(blank_string, "");

        if (fragment.special_index.size() > 0) {
            for (int i : fragment.special_index) {
                if (i == position) {
                    isSpecial = true;
                    break;
                }
            }

            if (!isSpecial) {
                blank_string += title.substring(0, title.indexOf(context.getString(R.string.blank)) + 1);
            }
        } else {
            blank_string += title.substring(0, title.indexOf(context.getString(R.string.blank)) + 1);
        }

        return blank_string;
    }

    /**
     * Measures with a fresh TextPaint set only to the view's text size, giving the pixel width
     * used by LeadingMarginSpan.
     */
    private Integer getTextWidth(TextView textView, String text) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textView.getTextSize());
        return (int) paint.measureText(text);
    }

    private void setTextBold(TextView textView, int position) {
        String content = textView.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        // level is looked up by whatever index the caller passes. From getView this is the
        // header's ordinal in class_index.
        if (level != null && level.size() > 0 && level.get(position) < 3) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Setting the text again applies the bold span, or plain text when the depth is 3 or more.
        textView.setText(builder);
    }

    private boolean checkNumber(String bookNumber) {
        // True when the string holds at least one digit or '*'. Removing those characters must
        // shorten it: "12)" gives true, and "abc" gives false.
        return bookNumber.length() != bookNumber.replaceAll("[*0-9]", "").length();
    }
}
