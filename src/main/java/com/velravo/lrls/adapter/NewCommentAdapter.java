/*
 * Lists comments in recycled rows showing avatar, author, content, time, like count, a pinned
 * marker, an optional quoted parent comment and an action button labelled for delete or reply.
 * Taps on the action button, and on the comment text when flagClick allows, go to btnClickListener
 * with the row position. A like tap passes through LogonHandler.checkLogon; setLikeClick then
 * posts a signed request, and on a "200" reply it flips the item's isLike, adjusts its likeCount,
 * reports the new values to onLikeClickListener and redraws. Rows and like state share the same
 * CommentInfo objects, so the redraw reads the updated values.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.LogonHandler;
import com.velravo.lrls.activity5.util.StringUtil;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.CommentInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class NewCommentAdapter extends BaseAdapter {
    private Context context;
    private List<CommentInfo> commentInfos = new ArrayList<>();
    private ListBtnClickListener btnClickListener;
    private OnLikeClickListener onLikeClickListener;
    /**
     * Read once when the adapter is created; getView compares comment authors against this
     * object's id, and setLikeClick sends that id as userId.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    /**
     * When false, the action button is hidden on every row; set it before the list draws, since
     * setShow sends no notification.
     */
    private boolean isShow = true;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * When false, taps on the comment text are ignored; the action button is not affected.
     */
    private boolean flagClick = true;
    public NewCommentAdapter(Context context){
        this.context=context;

    }

    public void setData(List<CommentInfo> commentInfos){
        this.commentInfos = commentInfos;
        notifyDataSetChanged();
    }
    public void setShow(boolean isShow){
        this.isShow = isShow;
    }
    public void setFlagClick(boolean flagClick){
        this.flagClick = flagClick;
    }


    public void setBtnClickListener(ListBtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    public void setOnLikeClickListener(OnLikeClickListener onLikeClickListener) {
        this.onLikeClickListener = onLikeClickListener;
    }

    @Override
    public int getCount() {
        return commentInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return commentInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Views are looked up only for freshly inflated rows; a recycled row supplies its holder
        // from its tag.
        ViewHolder holder = new ViewHolder();
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.layout_new_item_comment_parent_item,null);
            holder.user_icon = (CircleImageView) view.findViewById(R.id.user_icon);
            holder.name = (TextView) view.findViewById(R.id.user_name);
            holder.time = (TextView) view.findViewById(R.id.user_time);
            holder.comment = (TextView) view.findViewById(R.id.user_comment);
            holder.likeNum = (TextView) view.findViewById(R.id.like_num);
            holder.like = (ImageView) view.findViewById(R.id.user_like);
            holder.user_txt_jx = (TextView) view.findViewById(R.id.user_txt_jx);
            holder.parentComment = (TextView) view.findViewById(R.id.parent_text);
            holder.parentLinear = (LinearLayout) view.findViewById(R.id.parent_comment_linear);
            holder.delete = (TextView) view.findViewById(R.id.user_delete);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        final CommentInfo commentInfo = commentInfos.get(position);
        // isTop 1 shows the marker and any other value hides it, so a recycled row does not keep a
        // marker from an earlier item.
        if (commentInfo.getIsTop()==1) {
            holder.user_txt_jx.setVisibility(View.VISIBLE);
        } else {
            holder.user_txt_jx.setVisibility(View.GONE);
        }
        // The default image is set first so a recycled row does not show the previous item's
        // avatar while Glide loads; a failed load falls back to the same image.
        holder.user_icon.setImageResource(R.mipmap.unlogin_logo_img);
        if (commentInfo.getIconUrl()!=null){
            Glide.with(context)
                    .load(commentInfo.getIconUrl())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(R.mipmap.unlogin_logo_img)
                    .into(holder.user_icon);
        }else{
            // Clearing cancels any Glide request still bound to this recycled view, so that
            // request cannot later overwrite the image set next. A null URL shows login_logo_img,
            // while a failed URL shows unlogin_logo_img.
            Glide.clear(holder.user_icon);
            holder.user_icon.setImageResource(R.mipmap.login_logo_img);
        }
        // The quoted parent shows only when the target user id and name are both non-empty and the
        // parent content is non-null; for the name "user" and content "hi", the line reads
        // "@user:hi". Otherwise the block is hidden, so recycled rows drop a stale quote.
        if (commentInfo.getToUserId()!=null&&commentInfo.getToUserName()!=null&&commentInfo.getToUserId().length()!=0&&
                commentInfo.getToUserName().length()!=0&&commentInfo.getParentContent()!=null){
            holder.parentLinear.setVisibility(View.VISIBLE);
            String fromUser = commentInfo.getToUserName();
            String toUser = commentInfo.getParentContent();

            StringBuffer nameStr = new StringBuffer("");
            nameStr.append("@").append(fromUser).append(":").append(toUser);
            holder.parentComment.setText(nameStr.toString());
        }else {
            holder.parentLinear.setVisibility(View.GONE);
        }
        holder.name.setText(commentInfo.getUserName());
        holder.comment.setText(commentInfo.getContent());
        holder.time.setText(StringUtil.getDateToString(commentInfo.getCreateTime()));
        // The empty string makes the count into text rather than a resource id for setText.
        holder.likeNum.setText(commentInfo.getLikeCount()+"");
        // The like request is not sent directly: setLikeClick runs from the finish callback passed
        // to LogonHandler.checkLogon.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogonHandler.checkLogon(context, new LogonHandler.LogonHandlerListener() {
                    @Override
                    public void finish() {
                        setLikeClick(commentInfo);
                    }
                });

            }
        });
        // The label is "删除" when this comment's author id equals the current user's id and "回复"
        // otherwise; both labels report to btnClickListener with the same view and position.
        if (isShow){
            if (commentInfo.getFromUserId().equals(userInfo.getId())) {
                holder.delete.setText("删除");
            } else {
                holder.delete.setText("回复");
            }
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnClickListener.onButtonClicked(view, position);
                }
            });
        }else {
            holder.delete.setVisibility(View.GONE);
        }
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flagClick){
                    btnClickListener.onButtonClicked(view,position);
                }
            }
        });


        // Reflects the isLike value that setLikeClick flips before it calls notifyDataSetChanged.
        if (commentInfo.getIsLike()==0){
            holder.like.setImageResource(R.drawable.ic_unlike_album_gray);
        }else {
            holder.like.setImageResource(R.drawable.ic_like);
        }
        return view;
    }

    class ViewHolder{
        CircleImageView user_icon;
        TextView name;
        TextView time;
        TextView comment;
        TextView likeNum;
        ImageView like;
        TextView delete;
        TextView user_txt_jx;
        LinearLayout parentLinear;
        TextView parentComment;
    }

    /**
     * Receives the comment id, the like count after the change and the new isLike value, which is
     * 1 after a like and 0 after an unlike.
     */
    public interface OnLikeClickListener{
        void likeListener(String commentId,int like,int isLike);
    }

    /**
     * Sends a like request for the given comment; the item changes only after a reply whose code
     * is "200".
     */
    public void setLikeClick(final CommentInfo info){
        Map<String,String> map = new HashMap<>();
        map.put("timestamp",""+ MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        // The signature is computed at this point, from timestamp and appKey only, so the userId,
        // toUserId and typeId entries added afterwards are not part of it; reordering these calls
        // changes the sign value.
        map.put("sign", Md5Util.sign(map,Comment.secret));

        map.put("userId",userInfo.getId());
        // toUserId is the comment's author and typeId is the comment's own id; type 3 is added
        // separately as an integer parameter.
        map.put("toUserId",info.getFromUserId());
        map.put("typeId",info.getId());
        String url= URLUtils.getLike();
        RequestParams params=new RequestParams(map);
        params.put("type",3);
        httpUtils.post(context, url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply with any code other than "200" leaves the item and the list unchanged,
                // and so does onFailure.
                ClickCommentResultInfo resultInfo = new Gson().fromJson(responseString,ClickCommentResultInfo.class);
                if (resultInfo.getCode().equals("200")){
                    // The state flips from its current value: an item with isLike 0 and likeCount
                    // 4 becomes 1 and 5, and a second successful tap brings it back to 0 and 4.
                    if (info.getIsLike()==0){
                        info.setIsLike(1);
                        info.setLikeCount(info.getLikeCount()+1);
                        if (onLikeClickListener!=null){
                            onLikeClickListener.likeListener(info.getId(),info.getLikeCount(),info.getIsLike());
                        }

                    }else {
                        info.setIsLike(0);
                        info.setLikeCount(info.getLikeCount()-1);
                        if (onLikeClickListener!=null)
                            onLikeClickListener.likeListener(info.getId(),info.getLikeCount(),info.getIsLike());
                    }
                    // Redraws the list so the like icon and count show the updated item.
                    notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }
}
