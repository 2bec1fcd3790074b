/*
 * Renders a list of text rows for a ListView. In footnote mode, each row is sized from the stored
 * default text size times the stored scale. Row 0 gets a marked character inserted at a position
 * taken from footnoteLink, plus an optional colored title prefix. Every other row gets its leading
 * title colored and its paragraph markers turned into blank lines. Clicks and long clicks drive
 * the ListView's multi-select state, which updateBackground reads back on each bind, and a pinch
 * on the list rescales text and redraws it when the gesture ends. Outside footnote mode, rows only
 * get alternating background colors.
 */
package ted.android.bibleread.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.TextViewFixTouch;

class SearchListViewAdapter extends ArrayAdapter<String> {
    // 縮放手勢
    private ScaleGestureDetector detector;
    /**
     * Bounds for the pixel text size (default size × scale) checked in onScale; with a default of
     * 40 px, for example, the scale is kept near 0.5 to 5.0.
     */
    private float MAX = 200;
    private float MIN = 20;
    private Context context;
    private ListView listView;
    private ArrayList<String> content;
    /**
     * Selects between the fully styled, interactive rows and the plain rows with alternating
     * colors.
     */
    private boolean isFootNote;
    /**
     * Index 5 holds a 1-based character position in row 0 and index 6 holds the text inserted
     * there; both are read only when row 0 is bound in footnote mode.
     */
    private ArrayList<String> footnoteLink;
    /**
     * Prefix placed before row 0 followed by a blank; an empty string means no prefix is added.
     */
    private String cutTitle;

