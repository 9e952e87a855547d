/*
 * Converts dp to whole pixels; adding 0.5 before the int cast rounds, so 3 dp at density 1.5 gives
 * 4.5 + 0.5 = 5 px.
 */
package com.zaldenex.sociax.t4.unit;

import android.content.Context;

public class UnitSociax {
    /**
     * dp to pixels for this screen, rounded.
     */
    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
