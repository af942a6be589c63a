/*
 * Plugs the fans or follow request for one user into the single-column waterfall base and uses
 * UserListAdapter for the rows. The dispatcher decides when paging ends, from the total page
 * number set out of each response.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.view.View;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.user.UserListAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

/**
 * Single-column list of a user's fans (type 0) or of the users they follow (type 1). A tap opens
 * that user's page.
 */
public class UserWaterfall extends OneColumnWaterfall<UserItem, UserListAdapter> {
	Activity mActivity;
	int type;
	UserItem user;

	/**
	 * Any type other than 0 gives the follow list; user must not be null, since createRequest
	 * reads its id.
	 */
	public UserWaterfall(int type, UserItem user, Activity activity) {
		this.type = type;
		this.user = user;
		this.mActivity = activity;
	}

	@Override
	RequestDispatcher createRequest() {
		RequestorFactory.RequestType rtype = (type == 0) ? RequestorFactory.RequestType.FANS_USER
				: RequestorFactory.RequestType.FOLLOW_USER;
		return RequestorFactory.createRequest(rtype, "" + user.id, this);
	}

	@Override
	UserListAdapter createAdapter(View root) {
		return new UserListAdapter(mActivity);
	}

	@Override
	public void createView(View root) {
		super.createView(root);
		m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// A null item opens nothing.
				UserItem item = (UserItem) m_xListView.getItemAtPosition(position);
				if (item != null) {
					SocialMgr.getInstance().showUserActivity(item);
				}
			}
		});
	}

	@Override
	ArrayList<UserItem> parsePage(String json) {
		UserResponse response = RequestUtils.parseUserJson(json);
		// Stores the total so the base class's hasMorePage, which asks the dispatcher, turns
		// load-more off after the last page.
		m_dispatcher.setTotalPage(response.iTotalPage);
		return response.arrList;
	}

	@Override
	void addPage(ArrayList<UserItem> rows, boolean top) {
		if (top)
			m_catAdapter.addItemTop(rows);
		else
			m_catAdapter.addItemLast(rows);
	}
}
