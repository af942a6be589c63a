/*
 * Displays a list of FeedPic images as ViewPager pages, reusing three prebuilt page layouts so
 * that position n always reuses layout n % 3. instantiateItem chooses one of two render paths per
 * picture. URLs with a gif extension go to a Fresco drawee inside a scroll view, and all others go
 * to a zoomable MyPhotoView. Taps on the photo or on the gif container call the delegate's
 * onClose, and onPageSelected reports the picture, its index and the list size to selectpage. Data
 * arrives through addItemTop or addItemLast, and because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged makes the pager rebuild every page.
 */
package com.zenbedor.ui.social;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.uilib.photoview.MyPhotoView;
import com.zenbedor.base.uilib.photoview.PhotoViewAttacher;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ConfigConstants;
import com.zenbedor.ui.common.InstrumentedDraweeView;
import com.zenbedor.ui.common.PerfListener;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener {
	public static final String Tag = "ImagePagerAdapter";
	/**
	 * Page layouts built once in the constructor and shared by position modulo PageNum, so
	 * positions 0, 3 and 6 all render into arrPageViews[0].
	 */
	private ViewGroup[] arrPageViews;
	private boolean bkeydown;
	private boolean bVert;
	/**
	 * View id given to the drawee created at runtime, so instantiateItem can locate it with
	 * findViewById.
	 */
	static final int TAG_DRAWEE_VERT = 100000;
	/**
	 * A single PerfListener instance passed to every gif drawee through initInstrumentation.
	 */
	private final PerfListener mPerfListener;
	/**
	 * Callbacks to the owner: selectpage on each page change and onClose when the viewer is
	 * tapped.
	 */
	public static interface selectPageDelegate {
		public void selectpage(FeedPic select,int pos,int size);
		public void onClose();
	}

	ArrayList<FeedPic> m_listInfo = new ArrayList<FeedPic>();
	selectPageDelegate delegate;
	private int curpage;

	/**
	 * Set on both the image_content container and the photopanel, but only a click whose view id
	 * is image_content triggers onClose.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.image_content) {
				delegate.onClose();
			}
		}
	};

	public ImagePagerAdapter(selectPageDelegate delegate, Context context) {
		this.delegate = delegate;
		arrPageViews = new ViewGroup[PageNum];

		for (int i = 0; i < PageNum; i++) {
			RelativeLayout rl = (RelativeLayout) (View.inflate(context,
					R.layout.imagepreviewitem, null));
			RelativeLayout renderview = (RelativeLayout) rl
					.findViewById(R.id.image_content);
			// If building the drawee throws, the exception is swallowed and this page layout is
			// kept without a TAG_DRAWEE_VERT child.
			try {
				GenericDraweeHierarchy mGenericDraweeHierarchy = ConfigConstants
						.getGenericDraweeHierarchy(context);
				InstrumentedDraweeView drawee = new InstrumentedDraweeView(
						context, mGenericDraweeHierarchy);
				renderview.addView(drawee);
				drawee.setId(TAG_DRAWEE_VERT);
			} catch (Exception e) {
			}
			renderview.setOnClickListener(listener);
			rl.findViewById(R.id.photopanel).setOnClickListener(listener);
			arrPageViews[i] = rl;
		}

		mPerfListener = new PerfListener();
	}



	public void addItemLast(List<FeedPic> listInfo) {
		m_listInfo.addAll(listInfo);
	}

	/**
	 * Replaces the whole list rather than prepending: the list is cleared, then the new items are
	 * appended.
	 */
	public void addItemTop(List<FeedPic> listInfo) {
		m_listInfo.clear();
		addItemLast(listInfo);
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// For example, position 4 maps to layout 4 % 3 = 1. The layout may still be attached from
		// an earlier position, so it is removed before being added at index 0, because a view
		// cannot have two parents.
		ViewGroup pv = arrPageViews[position % PageNum];

		((ViewPager) container).removeView(pv);
		((ViewPager) container).addView(pv, 0);

		FeedPic pi = m_listInfo.get(position);
		String suffix = KwFileUtils.getFileExtension(pi.url);
		MyPhotoView imgview = (MyPhotoView) pv.findViewById(R.id.photoview);
		View photopanel = pv.findViewById(R.id.photopanel);
		ScrollView scrollvert = (ScrollView) pv
				.findViewById(R.id.scrolllayout);
		InstrumentedDraweeView drawee = (InstrumentedDraweeView) pv
				.findViewById(TAG_DRAWEE_VERT);

		// The comparison ignores case, so both "GIF" and "gif" take the drawee path; an empty or
		// missing extension falls through to the photo view.
		if (!TextUtils.isEmpty(suffix)
				&& suffix.toLowerCase().equals("gif")) {
			photopanel.setVisibility(View.INVISIBLE);
			scrollvert.setVisibility(View.VISIBLE);
			String gifUri = pi.url;
			drawee.initInstrumentation(gifUri, mPerfListener);
			RelativeLayout parent = (RelativeLayout) pv
					.findViewById(R.id.image_content);
			// Sizes the drawee as a screen-width square before its controller is set.
			updateImageLayout(parent, drawee, DeviceInfo.WIDTH,
					DeviceInfo.HEIGHT);
			// FULL_FETCH as the lowest permitted level lets the request go to the network instead
			// of being limited to caches.
			drawee.setController(ConfigConstants
					.getDraweeController(
							ImageRequestBuilder.newBuilderWithSource(
									Uri.parse(gifUri))
									.setLowestPermittedRequestLevel(
											ImageRequest.RequestLevel.FULL_FETCH).build(),
							drawee));
		} else {
			// On the still-image path, taps close the viewer through mListener, and the page's
			// progress bar is handed to the photo view to show while it loads.
			imgview.setOnViewTapListener(mListener);
			imgview.SetProgressBar((ProgressBar) pv
					.findViewById(R.id.photoprogress));
			photopanel.setVisibility(View.VISIBLE);
			scrollvert.setVisibility(View.INVISIBLE);
			imgview.setImageUri(pi.url, null);
		}
		return pv;
	}

	PhotoViewAttacher.OnViewTapListener mListener = new PhotoViewAttacher.OnViewTapListener() {

		@Override
		public void onViewTap(View arg0, float arg1, float arg2) {
			delegate.onClose();
		}
	};

	/**
	 * Number of recycled page layouts; the constructor can use it even though it is declared below
	 * because it is a static constant.
	 */
	private static final int PageNum = 3;

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough here.
		return arg0 == arg1;
	}

	/**
	 * Replaces the drawee's layout params with a width by width square centred in its
	 * RelativeLayout parent; for example, a width of 1080 gives a 1080×1080 box.
	 */
	private void updateImageLayout(View parent, View drawee, int width, int height) {

		ViewGroup.LayoutParams layout = drawee.getLayoutParams();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				width, width);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		drawee.setLayoutParams(param);
	}

	public void release() {
	}

	private boolean bkeyscroll;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(final int position) {
		// Guards against a selection index beyond the current list, for example right after the
		// list was replaced with fewer items.
		if (position < m_listInfo.size()) {
			FeedPic pi = m_listInfo.get(position);
			delegate.selectpage(pi,position,m_listInfo.size());
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {

	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as changed, so after notifyDataSetChanged the pager calls
		// instantiateItem again and rebinds the recycled layouts.
		return POSITION_NONE;
	}
}
