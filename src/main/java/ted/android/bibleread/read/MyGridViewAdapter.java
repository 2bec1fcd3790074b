/*
 * Binds each string of one group's chapter list into a grid cell and highlights the saved chapter.
 * The list is the one MyExpandableListViewAdapter padded, so the appended "" entries show as empty
 * cells.
 */
package ted.android.bibleread.read;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

class MyGridViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> data;

    MyGridViewAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.gridview_item, null);
        }

        TextView textView = convertView.findViewById(R.id.gridView_text);
        textView.setText(data.get(position));

        LinearLayout background = convertView.findViewById(R.id.gridView_background);

        // In a grid that is not the saved group, cells get the plain background. In the saved
        // group, the cell at the saved child position is highlighted only after a chapter tap has
        // been recorded with setClick.
        if (MyExpandableListViewAdapter.isChangeGroup) {
            background.setBackgroundResource(R.color.background);
        } else {
            if (position == MySave.getChildPosition(context) && MySave.getClick(context)) {
                background.setBackgroundColor(MyTool.getThemeColor(context, "main_color"));
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }

        return convertView;
    }
}
