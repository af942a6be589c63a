/*
 * Adapts a content item's comments to a ListView: regular comments in m_listInfo, mixed with
 * feed-ad entries that LocalADMgr injects, appear in reverse list order, and hot comments in
 * m_hotlistInfo come after them. The owner sets the content with setPic, setVideo or setMusic and
 * the total with setTotalNum, then loads rows with addItemTop, addItemLast or addItemHot and calls
 * notifyDataSetChanged itself, because those loaders don't. getView sends ad rows to getAdView and
 * fills comment rows. Shared listeners read the CommentInfo from the clicked view's tag to open
 * profiles, forward replies, post likes through CommentLikeMgr, or open CommentMoreDialog, whose
 * delete path removes the row.
 */
package com.zenbedor.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	Activity mContext;
	/**
	 * Regular comments plus injected ad entries. The last element is shown at position 0, and each
	 * non-ad element gets its floor number from setCommentIndex.
	 */
	private LinkedList<CommentInfo> m_listInfo;
	/**
	 * Hot comments, shown at positions from m_listInfo.size() onward, in list order.
	 */
	private LinkedList<CommentInfo> m_hotlistInfo;

	/**
	 * The commented pic, video or music. Its type (1, 2 or 3) selects the poster id, the like
	 * calls and the delete type string.
	 */
	FollowItem contentitem;
	ImageWorker m_imgWorker;
	/**
	 * Total comment count that floor numbers count down from. It must be set before addItemLast,
	 * because setCommentIndex reads it at that moment.
	 */
	int totalnum;
	public CommentListAdapter(Activity context,CommentMoreDialog.commentdelegate d){
		mContext = context;
		m_listInfo = new LinkedList<CommentInfo>();
		m_hotlistInfo = new LinkedList<CommentInfo>();
		m_imgWorker = new ImageWorker(context, 100, 100);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		delegate = d;
	}
	public void setPic(PicItem item)
	{
		contentitem = item;
	}
	public void setVideo(VideoItem item)
	{
		contentitem = item;
	}
	public void setMusic(MusicItem item)
	{
		contentitem = item;
	}
	public void setTotalNum(int num)
	{
		totalnum = num;
	}
	/**
	 * Rows with view type 1 are ad entries. getViewTypeCount returns 2, so the ListView only
	 * recycles ad-layout views into getAdView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position) == 1)return  getAdView(position,convertView,parent);
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.piccomment_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.userpic);
			holder.imageView.setOnClickListener(clickListener);
			holder.contentView = (TextView)convertView.findViewById(R.id.contentview);
			holder.userView =  (TextView)convertView.findViewById(R.id.username);
			holder.likeView =  (TextView)convertView.findViewById(R.id.likeview);
			holder.likeView.setOnClickListener(clickListener);
			// Starts invisible, and nothing below makes it visible again.
			holder.replyView = convertView.findViewById(R.id.replyview);
			holder.replyView.setOnClickListener(clickListener);
			holder.replyView.setVisibility(View.INVISIBLE);
			holder.replycontent =  (TextView)convertView.findViewById(R.id.replycontent);
			holder.indexView =  (TextView)convertView.findViewById(R.id.indextip);
			holder.timeView =  (TextView)convertView.findViewById(R.id.uptime);
			convertView.setTag(holder);
			
		}
		TextView  emptytext = (TextView)convertView.findViewById(R.id.empty_text);
		View layer = convertView.findViewById(R.id.comment_layer);
		// With no regular comments, getCount reports one row, and that row only shows the empty
		// text.
		if(m_listInfo.size() == 0)
		{
			emptytext.setVisibility(View.VISIBLE);
			layer.setVisibility(View.GONE);
		}
		else
		{
			CommentInfo item;
			boolean bhot = false;
			boolean bfirsthot = false;
			// Example: with 5 regular and 2 hot comments, position 6 gives poshot 1 (a hot row),
			// and position 0 gives index 4, the last regular element.
			if(m_listInfo.size() <= position)
			{
				int poshot = position - m_listInfo.size();
				item = m_hotlistInfo.get(poshot);
				bhot = true;
				if(poshot == 0)bfirsthot = true;
			}
			else{
				int pos = (m_listInfo.size() - position - 1);
				item = m_listInfo.get(pos);
			}
			emptytext.setVisibility(View.INVISIBLE);
			layer.setVisibility(View.VISIBLE);
			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.userView.setText(item.username);
			holder.contentView.setTag(item);
			TextView lzview = (TextView)convertView.findViewById(R.id.userlz);
			// targetid stays 0 for any other content type.
			int targetid = 0;
			if(contentitem.type == 1)
				targetid = ((PicItem)contentitem).userid;
			else if(contentitem.type == 2)
				targetid = ((VideoItem)contentitem).uid;
			else if(contentitem.type == 3)
				targetid = ((MusicItem)contentitem).uid;
			// Shows the poster marker when the commenter's uid, parsed by String2Int with fallback
			// 0, matches the content's poster id.
			if(contentitem != null && StringUtils.String2Int(item.uid, 0) == targetid)
				lzview.setVisibility(View.VISIBLE);
			else
				lzview.setVisibility(View.GONE);
			if (item.replyid != 0) {
				holder.replycontent.setVisibility(View.VISIBLE);
				String nickname = item.replyusername;
				String content = item.replycontent;
				holder.replycontent.setText(nickname + " 说：" + content);
			} else {
				holder.replycontent.setVisibility(View.GONE);
			}
			// Admin viewers see the uid appended to the name, replacing the name set above.
			if(ModMgr.getUserMgr().getAdminType() > 0)
				holder.userView.setText(item.username+"_"+item.uid);
			holder.timeView.setText(item.commenttime);
			// Only comments with mentions get clickable spans. The rest get plain text.
			if (item.mention != null && item.mention.size() > 0) {
				setContentText(holder.contentView, item);
			} else {
				holder.contentView.setText(item.content);
			}
			View panel = convertView.findViewById(R.id.contentpanel);
			// The long-click handler reads the comment from this tag.
			panel.setOnLongClickListener(longClickListener);
			panel.setTag(item);
			
			// The like state is looked up in the CommentLikeMgr set that matches the content type.
			if((contentitem.type == 1 && CommentLikeMgr.getInst().isPicCommentLiked(item.rid))
			 ||(contentitem.type == 2 && CommentLikeMgr.getInst().isAnimCommentLiked(item.rid))
			 ||(contentitem.type == 3 && CommentLikeMgr.getInst().isMusicCommentLiked(item.rid)))
			{
				Drawable drawable= parent.getContext().getResources().getDrawable(R.drawable.like_select);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// first or the icon has zero size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.likeView.setTextColor(0xffb70000);
				holder.likeView.setCompoundDrawables(drawable, null, null, null);
			}
			else
			{
				Drawable drawable= parent.getContext().getResources().getDrawable(R.drawable.like);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.likeView.setTextColor(0xff212121);
				holder.likeView.setCompoundDrawables(drawable, null, null, null);
			}
			
			holder.imageView.setTag(item);
			// A zero count shows only the icon, and any other count shows a leading space then the
			// number.
			if(item.favnum == 0)
				holder.likeView.setText("");
			else
				holder.likeView.setText(" "+item.favnum);
			holder.likeView.setTag(item);
			holder.replyView.setTag(item);
			View sepline = convertView.findViewById(R.id.sepline);
			// Reset for every row, because views are recycled. Only the first hot row shows the
			// separator.
			sepline.setVisibility(View.GONE);
			if(bhot)
			{
				holder.indexView.setText("顶楼");
				holder.indexView.setTextColor(0xff4ba7f6);
				if(bfirsthot)
					sepline.setVisibility(View.VISIBLE);
			}
			else{
				// When totalnum is 0, the floor text is left as it was.
				if(totalnum != 0)
					holder.indexView.setText(item.index+"楼");
				holder.indexView.setTextColor(0xff666666);
			}
			m_imgWorker.loadImage("", item.userface, holder.imageView);
		}
		
		
		return convertView;
	}
	void setContentText(TextView textview, CommentInfo item) {
		SpannableStringBuilder style = new SpannableStringBuilder(item.content);
		for (UserItem mentionuser : item.mention) {
			String findstr = "@" + mentionuser.name;
			int start = item.content.indexOf(findstr);
			while (start != -1) {
				int end = findstr.length() + start;
				MentionUserSpan item1 = new MentionUserSpan(mentionuser, new MentionUserSpan.OnUserClickListener() {
					@Override
					public void onUserClick(UserItem item) {
						SocialMgr.getInstance().showUserActivity(item, 2);
					}

				});
				style.setSpan(item1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching on from end moves past the current match, so the loop ends once
				// indexOf returns -1.
				start = item.content.indexOf(findstr, end);
			}
		}
		textview.setText(style);
		// Spans only receive taps when a LinkMovementMethod is set. The transparent highlight
		// keeps a tapped span from being tinted.
		textview.setMovementMethod(LinkMovementMethod.getInstance());
		textview.setHighlightColor(Color.TRANSPARENT);
	}

	OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			CommentInfo item = (CommentInfo) v.getTag();
			showCommentMoreDialog(item);
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.userpic) {
				CommentInfo item = (CommentInfo) v.getTag();    
				// Ad entries don't open a profile.
				if(item.feedad != null)return;
				// Builds the profile target from the comment's own fields, with the uid parsed
				// using fallback 0.
				UserItem user = new UserItem();
				user.id = StringUtils.String2Int(item.uid, 0);
				user.upic = item.userface;
				user.name = item.username;
				SocialMgr.getInstance().showUserActivity(user);
			}
			else if(v.getId() == R.id.replyview){
				CommentInfo item = (CommentInfo) v.getTag();
				if (delegate != null) {
					delegate.replyComment(item);
				}
			}
			else if(v.getId() == R.id.likeview){
				CommentInfo item = (CommentInfo) v.getTag();
				// Taps on the viewer's own comments are ignored.
				if(ModMgr.getUserMgr().getUserID() == StringUtils.String2Int(item.uid, 0))return;
				if(contentitem.type == 1){
					
					if (!CommentLikeMgr.getInst().isPicCommentLiked(item.rid))
					{
						CommentLikeMgr.getInst().postPicCommentLike(item, ((PicItem)contentitem).id);
						// The count is raised locally so the refreshed row shows it at once,
						// without waiting for the server.
						item.favnum++;
						notifyDataSetChanged();
					}
					else {

						BaseToast.show("您已点过赞");
					}
				}
				else if(contentitem.type == 2) {
						if (!CommentLikeMgr.getInst().isAnimCommentLiked(item.rid)) {
							CommentLikeMgr.getInst().postAnimCommentLike(item, ((VideoItem) contentitem).id);
							item.favnum++;
							CommentLikeMgr.getInst().addAnimCommentLiked(item.rid);
							notifyDataSetChanged();
						} else {
							BaseToast.show("您已点过赞");
						}
				} else if(contentitem.type == 3) {
					if (!CommentLikeMgr.getInst().isMusicCommentLiked(item.rid)) {
						CommentLikeMgr.getInst().postMusicCommentLike(item, ((MusicItem)contentitem).id);
						item.favnum++;
						CommentLikeMgr.getInst().addMusicCommentLiked(item.rid);
						notifyDataSetChanged();
					} else {
						BaseToast.show("您已点过赞");
					}
				}

			}
		}
	};
	boolean bdeleting;
	/**
	 * Passed to CommentMoreDialog. Replies go on to the outer delegate, while deletes are handled
	 * here and remove the row once they succeed.
	 */
	CommentMoreDialog.commentdelegate commdelegate = new CommentMoreDialog.commentdelegate() {

		@Override
		public void replyComment(CommentInfo item) {

			if (delegate != null) {
				delegate.replyComment(item);
			}

		}

		@Override
		public void deleteComment(final CommentInfo item) {
			
			// bdeleting allows one delete request at a time. The result callback clears it,
			// whatever the result.
			if(bdeleting)
			{
				BaseToast.show("正在删除,请稍后");
				return;
			}
			bdeleting = true;
			int id = 0;
			String type = null;
			if(contentitem.type == 1)
			{
				id = ((PicItem)contentitem).id;
				type = "pic";
			}
			else if(contentitem.type == 2)
			{
				id = ((VideoItem)contentitem).id;
				type = "anim";
			}
			else if(contentitem.type == 3)
			{
				id = ((MusicItem)contentitem).id;
				type = "music";
			}
			else return;
			CommentLikeMgr.getInst().deleteComment(item, type, id,
					new ResultDelegate() {

						@Override
						public void onResult(boolean result) {
							bdeleting = false;
							if(result)RemoveItem(item);
						}

					});
			
		}

	};

	/**
	 * Ad clicks are handled only for views tagged with a CommonItem that carries a feedad. Other
	 * taps are ignored.
	 */
	OnClickListener onadclick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
				Object tag = v.getTag();
				if(tag == null || tag instanceof CommonItem == false)return;
				CommonItem item = (CommonItem)v.getTag();
				if(item.feedad != null)
				{
					LocalADMgr.getInstance().doADClick(item, v);
				}
		}
	};
	 
	
	/**
	 * Appends the rows, lets LocalADMgr insert ad entries into the whole list at its configured
	 * interval, then renumbers floors.
	 */
	public void addItemLast(List<CommentInfo> listinfo)
	{
		m_listInfo.addAll(listinfo);
		if(LocalADMgr.getInstance().shouldShowCommentAD())
		LocalADMgr.getInstance().addFeedToCommentList(m_listInfo, CommentInfo.class, LocalADMgr.getInstance().getCommentAdInter());
		setCommentIndex();
	}
	/**
	 * Numbers non-ad entries in list order, counting down from totalnum. Example: totalnum 10 and
	 * [A, ad, B, C] give A=10, B=9, C=8, and ads are skipped.
	 */
	void setCommentIndex()
	{
		int commentcount = 0;
		for(int i = 0 ; i < m_listInfo.size(); i++)
		{
			CommentInfo info = m_listInfo.get(i);
			if(info.feedad != null)continue;
			
			info.index = totalnum - commentcount;
			commentcount++;
		}
	}
	/**
	 * Replaces the regular comments rather than prepending them. Hot comments are kept.
	 */
	public void addItemTop(List<CommentInfo> listinfo)
	{
		m_listInfo.clear();
		addItemLast(listinfo);
	}
	public void addItemHot(List<CommentInfo> listinfo)
	{
		m_hotlistInfo.clear();
		m_hotlistInfo.addAll(listinfo);
	}
	public void clearItem()
	{
		m_listInfo.clear();
		m_hotlistInfo.clear();
		notifyDataSetChanged();
	}
	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Indexes m_listInfo by raw position, without the reversal that getView applies.
	 */
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	public int getCount() {
		// The single row reserved for the empty-state text.
		if(m_listInfo.size() == 0)return 1;
		return (m_listInfo.size() + m_hotlistInfo.size());
	}
	public int getViewTypeCount() {
		return 2;
	}
	public int getItemViewType(int position) {
		// Hot rows and the empty row always use the comment layout.
		if(m_listInfo.size() <= position)return 0;
		int pos = (m_listInfo.size() - position - 1);
		CommentInfo item = m_listInfo.get(pos);
		if(item.feedad != null)return 1;
		return 0;
	}
	class ViewHolder {
		
		
        ImageView imageView;
        ImageView picView;
        View replyView;
        TextView contentView;
        TextView userView;
        TextView likeView;
        TextView timeView;
        TextView replycontent;
        TextView indexView;
    }
	
	 public List<CommentInfo> getList()
     {
    	 return m_listInfo;
     }
	CommentMoreDialog.commentdelegate delegate;

	/**
	 * The delete button is kept when a logged-in viewer is the content poster or the comment
	 * author, or when the admin type is 2. Any other viewer gets the dialog without it.
	 */
	void showCommentMoreDialog(CommentInfo item)
	{
		CommentMoreDialog dialog = new CommentMoreDialog(mContext);
		
		int userid = ModMgr.getUserMgr().getUserID();
		int poster = 0;
		if(contentitem.type == 1)
		{
			poster = ((PicItem)contentitem).userid;
			dialog.setComment("pic",item, commdelegate);
		}
		else if(contentitem.type == 2)
		{
			dialog.setComment("anim",item, commdelegate);
			poster = ((VideoItem)contentitem).uid;
		}
		else if(contentitem.type == 3)
		{
			dialog.setComment("music",item, commdelegate);
			poster = ((MusicItem)contentitem).uid;
		}
		if(ModMgr.getUserMgr().isLogin() && (poster == userid || (StringUtils.String2Int(item.uid, 0) == userid)))dialog.show();
		else
		{
			if(ModMgr.getUserMgr().getAdminType() == 2){
				dialog.show();
			}
			else {
				dialog.hidedeletebtn();
				dialog.show();
			}
		}
	}
	/**
	 * When ads are shown, every ad entry is stripped, the comment removed and ads re-inserted, so
	 * the ad spacing matches the shorter list. Floor numbers are not recomputed.
	 */
	void RemoveItem(CommentInfo item)
	{
		if(LocalADMgr.getInstance().shouldShowCommentAD()) {
			Iterator<CommentInfo> iter = m_listInfo.iterator();
			while (iter.hasNext()) {
				CommentInfo itemm = iter.next();
				if (itemm.feedad != null) {
					iter.remove();
				}
			}
			m_listInfo.remove(item);
			if(LocalADMgr.getInstance().shouldShowCommentAD())
				LocalADMgr.getInstance().addFeedToCommentList(m_listInfo, CommentInfo.class, LocalADMgr.getInstance().getCommentAdInter());
			notifyDataSetChanged();
		}
		else {
			m_listInfo.remove(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * Binds an ad entry. The position maps to m_listInfo in the same reversed way as in getView.
	 */
	View getAdView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_ad_list_item, null);
			if(DeviceInfo.WIDTH != 0)
			{
				View piclist = convertView.findViewById(R.id.piclist);

				// Example: at a density where dip2px(75) is 225 and dip2px(10) is 30, a width of
				// 1080 gives 855, then 855/3*2/3 is 190 in integer steps, so the image-row height
				// is 220.
				int width = DeviceInfo.WIDTH - ScreenUtility.dip2px(75);
				int height = width / 3 * 2 / 3 + ScreenUtility.dip2px(10);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) piclist.getLayoutParams();
				param.height = height;
				piclist.setLayoutParams(param);
			}

		}
		
		int pos = (m_listInfo.size() - position - 1);
		CommentInfo commentinfo = m_listInfo.get(pos);
		if(commentinfo.feedad == null)return convertView;
		FeedAD item = (FeedAD)commentinfo.feedad;
		// Type 5 ads are rendered entirely by renderJuheAd, and the view it returns replaces
		// convertView.
		if(item.getADType() == 5)//聚合广告
		{
			return  renderJuheAd(item,(ViewGroup) convertView);
		}

		ImageView iconimg = (ImageView) convertView.findViewById(com.kwad.sdk.R.id.icon);
		TextView titleview = (TextView)convertView.findViewById(com.kwad.sdk.R.id.title);
		TextView descview = (TextView)convertView.findViewById(R.id.contentview);
		iconimg.setTag(item.getIconUrl());
		m_imgWorker.loadImage("", item.getIconUrl(), iconimg);
		titleview.setText(item.getTitle());
		descview.setText(item.getDesc());

		ViewGroup adview = (ViewGroup) convertView;
		View clickpanel = convertView.findViewById(R.id.clickview);
		// The source is set before onShow so the show is recorded under the comment feed.
		item.source = UmengEventTracker.FEEDCOMMENT;
			item.onShow(adview,clickpanel);
		if(item.getADType() == 1 || item.getADType() == 2)
		{
			setSingleImageAdView(item,adview);
			adview.setOnClickListener(onadclick);
			// onadclick reads this tag to find the ad.
			adview.setTag(commentinfo);
		}
		else if(item.getADType() == 3) {
			// Image modes 2 and 3 and unknown modes use a single image, mode 4 uses three images,
			// and mode 5 uses the ad's video view. Ad types other than 1, 2 and 3 only get icon,
			// title and description filled in.
			switch (item.getImageMode()) {
				case 2:
				case 3:
					setSingleImageAdView(item, adview);
					break;
				case 4:
					setImageGroupAdView(item, adview);
					break;
				case 5:
					setVideoAdView(item, adview);
					break;
				default:
					setSingleImageAdView(item, adview);
					break;
			}
		}
		return convertView;
	}
	/**
	 * Shows only the single picture, and empties the video panel left over from a recycled row.
	 */
	void setSingleImageAdView(FeedAD item,ViewGroup adview)
	{
		View picview = adview.findViewById(R.id.picview);
		View piclist = adview.findViewById(R.id.piclist);
		ViewGroup videopanel = (ViewGroup) adview.findViewById(R.id.videopanel);
		picview.setVisibility(View.VISIBLE);
		piclist.setVisibility(View.GONE);
		videopanel.setVisibility(View.GONE);
		videopanel.removeAllViews();
		picview.setTag(item.getImgUrl());
		m_imgWorker.loadImage("", item.getImgUrl(), (ImageView)picview);
	}
	void setImageGroupAdView(FeedAD item,ViewGroup adview)
	{
		View picview = adview.findViewById(R.id.picview);
		ViewGroup piclist = (ViewGroup)adview.findViewById(R.id.piclist);
		ViewGroup videopanel = (ViewGroup) adview.findViewById(R.id.videopanel);
		picview.setVisibility(View.GONE);
		piclist.setVisibility(View.VISIBLE);
		videopanel.setVisibility(View.GONE);
		videopanel.removeAllViews();
		
		ImageView picview1 = (ImageView) piclist.findViewById(R.id.picview1);
		ImageView picview2 = (ImageView) piclist.findViewById(R.id.picview2);
		ImageView picview3 = (ImageView) piclist.findViewById(R.id.picview3);
		ArrayList<String> imglist = item.getImgUrls();
		// With fewer than three URLs the three image views are left as they were.
		if(imglist.size()<3)return;
		picview1.setTag(imglist.get(0));
		m_imgWorker.loadImage("",imglist.get(0), picview1);
		picview2.setTag(imglist.get(1));
		m_imgWorker.loadImage("",imglist.get(1), picview2);
		picview3.setTag(imglist.get(2));
		m_imgWorker.loadImage("",imglist.get(2), picview3);

	}
	void setVideoAdView(FeedAD item,ViewGroup adview)
	{
		View picview = adview.findViewById(R.id.picview);
		View piclist = adview.findViewById(R.id.piclist);
		ViewGroup videopanel = (ViewGroup) adview.findViewById(R.id.videopanel);
		picview.setVisibility(View.GONE);
		piclist.setVisibility(View.GONE);
		videopanel.setVisibility(View.VISIBLE);
		// Clearing first leaves at most the current ad's view in the panel when a row is reused.
		videopanel.removeAllViews();

		View  videoview = item.getAdView();
		if(videoview != null)
		{
			// Width is 200dp, or the screen width minus 75dp when known, with a 16:9 height.
			// Example: width 855 gives 855*9/16 = 480.
			int width = ScreenUtility.dip2px(200);
			if(DeviceInfo.WIDTH > 0)width = DeviceInfo.WIDTH - ScreenUtility.dip2px(75);
			int height = width * 9/16;
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
			videoview.setLayoutParams(param);
			videopanel.addView(videoview);
		}

	}
	/**
	 * Fills the shared ad layout with the text, icon and picture, with the image group and video
	 * hidden, then hands it to the JuHeFeedAD to bind. Its return value is the row shown.
	 */
	View  renderJuheAd(FeedAD ad,ViewGroup adview)
	{
		ad.source = UmengEventTracker.FEEDCOMMENT;
		View piclist = adview.findViewById(R.id.piclist);
		ViewGroup videopanel = (ViewGroup) adview.findViewById(R.id.videopanel);
		piclist.setVisibility(View.GONE);
		videopanel.setVisibility(View.GONE);
		videopanel.removeAllViews();

		TextView titleview = (TextView) adview.findViewById(com.kwad.sdk.R.id.title);
		titleview.setText(ad.getTitle());
		TextView descview = (TextView) adview.findViewById(R.id.contentview);
		descview.setText(ad.getDesc());

		ImageView iconimg = (ImageView) adview.findViewById(com.kwad.sdk.R.id.icon);
		iconimg.setTag(ad.getIconUrl());
		m_imgWorker.loadImage("", ad.getIconUrl(), iconimg);

		ImageView picview = (ImageView) adview.findViewById(R.id.picview);
		m_imgWorker.loadImage("", ad.getImgUrl(), picview);
		picview.setVisibility(View.VISIBLE);

		return  ((JuHeFeedAD)ad).bindview(adview,adview.findViewById(R.id.clickview),mContext);
	}
	
}
