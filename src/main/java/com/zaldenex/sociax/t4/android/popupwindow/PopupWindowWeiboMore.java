/*
 * Inflates the menu layout across the screen's width and, being focusable, takes input while open.
 * Only cancel has a click handler here; the hide methods drop a row that does not apply and are
 * meant to be called before showBottom.
 */
package com.zaldenex.sociax.t4.android.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.t4.model.ModelWeibo;

/**
 * The "more" menu of a post, shown at the bottom of the screen: collect, transport and cancel.
 * Cancel and a tap outside close it.
 */
public class PopupWindowWeiboMore extends PopupWindow {
    public PopupWindowWeiboMore(Activity activity, ModelWeibo weibo) {
        super(LayoutInflater.from(activity).inflate(R.layout.popupwindow_weibo_more, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // PopupWindow needs a background drawable, here transparent, for an outside tap to dismiss
        // it on some Android versions.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showBottom(View parent) {
        // Anchored to the bottom of the parent's window with no offset.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * GONE also frees the row's space, so the menu shrinks.
     */
    public void hideCollect() {
        getContentView().findViewById(R.id.tv_collect).setVisibility(View.GONE);
    }

    public void hideTransport() {
        getContentView().findViewById(R.id.tv_transport).setVisibility(View.GONE);
    }
}
