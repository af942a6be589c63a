/*
 * Extends the sheet adapter by appending one fixed create entry to each first page of own sheets
 * and counting those rows in m_mycount. Bound rows are then decorated: the create entry hides its
 * song count and own rows show a delete button. A delete tap stores the sheet in delMusicList and
 * asks for confirmation, and confirming hands that sheet to MusicListMgr.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.konking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.music.MusicListMgr;
import com.zenbedor.ui.radio.StaggeredMySheetAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The "我的-歌单" list: own sheets with the 新建歌单 entry after them, then liked sheets, under their
 * section titles; the same list the radio song picker shows, plus a delete button on own sheets
 * and the edit state the page asks about (nothing turns it on, so taps always open the sheet).
 */
public class StaggeredMyMusicListLibAdapter extends StaggeredMySheetAdapter {
	boolean bEdit = false;
	// serverlistid -1 makes MyMusicListFragment open the create-list view for this entry
	MusicList m_createItem = new MusicList();
	// own rows are 1..m_mycount, the create entry last among them
	int m_mycount;

	public StaggeredMyMusicListLibAdapter(Activity content) {
		super(content);
		m_createItem.serverlistid = -1;
		m_createItem.title = "新建歌单";
	}

	public boolean isEdit() {
		return bEdit;
	}

	@Override
	public void addItemTop(List<MusicList> items) {
		// Copied so the caller's list is not changed; the same create object is added every time,
		// and getView finds it by identity.
		ArrayList<MusicList> arr = new ArrayList<MusicList>(items);
		arr.add(m_createItem);
		// Own sheets plus the create entry: 3 sheets give 4.
		m_mycount = arr.size();
		super.addItemTop(arr);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		MusicList item = (MusicList) getItem(position);
		if (item == m_createItem) {
			view.findViewById(R.id.listnum).setVisibility(View.GONE);
		} else if (item != null && position < m_mycount) {
			// Own sheets lie below m_mycount; the create entry was caught by the branch above.
			View delView = view.findViewById(R.id.delete);
			delView.setVisibility(View.VISIBLE);
			delView.setOnClickListener(onclick);
		}
		return view;
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The button's tag must hold the row's MusicList; the field is shared by all rows, so
			// the last sheet tapped is the one a confirm deletes.
			delMusicList = (MusicList) view.getTag();
			new AlertDialog.Builder(view.getContext()).setTitle("删除歌单")
					.setMessage("确定要删除歌单" + delMusicList.title + "吗?").setPositiveButton("确定", mLsn)
					.setNegativeButton("取消", null).show();
		}
	};
	MusicList delMusicList;
	DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// the page's list follows through its OBSERVER_LIST observer
			MusicListMgr.getInst().deleteMusicList(delMusicList);
		}
	};
}
