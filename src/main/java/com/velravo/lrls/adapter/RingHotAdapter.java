/*
 * Shows a list of search words as ring_hot_item text cells and passes the tapped word itself, not
 * its index, to an OnItemClick callback. setData swaps in the caller's list without copying it and
 * redraws every cell. Until setData is called, the adapter shows an empty list.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravo.lrls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of hot search words for rings. A tap hands the word to the search.
 */
public class RingHotAdapter extends RecyclerView.Adapter<RingHotAdapter.ViewHolder> {

    private Context mContext;
    private List<String> words = new ArrayList<>();
    private OnItemClick onItemClick;

    public RingHotAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<String> data) {
        // A null list is ignored, so the words already shown stay and getItemCount never reads a
        // null list.
        if (data == null) {
            return;
        }
        words = data;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(mContext, R.layout.ring_hot_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The word is captured at bind time, so a tap hands over the text this cell displayed.
        final String word = words.get(position);
        holder.ring_hot_item_text.setText(word);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(word);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    /**
     * Receives the tapped word's text.
     */
    public interface OnItemClick {
        void onItemClick(String text);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView ring_hot_item_text;

        ViewHolder(View itemView) {
            super(itemView);
            ring_hot_item_text = (TextView) itemView.findViewById(R.id.ring_hot_item_text);
        }
    }
}
