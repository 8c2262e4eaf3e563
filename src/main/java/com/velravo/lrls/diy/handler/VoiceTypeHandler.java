/*
 * Builds the five voice presets for voice changing, each pairing a display name, an icon, a frame
 * background and a name colour resource with a pitch and a speed value. Every call creates a new
 * list and new objects, so a caller can change its copy without affecting later calls. The list
 * order is the order of the add calls at the end.
 */
package com.velravo.lrls.diy.handler;

import com.velravo.lrls.R;
import com.velravo.lrls.diy.model.VoiceType;

import java.util.ArrayList;
import java.util.List;

/**
 * VoiceType帮助类
 *
 */
public class VoiceTypeHandler {


    public static List<VoiceType> initVoiceType() {

        List<VoiceType> VoiceTypeList = new ArrayList<>();

        VoiceType voiceType1 = new VoiceType();
        voiceType1.setName("原声");

        voiceType1.setImg(R.drawable.diy_voice_ys);
        voiceType1.setImg_bg(R.drawable.diy_frame_ys);
        voiceType1.setName_color(R.color.diy_voice_ys);


        // The first preset leaves pitch and speed at 1, the same values RecordActivity starts with
        // before any voice is picked.
        voiceType1.setPitch(1);
        voiceType1.setSpeed(1);


        VoiceType voiceType2 = new VoiceType();
        voiceType2.setName("萝莉");

        voiceType2.setImg(R.drawable.diy_voice_ll);
        voiceType2.setImg_bg(R.drawable.diy_frame_ll);
        voiceType2.setName_color(R.color.diy_voice_ll);


        voiceType2.setPitch(8);
        voiceType2.setSpeed(1);


        VoiceType voiceType3 = new VoiceType();
        voiceType3.setName("大叔");

        voiceType3.setImg(R.drawable.diy_voice_ds);
        voiceType3.setImg_bg(R.drawable.diy_frame_ds);
        voiceType3.setName_color(R.color.diy_voice_ds);


        voiceType3.setPitch(-6);
        voiceType3.setSpeed(1);


        VoiceType voiceType4 = new VoiceType();
        voiceType4.setName("搞怪");

        voiceType4.setImg(R.drawable.diy_voice_gg);
        voiceType4.setImg_bg(R.drawable.diy_frame_gg);
        voiceType4.setName_color(R.color.diy_voice_gg);


        voiceType4.setPitch(5);
        // The cast turns the double literal into a float, the same as writing 2.3f.
        voiceType4.setSpeed((float) 2.3);


        VoiceType voiceType5 = new VoiceType();
        voiceType5.setName("机器人");

        voiceType5.setImg(R.drawable.diy_voice_jqr);
        voiceType5.setImg_bg(R.drawable.diy_frame_jqr);
        voiceType5.setName_color(R.color.diy_voice_jqr);


        voiceType5.setPitch(-9);
        voiceType5.setSpeed((float) 0.6);

        // The presets are added only after all five are built, and this order sets their
        // positions, 0 to 4, in the returned list.
        VoiceTypeList.add(voiceType1);
        VoiceTypeList.add(voiceType2);
        VoiceTypeList.add(voiceType3);
        VoiceTypeList.add(voiceType4);
        VoiceTypeList.add(voiceType5);

        return VoiceTypeList;
    }
}
