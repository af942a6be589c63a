/*
 * Builds the list lazily in loadData, which runs once per instance after the view exists, and
 * makes a TV_LIB RequestDispatcher that calls onGaoNetResponseComplete with the raw JSON of each
 * page. Pull to refresh asks the dispatcher for page one again, and reaching the bottom asks for
 * the next page; the response handler clears the adapter only for the first page and appends
 * otherwise. The key has to be set with setKey before onCreateView, because it is read only when
 * the dispatcher is made. openTv is static and needs no instance: it sends its own TV_VIDEO
 * request and starts PlayAnimActivity from that callback.
 */
package com.zenbedor.ui.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.TvData;
import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * "一起看" tab: the TV rooms (TV_LIB; key "" all rooms, else a user id for that user's rooms),
 * page by page. A tap loads the room's videos (TV_VIDEO) and plays them one after another.
 */
public class TVlibFragment extends BaseFragment implements XListView.IXListViewListener, GaoINet.Delegate {
	public final static String Tag = "TVlibFragment";
	View rootview;
	XListView m_xListView;
	TvAdapter m_adapter;
	RequestDispatcher m_dispatcher;
	/**
	 * Guards loadData so the list, adapter and dispatcher are built at most once per instance.
	 */
	boolean bload = false;
	/**
	 * An empty key asks for all rooms; MyTvFragment sets it to the user id.
	 */
	private String strKey = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tvlib_fragment, container, false);
		rootview = view;
		view.findViewById(R.id.floatbtn).setVisibility(View.GONE);
		loadData();
		return view;
	}

	/**
	 * Only has an effect before loadData has run, since the dispatcher copies the key when it is
	 * created.
	 */
	public void setKey(String key) {
		strKey = key;
	}

	@Override
	public void loadData() {
		// Skips when already loaded or when called before onCreateView has stored the root view.
		if (bload || rootview == null) return;
		bload = true;
		m_xListView = (XListView) rootview.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		m_xListView.setXListViewListener(this);
		m_adapter = new TvAdapter(getActivity());
		m_xListView.setAdapter(m_adapter);
		m_xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the list view, so header or footer rows can come
				// back here; the instanceof check ignores anything that is not a room.
				Object item = m_xListView.getItemAtPosition(position);
				if (item instanceof TvItem) {
					openTv(getActivity(), (TvItem) item);
				}
			}
		});
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TV_LIB, strKey, this);
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		if (m_xListView != null) {
			m_xListView.startRefresh(true);
		}
	}

	@Override
	public void onRefresh(boolean isFullRefresh) {
		if (m_dispatcher != null) {
			m_dispatcher.refresh(false);
		}
	}

	@Override
	public void onLoadMore() {
		// A request already in flight makes this call a no-op, so fast scrolling can't ask for the
		// same page twice.
		if (m_dispatcher == null || m_dispatcher.isRequesting()) return;
		// With nothing listed yet there is no page to follow, so a full refresh is started instead
		// of a next-page request.
		if (m_adapter.getCount() == 0) {
			m_xListView.startRefresh(false);
			return;
		}
		m_dispatcher.requestNextPage();
	}

	@Override
	public void onGaoNetResponseComplete(String data) {
		// Both fields are nulled in onDestroy, so a response that arrives after the fragment is
		// gone is dropped here.
		if (m_xListView == null || m_dispatcher == null) return;
		// Both indicators are stopped first, whether the answer is good or not.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		TvLibResponse response = TextUtils.isEmpty(data) ? null : RequestUtils.parseTVJson(data);
		// An empty body and a parse failure are handled alike: the footer is hidden so no further
		// paging is offered, and a toast is shown.
		if (response == null) {
			m_xListView.setFootViewNull();
			BaseToast.show("加载失败，请稍后再试");
			return;
		}
		// The total has to be stored before hasMorePage is asked below.
		m_dispatcher.setTotalPage(response.iTotalPage);
		// On the first page the old rooms are dropped; later pages are appended, e.g. page 2 of 3
		// adds its rooms to those of page 1.
		if (m_dispatcher.curIsFirstPage()) {
			m_adapter.list.clear();
		}
		m_adapter.list.addAll(response.dataList);
		m_adapter.notifyDataSetChanged();
		// The footer is also hidden when a page comes back empty, even if the total says more
		// pages exist.
		if (!m_dispatcher.hasMorePage() || response.dataList.isEmpty()) {
			m_xListView.setFootViewNull();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_dispatcher != null) {
			// Detaches this fragment as the dispatcher's delegate.
			m_dispatcher.setDelegate(null);
			m_dispatcher = null;
		}
		m_xListView = null;
	}

	/**
	 * Fetches the first page of the room's videos and plays them in the video page.
	 */
	static void openTv(final Activity activity, final TvItem item) {
		if (activity == null) return;
		// The dispatcher lives only in this call, and only its first page is requested, so a
		// room's later pages are never played.
		RequestDispatcher dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TV_VIDEO, "tv_id=" + item.id,
				new GaoINet.Delegate() {
					@Override
					public void onGaoNetResponseComplete(String data) {
						TvVideoResponse response = TextUtils.isEmpty(data) ? null : RequestUtils.parseTVDataJson(data);
						// A failed request and a room with no videos both end in the same toast,
						// with no player opened.
						if (response == null || response.dataList.isEmpty()) {
							BaseToast.show("这里还没有视频");
							return;
						}
						ArrayList<VideoItem> arr = new ArrayList<VideoItem>();
						// The video fields come from each TvData, while the thumbnail and uploader
						// fields are copied from the room, so every video shows the room's cover
						// and owner.
						for (TvData tv : response.dataList) {
							VideoItem v = new VideoItem();
							v.id = tv.id;
							v.url = tv.url;
							v.description = tv.des;
							v.duration = tv.dur;
							v.pubtime = tv.ptime;
							v.thumb = item.thumb;
							v.uid = item.uid;
							v.uname = item.uname;
							v.upic = item.upic;
							arr.add(v);
						}
						Bundle b = new Bundle();
						b.putSerializable("animarr", arr);
						// No request parameters go with the bundle, unlike the user video tab.
						b.putSerializable("source", "tv");
						Intent intent = new Intent(activity, PlayAnimActivity.class);
						intent.putExtra("anim", b);
						activity.startActivity(intent);
					}
				});
		dispatcher.refresh(false);
	}

	/**
	 * Static, so it holds no reference to the fragment; it owns the room list that the fragment
	 * fills.
	 */
	static class TvAdapter extends BaseAdapter {
		ArrayList<TvItem> list = new ArrayList<TvItem>();
		ImageWorker m_imgWorker;

		TvAdapter(Activity activity) {
			m_imgWorker = new ImageWorker(activity, 200, 200);
			m_imgWorker.setLoadingImage(R.drawable.imageloading);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, since rooms carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused as it is, and every field is set again below so no old
			// room's text stays.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tvlib_item, parent, false);
			}
			TvItem item = list.get(position);
			((TextView) view.findViewById(R.id.title)).setText(item.title == null ? "" : item.title);
			((TextView) view.findViewById(R.id.des)).setText(item.des == null ? "" : item.des);
			m_imgWorker.loadImage("", item.thumb, (ImageView) view.findViewById(R.id.cover));
			return view;
		}
	}
}
