/*
 * Drives drag-to-reorder for a RecyclerView by forwarding ItemTouchHelper events to MyAdapter. A
 * long press starts a drag that may go only up or down, and swiping is turned off. Each move
 * passes the source and target adapter positions to onItemMove, while onItemSelected and
 * onItemClear mark the start and end of the drag.
 */
package ted.android.bibleread.read;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private MyAdapter adapter;

    ItemTouchHelperCallback(MyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // 僅允許上下拖曳
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Returning true reports that the item now sits at the target's position.
        adapter.onItemMove(source.getAdapterPosition(),
                target.getAdapterPosition());
        return true;
    }

    /**
     * Swiping is ruled out by the zero swipe flags and by isItemViewSwipeEnabled, so there is
     * nothing to handle.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    public boolean isLongPressDragEnabled() {
        return true;
    }

    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
                                  int actionState) {
        // The idle state reported when a drag ends comes without a holder, so only active states
        // reach onItemSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            adapter.onItemSelected(viewHolder);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
        // Called once the user lets go and the item has settled, ending what onItemSelected
        // started.
        adapter.onItemClear(viewHolder);
        super.clearView(recyclerView, viewHolder);
    }
}
