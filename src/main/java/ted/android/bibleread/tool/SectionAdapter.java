/*
 * Flattens sections into one list for ListView. Subclasses give counts, items and views per
 * section and row. locate walks the sections to turn a flat position into {section, row}, and
 * every BaseAdapter method here goes through it, with row -1 meaning the header.
 */
package ted.android.bibleread.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Adapter of a HeaderListView: sections, each with an optional header row, then its rows. List
 * positions run through the sections in order.
 */
public abstract class SectionAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract Object getRowItem(int section, int row);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract boolean hasSectionHeaderView(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract int getSectionHeaderViewTypeCount();

    public abstract int getSectionHeaderItemViewType(int section);

    /**
     * {section, row} of a list position; row -1 is the section's header.
     */
    private int[] locate(int position) {
        // Example: a section with a header and 2 rows, then one with no header and 3 rows;
        // position 0 is {0, -1}, 2 is {0, 1} and 3 is {1, 0}. position must be below getCount(),
        // or the walk runs past the last section.
        for (int section = 0; ; section++) {
            if (hasSectionHeaderView(section)) {
                if (position == 0) return new int[]{section, -1};
                position--;
            }
            if (position < numberOfRows(section)) return new int[]{section, position};
            position -= numberOfRows(section);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        // Each section counts its rows plus one for a header.
        for (int section = 0; section < numberOfSections(); section++)
            count += numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        // Headers have no item, so they give null.
        return at[1] < 0 ? null : getRowItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type more than the header types; all rows share that extra type.
        return getSectionHeaderViewTypeCount() + 1;
    }

    /**
     * Rows take the type after the header types. Headers are not recycled when the adapter
     * declares no header types.
     */
    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        // E.g. with 2 header types, headers are types 0 and 1, rows are type 2, and there are 3
        // types in all.
        if (at[1] >= 0) return getSectionHeaderViewTypeCount();
        return getSectionHeaderViewTypeCount() == 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : getSectionHeaderItemViewType(at[0]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the header positions are disabled.
        return false;
    }

    /**
     * Headers take no clicks.
     */
    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        // convertView is passed on, already matched to this position by the view type above.
        return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent) : getRowView(at[0], at[1], convertView, parent);
    }
}
