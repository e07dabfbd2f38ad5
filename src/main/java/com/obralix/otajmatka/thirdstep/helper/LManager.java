/*
 * Linear layout manager that, in horizontal orientation, scales each child by how far its centre
 * sits from the middle of the RecyclerView, after every scroll and every layout pass. The
 * LinearLayoutManager constructor used here leaves it vertical, and in that orientation scrolling
 * and scaling are skipped.
 */
package com.obralix.otajmatka.thirdstep.helper;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LManager extends LinearLayoutManager {

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scrollHorizontallyBy(0, recycler, state);// scrolling by 0 applies the initial scale to the children
    }

    protected LManager() {
        super(null);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            float midpoint = getWidth() / 2.f;
            float d0 = 0.f;

            float d1 = 0.4f * midpoint;
            float s0 = 1.f;
            float s1 = 0.9f;
            // children shrink from full size at the centre down to s1 towards the edges
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMidpoint =
                        (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                // Example: a width of 1000 gives a midpoint of 500 and d1 of 200; a child 100 px
                // off centre gets 1 - 0.1 * 100/200 = 0.95, and one 200 px or more away gets 0.9.
                float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        } else {
            return 0;
        }
    }
}
