/*
 * Lets the user drag list items up or down after a long press and swipe them toward start or end,
 * forwarding adapter positions to an ItemMoveListener; this class changes no data itself. View
 * holders are cast to ItemTouchViewHolder when picked up and when released, so every holder in the
 * list must implement it.
 */
package com.mitalor.tabs.qtabs.helpers;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeMoveCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;

    public SwipeMoveCallback(ItemMoveListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // any state other than idle means the item was picked up
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                        RecyclerView.ViewHolder source,
                        RecyclerView.ViewHolder target) {
        // Items of different view types never swap; returning false leaves both in place.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Each call covers a single step between neighbouring positions, so a long drag reaches
        // the listener as a series of small moves.
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
        itemViewHolder.onItemClear();
    }
}
