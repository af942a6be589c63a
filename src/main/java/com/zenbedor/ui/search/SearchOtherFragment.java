/*
 * Hosts a two-tab search screen, with light music and users, on a ViewPager whose tabs are
 * SearchResultFragment instances, plus a search bar, a hot-search panel and a search history list.
 * Every entry point (the Enter key, the search button, a history tap, the key in the arguments and
 * a page switch) ends in searchData, which either handles a fixed command key or runs the search.
 * A normal search stores the key in m_strKey and sends it to the current tab's fragment.
 * bShowSearchPanel tracks whether results are showing so that Back can collapse them.
 */
package com.zenbedor.ui.search;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseProgressDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.common.SearchHistory;
import com.zenbedor.mod.music.TimeControl;
import com.zenbedor.ui.common.IndicatorFragment;
import com.zenbedor.ui.common.MyAdapter;
import com.zenbedor.ui.common.TitleIndicator;
import com.zenbedor.ui.common.ViewPagerCompat;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.List;

public class SearchOtherFragment extends BaseSwipeFragment implements SearchDelegate, ViewPager.OnPageChangeListener {

	public static final String Tag = "SearchOtherFragment";

	/**
	 * Created on first showProcess and reused after that, so only one progress dialog ever exists
	 * per fragment.
	 */
	private BaseProgressDialog progressDialog = null;
	EditText searchedit;
	MultipleTextView m_historyTV;
	List<String> m_searchHistory;
	View rootview ;
	/**
	 * Set true once results are shown and reset by onKeyDown; Back collapses the results only
	 * while it is true.
	 */
	boolean bShowSearchPanel = false;
	/**
	 * Category/hot-search area; it is hidden while results show and shown again when the text is
	 * cleared or Back is pressed.
	 */
	View searchCat;

	
	/**
	 * Tab ids; supplyTabs builds only two tabs, so positions 0 and 1 are the only valid pager
	 * indices.
	 */
	public static final int 
		MUSIC_TAB = 2,
		VIDEO_TAB = 1,
		PIC_TAB = 0,
		COMIC_TAB = 3	
		;

	public TitleIndicator getIndicator() {
		return mIndicator;
	}
	
	/**
	 * mCurrentTab is the pager position that searchData sends its key to; mDefaultTab comes from
	 * the arguments and is clamped by supplyTabs.
	 */
	protected int 
		mCurrentTab = 0,
		mLastTab = -1,
		mDefaultTab = 0;
	
	/**
	 * Guards the one-time initial search in the global layout listener, which can fire more than
	 * once before it is removed.
	 */
	protected boolean bLoadData = false;

	protected ArrayList<IndicatorFragment.TabInfo> mTabs = new ArrayList<IndicatorFragment.TabInfo>();

	/**
	 * Last searched key; onPageSelected re-runs it on the newly shown tab, so a page switch keeps
	 * the same query.
	 */
	String m_strKey;
	protected ViewPagerCompat mPager;
	protected TitleIndicator mIndicator;
	protected MyAdapter myAdapter = null;
	
	
    /**
     * Empty or null keys are stored as "", so onCreateView never reads a null key; the bundle
     * names "key" and "defaulttab" must match those read there.
     */
    public static final SearchOtherFragment newInstance(String strKey,int defaultTab) {
    	final SearchOtherFragment f = new SearchOtherFragment();
    	if (TextUtils.isEmpty(strKey)) {
    		strKey = "";
    	}
        final Bundle b = new Bundle(2);
        b.putString("key",strKey);
        b.putInt("defaulttab", defaultTab);
        f.setArguments(b);
        return f;
    }
    
	/***
	 * 由此开始完成view的初始化工作
	 **/
	private final void initViews() {
		
		// Clearing first keeps the tab list from doubling if the views are built again; supplyTabs
		// also returns the clamped start tab.
		mTabs.clear();
		mCurrentTab =  supplyTabs(mTabs);
		
		myAdapter = new MyAdapter(getActivity(), getChildFragmentManager(), mTabs, null);
		mPager = (ViewPagerCompat) rootview.findViewById(R.id.pager);
		// The offscreen limit is set to the tab count, so every tab fragment stays alive and
		// tabInfo.fragment can be searched without the page being visible.
		mPager.setAdapter(myAdapter);
		mPager.addOnPageChangeListener(this);
		
		//不限制预加载的个数
		mPager.setOffscreenPageLimit(mTabs.size());

		mIndicator = (com.zenbedor.ui.common.TitleIndicator)rootview.findViewById(R.id.pagerindicator);
		mIndicator.init(mCurrentTab, mTabs, mPager);
		mPager.setCurrentItem(mCurrentTab);
	
		mLastTab = mCurrentTab;
	}

