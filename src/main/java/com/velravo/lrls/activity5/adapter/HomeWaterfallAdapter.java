/*
 * Binds a list of HomePageInfo items to two layouts: a tag row for contentType 7 and an image card
 * for every other type. setData swaps in a list and a cap on how many items are shown. A tap on a
 * card picks the target screen from contentType and fills its extras from the item. The listener
 * is told first, and then the activity starts; types with no screen do nothing.
 */
package com.velravo.lrls.activity5.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.CommentActivity;
import com.velravo.lrls.activity.VideoShortPlayActivity;
import com.velravo.lrls.activity5.AlbumDetailActivity;
import com.velravo.lrls.activity5.CMQActivity;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.model.HomePageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home waterfall: cards of articles (contentType 1), rings (2), albums (4) and short videos
 * (6), and tag pairs (7). A card opens its screen and is reported to the item click listener.
 */
public class HomeWaterfallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<HomePageInfo> data = new ArrayList<>();
    /** How many of the items are shown. */
    private int showCount;
    private AdapterItemClickListener adapterItemClickListener;

    public HomeWaterfallAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is kept as given, not copied, so later changes to it show up on the next
     * notify. showCount limits the rows through getItemCount.
     */
    public void setData(List<HomePageInfo> data, int showCount) {
        this.data = data;
        this.showCount = showCount;
        notifyDataSetChanged();
    }

    public List<HomePageInfo> getData() {
        return data;
    }

    public void setAdapterItemClickListener(AdapterItemClickListener adapterItemClickListener) {
        this.adapterItemClickListener = adapterItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: with showCount 10 and 25 items, 10 rows are shown; with 4 items, 4 are shown. A
        // showCount of 0 shows nothing.
        return Math.min(showCount, data.size());
    }

    @Override
    public int getItemViewType(int position) {
        // There are only two view types: 7 selects the tag layout, and every other content type
        // shares type 0.
        return data.get(position).getContentType() == 7 ? 7 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 7 ? R.layout.home_waterfall_tag_item : R.layout.home_waterfall_item;
        View view = View.inflate(context, layout, null);
        // The view is inflated without a parent, so it gets no layout params of its own; they are
        // set here so the item fills the width and wraps its height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HomePageInfo info = data.get(position);
        View view = holder.itemView;
        // A tag item needs at least two entries in getTags(); the first two fill the two tag
        // labels.
        if (info.getContentType() == 7) {
            ((TextView) view.findViewById(R.id.home_waterfall_tag1)).setText(info.getTags().get(0));
            ((TextView) view.findViewById(R.id.home_waterfall_tag2)).setText(info.getTags().get(1));
            return;
        }
        ImageView img = (ImageView) view.findViewById(R.id.home_waterfall_img);
        // When there is no picture, the pending Glide request is cleared and the image emptied, so
        // a recycled card doesn't show the previous item's picture or have it arrive late.
        if (info.getPicture() != null && info.getPicture().length() != 0) {
            Glide.with(context).load(info.getPicture()).asBitmap().into(img);
        } else {
            Glide.clear(img);
            img.setImageDrawable(null);
        }
        ((TextView) view.findViewById(R.id.home_waterfall_title)).setText(info.getTitle());
        ((TextView) view.findViewById(R.id.home_waterfall_like_num)).setText(String.valueOf(info.getLikeNum()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Type 1 passes newsId and name, 2 passes the ring and its id, 4 passes albumId, 5
                // opens CMQActivity with no extras, and 6 passes videoId. Any other type returns
                // before the listener is called.
                switch (info.getContentType()) {
                    case 1:
                        intent = new Intent(context, MusicArticleDetaiActivity.class);
                        intent.putExtra("newsId", info.getContentId());
                        intent.putExtra("name", info.getTitle());
                        break;
                    case 2:
                        // A ring card without ring data ignores the tap completely, and the
                        // listener is not called.
                        if (info.getRing() == null) {
                            return;
                        }
                        intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("ring_info", info.getRing());
                        intent.putExtra("composeId", info.getRing().getId());
                        break;
                    case 4:
                        intent = new Intent(context, AlbumDetailActivity.class);
                        intent.putExtra("albumId", info.getContentId());
                        break;
                    case 5:
                        intent = new Intent(context, CMQActivity.class);
                        break;
                    case 6:
                        intent = new Intent(context, VideoShortPlayActivity.class);
                        intent.putExtra("videoId", info.getContentId());
                        break;
                    default:
                        return;
                }
                // The listener gets the content type as a string key, the item and its position,
                // before the screen is started.
                if (adapterItemClickListener != null) {
                    adapterItemClickListener.onItemClick(String.valueOf(info.getContentType()), info, position);
                }
                context.startActivity(intent);
            }
        });
    }
}
