/*
 * Shows a flat list of radio items as grid cells with a cover, a title, an optional ranking count
 * and, for online items, a user avatar. Data arrives through addItemTop, which replaces the list,
 * or addItemLast, which appends to it; neither one refreshes the view. getView recycles cells
 * through a ViewHolder. It sizes each cover from the device width so that NumInRow cells and their
 * gaps fill one row.
 */
package com.zenbedor.ui.radio;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class StaggeredRadioAdapter extends BaseAdapter {
	private LinkedList<RadioItem> m_listInfo;
	ImageWorker m_imgWorker;

	public StaggeredRadioAdapter(final Context c) {
		m_listInfo = new LinkedList<RadioItem>();
		m_imgWorker = new ImageWorker(c, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}
	public int pwidth = DeviceInfo.WIDTH;
	/**
	 * Non-positive widths are ignored, so pwidth keeps its previous value.
	 */
	public void setParentWidth(int w){
		if (w>0) {
			pwidth = w;
		}
	}
	final double whradio = 1f;
	static final double COMIC_WH_RADIO = 0.6;
	static final int COMIC_INTER = 4;
	private int NumInRow = 2;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.radiolib_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.cover);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			holder.userpanel=convertView.findViewById(R.id.userpanel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RadioItem item = m_listInfo.get(position);
		holder.titleView.setText(item.title);
		View totalpanel=convertView.findViewById(R.id.totalpanel);
		// A rank of 0 or less hides the count panel but keeps its space.
		if(item.rank>0){
			totalpanel.setVisibility(View.VISIBLE);
			TextView totalview=(TextView)totalpanel.findViewById(R.id.totalview);
			String rankstr=item.rank+"";
			// Counts above 10000 are shown in units of ten thousand, truncated: 25000 becomes
			// "2w", while exactly 10000 stays "10000".
			if(item.rank>10000){
				rankstr=(item.rank/10000)+"w";
			}
			totalview.setText(rankstr);
		}
		else{
			totalpanel.setVisibility(View.INVISIBLE);
		}
		if(item.bonline){
			holder.userpanel.setVisibility(View.VISIBLE);
			ImageView useriv=(ImageView)holder.userpanel.findViewById(R.id.userface);
			// The avatar is loaded only for online items; otherwise the whole user panel is
			// removed from the layout.
			m_imgWorker.loadImage("",item.upic,useriv);
		}
		else{
			holder.userpanel.setVisibility(View.GONE);
		}
		// The default cover is reset first so a recycled cell never shows the previous item's
		// picture while the thumbnail loads.
		holder.imageView.setImageResource(R.drawable.listdefault);
		if (!TextUtils.isEmpty(item.thumb)) {
			m_imgWorker.loadImage("", item.thumb, holder.imageView);
		}
		// Cover width: screen split into NumInRow columns with COMIC_INTER dp gaps
		int w1=(DeviceInfo.WIDTH-(NumInRow+1)*ScreenUtility.dip2px(COMIC_INTER))/NumInRow;
		// The height is 0.6 of the width; if the screen is 1080 px and dip2px(4) gives 12, the
		// width is (1080-36)/2 = 522 and the height is 313.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w1, (int) (w1 * COMIC_WH_RADIO));
		holder.imageView.setLayoutParams(params);
		return convertView;
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getRealPos(int pos) {
		// Positions map one to one onto m_listInfo.
		return pos;
	}

	public void addItemLast(List<RadioItem> items) {
		m_listInfo.addAll(items);
	}

	/**
	 * Replaces the whole list: it clears the list first, then appends.
	 */
	public void addItemTop(List<RadioItem> items) {
		clearAll();
		addItemLast(items);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	class ViewHolder {
		ImageView imageView;
		TextView titleView;
		View userpanel;
	}

}
