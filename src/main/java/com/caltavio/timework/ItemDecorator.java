package com.caltavio.timework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Custom ItemDecoration that draws a divider for each list item.
 */
public class ItemDecorator extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public ItemDecorator(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    /**
     * Runs after the children are drawn, so each line is painted over anything it overlaps.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Dividers span the parent's width inside its horizontal padding, not each child's own
        // width.
        int right = parent.getWidth() - parent.getPaddingRight();

        //draw divider for each child in the recycler view
        int childCount = parent.getChildCount();
        // Only attached children are visited, so dividers follow the rows on screen.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            //place a line below the child view
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
