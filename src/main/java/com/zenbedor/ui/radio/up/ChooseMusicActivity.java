/*
 * Hosts a three-tab music picker for a radio station, with a search bar above the pager. onCreate
 * reads the RadioItem from the launching intent and stores it in the UploadRadioMgr singleton,
 * where the list adapter reads it when a track is added. It then wires the search bar and builds
 * the pager in initViews. A search from the button or the Enter key goes through searchData, which
 * hands the query to the search tab's fragment and switches the pager to that tab. Pager callbacks
 * keep the title indicator's scroll position and selected tab in step with the pages.
 */
package com.zenbedor.ui.radio.up;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.IndicatorFragment;
import com.zenbedor.ui.common.MyAdapter;
import com.zenbedor.ui.common.TitleIndicator;
import com.zenbedor.ui.common.ViewPagerCompat;

import java.util.ArrayList;

public class ChooseMusicActivity extends BaseFragmentActivity  implements ViewPager.OnPageChangeListener
{
    protected ViewPagerCompat mPager;
    protected TitleIndicator mIndicator;
    int mCurrentTab = 0;
    protected MyAdapter myAdapter = null;
    /**
     * Position in mTabs of the search-results page; initViews sets it to 2, the third entry it
     * adds.
     */
    int msearchtab = 1;
    View rootview;
    RadioItem radioItem ;
    EditText searchedit;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item travels inside a nested Bundle under the key "radio", not as a direct extra.
        Bundle bundle = getIntent().getBundleExtra("radio");
        RadioItem item = (RadioItem) bundle.getSerializable("radioitem");
        // radioItem is only replaced when the extra holds an item, so with none it stays null and
        // null is what gets passed on.
        if(item != null){
            radioItem = item;
        }
        // Kept in the UploadRadioMgr singleton so the music adapter can read the target radio when
        // a track is added.
        UploadRadioMgr.getInstance().setMyRadio(radioItem);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.radiochoose_activity);
        rootview = findViewById(R.id.rootview);


        View viewtodel = rootview.findViewById(R.id.search_bar_btn_clear);



        viewtodel.setOnClickListener(clickListener);
        Button searchbtn = rootview.findViewById(R.id.search_bar_btn_search);
        searchbtn.setOnClickListener(clickListener);
        searchbtn.setText(getResources().getString(R.string.search_bar_search_btn));
        rootview.findViewById(R.id.returnbtn).setOnClickListener(clickListener);

        searchedit = rootview.findViewById(R.id.searchbar);
        // Enter runs the same search as the search button, but an empty query is silently ignored
        // here instead of showing a toast.
        searchedit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if((keyCode == KeyEvent.KEYCODE_ENTER) ){
                    EditText searchedit = rootview.findViewById(R.id.searchbar);
                    String key=searchedit.getText().toString();
                    if(!TextUtils.isEmpty(key)){
                        searchData(key);
                        searchedit.clearFocus();
                        UIUtils.hideKeyboard(searchedit);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false;
            }
        });

        searchedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text; INVISIBLE keeps its
                // space so the search bar does not shift.
                View viewtodel = rootview.findViewById(R.id.search_bar_btn_clear);
                if(TextUtils.isEmpty(s)){

                    viewtodel.setVisibility(View.INVISIBLE);
                }else {
                    viewtodel.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initViews();

    }
    View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.returnbtn){
                finish();
            }else if(view.getId() == R.id.search_bar_btn_search ) {

                EditText searchedit = rootview.findViewById(R.id.searchbar);
                String key=searchedit.getText().toString();
                if(!TextUtils.isEmpty(key)){
                    searchData(key);
                    searchedit.clearFocus();
                    UIUtils.hideKeyboard(searchedit);
                }else {
                    BaseToast.show("请输入搜索词");
                }
            }else if(view.getId() == R.id.search_bar_btn_clear) {
                EditText searchedit = rootview.findViewById(R.id.searchbar);
                // Setting empty text fires onTextChanged, which hides the clear button again.
                searchedit.setText("");
            }
        }
    };
    /**
     * Tab descriptions shared by MyAdapter and TitleIndicator; the order of the adds defines page
     * positions 0 to 2.
     */
    protected ArrayList<IndicatorFragment.TabInfo> mTabs = new ArrayList<IndicatorFragment.TabInfo>();
    private final void initViews(){
        mTabs.add(new IndicatorFragment.TabInfo(0, "我的喜欢","like",ChRadioMusicFragment.class));
        mTabs.add(new IndicatorFragment.TabInfo(1,"收藏歌单","sheet",ChRadioMusicFragment.class));
        mTabs.add(new IndicatorFragment.TabInfo(1,"搜索结果","search",ChRadioMusicFragment.class));

        msearchtab = 2 ;
        myAdapter = new MyAdapter(this,getSupportFragmentManager(),mTabs,null);
        mPager = (ViewPagerCompat)rootview.findViewById(R.id.pager);

        mPager.setAdapter(myAdapter);

        mPager.addOnPageChangeListener(this);
        // With the limit equal to the tab count, ViewPager keeps every page alive instead of
        // destroying pages away from the current one.
        mPager.setOffscreenPageLimit(mTabs.size());

        mIndicator = (TitleIndicator)rootview.findViewById(R.id.pagerindicator);
        mIndicator.init(mCurrentTab, mTabs, mPager);

        mPager.setCurrentItem(mCurrentTab);

    }
    /**
     * Relies on the search tab's TabInfo already holding its fragment; the query goes to the
     * fragment first, then setCurrentItem jumps to that tab, which fires onPageSelected and
     * updates the indicator.
     */
    void searchData(String name ){
        ChRadioMusicFragment fmmgr=(ChRadioMusicFragment) mTabs.get(msearchtab).fragment;
        fmmgr.search( name);
        mPager.setCurrentItem(msearchtab);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Converts page index plus offset into an absolute pixel scroll: for a 1080-pixel pager
        // with no margin, position 1 and 540 pixels into the swipe give 1080 * 1 + 540 = 1620.
        final int pagerScrollX = (mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels;
        mIndicator.onScrolled(pagerScrollX);
    }

    @Override
    public void onPageSelected(int position) {
        this.mIndicator.onSwitched(position);
        mCurrentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
