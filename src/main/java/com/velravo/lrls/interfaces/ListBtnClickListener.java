/*
 * Callback for a button inside a list row, given view and position.
 */
package com.velravo.lrls.interfaces;

import android.view.View;

public interface ListBtnClickListener {

	void onButtonClicked(View view, int position);
}
