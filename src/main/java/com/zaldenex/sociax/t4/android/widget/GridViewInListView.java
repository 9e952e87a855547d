/*
 * Overrides only measurement so the grid reports its full height to the list that holds it.
 */
package com.zaldenex.sociax.t4.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid inside a list header: as tall as all its rows, so it never scrolls on its own.
 */
public class GridViewInListView extends GridView {
    public GridViewInListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold, since its top two
        // bits hold the mode, and AT_MOST with it lets the grid measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
