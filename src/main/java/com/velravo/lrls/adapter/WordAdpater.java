/*
 * Supplies search words to an AdapterView through BaseAdapter, one word_item cell per word with
 * its text set in word_text. Each item's id is simply its position.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velravo.lrls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot search words of the old search screen, one word_text cell each.
 */
public class WordAdpater extends BaseAdapter {
    private Context context;
    private List<String> data = new ArrayList<>();

    public WordAdpater(Context context) {
        this.context = context;
    }

    public WordAdpater(Context context, List<String> data) {
        this.context = context;
        setData(data);
    }

    public void setData(List<String> data) {
        // A null list becomes an empty one, so getCount and getView never touch null.
        this.data = data == null ? new ArrayList<String>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is and only a missing one is inflated. The text
        // is rewritten in both cases.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.word_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.word_text)).setText(data.get(position));
        return convertView;
    }
}
