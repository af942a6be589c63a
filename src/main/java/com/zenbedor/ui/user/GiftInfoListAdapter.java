/*
 * Adapter for the list of received gifts; each row shows the sender's avatar, a "who gave how many
 * of what" line, and the time. Rows are recycled. One shared click listener reads the GiftItem
 * that getView stores in each view's tag: an avatar tap opens the sender's profile, and a coin tap
 * sends coins to the sender. addItemTop replaces the data and addItemLast appends to it; neither
 * calls notifyDataSetChanged, so the caller has to.
 */
package com.zenbedor.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.GiftItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.mod.user.GiftMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

/**
 * 礼物列表
 */

public class GiftInfoListAdapter extends BaseAdapter{
	public static String Tag = "GiftInfoListAdapter"; 
	public GiftInfoListAdapter(Activity context){
		// Avatars load at 200x200 with the default user drawable shown while loading.
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.userdefault);
		mcontent = context;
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
		// Every row reports id 0, so ids are not used to tell rows apart.
		return 0;
	}
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.user_header){
				final GiftItem item = (GiftItem) v.getTag();
				if(item != null){
					UserItem user = new UserItem();
					user.id = item.uid;
					user.name = item.uname;
					SocialMgr.getInstance().showUserActivity(user);
				}
			}
			else if(v.getId() == R.id.coinview){
				final GiftItem item = (GiftItem) v.getTag();
				if(!ModMgr.getUserMgr().isLogin()){
					ModMgr.getUserMgr().Login(mcontent);
					return ;
				}
				// Amount per tap comes from config, default 10; a user with 8 coins gets the "not
				// enough" toast and is sent to CoinInfoActivity.
				int mincoin = ConfMgr.getIntValue("appconfig", "musiccoincount", 10);
				if(ModMgr.getUserMgr().getUserItem().coin >= mincoin){
					GiftMgr.getInstance().sendCoin(mincoin, item.uid, 0, 2, new ResultDelegate() {
						@Override
						public void onResult(boolean bsuccess) {
							if(bsuccess)BaseToast.show("赠送给" + item.uname + "硬币成功");
							else BaseToast.show("投币失败，请检查网络");
						}
					});
					
				}
				else{
					BaseToast.show("一次投币为"+mincoin+"个硬币，您的硬币不足");
					Intent intent = new Intent(mcontent,CoinInfoActivity.class);
					mcontent.startActivity(intent);
				}
			}
		}
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Listeners are attached only when a row is inflated; because they read the tag at click
		// time, a recycled row only needs its tags refreshed.
		if (v == null)
		{
			v = View.inflate(parent.getContext(), R.layout.giftlist_item, null);
			((ImageView)v.findViewById(R.id.user_header)).setOnClickListener(onclick);
			v.findViewById(R.id.coinview).setOnClickListener(onclick);
		}

		// Out-of-range positions return the row unbound.
		if (m_listInfo.size() <= position)
			return v;

		final GiftItem item = m_listInfo.get(position);
		final ImageView header = ((ImageView) v.findViewById(R.id.user_header));
		// Tags are reset on every bind so clicks on a recycled row act on the item now shown in
		// it.
		header.setTag(item);
		v.findViewById(R.id.coinview).setTag(item);
		m_imgWorker.loadImage("", item.upic, header);
		
		String uname = item.uname;
		int count = item.giftcount;
		String itemname = item.giftname;
		((TextView) v.findViewById(R.id.giftname)).
			setText(uname + "赠送了" + count  + itemname);

		((TextView) v.findViewById(R.id.gifttime)).
				setText(item.gifttime);
		return v;
	}
	
	
	private LinkedList<GiftItem> m_listInfo = new LinkedList<GiftItem>();
	
	public void addItemLast(List<GiftItem> datas) {
		m_listInfo.addAll(datas);
	}
	
	/**
	 * Replaces the whole list rather than prepending to it.
	 */
	public void addItemTop(List<GiftItem> datas) {
		m_listInfo.clear();
		m_listInfo.addAll(datas);
	}

	public void clearAll(){
		m_listInfo.clear();
	}
	
	ImageWorker m_imgWorker;
	Activity mcontent;
}
