/*
 * Drives a single-column, load-more list of private-message conversations for the current user.
 * createView builds a request dispatcher keyed by the user id, with this object as delegate, and
 * wires the list, its item click handler and the adapter; it must run before any list callback,
 * since those use the fields it sets. onLoadMore either starts a refresh when the adapter is empty
 * or asks for the next page. Replies come back through onGaoNetResponseComplete, which replaces
 * the adapter contents for the first page and appends for later ones. destroy detaches the
 * delegate and drops the references.
 */
package com.zenbedor.ui.waterfall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.PrivateMsgInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.PrivateMsgResponse;
import com.zenbedor.ui.setting.PrivateMsgDetailActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

/**
 * 私信列表,用单列的一个LISTVIEW来实现
 */
public class PrivateMsgWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	StaggeredPrivateMsgAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;

	/**
	 * Remembers the last visibility applied, so showReturnTip only touches the view when the
	 * requested state differs.
	 */
	boolean bshowreturntop = false;
	View mReturnTop;
	String strkey;

	/**
	 * Stays null until a first page has loaded; getRefreshTime falls back to a fixed string while
	 * it is null.
	 */
	KwDate m_refreshDate;

	public void createView(View root) {
		int iucode = ModMgr.getUserMgr().getUserID();
		// The dispatcher reports to this object, so every page reply ends up in
		// onGaoNetResponseComplete.
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.PRIVATE_MESSAGE, iucode + "", this);
		m_xListView = ((XListView) root.findViewById(R.id.waterfall_list));
		m_xListView.setPullLoadEnable(true);
		// Pull-down is off, so loading starts from the footer or from onHeaderViewGlobalLayout
		// calling startRefresh.
		m_xListView.setPullRefreshEnable(false);

		// open the conversation with the clicked friend
		PLA_AdapterView.OnItemClickListener mItemClick = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				PrivateMsgInfo item = (PrivateMsgInfo) m_xListView.getItemAtPosition(position);
				if (item != null) {
					// The unread count is cleared both through SocialMgr and on the item itself,
					// and the adapter is notified so the row redraws before the detail screen
					// opens.
					if (item.unreadsum > 0) {
						SocialMgr.getInstance().clearunreadpmsg(item);
						item.unreadsum = 0;
						m_catAdapter.notifyDataSetChanged();
					}

					Intent intent = new Intent(m_xListView.getContext(), PrivateMsgDetailActivity.class);
					// The friend's id, avatar and name are copied into a UserItem. It is put in a
					// Bundle under "user", and that Bundle goes into the intent under "user" too,
					// so the receiver must read a bundle extra.
					Bundle bundle = new Bundle();
					UserItem user = new UserItem();
					user.id = item.friendid;
					user.upic = item.fpic;
					user.name = item.fname;
					bundle.putSerializable("user", user);
					intent.putExtra("user", bundle);
					m_xListView.getContext().startActivity(intent);
				}
			}
		};
		m_xListView.setColumnCount(1);
		m_xListView.setOnItemClickListener(mItemClick);
		m_xListView.setXListViewListener(this);

		m_catAdapter = new StaggeredPrivateMsgAdapter(root.getContext());
		m_xListView.setAdapter(m_catAdapter);
	}

	public void showReturnTip(boolean bshow) {
		if (mReturnTop == null)
			return;

		if (bshowreturntop == bshow) {
			return;
		}

		if (bshow) {
			mReturnTop.setVisibility(View.VISIBLE);
		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		bshowreturntop = bshow;
	}

	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		// With the delegate cleared, a reply that arrives after destroy is no longer delivered to
		// this object.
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
		// The reply is handled in onGaoNetResponseComplete, where curIsFirstPage decides between
		// replacing and appending.
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher == null)
			return;
		// Ignored while a request is in flight, so repeated footer triggers do not queue duplicate
		// page requests.
		if (m_dispatcher.isRequesting())
			return;

		// An empty adapter has no page to continue from, so a refresh is started instead of
		// requesting a next page.
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}

	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);

	}

	@Override
	public void onGaoNetResponseComplete(String json) {

		// Both loading indicators stop before any check, so the list leaves its loading state on
		// every outcome, failure included.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();

		if (m_dispatcher == null || TextUtils.isEmpty(json)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}

		PrivateMsgResponse result = RequestUtils.parsePrivateMsgJson(json);

		// An empty page only removes the footer; the total page count and existing rows are left
		// as they were.
		if (result.msglist.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}

		m_dispatcher.setTotalPage(result.iTotalPage);

		// The first page replaces all rows and stamps the refresh time; any later page is appended
		// below.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(result.msglist);
		} else {
			m_catAdapter.addItemLast(result.msglist);
		}

		m_catAdapter.notifyDataSetChanged();

		// Load-more stays on until the server marks the list as finished.
		m_xListView.setPullLoadEnable(!result.bover);

	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			// Formatted as month-day hour:minute for the list header.
			String refreshTime = m_refreshDate.toFormatString("MM-dd HH:mm");
			return refreshTime;
		}
		return "╮(╯▽╰)╭";
	}

}
