/*
 * Shows a short toast through the application context, so callers need no activity; the shown
 * callers reach it on the main thread.
 */
package com.zaldenex.sociax.t4.android.video;

import android.widget.Toast;

import com.zaldenex.sociax.t4.android.Thinksns;

public class ToastUtils {
    public static void showToast(String text) {
        Toast.makeText(Thinksns.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
