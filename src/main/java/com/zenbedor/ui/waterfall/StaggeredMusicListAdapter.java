/*
 * Supplies the rows of an Android list that shows songs, feed ads placed among them, and an
 * optional header of up to four music lists or chat roles. getView first asks getItemViewType
 * which of three row kinds a position is. It then hands off to the header, ad or song builder,
 * shifting the position by one whenever hasTopRow is true. Song rows store their MusicItem in each
 * button's tag, and one shared click listener reads those tags to like, download, store, share,
 * delete or open screens. The row matching the playing song expands to show actions and a comment
 * marquee, and fetchhotcomment loads its comments on demand and refreshes the list when they
 * arrive.
 */
package com.zenbedor.ui.waterfall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.MarqueeView;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.mod.role.RoleItem;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.DownMusicMgr;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.MusicListDetailFragment;
import com.zenbedor.ui.music.MusicListMgr;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.role.RoleChatActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Rows come from m_listInfo, which mixes music items and feed-ad items. When m_musiclistarr (or
 * else m_rolelist) is non-empty, one extra header row sits at position 0, so every data row is
 * shifted down by one.
 */
public class StaggeredMusicListAdapter extends BaseAdapter {

	static final int COMIC_INTER = 10;
	static final double COMIC_WH_RADIO = 1;
	/**
	 * View type codes returned by getItemViewType. The header code is TYPE_AD+1, i.e. 2, so with
	 * getViewTypeCount returning 3 the codes stay within 0 to 2, the range BaseAdapter requires
	 * for view recycling.
	 */
	private static final int TYPE_DATA = 0;
	private static final int TYPE_AD = 1;
	private static final int TYPE_AD_TT = TYPE_AD;
	private static final int TYPE_AD_GDT = 2;
	private static final int TYPE_AD_JH = 2;
	private static final int TYPE_AD_BD = 2;
	private static final int TYPE_MUSICLIST = TYPE_AD+1;
	/**
	 * Activity used for resources, starting activities, permission checks and the Juhe ad binding.
	 */
	Activity mcontent;
	/**
	 * Song rows and ad rows together; an entry counts as an ad when its feedad is non-null.
	 */
	private LinkedList<MusicItem> m_listInfo;
	private LinkedList<MusicList> m_musiclistarr;
	private LinkedList<RoleItem> m_rolelist;
	private MusicList musiclist;
	boolean bzone;
	/**
	 * Number of columns assumed for the header panels when sizing their cover images.
	 */
	private int NumInRow=4;
	public boolean bdeleteshow;
	/**
	 * Last item passed to fetchhotcomment. Repeat calls for the same instance are ignored, and
	 * only a response for this item triggers a refresh.
	 */
	MusicItem requestmusicitem;
	RequestDispatcher m_commentdispatcher;
    /**
     * Created in the constructor with 200, 200 and the listdefault loading image, and shared by
     * all three row kinds.
     */
    ImageWorker m_imgWorker ;
    ImageWorker getImageWorker(){
    	return  m_imgWorker;
    }
	public StaggeredMusicListAdapter(Activity activity) {
		mcontent = activity;
		m_listInfo = new LinkedList<MusicItem>();
		m_musiclistarr  = new LinkedList<MusicList>();
		m_rolelist = new LinkedList<RoleItem>();
	    m_imgWorker = new ImageWorker(activity, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.listdefault);
	}

	public void setDeleteEnable() {
		bdeleteshow = true;
	}

	/**
	 * Counts entries of m_listInfo, ads included; the header row is never counted here.
	 */
	public int getMusicCount() {
		if (m_listInfo != null)
			return m_listInfo.size();
		return 0;
	}

	public void setFromMusicList(MusicList list) {
		musiclist = list;
	}

	/**
	 * position is already an index into m_listInfo because getView removes the header offset, so
	 * the index label reads 1 for the first data entry. Ad type 5 goes through renderJuheAd, whose
	 * returned view replaces the recycled one. Types 1, 2 and 3 share renderTTAd, and any other
	 * type gets only the index text.
	 */
	View getADView(int position, View convertView, ViewGroup parent) {
		View convertView2 = convertView;
		if (convertView2 == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView2 = inflater.inflate(R.layout.musiclistad_item, null);
		}
		MusicItem mitem = m_listInfo.get(position);
		FeedAD ad = (FeedAD) mitem.feedad;
		TextView tv = (TextView) convertView2.findViewById(R.id.index);
		tv.setText("" + (position + 1));
		if (ad.getADType() == 5) {
			convertView2 = renderJuheAd(ad, (ViewGroup) convertView2);
		} else if (ad.getADType() == 3) {
			renderTTAd(ad, (ViewGroup) convertView2);
		} else if (ad.getADType() == 2) {
			renderTTAd(ad, (ViewGroup) convertView2);
		} else if (ad.getADType() == 1) {
			renderTTAd(ad, (ViewGroup) convertView2);
		}
		return convertView2;
	}

