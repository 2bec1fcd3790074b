/*
 * Shows one list row per entry, with a title, a subtitle and content, for a ListView owned by a
 * WordsActivity. Each bind sets the row's background from its checked state or from alternating
 * position colors, and sets the text size to the saved default size times the saved scale. A
 * two-finger pinch on the list changes the saved scale; when the pinch ends the activity's adapter
 * is set again so every row is rebound at the new size. A tap outside selection mode opens a
 * bottom sheet chosen by the row's type, and a long press enters multi-choice mode, which ends
 * when no row is left checked.
 */
package ted.android.bibleread.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.TypedValue;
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
import ted.android.bibleread.read.BottomSheetFragment;
import ted.android.bibleread.read.ViewPagerBottomSheet;
import ted.android.bibleread.tool.CustomFontTextView;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

/**
 * The list passed to super is title, so getCount is title.size(); sub_title, content, data and
 * newData are read by the same position and must be at least that long.
 */
public class WordsAdapter extends ArrayAdapter<String> {
    private Context context;
    private ListView listView;
    private ArrayList<String> title;
    private ArrayList<String> sub_title;
    private ArrayList<String> content;
    private ArrayList<ArrayList<String>> newData;
    private ArrayList<ArrayList<String>> data;

    WordsAdapter(Context context, ListView listView, ArrayList<String> title, ArrayList<String> sub_title,
                 ArrayList<String> content, ArrayList<ArrayList<String>> data, ArrayList<ArrayList<String>> newData
    ){
        super(context, R.layout.words_adapter, title);
        this.context = context;
        this.listView = listView;
        this.title = title;
        this.sub_title = sub_title;
        this.content = content;
        this.data = data;
        this.newData = newData;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup viewGroup) {
        // A fresh holder is only filled when a new row is inflated; for a recycled row it is
        // replaced by the holder stored in the view's tag, so findViewById runs once per inflated
        // view.
        ViewHolder viewHolder = new ViewHolder();
        if(convertView == null){
            convertView = View.inflate(context, R.layout.words_adapter, null);
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.sub_title = convertView.findViewById(R.id.sub_title);
            viewHolder.content = convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

//----------------------------------------------------------------------------------------------------
        updateBackground(convertView,position,viewHolder.content);

        // The background and text color are set first because a recycled row still carries the
        // colors of the position it last showed.
        viewHolder.title.setText(title.get(position));
        viewHolder.sub_title.setText(sub_title.get(position));
        viewHolder.content.setText(content.get(position));

        // The size is in pixels, so a default of 40 with a saved scale of 1.5 gives 60 px for all
        // three fields.
        viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context)*MySave.getScale(context));
        viewHolder.sub_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context)*MySave.getScale(context));
        viewHolder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context)*MySave.getScale(context));
//----------------------------------------------------------------------------------------------------
        setScale();

        // Listeners are attached on every bind because each lambda captures position, and a
        // recycled view would otherwise act for the row it showed before.
        onClick(convertView, position);

        onLongClick(convertView, position);

        return convertView;
    }

    /**
     * Checked rows get the yellow resource. Unchecked rows alternate by parity, so positions 0 and
     * 2 get "choose" and positions 1 and 3 get "no_choose". Under style "4" both branches set the
     * content color, white when checked and black otherwise, so a recycled row never keeps the
     * wrong one.
     */
    private void updateBackground(View view, int position, TextView content){
        //if有選擇
        if(listView.isItemChecked(position)){
            view.setBackgroundResource(R.color.yellow);
            if(MySave.getChangeStyle(context).equals("4")) {
                content.setTextColor(MyTool.getThemeColor(context, "white"));
            }
        }
        //沒選擇
        else{
            //偶數圖
            if(position % 2 == 0){
                view.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
            }
            //奇數圖
            else{
                view.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));
            }
            if(MySave.getChangeStyle(context).equals("4")) {
                content.setTextColor(MyTool.getThemeColor(context, "black"));
            }
        }
    }

