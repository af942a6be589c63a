/*
 * Holds the rows of a paged list in a LinkedList that subclasses read directly in getView, and
 * answers BaseAdapter's count and item calls from it.
 */
package com.zenbedor.ui.waterfall;

import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * The rows of a paged list: the first page replaces them, each later page is appended. A
 * subclass draws a row.
 */
public abstract class PageRowsAdapter<T> extends BaseAdapter {
	final LinkedList<T> m_listInfo = new LinkedList<T>();

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	public void addItemLast(List<T> list) {
		m_listInfo.addAll(list);
	}

	/**
	 * Replaces the rows with the first page.
	 */
	public void addItemTop(List<T> list) {
		m_listInfo.clear();
		m_listInfo.addAll(list);
	}
}
