package com.velravo.lrls.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.velravo.lrls.interfaces.AdapterItemClickListener;

import java.util.List;

/**
 * Common base of the app's RecyclerView adapters: each one takes its data through setData and
 * reports item taps to an AdapterItemClickListener.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    public abstract void setData(List data);

    public abstract void setData(List data, boolean isMore);

    public abstract void setAdapterItemClickListener(AdapterItemClickListener itemClickListener);
}
