/*
 * Binds chat messages for a radio room to list rows, shown with the newest message at the bottom.
 * The add methods store messages newest-first, so getView reverses the position to find each row's
 * message. Each row shows either a normal chat line (avatar, name, text, an occasional time label)
 * or a one-line "came in" notice. Tapping an avatar builds a UserItem from the message and opens
 * that user's page through SocialMgr.
 */
package com.zenbedor.ui.radio.chat;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.konking.R;
import com.zenbedor.ui.tv.chat.ChatMessageInfo;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class RadioChatListAdapter extends BaseAdapter {
	/**
	 * Messages stored newest-first: addItem inserts at index 0, and getView reads from the end so
	 * the newest ends up at the bottom.
	 */
	ArrayList<ChatMessageInfo> m_listInfo = new ArrayList<ChatMessageInfo>();

	/**
	 * Loads avatars at 200x200 and shows the loading drawable until each one arrives.
	 */
	ImageWorker m_imgWorker = null;
	/**
	 * Room whose owner uid decides whether the owner badge (lztip) is shown on a row.
	 */
	RadioItem radioItem;
	public RadioChatListAdapter(Context context,RadioItem item) {
		super();
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		this.radioItem = item;
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	/**
	 * Always 0, so rows have no stable ids.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Shared by every row; it reads the ChatMessageInfo that getView stored as the avatar's tag,
	 * so that tag must be set before any click.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.userpic) {
				ChatMessageInfo msgInfo = (ChatMessageInfo)v.getTag();
				UserItem userItemInfo = new UserItem();
				userItemInfo.id = msgInfo.uid;
				userItemInfo.upic = msgInfo.upic;
				userItemInfo.name = msgInfo.strname;
				SocialMgr.getInstance()
				.showUserActivity(userItemInfo,
						2);
			}
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(parent.getContext());
			convertView = factory.inflate(
					R.layout.radio_chat_item, null);
		}
		
		// newest message is shown at the bottom
		int index = m_listInfo.size()-position-1;
		
		ChatMessageInfo info = m_listInfo.get(index);
		
		TextView contentview = (TextView) convertView
				.findViewById(R.id.contentview);
		TextView username =  (TextView) convertView
				.findViewById(R.id.username);
		
		TextView newusertip =  (TextView) convertView
				.findViewById(R.id.newusertip);
		
		TextView timeview =  (TextView) convertView
				.findViewById(R.id.timeview);
		
		View chatpanel = convertView
				.findViewById(R.id.chatpanel);

		ImageView userpic = (ImageView)convertView
				.findViewById(R.id.userpic);
		// Resets a recycled row to the default avatar first, so an earlier message's picture is
		// not left showing when upic is empty.
		userpic.setImageResource(R.drawable.userdefault);
		
		View lztip = convertView
				.findViewById(R.id.lztip);
		
		if (!TextUtils.isEmpty(info.upic)) {
			m_imgWorker.loadImage("", info.upic,
					userpic);
		}
		
		// Marks the row with the owner badge when the sender's uid equals the room's uid; it is
		// hidden otherwise, because rows are reused.
		if(radioItem.uid == info.uid) {
			lztip.setVisibility(View.VISIBLE);
		}else {
			lztip.setVisibility(View.INVISIBLE);
		}
		
		userpic.setOnClickListener(onclick);
		userpic.setTag(info);
		
		timeview.setText("");
		// Shows the time label only on indexes 1, 9, 17 and so on, one row in eight. Only
		// characters 11 to 15 of strtime are shown, and only when it is longer than 16 characters;
		// otherwise the label stays empty.
		if((index+1)%8==2) {
			timeview.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(info.strtime)) {
				if(info.strtime.length()>16) {
					String tm = info.strtime.substring(11,16);
					timeview.setText(tm);
				}
			}
		}else {
			timeview.setVisibility(View.GONE);
		}
		
		StringBuilder ss = new StringBuilder();
		if ("say".equals(info.strtype)) { // 普通的消息

			newusertip.setVisibility(View.GONE);
			chatpanel.setVisibility(View.VISIBLE);
						
			contentview.setText(info.strcontent);

			String sname = info.strname;
			// For a sender with this exact name, the last four characters of strclientid are
			// appended when the id is longer than 4 characters. Example: id "abc12345" adds
			// "2345".
			if ("游客".equals(sname)) {
				if (!TextUtils.isEmpty(info.strclientid)
						&& info.strclientid.length() > 4) {
					sname = info.strname
							+ info.strclientid.substring(info.strclientid.length()-4);
				}
			}
			username.setText(sname);
		} else {

			newusertip.setVisibility(View.VISIBLE);
			chatpanel.setVisibility(View.GONE);
			newusertip.setText(Html.fromHtml(ss.append("<font color=\"")
					.append("#cacaca").append("\">").append(info.strname)
					.append("</font>").append("来了").toString()));
			timeview.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void addItemLast(List<ChatMessageInfo> datas) {
		m_listInfo.addAll(datas);
	}

	public void addItemTop(List<ChatMessageInfo> datas) {
		m_listInfo.addAll(0, datas);
	}

	/**
	 * Once more than 500 messages are held, the last (oldest) one is dropped before the new one
	 * goes to the front, so the list tops out at 501 entries.
	 */
	public void addItem(ChatMessageInfo item) {
		if(m_listInfo.size()>500) {
			m_listInfo.remove(m_listInfo.size()-1);
		}
		m_listInfo.add(0, item);
	}
}
