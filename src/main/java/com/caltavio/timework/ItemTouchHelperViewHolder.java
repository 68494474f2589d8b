package com.caltavio.timework;

/**
 * Interface to notify an item ViewHolder of selection changes.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the item becomes selected.
     */
    void onItemSelected();


    /**
     * Called when the item's selected state should be cleared.
     */
    void onItemClear();
}
