package com.obralix.otajmatka.thirdstep.helper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutofitLayoutManager extends GridLayoutManager {

    private int lastHeight;
    private int lastWidth;
    private boolean needsSpanUpdate;
    private int columnWidth;

    protected GridAutofitLayoutManager() {
        super(null, 0);
    }

    @Override
    public void X0(RecyclerView.v recycler, RecyclerView.a0 state) {
        int width = o0();
        int height = W();
        if (columnWidth > 0 && width > 0 && height > 0) {
            if (needsSpanUpdate || lastWidth != width || lastHeight != height) {
                int totalSpace;
                if (p2() == 1) {
                    totalSpace = width - f0() - e0();
                } else {
                    totalSpace = height - g0() - d0();
                }
                // as many columns as fit into the free space, at least one
                int spanCount = Math.max(1, totalSpace / columnWidth);
                e3(spanCount);
                needsSpanUpdate = false;
            }
        }
        lastWidth = width;
        lastHeight = height;
        super.X0(recycler, state);
    }

}
