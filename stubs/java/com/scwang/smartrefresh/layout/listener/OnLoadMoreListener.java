// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), not served by any registry: pull-down refresh and pull-up load-more around one content view.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
	void onLoadMore(RefreshLayout refreshLayout);
}
