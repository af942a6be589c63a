/*
 * Implemented by UserVideoFragment, which ignores positions outside its list.
 */
package com.zenbedor.ui.user.adapter;

import android.view.View;

/**
 * Row taps of the profile tabs' RecyclerView adapters: the tapped row view and its position in
 * the adapter's list.
 */
public interface OnItemClickListener {
	void onItemClick(View view, int position);
}
