/*
 * Builds a bottom popup with one item per filter type in mMagicFilterTypes, each showing a name
 * and thumbnail from MagicFilterFactory. Tapping an item marks it as the only selected one and
 * reports its MagicFilterType to the listener. The item views are built once in the constructor
 * and reused on every show(), so the last selection stays marked between shows.
 */
package com.app.videodiy.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.videodiy.helper.MagicFilterFactory;
import com.app.videodiy.model.FilterModel;
import com.bumptech.glide.Glide;
import com.marvhong.videoeffect.helper.MagicFilterType;
import com.velravo.lrls.R;
import com.velravo.lrls.diy.util.DialogTool;

import java.util.ArrayList;
import java.util.List;

public class VideoEffectDialog {

    private Context context;
    private View video_effect_dialog;
    private LinearLayout video_effect_container;

    private PopupWindow popupWindow;
    /**
     * Parallel to mMagicFilterTypes: entry i holds the display name for filter type i.
     */
    private List<FilterModel> mVideoEffects = new ArrayList<>();
    /**
     * The order here fixes the order of the items on screen and the index each item's tap reports.
     */
    private MagicFilterType[] mMagicFilterTypes = new MagicFilterType[]{
            MagicFilterType.NONE,
            MagicFilterType.INVERT,
            MagicFilterType.SEPIA,
            MagicFilterType.BLACKANDWHITE,
            MagicFilterType.TEMPERATURE,
            MagicFilterType.OVERLAY,
            MagicFilterType.BARRELBLUR,
            MagicFilterType.POSTERIZE,
            MagicFilterType.CONTRAST,
            MagicFilterType.GAMMA,
            MagicFilterType.HUE,
            MagicFilterType.CROSSPROCESS,
            MagicFilterType.GRAYSCALE,
            MagicFilterType.CGACOLORSPACE,
    };

    private ClickListener clickListener;

    public VideoEffectDialog(Context context) {
        this.context = context;
        video_effect_dialog = View.inflate(context, R.layout.video_effect_dialog, null);

        video_effect_container = video_effect_dialog.findViewById(R.id.video_effect_container);

        // Only the names are taken from MagicFilterFactory here. Thumbnails are looked up per type
        // when the item views are built.
        for (int i = 0; i < mMagicFilterTypes.length; i++) {
            FilterModel videoEffectModel = new FilterModel();

            videoEffectModel.setName(MagicFilterFactory.filterType2Name(mMagicFilterTypes[i]));

            mVideoEffects.add(videoEffectModel);
        }
        addEffectView();

        // A tap on the popup's root view dismisses it. popupWindow is assigned only by show().
        video_effect_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void show() {
        popupWindow = DialogTool.showPopupWindow(video_effect_dialog, Gravity.BOTTOM);
    }

    /**
     * Inflates one item per effect into the container without attaching it at inflate time, then
     * adds each view explicitly in index order.
     */
    private void addEffectView() {
        for (int i = 0; i < mVideoEffects.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.video_effect_item, video_effect_container, false);
            TextView tv = view.findViewById(R.id.tv);
            ImageView iv = view.findViewById(R.id.iv);

            FilterModel videoEffectModel = mVideoEffects.get(i);
            int iconIds = MagicFilterFactory.filterType2Thumb(mMagicFilterTypes[i]);
            Glide.with(context).load(iconIds).into(iv);
            tv.setText(videoEffectModel.getName());

            // Captures the loop index for the click handler, which needs a final value.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Child i of the container is taken to be effect i. This holds because the
                    // container holds only the item views added here, in array order. The tapped
                    // item's selection background is shown and all others are hidden.
                    for (int i = 0; i < video_effect_container.getChildCount(); i++) {
                        View view = video_effect_container.getChildAt(i);
                        TextView tv = view.findViewById(R.id.tv);
                        RelativeLayout video_effect_select_bg = view.findViewById(R.id.video_effect_select_bg);
                        FilterModel videoEffectModel = mVideoEffects.get(i);

                        if (i == index) {
                            video_effect_select_bg.setVisibility(View.VISIBLE);

                            if (clickListener != null){
                                // The listener fires once per tap, with the filter type at the
                                // tapped index. Tapping the already-selected item fires it again.
                                clickListener.onclick(mMagicFilterTypes[i]);
                            }
                        } else {
                            video_effect_select_bg.setVisibility(View.GONE);
                        }
                    }
                }
            });

            video_effect_container.addView(view);
        }
    }

    /**
     * Receives the filter type of the item the user tapped.
     */
    public interface ClickListener {
        void onclick(MagicFilterType magicFilterType);
    }
}
