/*
 * Builds the rows of a footnote page list. Row 0 is the footnote line, where each footnote marker
 * becomes a superscript clickable span; each later row is a passage with a colored verse number,
 * quote links, inserted blank lines, a bookmark icon and a selection highlight. Row n (n ≥ 1)
 * reads entry n-1 of getFootNoteNumber and changeLineIndex, while the fragment supplies footArray,
 * the link lists and the save list. A long press enters multi-choice mode, after which clicks
 * toggle rows and keep fragment.save in step with the checked rows. A pinch changes the stored
 * scale, which getView applies to the text size.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.TextViewFixTouch;

/**
 * 注腳 的自製式 Adapter
 */
public class FootNoteAdapter extends ArrayAdapter<String> implements SectionIndexer {
    /**
     * A "+"-joined key: fields 0 to 2 are copied into bead records, field 1 equal to "0" selects
     * the poem branch, and number + "+" + footnote number forms the save key.
     */
    private String number;
    private SectionIndexerListView listView;
    private ArrayList<String> content;
    /**
     * Start offsets of the footnote markers in row 0's text, read alongside fragment.footArray
     * with the same index; its size sets how many markers row 0 converts.
     */
    private ArrayList<Integer> footNoteIndex;
    /**
     * One list per passage row; only element 0 is read, as the row's footnote number for
     * bookmarks, save keys, section labels and the quote title.
     */
    private ArrayList<ArrayList<String>> getFootNoteNumber;// 如果有[1][2]要分開
    /**
     * Per-passage offsets, counted after the verse-number prefix, where blank lines are inserted;
     * entry k belongs to row k+1.
     */
    private ArrayList<ArrayList<Integer>> changeLineIndex;
    /**
     * Bookmark records; each is split on "+" and field 3 is compared with a row's footnote number.
     */
    private ArrayList<String> getBookmark;
    private Context context;
    private FootNoteFragment fragment;

    private ScaleGestureDetector detector;// 縮放
    /**
     * Time of the last acted-on marker click; it starts at 0, so the first click passes once
     * elapsed time exceeds Config.DELAY_TIME.
     */
    private long lastClickTime;// 點擊冷卻
    /**
     * Buffer that getSections clears and refills on every call.
     */
    private ArrayList<Integer> section = new ArrayList<>();
    private Handler handler = new Handler(); // 延遲執行
    /**
     * Set true when a pinch ends; being static, it is shared by every adapter instance and is
     * never reset here.
     */
    public static boolean isScale;
    /**
     * Pixel bounds on default text size times scale.
     */
    private float MAX = 200, MIN = 20;

