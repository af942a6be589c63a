/*
 * Fills the shared one-column list with gifts for the signed-in user by supplying the four hooks
 * of OneColumnWaterfall. They are a GIFT_INFO request keyed by the user id, an adapter bound to
 * the activity, page parsing that also stores the page count, and adding rows at the top or the
 * bottom.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.view.View;

import com.zenbedor.base.bean.GiftItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.GiftResponse;
import com.zenbedor.ui.user.GiftInfoListAdapter;

import java.util.ArrayList;

/**
 * Single-column list of the gifts the current user received (GIFT_INFO). The rows handle their
 * own taps (sender's page, coin back).
 */
public class GiftInfoWaterfall extends OneColumnWaterfall<GiftItem, GiftInfoListAdapter> {
	Activity mActivity;

	public GiftInfoWaterfall(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	RequestDispatcher createRequest() {
		// The user id is read when the request is created, so the list stays tied to that user.
		int userid = ModMgr.getUserMgr().getUserID();
		return RequestorFactory.createRequest(RequestorFactory.RequestType.GIFT_INFO, "" + userid, this);
	}

	@Override
	GiftInfoListAdapter createAdapter(View root) {
		return new GiftInfoListAdapter(mActivity);
	}

	@Override
	ArrayList<GiftItem> parsePage(String json) {
		GiftResponse response = RequestUtils.parseGiftJson(json);
		// Parsing also records the total page count on the dispatcher.
		m_dispatcher.setTotalPage(response.iTotalPage);
		return response.arrList;
	}

	@Override
	void addPage(ArrayList<GiftItem> rows, boolean top) {
		if (top)
			m_catAdapter.addItemTop(rows);
		else
			m_catAdapter.addItemLast(rows);
	}
}
