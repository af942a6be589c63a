/*
 * Keeps the current radio station and feeds its tracks into MusicControl. loadRadioData records
 * the station and fetches its data; it starts playback from the first track and seeks to the
 * station's live offset. requestRadioData fetches the station data on a network thread, fills in
 * the RadioItem it is given, and reports back through a delegate after hopping through
 * MessageManager.syncRun. A music observer, registered on the first load, calls updateRadioMusic
 * when the last track of the latest batch finishes, which appends the next batch. Callbacks whose
 * station id no longer matches curradio are ignored.
 */
package com.zenbedor.ui.radio.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.radio.PlayRadioActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RadioControl {
	public static final String FUNC_UPDATE = "updateradio";
	public static final String FUNC_RELOAD = "reloadradio";
	public interface RadioResultDelegate {
		void onFinish(boolean success,String msg,RadioItem item);
	}
	/**
	 * Created on the first getInstance call and kept for the process's lifetime.
	 */
	private static RadioControl g_instance;
	RadioItem curradio;
	/**
	 * Guards the observer registration so that repeated loads attach ob only once.
	 */
	boolean binit = false;
	public static RadioControl getInstance() {
		if(g_instance == null) 
			g_instance = new RadioControl();
		return g_instance;
	}
	
	RadioControl(){
		
	}
	
	public boolean isRadio() {
		return MusicControl.getInstance().isRadio();
	}
	
	public RadioItem getCurrentItem() {
		return curradio;
	}
	
	/**
	 * Puts the current station into a Bundle under "radioitem" and nests that Bundle under "radio"
	 * in the intent; the activity must read it with both keys.
	 */
	public void openCurRadio(Activity activity) {
		Intent intent = new Intent(activity,
				PlayRadioActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("radioitem",
				curradio);
		intent.putExtra("radio", b);
		activity.startActivity(intent);
	}
	
	public void loadRadioData(final RadioItem para,final RadioResultDelegate delegate) {
		if(!binit) {
			binit = true;
			MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, ob);
		}
		
		// Set before the request starts, so any response for a station loaded earlier fails the id
		// check in the callback below.
		curradio = para;
		
		final RadioItem item = new RadioItem();
		item.id = curradio.id;
		
		requestRadioData(curradio, new RadioResultDelegate() {

			@Override
			public void onFinish(boolean success, String msg, RadioItem item) {
				// Drops a response from a station that is no longer current, for example when a
				// second load started before the first one answered.
				if(curradio.id != item.id) {
					return;
				}
				if (success) {
					// A nonzero status from the server stops radio playback and shows the server's
					// message, if it sent one.
					if(item.status!=0) {
						MusicControl.getInstance().stopRadio();
						if(!TextUtils.isEmpty(msg))
							BaseToast.show(msg);
					}else {
						curradio.offset = item.offset;
						curradio.status = item.status;
						if(item.musiclist.size()>0) {
							ArrayList<MusicItem> musiclist = new ArrayList<MusicItem>();
							musiclist.addAll(curradio.musiclist);
							MusicControl.getInstance().playList(item.musiclist, 0,
									"radio");
							
							// jump to the radio's current position once playback has started
							MessageManager.getInstance().asyncRun(500, new MessageManager.Runner(){
								@Override
								public void call() {
									MusicControl.getInstance().seek(curradio.offset*1000+500);
								}
							});
						}
					}
				}else {
					if(!TextUtils.isEmpty(msg))
						BaseToast.show(msg);
				}
				
				// Called for every non-stale result, whether it succeeded, failed or came back
				// with a nonzero status.
				if(delegate!= null) {
					delegate.onFinish(success, msg, item);
				}
			}
		});
	}
	
	/**
	 * Mutates the radio object it is passed: status and offset always, musiclist only when a track
	 * list parses. Outcomes: an empty response gives false; a nonzero status gives true with the
	 * server message; a missing list gives true with musiclist unchanged; otherwise the new list.
	 * If the JSON fails to parse, or success is not "ok", the delegate is not called at all.
	 */
	void requestRadioData(final RadioItem radio,final RadioResultDelegate delegate) {
		MessageManager.Runner taskCall = new MessageManager.Runner() {

			@Override
			public void call() {
				String url = "http://api.radio.example/fuciyuanphp/radio/getradiolist.php?act="+"getradiodata"+"&rid="+radio.id+"&"+UrlManagerUtils.getUrlSuffix();
				final String strret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){
					@Override
					public void call() {
						if (TextUtils.isEmpty(strret)) {
							if(delegate!= null) {
								delegate.onFinish(false, "", radio);
							}
							return;
						}
						Map<String, String> ret = JsonUtils.jsonToMap(strret);
						if (ret != null) {
							String success = ret.get("success");
							String status = ret
									.get("status");
							if (success != null && success.equals("ok") && status != null) {
								radio.status =StringUtils.String2Int(status,
										0);
								// A nonzero status returns before offset and tracks are read, so
								// both keep their earlier values.
								if(radio.status!=0) {
									String msg = ret.get("msg");
									if(delegate!= null) {
										delegate.onFinish(true, msg, radio);
									}
									return;
								}
								
								String offset = ret
										.get("offset");
								if(offset!= null) {
									radio.offset = StringUtils.String2Int(offset,
											0);
								}
								List listinfo = JsonUtils.jsonToList(ret
										.get("radio"));
								if(listinfo==null) {
									if(delegate!= null) {
										delegate.onFinish(true, "", radio);
									}
									return;
								}
								ArrayList<MusicItem> plist = new ArrayList<MusicItem>();
								if (listinfo != null) {
									for (int i = 0; i < listinfo.size(); i++) {
										// Each entry of the "radio" array is itself a JSON object
										// string; entries that fail to parse are skipped, not
										// counted as errors.
										Map<String, String> mapdata = JsonUtils
												.jsonToMap((String)listinfo
														.get(i));
										if (mapdata != null) {
											MusicItem item = new MusicItem();	
											RequestUtils.parseOneMusicInfo(mapdata, item);													
											plist.add(item);
										}
									}									
								}
								
								// Replaces the list with a new object; updateRadioMusic relies on
								// this to tell a fresh batch from an unchanged one.
								radio.musiclist = plist;
								if(delegate!= null) {
									delegate.onFinish(true, "", radio);
								}
								
							}
						}
					}
				});
			}

		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, taskCall);
	}
	
	public void delayUpdateRadioMusic()  {
		Random rand = new Random();
		// Random delay of 0 to 499 ms before the refetch.
		int tm = rand.nextInt(500);
		MessageManager.getInstance().asyncRun(tm, new MessageManager.Runner() {
			@Override
			public void call() {
				updateRadioMusic();
			}
		});
	}
	
	public void delayLoadRadioData(final RadioItem para, final RadioResultDelegate delegate)  {
		Random rand = new Random();
		// Random delay of 0 to 299 ms before the load.
		int tm = rand.nextInt(300);
		MessageManager.getInstance().asyncRun(tm, new MessageManager.Runner() {
			@Override
			public void call() {
				loadRadioData(para,delegate);
			}
		});
	}
	
	public void updateRadioMusic() {
		final RadioItem item = new RadioItem();
		item.id = curradio.id;
		// Holds the list reference from before the request; the reference changes only when
		// requestRadioData has parsed a new track list.
		final Object oldlist = curradio.musiclist;
		requestRadioData(curradio, new RadioResultDelegate() {
			@Override
			public void onFinish(boolean success, String msg, RadioItem item) {
				if(curradio.id != item.id) {
					return;
				}				
				if(success && item.status!=0) {
					MusicControl.getInstance().stopRadio();
				}
				// Appends only when a new, non-empty batch arrived for an active station. Any
				// other case, including one where no list came back, only shows a message if there
				// is one.
				if(success && item.status==0 && item.musiclist!=oldlist && item.musiclist.size()>0) {
					curradio.status = item.status;
					
					// skip the track that is already playing
					MusicItem music = MusicControl.getInstance().getPlayMusic();
					if(music!= null) {
						if(music.id == item.musiclist.get(0).id) {
							item.musiclist.remove(0);
						}
					}
					
					MusicControl.getInstance().addradiolist(item.musiclist);
				}else {
					if(!TextUtils.isEmpty(msg))
						BaseToast.show(msg);
				}
			}
		});
	}
	
	/**
	 * Registered for OBSERVER_MUSIC the first time loadRadioData runs.
	 */
	MusicObserver ob = new MusicObserver(){
		@Override
		public void IMusicObserver_PlayComplete() {
			if(MusicControl.getInstance().isRadio()) {
				MusicItem music = MusicControl.getInstance().getPlayMusic();
				// curradio.musiclist holds only the latest fetched batch, because requestRadioData
				// overwrites it. ind >= 0 means a track that is missing never triggers a fetch.
				int ind = curradio.musiclist.indexOf(music);
				// fetch more tracks when the last one of the list has finished
				if(ind>=0&&ind>=curradio.musiclist.size()-1) {
					delayUpdateRadioMusic();
				}
			}
		}
	};
}
