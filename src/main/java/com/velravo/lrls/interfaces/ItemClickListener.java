/*
 * Callback for a list item click, given its view and position.
 */
package com.velravo.lrls.interfaces;

import android.view.View;

/**
 * 列表item点击事件监听 ListView，RecycleView等都可使用该接口
 */
public interface ItemClickListener {

	void onItemClick(View view, int position);

}
