package com.mitalor.tabs.qtabs.helpers;

/**
 * Receives list reorder and swipe events.
 */
public interface ItemMoveListener {
    /*
    * moved from one position to other.
    * */
    void onItemMoved(int fromPosition, int toPosition);

    /*
    * item swiped left or right.
    * */
    void onItemSwiped(int position);
}
