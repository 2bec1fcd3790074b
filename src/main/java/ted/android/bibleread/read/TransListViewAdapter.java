/*
 * Lists translations with a check mark on those in the saved Sort list and toggles them on tap.
 * Each row reads Sort from MySave anew, and choose writes Sort and Translation back before it
 * marks the change and redraws, so the saved preferences, not adapter fields, hold the state.
 */
package ted.android.bibleread.read;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.CustomFontTextView;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

/**
 * Every translation (versions_42 rows: id [0], full name [1]), checked when the compare screen
 * shows it. A tap adds it at the end of Sort or takes it out, keeps Translation the set of the
 * chosen names and sets isChange, so CompareActivity refreshes its pages on resume.
 */
public class TransListViewAdapter extends BaseAdapter {

    /**
     * Static so another screen can read it; it is only ever set to true here and never cleared.
     */
    static boolean isChange;

    private Context context;
    private ArrayList<ArrayList<String>> allData;

    TransListViewAdapter(Context context, ArrayList<ArrayList<String>> allData) {
        this.context = context;
        this.allData = allData;
    }

    @Override
    public int getCount() {
        return allData.size();
    }

    @Override
    public Object getItem(int position) {
        return allData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = View.inflate(context, R.layout.choose_adapter, null);
        CustomFontTextView text = convertView.findViewById(R.id.text);
        ImageView check = convertView.findViewById(R.id.check);
        text.setText(allData.get(position).get(1));
        // Read for every row, so the checks follow the latest saved order.
        ArrayList<String> sort = MyTool.StringToArray(MySave.getSort(context));
        // INVISIBLE rather than GONE keeps the row's layout the same whether it is checked or not.
        check.setVisibility(sort.contains(allData.get(position).get(0)) ? View.VISIBLE : View.INVISIBLE);
        // Rebound on every call because a recycled view may have belonged to another position.
        convertView.setOnClickListener(v -> choose(position));
        return convertView;
    }

    /**
     * The last chosen translation cannot be taken out.
     */
    private void choose(int position) {
        ArrayList<String> sort = MyTool.StringToArray(MySave.getSort(context));
        String id = allData.get(position).get(0);
        if (sort.contains(id)) {
            // Example: with Sort [3], tapping id 3 only shows the toast and saves nothing; with
            // [3, 7] it leaves [7].
            if (sort.size() == 1) {
                MyTool.showToast(context, context.getString(R.string.one_trans));
                return;
            }
            sort.remove(id);
        } else {
            // New picks go last, so Sort keeps the order in which translations were chosen.
            sort.add(id);
        }
        // Names are gathered in allData order into a set, so Translation holds no order; only Sort
        // does.
        HashSet<String> names = new HashSet<>();
        for (ArrayList<String> row : allData) {
            if (sort.contains(row.get(0))) names.add(row.get(1));
        }
        // Saved as ArrayList.toString, e.g. "[3, 7]", which getView and choose read back through
        // MyTool.StringToArray.
        MySave.setSort(context, sort.toString());
        MySave.setTranslation(context, names);
        isChange = true;
        notifyDataSetChanged();
    }
}
