// Stand-in for the SmartRefreshLayout library's text footer: a line of text shown at the bottom
// while more is loading, and (REFRESH_FOOTER_FINISH) once it has loaded.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {
    public static String REFRESH_FOOTER_LOADING = "加载中…";
    public static String REFRESH_FOOTER_FINISH = "加载完成";

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
    }
}
