/*
 * Backs a ranked list of VIP users. Each row shows a rank number, an avatar, a name and the VIP
 * deadline, and the top three ranks get larger avatars and their own badge colours. Only the
 * signed-in user's own row shows a button that toggles whether their VIP details are hidden.
 * hideVip sends that change on a network thread and, on a success reply, updates the item and
 * refreshes the list. Tapping an avatar opens that user's page unless they chose to stay hidden.
 */
package com.zenbedor.ui.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class UserVipListAdapter extends BaseAdapter {
	public static String Tag = "SearchListAdapter";
	private LinkedList<UserItem> m_listInfo;

	ImageWorker m_imgWorker;

	public UserVipListAdapter(Context ctx) {
		super();
		m_listInfo = new LinkedList<UserItem>();
		// Avatars are loaded at 200×200, with userdefault shown while loading.
		m_imgWorker = new ImageWorker(ctx, 200,200);
		m_imgWorker.setLoadingImage(R.drawable.userdefault);
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int pos) {
		return m_listInfo.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Click listeners are attached only when a row is inflated; recycled rows keep them, and
		// the current item is read from the view tags set on every bind.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.vipuser_item, null);
			View vbtn = convertView.findViewById(R.id.vipbtn);
			vbtn.setOnClickListener(onclick);
			convertView.findViewById(R.id.user_header).setOnClickListener(
					onclick);
		}

		// A position past the end of the list returns the row unfilled.
		if (m_listInfo.size() <= position)
			return convertView;

		UserItem item = m_listInfo.get(position);

		TextView vindex = (TextView) convertView.findViewById(R.id.user_index);
		// The rank shown is 1-based, so position 0 reads "1".
		vindex.setText("" + (position + 1));
		ImageView viewhead = (ImageView) convertView
				.findViewById(R.id.user_header);
		RelativeLayout.LayoutParams vparam = (RelativeLayout.LayoutParams) viewhead
				.getLayoutParams();
		// Avatar size shrinks with rank: 55, 52 and 50 dp for the first three rows and 45 dp for
		// all others, each paired with its own badge colour.
		if (position == 0) {
			vparam.width = ScreenUtility.dip2px(55);
			vparam.height = ScreenUtility.dip2px(55);
			vindex.setBackgroundColor(0xFFFC5853);
		} else if (position == 1) {
			vparam.width = ScreenUtility.dip2px(52);
			vparam.height = ScreenUtility.dip2px(52);
			vindex.setBackgroundColor(0xFFFC8736);
		} else if (position == 2) {
			vparam.width = ScreenUtility.dip2px(50);
			vparam.height = ScreenUtility.dip2px(50);
			vindex.setBackgroundColor(0xFFFDBE3C);
		} else {
			vparam.width = ScreenUtility.dip2px(45);
			vparam.height = ScreenUtility.dip2px(45);
			vindex.setBackgroundColor(0xFFC2C2C2);
		}
		viewhead.setLayoutParams(vparam);

		TextView name = (TextView) convertView.findViewById(R.id.user_name);

		// The tag lets the avatar click handler find the item for this row.
		viewhead.setTag(item);
		// A hidden member shows the default avatar and a placeholder name, and tapping their
		// avatar only shows a toast.
		if (item.bhidevip) {
			viewhead.setImageResource(R.drawable.userdefault);
			name.setText("神秘用户");
		} else {
			m_imgWorker.loadImage("", item.upic, viewhead);
			name.setText(item.name);
		}

		TextView vviewdead = (TextView) convertView.findViewById(R.id.vipdeadline);
		vviewdead.setText("到期时间:"+item.vipdeadline);
		
		TextView vip = (TextView) convertView.findViewById(R.id.vipbtn);
		vip.setTag(item);
		// The toggle appears only on the signed-in user's own row, and its label names the action
		// a tap will take: a hidden member sees the option to show their details.
		if (ModMgr.getUserMgr().getUserID() == item.id) {
			vip.setVisibility(View.VISIBLE);
			if (item.bhidevip) {
				vip.setText("显示信息");
			} else {
				vip.setText("隐藏信息");
			}
		} else {
			vip.setVisibility(View.GONE);
		}

		return convertView;
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.vipbtn) {
				final UserItem item = (UserItem) v.getTag();
				// Requests the opposite of the current flag; the item itself changes only once the
				// server reports success.
				hideVip(item, !item.bhidevip);
			} else if (v.getId() == R.id.user_header) {
				UserItem item = (UserItem) v.getTag();
				if (item != null) {
					if(item.bhidevip){
						BaseToast.show("该会员想保持神秘");
					}else{
						SocialMgr.getInstance().showUserActivity(item);
					}
					
				}
			}

		}
	};

	/**
	 * Builds the request from the user id, hide=1 or hide=0 and the shared URL suffix, fetches it
	 * on a NET pool thread, then applies the result through MessageManager.syncRun. Only a reply
	 * exactly equal to "success" sets bhidevip and calls notifyDataSetChanged; any other reply,
	 * including null, shows a network-error toast.
	 */
	void hideVip(UserItem item, final boolean bhide) {
		final UserItem mitem = item;
		MessageManager.Runner runer = new MessageManager.Runner() {
			@Override
			public void call() {
				StringBuilder reqUrl = new StringBuilder();
				reqUrl.append("http://community.example/community/social.php?act=").append("hidevip&userid=")
				.append(mitem.id)
				.append("&hide=");
				if (bhide)
					reqUrl.append(1);
				else
					reqUrl.append(0);
				reqUrl.append("&").append(UrlManagerUtils.getUrlSuffix());
			final	String ret = HttpSession.getString(reqUrl.toString());
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if ("success".equals(ret)) {
							mitem.bhidevip = bhide;
							notifyDataSetChanged();
						} else {
							BaseToast.show("网络错误，请稍候再试");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runer);
	}

	/**
	 * Appends after the existing rows, so the new items continue the rank numbering.
	 */
	public void addItemLast(List<UserItem> list) {
		m_listInfo.addAll(list);
	}

	/**
	 * Replaces all rows, so numbering restarts at 1.
	 */
	public void addItemTop(List<UserItem> list) {
		m_listInfo.clear();
		m_listInfo.addAll(list);
	}

	public void clearAll() {
		m_listInfo.clear();
	}
}