    /**
     * The lists are kept as references, and content backs the ArrayAdapter, so the row count is
     * content.size().
     */
    FootNoteAdapter(Context context, SectionIndexerListView listView, String number, ArrayList<ArrayList<String>> getFootNoteNumber, // [1][2]
            ArrayList<String> content, ArrayList<Integer> footNoteIndex, ArrayList<ArrayList<Integer>> changeLineIndex,
            ArrayList<String> getBookmark, FootNoteFragment fragment) {
        super(context, R.layout.listview_adapter, content);
        this.context = context;
        this.listView = listView;
        this.number = number;
        this.getFootNoteNumber = getFootNoteNumber;
        this.content = content;
        this.footNoteIndex = footNoteIndex;
        this.changeLineIndex = changeLineIndex;
        this.getBookmark = getBookmark;
        this.fragment = fragment;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled view brings its holder via the tag; a new view gets its child views looked up
        // once and stored.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listview_adapter, null);
            viewHolder.bookmark = convertView.findViewById(R.id.bookmark);
            viewHolder.content = convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        // Size in pixels is the default size times the saved scale; for example 40 × 1.5 gives 60
        // px, so a pinch takes effect on the next bind.
        viewHolder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context) * MySave.getScale(context));
        viewHolder.content.setText(content.get(position));

        // Each bind reinstalls the list's touch listener and a fresh scale detector.
        setScale(); // 縮放
        onLongClick(convertView, position);
        onClick(convertView, position);

        // 0 設為注腳號碼
        if (position == 0) {
            // 被選取時的顏色
            convertView.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
            // 不顯示書籤
            viewHolder.bookmark.setVisibility(View.INVISIBLE);
            // Row 0 is rebuilt as spannable text so markers can be swapped for superscripts and
            // made clickable.
            SpannableStringBuilder SB = new SpannableStringBuilder();
            SB.append(content.get(position));
            // Counts the characters added by earlier poem expansions, so later marker offsets are
            // shifted by that amount.
            int plus = 0; // 替換後多出的長度
            for (int i = 0; i < footNoteIndex.size(); i++) {
                // The poem branch runs only when field 1 of number is "0" and the saved group
                // position is 18.
                if (number.split("\\+")[1].equals("0") && MySave.getGroupPosition(context) == 18) {
                    // Reads the single character at the marker's shifted offset.
                    String footNumber = SB.subSequence(footNoteIndex.get(i) + plus, footNoteIndex.get(i) + 1 + plus).toString();
                    if (footNumber.matches("[0-9]")) {
                        // 詩的數字注腳，如"3"要換成 3 個 poem_foot
                        int poemNumber = Integer.parseInt(footNumber);
                        StringBuilder poem = new StringBuilder();
                        for (int j = 0; j < poemNumber; j++) { // 取出設定的注腳
                            poem.append(context.getString(R.string.poem_foot));
                        }
                        SB.replace(footNoteIndex.get(i) + plus, footNoteIndex.get(i) + 1 + plus, poem);
                        if (poemNumber > 1) plus = plus + (poemNumber - 1);// 如果有多個就往後加
                        // 設定為有超連結的字
                        SB.setSpan(new MyClickableSpan(), footNoteIndex.get(i) + plus - (poemNumber - 1), footNoteIndex.get(i) + 1 + plus,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        // A non-digit marker in the poem branch is turned into superscript and
                        // given a one-character span.
                        replaceSuper(SB, footNoteIndex.get(i) + plus, footNoteIndex.get(i) + 1 + plus);
                        // 設定為有超連結的字
                        SB.setSpan(new MyClickableSpan(), footNoteIndex.get(i) + plus, footNoteIndex.get(i) + 1 + plus,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (BottomSheetFragment.FootNote && !BottomSheetFragment.Bead) {
                    // Markers longer than one character, such as "12", take two characters and the
                    // others take one. Offsets need no shift because replaceSuper swaps each
                    // character for exactly one.
                    int number;
                    // 注腳number 大於9以上的設為兩個長度 如 12,13等
                    if (fragment.footArray.get(i).length() > 1) number = 2;
                    else number = 1;
                    replaceSuper(SB, footNoteIndex.get(i), footNoteIndex.get(i) + number);
                    // 設定為有超連結的字
                    SB.setSpan(new MyClickableSpan(), footNoteIndex.get(i), footNoteIndex.get(i) + number,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    // 只保留非字母的注腳
                    ArrayList<String> digit = new ArrayList<>();
                    // Single lowercase letters are left out, so digit counts only the other
                    // markers.
                    for (String s : fragment.footArray) if (!s.matches("[a-z]")) digit.add(s);
                    // 非字母注腳少於 9 個且注腳長度大於 1 時，逐字轉成上標
                    String num = fragment.footArray.get(i);
                    // If there are fewer than 9 non-letter markers and this marker has several
                    // characters, each character is converted and gets its own one-character span.
                    // For example, "12" yields two spans, so a tap reads only "1" or "2".
                    if (digit.size() < 9 && num.length() > 1) {
                        for (int j = 0; j < num.length(); j++) {
                            replaceSuper(SB, footNoteIndex.get(i) + j, footNoteIndex.get(i) + j + 1);
                            SB.setSpan(new MyClickableSpan(), footNoteIndex.get(i) + j, footNoteIndex.get(i) + j + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else {
                        // Otherwise a single span covers the whole marker, whose length comes from
                        // footArray.
                        int index = num.length();
                        replaceSuper(SB, footNoteIndex.get(i), footNoteIndex.get(i) + index);
                        // 設定為有超連結的字
                        SB.setSpan(new MyClickableSpan(), footNoteIndex.get(i), footNoteIndex.get(i) + index,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            // 要加這行才能點擊
            viewHolder.content.setMovementMethod(TextViewFixTouch.LocalLinkMovementMethod.getInstance());
            // 設定文字
            viewHolder.content.setText(SB);

            // 其他經文 position = 1以上才是
        } else {
            // Passage rows: selection color, bookmark icon, prefix color, links and line breaks.
            updateBackground(position, convertView, viewHolder.content);
            if (updateBookmark(position)) viewHolder.bookmark.setVisibility(View.VISIBLE);
            else viewHolder.bookmark.setVisibility(View.INVISIBLE);

            SpannableStringBuilder spanText = new SpannableStringBuilder();
            spanText.append(content.get(position));
            // The prefix ends just after the first R.string.blank; if none is found, indexOf gives
            // -1, index becomes 0 and nothing is colored.
            int index = content.get(position).indexOf(context.getString(R.string.blank)) + 1;

            spanText.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "main_color")), 0, index,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE); // 經文號碼設顏色

            // 有連結才設定
            if (fragment.linkNumber.size() > 0) {
                for (int i = 0; i < fragment.linkStart.size(); i++) {
                    // linkNumber, linkStart and linkEnd are parallel lists; only links whose row
                    // number equals this position are applied.
                    if (fragment.linkNumber.get(i).equals(position)) {
                        // position = 1 時直接加上經文號碼的長度
                        if (position == 1) {
                            // For row 1, link offsets are relative to the passage body, so only
                            // the prefix length is added.
                            spanText.setSpan(new QuoteClickableSpan(position), fragment.linkStart.get(i) + index, fragment.linkEnd.get(i) + index,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                            // 其他就是扣掉前面經文的長度
                        } else {
                            // Link offsets run across the bodies of all passages joined together,
                            // so the body lengths of rows 1 to position-1 are subtracted. For row
                            // 3 with bodies of 10 and 8, plus is 18.
                            int plus = 0;
                            // 加總前面各節經文內容的長度
                            for (int j = 1; j < position; j++)
                                plus = plus + (content.get(j).length() - (content.get(j).indexOf(context.getString(R.string.blank)) + 1));
                            // Continuing the example with a link at 25..28 and a prefix of 3: the
                            // span covers 25+3-18 = 10 to 28+3-18 = 13.
                            spanText.setSpan(new QuoteClickableSpan(position), fragment.linkStart.get(i) + index - plus,
                                    fragment.linkEnd.get(i) + index - plus, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            } else {
                // 沒有連結節數但有連結位置時顯示提示
                if (fragment.linkStart.size() > 0)
                    MyTool.showDialog(context, context.getString(R.string.index_out), content.get(position));
            }

            // 換行排版
            for (int op = 1; op <= changeLineIndex.size(); op++) {
                // 如果position 符合設定的話
                if (position == op) {
                    // The loop picks changeLineIndex[position-1] only when position is between 1
                    // and the list's size.
                    ArrayList<Integer> array = changeLineIndex.get(position - 1);
                    int plus = 0; // 每次replace都使前面的index 多加一
                    for (int i = 0; i < array.size(); i++) {
                        // 把所有要換行的加2行
                        spanText = spanText.replace(array.get(i) + plus + index, array.get(i) + plus + index, "\n\n");
                        plus++;
                    }
                }
            }
            // Passage text needs the link movement method so its quote spans receive taps.
            viewHolder.content.setText(spanText);
            viewHolder.content.setMovementMethod(TextViewFixTouch.LocalLinkMovementMethod.getInstance());
        }
        return convertView;
    }

    // 數字轉換上標
    private void replaceSuper(SpannableStringBuilder spanText, int start, int end) {
        // 取出小注腳 再轉成上標
        String footNumber = spanText.subSequence(start, end).toString();
        // 0~9 1位數
        if (footNumber.matches("[0-9]")) {
            // Picks the character at index num of the superscript-digit string, so "7" takes index
            // 7. The replacement is one character for one, keeping the length unchanged.
            int num = Integer.parseInt(footNumber);
            spanText.replace(start, end, context.getString(R.string.super_script_number).substring(num, num + 1));
            // a~z 英文
        } else if (footNumber.matches("[a-z]")) {
            char c = footNumber.charAt(0);
            int num = c;
            // 'a' has code 97, so 'c' (99) picks index 2 of the superscript-letter string.
            spanText.replace(start, end, context.getString(R.string.super_script_char).substring(num - 97, (num - 97) + 1));
            // 多位數
        } else if (MyTool.haveNumber(footNumber) && footNumber.length() > 1) {
            // 多位數時逐字轉成上標，例: 100 轉成 1 0 0
            try {
                // Only values above 9 are converted, one digit at a time; "100" becomes three
                // replacements at start, start+1 and start+2. If the whole string does not parse,
                // the exception comes before any character is replaced. Strings of any other form
                // are left unchanged.
                if (Integer.parseInt(footNumber) > 9) {
                    for (int j = 0; j < footNumber.length(); j++) {
                        int num = Integer.parseInt(footNumber.substring(j, j + 1));
                        spanText.replace(start + j, start + j + 1, context.getString(R.string.super_script_number).substring(num, num + 1));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setScale() {
        if (listView != null) {
            // 縮放
            listView.setOnTouchListener((view, motionEvent) -> {
                // Only multi-finger events go to the detector; single-finger events return false
                // so scrolling and clicks still work. The lambda reads the detector field at event
                // time, after it is assigned below.
                if (motionEvent.getPointerCount() != 1) return detector.onTouchEvent(motionEvent);
                return false;
            });
            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Clamp: with a default size of 40 and a product above 200, the scale is reset
                    // to 200/40 = 5.0 and this step is refused. Below 20, it is reset to 0.5.
                    float size = MySave.getDefaultTextSize(context);
                    if (size * MySave.getScale(context) > MAX) { // 超過最大值就不給放大
                        MySave.setScale(context, MAX / size);
                        return false;
                    }
                    if (size * MySave.getScale(context) < MIN) { // 小於最小值就不給縮小
                        MySave.setScale(context, MIN / size);
                        return false;
                    }
                    // The saved scale is multiplied by this step's factor, so steps compound
                    // across the gesture.
                    MySave.setScale(context, MySave.getScale(context) * detector.getScaleFactor());

                    // Shows the first three characters of the scale, such as "1.2" for 1.2345;
                    // this needs a string of at least three characters.
                    Toast toast = Toast.makeText(context, MySave.getScale(context).toString().substring(0, 3), Toast.LENGTH_SHORT);

                    // 大小
                    TextView tv = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
                    // Child 0 of the toast view is taken as its text view and enlarged to 30 sp.
                    tv.setTextSize(30);
                    // 位子
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    // 關閉
                    handler.postDelayed(toast::cancel, 50);
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Returning true accepts the gesture, so onScale calls follow.
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // 重設 adapter 使縮放生效
                    for (FootNoteFragment f : ((FootNoteViewPagerActivity) context).viewList)
                        f.listView.setAdapter(f.adapter);
                    isScale = true;
                }
            });
        }
    }

    // 更新背景顏色
    private void updateBackground(final int position, final View v, TextView tv) {
        // The checked state comes from the list's choice state; theme style "4" also swaps the
        // text color to stay readable on the background.
        if (listView.isItemChecked(position)) {
            // 被選取時背景黃色
            v.setBackgroundResource(R.color.yellow);

            // 黑白反轉的字體顏色
            if (MySave.getChangeStyle(context).equals("4")) tv.setTextColor(MyTool.getThemeColor(context, "white"));
        } else {
            v.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));
            if (MySave.getChangeStyle(context).equals("4")) tv.setTextColor(MyTool.getThemeColor(context, "black"));
        }
    }

    // 顯示書籤
    private Boolean updateBookmark(final int position) {
        for (int i = 0; i < getBookmark.size(); i++) {
            // Row position maps to getFootNoteNumber[position-1]; each bookmark needs at least
            // four "+" fields. The method returns true on the first match.
            if (getFootNoteNumber.get(position - 1).get(0).equals(getBookmark.get(i).split("\\+")[3])) return true;
        }
        return false;
    }

    // update Bookmark
    void refresh(ArrayList<String> getBookmark) {
        // Replaces the bookmark list and rebinds rows so updateBookmark sees it.
        this.getBookmark = getBookmark;
        notifyDataSetChanged();
    }

    private void onLongClick(final View convertView, final int position) {
        convertView.setOnLongClickListener(view -> {
            // Row 0, the footnote line, is never selectable.
            if (position != 0) {
                // 進入選取模式
                if (listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                    // The bottom area is opened before switching to multi-choice mode. The
                    // listener's callbacks do nothing, and onCreateActionMode returns false, so no
                    // action-mode menu is created and selection lives in the list's checked state
                    // and fragment.save.
                    fragment.bottomIsOpen(true);
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                    listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                        @Override
                        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        // MultiChoiceModeListener 空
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
                // Toggles the row; the save key is number + "+" + the row's footnote number,
                // removed by equal string.
                if (listView.isItemChecked(position)) {
                    listView.setItemChecked(position, false);
                    // 取消選取項目後，從save數列移除
                    fragment.save.remove(number + "+" + getFootNoteNumber.get(position - 1).get(0));
                } else {
                    listView.setItemChecked(position, true);
                    fragment.save.add(number + "+" + getFootNoteNumber.get(position - 1).get(0));
                }
            }
            // 全部都取消選取，就離開選取模式
            if (listView.getCheckedItemCount() == 0) {
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                fragment.bottomIsOpen(false);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    private void onClick(final View convertView, final int position) {
        convertView.setOnClickListener(view -> {
            // Clicks act only in multi-choice mode and off row 0, using the same toggle and exit
            // rules as the long press.
            if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL && position != 0) {
                if (listView.isItemChecked(position)) {
                    listView.setItemChecked(position, false);
                    // 取消選取項目後，從save數列移除
                    fragment.save.remove(number + "+" + getFootNoteNumber.get(position - 1).get(0));
                } else {
                    listView.setItemChecked(position, true);
                    fragment.save.add(number + "+" + getFootNoteNumber.get(position - 1).get(0));
                }
                // 全部都取消選取，就離開選取模式
                if (listView.getCheckedItemCount() == 0) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    fragment.bottomIsOpen(false);
                }
            }
        });
    }

    // 可以移動的索引
    @Override
    public Object[] getSections() {
        // Rebuilt on each call from element 0 of each footnote list; parseInt throws if a footnote
        // number is not a decimal integer.
        if (section.size() > 0) section.clear();
        for (ArrayList<String> s : getFootNoteNumber) section.add(Integer.parseInt(s.get(0)));
        String[] sections = new String[section.size()];
        for (int i = 0; i < section.size(); i++) sections[i] = Integer.toString(section.get(i));
        return sections;
    }

    // 移動到指定的 index, 但因為我是從0開始數，所以要+1
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section k maps to row k+1 because row 0 is the footnote line.
        return sectionIndex + 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Caches the row's child views through the view tag.
     */
    private class ViewHolder {
        ImageView bookmark;
        TextViewFixTouch content;
    }

    // 跳到 就用 link 金句的樣式
    private class QuoteClickableSpan extends ClickableSpan {
        /**
         * The row this link belongs to, used for the title's footnote number.
         */
        int position;

        QuoteClickableSpan(int position) {
            this.position = position;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Taps are ignored while rows are being selected.
            if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) return;
            TextView tv = (TextView) widget;
            Spanned sp = (Spanned) tv.getText();
            // The clicked text is whatever lies between this span's current start and end.
            String footNumber = sp.subSequence(sp.getSpanStart(this), sp.getSpanEnd(this)).toString();

            // 傳送事件 -> 主事件、次事件、標籤
            MyTool.sendEvent(context, context.getString(R.string.read), context.getString(R.string.footNote) + context.getString(R.string.leadTo), footNumber);

            // 用來被暫時highlight的字串
            SpannableStringBuilder spanText = new SpannableStringBuilder(tv.getText());
            // 點擊時背景顏色高亮的效果
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.highlight));
            // The highlight goes on a copy of the text and is removed after 1 s; the copy is then
            // left as the view's text.
            spanText.setSpan(backgroundColorSpan, sp.getSpanStart(this), sp.getSpanEnd(this), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tv.setText(spanText);
            // 顯示1秒後，取消高亮
            handler.postDelayed(() -> {
                spanText.removeSpan(backgroundColorSpan);
                tv.setText(spanText);
            }, 1000);

            // 取標記 的資料做成ArrayList
            ArrayList<ArrayList<String>> allBead = new ArrayList<>();
            ArrayList<String> addBead = new ArrayList<>();
            // Builds an eight-field record: "", group position + 1, the three fields of number,
            // "", "", and the clicked text.
            String[] parts = number.split("\\+");
            addBead.add("");
            addBead.add(Integer.toString(MySave.getGroupPosition(context) + 1));
            addBead.add(parts[0]);
            addBead.add(parts[1]);
            addBead.add(parts[2]);
            addBead.add("");
            addBead.add("");
            addBead.add(footNumber);
            allBead.add(addBead);

            Intent intent = new Intent(context, QuoteActivity.class);
            Bundle bundle = new Bundle();

            bundle.putSerializable("allBead", allBead);
            bundle.putInt("position", 0);
            bundle.putString("type", "foot");
            // The title is R.string.foot formatted with this row's footnote number.
            bundle.putString("title", context.getString(R.string.foot, getFootNoteNumber.get(position - 1).get(0)));

            intent.putExtras(bundle);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // Links are drawn in the theme's main color without an underline.
            ds.setColor(MyTool.getThemeColor(context, "main_color")); // 數字就是有顏色，不然看不出來
        }
    }

    // 跳到指定的注腳，字母注腳則開啟標記並關掉此 Activity
    private class MyClickableSpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            TextView tv = (TextView) widget;
            Spanned sp = (Spanned) tv.getText();
            String footNumber = sp.subSequence(sp.getSpanStart(this), sp.getSpanEnd(this)).toString();
            // For poem markers, the span's length becomes the number, matching how getView
            // expanded a digit into that many poem_foot strings.
            if (footNumber.contains(context.getString(R.string.poem_foot)))
                footNumber = Integer.toString(footNumber.length());

            // 用來被暫時highlight的字串
            SpannableStringBuilder spanText = new SpannableStringBuilder(tv.getText());
            // 點擊時背景顏色高亮的效果
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.highlight));
            spanText.setSpan(backgroundColorSpan, sp.getSpanStart(this), sp.getSpanEnd(this), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tv.setText(spanText);
            // 顯示1秒後，取消高亮
            handler.postDelayed(() -> {
                spanText.removeSpan(backgroundColorSpan);
                tv.setText(spanText);
            }, 1000);

            // The highlight above shows even during the cooldown. lastClickTime is only updated when the
            // click is acted on, so rapid taps within Config.DELAY_TIME only flash.
            if (SystemClock.elapsedRealtime() - lastClickTime < Config.DELAY_TIME) return;
            // 進入選取模式 時無效
            if (listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                // 如果只有數字
                if (footNumber.matches("[0-9]")) listView.setSelection(Integer.parseInt(footNumber));
                    // 如果1 2 3 變上標了
                else if (footNumber.matches("[" + context.getString(R.string.super_script_number) + "]")) {
                    // A superscript digit is mapped back with MyTool.toUpper and parsed;
                    // setSelection(n) scrolls to row n, which is footnote n because row 0 is the
                    // footnote line.
                    listView.setSelection(Integer.parseInt(MyTool.toUpper(context, footNumber)));

                    // 如果是abc這段落小注腳
                } else if (footNumber.matches("[" + context.getString(R.string.super_script_char) + "]")) {
                    // 目前基本資料
                    String[] num = number.split("\\+");
                    // A letter marker builds a five-field record: group position, the three fields
                    // of number, and the letter. It is stored in ViewPagerBottomSheet.clickBead
                    // before the sheet is shown, then the activity finishes.
                    ArrayList<String> book = new ArrayList<>();
                    book.add(Integer.toString(MySave.getGroupPosition(context)));
                    book.add(num[0]);
                    book.add(num[1]);
                    book.add(num[2]);
                    book.add(MyTool.toUpper(context, footNumber));
                    ViewPagerBottomSheet.clickBead = new ArrayList<>(book);
                    ViewPagerBottomSheet bottomSheetFragment = new ViewPagerBottomSheet();
                    bottomSheetFragment.show(((FootNoteViewPagerActivity) context).getSupportFragmentManager(), bottomSheetFragment.getTag());
                    // 直接離開此 Activity
                    ((FootNoteViewPagerActivity) context).finish();
                    // Static flag marking that navigation went from a footnote to a bead.
                    FootToBead = true;

                    // 多位數的上標注腳
                } else if (MyTool.toUpper(context, footNumber).length() > 1)
                    listView.setSelection(Integer.parseInt(MyTool.toUpper(context, footNumber)));
            }

            // The timestamp is taken only after the click is handled.
            lastClickTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // Footnote markers are drawn in the theme's red without an underline.
            ds.setColor(MyTool.getThemeColor(context, "red"));
        }
    }

    // 從注腳跳到標記時設為 true
    static boolean FootToBead;
}
