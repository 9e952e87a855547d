/*
 * Adds a SeekDoctorFragment as the whole content, passing isSearch on as an argument, false when
 * the intent lacks it.
 */
package com.zaldenex.sociax.t4.android.xsj;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's start: hosts the doctor list, handing on this intent's isSearch.
 */
public class SeekDoctorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SeekDoctorFragment fragment = new SeekDoctorFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSearch", getIntent().getBooleanExtra("isSearch", false));
        fragment.setArguments(args);
        // android.R.id.content is the activity's own content frame, so no layout file is needed.
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
