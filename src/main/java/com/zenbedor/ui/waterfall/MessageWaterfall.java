package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.setting.MessageMoreDialog;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * Single-column list of the current user's remind messages (comments and replies on their
 * content, MESSAGE_REMIND). A tap opens the message's action sheet (view the source, reply,
 * delete); a deleted message leaves the list.
 */
public class MessageWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	StaggeredCommentAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;

	public void createView(View root) {
		int userid = ModMgr.getUserMgr().getUserID();
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MESSAGE_REMIND, "" + userid, this);
		m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		m_xListView.setPullRefreshEnable(false);
		m_xListView.setColumnCount(1);
		m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				MessageInfo item = (MessageInfo) m_xListView.getItemAtPosition(position);
				if (item == null)
					return;
				MessageMoreDialog dialog = new MessageMoreDialog(view.getContext());
				dialog.setMessageInfo(item);
				dialog.setDeldelegate(new MessageMoreDialog.Deletedelegate() {
					@Override
					public void delelemessage(MessageInfo msginfo) {
						if (m_catAdapter == null)
							return;
						m_catAdapter.removeItem((CommentInfo) msginfo);
						m_catAdapter.notifyDataSetChanged();
					}
				});
				dialog.show();
			}
		});
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredCommentAdapter(root.getContext(), 0);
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
		MessageResponse response = RequestUtils.parseMessageJson(json);
		if (response == null || response.msglist.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		// every remind message is parsed into a CommentInfo
		ArrayList<CommentInfo> list = new ArrayList<CommentInfo>();
		for (MessageInfo info : response.msglist) {
			list.add((CommentInfo) info);
		}
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(list);
		} else {
			m_catAdapter.addItemLast(list);
		}
		m_catAdapter.notifyDataSetChanged();
		m_xListView.setPullLoadEnable(!response.bover);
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
