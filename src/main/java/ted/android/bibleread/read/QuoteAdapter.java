/*
 * Renders one verse list in which row 0 is a fixed header showing the passed-in content and each
 * later row shows a verse from data at index position minus 1. Each verse row combines its title
 * and body, colours them with theme colours, and shows a mark when a stored bookmark matches it.
 * The adapter also adds pinch-to-resize for the text, stored as a scale, and tap or long-press
 * selection. Selected rows are mirrored into the fragment's save list and drive its bottom bar.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.CustomFontTextView;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

public class QuoteAdapter extends ArrayAdapter<String> {
    private Context context;
    private QuoteFragment fragment;
    private ArrayList<ArrayList<String>> data;
    private ArrayList<String> title;
    private String content;
    private ListView listView;
    private ScaleGestureDetector detector;
    /**
     * Upper and lower limits, in pixels, for default text size times scale; onScale pulls the
     * scale back when a gesture pushes past them.
     */
    private float MAX = 200;
    private float MIN = 20;
    /**
     * Static, so it is shared by every adapter instance; it is set once a pinch gesture ends.
     */
    public static boolean isScale = false;

    QuoteAdapter(Context context, QuoteFragment f, ListView listView, String content, ArrayList<ArrayList<String>> data, ArrayList<String> title) {
        super(context, R.layout.quote_adapter, title);
        this.context = context;
        this.fragment = f;
        this.listView = listView;
        this.content = content;
        this.data = data;
        this.title = title;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.quote_adapter, null);

            holder.bookmark = convertView.findViewById(R.id.bookmark);
            holder.content = convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The size is the default text size times the stored scale, in pixels. For example,
        // default 40 and scale 1.5 give 60 px.
        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context) * MySave.getScale(context));
        // Runs on every row render, so the list's touch listener and detector are replaced each
        // time.
        setScale();
        if (position == 0) {
            convertView.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
            holder.bookmark.setVisibility(View.INVISIBLE);
            // A row view reused from an entry drops that entry's taps.
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setClickable(false);
            convertView.setLongClickable(false);
            holder.content.setText(content);
            holder.content.setTextColor(MyTool.getThemeColor(context, "main_color"));
        } else {
            if (updateBookmark(position)) {
                holder.bookmark.setVisibility(View.VISIBLE);
            } else {
                holder.bookmark.setVisibility(View.INVISIBLE);
            }
            onLongClick(convertView, position);
            onClick(convertView, position);

            // The verse body is column 7 when the row has at least 8 columns, otherwise column 5.
            // Paragraph markers in the combined text become blank lines.
            String content = title.get(position) + context.getString(R.string.blank);
            if (data.get(position - 1).size() >= 8) {
                content += data.get(position - 1).get(7);
            } else {
                content += data.get(position - 1).get(5);
            }
            if (content.contains(context.getString(R.string.paragraph))) {
                content = content.replaceAll(context.getString(R.string.paragraph), "\n\n");
            }

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(content);
            builder.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "main_color")),
                    0, title.get(position).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "black")),
                    title.get(position).length() + 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(builder);
            updateBackground(position, convertView, holder.content, builder);
        }
        return convertView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setScale() {
        if (listView != null) {
            // Only multi-touch gestures are passed to the pinch detector
            listView.setOnTouchListener((v, event) -> {
                // Single-finger events return false, so normal scrolling and row taps still reach
                // the list; only multi-finger events reach the pinch detector.
                if (event.getPointerCount() == 1) {
                    return false;
                }
                return detector.onTouchEvent(event);
            });
            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float old_default_text_size = MySave.getDefaultTextSize(context);
                    // The limit is checked against the scale before this event's factor is
                    // applied, so one step can overshoot and is pulled back on the next event. For
                    // example, default 40 and scale 6 give 240, above 200, so the scale becomes
                    // 5.0. Scale 0.4 gives 16, below 20, so the scale becomes 0.5.
                    if (MySave.getScale(context) * old_default_text_size > MAX) {
                        MySave.setScale(context, MAX / old_default_text_size);
                        return false;
                    } else if (MySave.getScale(context) * old_default_text_size < MIN) {
                        MySave.setScale(context, MIN / old_default_text_size);
                        return false;
                    } else {
                        MySave.setScale(context, MySave.getScale(context) * detector.getScaleFactor());
                    }
                    // Shows only the first three characters of the scale, for example 1.2345 shows
                    // as 1.2. The toast is enlarged, centred and cancelled after 50 ms so that it
                    // flashes during the gesture.
                    Toast toast = Toast.makeText(context, MySave.getScale(context).toString().substring(0, 3), Toast.LENGTH_SHORT);
                    ViewGroup group = (ViewGroup) toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTextSize(30);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new Handler().postDelayed(toast::cancel, 50);
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // Resetting the adapter redraws every row, so the new scale takes effect once
                    // the pinch finishes.
                    fragment.listView.setAdapter(fragment.adapter);
                    isScale = true;
                }
            });
        }
    }

    // A verse is bookmarked when both its title and its "+"-joined id columns match a stored bookmark
    private boolean updateBookmark(int position) {
        // The bookmarks for the selected book are loaded from the database on every call, and
        // getView calls this once for each verse row it draws.
        BookmarkSQLHelper helper = new BookmarkSQLHelper(context);
        ArrayList<ArrayList<String>> temp = helper.getContentBookmark(MySave.getSelectBook(context));
        helper.close();
        for (int i = 0; i < temp.size(); i++) {
            String Bookmark_title, Bookmark_content_id;
            String title = this.data.get(position - 1).get(1);
            Bookmark_title = temp.get(i).get(2);
            Bookmark_content_id = temp.get(i).get(7);
            String content_id;
            if (this.data.get(position - 1).size() >= 8) {
                // The id joins columns 2, 3 and 4, plus column 6 for rows with at least 8 columns,
                // using "+". For example, columns "1", "3", "16" give "1+3+16". This must match
                // bookmark column 7 exactly, and the row's column 1 must match bookmark column 2.
                // An empty bookmark list gives false.
                content_id = this.data.get(position - 1).get(2) + "+" + this.data.get(position - 1).get(3) + "+" + this.data.get(position - 1).get(4) + "+" + this.data.get(position - 1).get(6);
            } else {
                content_id = this.data.get(position - 1).get(2) + "+" + this.data.get(position - 1).get(3) + "+" + this.data.get(position - 1).get(4);
            }
            if (Bookmark_title.equals(title) && Bookmark_content_id.equals(content_id)) {
                return true;
            }
        }
        return false;
    }

    private void updateBackground(int position, View convertView, TextView holderContent, SpannableStringBuilder builder) {
        // A checked row gets a yellow background. Only when the style setting is "4" is the body
        // recoloured, white when checked and black when not, so it stays readable on each
        // background.
        if (listView.isItemChecked(position)) {
            convertView.setBackgroundResource(R.color.yellow);
            if (MySave.getChangeStyle(context).equals("4")) {
                builder.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "white")),
                        title.get(position).length() + 1, holderContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holderContent.setText(builder);
            }
        } else {
            convertView.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));
            if (MySave.getChangeStyle(context).equals("4")) {
                builder.setSpan(new ForegroundColorSpan(MyTool.getThemeColor(context, "black")),
                        title.get(position).length() + 1, holderContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holderContent.setText(builder);
            }
        }
    }

    private void onLongClick(View v, int position) {
        v.setOnLongClickListener(v1 -> {
            // The first long press switches the list into modal multiple choice and opens the
            // fragment's bottom bar. onCreateActionMode returns false, so no action mode bar is
            // shown.
            if (listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE_MODAL) {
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
                // save holds data indices as strings, which is the list position minus 1. For
                // example, list row 3 is stored as "2".
                fragment.save.remove(Integer.toString(position - 1));
            } else {
                listView.setItemChecked(position, true);
                fragment.save.add(Integer.toString(position - 1));
            }
            // Clearing the last checked row ends selection mode and closes the bottom bar, so the
            // next plain tap does nothing.
            if (listView.getCheckedItemCount() == 0) {
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                fragment.bottomIsOpen(false);
            }
            return true;
        });
    }


    private void onClick(View v, int position) {
        v.setOnClickListener(v1 -> {
            // Outside selection mode a tap is ignored. Inside it, a tap toggles the row exactly as
            // a long press does, keeping save and the bottom bar in step.
            if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                if (listView.isItemChecked(position)) {
                    listView.setItemChecked(position, false);
                    fragment.save.remove(Integer.toString(position - 1));
                } else {
                    listView.setItemChecked(position, true);
                    fragment.save.add(Integer.toString(position - 1));
                }
                if (listView.getCheckedItemCount() == 0) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    fragment.bottomIsOpen(false);
                }
            }
        });
    }

    /**
     * Stored as the row view's tag, so reused views skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView bookmark;
        CustomFontTextView content;
    }
}
