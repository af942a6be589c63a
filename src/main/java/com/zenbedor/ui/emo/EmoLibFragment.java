/*
 * Hosts an emoticon waterfall list that is built lazily, plus an upload button. The button opens
 * the upload screen only for logged-in users and otherwise offers a login prompt. setKey must run
 * before loadData, because the waterfall is created once with the key held at that moment.
 * Visibility hints that arrive earlier are stored and applied when the waterfall is built, and
 * onDestroy releases it.
 */
package com.zenbedor.ui.emo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseFragment;

public class EmoLibFragment extends BaseFragment
{
	public static final String Tag = "EmoLibFragment";
	View rootview;
	private EmoLibWaterfall mWaterfall;
	boolean bload = false;
	
	private String strKey = "";
	public int curUploadPicNum = 0;
	Dialog uptipdialog;
	boolean binitvisible;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.emolib_fragment, container, false);
		rootview = root;
		
		View upload = root.findViewById(R.id.uploademo);
		upload.setVisibility(View.VISIBLE);
		upload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a login, the dialog's confirm button runs mLsn2 and the upload screen is
				// not opened.
				if (!ModMgr.getUserMgr().isLogin())
				{
					new AlertDialog.Builder(v.getContext())
						.setMessage("您还没有登录，是否现在登录？")
						.setPositiveButton("确定", mLsn2)
						.setNegativeButton("取消", null)
						.show();
					
					return;
				}

				Intent intent = new Intent(MainActivity.getInstance(),UploadEmoActivity.class);
				MainActivity.getInstance().startActivity(intent);
				
			}
		});
		
		return root;
	}
	
	/**
	 * Starts the user manager's login flow from the host activity when the prompt is confirmed.
	 */
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			ModMgr.getUserMgr().Login(getActivity());
		}
	};

	public void setKey(String key)
	{
		strKey = key;
	}
	
	@Override
	public void loadData()
	{
		// bload makes the waterfall get built only on the first call, however often loadData runs.
		if(!bload)
		{
			bload = true;

			mWaterfall = new EmoLibWaterfall(strKey);
			mWaterfall.createView(rootview, strKey, getActivity());
			mWaterfall.setVisible(binitvisible);
		}
	}
	@Override
	public void Resume()
	{
		super.Resume();
	}
	
	@Override
	public void Pause()
	{
		super.Pause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if(null != mWaterfall)
		{
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
	    super.setUserVisibleHint(isVisibleToUser);
	    // Stored so that a hint arriving before loadData can still be applied when the waterfall
	    // is created.
	    binitvisible = isVisibleToUser;
	    if(null!=mWaterfall)
	    {
	    	mWaterfall.setVisible(isVisibleToUser);
	    }
	}
}
