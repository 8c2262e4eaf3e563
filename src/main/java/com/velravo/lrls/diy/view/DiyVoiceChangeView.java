/*
 * Builds a horizontal row with one equal-width item per voice type from VoiceTypeHandler and keeps
 * the index of the selected one. A tap stores the index and redraws every item, so only the
 * selected one gets its own background and name colour. It then passes that type's speed and pitch
 * to the listener, if one is set. The first type is highlighted at creation without notifying the
 * listener.
 */
package com.velravo.lrls.diy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.diy.handler.VoiceTypeHandler;
import com.velravo.lrls.diy.model.VoiceType;

import java.util.List;

/**
 * The row of voice presets (原声, 萝莉, 大叔, 搞怪, 机器人). Tapping one frames it and reports its
 * speed and pitch; 原声 is chosen at the start.
 */
public class DiyVoiceChangeView extends LinearLayout {

    public interface VoiceChangeListener {
        void change(float speed, float pitch);
    }

    private final List<VoiceType> voiceTypes;
    private VoiceChangeListener voiceChangeListener;
    /**
     * Index into voiceTypes and into the child views, which match one to one because the children
     * are added in list order.
     */
    private int selected = 0;

    public DiyVoiceChangeView(Context context) {
        this(context, null);
    }

    public DiyVoiceChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        voiceTypes = VoiceTypeHandler.initVoiceType();
        for (int i = 0; i < voiceTypes.size(); i++) {
            // Copied into a final local so each click handler keeps its own position.
            final int index = i;
            View item = View.inflate(context, R.layout.diy_voice_change_item, null);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so with N items each takes 1/N of the
            // width.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showSelected();
    }

    public void setVoiceChangeListener(VoiceChangeListener voiceChangeListener) {
        this.voiceChangeListener = voiceChangeListener;
    }

    private void select(int index) {
        selected = index;
        showSelected();
        VoiceType voiceType = voiceTypes.get(index);
        if (voiceChangeListener != null) {
            voiceChangeListener.change(voiceType.getSpeed(), voiceType.getPitch());
        }
    }

    private void showSelected() {
        for (int i = 0; i < voiceTypes.size(); i++) {
            VoiceType voiceType = voiceTypes.get(i);
            View item = getChildAt(i);
            ImageView img = (ImageView) item.findViewById(R.id.diy_voice_change_item_img);
            TextView name = (TextView) item.findViewById(R.id.diy_voice_change_item_name);
            img.setImageResource(voiceType.getImg());
            // Unselected items fall back to a white frame and the default name colour, so each
            // redraw clears the previous highlight.
            img.setBackgroundResource(i == selected ? voiceType.getImg_bg() : R.drawable.diy_frame_white);
            name.setText(voiceType.getName());
            name.setTextColor(getResources().getColor(i == selected ? voiceType.getName_color() : R.color.diy_voice_name));
            item.setSelected(i == selected);
        }
    }
}
