/*
 * Shows albums as rows with a cover image, a name and a listen count shortened with 万 or 亿.
 * getView reuses a recycled row and its tagged holder when one is passed in, loads the preview
 * through Glide, and formats the count according to its range.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.model.AlbumInfo;

import java.text.DecimalFormat;
import java.util.List;

public class NewAlbumAdapter extends BaseAdapter {
    private Context context;
    private List<AlbumInfo> albumInfos;
    public NewAlbumAdapter(List<AlbumInfo> ablumInfos, Context context){
        this.albumInfos=ablumInfos;
        this.context=context;
    }
    /**
     * Only replaces the list reference and sends no change notification, so the list shows the new
     * data on its next redraw or notify call.
     */
    public void setData(List<AlbumInfo> ablumInfos){
        this.albumInfos=ablumInfos;
    }


    @Override
    public int getCount() {
        return albumInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return albumInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When a recycled row is passed in, this new holder is discarded in favour of the row's
        // tag.
        ViewHolder holder = new ViewHolder();
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_new_album_item,null);
            holder.icon = (ImageView) convertView.findViewById(R.id.album_item_icon);
            holder.listenNum = (TextView) convertView.findViewById(R.id.album_item_listen_num);
            holder.name=(TextView) convertView.findViewById(R.id.album_item_name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AlbumInfo albumInfo = albumInfos.get(position);
        Glide.with(context)
                .load(albumInfo.getPreview())
                .asBitmap()
                .into(holder.icon);
        holder.name.setText(albumInfo.getName());
        // Counts below 10000, including zero, are shown as the plain number; for example, 9999
        // shows as "9999".
        if (albumInfo.getReadNum()<10000){
            holder.listenNum.setText(albumInfo.getReadNum()+"");}
        else if (albumInfo.getReadNum()>=10000 && albumInfo.getReadNum()<100000000){
            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足
            float fnum = (float) albumInfo.getReadNum()/(float)10000;
            String p = decimalFormat.format(fnum);//format 返回的是字符串
            holder.listenNum.setText(p+"万");
        }else{
            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足
            float fnum = (float) albumInfo.getReadNum()/(float)100000000;
            String p = decimalFormat.format(fnum);//format 返回的是字符串
            holder.listenNum.setText(p+"亿");
        }

        return convertView;
    }


    class ViewHolder{
        ImageView icon;
        TextView name;
        TextView listenNum;
    }
}
