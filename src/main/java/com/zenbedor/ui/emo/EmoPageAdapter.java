/*
 * Supplies ViewPager pages, one full-screen image per picture of an EmoItem. setEmoItem copies the
 * item's pictures into dataList, which getCount and instantiateItem read. setAutoScroll adds a
 * copy of the first picture to the end of the list while auto-scroll is on and removes it when
 * auto-scroll is turned off, so the last page repeats the first. Each page inflates a container,
 * adds a drawee view to it, and shows either a bitmap decoded from a local file or a Fresco
 * request, depending on the item's blocal flag. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged rebuilds every page.
 */
package com.zenbedor.ui.emo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.EmoItem;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.konking.App;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ConfigConstants;
import com.zenbedor.ui.common.InstrumentedDraweeView;
import com.zenbedor.ui.common.PerfListener;

import java.util.ArrayList;

public class EmoPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    Context mcontext;
    /**
     * Holds arrPics.size() entries, or one more while auto-scroll is on; the extra entry at the
     * end is a copy of entry 0.
     */
    ArrayList<EmoItem.FileItem> dataList = new ArrayList<EmoItem.FileItem>();
    EmoItem emoItem;
    boolean mbAutoScroll;
    /**
     * The same fixed id is given to the drawee view of every page.
     */
    final int TAG_DRAWEE_V = 10000;

    EmoPageAdapter(Context context) {
        mcontext = context;
    }

    public void setEmoItem(EmoItem item) {
        this.emoItem = item;
        dataList.clear();
        dataList.addAll(item.arrPics);
        // The fresh copy has no extra page, so the flag starts false. setEmoItem must be called
        // before any page is built or getItemCount is used, since both read emoItem.
        mbAutoScroll = false;
        notifyDataSetChanged();
    }

    public void setAutoScroll(boolean bscroll) {
        // The call is ignored when there is no item or no pictures, and when the state would not
        // change, so repeated calls never add a second copy. For example, with 3 pictures, turning
        // auto-scroll on gives 4 pages and turning it off goes back to 3.
        if (emoItem == null || emoItem.arrPics.size() == 0)
            return;
        if (mbAutoScroll == bscroll)
            return;
        mbAutoScroll = bscroll;
        if (mbAutoScroll) {
            if (emoItem.arrPics.size() > 0)
                dataList.add(dataList.get(0));
        } else {
            if (dataList.size() > emoItem.arrPics.size()) {
                dataList.remove(dataList.size() - 1);
            }
        }
        this.notifyDataSetChanged();
    }

    public boolean isAutoScroll() {
        return mbAutoScroll;
    }

    public int getItemCount() {
        // Counts only the real pictures and ignores the extra auto-scroll page.
        return emoItem.arrPics.size();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and rebuild its pages, so an added
        // or removed copy page shows up.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View dataitem = LayoutInflater.from(container.getContext()).inflate(R.layout.emosub_item, container, false);
        container.addView(dataitem);

        InstrumentedDraweeView imgview = createView();
        imgview.setId(TAG_DRAWEE_V);
        ((ViewGroup) dataitem).addView(imgview);

        // The remote url is used by default and the local file path when blocal is set; the same
        // string also labels the instrumentation.
        String path = dataList.get(position).url;
        if (emoItem.blocal) {
            path = dataList.get(position).path;
        }
        imgview.initInstrumentation(path, mPerfListener);
        // The image is laid out at DeviceInfo.WIDTH by DeviceInfo.HEIGHT; new RelativeLayout
        // params are set when the current ones do not match.
        ViewGroup.LayoutParams layoutParams = imgview.getLayoutParams();
        if (layoutParams == null || layoutParams.height != DeviceInfo.WIDTH || layoutParams.width != DeviceInfo.HEIGHT) {
            layoutParams = new RelativeLayout.LayoutParams(DeviceInfo.WIDTH,DeviceInfo.HEIGHT);
            imgview.setLayoutParams(layoutParams);
        }

        if (emoItem.blocal) {
            // Local pictures are decoded on the calling thread through ImageManager; remote ones
            // get a fit-center hierarchy and a controller built by ConfigConstants.
            Bitmap bmp = ImageManager.getBitmap(path, false);
            imgview.setImageBitmap(bmp);
        } else {
            GenericDraweeHierarchy hierarchy1 = new GenericDraweeHierarchyBuilder(mcontext.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
            imgview.setHierarchy(hierarchy1);
            ImageRequest request = ConfigConstants.getImageRequest(imgview,path);
            DraweeController controller = ConfigConstants.getDraweeController(request, imgview);
            imgview.setController(controller);
        }

        return dataitem;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key, so an identity check matches
        // them, and destroyItem removes that same view.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * If the constructor throws a NullPointerException, Fresco is initialized with the app's
     * pipeline config and the view is built again; a second failure propagates to the caller.
     */
    protected InstrumentedDraweeView createView() {
        GenericDraweeHierarchy hierarchy = ConfigConstants.getGenericDraweeHierarchy(mcontext);
        InstrumentedDraweeView imgview = null;
        try {
            imgview = new InstrumentedDraweeView(mcontext, hierarchy);
        } catch (NullPointerException e) {
            ImagePipelineConfig config = ConfigConstants.getImagePipelineConfig(App.getInstance());
            Fresco.initialize(App.getInstance(), config);
        }
        if (imgview == null) {
            imgview = new InstrumentedDraweeView(mcontext, hierarchy);
        }
        return imgview;
    }

    /**
     * One listener is shared by the instrumentation of every page.
     */
    private final PerfListener mPerfListener = new PerfListener();

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
