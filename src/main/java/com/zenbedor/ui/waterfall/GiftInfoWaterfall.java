package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.GiftResponse;
import com.zenbedor.ui.user.GiftInfoListAdapter;

import me.maxwin.view.XListView;

/**
 * Single-column list of the gifts the current user received (GIFT_INFO). The rows handle their
 * own taps (sender's page, coin back).
 */
public class GiftInfoWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	GiftInfoListAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;
	Activity mActivity;

	public GiftInfoWaterfall(Activity activity) {
		this.mActivity = activity;
	}

	public void createView(View root) {
		int userid = ModMgr.getUserMgr().getUserID();
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.GIFT_INFO, "" + userid, this);
		m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		m_xListView.setColumnCount(1);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new GiftInfoListAdapter(mActivity);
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
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher == null || m_dispatcher.isRequesting())
			return;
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
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (m_dispatcher == null || TextUtils.isEmpty(json)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		GiftResponse response = RequestUtils.parseGiftJson(json);
		if (response.arrList.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		m_dispatcher.setTotalPage(response.iTotalPage);
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(response.arrList);
		} else {
			m_catAdapter.addItemLast(response.arrList);
		}
		m_catAdapter.notifyDataSetChanged();
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}
}
