package com.daltetia.aware.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps between the cells of a grid with spanCount columns. With includeEdge the outer
 * edges get the same gap as the inside; without it the outer edges get none.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        int gaps = includeEdge ? spanCount + 1 : spanCount - 1;
        // Every cell gives up the same total width, so the columns stay the same size.
        int perCell = spanCount > 0 ? spacing * gaps / spanCount : 0;
        int left = includeEdge ? spacing * (column + 1) - perCell * column : spacing * column - perCell * column;
        outRect.left = left;
        outRect.right = perCell - left;
        if (includeEdge) {
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
