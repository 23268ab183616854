package com.mitalor.tabs.qtabs.helpers;

/**
 * Implemented by view holders that react to being dragged.
 */
public interface ItemTouchViewHolder {
    /*
    * item selected for move.
    * */
    void onItemSelected();

    /*
    * item is cleared and no longer in edit position.
    * */
    void onItemClear();
}
