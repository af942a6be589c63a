/*
 * Runs the playback screen for one radio room. It reads the RadioItem from the launching intent,
 * routes every button through one shared click listener, and shows the current track, the chat and
 * the listener list. onCreate asks RadioControl to load the radio only when this radio is not
 * already playing, joins the chat room through ChatMgr and registers music, user and list
 * observers with MessageManager; onDestroy undoes these and stops the timer and animator. Older
 * chat is paged over HTTP using the last message time as a cursor, while live messages arrive
 * through the room delegate. A one-second KwTimer refreshes the sleep-timer label and polls the
 * listener list.
 */
package com.zenbedor.ui.radio;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.core.observers.ext.UserMgrObserver;
import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.radio.chat.RadioChatListAdapter;
import com.zenbedor.ui.radio.chat.RadioUserAdapter;
import com.zenbedor.ui.radio.service.RadioControl;
import com.zenbedor.ui.radio.service.RadioRestoreMgr;
import com.zenbedor.ui.radio.up.ChooseMusicActivity;
import com.zenbedor.ui.radio.up.UploadRadioMgr;
import com.zenbedor.ui.tv.chat.ChatMessageInfo;
import com.zenbedor.ui.tv.chat.ChatMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;

import java.util.ArrayList;

/**
 * The owner-only controls and the handling of owner control messages depend on bownradio, which is
 * computed once in onCreate.
 */
