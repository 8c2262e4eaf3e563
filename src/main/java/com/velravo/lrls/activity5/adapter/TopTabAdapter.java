/*
 * Shows a row of string tabs in a RecyclerView and highlights one selected index. When space is 0,
 * the tabs split the full screen width evenly; otherwise each tab takes its own width plus space
 * dp of padding on each side. A click first tells the registered listener, then moves the
 * highlight through setClickIndex, which rebinds every item.
 */
package com.velravo.lrls.activity5.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.adapter.BaseRecyclerViewAdapter;
import com.velravo.lrls.adapter.VideoTopTabAdapter;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.util.DisplayUtil;

import java.util.List;

public class TopTabAdapter extends BaseRecyclerViewAdapter {

    private List<String> dataList;
    private Activity activity;
    /**
     * Width of each tab in pixels: the screen width divided by the tab count. For example, 1080 px
     * over 4 tabs gives 270 each, and 1080 over 7 gives 154 because integer division drops the 2
     * px remainder.
     */
    private int item_w;
    private int space;
    private int mClickIndex=0;
    private AdapterItemClickListener mItemClickListener;

    public TopTabAdapter(Activity activity, List<String> dataList, int space){
        this.activity = activity;
        this.dataList = dataList;
        this.space = space;
        setItem_w();
    }

    private void setItem_w(){
        // Guards against dividing by zero. With an empty list item_w keeps its old value, which is
        // 0 when this runs from the constructor.
        if (dataList.size()>0) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            // Uses the whole display width, not the RecyclerView's measured width.
            wm.getDefaultDisplay().getMetrics(metrics);
            item_w = metrics.widthPixels / dataList.size();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(activity, R.layout.ring_library_top_tab_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {

        ViewHolder holder = (ViewHolder) viewHolder;
        holder.ring_library_top_tab_item_txt.setText(dataList.get(position));
        // The selected tab gets red 14sp text and a visible underline, and the other tabs get
        // black 13sp text with no line. Each click rebinds all tabs, so one tab at most stays
        // highlighted.
        if (mClickIndex == position) {
            holder.ring_library_top_tab_item_txt.setTextColor(ContextCompat.getColor(activity, R.color.new_red));
            holder.ring_library_top_tab_item_txt.setTextSize(14);
            holder.ring_library_top_tab_item_line.setVisibility(View.VISIBLE);
        } else {
            holder.ring_library_top_tab_item_txt.setTextColor(ContextCompat.getColor(activity, R.color.black));
            holder.ring_library_top_tab_item_txt.setTextSize(13);
            holder.ring_library_top_tab_item_line.setVisibility(View.GONE);
        }
        // When space is 0, tabs use the shared width and are 40dp tall; otherwise the layout keeps
        // its width and space is applied as dp padding on the left and right.
        if (space==0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item_w, DisplayUtil.dp2px(activity, 40));
            holder.ring_library_top_tab_item_rl.setLayoutParams(params);
        } else {
            holder.ring_library_top_tab_item_rl.setPadding(DisplayUtil.dp2px(activity, space), 0, DisplayUtil.dp2px(activity, space), 0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    // The listener gets VideoTopTabAdapter's class name as its tag, plus the text
                    // and position captured when the tab was bound.
                    mItemClickListener.onItemClick(VideoTopTabAdapter.class.getName(), dataList.get(position), position);
                }
                setClickIndex(position);
            }
        });
    }
    /**
     * Can also be called from outside to preselect a tab. An index outside the list leaves no tab
     * highlighted.
     */
    public void setClickIndex(int index) {
        mClickIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void setData(List list, boolean isMore) {
    }

    @Override
    public void setData(List dataList) {
        // The tab width is recomputed for the new count before redrawing, so the equal-width
        // layout fits the new list.
        this.dataList = dataList;
        setItem_w();
        notifyDataSetChanged();
    }

    @Override
    public void setAdapterItemClickListener(AdapterItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView ring_library_top_tab_item_txt;
        RelativeLayout ring_library_top_tab_item_line;
        RelativeLayout ring_library_top_tab_item_rl;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ring_library_top_tab_item_txt = itemView.findViewById(R.id.ring_library_top_tab_item_txt);
            ring_library_top_tab_item_line = itemView.findViewById(R.id.ring_library_top_tab_item_line);
            ring_library_top_tab_item_rl = itemView.findViewById(R.id.ring_library_top_tab_item_rl);
        }
    }
}