//----------------------------------------------------------------------------------------------------
//    字體改變
    private ScaleGestureDetector detector;
    /**
     * The limits are in pixels and apply to default size times scale, so with a default of 40 the
     * scale stays near the range 0.5 to 5.0.
     */
    private float MAX = 200f;
    private float MIN = 20f;

    @SuppressLint("ClickableViewAccessibility")
    private void setScale(){
        // Only touches with more than one pointer go to the detector; single-finger events return
        // false so list scrolling and row clicks still work. The lambda reads the detector field
        // when each event arrives, so it uses the detector created just below.
        listView.setOnTouchListener((v, event) -> {
            if(event.getPointerCount() != 1){
                return detector.onTouchEvent(event);
            }
            return false;
        });

        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float defaultTextSize = MySave.getDefaultTextSize(context);

                // The bound is checked before the new factor is applied, so one step can pass it.
                // With a default of 40 and a scale of 4.9 (196 px), a factor of 1.05 gives 205.8
                // px, and the next event resets the scale to 5.0. Returning false lets the
                // detector keep gathering movement instead of applying it.
                if(MySave.getScale(context)*defaultTextSize > MAX){
                    MySave.setScale(context,MAX/defaultTextSize);
                    return false;
                }
                if(MySave.getScale(context)*defaultTextSize < MIN){
                    MySave.setScale(context,MIN/defaultTextSize);
                    return false;
                }
                MySave.setScale(context,MySave.getScale(context) * detector.getScaleFactor());

                // The toast shows the first three characters of the scale, so 1.25 shows as "1.2".
                Toast toast = Toast.makeText(context,MySave.getScale(context).toString().substring(0,3),Toast.LENGTH_SHORT);

                // The toast's first child is taken as its message view and enlarged to 30.
                @SuppressLint("PrivateResource") ViewGroup group = (ViewGroup) toast.getView();
                TextView messageTextView = (TextView) group.getChildAt(0);
                messageTextView.setTextSize(30);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

                // Each toast is cancelled after 50 ms, so the many scale events of one pinch do
                // not queue up a long run of toasts.
                new Handler().postDelayed(toast::cancel,50);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Setting the activity's adapter again makes every visible row rebind with the new
                // scale; this cast needs the context to be a WordsActivity.
                listView.setAdapter(((WordsActivity) context).adapter);
            }
        });
    }

    /**
     * Cached row views, stored in the row's tag.
     */
    private class ViewHolder{
        CustomFontTextView title;
        CustomFontTextView sub_title;
        CustomFontTextView content;
    }

    /**
     * In multi-choice modal mode a tap toggles the row like a long press does. In any other mode
     * it opens a bottom sheet for the row.
     */
    private void onClick(View view, final int position){
        view.setOnClickListener(v-> {
            if(listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                if (listView.isItemChecked(position)) {
                    listView.setItemChecked(position, false);
                } else {
                    listView.setItemChecked(position, true);
                }
                //數量為零，清除選擇模式
                if (listView.getCheckedItemCount() == 0) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    ((WordsActivity) context).bottomIsOpen(false);
                }
            }else{
                // Items 1 and 2 of the newData row are 1-based and become 0-based, so "3" gives 2.
                // They are parsed before the type check, so every row tapped outside selection
                // mode needs numeric values there.
                int group = Integer.parseInt(newData.get(position).get(1))-1;
                int child = Integer.parseInt(newData.get(position).get(2))-1;
                // A type of "6" opens the sheet as "bookContent" with a copy of the newData row;
                // "4" opens it as "bookClass" with the row's content text. Any other type only
                // stores nothing and opens nothing.
                if(data.get(position).get(1).equals("6")) {
                    MySave.setClick(context,true);
                    MySave.setGroupPosition(context,group);
                    MySave.setChildPosition(context,child);

                    MySave.setType(context,"bookContent");
                    // The sheet reads this static field, so it must be set before show is called.
                    ViewPagerBottomSheet.clickFootnote = new ArrayList<>(newData.get(position));
                    ViewPagerBottomSheet viewPagerBottomSheet = new ViewPagerBottomSheet();
                    viewPagerBottomSheet.show(((WordsActivity)context).getSupportFragmentManager(), viewPagerBottomSheet.getTag());
                }
                else if(data.get(position).get(1).equals("4")){


                    MySave.setClick(context,true);
                    MySave.setGroupPosition(context,group);
                    MySave.setChildPosition(context,child);

                    MySave.setType(context,"bookClass");
                    BottomSheetFragment.clickClass = content.get(position);
                    ViewPagerBottomSheet viewPagerBottomSheet = new ViewPagerBottomSheet();
                    viewPagerBottomSheet.show(((WordsActivity)context).getSupportFragmentManager(), viewPagerBottomSheet.getTag());

                }
            }
        });
    }
    /**
     * The first long press switches the list into multi-choice modal mode and tells the activity
     * to open its bottom bar. Every long press then toggles this row.
     */
    private void onLongClick(View view, final int position){
        view.setOnLongClickListener(v -> {
            //標記選擇和底邊欄開啟
            if(listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                ((WordsActivity) context).bottomIsOpen(true);

                // All the mode listener's callbacks do nothing or return false; checked state here
                // is driven only by the setItemChecked calls in this adapter.
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                    }

                    @Override
                    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(android.view.ActionMode mode) {
                    }
                });
            }

            //選擇與取消
            if (listView.isItemChecked(position)) {
                // Toggling redraws the row through getView, and updateBackground then shows the
                // new color.
                listView.setItemChecked(position, false);
            } else {
                listView.setItemChecked(position, true);
            }

            //數量為零，清除選擇模式
            if (listView.getCheckedItemCount() == 0) {
                // Unchecking the last row leaves the mode and closes the bottom bar, so the next
                // tap navigates again.
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                ((WordsActivity) context).bottomIsOpen(false);
            }

            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }
}
