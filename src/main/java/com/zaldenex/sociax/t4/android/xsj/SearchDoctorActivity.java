/*
 * Reads the typed name and rejects blank input with a toast. Otherwise it starts
 * DoctorDetailsActivity with the name under doctor_name; no search runs on this screen.
 */
package com.zaldenex.sociax.t4.android.xsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.t4.android.ThinksnsAbscractActivity;
import com.zaldenex.sociax.t4.android.video.ToastUtils;

/**
 * Finds a doctor by name and opens the doctor's page.
 */
public class SearchDoctorActivity extends ThinksnsAbscractActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText et_search = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes input of only spaces count as empty.
                String name = et_search.getText().toString().trim();
                if ("".equals(name)) {
                    ToastUtils.showToast("请输入医生姓名");
                    return;
                }
                Intent intent = new Intent(SearchDoctorActivity.this, DoctorDetailsActivity.class);
                intent.putExtra("doctor_name", name);
                startActivity(intent);
            }
        });
    }

    @Override
    public String getTitleCenter() {
        return "搜索医生";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_doctor;
    }
}
