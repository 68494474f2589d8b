package com.caltavio.timework;

/**
 * Callbacks for moving and removing list items by adapter position.
 */
public  interface ItemTouchHelperAdapter {

    // true if moved, false otherwise
    boolean onItemMove(int fromPosition, int toPosition);

    // removes the item at the given position
    void onItemDismiss(int position);
}
