/*
 * Shows two images for choosing a gender. A tap logs an analytics event and passes "boy" or "girl"
 * to the GetSex listener, which setSexListener must set before either image is tapped.
 */
package com.velravo.lrls.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.R;

/**
 * 用户性别选择页面
 *
 */
public class SexFragment extends Fragment {

    private ImageView boyImg, girlImg;
    private GetSex getSex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_sex,null);
        boyImg = (ImageView) view.findViewById(R.id.boy_img);
        girlImg = (ImageView) view.findViewById(R.id.girl_img);

        boyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getContext(),"70001");
                getSex.getSex("boy");
            }
        });
        girlImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getContext(),"70002");
                getSex.getSex("girl");
            }
        });
        return view;
    }

    /**
     * Receives only "boy" or "girl", according to the image tapped.
     */
    public interface GetSex{
        void getSex(String sex);
    }

    public void setSexListener(GetSex getSex){
        this.getSex = getSex;
    }
}
