/*
 * Binds a list of AlbumInfo into album_grid_item cells for a RecyclerView, handing each cell's
 * content to AlbumAdapter.bind so both adapters draw an album the same way. The list is held by
 * reference, so the caller's list is what gets shown. Taps go to an optional listener set after
 * construction.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.ItemClickListener;
import com.velravo.lrls.model.AlbumInfo;

import java.util.List;

/**
 * Album cells of the old home grids (guess albums, hot albums); a tap goes to the ItemClickListener.
 */
public class RecycleAlbumAdapter extends RecyclerView.Adapter<RecycleAlbumAdapter.Holder> {
    private List<AlbumInfo> data;
    private Context context;
    private ItemClickListener itemClickListener;

    public RecycleAlbumAdapter(List<AlbumInfo> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.album_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Reads data at the bound position. getItemCount returns 0 for a null list, so this line
        // only runs when the list is non-null.
        AlbumAdapter.bind(context, holder.itemView, data.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Asks for the position at tap time rather than bind time, so a shifted list
                    // reports the row's current index. RecyclerView gives -1 (NO_POSITION) when
                    // the row is no longer in the adapter.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
