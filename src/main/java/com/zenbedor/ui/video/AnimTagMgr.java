/*
 * Keeps one process-wide tag list, loaded page by page through a RequestDispatcher and reported to
 * a single TagListDelegate once every page is in. loadTags starts a request only when none is
 * running and the list is incomplete. Each response is parsed and appended, and while pages
 * remain, the next page is requested later on the message thread. A failed or unparsable page
 * drops the dispatcher, so a later loadTags or getTagItem starts again from the first page.
 */
package com.zenbedor.ui.video;

import android.text.TextUtils;

import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestorFactory;

import java.util.ArrayList;
import java.util.Map;

/**
 * The video tags (the "secondary tag" VideoItem.tagid points at), loaded once, all pages, from
 * getlist.php?act=getanimtag: {"success":"ok","result":{"pages":n,"list":[{"id","title"}]}}.
 * Until the list has arrived getTagItem answers null and the page shows no tag title.
 */
public class AnimTagMgr implements GaoINet.Delegate {
	public static class TagItem {
		public int id;
		public String title;

		@Override
		public String toString() {
			return title;
		}
	}

	/** Tells a screen that the tag list has been (re)loaded. */
	public interface TagListDelegate {
		void onTagListLoaded(ArrayList<TagItem> list);
	}

	/**
	 * Filled in place and handed out as is by getTagList and the delegate, so holders see rows as
	 * pages arrive.
	 */
	ArrayList<TagItem> tagList = new ArrayList<TagItem>();
	RequestDispatcher m_dispatcher;
	/**
	 * Set only after the last page; from then on loadTags does nothing.
	 */
	boolean bloaded = false;
	TagListDelegate listDelegate;

	private static AnimTagMgr g_instance;
	public static AnimTagMgr getInstance() {
		if (g_instance == null) {
			g_instance = new AnimTagMgr();
		}
		return g_instance;
	}

	/**
	 * Linear search by id; when ids repeat, the first match wins.
	 */
	public TagItem getTagItem(int tagid) {
		loadTags();
		for (TagItem item : tagList) {
			if (item.id == tagid) {
				return item;
			}
		}
		return null;
	}

	public ArrayList<TagItem> getTagList() {
		return tagList;
	}

	public void setTagListDelegate(TagListDelegate delegate) {
		listDelegate = delegate;
	}

	/** Starts loading the list unless it is loaded or on its way. */
	public void loadTags() {
		if (bloaded || m_dispatcher != null) return;
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_TAG, "", this);
		m_dispatcher.refresh(true);
	}

	@Override
	public void onGaoNetResponseComplete(String data) {
		// Drops replies that arrive after the load was abandoned.
		if (m_dispatcher == null) return;
		if (TextUtils.isEmpty(data)) {
			// a failed load is tried again on the next getTagItem
			m_dispatcher = null;
			return;
		}
		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		Map<String, String> mapresult = null;
		if (mapdata != null && "ok".equalsIgnoreCase(mapdata.get("success"))) {
			mapresult = JsonUtils.jsonToMap(mapdata.get("result"));
		}
		if (mapresult == null) {
			m_dispatcher = null;
			return;
		}
		// A first page starts the list afresh, so a restart after a failure doesn't duplicate
		// rows.
		if (m_dispatcher.curIsFirstPage()) {
			tagList.clear();
		}
		ArrayList<String> list = JsonUtils.jsonToList(mapresult.get("list"));
		if (list != null) {
			for (String str : list) {
				Map<String, String> mapitem = JsonUtils.jsonToMap(str);
				if (mapitem == null) continue;
				TagItem item = new TagItem();
				// A missing or non-numeric id becomes 0.
				item.id = StringUtils.String2Int(mapitem.get("id"), 0);
				item.title = mapitem.get("title");
				tagList.add(item);
			}
		}
		// A missing page count is taken as 1, which ends the load after this page.
		m_dispatcher.setTotalPage(StringUtils.String2Int(mapresult.get("pages"), 1));
		if (m_dispatcher.hasMorePage()) {
			// the dispatcher moves to the next page only after this callback returns
			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
				@Override
				public void call() {
					if (m_dispatcher != null) {
						m_dispatcher.requestNextPage();
					}
				}
			});
			return;
		}
		// The delegate hears only of the complete list, never of an intermediate page.
		bloaded = true;
		m_dispatcher = null;
		if (listDelegate != null) {
			listDelegate.onTagListLoaded(tagList);
		}
	}
}
