/*
 * Fills chart rows with a cover image and a name. setData replaces the list and refreshes, and
 * getView reuses recycled rows and rebinds both fields each time.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.model.BillboardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart rows of the old home: cover and chart name.
 */
public class BillboardListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so the list shows nothing before setData.
     */
    private List<BillboardInfo> data = new ArrayList<>();

    public BillboardListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BillboardInfo> data) {
        // A null argument becomes an empty list, so getCount never has to handle null.
        this.data = data == null ? new ArrayList<BillboardInfo>() : data;
        // Refreshes right away after each swap.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row keeps the layout params
            // from its XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.billboard_list_item, parent, false);
        }
        BillboardInfo info = data.get(position);
        // Both the cover and the name are rebound on every call, so recycled rows show the current
        // chart.
        Glide.with(context).load(info.getPreview()).asBitmap().into((ImageView) convertView.findViewById(R.id.billboard_item_icon));
        ((TextView) convertView.findViewById(R.id.billboard_item_name)).setText(info.getName());
        return convertView;
    }
}
