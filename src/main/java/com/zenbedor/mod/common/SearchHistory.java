/*
 * History is stored as a JSON list string under appconfig/searchhistory. Every read parses it
 * afresh and every add rewrites it whole, so no copy is held in memory. Hot words are fetched by
 * requesthotsearch and cached in a field that stays null until the first good reply;
 * getHotSearchArr returns that field as it is.
 */
package com.zenbedor.mod.common;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's recent search words (newest first, kept in the config) and the server's hot words.
 */
public class SearchHistory {
	private static final int MAX_HISTORY = 10;
	private static SearchHistory instance = new SearchHistory();

	private ArrayList<String> m_hotSearch = null;

	public static SearchHistory getInstance() {
		return instance;
	}

	// 返回一份拷贝
	public List<String> getHistory() {
		ArrayList<String> list = JsonUtils.jsonToList(ConfMgr.getStringValue("appconfig", "searchhistory", ""));
		// A null parse result becomes a fresh empty list, so callers can always add to what they
		// get.
		return list == null ? new ArrayList<String>() : list;
	}

	public void addHistory(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		List<String> list = getHistory();
		// Removing first moves a repeated word to the front instead of duplicating it: with [a, b,
		// c], adding b gives [b, a, c]. When an eleventh word arrives, the oldest one is dropped
		// from the end.
		list.remove(key);
		list.add(0, key);
		while (list.size() > MAX_HISTORY) {
			list.remove(list.size() - 1);
		}
		ConfMgr.setStringValue("appconfig", "searchhistory", JsonUtils.listToJson(list), false);
	}

	public void clearHistory() {
		ConfMgr.setStringValue("appconfig", "searchhistory", "", false);
	}

	public ArrayList<String> getHotSearchArr() {
		return m_hotSearch;
	}

	/**
	 * Fetches the hot words (SEARCH_TIP: {"success":"ok","list":[..]}) and tells the delegate
	 * whether they came.
	 */
	public void requesthotsearch(final ResultDelegate delegate) {
		RequestDispatcher dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.SEARCH_TIP, null,
				new GaoINet.Delegate() {
					@Override
					public void onGaoNetResponseComplete(String json) {
						boolean bok = false;
						Map<String, String> map = TextUtils.isEmpty(json) ? null : JsonUtils.jsonToMap(json);
						// A failed request, a missing "ok" or an unparsable list leaves the
						// previous hot words in place and reports false.
						if (map != null && "ok".equals(map.get("success"))) {
							ArrayList<String> list = JsonUtils.jsonToList(map.get("list"));
							if (list != null) {
								m_hotSearch = list;
								bok = true;
							}
						}
						if (delegate != null) {
							delegate.onResult(bok);
						}
					}
				});
		// Starts the fetch; the delegate is called later from the GaoINet callback.
		dispatcher.requestNextPage();
	}
}
