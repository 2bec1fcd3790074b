/*
 * A ListView declared in XML that takes a SectionAdapter; the inherited setAdapter(ListAdapter)
 * still accepts any adapter.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list of sections, each under its header, filled by a SectionAdapter.
 */
public class HeaderListView extends ListView {

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(SectionAdapter adapter) {
        super.setAdapter(adapter);
    }
}
