/*
 * Renders a list of RespondInfo messages, building a row for each position and choosing its layout
 * by the item's type. Items whose type is "0" show a single text line; every other type shows a
 * card with an optional picture, a prefixed title and content. Each item's isRead string controls
 * dimming and the unread markers. The three click handlers change the item or the shared list in
 * place and call notifyDataSetChanged, so rows are rebuilt from that state.
 */
package com.velravo.lrls.activity5.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.MyWebView;
import com.velravo.lrls.activity5.handle.PushHandler;
import com.velravo.lrls.model.RespondInfo;
import com.velravo.lrls.util.DimenUtil;

import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor keeps the caller's list reference, so the delete handler's removals also
     * show up in the caller's list.
     */
    private List<RespondInfo> dataLsit;

    public SystemMessageAdapter(Context context, List<RespondInfo> dataLsit) {
        this.context = context;
        this.dataLsit = dataLsit;
    }

    @Override
    public int getCount() {
        return dataLsit.size();
    }

    @Override
    public Object getItem(int position) {
        return dataLsit.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a delete removes an earlier item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so the listeners set below always belong to this
        // position's current item.
        View view = View.inflate(context, R.layout.notification_view, null);

        RelativeLayout notificationRl = (RelativeLayout) view.findViewById(R.id.notification_rl);
        RelativeLayout msgRl = (RelativeLayout) view.findViewById(R.id.notification_msg_rl);
        TextView titleView = (TextView) view.findViewById(R.id.notification_title);
        TextView textView = (TextView) view.findViewById(R.id.notification_text);
        ImageView iconView = (ImageView) view.findViewById(R.id.notification_large_icon);
        TextView kfTxt = (TextView) view.findViewById(R.id.notification_kf_txt);
        TextView djckTxt = (TextView) view.findViewById(R.id.notification_djck_txt);
        RelativeLayout dotRl = (RelativeLayout) view.findViewById(R.id.notification_rl_dot);
        RelativeLayout kfTxtDotRl = (RelativeLayout) view.findViewById(R.id.notification_kf_txt_dot);
        TextView kfYd = (TextView) view.findViewById(R.id.notification_kf_yd);
        TextView kfDl = (TextView) view.findViewById(R.id.notification_kf_dl);
        LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.notification_menu);

        final RespondInfo respondInfo = dataLsit.get(position);
        // Only the exact string "0" picks the plain text line; any other value, including null,
        // takes the card branch.
        if ("0".equals(respondInfo.getType())){
            notificationRl.setVisibility(View.GONE);
            kfTxt.setVisibility(View.VISIBLE);
            kfTxt.setText(respondInfo.getTitle());
        } else {
            notificationRl.setVisibility(View.VISIBLE);
            kfTxt.setVisibility(View.GONE);
            // A null URL hides the icon, while any non-null string, even an empty one, is handed
            // to Glide.
            if (respondInfo.getPicUrl() != null) {
                Glide.with(context).load(respondInfo.getPicUrl()).asBitmap().into(iconView);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            titleView.setText("【活动】" + respondInfo.getTitle());
            textView.setText(respondInfo.getContent());
        }
        // Only "1" counts as read, and null or any other value renders as unread. Read rows use
        // black at alpha 100 of 255, hide both dots and kfYd, and narrow the menu to 55dp, which
        // is half the 110dp that unread rows use while kfYd is still shown.
        if ("1".equals(respondInfo.getIsRead())){
            kfTxt.setTextColor(Color.argb(100, 0, 0, 0));
            kfTxt.getPaint().setFakeBoldText(false);
            titleView.setTextColor(Color.argb(100, 0, 0, 0));
            textView.setTextColor(Color.argb(100, 0, 0, 0));
            djckTxt.setTextColor(Color.argb(100, 0, 0, 0));

            dotRl.setVisibility(View.GONE);
            kfTxtDotRl.setVisibility(View.GONE);
            kfYd.setVisibility(View.GONE);
            menuLayout.setLayoutParams(new LinearLayout.LayoutParams(DimenUtil.dp2px(context, 55), ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            kfTxt.setTextColor(Color.argb(255, 0, 0, 0));
            kfTxt.getPaint().setFakeBoldText(true);
            titleView.setTextColor(Color.argb(255, 0, 0, 0));
            textView.setTextColor(Color.argb(255, 0, 0, 0));
            djckTxt.setTextColor(Color.argb(255, 0, 0, 0));
            // The unread dot follows the same type split as the layout: the dot next to the plain
            // text for type "0", the card dot for every other type.
            if ("0".equals(respondInfo.getType())){
                dotRl.setVisibility(View.GONE);
                kfTxtDotRl.setVisibility(View.VISIBLE);
            } else {
                dotRl.setVisibility(View.VISIBLE);
                kfTxtDotRl.setVisibility(View.GONE);
            }
            kfYd.setVisibility(View.VISIBLE);
            menuLayout.setLayoutParams(new LinearLayout.LayoutParams(DimenUtil.dp2px(context, 110), ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Opens MyWebView with the link and id, then marks the item read in the list so its row
        // redraws dimmed.
        msgRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyWebView.class);
                intent.putExtra("url", respondInfo.getLinkUrl());
                intent.putExtra("push_id", respondInfo.getId());
                // Only type "0" messages pass a display-name extra to the web view.
                if ("0".equals(respondInfo.getType())){
                    intent.putExtra("name", "懒人铃声小蜜");
                }
                context.startActivity(intent);
                respondInfo.setIsRead("1");
                notifyDataSetChanged();
            }
        });
        kfYd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the read to PushHandler and mirrors it on the item, so the row dims
                // without a reload.
                PushHandler.readPush(context, respondInfo.getId());
                respondInfo.setIsRead("1");
                notifyDataSetChanged();
            }
        });
        kfDl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes type and id to PushHandler, then remove(Object) drops the first list
                // element equal to this item and the list redraws without it.
                PushHandler.deletePush(context, respondInfo.getType(), respondInfo.getId());
                dataLsit.remove(respondInfo);
                notifyDataSetChanged();
            }
        });

        return view;
    }
}
