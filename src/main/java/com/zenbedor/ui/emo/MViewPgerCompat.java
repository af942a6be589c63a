/*
 * Subclass of ViewPagerCompat whose constructor forwards context and attributes; it holds an
 * MScroller field.
 */
package com.zenbedor.ui.emo;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbedor.ui.common.ViewPagerCompat;

public class MViewPgerCompat extends ViewPagerCompat {
    MScroller scroller;
    public MViewPgerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
