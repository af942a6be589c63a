/*
 * Hosts the radio library list, creating a RadioLibWaterfall from the current key for each
 * fragment view and destroying it with that view. The floating button hands off to
 * UploadRadioMgr.openmyradio with the host activity.
 */
package com.zenbedor.ui.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.radio.up.UploadRadioMgr;

/**
 * Hosts the radio library list. The waterfall is built once per fragment view.
 */
public class RadiolibFragment extends BaseFragment
{   
    public final static String  Tag = "RadiolibFragment";
    private RadioLibWaterfall mWaterfall;
    boolean bload = false;
    View rootview;
    private String strKey = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.tvlib_fragment, container, false);
		rootview = view;
		// rootview must be assigned before this, because loadData builds the waterfall on it.
		loadData();
		
		view.findViewById(R.id.floatbtn).setOnClickListener(onclick);
		return view;
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.floatbtn)
            {
                UploadRadioMgr.getInstance().openmyradio(getActivity());
            }
            
        }
    };
	
	public void setKey(String key)
	{
	    // Only stored; it reaches a waterfall created afterwards, not one that already exists.
	    strKey = key;
	}
	
	@Override
	public void loadData()
	{
		// The flag stops a second waterfall from being built on the same view.
		if (!bload)
		{
			bload = true;
			mWaterfall = new RadioLibWaterfall(this.strKey);
            mWaterfall.createView(rootview, this.strKey, getActivity());
		}
	}
	
	@Override
	public void Resume() {
		super.Resume();
	}
	
	@Override
	public void Pause() {
		super.Pause();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (mWaterfall != null)
		{
			mWaterfall.destroy();
			mWaterfall = null;
		}
		// Reset so the next onCreateView builds a fresh waterfall.
		bload = false;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Runs destroy only if onDestroyView has not already released the waterfall.
		if (mWaterfall != null)
		{
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
	
}
