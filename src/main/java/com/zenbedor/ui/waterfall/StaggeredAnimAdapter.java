/*
 * Binds a two-column staggered grid of video items mixed with feed ads. Items live in one
 * LinkedList: addItemLast appends a page and, when LocalADMgr enables anim feed ads, lets it
 * insert ad items at its interval; addItemTop clears the list first. getItemViewType sorts each
 * item into content, generic ad, or ad type 5, and getView inflates and fills the matching layout.
 * The avatar and delete views share one click listener, which reads the VideoItem kept in the
 * view's tag. A non-admin delete goes through a confirmation dialog whose listener acts on
 * delAnim, set just before the dialog is shown.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.LinkedList;
import java.util.List;

public class StaggeredAnimAdapter extends BaseAdapter {
	/**
	 * Three view types, matching getViewTypeCount, so recycled views are only handed back for
	 * items of the same type.
	 */
	private static final int TYPE_DATA = 0;
	private static final int TYPE_AD_V = 1;
	private static final int TYPE_AD_JH = 2;
	static final double COMIC_WH_RADIO = 0.85;
	static final int COMIC_INTER = 4;

	/**
	 * Upper bound on picture height relative to column width; a 522 px column gives at most 689 px
	 * (522 × 1.32, truncated).
	 */
	final double whradio = 1.32;

	private int NumInRow = 2;

	/**
	 * Defaults to the device width; setParentWidth only accepts positive values.
	 */
	public int pwidth = DeviceInfo.WIDTH;

	private LinkedList<VideoItem> m_listInfo;
	ImageWorker m_imgWorker;
	Activity mContext;
	/**
	 * When true, avatar clicks do nothing.
	 */
	boolean bzone;

	public StaggeredAnimAdapter(Activity context) {
		mContext = context;
		m_listInfo = new LinkedList<VideoItem>();

		m_imgWorker = new ImageWorker(mContext, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int pos) {

		VideoItem item = m_listInfo.get(pos);
		// Items without a feedad are ordinary videos; any other item is cast to FeedAD.
		if (item.feedad == null) {
			return TYPE_DATA;
		} else {
			FeedAD feedad = (FeedAD) item.feedad;
			int atype = feedad.getADType();
			// ad type 5 is rendered with the aggregated (juhe) feed layout
			if (atype == 5) {
				return TYPE_AD_JH;
			} else {
				return TYPE_AD_V;
			}
		}
	}

	public void setParentWidth(int width) {
		if (width > 0) {
			pwidth = width;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int ptype = getItemViewType(position);
		VideoItem item = m_listInfo.get(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();

			// Type-5 ads reuse the content layout and a full holder, because renderJuheAd fills
			// those fields. Generic ads get the userpic_ad layout with an empty holder, since
			// renderAd finds its views by id itself.
			if (ptype == TYPE_DATA || ptype == TYPE_AD_JH) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.anim_list_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.picview);
				holder.userImage = (ImageView) convertView.findViewById(R.id.userface);
				holder.userName = (TextView) convertView.findViewById(R.id.username);
				holder.userContent = (TextView) convertView.findViewById(R.id.contentview);
				holder.uploadTime = (TextView) convertView.findViewById(R.id.uploadtime);
				holder.likeView = (TextView) convertView.findViewById(R.id.likeview);
				holder.commentView = (TextView) convertView.findViewById(R.id.commentview);
				holder.delView = (TextView) convertView.findViewById(R.id.deleteview);
				holder.delView.setOnClickListener(clickListener);
				holder.userImage.setOnClickListener(clickListener);
				holder.adview = convertView.findViewById(R.id.ad_indicator);
				convertView.setTag(holder);
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.userpic_ad, null);
				convertView.setTag(holder);
			}
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Ad rows return here, so the content binding below only ever runs for TYPE_DATA.
		if (ptype == TYPE_AD_V) {
			renderAd((FeedAD) item.feedad, (ViewGroup) convertView);
			return convertView;
		} else if (ptype == TYPE_AD_JH) {
			renderJuheAd((FeedAD) item.feedad, (ViewGroup) convertView, holder);
			return convertView;
		}

		ViewGroup rootpanel = (ViewGroup) convertView.findViewById(R.id.rootpanel);
		rootpanel.setVisibility(View.VISIBLE);

		holder.adview.setVisibility(View.INVISIBLE);
		holder.userName.setText(item.uname);

		// Admin type 2 sees the item id in front of the uploader name.
		if (ModMgr.getUserMgr().getAdminType() == 2) {
			holder.userName.setText(item.id + "_" + item.uname);
		}

		// The delete button shows for admin type 2 or for the uploader. The item is stored in its
		// tag so the click listener knows which video to delete.
		if (ModMgr.getUserMgr().getAdminType() == 2 || ModMgr.getUserMgr().getUserID() == item.uid) {
			holder.delView.setVisibility(View.VISIBLE);
			holder.delView.setTag(item);
		} else {
			holder.delView.setVisibility(View.INVISIBLE);
		}

		if (TextUtils.isEmpty(item.description)) {
			holder.userContent.setVisibility(View.GONE);
		} else {
			holder.userContent.setText(item.description);
			holder.userContent.setVisibility(View.VISIBLE);
		}

		m_imgWorker.loadImage("", item.thumb, holder.imageView);
		holder.imageView.setTag(item.thumb);

		m_imgWorker.loadImage("", item.upic, holder.userImage);
		// The avatar's tag holds the whole item, which the click listener reads to build the
		// UserItem.
		holder.userImage.setTag(item);
		holder.userImage.setClickable(true);
		holder.likeView.setText(" " + item.prefer);

		convertView.getWidth();

		// Column width is the parent width minus three 4 dp gaps, halved; with pwidth 1080 and 4
		// dp = 12 px, that is (1080 − 36) / 2 = 522.
		int width = (pwidth - (NumInRow + 1) * ScreenUtility.dip2px(4.0f)) / NumInRow;
		if (item.height == 0) {
			item.height = pwidth / 2;
		}

		convertView.findViewById(R.id.bottomview);

		if (item.commentnum == 0) {
			holder.commentView.setVisibility(View.INVISIBLE);
		} else {
			holder.commentView.setText(item.commentnum + "");
			holder.commentView.setVisibility(View.VISIBLE);
		}

		int picheight = (int) (width * whradio);

		// Known thumbnail sizes can lower the height to keep the aspect ratio. For a 400×300 thumb
		// in a 522 px column, 300 × 522 / 400 = 391, which is below the 689 cap. The product is
		// taken before dividing to limit integer truncation.
		if (item.thumbw != 0 && item.thumbh != 0) {
			picheight = Math.min(picheight, (item.thumbh * width / item.thumbw));
		}

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, (picheight));
		holder.imageView.setLayoutParams(layoutParam);

		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.userface) {
				if (bzone) {
					return;
				}
				VideoItem itemS = (VideoItem) v.getTag();
				UserItem user = new UserItem();
				user.id = itemS.uid;
				user.upic = itemS.upic;
				user.name = itemS.uname;
				SocialMgr.getInstance().showUserActivity(user, 1);

			} else if (v.getId() == R.id.deleteview) {
				VideoItem item = (VideoItem) v.getTag();

				// Admin type 2 deletes immediately, without a confirmation dialog.
				if (ModMgr.getUserMgr().getAdminType() == 2) {
					AdminMgr.getInstance().deleteAnim(item, v.getContext());
					return;
				}

				// Kept in a field because the dialog listener is shared; a later delete click
				// overwrites the target before the earlier dialog is confirmed.
				delAnim = item;
				AlertDialog dialog = new AlertDialog.Builder(v.getContext()).setTitle("删除视频").setMessage("您确定要删除自己上传的视频？")
						.setPositiveButton("删除", mLsn4).setNegativeButton("算了", null).show();

				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
			}
		}
	};
	VideoItem delAnim;
	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AnimLikeMgr.getInst().deleteAnim(delAnim);
		}
	};

	public void setzone(boolean zone) {
		bzone = zone;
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
		// Every row reports id 0.
		return 0;
	}

	public void addItemLast(List<VideoItem> data) {
		m_listInfo.addAll(data);
		// Ads are inserted after appending, over the whole list, at the interval LocalADMgr
		// supplies.
		if (LocalADMgr.getInstance().showAnimFeedAd()) {
			LocalADMgr.getInstance().addFeedToListV(m_listInfo, VideoItem.class,
					LocalADMgr.getInstance().getAnimFeedAdInter());
		}
	}

	/**
	 * The position is translated through LocalADMgr only while anim feed ads are on; otherwise it
	 * comes back unchanged.
	 */
	public int getRealPos(int pos) {
		if (LocalADMgr.getInstance().showAnimFeedAd()) {
			pos = LocalADMgr.getInstance().getRealPos(m_listInfo, pos);
		}
		return pos;
	}

	public void addItemTop(List<VideoItem> data) {
		clearAll();
		addItemLast(data);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	class ViewHolder {
		ImageView imageView;
		TextView userName;
		ImageView userImage;
		TextView userContent;
		TextView uploadTime;
		TextView likeView;
		TextView commentView;
		View adview;
		View adIndicator;
		TextView delView;
	}

	View renderJuheAd(FeedAD ad, ViewGroup root, ViewHolder holder) {
		// Ads of any other class leave the view as it was bound before.
		if (!(ad instanceof JuHeFeedAD)) {
			return root;
		}
		ViewGroup rootpanel = (ViewGroup) root.findViewById(R.id.rootpanel);
		ViewGroup clickpanel = (ViewGroup) root.findViewById(R.id.clickpanel);

		root.findViewById(R.id.bottomview).setVisibility(View.GONE);// 隐藏底边布局
		// The ad indicator is shown and the title and description take the name and content slots.
		// The icon is not clickable here, so the avatar listener never fires for an ad.
		holder.adview.setVisibility(View.VISIBLE);
		holder.userName.setText(ad.getTitle());
		holder.userContent.setText(ad.getDesc());
		holder.userContent.setVisibility(View.VISIBLE);
		holder.userImage.setClickable(false);

		int width = (DeviceInfo.WIDTH - (NumInRow + 1) * ScreenUtility.dip2px(4.0f)) / NumInRow;
		// The min always picks 1.6 × width for positive widths; a 522 px column gives 835 px.
		int height = Math.min(width * 2, width * 160 / 100);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, height);
		holder.imageView.setLayoutParams(layoutParam);
		m_imgWorker.loadImage("", ad.getImgUrl(), holder.imageView);
		holder.imageView.setTag(ad.getImgUrl());
		m_imgWorker.loadImage("", ad.getIconUrl(), holder.userImage);

		// The video panel is emptied on every bind, so a recycled view never keeps a previous ad's
		// video.
		ViewGroup videopanel = (ViewGroup) root.findViewById(R.id.videopanel);
		videopanel.setVisibility(View.INVISIBLE);
		videopanel.removeAllViews();

		JuHeFeedAD juheAD = (JuHeFeedAD) ad;
		View videoView = juheAD.getVideoView();
		// creative type 4 carries a video view
		if (juheAD.getCreativeType() == 4 && videoView != null) {
			// The video gets the same size as the picture.
			videopanel.setLayoutParams(layoutParam);
			videopanel.setVisibility(View.VISIBLE);
			videopanel.addView(juheAD.getVideoView());
		}
		// The view returned by bindview is tagged with the holder.
		juheAD.bindview(rootpanel, clickpanel, mContext).setTag(holder);

		return root;

	}

	void renderAd(FeedAD ad, ViewGroup root) {
		View indicator = root.findViewById(R.id.clickview);
		// The source is set before onShow, so the show event carries it.
		ad.source = UmengEventTracker.USERPIC;
		ad.onShow(root, indicator);
		String adtitle = ad.getTitle();
		String desc = ad.getDesc();

		// For ad type 2, the shorter of the two strings becomes the title. For example, title "Buy
		// now" and description "Sale" swap, giving title "Sale". An empty title then falls back to
		// the description.
		if (ad.getADType() == 2) {
			if (adtitle.length() > desc.length()) {
				String s = adtitle;
				adtitle = desc;
				desc = s;
			}
			if (TextUtils.isEmpty(adtitle)) {
				adtitle = desc;
			}
		}

		adtitle = "[广告]" + adtitle;

		TextView titleview = (TextView) root.findViewById(R.id.adusername);
		titleview.setText(adtitle);
		TextView descview = (TextView) root.findViewById(R.id.adcontentview);
		descview.setText(desc);
		ImageView imageView = (ImageView) root.findViewById(R.id.adpicview);

		int width = (DeviceInfo.WIDTH - (NumInRow + 1) * ScreenUtility.dip2px(4.0f)) / NumInRow;
		int height = width * 2;
		// Height is the width divided by a ratio from LocalADMgr, capped at twice the width; with
		// a ratio of 1.5, a 522 px column gives 348 px. Ad type 2 uses a separate ratio.
		int rheight = Math.min(height, (int) (width / LocalADMgr.getInstance().gdtfeedadraido));
		if (ad.getADType() == 2) {
			rheight = Math.min(height, (int) (width / LocalADMgr.getInstance().bdfeedadradio));
		}
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, rheight);
		imageView.setLayoutParams(layoutParam);

		ImageView paicview = (ImageView) root.findViewById(R.id.aduserface);

		String url = ad.getImgUrl();
		// An ad without a main image shows its icon in the picture slot.
		if (TextUtils.isEmpty(url)) {
			url = ad.getIconUrl();
		}

		m_imgWorker.loadImage("", url, imageView);
		imageView.setTag(url);
		m_imgWorker.loadImage("", ad.getIconUrl(), paicview);
	}

}
