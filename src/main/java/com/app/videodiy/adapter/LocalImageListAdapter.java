/*
 * Feeds a grid of local image paths where the user can pick up to five pictures, and shows a
 * camera tile for each null entry. getView draws either the camera tile, whose tap asks for camera
 * permission, or the picture with a selection overlay. Each tap keeps selection state in step in
 * two places: imageSelectedList holds a flag per position so recycled rows redraw correctly, and
 * imageListSelecte holds the picked paths in tap order, read through getImageListSelecte.
 * setImageSelectedList must run after the list is set and before the first picture row is drawn,
 * because getView indexes that array. ClickItemListener is told after every accepted change.
 */
package com.app.videodiy.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;

import java.util.ArrayList;
import java.util.List;

public class LocalImageListAdapter extends BaseAdapter {
    private List<String> imageList;
    private List<String> imageListSelecte;
    private Context context;
    private boolean[] imageSelectedList;
    private ClickItemListener clickItemListener;
    public LocalImageListAdapter(Context context, List<String> imageList) {
        this.context = context;
        this.imageList = imageList;
        this.imageListSelecte = new ArrayList<>();
    }
    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled row keeps the visibility and overlay from its last use, so each branch below
        // sets both layouts, and the picture branch sets the overlay again.
        if (view == null) {
            view = View.inflate(context, R.layout.video_diy_local_image_list_item, null);
        }
        RelativeLayout video_diy_local_image_picture_rl = view.findViewById(R.id.video_diy_local_image_picture_rl);
        ImageView video_diy_local_image_picture = view.findViewById(R.id.video_diy_local_image_picture);
        LinearLayout video_diy_local_image_shoot_ll = view.findViewById(R.id.video_diy_local_image_shoot_ll);
        final RelativeLayout video_diy_local_image_selecte_rl = view.findViewById(R.id.video_diy_local_image_selecte_rl);
        final String image = imageList.get(position);
        // A null entry stands for the camera shortcut item
        if (image == null) {
            video_diy_local_image_picture_rl.setVisibility(View.GONE);
            video_diy_local_image_shoot_ll.setVisibility(View.VISIBLE);
            video_diy_local_image_shoot_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context must be an Activity, and the result arrives in its permission
                    // callback with request code 1002.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1002);
                }
            });
        } else {
            if (imageSelectedList[position]) {
                video_diy_local_image_selecte_rl.setVisibility(View.VISIBLE);
            } else {
                video_diy_local_image_selecte_rl.setVisibility(View.GONE);
            }
            video_diy_local_image_picture_rl.setVisibility(View.VISIBLE);
            video_diy_local_image_shoot_ll.setVisibility(View.GONE);
            Glide.with(context).load(image).into(video_diy_local_image_picture);
            video_diy_local_image_picture_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The overlay's visibility, set from imageSelectedList when the row was drawn,
                    // decides whether the tap deselects or selects.
                    if (video_diy_local_image_selecte_rl.isShown()) {
                        video_diy_local_image_selecte_rl.setVisibility(View.GONE);
                        imageSelectedList[position] = false;
                        // Removes only the first entry equal to this path.
                        imageListSelecte.remove(image);
                    } else {
                        // With five already picked, the tap is refused with a toast. It returns
                        // before the listener runs and leaves the overlay hidden.
                        if (imageListSelecte.size() == 5) {
                            Toast.makeText(context, "最多选择5张图片", Toast.LENGTH_LONG).show();
                            return;
                        }
                        imageListSelecte.add(image);
                        video_diy_local_image_selecte_rl.setVisibility(View.VISIBLE);
                        imageSelectedList[position] = true;
                    }
                    if (clickItemListener != null) {
                        clickItemListener.clickItem();
                    }

                }
            });
        }
        return view;
    }
    public void setImageSelectedList() {
        // Allocates an all-false array sized to the current list. This clears every flag but
        // leaves imageListSelecte as it was.
        imageSelectedList = new boolean[imageList.size()];
    }

    public List<String> getImageListSelecte() {
        return imageListSelecte;
    }

    public void setClickItemListener(ClickItemListener clickItemListener) {
        this.clickItemListener = clickItemListener;
    }

    public static interface ClickItemListener {
        void clickItem();
    }
}
