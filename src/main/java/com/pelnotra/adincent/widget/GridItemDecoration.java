/*
 * Spaces out and paints the gaps between the cells of a RecyclerView that uses a grid or
 * staggered-grid layout manager. The Builder collects pixel sizes for the row and column gaps, a
 * fill color and an edge flag, and build() passes them to the private constructor, which wraps the
 * color in a ColorDrawable. During layout, getItemOffsets reserves space around each item. After
 * the children draw, onDrawOver paints the drawable into the gaps below items and to the right of
 * items. Both phases rely on getSpanCount and isLastRow to work out column and last-row
 * membership.
 */
package com.pelnotra.adincent.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 网格列表分割线
 */

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One drawable is reused for every divider rectangle, and its bounds are reset before each
     * draw.
     */
    private Drawable divider;
    /**
     * Height in pixels of the gap under each row, and also the height of each painted horizontal
     * strip.
     */
    private int verticalSpacing;
    /**
     * Total width in pixels that is shared out among the columns for their gaps, and also the
     * width of each painted vertical strip.
     */
    private int horizontalSpacing;
    /**
     * When true, the last row also gets a bottom gap and a painted strip under it.
     */
    private boolean includeEdge;

    private GridItemDecoration(int verticalSpacing, int horizontalSpacing, int color, boolean includeEdge) {
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
        this.horizontalSpacing = horizontalSpacing;
        divider = new ColorDrawable(color);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The span count is -1 unless the layout manager is a GridLayoutManager or a
        // StaggeredGridLayoutManager.
        int spanCount = getSpanCount(parent);
        int itemCount = parent.getAdapter().getItemCount();
        int childLayoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // A negative position leaves outRect as it was passed in, so that item gets no gap.
        if (childLayoutPosition < 0) {
            return;
        }

        // The column is taken from the flat position, which holds only while every item takes
        // exactly one cell.
        int column = childLayoutPosition % spanCount;

        // With horizontalSpacing 30 and 3 spans, column 0 gets left 0 and right 20, column 1 gets
        // 10 and 10, and column 2 gets 20 and 0. Neighbouring gaps add up to 30, the outer edges
        // get 0, and every cell gives up the same 20 px, so the columns stay equal in width.
        outRect.set(column * horizontalSpacing / spanCount,
                0, horizontalSpacing - (column + 1) * horizontalSpacing / spanCount,
                isLastRow(parent, childLayoutPosition, spanCount, itemCount) ? (includeEdge ? verticalSpacing : 0) : verticalSpacing);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing happens after the children, so the strips land on top of any item content that
        // reaches into the gaps.
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // isLastRow gets the child's index among the attached children and the attached child
            // count, so the last row here is the last row of the attached views, not of the
            // adapter.
            if (!isLastRow(parent, i, getSpanCount(parent), childCount) || includeEdge) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The strip spans the child's width plus its side margins and starts at its bottom
                // margin edge, which fills the bottom gap reserved in getItemOffsets.
                int left = child.getLeft() - params.leftMargin;
                int right = child.getRight() + params.rightMargin;
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + verticalSpacing;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // This is the adapter position, not a column index. (position + 1) % spanCount == 0
            // marks the rightmost column, so with 3 spans positions 2, 5 and 8 get no strip to
            // their right.
            int column = parent.getChildViewHolder(child).getAdapterPosition();
            if ((column + 1) % getSpanCount(parent) == 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getTop() - params.topMargin;
            // Extending the strip by verticalSpacing lets it meet the horizontal strip below and
            // fill the corner between them.
            int bottom = child.getBottom() + params.bottomMargin + verticalSpacing;
            int left = child.getRight() + params.rightMargin;
            int right = left + horizontalSpacing;
            // The last attached child gets a strip of zero width, so nothing is drawn to its
            // right.
            if (i == childCount - 1) {
                right -= horizontalSpacing;
            }


            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * A GridLayoutManager, in either orientation, and a vertical staggered grid both use index
     * arithmetic. A horizontal staggered grid treats every spanCount-th item as the last row. Any
     * other layout manager gets false.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            return isInLastRowIndex(pos, spanCount, childCount);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return isInLastRowIndex(pos, spanCount, childCount);
            } else {
                if ((pos + 1) % spanCount == 0) return true;
            }
        }
        return false;
    }

    /**
     * With 10 items and 3 spans, 10 % 3 = 1, so only position 9 (9 >= 10 - 1) is in the last row.
     * With 9 items, positions 6, 7 and 8 (>= 9 - 3) are.
     */
    private boolean isInLastRowIndex(int pos, int spanCount, int childCount) {
        if (childCount % spanCount == 0) {
            if (pos >= childCount - spanCount) return true;
        } else {
            if (pos >= childCount - childCount % spanCount) return true;
        }
        return false;
    }

    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * The defaults are zero spacing in both directions, white, and edges included. Each setter
     * returns the builder so calls can be chained.
     */
    public static class Builder {

        private Context context;
        private Resources resources;
        private int verticalSpacing;
        private int horizontalSpacing;
        private int color;
        private boolean includeEdge;

        /**
         * 建造者
         */
        public Builder(Context context) {
            this.context = context;
            this.resources = context.getResources();
            includeEdge = true;
            verticalSpacing = 0;
            horizontalSpacing = 0;
            color = Color.WHITE;
        }

        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public Builder setColorRes(@ColorRes int colorId) {
            // ContextCompat resolves the color resource against the Builder's context.
            return setColor(ContextCompat.getColor(context, colorId));
        }

        /**
         * 设置 垂直 分割线的大小
         */
        public Builder setVerticalSpacingRes(@DimenRes int id) {
            // getDimensionPixelSize rounds the dimension resource to whole pixels.
            verticalSpacing = resources.getDimensionPixelSize(id);
            return this;
        }

        /**
         * 设置 水平 分割线的大小
         */
        public Builder setHorizontalSpacingRes(@DimenRes int id) {
            horizontalSpacing = resources.getDimensionPixelSize(id);
            return this;
        }

        /**
         * 是否包含头和尾
         */
        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        /**
         * 最终创建
         */
        public GridItemDecoration build() {
            return new GridItemDecoration(verticalSpacing, horizontalSpacing, color, includeEdge);
        }
    }
}