    /**
     * 構造
     *
     * @param context      Context
     * @param listView     ListView
     * @param content      內容
     * @param isFootNote   是否為註解
     * @param footnoteLink 註解連結
     * @param cutTitle     連結(Ex:1:2)
     */
    SearchListViewAdapter(Context context, ListView listView, ArrayList<String> content, boolean isFootNote, ArrayList<String> footnoteLink, String cutTitle) {
        // The same list is passed to the superclass, so the row count follows content.
        super(context, R.layout.data_adapter, content);
        this.context = context;
        this.listView = listView;
        this.content = content;
        this.isFootNote = isFootNote;
        this.footnoteLink = footnoteLink;
        this.cutTitle = cutTitle;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // 更新LisView
        ViewHolder holder = new ViewHolder();
        // A new view stores its holder as a tag so recycled views can skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.data_adapter, null);
            holder.content_title = convertView.findViewById(R.id.content_title);
            holder.content = convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title view is hidden for every row, so all visible text goes through the content
        // view.
        holder.content_title.setVisibility(View.GONE);
        holder.content.setText(content.get(position));

        // 設定Style
        if (isFootNote) {
            // 設置LisView大小
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context) * MySave.getScale(context));
            // Both views use the stored default size multiplied by the stored scale, so a pinch
            // changes every row once the list is redrawn.
            holder.content_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context) * MySave.getScale(context));

            // 設置手勢
            setScale();

            // 監聽
            onClick(convertView, position);
            // Listeners are registered again on every bind so a recycled view toggles its current
            // position, not the one it was first created for.
            onLongClick(convertView, position);

            // 更新背景等
            if (position == 0) {
                // Row 0 uses the choose color and the other rows use no_choose, unless
                // updateBackground finds the row checked.
                updateBackground(position, convertView, "choose", holder.content_title, holder.content);

                // 截取
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                String rowText = content.get(position);
                // Example: with index 5 = "3", index 6 = "x" and row "abcdef", the result is "ab"
                // + "x" + "cdef". The position must lie between 1 and row length + 1, or substring
                // throws.
                spannable.append(rowText.substring(0, Integer.parseInt(footnoteLink.get(5)) - 1) + footnoteLink.get(6) + rowText.substring(Integer.parseInt(footnoteLink.get(5)) - 1));

                // 設置顏色
                spannable.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "red")), Integer.parseInt(footnoteLink.get(5)) - 1, Integer.parseInt(footnoteLink.get(5)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 設置上標
                replaceSuper(spannable, Integer.parseInt(footnoteLink.get(5)) - 1, Integer.parseInt(footnoteLink.get(5)));

                // 設置Title
                if (!cutTitle.isEmpty()) {
                    // Inserting at 0 shifts the red superscript span along with its text. The
                    // title color then runs from 0 up to, but not including, the first blank.
                    spannable.insert(0, cutTitle + context.getString(R.string.blank));
                    spannable.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "main_color")), 0, spannable.toString().indexOf(context.getString(R.string.blank)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.content.setText(spannable);  // 更新文字
            } else {
                // Rows after the first keep their text and get only title coloring and paragraph
                // conversion.
                updateBackground(position, convertView, "no_choose", holder.content_title, holder.content);

                // 更換
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                String rowText = content.get(position);
                // The title span runs from 0 through the first blank inclusive; for "Gen 1:1
                // text", for example, it covers "Gen ".
                spannable.append(rowText);

                // 設置Title(空白前面)
                spannable.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "main_color")), 0, rowText.indexOf(context.getString(R.string.blank)) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 換行符號
                while (spannable.toString().contains(context.getString(R.string.paragraph))) {
                    // Each pass replaces one single-character paragraph marker with two newlines,
                    // and the loop ends when no marker remains.
                    if (spannable.toString().contains(context.getString(R.string.paragraph)))
                        spannable = spannable.replace(spannable.toString().indexOf(context.getString(R.string.paragraph)), spannable.toString().indexOf(context.getString(R.string.paragraph)) + 1, "\n\n");
                }
                holder.content.setText(spannable);  // 更新文字
            }
        } else {
            // 背景顏色
            if (position % 2 == 0)
                convertView.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));
            else
                convertView.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
        }
        // The same view is returned whether it was inflated here or reused.
        return convertView;
    }

    /**
     * 更新上標
     *
     * @param spannable 原始
     * @param start     起始位置
     * @param end       終點位置
     */
    private void replaceSuper(SpannableStringBuilder spannable, int start, int end) {
        // Only a single digit or a single lowercase letter is converted; any other character stays
        // as it is.
        String s = spannable.subSequence(start, end).toString();
        if (s.matches("[0-9]")) {
            int num = Integer.parseInt(s);
            // The digit value indexes the superscript-digit resource string; "0" takes its first
            // character.
            spannable.replace(start, end, context.getString(R.string.super_script_number).substring(num, num + 1));
        } else if (s.matches("[a-z]")) {
            // 'a' is 97, so 'a' gives 1 and 'c' gives 3, and the letter string is indexed at num −
            // 1.
            int num = s.charAt(0) - 96;
            spannable.replace(start, end, context.getString(R.string.super_script_char).substring(num - 1, num));
        }
    }

    /**
     * 按一下選擇
     *
     * @param view Listener
     */
    private void onClick(View view, int position) {
        // A plain click only acts while multi-select is on: it toggles the row, and unchecking the
        // last row leaves the mode and hides the bottom bar. This requires context to be an
        // ImportantActivity.
        view.setOnClickListener(v -> {
            if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                if (listView.isItemChecked(position)) {
                    listView.setItemChecked(position, false);
                } else {
                    listView.setItemChecked(position, true);
                }
                if (listView.getCheckedItemCount() == 0) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    ((ImportantActivity) context).bottomIsOpen(false);
                }
            }
        });
    }

    /**
     * 長按選擇
     *
     * @param view Listener
     */
    private void onLongClick(View view, int position) {
        // A long press also works when multi-select is off: it turns the mode on and shows the
        // bottom bar, then toggles the row like a click.
        view.setOnLongClickListener(v -> {
            // 開啟多選模式
            if (listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                ((ImportantActivity) context).bottomIsOpen(true);
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    // onCreateActionMode returns false, so the framework starts no contextual
                    // action bar; checked rows show only through updateBackground.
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
            } else {
                listView.setItemChecked(position, true);
            }
            // Unchecking the last row, even the one just long-pressed, returns the list to no
            // choice mode.
            if (listView.getCheckedItemCount() == 0) {
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                ((ImportantActivity) context).bottomIsOpen(false);
            }
            // Returning true consumes the long press, so the click listener does not fire as well.
            return true;
        });
    }

    /**
     * 設置手勢偵測
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setScale() {
        // The list may be null; in that case no pinch handling is installed.
        if (listView != null) {
            // One-finger events return false, so scrolling and row clicks go on normally; only
            // multi-touch reaches the detector, which is read from the field when each event
            // arrives.
            listView.setOnTouchListener((v, event) -> {
                int count = event.getPointerCount();
                if (count == 1) {
                    return false;
                }
                return detector.onTouchEvent(event);
            });

            // Each bind replaces the detector and its listener, so the last bound row's instance
            // handles the gesture.
            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // If the current size is already out of range, the scale is clamped to the
                    // boundary and false is returned, which leaves the detector's factor
                    // unconsumed. Example: default 40 and scale 6 give 240 > 200, so the scale
                    // becomes 5.0.
                    float defaultTextSize = MySave.getDefaultTextSize(context);

                    // 合適大小才修改
                    if (MySave.getScale(context) * defaultTextSize > MAX) {
                        MySave.setScale(context, MAX / defaultTextSize);
                        return false;
                    } else if (MySave.getScale(context) * defaultTextSize < MIN) {
                        MySave.setScale(context, MIN / defaultTextSize);
                        return false;
                    }
                    // Inside the range, the stored scale is multiplied by the gesture's factor for
                    // this event.
                    MySave.setScale(context, MySave.getScale(context) * detector.getScaleFactor());

                    // 顯示Toast
                    Toast toast = Toast.makeText(context, MySave.getScale(context).toString().substring(0, 3), Toast.LENGTH_SHORT);
                    // The toast shows the first three characters of the scale, for example "1.2"
                    // for 1.25, in enlarged centered text.
                    TextView v = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
                    v.setTextSize(30);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Handler handler = new Handler();
                    // Cancelling after 50 ms keeps the rapid onScale calls from stacking up
                    // toasts.
                    handler.postDelayed(toast::cancel, 50);

                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // The size is applied to rows only here, by rebinding them once the pinch
                    // ends.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 更新背景
     *
     * @param position    LisView位置
     * @param view        View位置
     * @param colorString Color
     */
    private void updateBackground(int position, View view, String colorString, TextView content_title, TextView content) {
        // 背景顏色
        if (listView.isItemChecked(position)) {
            // A checked row turns yellow whatever its color key. Under stored style "4", text is
            // white on checked rows and black on the others.
            view.setBackgroundResource(R.color.yellow);
            if (MySave.getChangeStyle(context).equals("4")) {
                content_title.setTextColor(MyTool.getThemeColor(context, "white"));
                content.setTextColor(MyTool.getThemeColor(context, "white"));
            }
        } else {
            view.setBackgroundColor(MyTool.getThemeColor(context, colorString));
            if (MySave.getChangeStyle(context).equals("4")) {
                content_title.setTextColor(MyTool.getThemeColor(context, "black"));
                content.setTextColor(MyTool.getThemeColor(context, "black"));
            }
        }
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        /**
         * Filled only when the view is inflated and reused through the view's tag afterwards.
         */
        TextView content_title;
        TextViewFixTouch content;
    }
}
