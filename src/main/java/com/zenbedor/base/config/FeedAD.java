/*
 * Common base for list ads: subclasses adapt one network's ad to getters for title, images and
 * button text, and to onAdShow and onAdClick. Callers show and tap through onShow and onClick, and
 * onClick may put a confirm dialog before onAdClick. Each ad records its creation time so
 * isOutOfTime can tell when it is too old to place.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One feed ad placed in a list (CommonItem.feedad), whatever network it came from. The
 * subclasses wrap the network's ad: getADType 1 GDT, 2 Baidu, 3 Toutiao feed, 4 Toutiao draw,
 * 5 Juhe. A show goes through onShow, which counts it (onAdShow); a tap on the row goes through
 * onClick, which for an app download asks first when click confirmation is on.
 */
public abstract class FeedAD {
	private static final int DEFAULT_OUT_OF_TIME = 30; // minutes

	/** Where the ad is shown, for the statistics (e.g. UmengEventTracker.FEEDCOMMENT). */
	public String source;

	protected boolean mUseClickConfirm = false;
	/**
	 * Set when the object is built, so the age counts from construction.
	 */
	protected long mCreateTime = System.currentTimeMillis();

	public void setUseClickConfirm(boolean b) {
		mUseClickConfirm = b;
	}

	public void onClick(final View view) {
		// The dialog needs an Activity context; with any other view or setting the click goes
		// straight to onAdClick. Cancel only closes the dialog.
		if (mUseClickConfirm && isDownloadApp() && view != null && view.getContext() instanceof Activity) {
			new AlertDialog.Builder(view.getContext()).setMessage("确定下载" + (getTitle() == null ? "该应用" : getTitle()) + "吗？")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onAdClick(view);
						}
					}).setNegativeButton("取消", null).show();
			return;
		}
		onAdClick(view);
	}

	/** Minutes an ad stays usable after it was loaded. */
	protected int getOutOfTime() {
		return DEFAULT_OUT_OF_TIME;
	}

	public boolean isOutOfTime() {
		// Example: with the default 30 minutes the ad is out of time once more than 1,800,000 ms
		// have passed; the long literal keeps large minute values from overflowing int.
		return System.currentTimeMillis() - mCreateTime > getOutOfTime() * 60 * 1000L;
	}

	public void onShow(ViewGroup container, View view) {
		onAdShow(view);
	}

	public void onShow(ViewGroup container, List<View> clickViews, List<View> creativeViews) {
		onAdShow(container);
	}

	public abstract void onAdShow(View view);

	public abstract void onAdClick(View view);

	public abstract int getADType();

	public boolean isDownloadApp() {
		return false;
	}

	public boolean isApp() {
		return false;
	}

	public String getImgUrl() {
		return null;
	}

	/**
	 * Gives a one-element list holding getImgUrl, or an empty list when that is null.
	 */
	public ArrayList<String> getImgUrls() {
		ArrayList<String> list = new ArrayList<String>();
		String url = getImgUrl();
		if (url != null) {
			list.add(url);
		}
		return list;
	}

	public String getIconUrl() {
		return null;
	}

	public String getDesc() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	public String getButtonText() {
		return isDownloadApp() ? "立即下载" : "查看详情";
	}

	public int getImageMode() {
		return 0;
	}

	public void setActivityForDownloadApp(Activity act) {
	}

	public View getAdView() {
		return null;
	}

	public View getAdView(boolean enableShake, boolean enableMediaView) {
		return getAdView();
	}
}
