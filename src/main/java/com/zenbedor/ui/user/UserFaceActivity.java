/*
 * Shows the signed-in user's current avatar and lets them replace it: a tap on the avatar starts
 * photo selection through ImgUtil, the chosen or captured image is cropped square with UCrop, and
 * the crop is previewed and remembered in picpath. The right title button sends picpath to
 * UploadUserPicMgr, with this activity as the UploadDelegate that receives the result. Members
 * (vipStatus() == 1) upload straight away. Other users must hold at least the configured
 * "changefacecoin" amount (default 30) and confirm first. Coins are taken on the server only after
 * onUploadFinish reports success.
 */
package com.zenbedor.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.user.GiftMgr;
import com.zenbedor.mod.user.UploadUserPicMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.yalantis.ucrop.UCrop;

public class UserFaceActivity extends BaseFragmentActivity implements UploadDelegate {
	UserItem						useritem;
	ImageWorker						imageWorker;
	boolean							brequesting;
	/**
	 * Local file path of the last successful crop; it stays null until a crop decodes to a bitmap,
	 * and every upload path checks it first.
	 */
	String							picpath;
	int								needscore	= 100;

	View.OnClickListener			onclick		= new View.OnClickListener() {				
													@Override
													public void onClick(View v) {
														if (v.getId() == R.id.returnbtn) {
															finish();
														}else if (v.getId() == R.id.tv_Right){
															// Without a cropped image the tap is ignored
															// silently, so no dialog or coin check happens.
															if (TextUtils.isEmpty(picpath)){
																return;
															}
															// Only a status of exactly 1 skips the coin rules;
															// every other value goes through the coin check
															// below.
															if (ModMgr.getUserMgr().vipStatus()==1){			
																//会员用户则直接上传头像
																if (TextUtils.isEmpty(picpath)==false){
																    UploadUserPicMgr.getInstance().uploadUserPic(picpath,UserFaceActivity.this);
																}
															}else{
															    // onUploadFinish reads the same config key again to
															    // decide how much to deduct, so the amount shown
															    // here and the amount charged come from one setting.
															    int changefaceneed=ConfMgr.getIntValue("appconfig", "changefacecoin", 30);
															    // Example: with a cost of 30, a balance of 25 opens
															    // the recharge/membership dialog and uploads
															    // nothing, while a balance of 30 opens the
															    // confirmation dialog whose positive button (mLsn3)
															    // starts the upload.
															    if (ModMgr.getUserMgr().getUserCoin()<changefaceneed){
															    	new AlertDialog.Builder(UserFaceActivity.this).setMessage("非会员用户修改头像需要消耗"+changefaceneed+"个硬币，您的硬币不足，是否要充值？")				
																		.setNeutralButton("充值硬币", mLsn2)
																		.setPositiveButton("开通会员", mLsn1)
																		.setNegativeButton("取消", null).show();							    	
															    }else{
															    	new AlertDialog.Builder(UserFaceActivity.this).setMessage("非会员用户修改头像需要消耗"+changefaceneed+"个硬币，确定修改吗？")					
																		.setPositiveButton("修改头像", mLsn3)
																		.setNegativeButton("取消", null).show();		
															    }
															}
														}else if (v.getId() == R.id.vipbtn){
															Intent intent = new Intent(UserFaceActivity.this,
																	VipInfoActivity.class);
															startActivity(intent);
														}else if (v.getId() == R.id.user_header){
															// Selection finishes asynchronously: the result
															// comes back through onRequestPermissionsResult and
															// then onActivityResult.
															ImgUtil.choicePhoto(UserFaceActivity.this);
														}
													}
												};
	DialogInterface.OnClickListener	mLsn1		= new DialogInterface.OnClickListener() {

														// 去开通会员
														@Override
														public void onClick(DialogInterface dialog, int which) {
															Intent intent = new Intent(UserFaceActivity.this,
																	VipInfoActivity.class);
															startActivity(intent);
														}
													};
	DialogInterface.OnClickListener	mLsn2		= new DialogInterface.OnClickListener() {

														// 去充值硬币
														@Override
														public void onClick(DialogInterface dialog, int which) {
															Intent intent = new Intent(UserFaceActivity.this,
																	CoinInfoActivity.class);
															startActivity(intent);
														}
													};
	/**
	 * Confirmation path for non-members; it only starts the upload, and the coin charge waits for
	 * a successful upload.
	 */
	DialogInterface.OnClickListener	mLsn3		= new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (TextUtils.isEmpty(picpath)==false){
				UploadUserPicMgr.getInstance().uploadUserPic(picpath,UserFaceActivity.this);
			}		
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userface_fragment);
		((ImageView) findViewById(R.id.returnbtn)).setOnClickListener(onclick);
		((TextView) findViewById(R.id.headtitle)).setText("修改头像");
		findViewById(R.id.tv_Right).setOnClickListener(onclick);
		useritem = ModMgr.getUserMgr().getUserItem();
		ImageView m_user_headerimage = (ImageView) findViewById(R.id.user_header);
		imageWorker = new ImageWorker(this, 200, 200);
		// The remote picture loads into both the background and the header view only when the
		// profile has a picture URL; otherwise the layout's defaults stay.
		if (TextUtils.isEmpty(useritem.upic)==false){			
		    final ImageView iv = (ImageView)findViewById(R.id.userpanelbk);
		    iv.setTag(useritem.upic);
		    imageWorker.loadImage("", useritem.upic, iv);
			
			m_user_headerimage.setTag(useritem.upic);
			imageWorker.loadImage("", useritem.upic, m_user_headerimage);
		}
		m_user_headerimage.setOnClickListener(onclick);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	@Override
	public void onUploadFinish(boolean success) {
		// On failure the activity stays open with picpath kept, so the user can press submit
		// again. On success finish() runs at once, without waiting for the coin deduction, so the
		// deduction toast may show after the screen closes.
		if (success){
			if (ModMgr.getUserMgr().vipStatus()!=1){
				final int coin=ConfMgr.getIntValue("appconfig", "changefacecoin", 30);
			    GiftMgr.getInstance().minusServerCoin(coin, new ResultDelegate(){
					@Override
					public void onResult(boolean success) {
						if (success){
							BaseToast.show("硬币-"+coin);
						}
					}		    	
			    });
			}
		    finish();
		}else{
			BaseToast.show("上传失败");
		}
	}
	@Override
	public void onUploadProgress(int progress) {
	}
	@Override
	public void onUploadStart() {
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// A cancelled request delivers empty result arrays and counts as a denial; once
			// permission is granted, the camera or album is opened again from here.
			case ImgUtil.REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ImgUtil.openCamera(this);
				} else {
					BaseToast.show("只有同意相机权限,才能使用扫码功能");
				}
			}
			break;
			case ImgUtil.REQUEST_STORAGE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ImgUtil.openAlbum(this);
				} else {
					BaseToast.show("选择图库需要同意权限");
				}
			}
				break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera, album or crop leaves picpath and the
		// previews unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ImgUtil.TAKE_PHOTO:
					// The camera writes to the shared ImgUtil.imageUri instead of returning data,
					// so the crop reads that URI; the 1, 1 arguments ask for a square crop.
					ImgUtil.startUCrop(UserFaceActivity.this, ImgUtil.imageUri, 1, 1);
					break;
				case ImgUtil.CHOOSE_PHOTO:
					if (data != null) {
						try {
							ImgUtil.startUCrop(UserFaceActivity.this, data.getData(), 1, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case UCrop.REQUEST_CROP:
					// picpath is set only when the cropped file decodes to a bitmap, and that same
					// bitmap replaces both the header and the background preview.
					final Uri mUri = UCrop.getOutput(data);
					Bitmap bitmap = ImageManager.getBitmap(mUri.getPath(), false);
					if (bitmap != null) {
						picpath = mUri.getPath();
						ImageView userpanelbk = (ImageView) findViewById(R.id.user_header);
						userpanelbk.setImageBitmap(bitmap);
						userpanelbk = (ImageView) findViewById(R.id.userpanelbk);
						userpanelbk.setImageBitmap(bitmap);
					}
					break;
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
