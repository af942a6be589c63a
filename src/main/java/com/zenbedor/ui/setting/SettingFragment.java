/*
 * Builds a settings screen whose panels all send clicks to one shared listener that switches on
 * the view id. The actions are logout, confirmed account deletion, cache clearing on a pool
 * thread, opening the policy pages in BrowserActivity, showing the download folder, opening
 * sub-screens or the store rating page, and setting or cancelling a playback stop timer.
 * onCreateView must run before setTimerStatus, because it stores rootview, which setTimerStatus
 * searches for the timer tip. The timer dialog's EditText is kept in timeredit so the dialog's
 * positive-button listener can read it later.
 */
package com.zenbedor.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.ClaimStoreStars;

public class SettingFragment extends BaseSwipeFragment{
	public final static String Tag="SettingFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attach leaves adding the view to the container up to the fragment
		// framework.
		View view = inflater.inflate(R.layout.setting_fragment, container,false);
		// Kept so setTimerStatus can reach the timer tip after creation and from the dialog
		// listeners.
		rootview=view;
		BaseImageView btn = (BaseImageView) view.findViewById(R.id.returnbtn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
				
			}
		});
		view.findViewById(R.id.time_panel).setOnClickListener(clickListener);
		view.findViewById(R.id.advise_panel).setOnClickListener(clickListener);
		view.findViewById(R.id.evaluate_panel).setOnClickListener(clickListener);
		view.findViewById(R.id.about_panel).setOnClickListener(clickListener);
		view.findViewById(R.id.policy_panel).setOnClickListener(clickListener);
		view.findViewById(R.id.downdir_panel).setOnClickListener(clickListener);
		view.findViewById(R.id.protocol_panel).setOnClickListener(clickListener);
		view.findViewById(R.id.delaccount_panel).setOnClickListener(clickListener);
		view.findViewById(R.id.clearcache_panel).setOnClickListener(clickListener);
		view.findViewById(R.id.logout_panel).setOnClickListener(clickListener);
		// Login state is only checked here at creation, so the click handler checks it again
		// before logging out.
		if (!ModMgr.getUserMgr().isLogin()){
			view.findViewById(R.id.logout_panel).setVisibility(View.GONE);
		}
		// Shows any timer that is already running as soon as the screen opens.
		setTimerStatus();
		return view;
	}

	DialogInterface.OnClickListener onTimerSetListener =new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// timeredit is assigned just before this dialog is shown, so it holds the field from
			// the dialog being confirmed.
			String times=timeredit.getText().toString();
			// Non-numeric text, or a value of zero, leaves the timer unchanged. Entering 5 passes
			// 5*60 = 300 to setTimeStop.
			if (StringUtils.isNumeric(times)){
				int stopTime=StringUtils.String2Int(times,0);
				if (stopTime>0){
					MusicControl.getInstance().setTimeStop(stopTime*60);
					setTimerStatus();
				}
			}
			
		}
	};
	DialogInterface.OnClickListener onTimerCancelListener =new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Stops the timer, then clears the tip text because getStopTime no longer reports a
			// positive value.
			MusicControl.getInstance().closeTimeStop();
			setTimerStatus();
			
		}
	};
	DialogInterface.OnClickListener onDeleteAccountListener =new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Runs only after the user confirms the deletion dialog opened from the delete-account
			// panel.
			SocialMgr.getInstance().deleteAccount(getContext());
			
		}
	};
	/**
	 * Replaced with a fresh field each time the set-timer dialog is built.
	 */
	EditText timeredit;
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View btn) {
			if (btn==null)
				return;
			switch (btn.getId()) {
			case R.id.logout_panel:
				// Guards against a logout click when the panel was shown but the user has since
				// logged out.
				if (!ModMgr.getUserMgr().isLogin())
					return;
				ModMgr.getUserMgr().logout();
				BaseToast.show("登出成功");
				break;
			case R.id.delaccount_panel:{
				if (!ModMgr.getUserMgr().isLogin()) {
					BaseToast.show("你还没登录账号哦");
					return;
				}
				new AlertDialog.Builder(getContext())
				.setTitle("注销账号")
				.setMessage("注销账号会清除您发布的所有内容（图片，视频，产品，评论等)，并且您的腐龄会清零，确定要注销账号吗？")
				.setPositiveButton("确定", onDeleteAccountListener)
				.setNegativeButton("取消", null).show();
			}	
				break;
			case R.id.clearcache_panel:{
					// The label changes and the panel is disabled before the work starts, so
					// repeat taps are ignored until clearing ends.
					TextView textView=(TextView)btn.findViewById(R.id.setting7);
					textView.setText("清除数据中...");
					btn.setEnabled(false);
					MessageManager.Runner runner=new MessageManager.Runner(){
		
						@Override
						public void call() {
							// cleanCache runs on the pool thread, and the nested runner then
							// restores the label, re-enables the panel and shows a toast.
							RequestorFactory.cleanCache();
							MessageManager.getInstance().syncRun(new MessageManager.Runner(){
								@Override
								public void call() {
									TextView textView=(TextView)btn.findViewById(R.id.setting7);
									textView.setText("清除缓存");
									btn.setEnabled(true);
									BaseToast.show("缓存清除完成");
								}
								
							});
							
						}
						
					};
					KwThreadPool. runThread(KwThreadPool.JobType.IMMEDIATELY ,runner);	
				}break;
			case R.id.policy_panel:{
				// Uses the MainActivity instance, not the fragment context, both to build and to
				// start the intent.
				Intent intent=new Intent(MainActivity.getInstance(),BrowserActivity.class);
				intent.putExtra("url", "http://share.example/share_files/private_policy.html");
				intent.putExtra("title","隐私协议");
				MainActivity.getInstance().startActivity(intent);
			}
				break;
			case R.id.protocol_panel:{
				Intent intent=new Intent(MainActivity.getInstance(),BrowserActivity.class);
				intent.putExtra("url", "http://share.example/share_files/user_protocol.html");
				intent.putExtra("title","用户协议");
				MainActivity.getInstance().startActivity(intent);
			}
				break;
			case R.id.downdir_panel:{
				new AlertDialog.Builder(getContext())
				.setTitle("下载路径")
				.setMessage("存储卡：" + KwDirs.getDir(24) )
				.setPositiveButton("我知道了", null).show();
				
			}
				break;
			case R.id.about_panel:
				FragmentControl.getInstance().showMainFrag(new AboutFragment(),"AboutFragment");
				break;
			case R.id.advise_panel:
				FragmentControl.getInstance().showMainFrag(new AdviseFragment(),"AboutFragment");
				break;
			case R.id.evaluate_panel:
				ClaimStoreStars.getInstance().open_market(getActivity());
				break;
			case R.id.time_panel:
				// When a timer is already active, the dialog offers only to cancel it; a new value
				// can be set only after that.
				int time=MusicControl.getInstance().getStopTime();
				if (time>0){
					new AlertDialog.Builder(getContext())
					.setTitle("定时播放")
					.setMessage("将在"+time+"分钟之后自动停止播放，是否取消该定时？")
					.setPositiveButton("取消该定时", onTimerCancelListener)
					.setNegativeButton("以后再说", null).show();
					break;
				}
				// Reached only when no timer is active; the inflated layout supplies the number
				// field the set listener reads.
				LayoutInflater layoutInflater = LayoutInflater.from(btn
					.getContext());
					View subView2 = layoutInflater.inflate(
						R.layout.timestopdialog, null);
				timeredit=(EditText)subView2.findViewById(R.id.editText1);
					new AlertDialog.Builder(getContext()).setTitle("定时播放")
							.setView(subView2)
							.setPositiveButton("定时", onTimerSetListener)
							.setNegativeButton("取消", null).show();
			default:
				break;
			}
			
		}
	};
	View rootview;
	/**
	 * Shows "N minutes" text when the stop time is positive, and blank text otherwise. It needs
	 * rootview, so it must run after onCreateView.
	 */
	void  setTimerStatus(){
		int time=MusicControl.getInstance().getStopTime();
		TextView textView=(TextView)rootview.findViewById(R.id.timetip);
		if (time>0){
			textView.setText(time+"分后停播");
		}else {
			textView.setText("");	
		}
	}

}
