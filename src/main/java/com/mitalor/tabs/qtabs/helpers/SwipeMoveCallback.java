package com.mitalor.tabs.qtabs.helpers;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets list items be dragged up or down and swiped either way, reporting to the listener.
 */
public class SwipeMoveCallback extends androidx.recyclerview.widget.f_2.f_3 {

    private final ItemMoveListener listener;

    public SwipeMoveCallback(ItemMoveListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void a(RecyclerView.d0 viewHolder, int actionState) {
        // any state other than idle (0) means the item was picked up
        if (actionState != 0) {
            // View holders used with this callback must implement ItemTouchViewHolder or this cast
            // throws.
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }
        super.a(viewHolder, actionState);
    }

    @Override
    public boolean b(RecyclerView recyclerView,
                        RecyclerView.d0 source,
                        RecyclerView.d0 target) {
        // A move is refused between items of different view types.
        if (source.j() != target.j()) {
            return false;
        }
        listener.onItemMoved(source.h(), target.h());
        return true;
    }

    @Override
    public void b(RecyclerView.d0 viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.h());
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public int c(RecyclerView recyclerView,
                  RecyclerView.d0 viewHolder) {
        // 3 combines the up and down flags, 48 the start and end flags.
        final int dragFlags = 3; // up | down
        final int swipeFlags = 48; // start | end
        return androidx.recyclerview.widget.f_2.f_3.d(dragFlags, swipeFlags);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        super.a(recyclerView, viewHolder);
        ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
        // Lets the view holder undo its selected look once the drag or swipe ends.
        itemViewHolder.onItemClear();
    }
}
