/*
 * Lists MyMessageInfo interactions. Each row shows the sender's avatar and name with a reply or
 * like suffix, the content, the time, an unread dot, and the ring concerned when there is one.
 * Rows are recycled without a holder, so views are looked up on every bind. One shared click
 * listener on the row, the article block and the ring block sends the tapped view and the position
 * to the ListBtnClickListener.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.MyMessageInfo;
import com.velravo.lrls.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动消息列表（回复、点赞）：点击整行或原文打开所评论的内容，点击铃声打开铃声评论
 */
public class NewMessageAdapter extends BaseAdapter {
    private Context context;
    private List<MyMessageInfo> infos = new ArrayList<>();
    private ListBtnClickListener btnClickListener;
    /** 是否显示未读红点 */
    private boolean show;

    public NewMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the flag; rows pick it up at the next redraw, such as the one setData triggers.
     */
    public void setShow(boolean show) {
        this.show = show;
    }

    public void setBtnClickListener(ListBtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    public void setData(List<MyMessageInfo> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public Object getItem(int i) {
        return infos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_new_message_item, viewGroup, false);
        }
        MyMessageInfo info = infos.get(position);
        CircleImageView icon = (CircleImageView) view.findViewById(R.id.user_icon);
        // When the message has an avatar URL, Glide loads it as a bitmap. Otherwise Glide.clear
        // drops any load still pending from the row's previous message before the placeholder goes
        // in.
        if (info.getFromUserIcon() != null) {
            Glide.with(context).load(info.getFromUserIcon()).asBitmap().into(icon);
        } else {
            Glide.clear(icon);
            icon.setImageResource(R.mipmap.unlogin_logo_img);
        }
        // A null sender name becomes empty, so only the suffix shows. Type "1" takes the reply
        // suffix; any other value, null included, takes the like suffix.
        String name = info.getFromUserName() == null ? "" : info.getFromUserName();
        ((TextView) view.findViewById(R.id.user_name)).setText(name + ("1".equals(info.getType()) ? " 回复了你" : " 赞了你"));
        ((TextView) view.findViewById(R.id.user_comment)).setText(info.getContent());
        ((TextView) view.findViewById(R.id.user_time)).setText(info.getCreateTime());
        // The dot shows only when dots are enabled and the message state is "0".
        view.findViewById(R.id.message_dot).setVisibility(show && "0".equals(info.getState()) ? View.VISIBLE : View.GONE);
        View ring = view.findViewById(R.id.llGroup);
        // The ring block is hidden when there is no ring. The ring name is written only when a
        // ring exists, so a hidden block otherwise keeps whatever text it had.
        ring.setVisibility(info.getRing() != null ? View.VISIBLE : View.GONE);
        if (info.getRing() != null) {
            ((TextView) view.findViewById(R.id.ring_name)).setText(info.getRing().getRingName());
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClickListener != null) {
                    btnClickListener.onButtonClicked(v, position);
                }
            }
        };
        view.setOnClickListener(click);
        view.findViewById(R.id.ll_article).setOnClickListener(click);
        ring.setOnClickListener(click);
        return view;
    }
}
