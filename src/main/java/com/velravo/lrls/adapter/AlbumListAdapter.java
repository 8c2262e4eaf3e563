/*
 * Fills album rows with a cover, name and formatted play count. setData swaps in a new list and
 * refreshes, and getView reuses recycled rows and rebinds every field.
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
import com.velravo.lrls.model.AlbumInfo;
import com.velravo.lrls.util.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Album rows of the old liked-albums page: cover, name and play count.
 */
public class AlbumListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 until setData is called.
     */
    private List<AlbumInfo> data = new ArrayList<>();

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AlbumInfo> data) {
        // The list must not be null, because getCount reads its size directly.
        this.data = data;
        // Notifies immediately, so callers do not have to.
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
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_new_album_item, null);
        }
        AlbumInfo albumInfo = data.get(position);
        // Every field is set on each call, so a recycled row never shows another album's cover or
        // counts.
        Glide.with(context).load(albumInfo.getPreview()).asBitmap().into((ImageView) convertView.findViewById(R.id.album_item_icon));
        ((TextView) convertView.findViewById(R.id.album_item_name)).setText(albumInfo.getName());
        ((TextView) convertView.findViewById(R.id.album_item_listen_num)).setText(AppManager.getNum(albumInfo.getReadNum()));
        return convertView;
    }
}
