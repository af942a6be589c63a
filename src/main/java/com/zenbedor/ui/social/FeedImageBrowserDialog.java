/*
 * Shows a full-screen pager of feed pictures, with a position label and a save button that copies
 * the picture's cached file into a local folder. setImageList fills the pager adapter and picks
 * the start page. After that, the adapter reports page changes back through selectpage, which
 * keeps curPicItem and the label in step. The save button always acts on curPicItem, so it relies
 * on one of these two to have set it.
 */
package com.zenbedor.ui.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.konking.R;

import java.io.File;
import java.util.List;

public class FeedImageBrowserDialog extends Dialog implements
		ImagePagerAdapter.selectPageDelegate {

	ProgressDialog mLoadingDialog;

	public FeedImageBrowserDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);

		initContentView();
		mLoadingDialog = new ProgressDialog(context,
				R.style.dialog_wrap_content);
		getWindow().setWindowAnimations(R.style.image_browser);
	}

	private void initContentView() {
		setContentView(R.layout.imagebrowser_fragment);
		mImagePosTextView = (TextView) findViewById(R.id.titletext);
		initImageViewPager();
	}

	private void initImageViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter gets this dialog as its selectPageDelegate and is also registered as the
		// page-change listener, so swipes on the pager reach selectpage.
		mAdapter = new ImagePagerAdapter(this,getContext());
		mViewPager.setAdapter(mAdapter);

		mViewPager.addOnPageChangeListener(mAdapter);
		findViewById(R.id.savebtn).setOnClickListener(listener);
	}

	private static final String DIVIDER = "/";

	/**
	 * Builds a name that differs on each call from the current time, e.g. the directory plus f,
	 * the milliseconds, a dot and the extension KwFileUtils takes from the url.
	 */
	private String getPicRestorePath(String url) {
		String picFilePathAndSuffix = KwDirs.getDir(6) + "f"
				+ System.currentTimeMillis() + "."
				+ KwFileUtils.getFileExtension(url);
		return picFilePathAndSuffix;

	}

    FeedPic curPicItem;
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.savebtn)
			  savePic(curPicItem);
		}
	};
	
	/**
	 * Looks the picture up in Fresco's main disk cache by its encoded cache key instead of
	 * downloading it again; a picture not yet on disk fails with a toast. Every path returns true,
	 * so the return value does not tell success from failure.
	 */
	public boolean savePic(FeedPic pic) {
		ImageRequest request = ImageRequest.fromUri(pic.url);
		CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
				.getEncodedCacheKey(request, null);
		String picPathAndName = getPicRestorePath(pic.url);
		if (!ImagePipelineFactory.getInstance().getMainFileCache()
				.hasKey(cacheKey)) {
			BaseToast.show("图片保存失败");
			return true;
		}
		File picFile = ((FileBinaryResource) ImagePipelineFactory.getInstance()
				.getMainFileCache().getResource(cacheKey)).getFile();

		boolean bres = KwFileUtils.fileCopy(picFile, new File(picPathAndName));
		if (!bres) {
			BaseToast.show("图片保存失败");
			return true;
		}
		
		// Hands the saved path and picture id to ApplicationUtils.notifySystemImage before telling
		// the user where the file went.
		ApplicationUtils.notifySystemImage(picPathAndName,"" + pic.id);
		BaseToast.show("图片保存到" + picPathAndName);
		return true;
	}

	/**
	 * Jumps to index without animation. curPicItem is replaced only when index lies inside the
	 * list, and the label is one-based: index 2 of 5 pictures reads 3/5.
	 */
	public void setImageList(List<FeedPic> imageList, int index) {
		this.mImageList = imageList;
		mAdapter.addItemTop(mImageList);
		mAdapter.notifyDataSetChanged();

		mViewPager.setCurrentItem(index, false);

		if(index<mImageList.size())
			curPicItem=mImageList.get(index);
		
		mImagePosTextView.setText((index + 1) + DIVIDER + mImageList.size());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void selectpage(FeedPic pic, int setpage, int total) {
		
		curPicItem=pic;
		mImagePosTextView.setText((setpage+1) + DIVIDER + mImageList.size());
	}

	@Override
	public void onClose() {
		dismiss();
	}

	private List<FeedPic> mImageList;
	private ImagePagerAdapter mAdapter;
	private ViewPager mViewPager;
	private TextView mImagePosTextView;
}
