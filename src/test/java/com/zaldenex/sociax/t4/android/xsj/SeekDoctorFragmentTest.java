package com.zaldenex.sociax.t4.android.xsj;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenex.sociax.android.R;

import org.junit.Test;

public class SeekDoctorFragmentTest extends AppTestBase {

    @Test
    public void openTheAppShowsDepartmentsAndDoctors() throws Exception {
        Activity activity = launch(true);
        assertEquals("找医生", ((TextView) activity.findViewById(R.id.tv_center)).getText().toString());
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(1 + 10, list.getCount());
    }
}
