/*
 * Backs a list of the user's saved or downloaded songs, with feed-ad rows mixed in, and binds each
 * row to either a song layout or an ad layout. Songs enter through addItemTop or addItemLast,
 * where LocalADMgr may add ad items into the same list, and getItemViewType splits rows by whether
 * an item carries a feedad. An edit mode shows checkboxes and keeps a selection list that callers
 * read with getSelList. A song's delete button asks for confirmation and then removes it from the
 * download manager or the like manager, chosen by setListTypeDown.
 */
package com.zenbedor.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.DownMusicMgr;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredMyMusicAdapter extends BaseAdapter {
	private final static int TYPE_DATA = 0;
	private final static int TYPE_AD_TT = 1;
	/**
	 * Holds songs and ad items in display order, so list positions and the shown index numbers
	 * count ad rows too.
	 */
	private LinkedList<MusicItem> m_listInfo;
	ImageWorker m_imgWorker;
	/**
	 * While true, rows show a checkbox in place of the play icon, index and delete button.
	 */
	boolean mbEdit;
	/**
	 * Chooses DownMusicMgr over MusicLikeMgr when a delete is confirmed; it is only ever set to
	 * true.
	 */
	boolean bdowntype;
	/**
	 * Items checked in edit mode; getSelList hands out this same list, not a copy.
	 */
	ArrayList<MusicItem> m_sellistInfo = new ArrayList<MusicItem>();
	Activity mcontext;
	public StaggeredMyMusicAdapter(Activity context) {
		super();
		mcontext = context;
		
		m_listInfo = new LinkedList<MusicItem>();
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}
	/**
	 * Setting the current mode again returns early and keeps the selection; any real switch clears
	 * it.
	 */
	public void setEditMode(boolean b) {
		if(mbEdit == b) {
			return;
		}
		m_sellistInfo.clear();
		mbEdit = b;
		notifyDataSetChanged();
	}
	/**
	 * Selecting all copies every entry of m_listInfo, ad items included.
	 */
	public void selectall(boolean b) {
		m_sellistInfo.clear();
		if(b) {
			m_sellistInfo.addAll(m_listInfo);
		}
		notifyDataSetChanged();
	}
	/**
	 * Toggles the item: a second call with the same item unchecks it.
	 */
	public void selectItem(MusicItem item) {
		if(!m_sellistInfo.contains(item)) {
			m_sellistInfo.add(item);
		} else {
			m_sellistInfo.remove(item);
		}
		notifyDataSetChanged();
			
	}
	public ArrayList<MusicItem> getSelList() {
		return m_sellistInfo;
		
	}
	/**
	 * One-way switch to download-list mode, with no way back to like-list mode.
	 */
	public void setListTypeDown() {
		bdowntype = true;
		
	}
	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Returns TYPE_AD_TT for any item with a feedad, so ListView only hands back a convertView
	 * inflated for the same row type.
	 */
	@Override
	public int getItemViewType(int position) {
			MusicItem item = m_listInfo.get(position);
			if(item.feedad == null ) {
				return TYPE_DATA;
			} else {
				return TYPE_AD_TT;
			}
	  }
	/**
	 * Ad rows go to getADView; song rows reuse a ViewHolder kept in the view's tag. Because views
	 * are recycled, every visibility and colour is set again on each bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int fvt = getItemViewType(position);
		if(fvt == TYPE_AD_TT) {
			return getADView(position, convertView, parent);
		}
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			convertView = vi.inflate(R.layout.mylikemusic_item, null);
			ViewHolder vh = new ViewHolder();
			vh.indexview = ((TextView)convertView.findViewById(R.id.index));
			vh.nameview = ((TextView)convertView.findViewById(R.id.name));
			vh.coverview = ((ImageView)convertView.findViewById(R.id.cover));
			vh.playview = ((ImageView)convertView.findViewById(R.id.play));
			vh.desview = ((TextView)convertView.findViewById(R.id.des));
			vh.durview = ((TextView)convertView.findViewById(R.id.durview));
			vh.moreview = ((ImageView)convertView.findViewById(R.id.delete));
			
			

			convertView.setTag(vh);

		}
		ViewHolder vh = (ViewHolder) convertView.getTag();

		MusicItem item;
		item = m_listInfo.get(position);
		// Shows a 1-based position, so position 0 reads "1".
		vh.indexview.setText("" + (1 + position));
		if(!TextUtils.isEmpty(item.name))
			vh.desview.setText(item.name);
		else
			vh.desview.setText(item.description);

		if(!TextUtils.isEmpty(item.artist))
			vh.nameview.setText(item.artist);
		else
			vh.nameview.setText("");
		StringBuilder sbTime = new StringBuilder();
		vh.playview.setVisibility(View.VISIBLE);
		vh.indexview.setVisibility(View.VISIBLE);
		vh.moreview.setVisibility(View.VISIBLE);

		m_imgWorker.loadImage( "", item.thumb, vh.coverview);
		 
		// Compares by reference, so only the very object that MusicControl is playing gets the
		// play icon and highlight colour.
		if( MusicControl.getInstance().getPlayMusic()== item) {
			vh.playview.setVisibility(View.VISIBLE);
			vh.indexview.setVisibility(View.INVISIBLE);
			vh.desview.setTextColor(0xffd81e06);
		 } else {
			vh.playview.setVisibility(View.INVISIBLE);
			vh.indexview.setVisibility(View.VISIBLE);
			vh.desview.setTextColor(0xff333333);
		} 
		 // Looked up on every bind because the ViewHolder has no field for it; it starts hidden
		 // and only edit mode shows it.
		 CheckBox ci= (CheckBox)convertView.findViewById(R.id.selicon);
		 ci.setVisibility(View.INVISIBLE);
		 if(mbEdit) {
			 ci.setVisibility(View.VISIBLE);
			 vh.playview.setVisibility(View.INVISIBLE);
			 vh.indexview.setVisibility(View.INVISIBLE);
			 vh.moreview.setVisibility(View.INVISIBLE);
			 if(m_sellistInfo.contains(item)) {
				 ci.setChecked(true);
			} else {
				ci.setChecked(false);
			}
			
		}
		 
		 // Shows the duration in seconds as mm:ss, so 125 gives "02" and "05", shown as "02:05";
		 // zero or negative hides the field.
		 if(item.duration > 0 ) {
				vh.durview.setVisibility(View.VISIBLE);
				String min = String.format("%02d", item.duration/60);
				String sec = String.format("%02d", item.duration%60);
				vh.durview.setText(min + ":" + sec);

			} else {
				vh.durview.setVisibility(View.INVISIBLE);
			}
			// The delete button carries its song so the shared click listener knows which one was
			// tapped.
			vh.moreview.setTag(item);
			vh.moreview.setOnClickListener(onclick);
	return convertView;
	}
	/**
	 * Shared by song delete buttons and ad close buttons, and told apart by view id. A song delete
	 * stores the song in delMusicItem and opens a confirm dialog; closing an ad removes that ad
	 * item from the list and refreshes.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.delete) {
				delMusicItem = (MusicItem)view.getTag();	
				 AlertDialog.Builder bd = new AlertDialog.Builder(view.getContext())
			        .setTitle("删除歌曲").setMessage("确定要删除歌曲" + delMusicItem.name + "吗?").setPositiveButton("确定",
			            mLsn2).setNegativeButton("取消",null);
			        bd.show();	
		} else if(view.getId() == R.id.delete) {
			
			MusicItem item = (MusicItem)view.getTag();
			FeedAD feed = (FeedAD)item.feedad;
			if( feed != null ) {
				m_listInfo.remove(item);
				notifyDataSetChanged();
			}
			
		} else if(view.getId() == R.id.closead) {
			MusicItem item = (MusicItem)view.getTag();
			FeedAD feed = (FeedAD)item.feedad;
			if( feed != null ) {
				m_listInfo.remove(item);
				notifyDataSetChanged();
			}
			
			
		}
		}
	}; 
	MusicItem delMusicItem;
	/**
	 * Positive button of the delete dialog. It only tells the chosen manager to remove the song;
	 * this adapter's list is left unchanged here.
	 */
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(delMusicItem != null) {
				if(bdowntype) {
					DownMusicMgr.getInst().removeMusic(delMusicItem);
				} else {
					MusicLikeMgr.getInst().removeLike(delMusicItem);
				}
			}
			
		}
	};	
	/**
	 * Replaces the contents rather than prepending: it clears, then appends.
	 */
	public void addItemTop(List<MusicItem> list) {
		clearAll();
		addItemLast(list);
	}
	/**
	 * Neither this method nor the add methods call notifyDataSetChanged, so the caller must
	 * refresh the list.
	 */
	public void clearAll() {
		m_listInfo.clear();
	}
	public void addItemLast(List<MusicItem> list) {
		m_listInfo.addAll(list);
			 // Passes the whole list to LocalADMgr with its interval setting, so any ad items it
			 // adds end up in m_listInfo as TYPE_AD_TT rows.
			 if(LocalADMgr.getInstance().showMusicListAd()) {				 
				 LocalADMgr.getInstance().addMusicListAD( m_listInfo, MusicItem.class, LocalADMgr.getInstance().getMusicListAdInter());
			 }
	}

	class ViewHolder {
		TextView indexview;
		TextView nameview;
		ImageView coverview;
		ImageView playview;
		TextView desview;
		ImageView moreview;
		TextView durview;

	}
	
	 
	 
	 /**
	  * Fills the ad layout for one row. Type 5 goes to renderJuheAd and types 1 to 3 go to
	  * renderTTAd; any other type leaves only the index and close button bound.
	  */
	 View getADView(int pos, View v, ViewGroup parent) {
		 
		 if (v == null) {
				LayoutInflater vi = LayoutInflater.from(parent.getContext());
				v = vi.inflate(R.layout.mymusicad_item, null);
				
			}
		 MusicItem item = m_listInfo.get(pos);
		 FeedAD feed = (FeedAD)item.feedad;
		 TextView tv = (TextView)v.findViewById(R.id.index);
		 tv.setText("" + (1 + pos));
		 ImageView iv = (ImageView)v.findViewById(R.id.closead);
		 // The close button's tag holds the ad item so the shared listener can remove it.
		 iv.setOnClickListener(onclick);
		 iv.setTag(item);
		 if(feed.getADType() == 5 ) {
			 renderJuheAd(feed , (ViewGroup)v);
		 } else if(feed.getADType() == 3) {
			 renderTTAd(feed , (ViewGroup)v);
		 } else if(feed.getADType() == 2) {
			 renderTTAd(feed , (ViewGroup)v);
		 } else if(feed.getADType() == 1) {
			 renderTTAd(feed , (ViewGroup)v);
		 }
		 
		 return v;
	 }
	 /**
	  * Calls onShow with the whole row and its click panel, then sets the description, title and
	  * image.
	  */
	 void renderTTAd(FeedAD pad, ViewGroup vp) {
		 ViewGroup vp1 = (ViewGroup)vp.findViewById(R.id.clickpanel);
		 pad.onShow(vp , vp1);
		 TextView tv = (TextView)vp.findViewById(R.id.desview);
		 tv.setText(pad.getDesc());
		 tv = (TextView)vp.findViewById(R.id.adtitle);
		 tv.setText(pad.getTitle());
		 
		 
		 String url = pad.getImgUrl();
		 
		 
		 ImageView iv = (ImageView)vp.findViewById(R.id.adimg);
		 
		 m_imgWorker.loadImage("", url, iv);
		 // Tags the image view with the URL being loaded into it.
		 iv.setTag(url );
	 }
	 
	 /**
	  * Returns null and binds nothing if the layout has no adpanel. The feed is cast to
	  * JuHeFeedAD, so only such ads may reach here.
	  */
	 View renderJuheAd(FeedAD feed, ViewGroup vp) {
		 ViewGroup  wadpanel  = (ViewGroup)vp.findViewById(R.id.adpanel);
		 if(wadpanel == null )
			 return null;
		 ViewGroup clickpanel = (ViewGroup)vp.findViewById(R.id.clickpanel);
		 TextView tv = (TextView)vp.findViewById(R.id.desview);
		   tv.setText(feed.getDesc());
		 tv = (TextView)vp.findViewById(R.id.adtitle);
		 tv.setText(feed.getTitle());
		 String url = feed.getImgUrl();
		 ImageView iv = (ImageView)vp.findViewById(R.id.adimg);
		 
		 m_imgWorker.loadImage("", url, iv);
		 iv.setTag(url );
		 // The recycled row may still hold a previous ad's video, so the panel is emptied and
		 // hidden before anything else.
		 ViewGroup videopanel = (ViewGroup)vp.findViewById(R.id.videopanel);
		 videopanel.setVisibility(View.INVISIBLE);
		 videopanel.removeAllViews();
		 
		 JuHeFeedAD jfeedad = (JuHeFeedAD) feed;
		 int ct = jfeedad.getCreativeType();
		 // creative type 4: video ad
		 if(ct  == 4 ){
			 View videoView = jfeedad.getVideoView();
			 if(videoView != null) {
				 // A View can have only one parent, and addView throws if it is still attached to
				 // another row, so it is detached first.
				 if(videoView.getParent() instanceof ViewGroup) {
					 ((ViewGroup)videoView.getParent()).removeView(videoView);
				 }
				 videopanel.addView(videoView);
				 videopanel.setVisibility(View.VISIBLE);
			 }
		 }
		 jfeedad.bindview(wadpanel , clickpanel, mcontext);
		 TextView adtitle = (TextView)vp.findViewById(R.id.sbtip);
		 // For app-download ads, builds an HTML line with app name, version and developer, plus
		 // three links that LinkMovementMethod makes tappable.
		 if(jfeedad.isDownloadApp()) {
			 adtitle.setVisibility(View.VISIBLE);
			 String s = "应用名称：" + jfeedad.getAppName()+"|应用版本：" + jfeedad.getAppVersion() + 
					 "|开发者：" + jfeedad.getDeveloperName() + "|<a href='" + jfeedad.getDescriptionUrl() + "'>功能</a>"
					 		+ "|<a href='" + jfeedad.getPermissionsUrl()+ "'>权限</a>|<a href='" + jfeedad.getPrivacyUrl()+"'>隐私</a>"		;
			 adtitle.setText(Html.fromHtml(s) );
			 adtitle.setMovementMethod(LinkMovementMethod.getInstance());
			 
		 } else {
			  adtitle.setVisibility(View.GONE);
		 }
		 
		 
		 
		return vp;
	 }
	 /**
	  * Hands the position and the current list, ad items included, to LocalADMgr.
	  */
	 public int  getRealPos(int position) {
		return LocalADMgr.getInstance().getRealPos(m_listInfo, position);
	 }
}
