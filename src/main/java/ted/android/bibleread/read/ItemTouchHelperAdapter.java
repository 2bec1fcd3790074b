/*
 * Callbacks a list adapter implements to follow drag gestures: moves, dismissals, and a drag's
 * start and end.
 */
package ted.android.bibleread.read;

import android.support.v7.widget.RecyclerView;

interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
