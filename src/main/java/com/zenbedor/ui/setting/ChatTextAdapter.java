/*
 * Keeps messages newest first in m_listInfo and reverses them through getItem. getView reuses one
 * layout that holds both sides: it shows the panel that matches the sender and fills only that
 * side's picture and text. The song tap builds a one-song list, starts playing it and opens the
 * player screen.
 */
package com.zenbedor.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PrivateMsgInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one private conversation. Pages arrive newest first (first page, then older pages),
 * and the list shows them oldest at the top: row p is message size-1-p. The user's own messages
 * sit on the right with the user's picture, the friend's on the left. A shared song
 * ("<<konsong:<<" message) shows its title and plays when tapped.
 */
public class ChatTextAdapter extends BaseAdapter {
	/**
	 * Index 0 is the newest message, and later pages append older messages at the end.
	 */
	ArrayList<PrivateMsgInfo> m_listInfo = new ArrayList<PrivateMsgInfo>();
	Activity mActivity;
	ImageWorker m_imgWorker;
	UserItem myitem;
	UserItem frienditem;

	public ChatTextAdapter(Activity activity, ImageWorker imgWorker, UserItem myitem, UserItem frienditem) {
		mActivity = activity;
		m_imgWorker = imgWorker;
		this.myitem = myitem;
		this.frienditem = frienditem;
	}

	/** The first page replaces the conversation. */
	public void addItemTop(List<PrivateMsgInfo> list) {
		// Clearing first means that reloading the first page drops every older page already
		// loaded.
		m_listInfo.clear();
		m_listInfo.addAll(list);
	}

	/** Older messages, shown above the ones already there. */
	public void addItemLast(List<PrivateMsgInfo> list) {
		m_listInfo.addAll(list);
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Reverses the order. With 5 messages, row 0 is index 4 (the oldest) and row 4 is index 0
		// (the newest).
		return m_listInfo.get(m_listInfo.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not message ids, so they shift when older pages are added.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chattext_item, parent, false);
		}
		PrivateMsgInfo info = (PrivateMsgInfo) getItem(position);
		// When the own user is unknown, every message goes on the left.
		boolean bmine = myitem != null && info.fromid == myitem.id;
		View leftpanel = view.findViewById(R.id.leftpanel);
		View rightpanel = view.findViewById(R.id.rightpanel);
		leftpanel.setVisibility(bmine ? View.GONE : View.VISIBLE);
		rightpanel.setVisibility(bmine ? View.VISIBLE : View.GONE);

		ImageView pic = (ImageView) view.findViewById(bmine ? R.id.rightpic : R.id.leftpic);
		TextView text = (TextView) view.findViewById(bmine ? R.id.righttext : R.id.lefttext);
		// The friend's picture comes from frienditem when one is given, and otherwise from the
		// message's fpic.
		String picurl = bmine ? myitem.upic : (frienditem != null ? frienditem.upic : info.fpic);
		m_imgWorker.loadImage("", picurl, pic);

		if (info.musicItem != null) {
			text.setText("[分享歌曲] " + info.musicItem.name);
			text.setTag(info.musicItem);
			// The MusicItem is kept in the view tag so that the one shared listener knows which
			// song to play.
			text.setOnClickListener(songclick);
		} else {
			text.setText(info.content == null ? "" : info.content);
			// Reset because rows are recycled: a row that last showed a song must not keep its tag
			// or its click handler.
			text.setTag(null);
			text.setOnClickListener(null);
			// Setting a click listener makes a view clickable even when the listener is null, so
			// clickability is switched off again here.
			text.setClickable(false);
		}
		TextView time = (TextView) view.findViewById(R.id.timeview);
		time.setText(info.pubtime == null ? "" : info.pubtime);
		return view;
	}

	View.OnClickListener songclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MusicItem item = (MusicItem) v.getTag();
			if (item == null) return;
			ArrayList<MusicItem> list = new ArrayList<MusicItem>();
			list.add(item);
			// Plays the one-song list from index 0, with privatemsg passed as the source label.
			MusicControl.getInstance().playList(list, 0, "privatemsg");
			mActivity.startActivity(new Intent(mActivity, MusicPlayActivity.class));
		}
	};
}
