/*
 * Shows a bottom popup for sharing a music item, either to a social platform through UmengShare or
 * as a private message to a followed user. One shared instance keeps the current activity, music
 * item and popup, so showBottomPopupWindow must run before the click handlers, which read those
 * fields. Users recently picked as message targets are stored in CacheMgr as a JSON list of small
 * maps. They are read back in the constructor and merged ahead of the paged follow list that a
 * RequestDispatcher loads. Private messages are posted on a network thread, and the result
 * handling is passed to MessageManager.syncRun.
 */
package com.zenbedor.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.music.HorizontalAdapter;
import com.zenbedor.umengkit.UmengShare;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareControl {

	/**
	 * Used as the category together with the key "sharecache" for both reading and writing the
	 * recent-users list.
	 */
	public static final String SHARE_CACHE_CATEGORY = "SHARE_CACHE"; // 缓存分类

	private static ShareControl g_instance = null;

	/**
	 * Created lazily on the first call, and creating it also loads the cached recent users.
	 */
	public static ShareControl getInstance(){
		if (g_instance == null){
			g_instance = new ShareControl();
		}
		return g_instance;
	}


	Activity mContext;
	MusicItem curMusicItem;
	PopupWindow mpopupWindow;
	/**
	 * Each platform button shares curMusicItem to its matching SHARE_MEDIA. A click on any of them
	 * then dismisses the popup and clears the reference, so the next popup starts fresh.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.qq) {
				UmengShare.getInstance().shareMusic(mContext, curMusicItem, SHARE_MEDIA.QQ);
			} else if (v.getId() == R.id.weixin) {
				UmengShare.getInstance().shareMusic(mContext, curMusicItem, SHARE_MEDIA.WEIXIN);
			} else if (v.getId() == R.id.wxcicle) {
				UmengShare.getInstance().shareMusic(mContext, curMusicItem, SHARE_MEDIA.WEIXIN_CIRCLE);
			}else if(v.getId() == R.id.qqzone){
				UmengShare.getInstance().shareMusic(mContext, curMusicItem, SHARE_MEDIA.QZONE);
			}
			if (mpopupWindow != null){
				mpopupWindow.dismiss();
				mpopupWindow = null;
			}
		}
	};


	/**
	 * Runs after the field initializers, so arrusers already exists even though it is declared
	 * below this method.
	 */
	ShareControl(){
		readFromLocalCache();
	}

	/**
	 * Each cached entry is a map with "i" for the id, "n" for the name and "p" for the picture. An
	 * id that is missing or fails to parse becomes 0, and such entries are skipped by the id > 0
	 * check.
	 */
	private void readFromLocalCache(){
		String strjson = CacheMgr.getInstance().read(SHARE_CACHE_CATEGORY, "sharecache");
		if(TextUtils.isEmpty(strjson)){
			return;
		}
		ArrayList<String> arr = JsonUtils.jsonToList(strjson);
		if(arr == null || arr.size() == 0){
			return;
		}
		for(String data :arr){
			 Map<String,String> map = JsonUtils.jsonToMap(data);
			 UserItem useritem = new UserItem();
			 String tmp = map.get("i");
			 if(tmp!= null) useritem.id = StringUtils.String2Int(tmp, 0);
			tmp = map.get("n");
			 if(tmp!= null) useritem.name = tmp;
			tmp = map.get("p");
			if(tmp!= null) useritem.upic = tmp;

			if(useritem.id > 0){
				arrusers.add(useritem);
			}
		}
	}

	/**
	 * Recent message targets, most recent first.
	 */
	ArrayList<UserItem> arrusers = new ArrayList<>();

	/**
	 * Two users count as the same when their ids match; names and pictures are ignored.
	 */
	boolean isExistUser(UserItem useritem){
		for (UserItem exist:arrusers){
			if(exist.id == useritem.id){
				return true;
			}
		}
		return false;
	}

	/**
	 * A user already in followusers is moved to its front, but one not found there is not added.
	 * In arrusers a known user is moved to the front; otherwise the user is inserted at the front.
	 * The list is saved in both cases.
	 */
	void addUserShare(UserItem useritem){

		//move to the front of followusers
		for (UserItem exist:followusers){
			if(exist.id == useritem.id){
				followusers.remove(exist);
				followusers.add(0, useritem);
				break;
			}
		}
		//这里增加，历史记录

		boolean bfind = false;
		for (UserItem exist:arrusers){
			if(exist.id == useritem.id){
				arrusers.remove(exist);
				arrusers.add(0, useritem);
				bfind = true;
				break;
			}
		}
		if(bfind){
			//找到
			saveLocalCache();
			return;
		}

		// Trims only when more than three users are held. For example, [A,B,C,D] plus E drops D
		// and gives [E,A,B,C].
		if(arrusers.size() > 3){
			arrusers.remove(arrusers.size() - 1);
		}
		arrusers.add(0, useritem);
		saveLocalCache();
	}

	/**
	 * An empty list returns early, so it never overwrites what is already cached. The format
	 * written here matches what readFromLocalCache parses.
	 */
	void saveLocalCache() {
		if (arrusers.size() == 0) {
			return;
		}
		ArrayList<String> array = new ArrayList<>();
		for(UserItem user : arrusers){
			HashMap<String, String> map = new HashMap<>();
			map.put("i", "" + user.id);
			map.put("n", user.name);
			map.put("p", user.upic);
			array.add(JsonUtils.mapToJson(map));
		}
		String strjson = JsonUtils.listToJson(array);
		// cache for one year (31536000 seconds)
		CacheMgr.getInstance().cache(SHARE_CACHE_CATEGORY, 31536000, 2, "sharecache", strjson);
	}

	private HorizontalAdapter adapter;
	private RecyclerView recyclerView;
	LinearLayoutManager layoutManager; // 横向布局
	View shareemptytip;
	/**
	 * Packs the current music item's id, title, thumb and description into JSON behind a fixed
	 * prefix, sends it to the tapped user, then closes the popup.
	 */
	HorizontalAdapter.ItemDelegate delegate =new HorizontalAdapter.ItemDelegate() {
		@Override
		public void onItemClick(UserItem user) {
			Map<String,String> map = new HashMap<>();
			map.put("id" ,curMusicItem.id + "");
			map.put("title", curMusicItem.name);
			map.put("thumb", curMusicItem.thumb);
			map.put("des", curMusicItem.description);
			String str = "<<konsong:<<" + JsonUtils.mapToJson(map);
			postprivatemsg(str, user);

			if (mpopupWindow != null){
				mpopupWindow.dismiss();
				mpopupWindow = null;
			}
		}
	};

	/**
	 * The context and music item are stored first because the click handlers and the message
	 * delegate read them later. Every call builds a new view, adapter and popup.
	 */
	public void showBottomPopupWindow(Activity context, MusicItem musicItem){
		View view = LayoutInflater.from(context).inflate(R.layout.bottom_popup_layout, null);
		mContext = context;
		curMusicItem = musicItem;
		// The final true makes the popup focusable; together with the transparent background and
		// outside-touch setting, a tap outside dismisses it.
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mpopupWindow = popupWindow;
		// 透明背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00));
		popupWindow.setOutsideTouchable(true);

		View cancel = view.findViewById(R.id.btn_cancel);
		// Dismisses the local popup only; mpopupWindow keeps pointing at it until a share or
		// message click clears it.
		cancel.setOnClickListener((View view1) -> {
			popupWindow.dismiss();
		});
		view.findViewById(R.id.qq).setOnClickListener(onClickListener);
		view.findViewById(R.id.weixin).setOnClickListener(onClickListener);
		view.findViewById(R.id.wxcicle).setOnClickListener(onClickListener);
		view.findViewById(R.id.qqzone).setOnClickListener(onClickListener);

		recyclerView = view.findViewById(R.id.recycler_view);
		adapter = new HorizontalAdapter(context, delegate);
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		addScrollListener();
		shareemptytip = view.findViewById(R.id.shareemptytip);
		// The list stays hidden until the first page response chooses between the list and the
		// empty tip. When no user is logged in, loadData is not called and nothing changes this.
		recyclerView.setVisibility(View.GONE);

		if(ModMgr.getUserMgr().isLogin()){
			loadData();
		}


		// Anchored to the activity's content root and placed at the bottom with no offset.
		popupWindow.showAtLocation((View) mContext.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Set while a message post is in flight so repeated taps do not send twice; it is cleared in
	 * the result callback.
	 */
	boolean bPosting = false;

	void postprivatemsg(String strtext, UserItem user){
		if (bPosting){
			return;
		}
		bPosting = true;
		// The sender and receiver ids are read now, on the calling thread, and captured for the
		// worker.
		final int uid = ModMgr.getUserMgr().getUserID();

		final int fid = user.id;
		MessageManager.Runner wish = new MessageManager.Runner() {
			@Override
			public void call() {
				String strbody ;
				HashMap<String,String> map = new HashMap<>();
				map.put("fromid", uid + "");
				map.put("toid", fid + "");
				map.put("content", strtext);
				// The body is JSON with fromid, toid and content. It is AES-encrypted by EasyAES
				// and sent as the form field "data", with HttpSession's own encryption turned off.
				strbody = JsonUtils.mapObjToJson(map);
				String strparam = "http://app-host.example/fuciyuanphp/community/comment.php?act="
						+ "postprivatemsg" + '&' + UrlManagerUtils.getUrlSuffix() ;
				HttpSession http = new HttpSession();
				http.setUseEncrypt(false);
				strbody = EasyAES.encryptString(strbody);
				if(TextUtils.isEmpty(strbody)){
					return;
				}
				HashMap<String,String> param = new HashMap<>();
				param.put("data", strbody);
				HttpResult rt = http.post(strparam, param);
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){
					@Override
					public void call() {
						bPosting = false;
						if (!rt.isOk()){
							BaseToast.show("发送失败，请稍后再试");
							return;
						}
						String str = rt.dataToString();
						if (TextUtils.isEmpty(str)){
							BaseToast.show("发送失败，请稍后再试");
							return;
						}
						Map<String,String> map = JsonUtils.jsonToMap(str);
						if (map == null){
							BaseToast.show("发送失败，请稍后再试");
							return;
						}
						// Only a "success" value of exactly "ok" counts as sent; any other value,
						// or a failed or empty response, shows the failure toast.
						if ("ok".equals(map.get("success"))){
							BaseToast.show("发送成功,在消息-私信中可查看");
						}else {
							BaseToast.show("发送失败，请稍后再试");
							return;
						}



					}});

			}
		};
		// Runs on the NET job pool so the HTTP post stays off the caller's thread.
		KwThreadPool.runThread(KwThreadPool.JobType.NET, wish);
	}



	/**
	 * Loads the next page only on rightward scrolls, once the last visible position reaches the
	 * end. For example, with 3 children shown, first visible 7 and 10 items in total, 3 + 7 >= 10
	 * triggers a load. The check pastVisiblesItems >= 0 rules out -1 when no item is laid out.
	 */
	private void addScrollListener() {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (dx <= 0) return;
				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
				if (!isLoading && !isLastPage && (visibleItemCount + pastVisiblesItems) >= totalItemCount && pastVisiblesItems >= 0) {
					loadMoreItems();
				}
			}
		});
	}

	private boolean isLoading = false;
	private boolean isLastPage = false;
	RequestDispatcher m_followdispatcher;
	/**
	 * isLoading is cleared in the dispatcher delegate when the page response arrives.
	 */
	private void loadMoreItems() {
		if (isLoading) return;

		if (m_followdispatcher != null && m_followdispatcher.hasMorePage()) {
			isLoading = true;
			m_followdispatcher.requestNextPage();
		}
	}

	/**
	 * Merged list of recent users followed by followed users, used to refill a new adapter on
	 * later popups.
	 */
	ArrayList<UserItem> followusers = new ArrayList<>();
	/**
	 * The first call creates the FOLLOW_USER dispatcher for the logged-in id and refreshes it.
	 * Later calls reuse the users already loaded, because each popup builds an empty adapter.
	 */
	private void loadData() {
		if (isLoading) return;
		int uid = ModMgr.getUserMgr().getUserID();

		if(m_followdispatcher == null){
			isLoading = true;
			m_followdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType
							.FOLLOW_USER, "" + uid, new GaoINet.Delegate() {

						@Override
						public void onGaoNetResponseComplete(String json) {
							isLoading = false;
							UserResponse resp = RequestUtils.parseUserJson(json);
							// On the first page, followusers is rebuilt as the recent users
							// followed by page users not among them. For example, recents [5,2]
							// and page [2,7,9] give [5,2,7,9].
							if (m_followdispatcher.curIsFirstPage()) {
								if(resp.arrList.size() > 0 ){
									recyclerView.setVisibility(View.VISIBLE);
									shareemptytip.setVisibility(View.GONE);
								}else{
									shareemptytip.setVisibility(View.VISIBLE);
									recyclerView.setVisibility(View.GONE);
								}
								followusers.clear();

								//还要到本地取
								if(arrusers.size() > 0) {
									followusers.addAll(arrusers);
									//followusers 增加userresponse
									for (UserItem user : resp.arrList) {
										boolean bExist = false;
										for (UserItem existuser : arrusers) {
											if (user.id == existuser.id) {
												bExist = true;
												break;
											}
										}
										if (!bExist) {
											//不存在
											followusers.add(user);
										}
									}
								}else{
									followusers.addAll(resp.arrList);
								}
								adapter.addItems(followusers);
								recyclerView.scrollToPosition(0);
							} else {
								// Later pages append only users not among the recents to
								// followusers, while the adapter receives the whole page.
								if(arrusers.size() > 0) {
									//followusers 增加userresponse
									for (UserItem user : resp.arrList) {
										boolean bExist = false;
										for (UserItem existuser : arrusers) {
											if (user.id == existuser.id) {
												bExist = true;
												break;
											}
										}
										if (!bExist) {
											//不存在
											followusers.add(user);
										}
									}
								}else {
									followusers.addAll(resp.arrList);
								}
								adapter.addItems(resp.arrList);
							}
						}
					}
			);
			m_followdispatcher.refresh(true);
		}else if(followusers.size() > 0){
				adapter.addTopItems(followusers);
				shareemptytip.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			recyclerView.scrollToPosition(0);
		}
	}


}
