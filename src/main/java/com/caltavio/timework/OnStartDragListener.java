/*
 * Declares one callback that takes the ViewHolder whose drag should begin.
 */
package com.caltavio.timework;

import android.support.v7.widget.RecyclerView;

public  interface OnStartDragListener {

     void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