	/**
	 * Adds the tabs in display order and returns the start position; with two tabs a default of 3
	 * (COMIC_TAB) falls back to 0.
	 */
	protected int supplyTabs( List<IndicatorFragment.TabInfo> tabs)
	{
		tabs.add(new IndicatorFragment.TabInfo(PIC_TAB,"轻音","music",SearchResultFragment.class));
		tabs.add(new IndicatorFragment.TabInfo(PIC_TAB,"用户","user",SearchResultFragment.class));
		
		//数组越界处理
		if (mDefaultTab >= tabs.size()) {
			mDefaultTab = 0;
		}
		return mDefaultTab;
	}
	
	 /**
	  * Used by the Back handler to empty each result tab after the result panel is hidden.
	  */
	 void clearSearchResult()
	{
		for (IndicatorFragment.TabInfo tabInfo : mTabs) {
			if (tabInfo.fragment instanceof SearchResultFragment) {
				((SearchResultFragment)tabInfo.fragment).clearSearchResult();
			}
		}
	}
	    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The arguments must be read before initViews, since supplyTabs uses mDefaultTab to pick
		// the first tab.
		Bundle arg = getArguments();
		if (arg != null)
		{
			m_strKey = arg.getString("key");
			mDefaultTab = arg.getInt("defaulttab");
		}
		
		rootview = inflater.inflate(R.layout.search_other_fragment, container, false);
		initViews();
		mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
		mPager.setPageMarginDrawable(R.color.page_viewer_margin_color);
		
		searchCat = rootview.findViewById(R.id.searchcat);
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The hot-search panel gets this fragment as its delegate, so its picks can reach this
		// fragment through the SearchDelegate interface.
		HotSearchFragment hotSearchFragment = new HotSearchFragment();
		hotSearchFragment.setDelegate(this);
		ft.add(R.id.searchtippannel, hotSearchFragment);	
		ft.commit();
		
