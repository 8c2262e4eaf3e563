package com.velravo.lrls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * BannerView whose pages carry a title line, and which reports the picture URL of each page that
 * becomes current to its OnItemUrlListener (the owner draws a backdrop from it).
 */
public class BannerBackgroundView extends BannerView {

    public interface OnItemUrlListener {
        void getUrl(String url);
    }

    private final List<String> titles = new ArrayList<>();
    private OnItemUrlListener onItemUrlListener;

    public BannerBackgroundView(Context context) {
        super(context);
    }

    public BannerBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemUrlListener(OnItemUrlListener onItemUrlListener) {
        this.onItemUrlListener = onItemUrlListener;
    }

    /** Replaces the pictures and their titles; both lists go by the same index. */
    public void setData(List<String> previews, List<String> titles) {
        this.titles.clear();
        this.titles.addAll(titles);
        getDataList().clear();
        setData(previews);
    }

    @Override
    protected View createPage(int position) {
        FrameLayout page = new FrameLayout(getContext());
        page.addView(super.createPage(position));
        TextView title = new TextView(getContext());
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad * 2);
        title.setTextColor(0xFFFFFFFF);
        title.setBackgroundColor(0x66000000);
        title.setSingleLine(true);
        if (position < titles.size()) {
            title.setText(titles.get(position));
        }
        page.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return page;
    }

    @Override
    protected void onItemSelected(int position) {
        super.onItemSelected(position);
        if (onItemUrlListener != null) {
            onItemUrlListener.getUrl(getDataList().get(position));
        }
    }
}
