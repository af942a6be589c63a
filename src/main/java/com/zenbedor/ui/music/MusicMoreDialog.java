/*
 * A bottom-anchored action menu for one music item, offering sharing, saving the cover image,
 * reporting, ringtone setup, a sleep timer and playback speed; its download and favourite entries
 * are hidden. Choosing share closes the menu and opens a popup with social share targets plus a
 * horizontally scrolling list of followed users, loaded page by page through a request dispatcher.
 * Tapping a user sends the track to them as an encrypted private message on a network thread, and
 * the reply is handled through MessageManager.syncRun. The speed and timer dialogs write straight
 * into the MusicControl singleton. setMusic must be called before any menu action that reads
 * curMusicItem, because those actions dereference it.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.umengkit.UmengShare;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MusicMoreDialog extends Dialog {
	protected Window window = null;
	protected Activity mContext;
	/**
	 * initDialog runs inside the constructor, so the layout and all listeners are bound before
	 * setMusic is called, and curMusicItem stays null until then.
	 */
	public MusicMoreDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
		initDialog();
	}
	public MusicMoreDialog(Activity context) {
		this(context, R.style.action_dialog_fullscreen);
	}
	MusicItem curMusicItem;
	/**
	 * The share, save-image, report, ringtone and favourite actions and the user-list delegate all
	 * read fields of this item, so it must be set before the dialog is shown.
	 */
	public void setMusic(MusicItem mi){
		this.curMusicItem = mi;
	}
	@Override
	public void show() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}

	@Override
	public void dismiss() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.dismiss();
	}
	
	ArrayList<VideoItem> arrAnim = new ArrayList<VideoItem>();
	private void initDialog() {
		setContentView(R.layout.music_more_dialog);
		setCanceledOnTouchOutside(true);
		Window dialogWindow = getWindow();
		// Full width, content height and bottom gravity together make the dialog sit at the bottom
		// of the screen.
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(wlp);
		findViewById(R.id.cancelpanel).setOnClickListener(menuClickListener);
		findViewById(R.id.sharemusic).setOnClickListener(menuClickListener);
		View v=findViewById(R.id.downmusic);
		v.setOnClickListener(menuClickListener);
		// The download entry still gets a listener, but it starts hidden, so its branch in
		// menuClickListener is only reachable if the view is made visible.
		v.setVisibility(View.GONE);

		v=findViewById(R.id.storemusic);
		v.setOnClickListener(menuClickListener);
		v.setVisibility(View.GONE);
		
		findViewById(R.id.saveimage).setOnClickListener(menuClickListener);
		findViewById(R.id.reportmusic).setOnClickListener(menuClickListener);
		findViewById(R.id.ringtone).setOnClickListener(menuClickListener);
		findViewById(R.id.timestop).setOnClickListener(menuClickListener);
		findViewById(R.id.speedmusic).setOnClickListener(menuClickListener);
		
		// The speed is read only once, at construction, so the label shows the speed from when
		// this dialog was built; for example, a speed of 1.25 gives "倍速（1.25X)".
		float speed =MusicControl.getInstance().getSpeed();
		TextView tvspeed =  (TextView)findViewById(R.id.speedmusictip);
		tvspeed.setText("倍速（"+speed+"X)");
		
	}
	PopupWindow mpopupWindow;
	/**
	 * Each call inflates a new popup and replaces mpopupWindow, the adapter and the layout
	 * manager. The list stays hidden until a loaded page reports users, and data is requested only
	 * for a logged-in user.
	 */
	public void showBottomPopupWindow(Context context) {
		// 设置弹出布局
		View view = LayoutInflater.from(context).inflate(R.layout.bottom_popup_layout, null);
		mpopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 此处页面包含背景之外的阴影，去除背景变成黑色的
		mpopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 点击外部关闭
		mpopupWindow.setOutsideTouchable(true);
		// The lambda captures this local instead of the field, so Cancel still dismisses this
		// popup after onClickListener has set mpopupWindow to null.
		PopupWindow window = mpopupWindow;
		Button btn = view.findViewById(R.id.btn_cancel);
		btn.setOnClickListener( (v)-> {window.dismiss();});
		view.findViewById(R.id.qq).setOnClickListener(onClickListener);
		view.findViewById(R.id.weixin).setOnClickListener(onClickListener);
		view.findViewById(R.id.wxcicle).setOnClickListener(onClickListener);
		view.findViewById(R.id.qqzone).setOnClickListener(onClickListener);
		this.recyclerView = view.findViewById(R.id.recycler_view);
		adapter = new HorizontalAdapter(getContext(), delegate);
		// layout manager
		layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		addScrollListener();
		shareemptytip= view.findViewById(R.id.shareemptytip);
		this.recyclerView.setVisibility(View.GONE);
		if(ModMgr.getUserMgr().isLogin()){
			loadData();
		}
		// The popup is anchored to the host activity's content view rather than to this dialog,
		// which has already been dismissed by the share branch.
		mpopupWindow.showAtLocation((View) mContext.findViewById(android.R.id.content),Gravity.BOTTOM, 0, 0);
	
	}
	View.OnClickListener onClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each of the four targets shares curMusicItem with its platform; any click on this
			// listener then dismisses the popup and clears the field.
			if(v.getId()==R.id.qq){
				UmengShare.getInstance().shareMusic(mContext, curMusicItem,  SHARE_MEDIA.QQ);
			}else if(v.getId()==R.id.weixin){
				UmengShare.getInstance().shareMusic(mContext, curMusicItem,  SHARE_MEDIA.WEIXIN);
			}else if(v.getId()==R.id.wxcicle){
				UmengShare.getInstance().shareMusic(mContext, curMusicItem,  SHARE_MEDIA.WEIXIN_CIRCLE);
			}else if(v.getId()==R.id.qqzone){
				UmengShare.getInstance().shareMusic(mContext, curMusicItem,  SHARE_MEDIA.QZONE);
			}
			if(mpopupWindow!=null){
				mpopupWindow.dismiss();
				mpopupWindow=null;
			}
		}
	};
	AlertDialog speedialog;
	EditText timeredit;
	/**
	 * Maps the four speed options tv1 to tv4 to 0.75, 1, 1.25 and 1.5; the toast reads the speed
	 * back from MusicControl rather than using the value just set.
	 */
	View.OnClickListener onspeed = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.tv1){
				MusicControl.getInstance().setSpeed(0.75f);
			
			}else if(v.getId()==R.id.tv2){
				MusicControl.getInstance().setSpeed(1);;
			
			}else if(v.getId()==R.id.tv3){
				MusicControl.getInstance().setSpeed(1.25f);
			
			}else if(v.getId()==R.id.tv4){
				MusicControl.getInstance().setSpeed(1.5f);
			
			}
			// speedialog is assigned when the speed dialog is opened, so the choice closes that
			// dialog.
			if(speedialog!=null){
				speedialog.dismiss();
			}
			BaseToast.show("倍速"+MusicControl.getInstance().getSpeed()+"X");
		}};
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The three branches that need storage ask for permission and return without
			// dismissing, so the menu stays open while the request is shown.
			if (v.getId() == R.id.downmusic){
				if(!AppInfo.hasStoragePermissions(mContext)){
					AppInfo.requestStoragePermissions(mContext);
					return;
				}
				// Download saves the track MusicControl is currently playing, not curMusicItem.
				DownMusicMgr.getInst().saveMusic(MusicControl.getInstance().getPlayMusic(),mContext);
				dismiss();
			}else if (v.getId() == R.id.sharemusic){
				dismiss();
				showBottomPopupWindow(mContext);
				
			}else if (v.getId() == R.id.cancelpanel){
				dismiss();
				
			}else if (v.getId() == R.id.storemusic){
				MusicListMgr.getInst().showAddMusicView(mContext, curMusicItem ,null);
				dismiss();
				
			}else if (v.getId() == R.id.saveimage){
				if(!AppInfo.hasStoragePermissions(mContext)){
					AppInfo.requestStoragePermissions(mContext);
					return;
				}
				savepic(curMusicItem);
				dismiss();
				
			}else if (v.getId() == R.id.reportmusic){
				ReportMgr.getInst().reportmusic(curMusicItem.id, mContext);
				dismiss();
				
			}else if (v.getId() == R.id.ringtone){
				if(!AppInfo.hasStoragePermissions(mContext)){
					AppInfo.requestStoragePermissions(mContext);
					return;
				}
				RingtoneMgr.getInst().showRingtoneView(mContext, curMusicItem);
				dismiss();
				
			}else if (v.getId() == R.id.timestop){
				// A positive stop time means a timer is already running, so the user is offered to
				// cancel it; otherwise a dialog asks for a number of minutes.
				int t =MusicControl.getInstance().getStopTime();
				if(t>0){
					new AlertDialog.Builder(mContext).setTitle("定时播放").
						setMessage("将在"+t+"分钟之后自动停止播放，是否取消该定时？").
						setPositiveButton("取消该定时",mLsn2).setNegativeButton("以后再说",null).
						show();
				}else{
					LayoutInflater inflater = LayoutInflater.from(v.getContext());
					View vv = inflater.inflate(R.layout.timestopdialog, null);
					// The field keeps the input box so that mLsn1 can read it after the dialog
					// closes.
					timeredit = vv.findViewById(R.id.editText1);
					new AlertDialog.Builder(mContext).setTitle("定时播放").
						setView(vv).
						setPositiveButton("定时",mLsn1).setNegativeButton("取消",null).
						show();
				}
				dismiss();
			}else if (v.getId() == R.id.speedmusic){
				LayoutInflater inflater = LayoutInflater.from(v.getContext());
				float speed =MusicControl.getInstance().getSpeed();
				View vv = inflater.inflate(R.layout.speeddialog, null);
				View tv1= vv.findViewById(R.id.tv1);
				tv1.setOnClickListener(onspeed);
				View tv2 =vv.findViewById(R.id.tv2);
				tv2.setOnClickListener(onspeed);
				View tv3 =vv.findViewById(R.id.tv3);
				tv3.setOnClickListener(onspeed);
				View tv4 =vv.findViewById(R.id.tv4);
				tv4.setOnClickListener(onspeed);
				// These are exact float comparisons; the literals match the ones onspeed sets, so
				// a speed chosen there is highlighted, and any other speed leaves nothing
				// selected.
				if(speed==0.75f){
					tv1.setSelected(true);
				}else if(speed==1){
					tv2.setSelected(true);
				}else if(speed==1.25f){
					tv3.setSelected(true);
				}else if(speed==1.5f){
					tv4.setSelected(true);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("倍速").
						setView(vv).
						setNegativeButton("取消",null);
					
				// The reference is kept so that onspeed can close this dialog once a speed is
				// picked.
				speedialog=builder.show();
				
					
				dismiss();
			}
			
			
			
		}
	};
	/**
	 * Positive button of the running-timer dialog; it cancels the sleep timer.
	 */
	DialogInterface.OnClickListener mLsn2= new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int witch) {
			MusicControl.getInstance().closeTimeStop();
		}
	};
	/**
	 * Input that is not numeric, or is zero or negative, is ignored. Valid input is multiplied by
	 * 60 before it reaches setTimeStop, so "30" becomes 1800.
	 */
	DialogInterface.OnClickListener mLsn1= new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int witch) {
			String t = timeredit.getText().toString();
			if(StringUtils.isNumeric(t)){
				int st = StringUtils.String2Int(t,0);
				if(st>0){
					MusicControl.getInstance().setTimeStop(st*60);
				}
				
			}
		}
	};
	
	    private HorizontalAdapter adapter;
	    LinearLayoutManager layoutManager;
	    View shareemptytip;
	    private RecyclerView recyclerView;
	    /**
	     * Builds the message text from the fixed "<<konsong:<<" prefix followed by JSON holding
	     * the current track's id, name, thumb and description, then sends it to the tapped user.
	     */
	    HorizontalAdapter.ItemDelegate delegate = new HorizontalAdapter.ItemDelegate(){
			@Override
			public void onItemClick(UserItem item) {
				Map<String,String> param=new HashMap<String,String>();
				param.put("id", ""+curMusicItem.id);
				param.put("title", curMusicItem.name);
				param.put("thumb", curMusicItem.thumb);
				param.put("des", curMusicItem.description);
				String strtext = "<<konsong:<<"+JsonUtils.mapToJson(param);
				postprivatemsg(strtext,item);
			}
	    	
	    };
	    /**
	     * Allows only one send at a time: it is set before the network job and cleared only in the
	     * syncRun callback, so taps made while a send is in progress are dropped.
	     */
	    boolean bPosting =false;
	    void postprivatemsg(String strtext,UserItem ui){
	    	if(bPosting)return;
			bPosting= true;
			// Both ids are read on the calling thread and captured as finals for the network job.
			final int uid = ModMgr.getUserMgr().getUserID();
			final int fid = ui.id;
			MessageManager.Runner runner = new MessageManager.Runner() {
				public void call() {
					Map<String,String> param=new HashMap<String,String>();
					param.put("fromid", ""+uid);
					param.put("toid", ""+fid);
					param.put("content", strtext);
					final String data =  JsonUtils.mapObjToJson(param);
					String url="http://server.example/php/community/comment.php?act=postprivatemsg&"+UrlManagerUtils.getUrlSuffix();
					HttpSession httpSession = new HttpSession();
					// HttpSession's own encryption is switched off; instead the JSON payload is
					// encrypted with EasyAES and posted as the single "data" field, and an empty
					// ciphertext aborts the send.
					httpSession.setUseEncrypt(false);
					final String nesData = EasyAES.encryptString(data);
					if (TextUtils.isEmpty(nesData)) {
						return;
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", nesData);
					final HttpResult result = httpSession.post(url,params);
					// The result is handled through syncRun. A send counts as successful only when
					// the response parses to a map whose "success" value is "ok"; every other path
					// ends in the failure toast.
					MessageManager.getInstance().syncRun(new MessageManager.Runner(){
						@Override
						public void call() {
							bPosting =false;
							if (result.isOk()) {
								String jsontext=result.dataToString();
								if (!TextUtils.isEmpty(jsontext)) {
									Map<String, String> retObj = (Map<String, String>) JsonUtils.jsonToMap(jsontext);
									if (retObj != null && "ok".equals(retObj.get("success"))) {
										BaseToast.show("发送成功,在消息-私信中可查看");
										return;
									}
								}
							}
							BaseToast.show("发送失败，请稍后再试");
						}});	
					}};
			KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	    }
	    /**
	     * isLoading blocks overlapping page requests; it is set when a request starts and cleared
	     * in the response callback inside loadData.
	     */
	    private boolean isLoading = false;
	    private boolean isLastPage = false;
	  
	    private void addScrollListener() {
	        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {  // add scroll listener
	            @Override
	            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	                super.onScrolled(recyclerView, dx, dy);
	                // Only rightward scrolls are checked. With 4 visible items, the first visible
	                // at position 6 and 10 items in total, 4 + 6 >= 10 holds, so the next page is
	                // requested.
	                if (dx > 0) {
	                    int visibleItemCount = layoutManager.getChildCount(); // visible Item 's count
	                    int totalItemCount = layoutManager.getItemCount();
	                    //TAG:由于本方案是根据左视线作为参考的,所以只用第一个可见的Position就可以计算出左视线和最后一个视线的截取距离gap
	                    int pastItemsCount = layoutManager.findFirstVisibleItemPosition();
	                    boolean condition = (visibleItemCount + pastItemsCount) >= totalItemCount;

	                    if (!isLoading && !isLastPage && condition && pastItemsCount >= 0) {
	                        loadMoreItems();
	                    }
	                }
	            }
	        });
	    }
	    /**
	     * Asks for the next page only if the dispatcher has been created and reports that more
	     * pages exist; isLoading is set first so scroll events cannot repeat the request.
	     */
	    private void loadMoreItems() {
	        if (isLoading) {
	            return;
	        }
	        if(m_followdispatcher!=null){
	        	if(m_followdispatcher.hasMorePage()){
	        		isLoading = true;
	        		m_followdispatcher.requestNextPage();
	        	}
	        }
	    }
	    RequestDispatcher m_followdispatcher;
	    ArrayList<UserItem> followusers = new ArrayList<UserItem>();
	    /**
	     * The first call creates the follow-list dispatcher and calls refresh(true). Later calls,
	     * such as reopening the share popup from this same dialog, reuse the users already cached
	     * in followusers into the new adapter without a network request.
	     */
	    private void loadData() {
	        if (isLoading) {
	            return;
	        }
	        int userid= ModMgr.getUserMgr().getUserID();
	        if(m_followdispatcher==null){
	        	isLoading = true;
		        m_followdispatcher =RequestorFactory.createRequest(RequestorFactory.RequestType.FOLLOW_USER, ""+userid, new GaoINet.Delegate(){
					@Override
					public void onGaoNetResponseComplete(String retjson) {
						isLoading = false;
						UserResponse result =RequestUtils.parseUserJson(retjson);
						// Visibility is decided from each page as it arrives: a page with users
						// shows the list, and an empty page shows the empty-state tip.
						if(result.arrList.size()>0){
							recyclerView.setVisibility(View.VISIBLE);
							shareemptytip.setVisibility(View.GONE);
						}else{
							shareemptytip.setVisibility(View.VISIBLE);
							recyclerView.setVisibility(View.GONE);
						}
						// The first page fills the adapter from the top and scrolls to the start,
						// while later pages are appended; followusers builds up every page so the
						// cached branch below can refill a new adapter.
						if(m_followdispatcher.curIsFirstPage()){
							followusers.addAll(result.arrList);
							adapter.addTopItems(result.arrList);
							recyclerView.scrollToPosition(0);
						}else{
							followusers.addAll(result.arrList);
							adapter.addItems(result.arrList);
						}
					}});
		        m_followdispatcher.refresh(true);
	        }else{
	        	if(followusers.size()>0){
	        		recyclerView.setVisibility(View.VISIBLE);
	        		shareemptytip.setVisibility(View.GONE);
	        		adapter.addTopItems(followusers);
	        		recyclerView.scrollToPosition(0);
	        	}
	        }
	    }
	    /**
	     * The file name is "f" followed by the current time in milliseconds and the extension
	     * taken from the URL, placed in the directory returned by KwDirs.getDir.
	     */
	    private String getPicRestorePath(String url){
			String ext=KwFileUtils.getFileExtension(url);
			String picpath = KwDirs.getDir(10);
			picpath+="f"+System.currentTimeMillis()+"."+ext;
			return picpath;
		}
	    void savepic(MusicItem mi){
	    	// Any query string is cut off, so "a.jpg?w=100" becomes "a.jpg"; the shortened URL is
	    	// used both for the cache key and for the saved file's extension.
	    	int idx = mi.thumb.lastIndexOf("?");
	    	String prurl = mi.thumb;
	    	if(idx>=0){
	    		prurl = mi.thumb.substring(0, idx);
	    	}
			ImageRequest req = ImageRequest.fromUri(prurl);
			CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(req, null);
			String path=getPicRestorePath(prurl);
			// The image is copied only from Fresco's main disk cache; if the image is not cached
			// there, the method reports failure instead of downloading it.
			if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
				BinaryResource bb= ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
				if(bb==null){
					BaseToast.show("图片保存失败,请稍后再试");
					return;
				}
				// The cast assumes the main file cache returns a file-backed resource, so the
				// cached file can be copied directly.
				File srcfile=((FileBinaryResource)bb).getFile();
				Boolean bOk= KwFileUtils.fileCopy(srcfile, new File(path));
				if(bOk){
					// After a successful copy, the new path and the track id are passed to
					// notifySystemImage before the success toast is shown.
					ApplicationUtils.notifySystemImage(path,mi.id+"");
					BaseToast.show("图片保存成功");
				}else{
					BaseToast.show("图片保存失败");
				}
			}else{
				BaseToast.show("图片保存失败");
			}
	    }
}
