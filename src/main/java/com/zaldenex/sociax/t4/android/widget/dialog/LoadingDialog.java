/*
 * A plain dialog whose content is the layout id passed in; callers show and dismiss it around
 * their work.
 */
package com.zaldenex.sociax.t4.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that shows the given loading layout while data loads.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int layoutId) {
        super(context);
        setContentView(layoutId);
    }
}
