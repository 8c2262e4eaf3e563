/*
 * Shows a result dialog after a call show is set or a video is saved, with title, description and
 * button text chosen by the integer type. The action button either opens a share page through
 * ShareUtil (types 1 and 2) or calls the listener's confirm (types 3 and 4), then dismisses. The
 * close view calls the listener's close, then dismisses. Two constructors leave the listener null,
 * so every call to it is guarded.
 */
package com.velravo.lrls.dialog;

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

public class MobileShowCommonDialog extends BaseDialog {

    /**
     * Plain fields filled by findViewById in initView rather than by ButterKnife.
     */
    TextView tv_dialog_title;
    TextView tv_dialog_desc;
    Button btn_action;

    private Context context;
    private VideoShowListener videoShowListener;

    /**
     * Values outside 1 to 4 leave the layout's own texts in place and make the action button only
     * dismiss.
     */
    private int type;// 1 来电秀分享 2 去电秀分享 3 设置成功后发布 4 保存成功后发布

    /**
     * The convenience constructors apply the MyDiaLog style; this one keeps the listener, the
     * other leaves it null.
     */
    public MobileShowCommonDialog(@NonNull Context context, VideoShowListener videoShowListener, int type) {
        this(context, R.style.MyDiaLog, videoShowListener, type);
    }

    public MobileShowCommonDialog(@NonNull Context context, int type) {
        this(context, R.style.MyDiaLog, type);
    }

    public MobileShowCommonDialog(@NonNull Context context, int themeResId, int type) {
        super(context, themeResId);
        this.context = context;
        this.type = type;
    }

    public MobileShowCommonDialog(@NonNull Context context, int themeResId, VideoShowListener videoShowListener, int type) {
        super(context, themeResId);
        this.context = context;
        this.videoShowListener = videoShowListener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mLi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLi.inflate(R.layout.dialog_video_mobile_set_ring_success, null);
        setContentView(view);
        // ButterKnife.bind wires only the click handlers here; the text views are found in
        // initView afterwards.
        ButterKnife.bind(this, view);
        initView(view);
    }

    private void initView(View view) {
        tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        tv_dialog_desc = (TextView) view.findViewById(R.id.tv_dialog_desc);
        btn_action = (Button) view.findViewById(R.id.btn_action);
        // Types 1 and 2 share the same texts and differ only in the page shared on click; types 3
        // and 4 differ only in their title.
        if (type == 1 || type == 2) {
            tv_dialog_title.setText(context.getResources().getString(R.string.set_success));
            tv_dialog_desc.setText(context.getResources().getString(R.string.share_tips));
            btn_action.setText(context.getResources().getString(R.string.share_one_b));
        } else if (type == 3) {
            tv_dialog_title.setText(context.getResources().getString(R.string.set_success));
            tv_dialog_desc.setText(context.getResources().getString(R.string.publish_tips));
            btn_action.setText(context.getResources().getString(R.string.publish));
        } else if (type == 4) {
            tv_dialog_title.setText(context.getResources().getString(R.string.save_success));
            tv_dialog_desc.setText(context.getResources().getString(R.string.publish_tips));
            btn_action.setText(context.getResources().getString(R.string.publish));
        }
    }

    @OnClick({R.id.v5_welfare_dialog_close, R.id.btn_action})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action:
                /**
                 * 调分享
                 */
                if (type == 1) {
                    // openH5 receives a page address, a share title and a description; type 1 and
                    // type 2 use different pages and wording.
                    ShareUtil.getInstance(context).openH5("http://share.example:1001/cmwebnew/fromCall.html", "太帅了！我刚为你设置一个酷炫的来电秀，你不来试试吗？", "彰显你独一无二的高贵气质");
                } else if (type == 2) {
                    ShareUtil.getInstance(context).openH5("http://share.example:1001/cmwebnew/toCall.html", "太帅了！我刚解锁了酷炫的去电视频，你不试试吗？", "让通话前的等待更有趣");
                } else if (type == 3 || type == 4) {
                    // Without a listener, types 3 and 4 only dismiss.
                    if (videoShowListener != null) {
                        videoShowListener.confirm();
                    }
                }
                dismiss();
                break;
            case R.id.v5_welfare_dialog_close:
                // After close and dismiss, control falls into default, which just breaks.
                if (videoShowListener != null) {
                    videoShowListener.close();
                }
                dismiss();
            default:
                break;
        }
    }

    public interface VideoShowListener {
        void confirm();

        void close();
    }

}
