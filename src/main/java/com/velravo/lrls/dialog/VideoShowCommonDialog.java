/*
 * Shows a success message after a video ringtone action, with the text and the action button's
 * behaviour chosen by type. Types 1 and 2 share the result on an H5 page through ShareUtil, types
 * 3 and 4 call the listener's confirm, and the close button calls its close; both buttons then
 * dismiss. Clicks arrive through ButterKnife.bind and the @OnClick method, while initView looks up
 * the text views directly.
 */
package com.velravo.lrls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velravo.lrls.R;
import com.velravo.lrls.util.ShareUtil;
import com.velravo.lrls.util.URLUtils;

/**
 * 1 通用弹窗，附带分享好友按钮
 * 2 专门为视频秀写的通用弹窗，附带发布到视频秀按钮
 */
public class VideoShowCommonDialog extends Dialog {
    private Context context;

    Button btn_action;
    TextView tv_dialog_desc;
    TextView tv_dialog_title;
    /**
     * Null when the dialog is built with a constructor that takes no listener; every call on it is
     * null-checked.
     */
    private VideoShowListener videoShowListener;
    private int type; // type=1 通话前设置彩铃成功 type=2 解锁防骚扰视频成功 type=3 设置本地视频为彩铃成功 type=4 保存本地视频成功

    public VideoShowCommonDialog(@NonNull Context context, VideoShowListener videoShowListener, int type) {
        this(context, R.style.MyDiaLog, videoShowListener, type);
    }

    public VideoShowCommonDialog(@NonNull Context context, int type) {
        this(context, R.style.MyDiaLog, type);
    }

    public VideoShowCommonDialog(@NonNull Context context, int themeResId, int type) {
        super(context, themeResId);
        this.context = context;
        this.type = type;
    }

    public VideoShowCommonDialog(@NonNull Context context, int themeResId, VideoShowListener videoShowListener, int type) {
        super(context, themeResId);
        this.context = context;
        this.videoShowListener = videoShowListener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_mobile_set_ring_success_dialog, null);
        setContentView(view);
        // bind wires only the two clicks; the view fields are assigned by initView's own
        // findViewById calls.
        ButterKnife.bind(this, view);
        initView(view);
    }

    private void initView(View view) {
        tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        tv_dialog_desc = (TextView) view.findViewById(R.id.tv_dialog_desc);
        btn_action = (Button) view.findViewById(R.id.btn_action);

        // Types 1 and 2 get the same texts; a type outside 1 to 4 keeps whatever text the layout
        // sets.
        if (type == 2 || type == 1) { //解锁防骚扰视频成功  //通话前设置彩铃成功
            tv_dialog_title.setText(context.getResources().getString(R.string.set_success));
            tv_dialog_desc.setText(context.getResources().getString(R.string.share_tips));
            btn_action.setText(context.getResources().getString(R.string.share_one_b));
        } else if (type == 3) { //设置本地视频为彩铃成功
            tv_dialog_title.setText(context.getResources().getString(R.string.set_success));
            tv_dialog_desc.setText(context.getResources().getString(R.string.publish_tips));
            btn_action.setText(context.getResources().getString(R.string.publish));
        } else if (type == 4) { //保存本地视频成功
            tv_dialog_title.setText(context.getResources().getString(R.string.save_success));
            tv_dialog_desc.setText(context.getResources().getString(R.string.publish_tips));
            btn_action.setText(context.getResources().getString(R.string.publish));
        }

    }

    @OnClick({R.id.v5_welfare_dialog_close, R.id.btn_action})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action:
                // Both URLs are fetched on every action press; type 1 shares the from-call URL and
                // type 2 the to-call URL, each with its own title and subtitle.
                String h5Url = URLUtils.getFromCallUrl();
                String toH5Url = URLUtils.getToCallUrl();
                if (type == 1) {//通话前设置彩铃成功
                    ShareUtil.getInstance(context).openH5(h5Url, "太帅了！我刚为你设置一个酷炫的来电秀，你不来试试吗？", "彰显你独一无二的高贵气质");
                } else if (type == 2) {//解锁防骚扰视频成功
                    ShareUtil.getInstance(context).openH5(toH5Url, "太帅了！我刚解锁了酷炫的去电视频，你不试试吗？", "让通话前的等待更有趣");
                } else if (type == 3 || type == 4) {
                    if (videoShowListener != null) {
                        videoShowListener.confirm();
                    }
                }
                dismiss();
                break;
            case R.id.v5_welfare_dialog_close:
                if (videoShowListener != null) {
                    videoShowListener.close();
                }
                dismiss();
                break;
        }
    }

    /**
     * confirm fires only from the action button for types 3 and 4; close fires from the close
     * button for any type.
     */
    public interface VideoShowListener {
        void confirm();

        void close();
    }
}
