/*
 * Shows, in a staggered list, the music lists related to one current music item, fetched by that
 * item's id through a request dispatcher. setCurrentMusic swaps the item and clears old results,
 * and loadData then starts one first-page request once the view exists. onCreateView also calls
 * loadData, but only when the fragment is visible. Replies arrive in onGaoNetResponseComplete,
 * which parses them, shows the empty text for an empty first page, and adds rows at the top or the
 * end. Tapping a row opens SheetDetailActivity with that list.
 */
package com.zenbedor.ui.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicListResponse;
import com.zenbedor.ui.waterfall.StaggeredMusicListLibAdapter;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class RelateSheetFragment extends Fragment implements GaoINet.Delegate, XListView.IXListViewListener {
	XListView m_xListView;

	MusicItem curMusic;
	StaggeredMusicListLibAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	/**
	 * Set when a request for curMusic starts and cleared only by setCurrentMusic, so repeated
	 * loadData calls for the same item fetch once.
	 */
	boolean bload = false;

	View rootview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.relatesheet_fragment, container,
				false);
		rootview = v;

		m_xListView = (XListView) v.findViewById(R.id.waterfall_list);

		// Both pull gestures start off; load-more is switched on later only when a response
		// reports further pages.
		m_xListView.setPullLoadEnable(false);
		m_xListView.setPullRefreshEnable(false);

		PLA_AdapterView.OnItemClickListener onItemClickListener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				MusicList list = (MusicList) m_xListView
						.getItemAtPosition(position);

				// A position with no list item yields null, and then nothing opens.
				if (list != null) {
					Intent intent = new Intent(getActivity(),
							SheetDetailActivity.class);
					Bundle bundle = new Bundle();
					// The list is wrapped in a Bundle stored under extra "list", so the receiver
					// must read that bundle before the serializable inside it.
					bundle.putSerializable("list", list);
					intent.putExtra("list", bundle);
					getActivity().startActivity(intent);
				}
			}
		};

		m_xListView.setXListViewListener(this);
		m_xListView.setOnItemClickListener(onItemClickListener);

		m_catAdapter = new StaggeredMusicListLibAdapter(getActivity());
		m_xListView.setAdapter(m_catAdapter);
		// When hidden at creation, nothing loads here, and loadData has to be called later from
		// outside.
		if (getUserVisibleHint()) {
			loadData();
		}

		return v;
	}

	public void setCurrentMusic(MusicItem item) {
		// This is a reference comparison, so passing the same object keeps the loaded rows and the
		// bload flag.
		if (curMusic == item) {
			return;
		}
		curMusic = item;
		bload = false;
		if (m_catAdapter != null) {
			m_catAdapter.clearAll();
			m_catAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void loadData() {
		if (rootview != null && curMusic != null && !bload) {
			bload = true;
			showEmptyView(false);
			// The numeric id becomes the query string by concatenation, e.g. id 42 gives "42".
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.SHEET_SEARCH, "" + curMusic.id,
					this);
			m_dispatcher.refresh(false);
		}
	}

	@Override
	public void onRefresh(boolean isHeader) {
	}

	@Override
	public void onLoadMore() {
		// Skipped before any request exists or while one is in flight, so page requests never
		// overlap.
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		}

		// With no rows yet, loading restarts from the first page instead of asking for a next
		// page.
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}

	void showEmptyView(boolean bshow) {
		if (rootview == null) {
			return;
		}

		@SuppressWarnings("ResourceType")
		View v = rootview.findViewById(R.id.empty_text);

		if (bshow) {
			v.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the text but keeps its layout space.
			v.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onGaoNetResponseComplete(String result) {
		// loadData asks only once onCreateView has made the list view.
		if (rootview == null) {
			return;
		}

		// An empty reply stops the footer, but the empty text shows only when the first page was
		// asked for.
		if (m_dispatcher == null || TextUtils.isEmpty(result)) {
			m_xListView.setFootViewNull();
			if (m_dispatcher != null && m_dispatcher.curIsFirstPage()) {
				showEmptyView(true);
			}
			return;
		}

		// 分析歌单
		MusicListResponse musiclistResponse = RequestUtils
				.parseMusicListJson(result);

		if (m_dispatcher.curIsFirstPage() && musiclistResponse.dataList.isEmpty()) {
			showEmptyView(true);
		}

		if (musiclistResponse.dataList.isEmpty()) {
			// 列表都没出来，那就没必要刷了
			m_xListView.setFootViewNull();
			return;
		}

		// The total page count from the reply is what hasMorePage later checks.
		m_dispatcher.setTotalPage(musiclistResponse.iTotalPage);
		if (m_dispatcher.curIsFirstPage()) {// 从头开始刷的
			// On a first page, the view scrolls to position 1 and the rows go to the top; later
			// pages are appended.
			m_xListView.setSelection(1);
			m_catAdapter.addItemTop(musiclistResponse.dataList);
		} else {
			m_catAdapter.addItemLast(musiclistResponse.dataList);
		}
		m_catAdapter.notifyDataSetChanged();
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	@Override
	public void onHeaderViewGlobalLayout() {

	}
}
