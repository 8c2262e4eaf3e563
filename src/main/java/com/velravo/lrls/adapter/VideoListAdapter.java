/*
 * Binds a list of short-video records to RecyclerView rows. Each row shows a cover and an author
 * avatar fetched through the shared Volley queue, plus text fields, a ring tag and a like icon.
 * Rows fade in when created and again on every bind. A touch listener keeps the drag start point
 * and an isClick flag in adapter-wide fields. It turns horizontal drags into slide broadcasts and
 * blocks the two click handlers after a swipe; those handlers either report the item to the
 * registered AdapterItemClickListener or open a MobileSetRingChoose dialog. setData replaces the
 * backing list or appends to it.
 */
package com.velravo.lrls.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.RingHandler;
import com.velravo.lrls.dialog.MobileSetRingChoose;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.ValueUtil;
import com.velravo.lrls.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Backing list. It is never null after the constructor, because setData only swaps in a
     * non-null list or appends to the current one.
     */
    private List<ShortVideoInfo> mShortVideoInfos;
    private AdapterItemClickListener mItemClickListener;
    private RequestQueue mRequestQueue;
    /**
     * The touch start point (mPosX, mPosY) and the latest move point (mCurPosX, mCurPosY) belong
     * to the adapter, not to a row, so they hold whichever row was touched last. Only the X values
     * decide a swipe.
     */
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;
    private Activity context;
    /**
     * Shared click gate: ACTION_DOWN sets it true, and a move sets it false unless the drag stays
     * within 30 px. Both click handlers check it, so a click that ends a swipe is dropped.
     */
    private boolean isClick = true;
    private RingHandler ringHandler;

    public VideoListAdapter(Activity context) {
        this(context, null);
    }

    /**
     * Keeps the given list itself as the backing list without copying, so later appends through
     * setData also change the caller's list. A null list becomes a fresh ArrayList. mContext
     * supplies drawables and broadcasts, and context supplies the dialog.
     */
    public VideoListAdapter(Activity context, List shortVideInfos) {
        mContext = context;
        this.context=context;
        ringHandler = new RingHandler(context);
        if (shortVideInfos == null) {
            mShortVideoInfos = new ArrayList<>();
        } else {
            mShortVideoInfos = shortVideInfos;
        }
        // All adapter instances share the app's Volley queue.
        mRequestQueue = MyApplication.getRequestQueue();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, then faded from transparent to opaque over 1000 ms.
        // setFillAfter keeps the final alpha after the animation ends.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_recycler_item, null);
        AlphaAnimation alphaAnimation0 = new AlphaAnimation(0, 1);
        alphaAnimation0.setDuration(1000);
        alphaAnimation0.setFillAfter(true);
        view.startAnimation(alphaAnimation0);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mShortVideoInfos != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            holder.itemView.startAnimation(alphaAnimation);
            // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
            // One animation object drives the row, the cover and the avatar together.
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.ivVideoListImg.startAnimation(alphaAnimation);
            viewHolder.ivVideoListAuthor.startAnimation(alphaAnimation);
            final ShortVideoInfo shortVideoInfo = mShortVideoInfos.get(position);
            Log.e("video like info", position + "  " + shortVideoInfo.getName() + "  " + shortVideoInfo.getIsLike());
            // Cover request: a maxWidth and maxHeight of 0 tell Volley not to scale the bitmap,
            // and RGB_565 decodes at two bytes per pixel. A response fades in over 500 ms. Errors
            // are swallowed, so the view keeps whatever image it showed before.
            mRequestQueue.add(new ImageRequest(shortVideoInfo.getShowIcon(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setFillAfter(true);
                    ((ViewHolder) holder).ivVideoListImg.startAnimation(alphaAnimation);
                    ((ViewHolder) holder).ivVideoListImg.setImageBitmap(response);
                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }));
            // Avatar request, with the same decoding options, fade and silent error handling as
            // the cover.
            mRequestQueue.add(new ImageRequest(shortVideoInfo.getAuthorIcon(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setFillAfter(true);
                    ((ViewHolder) holder).ivVideoListAuthor.startAnimation(alphaAnimation);
                    ((ViewHolder) holder).ivVideoListAuthor.setImageBitmap(response);
                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }));
            ((ViewHolder) holder).tvVideoListTitle.setText(shortVideoInfo.getName());
            ((ViewHolder) holder).tvVideoListTime.setText(shortVideoInfo.getPlayTime() + "");
            ((ViewHolder) holder).tvVideoListAuthor.setText(shortVideoInfo.getAuthor());
            ((ViewHolder) holder).tvVideoListLike.setText(AppManager.getNum(shortVideoInfo.getLikeNum()));
            ((ViewHolder) holder).tvVideoListComment.setText(AppManager.getNum(shortVideoInfo.getCommentNum()));
            ((ViewHolder) holder).tvVideoListMusicName.setText(shortVideoInfo.getRingName());


            // The ring tag shows only when the user's operate type is "1" or "2" (compared
            // case-insensitively, with null matching neither). The video must also have video type
            // 1, the same operate type as the user and a non-empty vrbtId. Example: user "2" with
            // video type 1, operate type 2 and a vrbtId gives VISIBLE; the same video with operate
            // type 1 gives GONE.
            if (UserInfo.newInstance().getOperateType() != null && UserInfo.newInstance().getOperateType().equalsIgnoreCase("1")) {
                if (shortVideoInfo.getVideoType()==1&&shortVideoInfo.getOperateType()==1&&!ValueUtil.StringEmpty(shortVideoInfo.getVrbtId())) {
                    viewHolder.ivVideoRingTag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivVideoRingTag.setVisibility(View.GONE);
                }
            } else if (UserInfo.newInstance().getOperateType() != null && UserInfo.newInstance().getOperateType().equalsIgnoreCase("2")) {
                if (shortVideoInfo.getVideoType()==1&&shortVideoInfo.getOperateType()==2&&!ValueUtil.StringEmpty(shortVideoInfo.getVrbtId())) {
                    viewHolder.ivVideoRingTag.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.ivVideoRingTag.setVisibility(View.GONE);
                }
            }else{
                viewHolder.ivVideoRingTag.setVisibility(View.GONE);
            }
            // isLike 0 shows the gray icon and any other value shows the red one. setBounds sizes
            // each drawable to its minimum size, because setCompoundDrawables draws with the
            // drawable's own bounds.
            if (shortVideoInfo.getIsLike() == 0) {
                Drawable nav_up = ContextCompat.getDrawable(mContext, R.drawable.ic_video_like_gray);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                viewHolder.tvVideoListLike.setCompoundDrawables(nav_up, null, null, null);
            } else {
                Drawable nav_up = ContextCompat.getDrawable(mContext, R.drawable.ic_video_like_red);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                viewHolder.tvVideoListLike.setCompoundDrawables(nav_up, null, null, null);
            }
            // A row tap reports the item, the bound position and this class's name as the source
            // tag. It fires only when a listener is set and the last touch was not a swipe.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null && isClick == true) {
                        mItemClickListener.onItemClick(VideoListAdapter.class.getName(), shortVideoInfo, position);
                    }
                }
            });
            ((ViewHolder) holder).video_list_recycler_item_sls_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null && isClick == true) {


                        boolean isVrbtRing = false;
                        if (UserInfo.newInstance().getOperateType() != null && UserInfo.newInstance().getOperateType().equalsIgnoreCase("1")) {
                            if (shortVideoInfo.getVideoType()==1&&shortVideoInfo.getOperateType()==1&&!ValueUtil.StringEmpty(shortVideoInfo.getVrbtId())) {
                                isVrbtRing= true;
                            }
                        } else if (UserInfo.newInstance().getOperateType() != null && UserInfo.newInstance().getOperateType().equalsIgnoreCase("2")) {
                            if (shortVideoInfo.getVideoType()==1&&shortVideoInfo.getOperateType()==2&&!ValueUtil.StringEmpty(shortVideoInfo.getVrbtId())) {
                                isVrbtRing = true;
                            }
                        }
                        MobileSetRingChoose mobileSetRingChoose = new MobileSetRingChoose(context, R.style.MyDiaLog, isVrbtRing,shortVideoInfo);
                        mobileSetRingChoose.show();

                    }
                }
            });
            // On each move, a swipe needs a horizontal distance of more than 30 px from the down
            // point. Example: down at x=100 and move to x=140 gives +40, a right swipe broadcast
            // with type 2. A move to x=55 gives -45, a left swipe with type 1. A move to x=120
            // gives +20: no broadcast, and isClick goes back to true. Returning true consumes that
            // move, and each later move beyond 30 px broadcasts again.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mPosX = event.getX();
                            mPosY = event.getY();
                            isClick = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mCurPosX = event.getX();
                            mCurPosY = event.getY();
                            isClick = false;
                            if (mCurPosX - mPosX > 0
                                    && (Math.abs(mCurPosX - mPosX) > 30)) {//向右滑动
                                Intent intent = new Intent();
                                intent.putExtra("type", 2);
                                intent.setAction("com.sairui.ring.broadcast_receiver_video_touch_slide");
                                mContext.sendBroadcast(intent);
                                return true;
                            } else if (mCurPosX - mPosX < 0
                                    && (Math.abs(mCurPosX - mPosX) > 30)) {//向左滑动
                                Intent intent = new Intent();
                                intent.putExtra("type", 1);
                                intent.setAction("com.sairui.ring.broadcast_receiver_video_touch_slide");
                                mContext.sendBroadcast(intent);
                                return true;
                            } else {
                                isClick = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Up events are not consumed and leave isClick as the last move set
                            // it, for the click handlers to read.
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void setData(List data) {
        setData(data, false);
    }

    @Override
    public void setData(List data, boolean append) {
        // A null or empty list is ignored and the current rows stay. An append notifies only the
        // new range: 10 rows plus 5 gives size 15, so the range starts at 15 - 5 = 10 with count
        // 5. A replacement keeps the given list itself and redraws every row.
        if (data != null && data.size() > 0) {
            if (append) {
                mShortVideoInfos.addAll(data);
                notifyItemRangeInserted(mShortVideoInfos.size() - data.size(), data.size());
            } else {
                mShortVideoInfos = data;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<ShortVideoInfo> getmShortVideoInfos() {
        return mShortVideoInfos;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the position it was
        // made for. Every new position inflates a new row, with its fade-in.
        return position;
    }

    @Override
    public int getItemCount() {
        if (mShortVideoInfos == null) {
            return 0;
        } else {
            return mShortVideoInfos.size();
        }
    }

    @Override
    public void setAdapterItemClickListener(AdapterItemClickListener itemClickListener) {
        // The listener is read at tap time, so it can be set after rows are bound.
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Holds the row's views, looked up once by id from video_list_recycler_item and read directly
     * by onBindViewHolder.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivVideoListImg;
        TextView tvVideoListTitle;
        ImageView ivVideoListPlay;
        TextView tvVideoListTime;
        CircleImageView ivVideoListAuthor;
        TextView tvVideoListAuthor;
        TextView tvVideoListLike;
        TextView tvVideoListComment;
        TextView tvVideoListMusicName;
        ImageView ivVideoRingTag;
        LinearLayout video_list_recycler_item_sls_ll;

        public ViewHolder(View itemView) {
            super(itemView);
            ivVideoListImg = (ImageView) itemView.findViewById(R.id.ivVideoListImg);
            tvVideoListTitle = (TextView) itemView.findViewById(R.id.tvVideoListTitle);
            ivVideoListPlay = (ImageView) itemView.findViewById(R.id.ivVideoListPlay);
            tvVideoListTime = (TextView) itemView.findViewById(R.id.tvVideoListTime);
            ivVideoListAuthor = (CircleImageView) itemView.findViewById(R.id.ivVideoListAuthor);
            tvVideoListAuthor = (TextView) itemView.findViewById(R.id.tvVideoListAuthor);
            tvVideoListLike = (TextView) itemView.findViewById(R.id.tvVideoListLike);
            tvVideoListComment = (TextView) itemView.findViewById(R.id.tvVideoListComment);
            tvVideoListMusicName = (TextView) itemView.findViewById(R.id.tvVideoListMusicName);
            ivVideoRingTag=(ImageView)itemView.findViewById(R.id.ivVideoRingTag);
            video_list_recycler_item_sls_ll=(LinearLayout)itemView.findViewById(R.id.video_list_recycler_item_sls_ll);
        }
    }

}
