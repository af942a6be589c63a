/*
 * Shows chat events as one HTML-styled line per row. A "say" event renders as the grey sender
 * name, a colon and the message; any other type renders as the grey name followed by a fixed
 * arrival text. Names and content are HTML-escaped before being wrapped in font tags, so user text
 * cannot add markup. Neither add method notifies the list, so callers refresh it themselves.
 */
package com.zenbedor.ui.tv.chat;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.base.bean.TvItem;
import com.zenbedor.konking.R;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

	ArrayList<ChatMessageInfo> m_listInfo = new ArrayList<ChatMessageInfo>();
	TvItem mtvitem;
	 
	public void setTvInfo(TvItem tvitem)
	{
		mtvitem = tvitem;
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.tvmessage_item, null);
		}
		ChatMessageInfo curItemInfo = m_listInfo.get(position);
		
		TextView usernameview = (TextView)view.findViewById(R.id.contentview);
		
		String messagename = curItemInfo.strname;
		StringBuilder builder = new StringBuilder();
		if("say".equals(curItemInfo.strtype))
		{
			// 游客名后附加客户端 id 的末四位以示区分
			if("游客".equals(curItemInfo.strname))
			{
				// Only ids longer than four characters are used; e.g. a guest with client id
				// "7f0a12bc" is shown with "12bc" appended to the guest name.
				if(!TextUtils.isEmpty(curItemInfo.strclientid) && curItemInfo.strclientid.length() > 4)
					messagename = curItemInfo.strname + curItemInfo.strclientid.substring(curItemInfo.strclientid.length() - 4);
			}
			builder.append("<font color=\"").append("#cacaca\">").append(htmlText(messagename)).append(":").append("</font>").append(htmlText(curItemInfo.strcontent));
		}
		else
		{
			builder.append("<font color=\"").append("#cacaca\">").append(htmlText(curItemInfo.strname)).append("</font>").append("光临直播间");
		}
		usernameview.setText(Html.fromHtml(builder.toString()));
		return view;
	}

	
	private static String htmlText(String text) {
		// Null becomes an empty string, so a missing name or content still yields valid markup.
		return text == null ? "" : TextUtils.htmlEncode(text);
	}

	/**
	 * Appends the whole batch with no size cap, unlike addItem.
	 */
	public void addItemLast(List<ChatMessageInfo> datas) {
		m_listInfo.addAll(datas);
	}

	public void addItem(ChatMessageInfo curItemInfo)
	{
		// The oldest entry is dropped only when the size already exceeds 500, so the list settles
		// at 501: 501 entries, remove one to 500, add to 501.
		if (m_listInfo.size() > 500)
        {
			m_listInfo.remove(0);
        }
		m_listInfo.add(curItemInfo);
	}
}
