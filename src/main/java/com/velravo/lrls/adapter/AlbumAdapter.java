/*
 * Fills album grid cells with a cover image, name and formatted play count from an AlbumInfo list.
 * getView inflates a cell only when no recycled view is passed in, then calls the static bind to
 * fill it.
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

import java.util.List;

/**
 * Album cells of a grid (old search results, new/hot albums): cover, name and play count.
 */
public class AlbumAdapter extends BaseAdapter {
    private List<AlbumInfo> data;
    private Context context;

    public AlbumAdapter(List<AlbumInfo> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setData(List<AlbumInfo> data) {
        // Only swaps the list and does not notify, so the caller must call notifyDataSetChanged
        // afterwards.
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows zero cells instead of failing.
        return data == null ? 0 : data.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.album_grid_item, parent, false);
        }
        // Recycled cells are rebound in full each time, so no field keeps an earlier album's
        // content.
        bind(context, convertView, data.get(position));
        return convertView;
    }

    /**
     * Package-private and static, so any class in this package can fill a view with these ids
     * without an adapter instance.
     */
    static void bind(Context context, View view, AlbumInfo albumInfo) {
        // asBitmap makes Glide decode the cover as a still bitmap.
        Glide.with(context).load(albumInfo.getPreview()).asBitmap().into((ImageView) view.findViewById(R.id.album_grid_icon));
        ((TextView) view.findViewById(R.id.album_grid_name)).setText(albumInfo.getName());
        ((TextView) view.findViewById(R.id.album_grid_num)).setText(AppManager.getNum(albumInfo.getReadNum()));
    }
}
