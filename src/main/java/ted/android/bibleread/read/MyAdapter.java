/*
 * Shows the same passage in several translations as rows in a RecyclerView, ordered by a saved
 * sort list, and lets the user select rows, drag them to reorder, swipe to delete and pinch to
 * resize text. The constructor rebuilds four parallel lists in the saved order, and every later
 * change must touch all four at the same index so that titles, text and models stay aligned.
 * Selection is kept in the ClickableModel objects and reported to the owning CompareFragment
 * through isCheck and bottomIsOpen. The static flags isSwap and isScale are set when the order or
 * the text scale changes.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    static boolean isSwap;
    public static boolean isScale;

    private ScaleGestureDetector detector;
    private CompareFragment fragment;
    private ArrayList<String> content_title;
    private ArrayList<String> simple_title;
    private ArrayList<String> content;
    private ArrayList<ClickableModel> models;
    private Context context;
    /**
     * Bounds, in pixels, for default text size times scale. Once a bound is crossed, onScale
     * resets the scale so the product equals the bound. For example, with a default size of 40 and
     * MAX 200, the scale is clamped to 5.0.
     */
    private float MAX = 200f;
    private float MIN = 20f;

    MyAdapter(Context context, CompareFragment fragment, ArrayList<String> content_title, ArrayList<String> simple_title, ArrayList<String> content, ArrayList<ClickableModel> models) {
        this.context = context;
        this.fragment = fragment;

        ArrayList<String> n_title = new ArrayList<>();
        ArrayList<String> n_simple = new ArrayList<>();
        ArrayList<String> n_content = new ArrayList<>();
        ArrayList<ClickableModel> n_model = new ArrayList<>();

        // Each sort entry is a 1-based number, stored as a string, that indexes the incoming
        // lists. Sort ["3","1"] keeps the third item and then the first, so translations not named
        // in sort are dropped.
        ArrayList<String> sort = MyTool.StringToArray(MySave.getSort(context));

        for (int i = 0; i < sort.size(); i++) {
            // The "- 1" turns the saved 1-based number into a list index; an entry past the end of
            // the list would throw.
            n_title.add(content_title.get(Integer.parseInt(sort.get(i)) - 1));
            n_simple.add(simple_title.get(Integer.parseInt(sort.get(i)) - 1));
            n_content.add(content.get(Integer.parseInt(sort.get(i)) - 1));
            n_model.add(models.get(Integer.parseInt(sort.get(i)) - 1));
        }

        this.content_title = n_title;
        this.simple_title = n_simple;
        this.content = n_content;
        this.models = n_model;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int view_type) {
        View view = LayoutInflater.from(context).inflate(R.layout.compare_listview_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Alternating row colours by parity; updateBackground applies the same rule so that
        // deselecting a row restores its stripe.
        if (position % 2 == 0) {
            holder.background.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
        } else {
            holder.background.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));
        }

        // Size in raw pixels is the default size times the saved scale, for example 40 × 1.5 = 60
        // px.
        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context) * MySave.getScale(context));
        holder.content_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, MySave.getDefaultTextSize(context) * MySave.getScale(context));

        holder.content_title.setText(simple_title.get(position));
        holder.content.setText(content.get(position));

        // Runs on every bind, so the touch listener is reinstalled and a new detector is built
        // each time.
        setScale();

        final ClickableModel model = models.get(position);
        // Paints the selection highlight over the stripe colour set above.
        updateBackground(model, holder.getAdapterPosition(), holder.background, holder.content);

        // A plain click toggles selection only while check mode is already on. Afterwards, check
        // mode and the bottom bar stay on only while at least one row is still selected, so
        // clearing the last row leaves check mode.
        holder.background.setOnClickListener(v -> {
            if (fragment.isCheck) {
                model.setSelected(!model.isSelected());
                updateBackground(model, holder.getAdapterPosition(), holder.background, holder.content);
                fragment.isCheck = !(getCheckedItemCount() == 0);
                fragment.bottomIsOpen(!(getCheckedItemCount() == 0));
            }
        });

        // A long click starts or extends selection outside edit mode. Returning true consumes the
        // event, so the click listener does not also fire and toggle the row back.
        holder.background.setOnLongClickListener(v -> {
            if (!fragment.isEdit) {
                model.setSelected(!model.isSelected());
                updateBackground(model, holder.getAdapterPosition(), holder.background, holder.content);
                fragment.isCheck = !(getCheckedItemCount() == 0);
                fragment.bottomIsOpen(!(getCheckedItemCount() == 0));
            }
            return true;
        });

        if (fragment.isEdit) {
            // swipe from the right edge to pull out the delete button
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.delete);
            holder.swipeLayout.setSwipeEnabled(true);

        } else {
            holder.swipeLayout.setSwipeEnabled(false);
        }

        // Uses the holder's current adapter position rather than the bound position, because
        // earlier removals shift the rows.
        holder.delete.setOnClickListener(v -> onItemDismiss(holder.getAdapterPosition()));

    }

    @SuppressLint("ClickableViewAccessibility")
    private void setScale() {
        if (fragment.recyclerView != null) {
            // Only events with more than one pointer reach the detector. With one finger the
            // listener returns false, so scrolling and taps go on normally. The detector field is
            // read when the listener fires, so the detector built next is the one used.
            fragment.recyclerView.setOnTouchListener((v, event) -> event.getPointerCount() != 1 && detector.onTouchEvent(event));

            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float n_size = MySave.getDefaultTextSize(context);

                    // The size is checked before the factor is applied, so a pinch can pass a
                    // bound by one step; the next event then clamps the scale and returns false.
                    if ((n_size * MySave.getScale(context)) > MAX) {
                        MySave.setScale(context, MAX / n_size);
                        return false;
                    } else if ((n_size * MySave.getScale(context)) < MIN) {
                        MySave.setScale(context, MIN / n_size);
                        return false;
                    } else {
                        // Multiplies the scale by this step's factor, for example 1.0 × 1.1 gives
                        // 1.1.
                        MySave.setScale(context, MySave.getScale(context) * detector.getScaleFactor());

                        // Shows the first three characters of the scale, so 1.25 appears as "1.2".
                        Toast toast = Toast.makeText(context, MySave.getScale(context).toString().substring(0, 3), Toast.LENGTH_SHORT);
                        TextView v = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
                        v.setTextSize(30);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Handler handler = new Handler();
                        // Cancelling after 50 ms makes each of the many onScale calls flash
                        // briefly instead of queueing long toasts.
                        handler.postDelayed(toast::cancel, 50);
                        return true;
                    }
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // Resetting each page's adapter makes every CompareFragment in viewList rebind
                    // with the new scale. The context must be a CompareActivity or this cast
                    // fails.
                    for (CompareFragment f : ((CompareActivity) context).viewList) {
                        f.recyclerView.setAdapter(f.adapter);
                    }

                    isScale = true;
                }
            });
        }
    }

    /**
     * Selected rows turn yellow; in style "4" the text also switches between white when selected
     * and black when not.
     */
    private void updateBackground(ClickableModel model, int position, View background, TextView content) {
        if (model.isSelected()) {
            background.setBackgroundResource(R.color.yellow);

            if (MySave.getChangeStyle(context).equals("4")) {
                content.setTextColor(MyTool.getThemeColor(context, "white"));
            }
        } else {
            if (position % 2 == 0) {
                background.setBackgroundColor(MyTool.getThemeColor(context, "choose"));
            } else {
                background.setBackgroundColor(MyTool.getThemeColor(context, "no_choose"));
            }

            if (MySave.getChangeStyle(context).equals("4")) {
                content.setTextColor(MyTool.getThemeColor(context, "black"));
            }
        }
    }

    /**
     * getText and getBook collect the selected rows in display order, not in sort-file order.
     */
    ArrayList<String> getText() {
        ArrayList<String> text = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).isSelected())
                text.add(models.get(i).getText());
        }

        return text;
    }

    ArrayList<Integer> getBook() {
        ArrayList<Integer> book = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).isSelected())
                book.add(models.get(i).getBook());
        }

        return book;
    }

    /**
     * onItemMove saves this list as the sort, so the constructor later reads each book number back
     * as a 1-based index.
     */
    private ArrayList<Integer> getAllBook() {
        ArrayList<Integer> book = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            book.add(models.get(i).getBook());
        }

        return book;
    }

    Integer getCheckedItemCount() {
        int count = 0;
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).isSelected())
                count++;
        }

        return count;
    }

    /**
     * Only clears the model flags and does not notify the adapter, so highlighted views keep their
     * colour until they are rebound.
     */
    void clearCheck() {
        for (int i = 0; i < models.size(); i++) {
            models.get(i).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return content.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // All four lists are swapped together to keep each index aligned.
        Collections.swap(content_title, fromPosition, toPosition);
        Collections.swap(simple_title, fromPosition, toPosition);
        Collections.swap(content, fromPosition, toPosition);
        Collections.swap(models, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);

        // Saves the new display order at once, so the next constructor call rebuilds the rows in
        // this order.
        MySave.setSort(context, this.getAllBook().toString());
        isSwap = true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Refuses to remove the last remaining translation and shows a toast instead.
        if (simple_title.size() == 1) {
            MyTool.showToast(context, context.getString(R.string.one_trans));
        } else {
            ArrayList<String> sort = MyTool.StringToArray(MySave.getSort(context));
            // Removes by value, the first equal string, which is the entry at position when the
            // sort entries are distinct.
            sort.remove(sort.get(position));

            content_title.remove(position);
            simple_title.remove(position);
            content.remove(position);
            models.remove(position);

            MySave.setSort(context, sort.toString());
            // Rebuilds the saved translation set from the remaining full titles; the set holds no
            // order, which sort keeps.
            MySave.setTranslation(context, new HashSet<>(this.content_title));
            this.notifyItemRemoved(position);
            isSwap = true;
        }
    }

    /**
     * The dragged row is dimmed to half alpha, and onItemClear restores full alpha.
     */
    @Override
    public void onItemSelected(RecyclerView.ViewHolder holder) {
        ((ViewHolder) holder).background.setAlpha(0.5f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder holder) {
        ((ViewHolder) holder).background.setAlpha(1.0f);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout background;
        AppCompatTextView content;
        AppCompatTextView content_title;
        SwipeLayout swipeLayout;
        RelativeLayout delete;

        private ViewHolder(View view) {
            super(view);
            background = view.findViewById(R.id.background);
            swipeLayout = view.findViewById(R.id.swipeLayout);
            delete = view.findViewById(R.id.delete);
            content_title = view.findViewById(R.id.content_title);
            content = view.findViewById(R.id.content);
        }
    }
}