	/**
	 * Calls onShow with the whole row and its click panel before filling the description, title
	 * and image. The image view's tag is set to the URL after loadImage.
	 */
	void renderTTAd(FeedAD ad, ViewGroup vp) {
		ViewGroup imagepanel = (ViewGroup) vp.findViewById(R.id.clickpanel);
		ad.onShow(vp, imagepanel);
		TextView view = (TextView) vp.findViewById(R.id.desview);
		view.setText(ad.getDesc());
		view = (TextView) vp.findViewById(R.id.adtitle);
		view.setText(ad.getTitle());
		ImageView iview = (ImageView) vp.findViewById(R.id.adimg);
		m_imgWorker.loadImage("", ad.getImgUrl(), iview);
		iview.setTag(ad.getImgUrl());
	}

	/**
	 * Fills the same fields as renderTTAd and then casts to JuHeFeedAD, so type 5 ads must be of
	 * that class. The result of bindview is what getADView returns as the row.
	 */
	View renderJuheAd(FeedAD ad, ViewGroup vp) {
		ViewGroup imagepanel = (ViewGroup) vp.findViewById(R.id.clickpanel);
		TextView view = (TextView) vp.findViewById(R.id.desview);
		view.setText(ad.getDesc());
		view = (TextView) vp.findViewById(R.id.adtitle);
		view.setText(ad.getTitle());
		ImageView iview = (ImageView) vp.findViewById(R.id.adimg);
		m_imgWorker.loadImage("", ad.getImgUrl(), iview);
		iview.setTag(ad.getImgUrl());
		return ((JuHeFeedAD) ad).bindview(vp, imagepanel, mcontent);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Position 0 is the header whenever hasTopRow holds, and other positions are shifted down by
	 * one before indexing m_listInfo. An entry with a non-null feedad is an ad row; otherwise it
	 * is a song row.
	 */
	@Override
	public int getItemViewType(int position) {
		if(hasTopRow())
		{
			if(position==0)
				return TYPE_MUSICLIST;
			position--;
		}
		MusicItem data = m_listInfo.get(position);
		if (data.feedad == null)
			return TYPE_DATA;
		FeedAD feedad = (FeedAD) data.feedad;
		if (feedad != null)
			return TYPE_AD;
		return TYPE_DATA;
	}

	/**
	 * Caches a song row's subviews. It is created once per inflated musiclist_item view and stored
	 * as that view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView indexView;
		TextView desView;
		TextView userName;
		TextView rankView;
		View commentView;
		ImageView playView;
		TextView likeView;
		TextView downView, storeView, ringView, relateView;

		TextView durView;
		ImageView delView;
	}
	
	/**
	 * Fills four fixed panels. Music lists take priority, roles fill the panels only when there
	 * are no music lists, and leftover panels are hidden with GONE. Each visible panel's tag
	 * carries its MusicList or RoleItem for the click listener.
	 */
	View getMusicListView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.topmusiclistview, null);
		}
		int listId[]={R.id.list1,R.id.list2,R.id.list3,R.id.list4};
		int imgId[]={R.id.image1,R.id.image2,R.id.image3,R.id.image4};
		int nameId[]={R.id.name1,R.id.name2,R.id.name3,R.id.name4};
		int rankId[]={R.id.rank1,R.id.rank2,R.id.rank3,R.id.rank4};
		for (int i = 0; i < 4; i++) {
			View listpanel=convertView.findViewById(listId[i]);
			listpanel.setOnClickListener(onclick);
			TextView nameView =(TextView)listpanel.findViewById(nameId[i]);
			TextView rankView=(TextView)listpanel.findViewById(rankId[i]);
			// Side of each square cover: screen width minus five 10dp gaps, split four ways. For
			// example, a width of 1080 with 10dp = 30px gives (1080 - 150) / 4 = 232 in integer
			// division.
			int size=(DeviceInfo.WIDTH- (NumInRow+1) * ScreenUtility.dip2px(10))/NumInRow;
			ImageView imageView=(ImageView)listpanel.findViewById(imgId[i]);
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(size,size);//宽高
			relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imageView.setLayoutParams(relativeParams);
			if(m_musiclistarr.size()>i)
			{
				MusicList list=m_musiclistarr.get(i);
				listpanel.setTag(list);
				listpanel.setVisibility(View.VISIBLE);
				nameView.setText(list.title);
				// Play counts of 100 or less hide the label. Counts above 10000 are shown in units
				// of ten thousand with integer division, so 25000 reads "2w" while 5000 reads
				// "5000".
				if(list.totalplay>100)
				{
					String txt=""+list.totalplay;
					if(list.totalplay>10000)
						txt=""+list.totalplay/10000+"w";
					rankView.setText(txt);
					rankView.setVisibility(View.VISIBLE);
				}
				else
				{
					rankView.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(list.cover))
					m_imgWorker.loadImage("", list.cover, imageView);
			}
			else if(m_musiclistarr.isEmpty() && m_rolelist.size()>i)
			{
				// Without music lists the same four panels show the chat roles.
				RoleItem role=m_rolelist.get(i);
				listpanel.setTag(role);
				listpanel.setVisibility(View.VISIBLE);
				nameView.setText(role.strname);
				rankView.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(role.coverurl))
					m_imgWorker.loadImage("", role.coverurl, imageView);
			}
			else
			{
				listpanel.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is computed on the raw position, before the header offset is removed below.
		int type =getItemViewType(position);
		if(type==TYPE_MUSICLIST)
		{
			return getMusicListView(position, convertView, parent);
		}
		// From here position indexes m_listInfo, so the ad builder and the index label both use
		// the shifted value.
		if(hasTopRow())
		{
			position--;
		}
		if (type == TYPE_AD) {
			return getADView(position, convertView, parent);
		}
		final MusicItem item = m_listInfo.get(position);
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.musiclist_item, null);
			ViewHolder holder = new ViewHolder();
			holder.indexView = (TextView) convertView.findViewById(R.id.index);
			holder.desView = (TextView) convertView.findViewById(R.id.desview);
			holder.userName = (TextView) convertView
					.findViewById(R.id.username);
			holder.durView = (TextView) convertView.findViewById(R.id.dur);

			holder.rankView = (TextView) convertView.findViewById(R.id.rank);
			holder.playView = (ImageView) convertView.findViewById(R.id.play);
			holder.likeView = (TextView) convertView
					.findViewById(R.id.likeview);
			holder.likeView.setOnClickListener(onclick);
			holder.downView = (TextView) convertView
					.findViewById(R.id.downview);
			holder.downView.setOnClickListener(onclick);
			holder.storeView = (TextView) convertView
					.findViewById(R.id.storeview);
			holder.storeView.setOnClickListener(onclick);
			holder.delView = (ImageView) convertView.findViewById(R.id.delete);
			holder.delView.setOnClickListener(onclick);
			holder.ringView = (TextView) convertView
					.findViewById(R.id.ringview);
			holder.ringView.setOnClickListener(onclick);
			holder.relateView = (TextView) convertView
					.findViewById(R.id.relatesheet);
			holder.relateView.setOnClickListener(onclick);
			holder.commentView = convertView.findViewById(R.id.commentpanel);
			holder.commentView.setOnClickListener(onclick);
			// Tagging the holder lets later calls reuse it. The item tags on the buttons are set
			// again below on every bind, because recycled rows show different songs.
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.indexView.setText("" + (position + 1));
		holder.userName.setText(item.uname);
		StringBuilder strbuf = new StringBuilder();
		// Admin type 2 sees the song id placed before the description.
		if (ModMgr.getUserMgr().getAdminType() == 2) {
			strbuf.append("" + item.id);
		}
		strbuf.append("『").append(item.name).append("』").append(item.description);
		holder.desView.setText(strbuf.toString());
		if (item.duration > 0) {
			holder.durView.setVisibility(View.VISIBLE);
			StringBuilder strbuffer = new StringBuilder();
			strbuffer.append("时长:");
			// Under an hour shows mm:ss, so 125 seconds gives "02:05". Otherwise it shows h:mm:ss:
			// 3725 gives 3725/3600 = 1, then 125/60 = 2 and 125%60 = 5, so "1:02:05". A duration
			// of 0 or less hides the label but keeps its space.
			if (item.duration < 3600) {
				strbuffer.append(String.format("%02d", item.duration / 60));
				strbuffer.append(":");
				strbuffer.append(String.format("%02d", item.duration % 60));
			} else {
				strbuffer.append(String.format("%d", item.duration / 3600));
				strbuffer.append(":");
				strbuffer.append(String.format("%02d",
						(item.duration % 3600) / 60));
				strbuffer.append(":");
				strbuffer
						.append(String.format("%02d", (item.duration % 3600) % 60));
			}
			holder.durView.setText(strbuffer.toString());
		} else {
			holder.durView.setVisibility(View.INVISIBLE);
		}
		holder.likeView.setTag(item);
		holder.downView.setTag(item);
		holder.storeView.setTag(item);
		holder.ringView.setTag(item);
		if (bdeleteshow) {
			holder.delView.setVisibility(View.VISIBLE);
			holder.delView.setTag(item);
		} else
			holder.delView.setVisibility(View.GONE);
		// Songs are matched to the playing item by id, not by identity. Only that row gets the red
		// text, the play icon and the action panel.
		MusicItem playItem = MusicControl.getInstance().getPlayMusic();
		View playpanel = convertView.findViewById(R.id.playpanel);
		if (playItem != null && playItem.id == item.id) {
			holder.indexView.setVisibility(View.INVISIBLE);
			holder.playView.setVisibility(View.VISIBLE);
			holder.desView.setTextColor(Color.RED);
			holder.playView.setImageResource(R.drawable.listplay);
			playpanel.setVisibility(View.VISIBLE);
			if (MusicLikeMgr.getInst().isMusicLiked(item)) {
				holder.likeView.setText("已喜欢");

				Drawable drawable = mcontent.getResources().getDrawable(
						R.drawable.fav_mark_sel);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.likeView.setCompoundDrawables(drawable, null, null, null);
			} else {
				holder.likeView.setText("喜欢");
				Drawable drawable = mcontent.getResources().getDrawable(
						R.drawable.fav_mark);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.likeView.setCompoundDrawables(drawable, null, null, null);
			}
			if (DownMusicMgr.getInst().isMusicDowned(item))
				holder.downView.setText("已下载");
			else
				holder.downView.setText("下载");
			// When comments exist, the marquee is fed their texts and is paused or resumed to
			// follow playback. Without comments the panel hides and a hot-comment request starts,
			// and its response refreshes the list.
			if (item.arrcomment != null && item.arrcomment.size() > 0) {
				holder.commentView.setVisibility(View.VISIBLE);
				MarqueeView marqueeView = (MarqueeView) holder.commentView
						.findViewById(R.id.commentscroll);
				List<String> info = new ArrayList<String>();
				for (CommentInfo commentinfo : item.arrcomment) {
					info.add(commentinfo.content);
				}
				marqueeView.setContent(info);
				if (!marqueeView.isMarquee()) {
					marqueeView.startMarquee();
				}
				if (MusicControl.getInstance().isPlaying())
					marqueeView.resume();
				else
					marqueeView.pause();
			} else {
				holder.commentView.setVisibility(View.GONE);
				fetchhotcomment(item);

			}
		} else {
			holder.desView.setTextColor(0xFF333333);
			holder.indexView.setVisibility(View.VISIBLE);
			holder.playView.setVisibility(View.INVISIBLE);
			playpanel.setVisibility(View.GONE);
			holder.commentView.setVisibility(View.GONE);
			MarqueeView marqueeView = (MarqueeView) holder.commentView
					.findViewById(R.id.commentscroll);
			// A recycled row may still be scrolling comments from when it showed the playing song,
			// so its marquee is stopped here.
			if (marqueeView.isMarquee()) {
				marqueeView.stopMarquee();
			}

		}
		View newpanel = convertView.findViewById(R.id.newtip);
		if (item.bnew) {
			newpanel.setVisibility(View.VISIBLE);
		} else
			newpanel.setVisibility(View.INVISIBLE);
		holder.rankView.setText(" " + item.prefer);

		return convertView;
	}

	/**
	 * Opens the poster's profile from a view tagged with a MusicItem. It does nothing while bzone
	 * is set through setzone.
	 */
	View.OnClickListener userFaceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.userface) {
				if (bzone)
					return;
				MusicItem item = (MusicItem) v.getTag();

				UserItem useritem = new UserItem();
				useritem.id = item.uid;
				useritem.upic = item.upic;
				useritem.name = item.uname;

				SocialMgr.getInstance().showUserActivity(useritem, 2);
			}

		}
	};

	public void setzone(boolean bzone) {
		this.bzone = bzone;
	}

	/**
	 * One listener serves every button in song rows and header panels and dispatches on view id.
	 * Each branch relies on the tag that getView or getMusicListView placed on the view.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.likeview) {
				MusicItem item = (MusicItem) v.getTag();
				// Toggles the like, then notifyDataSetChanged redraws the label and icon of the
				// playing row.
				if (MusicLikeMgr.getInst().isMusicLiked(item)) {
					MusicLikeMgr.getInst().removeLike(item);
				} else {
					MusicLikeMgr.getInst().addMusicLiked(item);
					BaseToast.show("喜欢歌曲可以在“我的-喜欢”中找到");
					if(musiclist!=null)
						UmengEventTracker.trackLikeMusicList(musiclist);
				}
				notifyDataSetChanged();
			} else if (v.getId() == R.id.downview) {
				// Without storage permission it only asks for it and returns, so the song is saved
				// only on a later tap.
				if(!AppInfo.hasStoragePermissions(mcontent))
				{
					AppInfo.requestStoragePermissions(mcontent);
					return;
				}
				MusicItem item = (MusicItem) v.getTag();
				DownMusicMgr.getInst().saveMusic(item,mcontent);
				if(musiclist!=null)
					UmengEventTracker.trackDownMusicList(musiclist);
			} else if (v.getId() == R.id.storeview) {
				MusicItem item = (MusicItem) v.getTag();
				MusicListMgr.getInst().showAddMusicView(mcontent, item,
						musiclist);
			} else if (v.getId() == R.id.delete) {
				// The item is held in delItem because the dialog's listener runs later and
				// receives no row data. Cancelling leaves delItem set until it is overwritten.
				MusicItem item = (MusicItem) v.getTag();
				delItem = item;
				AlertDialog dialog = new AlertDialog.Builder(
						MainActivity.getInstance()).setMessage("从列表中删除歌曲？")
						.setPositiveButton("确定", mLsn).setNegativeButton("取消", null)
						.show();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
			} else if (v.getId() == R.id.commentpanel) {
				Intent intent = new Intent(mcontent, MusicPlayActivity.class);
				intent.putExtra("comment", true);
				mcontent.startActivity(intent);
			} else if (v.getId() == R.id.ringview) {
				MusicItem item = (MusicItem) v.getTag();
				UmengShare.getInstance().shareMusic(mcontent, item);
			}else if (v.getId() == R.id.list1||
					v.getId() == R.id.list2||
					v.getId() == R.id.list3||
					v.getId() == R.id.list4) {
				// Header panels hold either a RoleItem or a MusicList, so the role case returns
				// before the MusicList cast.
				if(v.getTag() instanceof RoleItem){
					Intent intent = new Intent(mcontent, RoleChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("roleitem", (RoleItem)v.getTag());
					intent.putExtra("role", bundle);
					mcontent.startActivity(intent);
					return;
				}
				MusicList list = (MusicList)v.getTag();
				FragmentControl.getInstance().showMainFrag(
						MusicListDetailFragment.newInstance(list,"main"),
						"MusicListDetailFragment");
			}else if (v.getId() == R.id.relatesheet) {
				Intent intent = new Intent(mcontent, MusicPlayActivity.class);
				intent.putExtra("sheet", true);
				mcontent.startActivity(intent);
			}
		}

	};
	MusicItem delItem;
	/**
	 * Removes delItem only when setFromMusicList has supplied a source list, and then clears
	 * delItem. Without a source list, nothing is removed.
	 */
	DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (delItem != null && musiclist != null) {
				MusicListMgr.getInst().delMusicToList(musiclist, delItem);
				delItem = null;
			}
		}

	};

	/**
	 * Repeated calls for the same instance return early, so rebinding the playing row does not
	 * resend the request. A response is dropped if m_commentdispatcher is null, the content is
	 * empty or no comments came back. Comments are stored on the captured item even after a newer
	 * request has started. The page count is set and the list refreshed only if this is still the
	 * last requested item and it matches the playing song by id.
	 */
	public void fetchhotcomment(final MusicItem item) {
		if (item == requestmusicitem || item == null)
			return;
		requestmusicitem = item;
		// Each call replaces this field, so callbacks from earlier requests see the newest
		// dispatcher. The item check in the callback stops them from setting its page count.
		m_commentdispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.MUSIC_COMMENT, "hot_" + item.id,
				new GaoINet.Delegate() {

					@Override
					public void onGaoNetResponseComplete(String content) {
						if (m_commentdispatcher == null)
							return;
						if (TextUtils.isEmpty(content))
							return;
						CommentResponse response = RequestUtils
								.parseCommentJson(content);
						if (response.commentList.isEmpty())
							return;
						// Comments go onto the item captured when this request started, which
						// may no longer be the most recently requested one.
						item.arrcomment = new ArrayList<CommentInfo>();
						item.arrcomment.addAll(response.commentList);
						if (item != requestmusicitem)
							return;
						m_commentdispatcher
								.setTotalPage(response.iTotalPage);
						MusicItem item = MusicControl.getInstance()
								.getPlayMusic();
						if (requestmusicitem == null || item == null
								|| requestmusicitem.id != item.id)
							return;
						notifyDataSetChanged();
					}

				});
		m_commentdispatcher.refresh(true);

	}

	@Override
	public int getCount() {
		// The header row adds one to the count only when there are music lists or roles.
		if(hasTopRow())
		{
			return m_listInfo.size()+1;
		}
		return m_listInfo.size();
	}

	/**
	 * Returns null for the header row; otherwise it returns the shifted m_listInfo entry, which
	 * may be an ad item.
	 */
	@Override
	public Object getItem(int arg0) {
		if(hasTopRow())
		{
			if(arg0==0)
				return null;
			return m_listInfo.get(arg0-1);
		}
		return m_listInfo.get(arg0);
	}

	/**
	 * Subtracts 2 with a header and 1 without before LocalADMgr maps the position against
	 * m_listInfo. For example, pos 5 becomes 3 with a header and 4 without.
	 */
	public int getRealPos(int pos) {
		if(hasTopRow())
		{
			return LocalADMgr.getInstance().getRealPos(m_listInfo, pos-2);
		}
		return LocalADMgr.getInstance().getRealPos(m_listInfo, pos-1);
	}
	/**
	 * Copies only song entries, skipping ads, into a new list.
	 */
	public ArrayList<MusicItem> getMusicArr() {
		ArrayList<MusicItem> arr=new ArrayList<MusicItem>();
		for(MusicItem item:m_listInfo)
		{
			if(item.feedad==null)
				arr.add(item);
		}
		 return arr;
	}
	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Appends the new songs. When music-list ads are enabled, it then passes the whole list and
	 * the configured interval to LocalADMgr.
	 */
	public void addItemLast(List<MusicItem> listInfo) {
		m_listInfo.addAll(listInfo);
		if (LocalADMgr.getInstance().showMusicListAd())
			LocalADMgr.getInstance().addMusicListAD(m_listInfo,
					MusicItem.class, LocalADMgr.getInstance().getMusicListAdInter());
	}

	/**
	 * clearAll also empties the music lists and roles, so the header row disappears until
	 * addMusiclist or addRolelist is called again.
	 */
	public void addItemTop(List<MusicItem> arrListInfo) {
		clearAll();
		addItemLast(arrListInfo);
	}

	/**
	 * Replaces rather than appends. A non-empty list turns on the header row, which changes
	 * getCount and shifts every position.
	 */
	public void addMusiclist(List<MusicList> arg0) {
		m_musiclistarr.clear();
		m_musiclistarr.addAll(arg0);
	}
	/**
	 * Like the music lists, the roles replace any earlier ones and take the header row, which
	 * shows them only while there are no music lists.
	 */
	public void addRolelist(ArrayList<RoleItem> roles) {
		m_rolelist.clear();
		m_rolelist.addAll(roles);
	}

	/**
	 * Decides the one-row shift used by getCount, getItem, getItemViewType, getView and
	 * getRealPos.
	 */
	boolean hasTopRow() {
		return m_musiclistarr.size()>0 || m_rolelist.size()>0;
	}
	public void clearAll() {
		m_listInfo.clear();
		m_musiclistarr.clear();
		m_rolelist.clear();
	}

}
