/*
 * Shows a row of month tabs, each drawn as the month string followed by "月". The highlighted tab
 * is stored as an index and only changes through setClickIndex. A tap only reports the month and
 * its position to the AdapterItemClickListener, so the owner must call setClickIndex to move the
 * highlight.
 */
package com.velravo.lrls.activity5.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.AdapterItemClickListener;

import java.util.List;

/**
 * The month picker of the music-sign pages: one tab per month number ("7" shows as "7月"). A tap
 * reports the month to the listener; the highlighted month is set from outside with setClickIndex.
 */
public class MonthTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<String> dataList;
    /**
     * -1 means no tab is highlighted, because no position equals it.
     */
    private int mClickIndex = -1;
    private AdapterItemClickListener mItemClickListener;

    public MonthTabAdapter(Activity activity, List<String> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated without a parent, so it takes no layout params from the
        // RecyclerView.
        View view = View.inflate(activity, R.layout.cmq_month_tab_item, null);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        TextView txt = (TextView) holder.itemView.findViewById(R.id.cmq_month_tab_item_txt);
        txt.setText(dataList.get(position) + "月");
        // Only the tab whose position equals mClickIndex turns red; all others are black.
        txt.setTextColor(ContextCompat.getColor(activity, mClickIndex == position ? R.color.new_red : R.color.black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The key passed is this class's name, so a shared listener can tell these
                    // taps apart. The tap does not change the highlight.
                    mItemClickListener.onItemClick(MonthTabAdapter.class.getName(), dataList.get(position), position);
                }
            }
        });
    }

    /**
     * Redraws every tab, because both the old and the new highlighted position may change colour.
     */
    public void setClickIndex(int index) {
        mClickIndex = index;
        notifyDataSetChanged();
    }

    public void setAdapterItemClickListener(AdapterItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
