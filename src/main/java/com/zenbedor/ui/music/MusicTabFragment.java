/*
 * Builds the row of music category tabs: a ViewPager of tab fragments with a MagicIndicator title
 * strip kept in step with it. onCreateView fills mTabs through supplyTabs, hands the list to
 * TabAdapter and the title navigator, and asks a tab's fragment to load each time its page is
 * selected. supplyTabs picks one of two built-in tab lists depending on AppInfo.isForbIP. It then
 * appends extra tabs read from the "tab_json" config value. requestMusicTabData refreshes that
 * value in the background, so tabs it adds appear only the next time the list is built.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.radio.RadiolibFragment;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class MusicTabFragment extends Fragment{
	public final static String Tag = "MusicTabFragment";
	View rootview;
	/**
	 * The same list object is read by TabAdapter and the title navigator, and its order is the
	 * pager order.
	 */
	protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	ViewPager mPager;
	TabAdapter myAdapter;
	int mCurrentTab;
	public MusicTabFragment() {
	}	
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootview = inflater.inflate(R.layout.musictab_fragment, container,false);
		// The list is cleared first because onCreateView can run again on the same fragment
		// instance when its view is recreated. Without the clear, every tab would be added a
		// second time.
		mTabs.clear();
		mCurrentTab = supplyTabs(mTabs);
		// Only the starting tab is flagged here; the other tabs get loadData from the page
		// listener below when the user selects them.
		mTabs.get(mCurrentTab).bneedloaddata = true;
		myAdapter = new TabAdapter(getActivity(), getChildFragmentManager(), mTabs, this);
		mPager = (ViewPager) rootview.findViewById(R.id.view_pager);
		mPager.setAdapter(myAdapter);
		// A limit equal to the tab count keeps every tab page the pager has created alive.
		// Switching back to a tab therefore does not rebuild its fragment.
		mPager.setOffscreenPageLimit(mTabs.size());

		final MagicIndicator magicIndicator = (MagicIndicator) rootview.findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(getContext());
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return mTabs==null?0:mTabs.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
				clipPagerTitleView.setText(mTabs.get(index).name);
				clipPagerTitleView.setTextColor(getContext().getResources().getColor(R.color.tab_indicator_text_unselected));
				clipPagerTitleView.setClipColor(getContext().getResources().getColor(R.color.tab_indicator_text_selected));
				// A tap only moves the pager. The indicator then follows through the page listener
				// added below, because the navigator is not bound to the pager in any other way.
				clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPager.setCurrentItem(index);
					}
				});
				return clipPagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setColors(getContext().getResources().getColor(R.color.mainheadbk));
				return indicator;
			}
		});

		magicIndicator.setNavigator(commonNavigator);
		// Every pager event is forwarded to the indicator, which is what moves its highlight and
		// its clipped title colours.
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				magicIndicator.onPageSelected(position);

				TabInfo ti = mTabs.get(position);

				// The cast expects each tab fragment, RadiolibFragment included, to be a
				// BaseFragment. When no fragment is recorded for the tab, loading is skipped.
				BaseFragment baseFragment = (BaseFragment)ti.fragment;
				if (baseFragment != null) {
					baseFragment.loadData();
				}
				// Reports the tab's display name, not its key, to the analytics tracker.
				UmengEventTracker.trackSelectMusicTab(ti.name);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				magicIndicator.onPageScrollStateChanged(state);
			}
		});

		mPager.setCurrentItem(mCurrentTab);

		return rootview;
	}


	/**
	 * Fills the given list and returns the index of the starting tab. Ids come from iidx, which
	 * starts at 1 and keeps counting into the config tabs. The restricted list has 10 built-in
	 * tabs, so the first config tab gets id 11. The other list has 12, so it gets id 13.
	 */
	protected int supplyTabs(ArrayList<TabInfo> mTabs) {
		// The cached config is read synchronously before the refresh request goes out. A refreshed
		// answer is only saved, not applied to the tabs being built now.
		loadTabData();
		requestMusicTabData();
		
		// The unrestricted list starts at index 1, skipping the radio tab, and the restricted list
		// starts at index 0. In both cases the first tab shown is the "hot" tab.
		int tabIdx = 1;
		boolean bForbIP = AppInfo.isForbIP();
		int iidx = 1;
		if(bForbIP){
			mTabs.add(new TabInfo(iidx++, "热门", "hot",MusicFragment.class));

			mTabs.add(new TabInfo(iidx++, "流行", "tag_liuxing",MusicFragment.class));

			mTabs.add(new TabInfo(iidx++, "英文", "tag_yingwen",MusicFragment.class));

			mTabs.add(new TabInfo(iidx++, "纯音", "tag_chunyinyue",MusicFragment.class));

			mTabs.add(new TabInfo(iidx++, "最新", "recent",MusicFragment.class));

			mTabs.add(new TabInfo(iidx++, "抖音", "tag_pianduan",MusicFragment.class));

			mTabs.add(new TabInfo(iidx++, "古风", "tag_gufeng",MusicFragment.class));

			mTabs.add(new TabInfo(iidx++, "电音", "tag_dianzi",MusicFragment.class));

			mTabs.add(new TabInfo(iidx++, "韩系", "tag_hanxi",MusicFragment.class));

			mTabs.add(new TabInfo(iidx++, "日系", "tag_rixi",MusicFragment.class));
			tabIdx = 0;
		}else{
			mTabs.add(new TabInfo(iidx++, "一起听", "radio",RadiolibFragment.class));
			mTabs.add(new TabInfo(iidx++, "热门", "hot",MusicFragment.class));
			mTabs.add(new TabInfo(iidx++, "流行", "tag_liuxing",MusicFragment.class));
			mTabs.add(new TabInfo(iidx++, "英文", "tag_yingwen",MusicFragment.class));
			mTabs.add(new TabInfo(iidx++, "纯音", "tag_chunyinyue",MusicFragment.class));
			mTabs.add(new TabInfo(iidx++, "最新", "recent",MusicFragment.class));
			mTabs.add(new TabInfo(iidx++, "广播剧", "tag_guangbo",MusicFragment.class));
			mTabs.add(new TabInfo(iidx++, "抖音", "tag_pianduan",MusicFragment.class));
			mTabs.add(new TabInfo(iidx++, "古风", "tag_gufeng",MusicFragment.class));
			mTabs.add(new TabInfo(iidx++, "电音", "tag_dianzi",MusicFragment.class));
			mTabs.add(new TabInfo(iidx++, "韩系", "tag_hanxi",MusicFragment.class));
			mTabs.add(new TabInfo(iidx++, "日系", "tag_rixi",MusicFragment.class));
		}
			 
		 for(TabItem s : arrTabItem){
			 // Config keys get the same "tag_" prefix as the built-in category keys, so a config
			 // key "x" becomes "tag_x".
			 mTabs.add(new TabInfo(iidx++, s.title, "tag_"+s.key, MusicFragment.class)); 
		 }
		 
		return tabIdx;
	}
	
	ArrayList<TabItem> arrTabItem = new ArrayList<>();	
	
	
	/**
	 * The config value is expected to be a JSON array of strings, each itself a JSON object with
	 * "t" as the title and "k" as the key. An entry missing either field is dropped, and an empty
	 * or missing value leaves no extra tabs.
	 */
	void loadTabData(){
		arrTabItem.clear();
		String js = ConfMgr.getStringValue("appconfig", "tab_json", "");
		if(!TextUtils.isEmpty(js)){
			ArrayList<String> listtab = JsonUtils.jsonToList(js);
			if(listtab!=null){
				for(int i=0;i <listtab.size();i++){
					String s = listtab.get(i);
					TabItem ti = new TabItem();
					Map<String,String> m = JsonUtils.jsonToMap(s);
					String t = m.get("t");
					if(t!=null){
						ti.title = t;
						
						String k = m.get("k");
						if(k != null){
							ti.key = k;
							arrTabItem.add(ti);
						}
					}
				}
			}				
		}
	}
	
	void requestMusicTabData() {
		String url = "http://music.example/api/getmusiclist.php?act=getaddtag&";
		url += UrlManagerUtils.getUrlSuffix();
		GaoINet gnet = new GaoINet();
		// The answer is kept only by writing it into the config below, not through the request's
		// own cache.
		gnet.setCacheReadAllowed(false);
		gnet.setCacheWriteAllowed(false);

		gnet.requestAsync(url,
				new GaoINet.Delegate() {
					@Override
					public void onGaoNetResponseComplete(String js) {
						// An empty response leaves the previously saved tab list as it was.
						if(TextUtils.isEmpty(js)) return;
						ConfMgr.setStringValue("appconfig", "tab_json", js, false);
                    }
				});
	}
	
	/**
	 * Holds one configured tab: title is shown as the tab name, and key becomes part of the tab
	 * key after the "tag_" prefix.
	 */
	public static class TabItem {
		public String title;
		public String key;
		
		public TabItem(){}

		public TabItem(String title,String key){
			this.title = title;
			this.key = key;
		}
	}
}
