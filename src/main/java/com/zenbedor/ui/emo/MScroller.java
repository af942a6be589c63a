/*
 * Scroller with a quintic ease-out curve whose scroll duration is fixed at 1200 ms, or zero when
 * noDuration is set.
 */
package com.zenbedor.ui.emo;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class MScroller extends Scroller {
    private static final Interpolator sInterpolator = new Interpolator() {
        // Shifts t to t-1, then adds 1 to its fifth power: 0 maps to 0, 1 maps to 1, and 0.5
        // already reaches 0.96875, so most of the motion happens early.
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    };
    public boolean noDuration;
    private int mScrollDuration = 1200;

    public MScroller(Context context) {
        this(context, sInterpolator);
    }


    public void setNoDuration(boolean noDuration) {
        this.noDuration = noDuration;
    }

    public MScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * The duration passed in by the caller is never used.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        if (noDuration) {
            super.startScroll(startX, startY, dx, dy, 0);
        } else {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }
    }
}
