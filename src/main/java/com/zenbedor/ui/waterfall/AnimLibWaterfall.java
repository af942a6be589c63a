/*
 * Drives one staggered list of videos from a paged ANIM_VIDEO request. Pull-to-refresh and
 * load-more go to the dispatcher. Each response either replaces the list (first page) or appends
 * to it, and totalresponse mirrors every loaded item. A tap hands the videos from the tapped one
 * onward, plus the request parameters and current page, to PlayAnimActivity. createView must run
 * before any other call, and destroy detaches the dispatcher so that late responses are dropped.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * Waterfall of videos for one key of ANIM_VIDEO ("" all, "type_<n>" by type, else a user id).
 * A tap plays the tapped video and those after it, and the player keeps paging the same request.
 */
public class AnimLibWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView;
	StaggeredAnimAdapter m_catAdapter;
	KwDate m_refreshDate;
	Activity mActivity;
	RequestDispatcher m_dispatcher;
	String strkey;
	String strSource;
	protected boolean bzone = false;
	/**
	 * Starts empty, so a tap before any response passes an empty list.
	 */
	VideoResponse totalresponse = new VideoResponse();

	public AnimLibWaterfall(String strkey) {
		this.strkey = strkey;
	}

	public void createView(View parentView, String strSource, Activity activity) {
		this.mActivity = activity;
		this.strSource = strSource;
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_VIDEO, strkey, this);
		m_xListView = (XListView) parentView.findViewById(R.id.waterfall_list);
		m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				if (m_xListView == null)
					return;
				// Removed on the first call, so the adapter width is set once, from the first
				// measured layout.
				m_xListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				m_catAdapter.setParentWidth(m_xListView.getMeasuredWidth());
			}
		});
		m_xListView.setPullLoadEnable(true);
		m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				VideoItem item = (VideoItem) m_xListView.getItemAtPosition(position);
				// A null row or one the ad manager handles ends the tap there.
				if (item == null || LocalADMgr.getInstance().doADClick(item, view)) {
					return;
				}
				// The real position is used as a 1-based index into totalresponse. With 10 items,
				// position 3 sends items at indices 2 to 9, the third onward; a position outside 1
				// to 10 sends an empty list.
				position = m_catAdapter.getRealPos(position);
				ArrayList<VideoItem> arr = new ArrayList<VideoItem>();
				int icount = totalresponse.videoList.size();
				if (position > 0 && position <= icount) {
					arr.addAll(totalresponse.videoList.subList(position - 1, icount));
				}
				Bundle b = new Bundle();
				b.putSerializable("animarr", arr);
				b.putSerializable("source", AnimLibWaterfall.this.strSource);
				RequestorFactory.RequestPara pa = new RequestorFactory.RequestPara();
				pa.ntype = RequestorFactory.RequestType.ANIM_VIDEO;
				pa.strPara = strkey;
				// The current page lets the player go on paging from where this list stopped.
				pa.npage = m_dispatcher.getCurpage();
				pa.ntotalpage = totalresponse.iTotalPage;
				b.putSerializable("requestpara", pa);
				Intent intent = new Intent(view.getContext(), PlayAnimActivity.class);
				intent.putExtra("anim", b);
				mActivity.startActivity(intent);
			}
		});
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredAnimAdapter(activity);
		m_catAdapter.setzone(bzone);
		m_xListView.setAdapter(m_catAdapter);
	}

	public void setzone(boolean bzone) {
		this.bzone = bzone;
		if (m_catAdapter != null) {
			m_catAdapter.setzone(bzone);
		}
	}

	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		// Starts a refresh as soon as the header is laid out, so the first page loads without a
		// pull.
		m_xListView.startRefresh(true);
	}

	@Override
	public void onRefresh(boolean isFullRefresh) {
		if (m_dispatcher == null)
			return;
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher == null || m_dispatcher.isRequesting())
			return;
		// With nothing loaded, load-more becomes a full refresh instead of asking for a next page.
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
			return;
		}
		m_dispatcher.requestNextPage();
	}

	@Override
	public void onGaoNetResponseComplete(String data) {
		if (m_xListView == null)
			return;
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		// A detached dispatcher or an empty body counts as failure: the footer is removed and an
		// error toast shown.
		if (m_dispatcher == null || TextUtils.isEmpty(data)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		VideoResponse response = RequestUtils.parseAnimJson(data);
		// An empty or unparsable page also removes the footer, but shows no toast.
		if (response == null || response.videoList.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		// Stored before hasMorePage is asked below, which decides whether load-more stays enabled.
		m_dispatcher.setTotalPage(response.iTotalPage);
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			// A first page replaces totalresponse outright and later pages append to it, keeping
			// it in step with the adapter's order.
			m_catAdapter.addItemTop(response.videoList);
			totalresponse = response;
		} else {
			m_catAdapter.addItemLast(response.videoList);
			totalresponse.videoList.addAll(response.videoList);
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
		// A fixed string shown as the refresh time until a first page has loaded.
		return "╮(╯▽╰)╭";
	}
}
