/*
 * Reads the doctor with its chosen slot from the intent, shows the doctor line and the slot time,
 * and books when the button is pressed. order shows the loading dialog and calls the server on a
 * new thread. It then returns to the main thread to close the dialog and toast the answer.
 */
package com.zaldenex.sociax.t4.android.xsj;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.api.Api;
import com.zaldenex.sociax.t4.android.ThinksnsAbscractActivity;
import com.zaldenex.sociax.t4.android.video.ToastUtils;
import com.zaldenex.sociax.t4.exception.ApiException;
import com.zaldenex.sociax.t4.model.ModelMain;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Confirms the booking of the slot picked on the doctor page (the model under "order").
 */
public class OrderDoctorActivity extends ThinksnsAbscractActivity {
    private ModelMain model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "order" extra must be present with selectTime and selectId set, or the lines below
        // fail.
        model = (ModelMain) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.tv_order_doctor)).setText(model.getDoctor_name() + "  "
                + model.getHdepartment().getTitle() + "  " + model.getDoctor_title());
        ((TextView) findViewById(R.id.tv_order_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(Long.valueOf(model.getSelectTime()) * 1000L)));
        findViewById(R.id.bt_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order();
            }
        });
    }

    /**
     * Books the slot off the main thread; shows the server's answer and closes on success.
     */
    private void order() {
        // The dialog stays up until the answer arrives.
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                boolean ok = false;
                try {
                    // selectId is the week_time_id of the picked slot.
                    msg = new Api.CheckinApi().orderDoctor(model.getSelectId());
                    ok = true;
                } catch (ApiException e) {
                    msg = e.getMessage();
                }
                final String text = msg;
                final boolean done = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtils.showToast(text);
                        // On failure the screen stays open so the booking can be tried again.
                        if (done) {
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public String getTitleCenter() {
        return "确认预约";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_doctor;
    }
}
