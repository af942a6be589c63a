/*
 * Plugs the VIP ranking request, which is made with an empty id, into the single-column waterfall
 * base with UserVipListAdapter rows. The dispatcher decides when paging ends from the total page
 * count each response gives.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.view.View;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.social.UserVipListAdapter;

import java.util.ArrayList;

/**
 * Single-column VIP ranking (VIP_RANK). The rows handle their own taps (avatar, hide toggle).
 */
public class VipUserWaterfall extends OneColumnWaterfall<UserItem, UserVipListAdapter> {
	Activity mActivity;

	public VipUserWaterfall(Activity activity) {
		// The activity is only used to build the adapter.
		this.mActivity = activity;
	}

	@Override
	RequestDispatcher createRequest() {
		return RequestorFactory.createRequest(RequestorFactory.RequestType.VIP_RANK, "", this);
	}

	@Override
	UserVipListAdapter createAdapter(View root) {
		return new UserVipListAdapter(mActivity);
	}

	@Override
	ArrayList<UserItem> parsePage(String json) {
		UserResponse response = RequestUtils.parseVipUserJson(json);
		// The total page count gates load-more through the dispatcher after every page.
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
