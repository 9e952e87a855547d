/*
 * Builds the screens' common frame. onCreate stacks a Title bar over the subclass layout in a
 * vertical root, fills the title from getTitleCenter and adds a back button, while onCreateNoTitle
 * sets the layout alone. Both create the loading dialog, so subclasses can show it after either
 * start.
 */
package com.zaldenex.sociax.t4.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.t4.android.widget.dialog.LoadingDialog;

/**
 * Base of the app's screens. The titled start puts a title bar above the layout of getLayoutId();
 * onCreateNoTitle shows the layout alone.
 */
public abstract class ThinksnsAbscractActivity extends Activity {
    protected LoadingDialog dialog;
    /**
     * Null when the screen started through onCreateNoTitle.
     */
    protected Title title;

    /**
     * The title bar: a back button on the left and the text in the centre.
     */
    public class Title extends LinearLayout {
        private final TextView center;

        Title() {
            super(ThinksnsAbscractActivity.this);
            setBackgroundColor(getResources().getColor(R.color.bg_time_select));
            setGravity(Gravity.CENTER_VERTICAL);
            center = new TextView(getContext());
            center.setTextColor(getResources().getColor(R.color.white));
            center.setTextSize(18);
            center.setGravity(Gravity.CENTER);
            // Zero width with weight 1 lets the text take all the room the button leaves.
            addView(center, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        public void setCenterText(String text) {
            center.setText(text);
        }

        /**
         * Inserting at index 0 puts the button left of the text; each call adds one more button.
         */
        public void addLeftButton() {
            Button back = new Button(getContext());
            back.setText("返回");
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            addView(back, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new Title();
        root.addView(title);
        // Inflating into root places the subclass layout below the title, so findViewById finds
        // its views once this returns.
        getLayoutInflater().inflate(getLayoutId(), root);
        setContentView(root);
        dialog = new LoadingDialog(this, R.layout.view_tips_loading);
        // getTitleCenter is read once here; a later change needs setCenterText.
        title.setCenterText(getTitleCenter());
        title.addLeftButton();
    }

    /**
     * Calls Activity.onCreate directly, skipping this class's onCreate, so a subclass calls this
     * instead of super.onCreate; title then stays null and getTitleCenter is not used.
     */
    protected void onCreateNoTitle(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        dialog = new LoadingDialog(this, R.layout.view_tips_loading);
    }

    public abstract String getTitleCenter();

    protected abstract int getLayoutId();
}
