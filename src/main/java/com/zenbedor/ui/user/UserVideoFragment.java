/*
 * Relies on MyFragment for the recycler view, the refresh layout and the profile's key, and loads
 * only when the tab first becomes visible. loadData makes an ANIM_VIDEO RequestDispatcher that
 * answers every page in onGaoNetResponseComplete; refresh and loadmore ask it for page one or the
 * next page. The handler clears the adapter for the first page, appends later ones and turns
 * load-more off after the last page. A tap hands the player the rest of the loaded list together
 * with the request's current page, so playback can fetch the following pages itself.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.user.adapter.OnItemClickListener;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;

/**
 * Video tab of the user profile: the user's uploaded videos (ANIM_VIDEO with the user id as key),
 * two to a row, page by page. A tap plays that video and the ones after it, and the player keeps
 * paging the same request.
 */
public class UserVideoFragment extends MyFragment implements GaoINet.Delegate, OnItemClickListener {
	RequestDispatcher m_dispatcher;
	/**
	 * Keeps the request from being created twice when the tab is shown again.
	 */
	boolean bloaded = false;
	VideoAdapter videoAdapter;
	/**
	 * Passed to the player as the total page count of this request.
	 */
	int iTotalPage = 1;

	public UserVideoFragment() {
		setmTitle("视频");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		videoAdapter = new VideoAdapter();
		videoAdapter.setOnItemClick(this);
		recyclerView.setAdapter(videoAdapter);
		// only the signed-in user's own tab can be pulled to refresh, as on the music tab
		setRefreshEnable(!TextUtils.isEmpty(key) && key.equals("" + ModMgr.getUserMgr().getUserID()));
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			loadData();
		}
	}

	@Override
	public void loadData() {
		if (bloaded) {
			return;
		}
		bloaded = true;
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_VIDEO, key, this);
		// Asks for page one; later pages come through loadmore.
		m_dispatcher.refresh(false);
	}

	@Override
	public void refresh() {
		if (m_dispatcher != null) {
			m_dispatcher.refresh(false);
		}
	}

	@Override
	public void loadmore() {
		if (m_dispatcher != null) {
			m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
			m_dispatcher = null;
		}
	}

	@Override
	public void onGaoNetResponseComplete(String response) {
		// The dispatcher is nulled in onDestroy, so a response arriving after that is dropped
		// here.
		if (m_dispatcher == null || smartRefreshLayout == null) {
			return;
		}
		smartRefreshLayout.finishRefresh();
		smartRefreshLayout.finishLoadMore();
		// An empty body or a parse failure leaves the list as it was, with both indicators already
		// stopped.
		if (TextUtils.isEmpty(response)) {
			return;
		}
		VideoResponse res = RequestUtils.parseAnimJson(response);
		if (res == null) {
			return;
		}
		// An empty first page clears the list and shows the empty view; an empty later page falls
		// through and adds nothing.
		if (res.videoList.isEmpty() && m_dispatcher.curIsFirstPage()) {
			videoAdapter.list.clear();
			videoAdapter.notifyDataSetChanged();
			showEmptyView("还没有上传视频");
			return;
		}
		// A total of 0 is treated as 1 so the dispatcher always has at least one page.
		iTotalPage = res.iTotalPage == 0 ? 1 : res.iTotalPage;
		m_dispatcher.setTotalPage(iTotalPage);
		if (m_dispatcher.curIsFirstPage()) {
			videoAdapter.list.clear();
		}
		videoAdapter.list.addAll(res.videoList);
		videoAdapter.notifyDataSetChanged();
		// Load-more turns off on the last page; e.g. total 3 and page 3 loaded.
		smartRefreshLayout.setEnableLoadMore(m_dispatcher.hasMorePage());
	}

	@Override
	public void onItemClick(View view, int position) {
		ArrayList<VideoItem> list = videoAdapter.list;
		// getAdapterPosition can be -1 while the list is being laid out, and such taps are
		// ignored.
		if (position < 0 || position >= list.size()) {
			return;
		}
		// Tapping the third of ten videos passes the last eight. They are copied into a new
		// ArrayList so the bundle holds its own list rather than a view of the adapter's.
		ArrayList<VideoItem> arr = new ArrayList<VideoItem>(list.subList(position, list.size()));
		Bundle b = new Bundle();
		b.putSerializable("animarr", arr);
		b.putSerializable("source", "user");
		// Lets the player keep paging this request from the current page on.
		RequestorFactory.RequestPara pa = new RequestorFactory.RequestPara();
		pa.ntype = RequestorFactory.RequestType.ANIM_VIDEO;
		pa.strPara = key;
		// Without a dispatcher the player is told it is on page 1.
		pa.npage = m_dispatcher == null ? 1 : m_dispatcher.getCurpage();
		pa.ntotalpage = iTotalPage;
		b.putSerializable("requestpara", pa);
		Intent intent = new Intent(view.getContext(), PlayAnimActivity.class);
		intent.putExtra("anim", b);
		startActivity(intent);
	}

	/**
	 * An inner class, because it needs getActivity() for its image worker; it is built in
	 * onCreateView, when the activity is attached.
	 */
	class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
		ArrayList<VideoItem> list = new ArrayList<VideoItem>();
		OnItemClickListener listener;
		ImageWorker m_imgWorker;

		VideoAdapter() {
			m_imgWorker = new ImageWorker(getActivity(), 200, 200);
			m_imgWorker.setLoadingImage(R.drawable.imageloading);
		}

		void setOnItemClick(OnItemClickListener l) {
			listener = l;
		}

		class Holder extends RecyclerView.ViewHolder {
			ImageView thumb;
			TextView des;

			/**
			 * The click listener is set once per holder and reads the position only at tap time,
			 * so it stays right after the rows move.
			 */
			Holder(View v) {
				super(v);
				thumb = (ImageView) v.findViewById(R.id.thumb);
				des = (TextView) v.findViewById(R.id.des);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onItemClick(view, getAdapterPosition());
						}
					}
				});
			}
		}

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.uservideo_item, parent, false));
		}

		@Override
		public void onBindViewHolder(Holder holder, int position) {
			VideoItem item = list.get(position);
			holder.des.setText(item.description == null ? "" : item.description);
			m_imgWorker.loadImage("", item.thumb, holder.thumb);
		}

		@Override
		public int getItemCount() {
			return list.size();
		}
	}
}
