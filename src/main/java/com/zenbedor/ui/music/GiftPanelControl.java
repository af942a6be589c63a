/*
 * A bottom-anchored dialog that ranks users by their gift contribution to the song now playing.
 * Building the dialog sets up the list adapter and immediately requests the ranking for
 * MusicControl's current song. The request runs on a KwThreadPool thread, and the parsed result is
 * handed back through MessageManager.syncRun before it touches the adapter. The nested adapter
 * renders each entry with rank-dependent avatar size and index color, and a tap on an avatar opens
 * that user's profile.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.GiftUser;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GiftPanelControl extends Dialog {

	protected Activity mContext;
	protected Window window = null;
	ArrayList<GiftUser> arruser = new ArrayList<GiftUser>();
	GiftUserAdapter adapter;

	public GiftPanelControl(Activity context, int dialogStyle) {
		super(context, dialogStyle);
		this.mContext = context;
		initDialog();
	}

	public GiftPanelControl(Activity context) {
		this(context, R.style.action_dialog_fullscreen);
	}

	@Override
	public void show() {
		window = getWindow();

		window.setWindowAnimations(R.style.dialogWindowAnim);

		super.show();
	}

	@Override
	public void dismiss() {
		window = getWindow();

		window.setWindowAnimations(R.style.dialogWindowAnim);

		super.dismiss();
	}

	private void initDialog() {
		setContentView(R.layout.giftpanel_dialog);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams localLayoutParams = window.getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM;
		window.setAttributes(localLayoutParams);
		findViewById(R.id.close).setOnClickListener(onclick1);
		ListView lstv = (ListView) findViewById(R.id.waterfall_list);
		// The adapter starts empty; rows appear only after the background request below returns.
		adapter = new GiftUserAdapter(this.getContext());
		lstv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// With no song playing, requestgiftlist returns at once and the list stays empty.
		requestgiftlist(MusicControl.getInstance().getPlayMusic());
	}

	View.OnClickListener onclick1 = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			int id = arg0.getId();
			if (id == R.id.close) {
				dismiss();
			}

		}

	};

	void requestgiftlist(final MusicItem item) {
		if(item==null)
			return;
		MessageManager.Runner run = new MessageManager.Runner() {
			@Override
			public void call() {
				// The song id plus the shared URL suffix identifies this song's ranking on the
				// server.
				final String url = "http://server.example/appphp/community/giftserver.php?act=getgifttypelist&type=1&tid="
						+ item.id + "&" + UrlManagerUtils.getUrlSuffix();
				// Blocking fetch, so it runs inside the pool thread rather than the caller's.
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
							@Override
							public void call() {
								MusicItem nowitem=MusicControl.getInstance().getPlayMusic();
								// An empty or unparseable response, or an empty list, leaves the
								// current rows untouched instead of clearing them.
								if(!TextUtils.isEmpty(ret)){
									ArrayList<GiftUser> arr = RequestUtils.parseGiftUserJson(ret);
									if(arr!=null&&arr.size()>0){
										// addItemTop replaces the whole list rather than
										// prepending, so the server's order becomes the rank
										// order.
										adapter.addItemTop(arr);
										adapter.notifyDataSetChanged();
									}
								}
							}
						});

			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, run);
	}


	public class GiftUserAdapter extends BaseAdapter {
		private LinkedList<GiftUser> m_listInfo = new LinkedList<GiftUser>();
		ImageWorker m_imgWorker;

		public GiftUserAdapter(Context context) {
			m_imgWorker = new ImageWorker(context, 200, 200);
			m_imgWorker.setLoadingImage(R.drawable.imageloading);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The avatar click listener is attached only when a row is first inflated; recycled
			// rows keep it, and the tag set below tells it which user the row now shows.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				convertView = inflater.inflate(R.layout.giftuser_item, null);
				ImageView userheader = (ImageView) convertView
						.findViewById(R.id.user_header);
				userheader.setOnClickListener(onclick);
			}
			GiftUser user = m_listInfo.get(position);
			TextView index = (TextView) convertView
					.findViewById(R.id.user_index);
			// The displayed rank is one-based: position 0 shows 1.
			index.setText(""+(position + 1));
			ImageView userheader = (ImageView) convertView
					.findViewById(R.id.user_header);
			RelativeLayout.LayoutParams headerlparams = (RelativeLayout.LayoutParams) userheader
					.getLayoutParams();
			// Top three ranks get larger avatars and highlighted index colors
			if (position == 0) {
				// Avatars shrink with rank: 55, 52 and 50 dp for the top three and 45 dp for the
				// rest. Every branch sets both size and color so recycled rows do not keep a
				// previous rank's look.
				headerlparams.width = ScreenUtility.dip2px(55);
				headerlparams.height = ScreenUtility.dip2px(55);
				index.setBackgroundColor(0xFFFC5853);
			} else if (position == 1) {
				headerlparams.width = ScreenUtility.dip2px(52);
				headerlparams.height = ScreenUtility.dip2px(52);
				index.setBackgroundColor(0xFFFC8736);
			} else if (position == 2) {
				headerlparams.width = ScreenUtility.dip2px(50);
				headerlparams.height = ScreenUtility.dip2px(50);
				index.setBackgroundColor(0xFFFDBE3C);
			} else {
				headerlparams.width = ScreenUtility.dip2px(45);
				headerlparams.height = ScreenUtility.dip2px(45);
				index.setBackgroundColor(0xFFC2C2C2);
			}
			userheader.setLayoutParams(headerlparams);
			TextView name = (TextView) convertView.findViewById(R.id.user_name);
			// The click listener reads this tag as a UserItem to open the profile.
			userheader.setTag(user);
			m_imgWorker.loadImage("", user.upic, userheader);
			name.setText(user.name);
			TextView giftcount = (TextView) convertView
					.findViewById(R.id.giftcount);
			giftcount.setText("贡献值 " + user.gifttotal);
			return convertView;
		}

		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int id=arg0.getId();
				if(id==R.id.user_header){
					UserItem user=(UserItem) arg0.getTag();
					if(user!=null)
						SocialMgr.getInstance().showUserActivity(user);
				}
			}

		};

		public void addItemTop(List<GiftUser> entries) {
			// Clearing first makes each call a full replacement; addItemLast alone appends.
			clearAll();
			addItemLast(entries);
		}

		public void clearAll() {
			m_listInfo.clear();
		}

		public void addItemLast(List<GiftUser> entries) {
			m_listInfo.addAll(entries);
		}
	}

}
