/*
 * Backs a grid of local image file paths, with one cell for the literal entry "camera". That cell
 * shows a camera overlay instead of a picture. Other cells load their file through Glide with a
 * center crop. Every tap passes the cell's string, path or "camera", to the OnItemClickListener,
 * if one is set.
 */
package com.velravo.lrls.activity5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;

import java.io.File;
import java.util.List;

/**
 * Grid of local image paths for picking an avatar. The entry "camera" is the take-a-photo cell;
 * a tap hands the entry's path (or "camera") to the listener.
 */
public class ImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private OnItemClickListener onItemClickListener;

    public ImageAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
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
        // Recycled views are reused, and only a fresh one is inflated. Because of that, each
        // branch below resets both the overlay and the image.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.v5_select_image_item, parent, false);
        }
        final String path = list.get(position);
        ImageView img = (ImageView) convertView.findViewById(R.id.select_image_item_img);
        View camera = convertView.findViewById(R.id.select_image_item_camera);
        // The "camera" entry must match exactly. Its image is cleared so a recycled cell does not
        // keep a previous photo under the overlay.
        if ("camera".equals(path)) {
            camera.setVisibility(View.VISIBLE);
            img.setImageDrawable(null);
        } else {
            camera.setVisibility(View.GONE);
            Glide.with(context).load(new File(path)).centerCrop().into(img);
        }
        // The click listener is set again on every bind, so it carries the path of the entry now
        // shown rather than the one the view was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(path);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(String imagePath);
    }
}
