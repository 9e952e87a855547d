/*
 * Shared start for list fragments: the layout is inflated into view before the init steps run, so
 * each of them can call findViewById. Subclasses supply the list adapter and the pull-to-refresh
 * view that adapters such as AdapterSeekDoctor stop after each load.
 */
package com.zaldenex.sociax.t4.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldenex.sociax.t4.adapter.AdapterSociaxList;

/**
 * Base of the app's list fragments: inflates getLayoutId(), then runs initIntentData, initView,
 * initListener and initData in that order.
 */
public abstract class FragmentSociax extends Fragment {
    protected View view;
    protected ListView listView;
    protected AdapterSociaxList adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutId(), container, false);
        initIntentData();
        initView();
        initListener();
        initData();
        return view;
    }

    /**
     * Searches the fragment's own view, so it only works from onCreateView on; before that view is
     * null.
     */
    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public abstract int getLayoutId();

    public abstract void initIntentData();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    public abstract PullToRefreshListView getPullRefreshView();
}
