/*
 * Grid layout manager that sets its span count from a fixed column width and the RecyclerView's
 * padded width, or its padded height when horizontal. Each layout pass recomputes the count only
 * when the size differs from the previous pass, then lets GridLayoutManager lay out the children.
 */
package com.obralix.otajmatka.thirdstep.helper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutofitLayoutManager extends GridLayoutManager {

    private int lastHeight;
    private int lastWidth;
    private boolean needsSpanUpdate;
    private int columnWidth;

    protected GridAutofitLayoutManager(int columnWidth) {
        super(null, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();
        if (columnWidth > 0 && width > 0 && height > 0) {
            if (needsSpanUpdate || lastWidth != width || lastHeight != height) {
                int totalSpace;
                if (getOrientation() == VERTICAL) {
                    totalSpace = width - getPaddingRight() - getPaddingLeft();
                } else {
                    totalSpace = height - getPaddingTop() - getPaddingBottom();
                }
                // as many columns as fit into the free space, at least one
                int spanCount = Math.max(1, totalSpace / columnWidth);
                // Example: a width of 1080 with 20 px padding on each side leaves 1040, and a
                // column width of 300 gives 3 spans.
                setSpanCount(spanCount);
                needsSpanUpdate = false;
            }
        }
        // The size is stored even when the recount is skipped, so the next size change triggers
        // one.
        lastWidth = width;
        lastHeight = height;
        super.onLayoutChildren(recycler, state);
    }

}
