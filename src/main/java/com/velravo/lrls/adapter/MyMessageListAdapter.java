/*
 * Binds message entries to two row layouts in a list: entries whose type is "1" use a comment
 * layout with content, like count, like icon and reply button, and all others use a smaller layout
 * with only avatar, name line and time. getItemViewType picks the layout and getViewTypeCount
 * declares both. getView inflates a row for that type, fills its holder from the entry at that
 * position, and sends like and reply taps to one shared ListBtnClickListener with the tapped view
 * and position. setData swaps the backing list and triggers a redraw.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.MyMessageInfo;
import com.velravo.lrls.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyMessageListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list so getCount returns 0 before any data arrives; the two-argument
     * constructor and setData replace this reference with the caller's own list object.
     */
    private List<MyMessageInfo> myMessageInfos = new ArrayList<>();
    /**
     * The click handlers call this directly, so set it before rows can be tapped.
     */
    private ListBtnClickListener listBtnClickListener;
    public MyMessageListAdapter(Context context){
        this.context=context;
    }
    public MyMessageListAdapter(Context context, List<MyMessageInfo> myMessageInfos){
        this.context=context;
        this.myMessageInfos = myMessageInfos;
    }
    public void setData(List<MyMessageInfo> myMessageInfos){
        this.myMessageInfos = myMessageInfos;
        notifyDataSetChanged();
    }
    public void setListBtnClickListener(ListBtnClickListener listBtnClickListener) {
        this.listBtnClickListener = listBtnClickListener;
    }

    /**
     * The returned values 0 and 1 must stay below getViewTypeCount, because the list keeps a
     * separate pool of recycled views for each value.
     */
    @Override
    public int getItemViewType(int position) {
        // Type "1" messages are replies and use the comment layout
        if (myMessageInfos.get(position).getType().equals("1")){
            return 0;
        }else {
            return 1;
        }
    }

    /**
     * Two layouts, matching the values 0 and 1 that getItemViewType returns; adding a type value
     * without raising this count breaks the adapter's type contract.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return myMessageInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return myMessageInfos.get(i);
    }

    /**
     * The position itself serves as the id, so ids shift whenever the list contents change.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Each call inflates a new row for the chosen layout and tags it with a new holder; the
        // view passed in is not read.
        if (getItemViewType(position) == 0){
            CommentViewHolder holder = new CommentViewHolder();
            View mview = LayoutInflater.from(context).inflate(R.layout.layout_my_message_list_item_comment,null);
            holder.user_icon = (CircleImageView) mview.findViewById(R.id.user_icon);
            holder.name = (TextView) mview.findViewById(R.id.user_name);
            holder.time = (TextView) mview.findViewById(R.id.user_time);
            holder.comment = (TextView) mview.findViewById(R.id.user_comment);
            holder.likeNum = (TextView) mview.findViewById(R.id.like_num);
            holder.like = (ImageView) mview.findViewById(R.id.user_like);
            holder.reply = (TextView) mview.findViewById(R.id.comment_reply);
            mview.setTag(holder);

            MyMessageInfo info = myMessageInfos.get(position);
            // The name line stays empty when the sender id is null; otherwise it is built as HTML,
            // with the sender name followed by the " 回复 " and " 你" segments, all in black, and is
            // parsed by Html.fromHtml below.
            StringBuffer nameStr = new StringBuffer("");
            if (info.getFromUserId()!=null){
                String fromUser = info.getFromUserName();
                nameStr.append("<font color='#000000'>"+fromUser+"</font>"+
                        "<font color='#000000'>"+" 回复 "+"</font>"+
                        "<font color='#000000'>"+" 你"+"</font>");
            }
            holder.name.setText(Html.fromHtml(nameStr.toString()));
            holder.comment.setText(info.getContent());
            holder.time.setText(info.getCreateTime());
            // Appending an empty string turns the numeric like count into text, so setText
            // receives a CharSequence instead of treating the number as a resource id.
            holder.likeNum.setText(info.getLikeNum()+"");
            // A null icon URL shows the bundled unlogin_logo_img instead of starting a Glide load.
            if (info.getFromUserIcon()!=null){
                Glide.with(context)
                        .load(info.getFromUserIcon())
                        .asBitmap()
                        .into(holder.user_icon);
            }else {
                holder.user_icon.setImageResource(R.mipmap.unlogin_logo_img);
            }

            // isLike 0 shows the gray icon; any other value shows the liked icon.
            if (info.getIsLike()==0){
                holder.like.setImageResource(R.drawable.ic_unlike_album_gray);
            }else {
                holder.like.setImageResource(R.drawable.ic_like);
            }
            // Like and reply share one callback; the listener tells them apart by the clicked
            // view, and position is the final parameter captured for this row.
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listBtnClickListener.onButtonClicked(view,position);
                }
            });
            holder.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listBtnClickListener.onButtonClicked(view,position);

                }
            });
            return mview;
        }else {
            // The like layout has no content, counter or buttons, so only the avatar, name line
            // and time are filled.
            LikeViewHolder holder = new LikeViewHolder();
            View mview = LayoutInflater.from(context).inflate(R.layout.layout_my_message_list_item_like,null);
            holder.user_icon = (CircleImageView) mview.findViewById(R.id.user_icon);
            holder.name = (TextView) mview.findViewById(R.id.user_name);
            holder.time = (TextView) mview.findViewById(R.id.user_time);
            mview.setTag(holder);
            MyMessageInfo info = myMessageInfos.get(position);
            StringBuffer nameStr = new StringBuffer("");
            // Uses the same name-line rule as comment rows, but with the " 赞了 " segment.
            if (info.getFromUserId()!=null){
                String fromUser = info.getFromUserName();
                nameStr.append("<font color='#000000'>"+fromUser+"</font>"+
                        "<font color='#000000'>"+" 赞了 "+"</font>"+
                        "<font color='#000000'>"+" 你"+"</font>");
            }
            holder.name.setText(Html.fromHtml(nameStr.toString()));

            holder.time.setText(info.getCreateTime());

            if (info.getFromUserIcon()!=null){
                Glide.with(context)
                        .load(info.getFromUserIcon())
                        .asBitmap()
                        .into(holder.user_icon);
            }else {
                holder.user_icon.setImageResource(R.mipmap.unlogin_logo_img);
            }
            return mview;

        }

    }
    class CommentViewHolder{
        CircleImageView user_icon;
        TextView name;
        TextView time;
        TextView comment;
        TextView likeNum;
        ImageView like;
        TextView reply;
    }
    class LikeViewHolder{
        CircleImageView user_icon;
        TextView name;
        TextView time;
    }
}
