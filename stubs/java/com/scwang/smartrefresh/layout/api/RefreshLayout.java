// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), not served by any registry: pull-down refresh and pull-up load-more around one content view.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
	void setEnableRefresh(boolean enabled);

	void setEnableLoadMore(boolean enabled);

	void finishRefresh();

	void finishLoadMore();
}
