/*
 * Defines the paging calls a list fragment makes on its adapter: a first load, a reload of the
 * first page with a new page size, and the pull-down and pull-up refreshes.
 */
package com.zaldenex.sociax.t4.adapter;

import android.widget.BaseAdapter;

import com.zaldenex.sociax.t4.exception.ApiException;
import com.zaldenex.sociax.t4.exception.DataInvalidException;
import com.zaldenex.sociax.t4.exception.ListAreEmptyException;
import com.zaldenex.sociax.t4.exception.VerifyErrorException;

/**
 * A list adapter that pages its data from the server.
 */
public abstract class AdapterSociaxList extends BaseAdapter {

    /**
     * Reloads the first page with count items a page.
     */
    public abstract void refreshNew(int count) throws VerifyErrorException, ApiException,
            ListAreEmptyException, DataInvalidException;

    /**
     * Loads the first page; in AdapterSeekDoctor this does the same as doRefreshHeader.
     */
    public abstract void loadInitData();

    /**
     * Pull down: reloads the first page.
     */
    public abstract void doRefreshHeader();

    /**
     * Pull up: appends the next page.
     */
    public abstract void doRefreshFooter();
}
