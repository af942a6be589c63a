/*
 * Feeds the remind-message request for the logged-in user into the single-column waterfall base
 * and parses each response into CommentInfo rows. The end of the list comes from the response's
 * own flag rather than the dispatcher's page count. Item taps open MessageMoreDialog, whose delete
 * callback removes the row from the adapter and redraws the list.
 */
package com.zenbedor.ui.waterfall;

import android.view.View;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.setting.MessageMoreDialog;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

/**
 * Single-column list of the current user's remind messages (comments and replies on their
 * content, MESSAGE_REMIND). A tap opens the message's action sheet (view the source, reply,
 * delete); a deleted message leaves the list.
 */
public class MessageWaterfall extends OneColumnWaterfall<CommentInfo, StaggeredCommentAdapter> {
	/**
	 * Set by each parsed page; true once the server reports no further page, which turns load-more
	 * off through hasMorePage.
	 */
	boolean bover;

	@Override
	RequestDispatcher createRequest() {
		int userid = ModMgr.getUserMgr().getUserID();
		return RequestorFactory.createRequest(RequestorFactory.RequestType.MESSAGE_REMIND, "" + userid, this);
	}

	@Override
	StaggeredCommentAdapter createAdapter(View root) {
		return new StaggeredCommentAdapter(root.getContext(), 0);
	}

	@Override
	public void createView(View root) {
		super.createView(root);
		// Pull-down refresh is switched off; paging goes through load-more.
		m_xListView.setPullRefreshEnable(false);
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
						// The callback may come after destroy cleared the adapter, and then it
						// does nothing.
						if (m_catAdapter == null)
							return;
						// The cast holds for the rows this list shows, since parsePage only adds
						// CommentInfo objects.
						m_catAdapter.removeItem((CommentInfo) msginfo);
						m_catAdapter.notifyDataSetChanged();
					}
				});
				dialog.show();
			}
		});
	}

	@Override
	ArrayList<CommentInfo> parsePage(String json) {
		MessageResponse response = RequestUtils.parseMessageJson(json);
		ArrayList<CommentInfo> list = new ArrayList<CommentInfo>();
		// A response that does not parse gives an empty list, which the base class treats as the
		// end of the list; bover keeps its earlier value.
		if (response == null)
			return list;
		bover = response.bover;
		// every remind message is parsed into a CommentInfo
		for (MessageInfo info : response.msglist) {
			list.add((CommentInfo) info);
		}
		return list;
	}

	@Override
	boolean hasMorePage() {
		return !bover;
	}

	@Override
	void addPage(ArrayList<CommentInfo> rows, boolean top) {
		if (top)
			m_catAdapter.addItemTop(rows);
		else
			m_catAdapter.addItemLast(rows);
	}
}
