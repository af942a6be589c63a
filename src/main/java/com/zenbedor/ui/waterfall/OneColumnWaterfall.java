/*
 * Drives a one-column XListView from a RequestDispatcher. createView builds the dispatcher, list
 * and adapter from the subclass hooks and registers itself as the list listener, so it must run
 * before any callback. Refresh and load-more ask the dispatcher for the first or next page. The
 * response callback parses the page and either replaces or appends rows. destroy detaches the
 * delegate and clears the fields, so a late response is ignored.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * Refresh, load-more and paging of a single-column list fed by one request type, as
 * PrivateMsgWaterfall does them. A subclass names the request, the adapter and the parser.
 */
public abstract class OneColumnWaterfall<T, A extends BaseAdapter> implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	A m_catAdapter;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;

	abstract RequestDispatcher createRequest();

	abstract A createAdapter(View root);

	/** The rows of a response (empty when none); sets the page count the response gives. */
	abstract ArrayList<T> parsePage(String json);

	/**
	 * top is true for a first page, which replaces the rows; false appends them.
	 */
	abstract void addPage(ArrayList<T> rows, boolean top);

	/** Whether a page follows the last one read. */
	boolean hasMorePage() {
		return m_dispatcher.hasMorePage();
	}

	public void createView(View root) {
		m_dispatcher = createRequest();
		m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		m_xListView.setColumnCount(1);
		m_xListView.setXListViewListener(this);
		m_catAdapter = createAdapter(root);
		m_xListView.setAdapter(m_catAdapter);
	}

	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null)
			m_dispatcher.setDelegate(null);
		m_dispatcher = null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}

	@Override
	public void onRefresh(boolean isPullDown) {
		if (m_dispatcher == null)
			return;
		// Shows when the list last got a first page before asking for it again.
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		// A request already in flight is not sent twice.
		if (m_dispatcher == null || m_dispatcher.isRequesting())
			return;
		// With no rows there is no page to follow, so a full refresh is started instead.
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onGaoNetResponseComplete(String json) {
		if (m_xListView == null)
			return;
		// Both indicators stop whatever the outcome, so the list never stays spinning.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (m_dispatcher == null || TextUtils.isEmpty(json)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		ArrayList<T> rows = parsePage(json);
		// An empty page ends paging by hiding the footer and leaves existing rows untouched.
		if (rows.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		// Only a first page resets the refresh time and replaces the rows.
		if (m_dispatcher.curIsFirstPage()) {
			m_refreshDate = new KwDate();
			addPage(rows, true);
		} else {
			addPage(rows, false);
		}
		m_catAdapter.notifyDataSetChanged();
		m_xListView.setPullLoadEnable(hasMorePage());
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		// Until a first page arrives there is no time to show, so a fixed text is returned.
		return "╮(╯▽╰)╭";
	}
}
