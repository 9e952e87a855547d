/*
 * Shows each department title in a centred TextView, one grid cell per department, with the
 * position used as the item id.
 */
package com.zaldenex.sociax.t4.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldenex.sociax.t4.model.ModelSubject;

import java.util.List;

/**
 * The departments in the list header's grid, one title a cell.
 */
public class AdapterClassifyGridView extends BaseAdapter {
    private List<ModelSubject> models;
    private final Context context;

    public AdapterClassifyGridView(List<ModelSubject> models, Context context) {
        this.models = models;
        this.context = context;
    }

    /**
     * Replaces the list without notifying the grid; the caller must call notifyDataSetChanged for
     * the change to show.
     */
    public void setModels(List<ModelSubject> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view handed back for reuse was made here, so the cast to TextView holds; its text
        // is reset for the new position.
        TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
        tv.setGravity(Gravity.CENTER);
        // Padding is in pixels, 30 above and below the title.
        tv.setPadding(0, 30, 0, 30);
        tv.setText(models.get(position).getTitle());
        return tv;
    }
}
