/*
 * A GridView for a book's chapter cells that takes its background from the saved style, with
 * "choose" as the default, and measures itself tall enough to show every row.
 */
package ted.android.bibleread.read;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);

        init(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        int color;

        switch (MySave.getChangeStyle(context)) {
            case "1":
                color = context.getResources().getColor(R.color.blue_div);
                break;

            case "2":
                color = context.getResources().getColor(R.color.pink_div);
                break;

            case "4":
                color = context.getResources().getColor(R.color.main_color5);
                break;

            default:
                color = MyTool.getThemeColor(context, "choose");
                break;
        }

        setBackgroundColor(color);
    }

    // measure at full height so every cell shows inside the expandable list
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size inside MeasureSpec's size bits, because the top two bits
        // hold the mode; with AT_MOST the GridView sizes itself to all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