		rootview.findViewById(R.id.search_bar_btn_clear).setOnClickListener(clickListener);
		Button searchbtn = (Button)rootview.findViewById(R.id.search_bar_btn_search);
		searchbtn.setOnClickListener(clickListener);
		searchbtn.setText(getResources().getString(R.string.search_bar_search_btn));
		BaseImageView returnbtn = (BaseImageView)rootview.findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Opened in a separate activity, the whole activity is finished; inside the main
				// activity only this fragment closes.
				if (MainActivity.getInstance() != getActivity()) {
					getActivity().finish();
				} else {
					close();
				}
			}
		});

		searchedit = (EditText)rootview.findViewById(R.id.searchbar);
		searchedit.setOnKeyListener(new View.OnKeyListener() {			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter with an empty box does nothing; a non-empty key is searched and the
				// keyboard is hidden.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					EditText searchedit = (EditText)getView().findViewById(R.id.searchbar);
					String key = searchedit.getText().toString();
					if (!TextUtils.isEmpty(key)) {
						searchData(key);
						searchedit.clearFocus();
						UIUtils.hideKeyboard(searchedit);
					}					
				}
				// Returning false lets the EditText keep its own key handling, including Enter.
				return false;
			}
		});
		
		searchedit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				View clearbtn = rootview.findViewById(R.id.search_bar_btn_clear);
				// Emptying the text shows the category panel again but leaves the result panel and
				// bShowSearchPanel as they are.
				if (TextUtils.isEmpty(s)) {	
					clearbtn.setVisibility(View.INVISIBLE);
					searchCat.setVisibility(View.VISIBLE);
				} else {					
					clearbtn.setVisibility(View.VISIBLE);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(Editable s) {}
		});
		
		// The initial search waits for the first layout so the pager and tab fragments exist
		// before searchData touches them.
		rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
	            
	            if(!bLoadData) {
	            	bLoadData = true;
	            	if (!TextUtils.isEmpty(m_strKey)) {
		            	searchData(m_strKey);
		        		searchedit.setText(m_strKey);
		        		UIUtils.hideKeyboard(searchedit);
	            	}
			
	                ViewTreeObserver obs = rootview.getViewTreeObserver();
		
	                // The old removal method is used below API 16, where
	                // removeOnGlobalLayoutListener does not exist.
	                if (Build.VERSION.SDK_INT < 16) {
	                    obs.removeGlobalOnLayoutListener(this);
	                } else {
	                    obs.removeOnGlobalLayoutListener(this);
	                }
	            }
			}
		});
		
		//历史记录列表
		m_historyTV = (MultipleTextView)rootview.findViewById(R.id.search_tip_list);
		m_historyTV.setOnMultipleTVItemClickListener(new MultipleTextView.OnMultipleTVItemClickListener() {
			
			public void onMultipleTVItemClick(View view, int position) {
				if (position >= 0 && position < m_searchHistory.size()) {
					// The last entry is the added clear item, so tapping it wipes the stored
					// history and redraws an empty list instead of searching.
					if (position == m_searchHistory.size() - 1) {
						SearchHistory.getInstance().clearHistory();
						m_searchHistory.clear();
						m_historyTV.setTextViews(m_searchHistory);
						m_historyTV.invalidate();
					} else {
						String str = m_searchHistory.get(position);
						search(str);						
					}
				}
			}
		});		
		
		// The clear label is added only when there is history; with none the history section is
		// hidden, so the click handler never sees a clear item on an empty list.
		m_searchHistory = SearchHistory.getInstance().getHistory();		
		if (!m_searchHistory.isEmpty()) {
			m_searchHistory.add("清除搜索记录");
		} else {
			rootview.findViewById(R.id.search_history).setVisibility(View.GONE);
		}
		m_historyTV.setTextViews(m_searchHistory);
		
		// The box takes focus at once so the user can type without tapping it.
		searchedit.requestFocus();
		return rootview;
	}
	
	/**
	 * Used for history taps: it fills the bar with the chosen text, then searches as if the user
	 * had typed it.
	 */
	public void search(String strKey)
	{
		EditText searchbar = (EditText)getView().findViewById(R.id.searchbar);
		searchbar.setText(strKey);
		searchData(strKey);
		searchbar.clearFocus();
		UIUtils.hideKeyboard(searchbar);
	}
	
	
	/**
	 * 按键事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		// The search button warns on empty input; the clear button only empties the text, and the
		// TextWatcher then updates the buttons.
		public void onClick(View v) {
			if (v == null) {
				return;
			}

			if (v.getId() == R.id.search_bar_btn_search) {
				EditText searchedit = (EditText)getView().findViewById(R.id.searchbar);
				final String strKey = searchedit.getText().toString();
				if (!TextUtils.isEmpty(strKey)) { 
					searchData(strKey);
					searchedit.clearFocus();
					UIUtils.hideKeyboard(searchedit);
				} else {
					BaseToast.show("请输入搜索词");
				}
			} else if (v.getId() == R.id.search_bar_btn_clear) {
				EditText searchedit = (EditText)getView().findViewById(R.id.searchbar);
				searchedit.setText("");
			}
		}
	};
	/**
	 * Matches the whole key exactly against a comma-separated config list, for example "a,b" with
	 * "b" gives true but "bb" gives false; with no list set nothing is blocked.
	 */
	boolean isforbidText(String text)
	{
		String forbidstr = ConfMgr.getStringValue("appconfig",
				"server_forbid_search", "");
		String[] splits = StringUtils.split(forbidstr, ',');
		for(int i= 0; i < splits.length ; i++)
		{
			if(text == null)
				break;
			if(text.equals(splits[i]))
				return true;
		}
		return false;
	}
	/**
	 * The order is blocked keys first, then fixed command keys that show a dialog and return, then
	 * the normal search.
	 */
	public void searchData(String key) {
		// 判断是否匹配
		if(isforbidText(key))
		{
			BaseToast.show("没有搜索结果");
			return ;
		}
		if(openHideMenu(key))
		{
			return;
		}
		else if("666666".equals(key)){
			// Each fixed six-digit key only shows a dialog with a stored value and returns without
			// searching or saving history.
			new AlertDialog.Builder(getActivity())
			.setMessage("Device:"+ModMgr.getUserMgr().getDevice())
			.setPositiveButton("确定", null)
			.show();
			return;
		}
		else if("777777".equals(key)){
			new AlertDialog.Builder(getActivity())
			.setMessage("Device:"+DeviceInfo.DEVICE_ID_REAL)
			.setPositiveButton("确定", null)
			.show();
			return;
		}
		else if("888888".equals(key)){
			new AlertDialog.Builder(getActivity())
			.setMessage("userid:"+ModMgr.getUserMgr().getUserID())
			.setPositiveButton("确定", null)
			.show();
			return;
		}
		else if("999999".equals(key)){
			new AlertDialog.Builder(getActivity())
			.setMessage("localDeviceID:"+AppInfo.LOCALDEVICEID)
			.setPositiveButton("确定", null)
			.show();
			return;
		}else if("9537".equals(key) && TextUtils.isEmpty(ConfMgr.getStringValue("appconfig", "minoritypassword", "")))
	     {
			
			// Accepted only while no password is stored; it turns the status flag off and shows a
			// dialog instead of searching.
			ConfMgr.setBoolValue("appconfig","minoritystatus",false,false);
			ConfMgr.setStringValue("appconfig", "minoritypassword", "",false);
			new AlertDialog.Builder(getActivity())
			.setMessage("关闭青少年模式")
			.setPositiveButton("确定", null)
			.show();
			return;
	     }else if("555555".equals(key)){
			String re = AppInfo.ISFORTIP;
			int t= TimeControl.getInstance().gettime();
			new AlertDialog.Builder(getActivity())
			.setMessage(""+re+"---"+t)
			.setPositiveButton("确定", null)
			.show();
			return;
		}
		else if (!TextUtils.isEmpty(key) && key.length() > 3)
		{
			// Example: "uid123" gives prefix "uid" and id 123, which opens that user's page;
			// "UID7" matches too because the prefix is lower-cased. The length must be over 3 so
			// at least one character follows the prefix.
			String prefix = key.substring(0, 3);
			if (prefix.toLowerCase().startsWith("uid")) {
				String uid =key.substring(3);
				if (StringUtils.isNumeric(uid)) {
					UserItem userItem = new UserItem();
					userItem.id=StringUtils.String2Int(uid, 0);
					if (userItem.id != 0) {
						SocialMgr.getInstance().showUserActivity(userItem);
					}
				}
			}
		}
			
			// The uid branch falls through to here, so the raw key is also searched and saved to
			// history.
			m_strKey = key;
			UmengEventTracker.trackUserSearch(m_strKey);
			// Only the current tab is searched now; the others get the key later through
			// onPageSelected.
			if (mTabs.get(mCurrentTab).fragment instanceof SearchResultFragment) {
				((SearchResultFragment)mTabs.get(mCurrentTab).fragment).search(m_strKey);
			}
			rootview.findViewById(R.id.searchresult).setVisibility(View.VISIBLE);
			SearchHistory.getInstance().addHistory(key);
			searchCat.setVisibility(View.INVISIBLE);
			// From here Back collapses the results instead of closing the fragment.
			bShowSearchPanel = true;
		}
	/**
	 * Always returns false here, so searchData never stops at this check.
	 */
	public boolean openHideMenu(String key)
	{
		return false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The keyboard is hidden before the parent closes so it does not stay up over the next screen.
	 */
	@Override
	public void close()
	{
		UIUtils.hideKeyboard(searchedit);
		super.close();
	}
	public void Pause(){
		UIUtils.hideKeyboard(searchedit);
	}
	/**
	 * Later calls only update the message and show the existing dialog; touching outside never
	 * closes it.
	 */
	protected final void showProcess(String message) {
		if (progressDialog == null) {
			progressDialog = new BaseProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Does nothing if no dialog was ever created or it is already hidden.
	 */
	protected final void hideProcess() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Converts the page and offset into an absolute scroll position, for example width 1080,
		// margin 20, position 1 and offset 300 give 1100 + 300 = 1400 pixels.
		mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
	}


	/**
	 * Each switch re-searches the new tab with m_strKey, so results follow the last query.
	 */
	@Override
	public void onPageSelected(int position) {
		mIndicator.onSwitched(position);
		mCurrentTab = position;
		
		if (position < 0 || position >= mTabs.size()) {
			return;
		}
		
		IndicatorFragment.TabInfo tabInfo = mTabs.get(position);
		if (tabInfo.fragment instanceof SearchResultFragment) {
			SearchResultFragment searchResultFragment = (SearchResultFragment)tabInfo.fragment;
			if (searchResultFragment != null) {
				searchResultFragment.search(m_strKey);
			}
		}
		
		//统计
		UmengEventTracker.trackIndicatorClick(tabInfo.name);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 0 is idle, so mLastTab is updated only when the pager settles, not in the middle
		// of a swipe.
		if (state == 0) {
			mLastTab = mCurrentTab;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while results show and no forced return is set; otherwise false
		// lets the caller handle Back.
		if (keyCode == KeyEvent.KEYCODE_BACK && bShowSearchPanel && !breturnforce ) {
			rootview.findViewById(R.id.searchresult).setVisibility(View.INVISIBLE);
			searchCat.setVisibility(View.VISIBLE);
			clearSearchResult();
			bShowSearchPanel = false;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Set through setReturnForce; while true, Back skips collapsing the results.
	 */
	boolean breturnforce = false;
	public void setReturnForce(boolean val)
	{
		breturnforce = val;
	}
}
