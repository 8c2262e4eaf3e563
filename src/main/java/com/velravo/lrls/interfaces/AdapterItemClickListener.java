/*
 * Callback for an adapter item click, given its id, object and position.
 */
package com.velravo.lrls.interfaces;

public interface AdapterItemClickListener {
	void onItemClick(String typeId, Object object, int position);

}
