/*
 * Keeps a list of doctors, filled a page at a time from the server for the chosen department, and
 * shows each as a row of name, department and title. All four paging entry points go through load,
 * which fetches on a new thread and posts the outcome to the Handler. There the list, the current
 * page and the adapter are updated together. After every load, whether or not it succeeded, the
 * fragment's pull-to-refresh view is told to stop and the optional listener is called.
 */
package com.zaldenex.sociax.t4.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.api.Api;
import com.zaldenex.sociax.t4.android.fragment.FragmentSociax;
import com.zaldenex.sociax.t4.android.video.ToastUtils;
import com.zaldenex.sociax.t4.exception.ApiException;
import com.zaldenex.sociax.t4.model.ListData;
import com.zaldenex.sociax.t4.model.ModelMain;
import com.zaldenex.sociax.t4.model.SociaxItem;

/**
 * The doctors of one department ("0" for all), a page at a time. Loads run on a worker thread and
 * their results are applied on the main thread.
 */
public class AdapterSeekDoctor extends AdapterSociaxList {
    private final FragmentSociax fragment;
    private final ListData<SociaxItem> list;
    /**
     * Bound to the looper of the thread that builds the adapter, which must be the main thread for
     * the results to be applied there.
     */
    private final Handler handler = new Handler();
    private String hdepartment_id = "0";
    /**
     * The last page that was applied; it only moves when a load succeeds.
     */
    private int page = 1;
    private int count = 10;
    private OnDataFinishLinstener linstener;

    public interface OnDataFinishLinstener {
        void onFinish();
    }

    public AdapterSeekDoctor(FragmentSociax fragment, ListData<SociaxItem> list) {
        this.fragment = fragment;
        this.list = list;
    }

    /**
     * Takes effect on the next load; the caller must start one to show the new department.
     */
    public void setHdepartment_id(String hdepartment_id) {
        this.hdepartment_id = hdepartment_id;
    }

    public void setOnDataFinishLinstener(OnDataFinishLinstener linstener) {
        this.linstener = linstener;
    }

    @Override
    public void refreshNew(int count) {
        // The new size is kept for every later page, not just this reload.
        this.count = count;
        load(1);
    }

    @Override
    public void loadInitData() {
        load(1);
    }

    @Override
    public void doRefreshHeader() {
        load(1);
    }

    @Override
    public void doRefreshFooter() {
        // A failed or empty next page leaves page unchanged, so the next pull asks for the same
        // page again.
        load(page + 1);
    }

    /**
     * Page 1 replaces the list and later pages append to it; an empty later page is past the last
     * one and changes nothing.
     */
    private void load(final int page) {
        // Copies the fields first, so a later setter call cannot change a request already under
        // way. Nothing cancels an earlier load, so overlapping loads are applied in the order they
        // finish.
        final String hdepartment_id = this.hdepartment_id;
        final int count = this.count;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ListData<SociaxItem> data = null;
                String error = null;
                try {
                    data = new Api.CheckinApi().doctors(hdepartment_id, page, count);
                } catch (ApiException e) {
                    error = e.getMessage();
                }
                final ListData<SociaxItem> result = data;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A successful page 1 is always applied, even when empty, so a department
                        // with no doctors clears the list. If page 3 comes back empty, nothing
                        // changes, page stays 2, and no toast is shown because there was no error.
                        if (result != null && (page == 1 || result.size() > 0)) {
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(result);
                            AdapterSeekDoctor.this.page = page;
                            notifyDataSetChanged();
                        } else if (message != null) {
                            ToastUtils.showToast(message);
                        }
                        // Runs on every outcome so the refresh indicator never stays spinning.
                        fragment.getPullRefreshView().onRefreshComplete();
                        if (linstener != null) {
                            linstener.onFinish();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seek_doctor, parent, false);
        }
        ModelMain model = (ModelMain) list.get(position);
        ((TextView) convertView.findViewById(R.id.doctor_name)).setText(model.getDoctor_name());
        ((TextView) convertView.findViewById(R.id.doctor_subject)).setText(model.getHdepartment().getTitle());
        ((TextView) convertView.findViewById(R.id.doctor_title)).setText(model.getDoctor_title());
        // The row keeps its doctor as the view's tag.
        convertView.setTag(model);
        return convertView;
    }
}
