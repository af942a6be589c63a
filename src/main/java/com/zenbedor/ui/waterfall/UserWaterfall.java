package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.user.UserListAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

/**
 * Single-column list of a user's fans (type 0) or of the users they follow (type 1). A tap opens
 * that user's page.
 */
public class UserWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	UserListAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;
	int type;
	UserItem user;
	Activity mActivity;

	public UserWaterfall(int type, UserItem user, Activity activity) {
		this.type = type;
		this.user = user;
		this.mActivity = activity;
	}

	public void createView(View root) {
		RequestorFactory.RequestType rtype = (type == 0) ? RequestorFactory.RequestType.FANS_USER
				: RequestorFactory.RequestType.FOLLOW_USER;
		m_dispatcher = RequestorFactory.createRequest(rtype, "" + user.id, this);
		m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		m_xListView.setColumnCount(1);
		m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				UserItem item = (UserItem) m_xListView.getItemAtPosition(position);
				if (item != null) {
					SocialMgr.getInstance().showUserActivity(item);
				}
			}
		});
		m_xListView.setXListViewListener(this);
		m_catAdapter = new UserListAdapter(mActivity);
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
		UserResponse response = RequestUtils.parseUserJson(json);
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
