/*
 * Adds nothing to ListView; the two-argument constructor is the one the layout inflater calls when
 * the view is declared in XML.
 */
package ted.android.bibleread.read;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the reading, bead, footnote and bookmark screens. Its adapters are SectionIndexers,
 * so the fast scroller, when enabled, shows and jumps by their sections.
 */
public class SectionIndexerListView extends ListView {

    public SectionIndexerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