public class PlayRadioActivity extends BaseActivity {
	/**
	 * Created in onCreate at 200x200 and shared by the user face, the background and the spinning
	 * track thumbnail.
	 */
	ImageWorker m_imgWorker;
	/**
	 * Request codes matched in onActivityResult; their results carry the extras "bkurl" and
	 * "title".
	 */
	public final static int SHOW_CHANGECOVER_ACTIVITY=1;
	public final static int SHOW_CHANGENAME_ACTIVITY =2;
	RadioItem radioItem;
	/**
	 * True only when a user is logged in and their id equals the radio's uid; it gates the owner
	 * buttons and the status updates in resultDelegate.
	 */
	boolean bownradio=false;
	/**
	 * Counts timer ticks between user-list requests and is reset to 0 after a request. While
	 * paused it keeps counting past 60, so the first tick after resume sends the request at once.
	 */
	int icheck=0;
	/**
	 * Created lazily the first time a track is seen playing, then only paused and resumed;
	 * onDestroy cancels it.
	 */
	private ObjectAnimator animator;
	View rootview;
	RadioUserAdapter userListAdapter;
	RadioChatListAdapter chatListAdapter;
	TextView timebtn;
	ListView mChatListView;
	RadioMusicListWaterfall mRadioMusicWaterfall;
	/**
	 * Mirrors the music panel's visibility so showradiomusicpanel can return early and the music
	 * observer knows whether to refresh the list.
	 */
	boolean mbshowlistpanel=false;
	/**
	 * Armed only by a finger drag, so the list resting at the top after layout or a programmatic
	 * scroll does not trigger a history load.
	 */
	boolean binitscroll=false;
	View addbtn;
	View listbtn;
	View setbtn;
	TextView startbtn;
	/**
	 * Last text handed to ChatMgr, kept so its echo from the room can be recognised and the input
	 * cleared.
	 */
	String postcontent;
	/**
	 * Loading row in the chat header, shown while an older page is requested and hidden when the
	 * response arrives.
	 */
	View commentheadview;
	KwTimer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=this.getIntent();
		// Same bundle keys ("radio" / "radioitem") that the add button uses when it launches
		// ChooseMusicActivity.
		Bundle bundle=intent.getBundleExtra("radio");
		RadioItem item=(RadioItem)bundle.getSerializable("radioitem");
		if(item!=null){
			radioItem=item;
		}
		if(ModMgr.getUserMgr().isLogin()&&ModMgr.getUserMgr().getUserID()==radioItem.uid){
			bownradio=true;
		}
		m_imgWorker = new ImageWorker(this,200,200);
		setContentView(R.layout.radioplay_activity);
		rootview=this.findViewById(R.id.rootview);
		addbtn= rootview.findViewById(R.id.addbtn);
		addbtn.setOnClickListener(onclick);
		startbtn= (TextView)rootview.findViewById(R.id.startradio);
		startbtn.setOnClickListener(onclick);
		listbtn=rootview.findViewById(R.id.listbtn);
		listbtn.setOnClickListener(onclick);
		rootview.findViewById(R.id.closebtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.musicpanel).setOnClickListener(onclick);
		rootview.findViewById(R.id.closelist).setOnClickListener(onclick);
		rootview.findViewById(R.id.likebtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.userpanel).setOnClickListener(onclick);
		rootview.findViewById(R.id.restorebtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.dakabtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.closedaka).setOnClickListener(onclick);
		rootview.findViewById(R.id.sharebtn).setOnClickListener(onclick);
		timebtn=(TextView)rootview.findViewById(R.id.timebtn);
		timebtn.setOnClickListener(onclick);
		setbtn= rootview.findViewById(R.id.setbtn);
		setbtn.setOnClickListener(onclick);
		ImageView upic=(ImageView)rootview.findViewById(R.id.userface);
		m_imgWorker.loadImage("",radioItem.upic, upic);
		TextView tvName=(TextView)rootview.findViewById(R.id.username);
		tvName.setText(radioItem.uname);
		TextView tvRadioName=(TextView)rootview.findViewById(R.id.radioname);
		tvRadioName.setText(radioItem.title);
		ImageView bkpic=(ImageView)rootview.findViewById(R.id.bkimg);
		if(!TextUtils.isEmpty(radioItem.bkimg))
			m_imgWorker.loadImage("",radioItem.bkimg, bkpic);
		else
			bkpic.setBackgroundResource(R.drawable.radiobk);
		View dakapanel=rootview.findViewById(R.id.dakapanel);
		// The check-in panel stays hidden once the user has checked in to this radio, and on the
		// owner's own radio.
		if(RadioRestoreMgr.getInstance().isDakaRadio(radioItem)||bownradio)
			dakapanel.setVisibility(View.INVISIBLE);
		setOnlineStatus();
		setOwnStatus();
		RadioItem currentItem=RadioControl.getInstance().getCurrentItem();
		// Reloads when radio mode is off, no radio is current, a different radio id is current, or
		// nothing is playing. Example: radio 7 is current and playing, and this screen opens for
		// 7, so the running stream is kept as is.
		if(RadioControl.getInstance().isRadio()==false||currentItem==null||currentItem.id!=radioItem.id||MusicControl.getInstance().isPlaying()==false){
			RadioControl.getInstance().loadRadioData(radioItem,resultDelegate);
		}
		// Attached before the first setRadioMusicStatus, so the screen shows the present state and
		// later play or pause events update it.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, ob);
		setRadioMusicStatus();
		EditText commentbar=(EditText)rootview.findViewById(R.id.commentbar);
		commentbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEND){
					sendMessage();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		ChatMgr.getInst().intoroom(radioItem.id,new ChatMgr.RefreshRoomDelegate(){

			@Override
			public void onMessage(String msg) {
				final ChatMessageInfo msgInfo=new ChatMessageInfo();
				RequestUtils.parseOneChatMessage(msg, msgInfo);
				// control messages sent by the radio owner
				if(msgInfo.uid==radioItem.uid&&msgInfo.strfunc!=null){
					// Control messages are honoured only when sent by the radio's owner:
					// "updateradio" schedules a track refresh and "reloadradio" reloads the whole
					// radio through resultDelegate. Both return before reaching the chat.
					if(msgInfo.strfunc.equals("updateradio")){
						RadioControl.getInstance().delayUpdateRadioMusic();
						return;
					}
					if(msgInfo.strfunc.equals("reloadradio")){
						RadioControl.getInstance().delayLoadRadioData(radioItem, resultDelegate);
						return;
					}
				}
				// Only "say" messages with text reach the chat list; each is added and the list
				// scrolls to the last row.
				if(TextUtils.isEmpty(msgInfo.strcontent)==false&&"say".equals(msgInfo.strtype)){
					chatListAdapter.addItem(msgInfo);
					chatListAdapter.notifyDataSetChanged();
					mChatListView.smoothScrollToPosition(chatListAdapter.getCount()-1);
					// An echo of our own message is detected by equal content and sender name;
					// when logged out, the name is compared with the guest literal used by the
					// chat.
					String userName=ModMgr.getUserMgr().getUserName();
					boolean bLogin=ModMgr.getUserMgr().isLogin();
					if(!bLogin)
						userName="游客";
					if(msgInfo.strcontent.equals(postcontent)&&msgInfo.strname.equals(userName)){
						// Confirmed sends are counted up to 10 and written to the "appconfig"
						// store, after which the input is reset.
						if(tvchatcount<10){
							tvchatcount++;
							ConfMgr.setIntValue("appconfig", "tvchatcount", tvchatcount, false);
						}
						EditText commentbar=(EditText)rootview.findViewById(R.id.commentbar);
						commentbar.setText("");
						commentbar.clearFocus();
						commentbar.setHint("您的话减少了别人的孤独。");
						UIUtils.hideKeyboard(commentbar);
						postcontent="";
					}
				}
			}

			@Override
			public void onLogin(String msg) {
				ChatMessageInfo msgInfo=new ChatMessageInfo();
				RequestUtils.parseOneChatMessage(msg, msgInfo);
				// Join notices appear in the chat unless the name is empty or the guest literal.
				if(TextUtils.isEmpty(msgInfo.strname)==false&&!msgInfo.strname.equals("游客")){
					chatListAdapter.addItem(msgInfo);
					chatListAdapter.notifyDataSetChanged();
				}
				// Here the owner's online flag is recomputed only when the notice carries a
				// non-empty user list; otherwise it keeps its previous value.
				if(msgInfo.arrusers!=null&&msgInfo.arrusers.size()>0){userListAdapter.addItemTop(msgInfo.arrusers);
					userListAdapter.notifyDataSetChanged();
					// ifind becomes 1 if any user in the list has the owner's uid, which sets
					// bonline to true.
					int ifind=0;
					for(int i=0;i<msgInfo.arrusers.size();i++){
						UserItem item=msgInfo.arrusers.get(i);
						if(item.id==radioItem.uid){
							ifind=1;
						}
					}
					radioItem.bonline=false;
					if(ifind==1){
						radioItem.bonline=true;
					}
					setOnlineStatus();
				}
			}

			@Override
			public void onLogout(String msg) {
				
			}

			@Override
			public void onClientList(String msg) {
				ArrayList<UserItem> arrusers=RequestUtils.parseTvClientList(msg);
				// Unlike onLogin, the flag is cleared first, so an empty client list marks the
				// owner offline.
				radioItem.bonline=false;
				if(arrusers.size()>0){userListAdapter.addItemTop(arrusers);
					userListAdapter.notifyDataSetChanged();
					int ifind=0;
					for(int i=0;i<arrusers.size();i++){
						UserItem item=arrusers.get(i);
						if(item.id==radioItem.uid){
							ifind=1;
						}
					}
					if(ifind==1){
						radioItem.bonline=true;
					}
				}
				setOnlineStatus();
			}
		});
		userListAdapter=new RadioUserAdapter(this);
		ListView userlist=(ListView)rootview.findViewById(R.id.userlist);
		userlist.setAdapter(userListAdapter);
		chatListAdapter=new RadioChatListAdapter(this,radioItem);
		mChatListView=(ListView)rootview.findViewById(R.id.message_list);
		mChatListView.setAdapter(chatListAdapter);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is part of the ListView's rows, so ListView.getCount is one higher than the
		// adapter's count.
		View editmsg=inflater.inflate(R.layout.commenthead, null);
		commentheadview= editmsg.findViewById(R.id.container);
		mChatListView.addHeaderView(editmsg);
		  mChatListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			    @Override
			    public void onScroll(AbsListView view,
			                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			        // reaching the top after a user scroll loads older messages
			        if(firstVisibleItem==0  && !bloadMoreComment&&bneedMoreComment&&binitscroll){


			        	// Sets the in-flight flag and clears binitscroll, so the next page needs a
			        	// new finger drag as well as the previous response.
			        	bloadMoreComment=true;
			        	loadHistoryMessage(mcurloadchattime);
			        	binitscroll=false;
			        	commentheadview.setVisibility(View.VISIBLE);
			        }
			    }

			    @Override
			    public void onScrollStateChanged(AbsListView view, int scrollState) {
			        // Only SCROLL_STATE_TOUCH_SCROLL arms binitscroll; flings and programmatic
			        // scrolls do not.
			        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			        	binitscroll=true;
			        }
			    }

			});

		timer=new KwTimer(new KwTimer.Listener(){

			@Override
			public void onTimer(KwTimer timer) {
				icheck++;
				// One tick per second, so the listener list is requested about once a minute while
				// the screen is in the foreground.
				if(bpause==false&&icheck>=60){
					ChatMgr.getInst().requestuserlist();
					icheck=0;
				}
				setTimerStatus();
			}});
		timer.start(1000);
		UmengEventTracker.trackradioplay(radioItem);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, userob);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);
		// The first call has an empty cursor, so no timestamp is sent and the latest page is
		// requested.
		loadHistoryMessage(mcurloadchattime);

		setrestorestatus();
	}
	/**
	 * True while an older page is being fetched by a scroll; the response clears it.
	 */
	boolean bloadMoreComment=false;
	/**
	 * True only when the last page held at least one plain chat message, so paging stops after a
	 * page without any.
	 */
	boolean bneedMoreComment=false;
	/**
	 * strtime of the last plain message in the most recent page, sent as the timestamp of the next
	 * history request.
	 */
	String mcurloadchattime="";
	/**
	 * Starts at 0 in each activity instance and is capped at 10 when confirmed sends are counted.
	 */
	int tvchatcount=0;
	/**
	 * Shows the remaining sleep time as hh:mm:ss. Example: 3725 s gives hour 1, remainder 125,
	 * minute 2, second 5, so "01:02:05". At zero or below it shows the fixed label.
	 */
	void setTimerStatus(){
		int stoptime=MusicControl.getInstance().getStopTimeSec();
		if(stoptime>0){
			long hour=stoptime/3600;
			stoptime=stoptime%3600;
			long min=stoptime/60;
			long sec=stoptime%60;
			timebtn.setText(String.format("%02d:%02d:%02d",hour,min,sec));
		}
		else
			timebtn.setText("睡眠定时");
	}
	void setOnlineStatus(){
		View onlinetip=rootview.findViewById(R.id.onlinetip);
		if(radioItem.bonline)
				onlinetip.setVisibility(View.VISIBLE);
		else
				onlinetip.setVisibility(View.GONE);
	}
	void refreshLikeStatus(MusicItem item){
		ImageView likebtn=(ImageView)rootview.findViewById(R.id.likebtn);
		if(MusicLikeMgr.getInst().isMusicLiked(item))
			likebtn.setImageResource(R.drawable.radioliked);
		else
			likebtn.setImageResource(R.drawable.radiolike);
	}
	/**
	 * Fills the track label and the spinning cover only in radio mode with a playing item. If
	 * another radio is current, it returns after refreshing the like icon and leaves the labels
	 * untouched instead of showing the not-broadcasting state.
	 */
	void setRadioMusicStatus(){
		TextView musicname=(TextView)rootview.findViewById(R.id.musicname);
		ImageView musicpic=(ImageView)rootview.findViewById(R.id.musicpic);
		boolean bsetmusic=false;
		MusicItem item=MusicControl.getInstance().getPlayMusic();
		if(RadioControl.getInstance().isRadio()&&item!=null){
			refreshLikeStatus(item);
			RadioItem tempitem=RadioControl.getInstance().getCurrentItem();
			if(tempitem!=null&&radioItem.id!=tempitem.id)
				return;
			bsetmusic=true;
			// Label is "name-description", or just the description when the name is empty.
			// Example: "Song" and "Live" give "Song-Live".
			StringBuilder builder=new StringBuilder();
			if(TextUtils.isEmpty(item.name)==false){
				builder.append(item.name);
				builder.append("-");
			}
			builder.append(item.description);
			musicname.setText(builder.toString());
			if(MusicControl.getInstance().isPlaying()==false){
				if(animator!=null)
					animator.pause();

			}
			else{
				// The thumbnail is reloaded on each playing update; one rotation takes 4 s and
				// repeats forever, and resume after a fresh start is harmless.
				m_imgWorker.loadImage("",item.thumb, musicpic);
				if(animator==null){
					animator = ObjectAnimator.ofFloat(musicpic, "rotation", 0f, 360.0f);
					animator.setDuration(4000);
					animator.setInterpolator(new LinearInterpolator());
					animator.setRepeatCount(Animation.INFINITE);
					animator.setRepeatMode(ObjectAnimator.RESTART);
					animator.start();
				}
				if(animator!=null)
					animator.resume();
			}
		}
		// Reached when not in radio mode or no track is set: shows the idle text and default cover
		// and freezes the spin.
		if(bsetmusic==false){
			musicname.setText("未开播");
			musicpic.setImageResource(R.drawable.playingbk);
			if(animator!=null)
				animator.pause();
		}
	}
	/**
	 * Status 0 shows the stop label and any other value the start label; the click handler uses
	 * the same mapping to choose between stopradio and startradio.
	 */
	void setOwnStatus(){
		if(bownradio){
			addbtn.setVisibility(View.VISIBLE);
			startbtn.setVisibility(View.VISIBLE);
			listbtn.setVisibility(View.VISIBLE);
			if(radioItem.status==0)
				startbtn.setText("停播");
			else
				startbtn.setText("开播");
			setbtn.setVisibility(View.VISIBLE);
		}
		else{
			addbtn.setVisibility(View.GONE);
			startbtn.setVisibility(View.GONE);
			listbtn.setVisibility(View.GONE);
			setbtn.setVisibility(View.GONE);
		}
	}
	void setrestorestatus(){
		TextView restorebtn=(TextView)rootview.findViewById(R.id.restorebtn);
		if(RadioRestoreMgr.getInstance().isRestoreRadio(radioItem)){
			restorebtn.setText("已关注");
		}
		else{
			restorebtn.setText("关注");
		}
	}
	/**
	 * Logged-out users are sent to login, forbidden users are silently ignored, empty text is
	 * dropped and text over 300 characters gets a toast. The input is cleared only when the echo
	 * arrives.
	 */
	void sendMessage(){
		if(!ModMgr.getUserMgr().isLogin()){
			ModMgr.getUserMgr().Login(this);
			return;
		}
		if(ModMgr.getUserMgr().isforbiduser()){
			return;
		}
		EditText commentbar=(EditText)rootview.findViewById(R.id.commentbar);
		String content=commentbar.getText().toString();
		if(TextUtils.isEmpty(content))
			return;
		if(content.length()>300){
			BaseToast.show("弹幕不能过长");
			return;
		}
		postcontent=content;
		
		ChatMgr.getInst().sendmessage(content);
	}
	/**
	 * Guards against overlapping history requests; it is cleared only in the response callback, so
	 * a request that never answers blocks later loads.
	 */
	boolean brequest=false;
	/**
	 * Builds a history request of 20 messages for this room, using the host from the "tvchaturl"
	 * config key. When a timestamp is given it pages back from it, then the common URL suffix is
	 * added. Caching is disabled both ways.
	 */
	void loadHistoryMessage(String loadtimestamp){
		if(brequest==true)
			return;
		brequest=true;
		GaoINet reqMgr = new GaoINet();
		reqMgr.setCacheReadAllowed(false);
		reqMgr.setCacheWriteAllowed(false);
		StringBuilder builder=new StringBuilder();
		String tvurl=ConfMgr.getStringValue("appconfig","tvchaturl","203.0.113.10");
		builder.append("http://");
		builder.append(tvurl);
		builder.append("/chat/chatmgr.php?cmd=history");
		int icount=20;
		builder.append("&pagesize=");
		builder.append(icount);
		builder.append("&");
		builder.append("room_id=");
		builder.append(radioItem.id);
		builder.append("&");
		if(!TextUtils.isEmpty(loadtimestamp)){
			builder.append("timestamp=");
			builder.append(loadtimestamp);
			builder.append("&");
		}
		builder.append(UrlManagerUtils.getUrlSuffix());
		String requestUrl = builder.toString();
		reqMgr.requestAsync(requestUrl, new GaoINet.Delegate(){

			@Override
			public void onGaoNetResponseComplete(String response) {
				// Flags and the loading row are reset before the empty-response check, so a failed
				// page does not leave paging locked.
				brequest=false;
				bloadMoreComment=false;
				commentheadview.setVisibility(View.GONE);
				if(TextUtils.isEmpty(response))
					return;
				// An empty adapter means this is the first page, which decides between scrolling
				// to the end and keeping the position.
				boolean bset=false;
				if(chatListAdapter.getCount()==0)
					bset=true;
				ArrayList<ChatMessageInfo> arr=RequestUtils.parseChatMessageList(response);
				if(arr.size()>0){
					// Messages with a function field are control messages and are kept out of the
					// history shown.
					ArrayList<ChatMessageInfo> sayList=new ArrayList<ChatMessageInfo>();
					for(int i=0;i<arr.size();i++){
						ChatMessageInfo item=arr.get(i);
						if(TextUtils.isEmpty(item.strfunc)){
							sayList.add(arr.get(i));
						}
					}
					
					if(sayList.size()>0){
						mcurloadchattime=sayList.get(sayList.size()-1).strtime;
						bneedMoreComment=true;
					}
					else
						bneedMoreComment=false;
					chatListAdapter.addItemLast(sayList);
					chatListAdapter.notifyDataSetChanged();
					if(bset){
						binitscroll=false;
						mChatListView.smoothScrollToPosition(chatListAdapter.getCount()-1);
					}
					else
						mChatListView.setSelection(mChatListView.getCount()-icount);
				}
			}});
	}
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        ChatMgr.getInst().outroom();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, ob);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, userob);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
		super.onDestroy();
    }
    @Override
    public void onResume(){
    	super.onResume();
    	// Chat is resumed only after a real pause, and bpause also re-enables the timer's
    	// user-list polling.
    	if(bpause){
    		bpause=false;
			ChatMgr.getInst().resume();
    		ChatMgr.getInst().setBackground(false);
    	}
    }
    @Override
    public void onPause(){
    	super.onPause();
		// Marks the chat as in the background and suspends user-list polling in the timer.
		bpause=true;
		ChatMgr.getInst().setBackground(true);
    }
	/**
	 * The waterfall view is built on first show and refreshed on later shows; hiding uses
	 * INVISIBLE, so the panel keeps its layout space.
	 */
	void showradiomusicpanel(boolean bshow){
		if(bshow==mbshowlistpanel)
			return;
		mbshowlistpanel=bshow;
		View musicpanel=rootview.findViewById(R.id.musicpanel);
		if(bshow){
			musicpanel.setVisibility(View.VISIBLE);
			if(mRadioMusicWaterfall==null){
				mRadioMusicWaterfall=new RadioMusicListWaterfall();
				mRadioMusicWaterfall.createView(musicpanel, this, radioItem);
			}
			else
				mRadioMusicWaterfall.refresh();
		}
		else
			musicpanel.setVisibility(View.INVISIBLE);
	}
    /**
     * After a successful login, logs into the chat so later messages and check-ins carry the
     * user's identity.
     */
    UserMgrObserver userob=new UserMgrObserver() {
		@Override
		public void IUserMgrObserver_LoginSuccess() {
			ChatMgr.getInst().login();
		}
	};
    /**
     * Dispatches every button on the screen by view id.
     */
    View.OnClickListener onclick=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.addbtn){
				Intent intent =new Intent(v.getContext(),ChooseMusicActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("radioitem", radioItem);
				intent.putExtra("radio", bundle);
				startActivity(intent);
			}
			else if(v.getId()==R.id.startradio){
				// Stopping needs confirmation through mLsn1; starting calls startradio at once.
				// Both result callbacks are empty, so the button label is not changed here.
				if(radioItem.status==0){
					AlertDialog.Builder b=new AlertDialog.Builder(PlayRadioActivity.this)
							.setMessage("停播后不会展示在推荐页面哦，确定要停播？")
							.setPositiveButton("确定",mLsn1)
							.setNegativeButton("取消",null);
					b.show();
				}
				else{
					UploadRadioMgr.getInstance().startradio(radioItem, new UploadRadioMgr.ResultDelegate(){

						@Override
						public void onFinish(boolean bSuccess) {
							
						}});
				}
			}
			else if(v.getId()==R.id.closebtn){
				finish();
			}
			else if(v.getId()==R.id.listbtn){
				showradiomusicpanel(true);
			}
			else if(v.getId()==R.id.musicpanel||v.getId()==R.id.closelist){
				showradiomusicpanel(false);
			}
			else if(v.getId()==R.id.setbtn){
				RadioSetDialog dialog=new RadioSetDialog(PlayRadioActivity.this);
				dialog.setRadio(radioItem);
				dialog.show();
			}
			else if(v.getId()==R.id.likebtn){
				// Toggles the like for the track now playing. The icon is not changed here; listob
				// redraws it when the music list updates.
				MusicItem item=MusicControl.getInstance().getPlayMusic();
				if(RadioControl.getInstance().isRadio()==false||item==null)
					return;
				if(MusicLikeMgr.getInst().isMusicLiked(item))
					MusicLikeMgr.getInst().removeLike(item);
				else
					MusicLikeMgr.getInst().addMusicLiked(item);
			}
			else if(v.getId()==R.id.userpanel){
				// Builds a minimal UserItem from the radio's owner fields to open that user's
				// page.
				UserItem userdetail=new UserItem();
				userdetail.id=radioItem.uid;
				userdetail.upic=radioItem.upic;
				userdetail.name=radioItem.uname;
				SocialMgr.getInstance().showUserActivity(userdetail,2);
			}
			else if(v.getId()==R.id.restorebtn){

				// Unfollowing asks for confirmation via mLsn2, so the label refresh below leaves
				// "followed" until the dialog is confirmed. Following stores the radio and, when
				// logged in, follows its owner.
				if(RadioRestoreMgr.getInstance().isRestoreRadio(radioItem)){
					AlertDialog.Builder b=new AlertDialog.Builder(PlayRadioActivity.this)
							.setMessage("确定不再关注该房间？")
							.setPositiveButton("确定",mLsn2)
							.setNegativeButton("取消",null);
					b.show();
				}
				else{
					RadioRestoreMgr.getInstance().addRadio(radioItem);
					if(ModMgr.getUserMgr().isLogin()){
						UserItem item=new UserItem();
						item.id=radioItem.uid;
						SocialMgr.getInstance().followuser(true, item, null);
					}
				}
				setrestorestatus();
			}
			else if(v.getId()==R.id.dakabtn){
				// Check-in needs login, posts a fixed chat message, records the radio so the panel
				// stays hidden on later visits, and hides it now.
				if(!ModMgr.getUserMgr().isLogin()){
					ModMgr.getUserMgr().Login(PlayRadioActivity.this);
					return;
				}
				ChatMgr.getInst().sendmessage("我来打卡啦");
				RadioRestoreMgr.getInstance().addDakaRadio(radioItem);
				BaseToast.show("打卡成功");
				View dakapanel=rootview.findViewById(R.id.dakapanel);
				dakapanel.setVisibility(View.INVISIBLE);
			}
			else if(v.getId()==R.id.closedaka){
				View dakapanel=rootview.findViewById(R.id.dakapanel);
				dakapanel.setVisibility(View.INVISIBLE);
			}
			else if(v.getId()==R.id.sharebtn){
				UmengShare.getInstance().shareRadio(PlayRadioActivity.this, radioItem);
			}
			else if(v.getId()==R.id.timebtn){
				// A stop time above zero is treated as whole minutes and offers to cancel it;
				// otherwise a dialog asks for minutes.
				int timerstop=MusicControl.getInstance().getStopTime();
				if(timerstop>0){
					AlertDialog.Builder b=new AlertDialog.Builder(v.getContext())
							.setTitle("定时播放")
							.setMessage("将在"+timerstop+"分钟之后自动停止播放，是否取消该定时？")
							.setPositiveButton("取消该定时", mLsntimer1)
							.setNegativeButton("以后再说", null);
					b.show();
				}
				else{
					LayoutInflater factory = LayoutInflater.from(v.getContext());
					final View dialogView = factory.inflate(R.layout.timestopdialog, null);

		            timeredit=(EditText)dialogView.findViewById(R.id.editText1);
		            timeredit.requestFocus();
					// showSoftInput is posted 200 ms later on the main looper so the dialog can be
					// on screen before the keyboard is requested.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							InputMethodManager inputManager = (InputMethodManager) PlayRadioActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (inputManager != null) {
								inputManager.showSoftInput(timeredit,InputMethodManager.SHOW_IMPLICIT);
							}
						}
					}, 200L);
					AlertDialog.Builder b=new AlertDialog.Builder(v.getContext())
							.setTitle("定时播放")
							.setView(dialogView)
							.setPositiveButton("定时", mLsntimer)
							.setNegativeButton("取消", null);
					b.show();
				}
			}
		}};
	/**
	 * Input field of the most recent timer dialog, read by mLsntimer when the user confirms.
	 */
	EditText timeredit;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		    // A new background URL replaces bkimg and is loaded at once; an empty result keeps the
		    // old image.
		    case SHOW_CHANGECOVER_ACTIVITY:
		        if (resultCode == RESULT_OK) {
		            String changehead=intent.getStringExtra("bkurl");
		            if (!TextUtils.isEmpty(changehead)) {
		            	radioItem.bkimg=changehead;
		            	ImageView bkpic=(ImageView)rootview.findViewById(R.id.bkimg);
		            	m_imgWorker.loadImage("",radioItem.bkimg, bkpic);
		            }
		        }
		        break;
		    // A non-empty new title replaces the radio's title and its label.
		    case SHOW_CHANGENAME_ACTIVITY:
		        if (resultCode == RESULT_OK) {
		            String changename = intent.getStringExtra("title");
		            if (!TextUtils.isEmpty(changename)) {
		            	radioItem.title=changename;
				        TextView nametext=(TextView)rootview.findViewById(R.id.radioname);
				        nametext.setText(radioItem.title);
		            }
		        }
		        break;
		    default:
		        return;
				}
	}
    /**
     * Cancels the sleep timer and redraws the label at once instead of waiting for the next tick.
     */
    DialogInterface.OnClickListener mLsntimer1=new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dlg, int which) {
			MusicControl.getInstance().closeTimeStop();
			setTimerStatus();
		}
	};
	/**
	 * Accepts only a positive number of minutes and stores it as seconds. Example: "15" sets 900
	 * s; "0" or non-numeric text does nothing.
	 */
	DialogInterface.OnClickListener mLsntimer=new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dlg, int which) {
			String strtime=timeredit.getText().toString();
			if(StringUtils.isNumeric(strtime)){
				int itime=StringUtils.String2Int(strtime, 0);
				if(itime>0){
					MusicControl.getInstance().setTimeStop(itime*60);
					setTimerStatus();
				}
			}
		}
	};
	/**
	 * Confirmed unfollow: removes the radio from the stored list and resets the button label.
	 */
	DialogInterface.OnClickListener mLsn2=new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dlg, int which) {
			RadioRestoreMgr.getInstance().removeRadio(radioItem);
			setrestorestatus();
		}
	};
    /**
     * Confirmed stop; the empty callback leaves the label to a later reload through
     * resultDelegate.
     */
    DialogInterface.OnClickListener mLsn1=new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dlg, int which) {
			UploadRadioMgr.getInstance().stopradio(radioItem, new UploadRadioMgr.ResultDelegate(){

				@Override
				public void onFinish(boolean bSuccess) {
					
				}});
			}
	};
	/**
	 * Redraws the like icon when a music list changes, which covers likes added or removed with
	 * the like button.
	 */
	ListObserver listob=new ListObserver(){
      @Override
      public void IListObserver_updateMusic(MusicList list)
      {
    	  MusicItem musicitem=MusicControl.getInstance().getPlayMusic();
    	  if(RadioControl.getInstance().isRadio()&&musicitem!=null){
    		  refreshLikeStatus(musicitem);
    	  }
      }
  	};
	/**
	 * Set in onPause and cleared in onResume; it stops the timer's user-list polling and marks
	 * when the chat needs resuming.
	 */
	boolean bpause=false;
	RadioControl.RadioResultDelegate resultDelegate=new RadioControl.RadioResultDelegate(){

		@Override
		public void onFinish(boolean bSuccess, String errormsg, RadioItem item1) {
			// Only the owner's screen applies a status, and only for a successful load of this
			// same radio id, using the same label mapping as setOwnStatus.
			if(bSuccess&&bownradio&&item1!=null&&item1.id==radioItem.id){
				radioItem.status=item1.status;
				if(radioItem.status==0)
					startbtn.setText("停播");
				else
					startbtn.setText("开播");
			}
		}};
	  /**
	   * Play start and pause both redraw the track area; on play start the track list is also
	   * refreshed, but only while the panel is showing.
	   */
	  MusicObserver ob=new MusicObserver(){
          @Override
          public void IMusicObserver_PlayRealStart(){
        	  setRadioMusicStatus();
        	  if(mbshowlistpanel){
        		  mRadioMusicWaterfall.updatelist();
        	  }
          }
          @Override
          public void IMusicObserver_PlayPause(boolean bpause)
          {
        	  setRadioMusicStatus();
          }
      };
}
