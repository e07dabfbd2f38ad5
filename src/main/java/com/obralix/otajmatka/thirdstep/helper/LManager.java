package com.obralix.otajmatka.thirdstep.helper;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LManager extends LinearLayoutManager {

    @Override
    public void X0(RecyclerView.v recycler, RecyclerView.a0 state) {
        super.X0(recycler, state);
        w1(0, recycler, state);// scrolling by 0 applies the initial scale to the children
    }

    protected LManager() {
        super(null);
    }

    @Override
    public int w1(int dx, RecyclerView.v recycler, RecyclerView.a0 state) {
        if (p2() == LinearLayoutManager.HORIZONTAL) {
            int scrolled = super.w1(dx, recycler, state);
            float midpoint = o0() / 2.f;
            float d0 = 0.f;

            float d1 = 0.4f * midpoint;
            float s0 = 1.f;
            float s1 = 0.9f;
            // children shrink from full size at the centre down to s1 towards the edges
            for (int i = 0; i < J(); i++) {
                View child = I(i);
                float childMidpoint =
                        (T(child) + Q(child)) / 2.f;
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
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
