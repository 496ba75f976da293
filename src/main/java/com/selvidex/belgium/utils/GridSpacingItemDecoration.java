/*
 * Sets each cell's offsets so that neighbouring offsets add up to one spacing. Items before
 * headerNum keep zero offsets. The column and span come from the grid layout params when present,
 * and otherwise from the position alone.
 */
package com.selvidex.belgium.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps between the cells of a grid, and around it when includeEdge is set. The first
 * headerNum items get no gaps. A cell spanning several columns is spaced as one wide cell.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int headerNum;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerNum = headerNum;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - headerNum;
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        int span = 1;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            column = params.getSpanIndex();
            span = params.getSpanSize();
        }
        if (includeEdge) {
            // With 3 columns and a spacing of 30, columns 0, 1 and 2 get left/right offsets of
            // 30/10, 20/20 and 10/30, so neighbours total 30 and both edges get 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + span) * spacing / spanCount;
            // Only the first row gets a top gap, while every row gets a bottom gap, so rows end up
            // one spacing apart.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With the same 3 columns and 30, the left/right offsets are 0/20, 10/10 and 20/0, so
            // inner gaps total 30 and the outer edges get none. All values use integer division.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + span) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
