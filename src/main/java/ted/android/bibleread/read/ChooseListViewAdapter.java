/*
 * Adapter for a single-choice list of strings: each row shows its text, and the row at the fixed
 * index choose gets a visible check and bold text. Rows are recycled through a ViewHolder stored
 * in the view tag.
 */
package ted.android.bibleread.read;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.CustomFontTextView;

public class ChooseListViewAdapter extends ArrayAdapter<String> {
    private static class ViewHolder {
        CustomFontTextView text;
        ImageView check;
    }

    /**
     * Index of the marked row; a value outside 0 to size - 1 marks none.
     */
    private int choose;
    private ArrayList<String> text;
    private Context context;

    public ChooseListViewAdapter(Context context, ArrayList<String> text, int choose) {
        super(context, R.layout.choose_adapter, text);

        this.context = context;
        this.text = text;
        this.choose = choose;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder vh = new ViewHolder();

        // Only a new row is inflated and looked up; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.choose_adapter, null);

            vh.text = convertView.findViewById(R.id.text);
            vh.check = convertView.findViewById(R.id.check);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.text.setText(text.get(position));
        if (choose == position) {
            vh.check.setVisibility(View.VISIBLE);
            vh.text.setTypeface(vh.text.getTypeface(), Typeface.BOLD);
        } else {
            // INVISIBLE keeps the check's space so text lines up across rows; Typeface.create is
            // used because a recycled row may hold a bold typeface that setTypeface with NORMAL
            // would keep.
            vh.check.setVisibility(View.INVISIBLE);
            vh.text.setTypeface(Typeface.create(vh.text.getTypeface(), Typeface.NORMAL));
        }

        return convertView;
    }
}
