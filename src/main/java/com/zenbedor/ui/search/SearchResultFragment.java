/*
 * Shows search results for one content kind chosen by a key string: animations in a two-column
 * staggered grid, music or users in a single column. setKey has to run before the view is created,
 * because onCreateView picks the adapter, column count and music observer from the key. search
 * then builds a request dispatcher for that key, starts the first page and shows a progress
 * dialog. Responses arrive in onGaoNetResponseComplete, which parses the JSON for the key,
 * replaces the list on the first page or appends on later pages, and enables load-more from the
 * dispatcher's page state. Taps open an animation player, queue music into the shared player, or
 * open a user screen.
 */
package com.zenbedor.ui.search;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseProgressDialog;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.music.SmallPlayControl;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.user.UserListAdapter;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.waterfall.StaggeredAnimAdapter;
import com.zenbedor.ui.waterfall.StaggeredMusicListAdapter;
import com.zenbedor.umengkit.UmengEventTracker;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class SearchResultFragment extends BaseFragment  implements GaoINet.Delegate,XListView.IXListViewListener{
	public static final String Tag = "SearchResultFragment";
	RequestDispatcher m_dispatcher;
	XListView m_xListView;
	final String COMICKEY = "comic";
	final String PICKEY = "pic";
	final String NOVELKEY = "novel";
	final String ANIMKEY = "anim";
	final String MUSICKEY = "music";
	final String USERKEY = "user";
	/**
	 * Defaults to music. onCreateView, search, the click handler and the response handler all
	 * branch on this value, and each of them has a branch only for the anim, music and user keys.
	 */
	private String strKey = MUSICKEY;
	View rootview;
	/**
	 * Holds the last query sent. search skips a repeat of the same non-empty query, and
	 * clearSearchResult sets it to empty so the next search runs.
	 */
	private String searchPara;
 
	private BaseAdapter listAdapter;
	boolean bload = false;
	SmallPlayControl smallPlayControl;
	private BaseProgressDialog progressDialog = null;
	/**
	 * Running copy of every animation loaded for the current query, kept beside the adapter so a
	 * tap can pass the videos from the tapped one onward plus the total page count.
	 */
	VideoResponse animResponse = new VideoResponse();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.searchresult_fragment, container,
				false);
		rootview = view;
		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
		// Load-more stays off until a response shows whether more pages exist; pull-to-refresh is
		// never turned on here.
		m_xListView.setPullLoadEnable(false);
		m_xListView.setPullRefreshEnable(false);
	

		// Only the music list registers the observer, so rows redraw when playback starts;
		// onDestroy detaches it under the same check.
		if(MUSICKEY.equals(strKey)){
			MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC,
				mob);
		}
		PLA_AdapterView.OnItemClickListener itemclick = new PLA_AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				try{
					// Ignores taps past the last item, and the null check below ignores rows with
					// no backing object.
					if (position >= m_xListView.getCount()) {
						return;
					}
					Object obj = m_xListView.getItemAtPosition(position);
					if(null == obj)
						return;
					if (ANIMKEY.equals(strKey)) {
						if(null != obj && obj instanceof CommonItem){
							CommonItem item =(CommonItem) obj;
							// When doADClick returns true, the player is not opened and only a
							// feed event is tracked.
							if (!(LocalADMgr.getInstance().doADClick(item, view))) {
								Intent intent = new Intent(view.getContext(),
										PlayAnimActivity.class);
	
								Bundle b = new Bundle();
								// Maps the list position to the adapter's own index. That index is
								// then used one-based: with 10 videos and index 3, subList(2, 10)
								// hands the player eight videos starting at the third. An index of
								// 0 or above the count sends an empty list.
								if (listAdapter instanceof StaggeredAnimAdapter) {
									position = ((StaggeredAnimAdapter) listAdapter)
											.getRealPos(position);
								}
								ArrayList<VideoItem> arr = new ArrayList<VideoItem>();
								int icount = animResponse.videoList.size();
								if (position > 0 && position <= icount) {
									arr.addAll(animResponse.videoList.subList(
											position - 1, icount));
								}
	
								b.putSerializable("animarr", arr);
								b.putSerializable("source", "search");
								// Packs the query, the dispatcher's current page and the total
								// page count next to the videos in the same bundle.
								RequestorFactory.RequestPara pa = new RequestorFactory.RequestPara();
								pa.ntype = RequestorFactory.RequestType.ANIM_SEARCH;
								pa.strPara = searchPara;
								pa.npage = m_dispatcher.getCurpage();
								pa.ntotalpage = animResponse.iTotalPage;
	
								b.putSerializable("requestpara", pa);
								intent.putExtra("anim", b);
	
								getActivity().startActivity(intent);
							} else {
								UmengEventTracker.trackFeedAction("searchpic");
							}
	
						}
					} else if(MUSICKEY.equals(strKey)){
						MusicItem item = (MusicItem) m_xListView.getItemAtPosition(position);
						if (item != null) {
	
							
							if (!(LocalADMgr.getInstance().doADClick(item, view))) {
								MusicItem curplay = MusicControl.getInstance()
										.getPlayMusic();
								ArrayList<MusicItem> listPlay = MusicControl
										.getInstance().getPlayList();
								// Clones every queued track so the list handed to playList is
								// built separately from the player's own list.
								ArrayList<MusicItem> listMusic = new ArrayList<MusicItem>();
								for (int i = 0; i < listPlay.size(); i++) {
									MusicItem myitem = listPlay.get(i);
									listMusic.add(myitem.clone());
								}
								
								// Records where the playing track sits while looking for the
								// tapped track. If the tapped track is already queued, playback
								// jumps to its index and the method returns.
								int curpos = -1;
								for (int j = 0; j < listMusic.size(); j++) {
									MusicItem myitem = listMusic.get(j);
									if (   myitem.id == curplay.id) {
										curpos = j;
									}
	
									if (myitem.id == item.id) {

										MusicControl.getInstance().playList(
												listMusic, j,"search");
										return;
									}
								}
	
								
								// Otherwise the tapped track goes right after the current one.
								// With queue [a, b, c] and b playing, curpos is 1, so the track is
								// inserted and played at index 2. If no queued track matches the
								// playing one, curpos stays -1 and the track goes to the front.
								listMusic.add(curpos + 1, item);
	
								MusicControl.getInstance().playList(listMusic,
										curpos + 1, "search");
							}
						
						}
					}else if(USERKEY.equals(strKey)){
						UserItem item = (UserItem) m_xListView.getItemAtPosition(position);
						if (item != null) {
							SocialMgr.getInstance().showUserActivity(item, 2);
						}
					}
				}catch(Exception e){
					
				}
			}
		};

		// The adapter type set here must match the casts in onGaoNetResponseComplete, which pick
		// the same key branches.
		if(ANIMKEY.equals(strKey)){
			m_xListView.setColumnCount(2);		
			listAdapter = new StaggeredAnimAdapter(getActivity());
			
		}else if(MUSICKEY.equals(strKey)){
			m_xListView.setColumnCount(1);
			StaggeredMusicListAdapter sadapter = new StaggeredMusicListAdapter(
					getActivity());
			listAdapter = sadapter;
			// 小的音乐播放控制器
			View vsmallcontrol = rootview.findViewById(R.id.smallcontrol);
			// The small player control exists only for music and is released in onDestroy.
			smallPlayControl = new SmallPlayControl();
			smallPlayControl.createView(vsmallcontrol, getActivity());
		}else if(USERKEY.equals(strKey)){
			m_xListView.setColumnCount(1);
			listAdapter = new UserListAdapter(getActivity());
		}
	
		// The fragment itself handles refresh and load-more callbacks.
		m_xListView.setOnItemClickListener(itemclick);
		m_xListView.setXListViewListener(this);
		m_xListView.setAdapter(listAdapter);
		return view;
	}

	public void setKey(String strKey) {
		this.strKey = strKey;
	}

	/**
	 * When a query was sent before, param must be non-null because it is compared with equals. A
	 * new dispatcher replaces the one from the previous query and fetches the first page.
	 */
	public void search(String param) {
		if (!TextUtils.isEmpty(searchPara)) {
			if (param.equals(searchPara))
				return;
		}
		searchPara = param;

		if (ANIMKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory
					.createRequest(RequestorFactory.RequestType.ANIM_SEARCH,
							param, this);
		} else if (MUSICKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory
					.createRequest(RequestorFactory.RequestType.MUSIC_SEARCH,
							param, this);
		}else if (USERKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory
					.createRequest(RequestorFactory.RequestType.USER_SEARCH,
							param, this);
		}
		// Other key values create no dispatcher, so only the dialog is shown.
		if (null != m_dispatcher) {
			m_dispatcher.refresh(false);
		}
		showProcess("正在搜索...");
	}

	/**
	 * Page analytics start here and end in Pause, following the base fragment's Resume and Pause
	 * hooks.
	 */
	public void Resume() {
		super.Resume();
		
		MobclickAgent.onPageStart("SearchResultFragment"); 
	}

	public void Pause() {
		super.Pause();
		
		MobclickAgent.onPageEnd("SearchResultFragment"); 

	}

	

	@Override
	public void onDestroy() {
		// Detaches the observer under the same key check used to attach it, so an observer that
		// was never attached is not removed.
		if(MUSICKEY.equals(strKey)){
			MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC,
				mob);
		}
		if(null != smallPlayControl){
			smallPlayControl.release();
		}
		super.onDestroy();
	}

	/**
	 * Both playback-start callbacks redraw the music list so its rows reflect the new track.
	 */
	MusicObserver mob = new MusicObserver() {
		public void IMusicObserver_PlayStart() {

			listAdapter.notifyDataSetChanged();
		}

		public void IMusicObserver_PlayRealStart() {

			listAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Stops both list animations and hides the dialog first, so the list and dialog settle even
	 * when the response is dropped for a missing dispatcher or an empty body.
	 */
	public void onGaoNetResponseComplete(String strJson) {
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();

		hideProcess();

		if (null == m_dispatcher)
			return;

		if (TextUtils.isEmpty(strJson))
			return;

		if ( ANIMKEY.equals(strKey) ) {
			StaggeredAnimAdapter adapter = (StaggeredAnimAdapter) listAdapter;
			VideoResponse response = RequestUtils.parseAnimJson(strJson);
			// update
			if (response.videoList.isEmpty() && m_dispatcher.curIsFirstPage()) {
				// An empty first page clears the cached videos, shows an empty grid and removes
				// the footer, leaving load-more as it was.
				animResponse.videoList.clear();
				adapter.addItemTop(new ArrayList<>());
				m_xListView.setFootViewNull();

				listAdapter.notifyDataSetChanged();
				return;
			}
			// The total page count is stored before the first-page check and before hasMorePage is
			// read at the end.
			m_dispatcher.setTotalPage(response.iTotalPage);
			// The first page scrolls to the top and replaces the grid and cache; later pages
			// append to both, so the cache keeps the adapter's order.
			if (m_dispatcher.curIsFirstPage()) {
				animResponse.videoList.clear();
				m_xListView.setSelection(0);
				adapter.addItemTop(response.videoList);

			} else {
				adapter.addItemLast(response.videoList);
			}

			animResponse.iTotalPage = response.iTotalPage;
			animResponse.videoList.addAll(response.videoList);

		} else if (MUSICKEY.equals(strKey)) {
			StaggeredMusicListAdapter adapter = (StaggeredMusicListAdapter) listAdapter;

			MusicResponse response = RequestUtils.parseMusicJson(strJson);
			// update
			if (response.videoList.isEmpty() && (response.musiclistarr == null||response.musiclistarr.isEmpty())
					&& m_dispatcher.curIsFirstPage()) {

				// The music list counts as empty only when both tracks and playlists are missing
				// on the first page.
				adapter.addItemTop(new ArrayList<>());
				m_xListView.setFootViewNull();

				listAdapter.notifyDataSetChanged();
				return;
			}
			m_dispatcher.setTotalPage(response.iTotalPage);
			if (m_dispatcher.curIsFirstPage()) {
				m_xListView.setSelection(0);
				adapter.addItemTop(response.videoList);
				if (null != response.musiclistarr
						&& response.musiclistarr.size() > 0) {
					// Playlists are only added with the first page; later pages append tracks
					// alone.
					adapter.addMusiclist(response.musiclistarr);
				}
			} else {
				adapter.addItemLast(response.videoList);
			}

		}else if (USERKEY.equals(strKey)) {
			UserListAdapter adapter = (UserListAdapter) listAdapter;

			UserResponse response = RequestUtils.parseUserJson(strJson);
			// update
			if (response.arrList.isEmpty() && (response.arrList == null||response.arrList.isEmpty())
					&& m_dispatcher.curIsFirstPage()) {

				// An empty first page of users shows an empty list without a footer.
				adapter.addItemTop(new ArrayList<>());
				m_xListView.setFootViewNull();

				listAdapter.notifyDataSetChanged();
				return;
			}
			m_dispatcher.setTotalPage(response.iTotalPage);
			if (m_dispatcher.curIsFirstPage()) {
				m_xListView.setSelection(0);
				adapter.addItemTop(response.arrList);
			} else {
				adapter.addItemLast(response.arrList);
			}

		}

		if (null != listAdapter) {
			listAdapter.notifyDataSetChanged();
		}

		// Load-more follows the dispatcher after the total page count set above, so paging turns
		// off once no pages remain.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	@Override
	public void onHeaderViewGlobalLayout() {

	}

	@Override
	public void onRefresh(boolean bFirstInto) {
		if (null == m_dispatcher)
			return;

		// Pulling to refresh reloads through the same dispatcher and query that search set up.
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		if (null == m_dispatcher)
			return;

		// Skips the call while a request is in flight, which prevents requesting the same page
		// twice, or while the list is still empty.
		if (m_dispatcher.isRequesting() || listAdapter.getCount() == 0)
			return;
		m_dispatcher.requestNextPage();
	}

	protected final void showProcess(String strMsg) {

		// The dialog is created once and reused. Its cancel listener does nothing, so cancelling
		// only closes the dialog and the request keeps running.
		if (null == progressDialog) {
			progressDialog = new BaseProgressDialog(getActivity());
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}
		progressDialog.setMessage(strMsg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	protected final void hideProcess() {
		// Dismisses only a dialog that exists and is showing, so calls before any search are
		// harmless.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void clearSearchResult() {
		// Resetting the query lets the same text be searched again. Only the music adapter's rows
		// are cleared here; other adapters keep their items.
		searchPara = "";
		if(   listAdapter instanceof StaggeredMusicListAdapter){
			((StaggeredMusicListAdapter)listAdapter).clearAll();
			listAdapter.notifyDataSetChanged();
		}
	}
}
