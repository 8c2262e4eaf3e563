/*
 * Shows FAQ rows whose answer is visible only for the position held in clickId. Taps on a row's
 * group area are forwarded to the ListBtnClickListener with the row position. The listener decides
 * which row to expand and passes it back through setClickId, which refreshes the list.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.FaqInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题列表：点击问题展开答案，同一时间只展开一条
 */
public class FaqAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced wholesale by setInfos and must not be null, because getCount reads its size.
     */
    private List<FaqInfo> infos = new ArrayList<>();
    private ListBtnClickListener btnClickListener;
    /**
     * Index of the expanded row; -1 matches no position, so every answer starts hidden.
     */
    private int clickId = -1;

    public FaqAdapter(Context context) {
        this.context = context;
    }

    public void setInfos(List<FaqInfo> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    public void setBtnClickListener(ListBtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    public void setClickId(int clickId) {
        // For example, a value of 2 shows only row 2's answer after the refresh; the row that was
        // open before collapses.
        this.clickId = clickId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int i) {
        return infos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_faq_item, viewGroup, false);
        }
        FaqInfo info = infos.get(position);
        View group = view.findViewById(R.id.llGroup);
        ((TextView) view.findViewById(R.id.faq_question)).setText(info.getQuestion());
        TextView answer = (TextView) view.findViewById(R.id.faq_answer);
        answer.setText(info.getAnswer());
        // Visibility is set on every bind, so a recycled view does not carry over an expanded
        // answer.
        answer.setVisibility(position == clickId ? View.VISIBLE : View.GONE);
        // The listener is reattached on each bind, so a recycled view reports its current
        // position.
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored and nothing expands.
                if (btnClickListener != null) {
                    btnClickListener.onButtonClicked(v, position);
                }
            }
        });
        return view;
    }
}
