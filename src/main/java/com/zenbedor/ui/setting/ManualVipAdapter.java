/*
 * Renders chat bubbles from a LinkedList of VipChatItem. Items with flag 0 show on the right with
 * a locally decoded image; other flags show on the left with remotely loaded images and text. Flag
 * 2 items also get a copy button that downloads the image through savepic. addItemTop replaces the
 * list and the other two add methods append, and callers must call notifyDataSetChanged
 * themselves. Rows are recycled, so getView sets every visibility on each call.
 */
package com.zenbedor.ui.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class ManualVipAdapter extends BaseAdapter {
	
	/**
	 * For left items, pic is a URL loaded by ImageWorker; for flag 0 items, it is a local file
	 * path read through ImageManager.
	 */
	static public class VipChatItem {
		int flag; //0 右边社员 1-左边 管理者设置必要的消息 2-左边old管理者
		String text;
		String pic;
		String upic;
		String uname;
	}

	/**
	 * List order is display order; getView indexes it directly by position.
	 */
	private LinkedList<VipChatItem> m_listInfo;

	Activity mContext;
	ImageWorker m_imgWorker;



	public ManualVipAdapter(Activity context) {
		mContext = context;
		m_listInfo = new LinkedList<VipChatItem>();

		// One 100x100 worker, showing the loading drawable until each image arrives, serves
		// avatars and left-side images.
		m_imgWorker = new ImageWorker(context, 100, 100);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the visibility of the last item drawn in it, so both branches below
		// set the state of each panel.
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
			v = vi.inflate(R.layout.vipchat_list_item, parent, false);
		}

		VipChatItem item = (VipChatItem) m_listInfo.get(position);
		View item_right = v.findViewById(R.id.right_content_layer);
		View item_left = v.findViewById(R.id.left_content_layer);
		// Starts with the left avatar and name views; the flag 0 branch swaps in the right ones so
		// the shared lines at the end fill the correct side.
		ImageView item_userpic = (ImageView) v
				.findViewById(R.id.left_userpic);
		TextView item_username = (TextView) v.findViewById(R.id.left_username);

		if (item.flag == 0) {
			item_right.setVisibility(View.VISIBLE);
			item_left.setVisibility(View.GONE);
			item_userpic = (ImageView) v
					.findViewById(R.id.right_userpic);
			item_username = (TextView) v.findViewById(R.id.right_username);
			View imgpannel = v.findViewById(R.id.rightimagepanel);
			imgpannel.setVisibility(View.VISIBLE);
			ImageView item_img = (ImageView) v.findViewById(R.id.right_image);
			// Decoded synchronously from the local path; when it returns null, the image view is
			// left unchanged.
			Bitmap bm = ImageManager.getBitmap(item.pic, false);
			if (bm != null){
				item_img.setImageBitmap(bm);
			}
		} else {
			item_right.setVisibility(View.GONE);
			item_left.setVisibility(View.VISIBLE);
			TextView item_text = (TextView) v
					.findViewById(R.id.left_contentview);
			View imgpannel = v.findViewById(R.id.leftimagepanel);
			// Panels are first made visible and then hidden when their field is empty, which
			// undoes any hiding from an earlier item in the same row.
			imgpannel.setVisibility(View.VISIBLE);
			item_text.setVisibility(View.VISIBLE);
			TextView copyb = (TextView) v.findViewById(R.id.copyqr);
			copyb.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(item.pic)) {
				imgpannel.setVisibility(View.GONE);
				copyb.setVisibility(View.GONE);
			} else {
				ImageView item_img = (ImageView) v.findViewById(R.id.left_image);
				m_imgWorker.loadImage("", item.pic, item_img);
				copyb.setOnClickListener(onclick);
				// The URL is kept in the tag for the shared listener to read.
				copyb.setTag(item.pic);
				// The flag 1 sample item hides the copy button; only flag 2 items show it.
				if (item.flag == 1){
					copyb.setVisibility(View.GONE);
				}else {
					copyb.setVisibility(View.VISIBLE);
				}
			}
			if (TextUtils.isEmpty(item.text)) {
				item_text.setVisibility(View.GONE);
			} else {
				item_text.setText(item.text);
			}

		}

		// Fills whichever avatar and name views the branch above chose.
		m_imgWorker.loadImage("", item.upic, item_userpic);
		item_username.setText(item.uname);

		return v;
	}

	/**
	 * Clears before adding, so this replaces the rows rather than prepending.
	 */
	public void addItemTop(List<VipChatItem> items) {
		m_listInfo.clear();
		m_listInfo.addAll(items);
	}

	public void addItemLast(List<VipChatItem> items) {
		m_listInfo.addAll(items);
	}

	public void addItemLastItem(VipChatItem items) {
		m_listInfo.add(items);
	}


	/**
	 * One listener for every row; the clicked view's tag supplies the image URL.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.copyqr) {
				String pic = (String)v.getTag();
				savepic(pic);
			}
		}
	};

	/**
	 * Same download as the activity's: a timestamped file name keeps saves distinct, and only a
	 * finished download shows a toast and passes the path to notifySystemImage.
	 */
	void savepic(String url) {
		final String path = KwDirs.getDir(10) + "wxqr"
				+ System.currentTimeMillis() + "."
				+ KwFileUtils.getFileExtension(url);
		HttpSession hs = new HttpSession();
		hs.asyncDownload(url, path, new IHttpNotify() {
			@Override
			public void IHttpNotifyStart(HttpSession session, int totalsize,
								  HttpResult result) {
			}

			@Override
			public void IHttpNotifyProgress(HttpSession session,
								 int totalsize, int currentsize, byte[] status, int speed) {
			}

			@Override
			public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
				BaseToast.show("保存二维码成功");
				ApplicationUtils.notifySystemImage(path, "konweiqr");
			}

			@Override
			public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
			}
		});
	}


}
