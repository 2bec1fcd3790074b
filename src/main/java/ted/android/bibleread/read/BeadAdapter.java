/*
 * Shows one bead page as a list: row 0 is the verse text, with its footnote markers turned into
 * tappable superscripts, and every later row is one bead entry with its title, a bookmark mark and
 * a selection color. Rows from 1 up map to index position-1 in content_title and allBead, while
 * content holds every row, header included. Long presses and taps on entries toggle a multi-select
 * mode recorded in fragment.save; a plain tap opens QuoteActivity. A pinch on the list rescales
 * the text through MySave and rebuilds the adapters of all pages of BeadActivity. Tapping a
 * superscript either scrolls to the entry with that letter or opens ViewPagerBottomSheet and
 * finishes the activity.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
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
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.CustomFontTextView;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.TextViewFixTouch;

//region ListView初始化
public class BeadAdapter extends ArrayAdapter<String> implements SectionIndexer {
    private Context                     context;
    /**
     * Set to true just before the activity finishes to show a footnote sheet.
     */
    static boolean                      BeadToFoot;
    /**
     * Set to true when a pinch ends and every page has had its adapter set again.
     */
    public static boolean               isScale;
    private SectionIndexerListView      listView;
    private BeadFragment fragment;
    /**
     * A "+"-joined code; its second part, when "0" and the group is 18, selects the Psalm marker
     * handling in getView.
     */
    private String                      number;
    /**
     * One list of fields per entry; getView and the click handlers read fields 1, 2, 3, 4 and 6.
     */
    private ArrayList<ArrayList<String>>  allBead;
    private ArrayList<String>             content_title;
    private ArrayList<String>             content;
    /**
     * Offsets in the row-0 text where each footnote marker starts, in the same order as
     * fragment.footArray.
     */
    private ArrayList<Integer>          beadIndex;
    private ScaleGestureDetector        detector;//縮放手勢
    /**
     * MAX and MIN bound the product of default size and scale, which is applied in pixels.
     */
    private float MAX = 200.0F;//最大字型大小
    private float MIN = 20.0F;//最小字型大小
    /**
     * Time of the last superscript tap that got past the debounce check.
     */
    private long lastClickTime;
    /**
     * Bound to the looper of the thread that builds the adapter; it cancels scale toasts and
     * removes tap highlights.
     */
    private Handler                     handler = new Handler();
    //此頁Adapter初始化
    BeadAdapter(Context context, BeadFragment fragment, SectionIndexerListView listView,
                ArrayList<ArrayList<String>> allBead, ArrayList<String> content_title, ArrayList<String> content,
                ArrayList<Integer> beadIndex, String number) {
        // content goes to the superclass, so the list has one row per element, header row
        // included.
        super(context, R.layout.listview_adapter, content);
        this.context = context;
        this.fragment = fragment;
        this.listView = listView;
        this.allBead = allBead;
        this.content_title = content_title;
        this.content = content;
        this.beadIndex = beadIndex;
        this.number = number;
    }

    /**
     * Row 0 and entry rows share one layout; each call resets whatever the other kind of row set,
     * because views are recycled between them.
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // This fresh holder is only kept when a new view is inflated; otherwise the recycled
        // view's holder replaces it.
        ViewHolder holder = new ViewHolder();
        //資料初始化
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listview_adapter, null);
            holder.bookmark = convertView.findViewById(R.id.bookmark);
            holder.content_title = convertView.findViewById(R.id.content_title);
            holder.content = convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Title and body use the same pixel size, default size times the stored scale, so a pinch
        // change shows once rows are rebound.
        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MySave.getDefaultTextSize(context)*MySave.getScale(context));
        holder.content_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MySave.getDefaultTextSize(context)*MySave.getScale(context));
        holder.content.setText(content.get(position));
        //設定文字大小縮放事件
        setScale();
        // setScale runs on each bind and replaces the list's touch listener and detector every
        // time.
        if (position == 0) {
            convertView.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
            holder.bookmark.setVisibility(View.INVISIBLE);
            // A row view reused from an entry drops that entry's letter and taps.
            holder.content_title.setText("");
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setClickable(false);
            convertView.setLongClickable(false);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(content.get(position));
            // Extra characters added so far by Psalm marker expansion, added to each later offset;
            // it hides the field of the same name.
            int number = 0;
            for (int i = 0; i < beadIndex.size(); i++) {
                // parts[1] needs the code to contain at least one "+".
                String[] parts = this.number.split("\\+");
                //詩篇（groupPosition 18）的腳註
                if (parts[1].equals("0") && (MySave.getGroupPosition(context) ==18)) {
                    // Reads the single character at the marker's shifted offset.
                    String footNumber = spannableStringBuilder.subSequence(beadIndex.get(i) + number,
                            beadIndex.get(i) + 1 + number).toString();
                    //詩篇的段落數字處理method
                    if (footNumber.matches("[0-9]")) {
                        // A digit n becomes n copies of the poem_foot string, e.g. "3" turns into
                        // three markers.
                        int poemNumber = Integer.parseInt(footNumber);
                        String foot = "";
                        for (int j = 0; j < poemNumber; j++) {
                            foot = foot + context.getString(R.string.poem_foot);
                        }
                        spannableStringBuilder.replace(beadIndex.get(i) + number, beadIndex.get(i) + 1 + number, foot);
                        // With a one-character marker, n copies add n-1 characters, so every later
                        // offset moves by that much.
                        if (poemNumber > 1) {
                            number = number + poemNumber - 1;
                        }
                        ClickableSpan clickableSpan = new MyClickableSpan();
                        // The span start subtracts the shift just added, so it covers every copy:
                        // with offset 10, shift 0 and digit 3, the shift becomes 2 and the span
                        // runs from 10 to 13.
                        spannableStringBuilder.setSpan(clickableSpan, (beadIndex.get(i) + number -(poemNumber-1)),
                                (beadIndex.get(i) + 1 + number), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        //詩篇的字母處理method
                        replaceSuper(spannableStringBuilder,
                                beadIndex.get(i) + number, beadIndex.get(i) + 1 + number);
                        // replaceSuper keeps the length at one character, so the offsets need no
                        // shift here.
                        ClickableSpan clickableSpan = new MyClickableSpan();
                        spannableStringBuilder.setSpan(clickableSpan, beadIndex.get(i) + number,
                                beadIndex.get(i) + 1 + number, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (BottomSheetFragment.FootNote && !BottomSheetFragment.Bead) {
                    //修改腳註
                    int decide = 1;
                    //大於9放兩位數
                    if (this.fragment.footArray.get(i).length() > 1) {
                        decide += 1;
                    }
                    // The marker is one character wide, or two when its footArray entry is longer
                    // than one character, as with "12".
                    replaceSuper(spannableStringBuilder, beadIndex.get(i), beadIndex.get(i) + decide);
                    ClickableSpan clickableSpan = new MyClickableSpan();
                    spannableStringBuilder.setSpan(clickableSpan, beadIndex.get(i), beadIndex.get(i) + decide,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    // Counts footnotes whose marker is not a single lowercase letter.
                    ArrayList<String> footArray = new ArrayList();
                    for (String str : this.fragment.footArray) {
                        if (!str.matches("[a-z]")) {
                            footArray.add(str);
                        }
                    }
                    String footNote = this.fragment.footArray.get(i);
                    //修改腳註
                    if (footArray.size() < 9 && footNote.length() > 1) {
                        // With fewer than nine such notes, a longer marker is split so that each
                        // character gets its own superscript and its own clickable span.
                        for(int a=0; a<footNote.length(); a++) {
                            replaceSuper(spannableStringBuilder, beadIndex.get(i) + a, beadIndex.get(i) + a + 1);
                            ClickableSpan clickableSpan = new MyClickableSpan();
                            spannableStringBuilder.setSpan(clickableSpan, beadIndex.get(i) + a, beadIndex.get(i) + a + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else {
                        // Otherwise the whole marker is converted in place and covered by a single
                        // span, which MyClickableSpan then reads as one multi-character label.
                        int decide = footNote.length();
                        replaceSuper(spannableStringBuilder,
                                beadIndex.get(i), beadIndex.get(i)+decide);
                        ClickableSpan clickableSpan = new MyClickableSpan();
                        spannableStringBuilder.setSpan(clickableSpan, beadIndex.get(i), beadIndex.get(i)+decide,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                }
            }

            // Without this movement method, taps on the text would not reach the ClickableSpans.
            holder.content.setMovementMethod(TextViewFixTouch.LocalLinkMovementMethod.getInstance());
            holder.content.setText(spannableStringBuilder);
        } else {
            // Entry rows are offset by one because row 0 is the header.
            holder.content_title.setText(content_title.get(position - 1));
            // Listeners are set on every bind, because a recycled view may still carry the
            // listeners of another row or of the header.
            onLongClick(convertView, position);
            onClick(convertView, position);
            updateBackground(position, convertView, holder.content_title, holder.content);
            //有無書籤
            if (updateBookmark(position - 1)) {
                holder.bookmark.setVisibility(View.VISIBLE);
            } else {
                holder.bookmark.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
    //endregion
    //上標文字轉換
    private void replaceSuper(SpannableStringBuilder spannableStringBuilder, int location_start, int location_end) {
        // Each branch swaps characters one for one, so the text length and the callers' offsets
        // stay the same.
        String original = spannableStringBuilder.subSequence(location_start, location_end).toString();
        // A digit n picks the character at index n of super_script_number, so that string is read
        // as ordered from 0 to 9.
        if (original.matches("[0-9]")) {
            int num = Integer.parseInt(original);
            spannableStringBuilder.replace(location_start, location_end,
                    context.getString(R.string.super_script_number).substring(num, num + 1));
        } else if (original.matches("[a-z]")) {
            // 'a' gives 1 and so index 0: for 'c', 99-96 is 3 and substring(2,3) takes the third
            // character.
            int num = original.charAt(0) - 96;
            spannableStringBuilder.replace(location_start, location_end,
                    context.getString(R.string.super_script_char).substring(num - 1, num));
        } else if (MyTool.haveNumber(original) && original.length() > 1) {
            //10以上的數字逐個轉換
            try {
                // Only values above 9 are converted, one digit at a time, each at its own offset,
                // so "12" becomes two superscript characters.
                if (Integer.parseInt(original) > 9) {
                    for(int i=0; i<original.length(); i++) {
                        int num = Integer.parseInt(original.substring(i, i+1));
                        spannableStringBuilder.replace(location_start+i, location_start+i+1,
                                context.getString(R.string.super_script_number).substring(num, num + 1));
                    }
                }
            } catch (NumberFormatException e) {
                // Text that has a digit but is not a whole number, such as "1a", throws here and
                // is left as it was.
                e.printStackTrace();
            }
        }
    }

    //region Scale的ListView處理method
    @SuppressLint("ClickableViewAccessibility")
    private void setScale() {
        // With no list there is no pinch handling.
        if (listView != null) {
            //多指觸控交給縮放手勢處理
            listView.setOnTouchListener((v, event) -> {
                // Only multi-finger events go to the detector; single-finger events return false
                // so the list keeps scrolling and handling taps.
                if (event.getPointerCount() != 1) {
                    return detector.onTouchEvent(event);
                }
                return false;
            });
            //字型縮放method
            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The bounds are checked against the current size before this step is applied,
                    // so one step can overshoot and the next call pulls it back: with a default of
                    // 50 and a scale of 4.2, the size 210 is above 200 and the scale is reset to
                    // 4.0.
                    float textSize = MySave.getDefaultTextSize(context);
                    //大於MAX
                    if(textSize * MySave.getScale(context) > MAX) {
                        MySave.setScale(context, MAX / textSize);
                        return false;
                    //小於MIN
                    } else if (textSize * MySave.getScale(context) < MIN) {
                        MySave.setScale(context, MIN / textSize);
                        return false;
                    }
                    // Within the bounds, the stored scale is multiplied by the detector's factor
                    // for this step.
                    MySave.setScale(context, MySave.getScale(context) * detector.getScaleFactor());
                    //顯示縮放倍率
                    Toast toast = Toast.makeText(context,
                            MySave.getScale(context).toString().substring(0, 3), Toast.LENGTH_SHORT);
                    // The first three characters of the scale are shown in large type, e.g. 1.2345
                    // shows as "1.2".
                    TextView v = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
                    v.setTextSize(30);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Cancelled after 50 ms, so each pinch step replaces the last toast and they
                    // do not queue up.
                    handler.postDelayed(toast::cancel, 50);
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // Setting the adapter again rebinds every row on every page, so all of them
                    // take the new size.
                    for (BeadFragment fragment : ((BeadActivity) context).viewList) {
                        fragment.listView.setAdapter(fragment.adapter);
                    }
                    isScale = true;
                }
            });
        }
    }
    //endregion

    //長按換色
    private void updateBackground(final int position, final View rowView, TextView content_title, TextView content) {
        // The checked state comes from the ListView, so colors follow the selection toggled in
        // onLongClick and onClick.
        if (listView.isItemChecked(position)) {
            rowView.setBackgroundResource(R.color.yellow);
            if(MySave.getChangeStyle(context).equals("4")) {
                content_title.setTextColor(MyTool.getThemeColor(context, "white"));
                content.setTextColor(MyTool.getThemeColor(context, "white"));
            }
        } else {
            rowView.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));
            if(MySave.getChangeStyle(context).equals("4")) {
                content_title.setTextColor(MyTool.getThemeColor(context, "black"));
                content.setTextColor(MyTool.getThemeColor(context, "black"));
            }
        }
    }

    //更新書籤
    private Boolean updateBookmark(int position) {
        // The bookmark key is fields 2, 3 and 4 of the entry and field 6 without quotes, joined by
        // "+"; position is the entry index, not the row.
        String content = allBead.get(position).get(2) + "+" + allBead.get(position).get(3) + "+"
                + allBead.get(position).get(4) + "+" +
                allBead.get(position).get(6).replaceAll("\"", "");
        // A helper is built and queried on each bind of an entry row.
        BookmarkSQLHelper helper = new BookmarkSQLHelper(context);
        return !helper.checkBookmark(MySave.getSelectBook(context), (MySave.getGroupPosition(context) + 1), content,2).isEmpty();
    }

    //ListView長按
    private void onLongClick(View rowView, final int position) {
        // Returning true consumes the long press, so the row's click listener does not fire for
        // the same touch.
        rowView.setOnLongClickListener(v -> {
            //切換多選模式
            if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                fragment.bottomIsOpen(true);
                listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                // The listener's methods do nothing; the selected entries are kept in
                // fragment.save as entry indexes in string form.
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
            //加入程式記憶體
            if (listView.isItemChecked(position)) {
                // fragment.save uses entry indexes (position-1), while the ListView uses row
                // positions.
                listView.setItemChecked(position, false);
                fragment.save.remove(Integer.toString(position - 1));
            } else {
                listView.setItemChecked(position, true);
                fragment.save.add(Integer.toString(position - 1));
            }
            //確認是否仍在長按狀態
            if (listView.getCheckedItemCount() == 0) {
                // When the last selection is cleared, the list leaves multi-select and the bottom
                // panel closes.
                listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                fragment.bottomIsOpen(false);
            }
            return true;
        });
    }

    //ListView點擊回到單選
    private void onClick(View rowView, final int position) {
        // In multi-select a tap toggles the row just as a long press does; only outside it does a
        // tap open the quote.
        rowView.setOnClickListener(v -> {
            if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                if (listView.isItemChecked(position)) {
                    listView.setItemChecked(position, false);
                    fragment.save.remove(Integer.toString(position - 1));
                } else {
                    listView.setItemChecked(position, true);
                    fragment.save.add(Integer.toString(position - 1));
                }
                //確認是否仍在長按狀態
                if (listView.getCheckedItemCount() == 0) {
                    listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                    fragment.bottomIsOpen(false);
                }
            } else {
                MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.Bead)
                        + context.getString(R.string.leadTo), content.get(position));
                // QuoteActivity gets the whole entry list and the entry index, with type "bead".
                Intent intent = new Intent(context, QuoteActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("allBead", allBead);
                bundle.putInt("position", position - 1);
                bundle.putString("type", "bead");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    //region 自訂ListView行
    private class ViewHolder {
        /**
         * bookmark, content_title and content are found once per inflated view and reused through
         * the view's tag.
         */
        ImageView bookmark;
        CustomFontTextView content_title;
        TextViewFixTouch content;
    }
    //endregion

    //region 上標被點擊事件
    private class MyClickableSpan extends ClickableSpan {
        /**
         * The label is read back from the span's own range in the TextView, so it sees the
         * superscript text that getView wrote.
         */
        @Override
        public void onClick(@NonNull View widget) {
            String footNumber = "";
            TextView tv = (TextView) widget;
            Spanned spanned = (Spanned) tv.getText();
            int start = spanned.getSpanStart(this);
            int end = spanned.getSpanEnd(this);
            footNumber = spanned.subSequence(start, end).toString();
            // A run of Psalm markers becomes its length as a string, e.g. three one-character
            // markers give "3", which the first digit branch below matches.
            if (footNumber.contains(context.getString(R.string.poem_foot))) {
                footNumber = Integer.toString(footNumber.length());
            }

            //修改上標變色
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tv.getText());
            // A copy of the text gets a highlight over the tapped range, which is removed after
            // one second.
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.highlight));
            spannableStringBuilder.setSpan(backgroundColorSpan, spanned.getSpanStart(this),
                    spanned.getSpanEnd(this), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tv.setText(spannableStringBuilder);
            handler.postDelayed(() -> {
                spannableStringBuilder.removeSpan(backgroundColorSpan);
                tv.setText(spannableStringBuilder);
            }, 1000);

            //防快速點擊
            if (SystemClock.elapsedRealtime() - lastClickTime < Config.DELAY_TIME) {
                // The highlight is shown before this check, so taps inside Config.DELAY_TIME still
                // flash but do nothing else, and lastClickTime is only updated by taps that get
                // past it.
                return;
            }

            //是否為數字
            if (footNumber.matches("[0-9]")) {
                // The footnote request holds seven fields: empty, field 1 of the first entry, the
                // three parts of fragment.code, empty, and the label.
                ArrayList<String> FootNote = new ArrayList<>();
                FootNote.add("");
                FootNote.add(allBead.get(0).get(1));
                FootNote.add(fragment.code[0]);
                FootNote.add(fragment.code[1]);
                FootNote.add(fragment.code[2]);
                FootNote.add("");
                FootNote.add(footNumber);
                // The sheet reads the request from this static field, which is set before it is
                // shown.
                ViewPagerBottomSheet.clickFootnote = new ArrayList<>(FootNote);
                ViewPagerBottomSheet viewPagerBottomSheet = new ViewPagerBottomSheet();
                viewPagerBottomSheet.show(((BeadActivity) context).getSupportFragmentManager(),
                        viewPagerBottomSheet.getTag());
                ((BeadActivity) context).finish();
                // The activity is finished right after the sheet is shown, and BeadToFoot records
                // that this happened.
                BeadToFoot =true;
            } else if (footNumber.matches("[" + context.getString(R.string.super_script_char) + "]")) {
                //是否為字母
                for (int i = 0; i < content_title.size(); i++) {
                    // Each pattern "[" + resource + "]" matches one character from that resource
                    // string; a superscript letter jumps to the entry whose title equals its
                    // upper-case form.
                    if (content_title.get(i).equals(MyTool.toUpper(context, footNumber))) {
                        // Row i+1 holds entry i, one below because of the header row.
                        listView.setSelection(i+1);
                        break;
                    }
                }
            } else if (footNumber.matches("[" + context.getString(R.string.super_script_number) + "]")) {
                //是否為上標數字
                ArrayList<String> FootNote = new ArrayList<>();
                FootNote.add("");
                FootNote.add(allBead.get(0).get(1));
                FootNote.add(fragment.code[0]);
                FootNote.add(fragment.code[1]);
                FootNote.add(fragment.code[2]);
                FootNote.add("");
                FootNote.add(MyTool.toUpper(context, footNumber));
                ViewPagerBottomSheet.clickFootnote = new ArrayList<>(FootNote);
                ViewPagerBottomSheet viewPagerBottomSheet = new ViewPagerBottomSheet();
                viewPagerBottomSheet.show(((BeadActivity) context).getSupportFragmentManager()
                        , viewPagerBottomSheet.getTag());
                ((BeadActivity) context).finish();
                BeadToFoot =true;
            } else if (MyTool.toUpper(context, footNumber).length() > 1) {
                // A label whose upper-case form is longer than one character, such as a two-digit
                // superscript, is handled like a single superscript digit.
                ArrayList<String> FootNote = new ArrayList<>();
                FootNote.add("");
                FootNote.add(allBead.get(0).get(1));
                FootNote.add(fragment.code[0]);
                FootNote.add(fragment.code[1]);
                FootNote.add(fragment.code[2]);
                FootNote.add("");
                FootNote.add(MyTool.toUpper(context, footNumber));
                ViewPagerBottomSheet.clickFootnote = new ArrayList<>(FootNote);
                ViewPagerBottomSheet viewPagerBottomSheet = new ViewPagerBottomSheet();
                viewPagerBottomSheet.show(((BeadActivity) context).getSupportFragmentManager()
                        , viewPagerBottomSheet.getTag());
                ((BeadActivity) context).finish();
                BeadToFoot =true;
            }
            // Set after every branch, including a letter that matches no title.
            lastClickTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Markers are drawn in the theme's red and without the default link underline.
            ds.setUnderlineText(false);
            ds.setColor(MyTool.getThemeColor(context, "red"));
        }
    }
    //endregion

    //region 側邊字母表
    @Override
    public Object[] getSections() {
        // The sections are the entry titles in the same order as the entries, which the side index
        // uses as its letters.
        String[] sections = new String[content_title.size()];
        content_title.toArray(sections);
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section i maps to row i+1, past the header row.
        return sectionIndex+1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }
    //endregion
}
