/*
 * Base fragment for a two-column staggered grid with pull-to-refresh and load-more. onCreateView
 * wires SmartRefreshLayout's callbacks to refresh and loadmore, which do nothing here, so
 * subclasses override them to fill recyclerView. spanCount is read only during onCreateView, so a
 * subclass must set it before then. showEmptyView switches to the empty state and also turns
 * load-more off.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.konking.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class MyFragment extends Fragment {
	//fragment标题
	protected String mTitle;
	protected RecyclerView recyclerView;
	protected SmartRefreshLayout smartRefreshLayout;
	protected View rootView;
	/**
	 * Empty by default and set through setKey; no code in this class reads it.
	 */
	protected String key = "";
	/**
	 * Used only when the layout manager is built in onCreateView; changing it later has no effect.
	 */
	protected int spanCount = 2;
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmTitle() {
		return mTitle;
	}
	public void setKey(String _key){
		key= _key;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.myfragment, container, false);
		rootView = root;
		recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
		smartRefreshLayout = (SmartRefreshLayout) root.findViewById(R.id.smart_refresh_layout);
		smartRefreshLayout.setEnableLoadMore(true);
		smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				loadmore();
			}
		});
		smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				refresh();
			}
		});
		StaggeredGridLayoutManager layoutManager =
				new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		return root;
	}
	/**
	 * Needs onCreateView to have run, since rootView and smartRefreshLayout are assigned there.
	 * Null or empty text keeps the layout's own tip. Load-more is disabled, and nothing in this
	 * class turns it back on.
	 */
	public void showEmptyView(String text){
		rootView.findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(text)){
			TextView tv = (TextView) rootView.findViewById(R.id.emptytip);
			tv.setText(text);
		}
		smartRefreshLayout.setEnableLoadMore(false);
	}
	/**
	 * Toggles only pull-to-refresh; load-more is left as it is.
	 */
	public void setRefreshEnable(boolean bmain){
		smartRefreshLayout.setEnableRefresh(bmain);
	}
	public void loadmore(){

	}
	public void refresh(){

	}
	@Override
	public void onResume() {
		super.onResume();
	}
	public void loadData(){

	}
}
