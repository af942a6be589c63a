/*
 * Lists video files found on the device so the user can pick one for an upload screen. On creation
 * it either shows the result of a finished scan from the ScanMgr singleton or starts a scan with
 * itself as delegate, and scanprogress and scanfinish then refill the adapter. Tapping an item
 * passes it back to the fragment given to setReturnFrag and closes this screen. setlimitdur must
 * be called before onCreateView, because the limit is copied into the adapter only there.
 */
package com.zenbedor.ui.video.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.tv.up.UploadTvVideoFragment;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class LocalAnimFragment extends BaseSwipeFragment implements ScanMgr.scanDelegate {
	public static final String Tag = "LocalAnimFragment";
	
	/**
	 * Receiver of the picked video; only UploadAnimFragment and UploadTvVideoFragment are handled,
	 * anything else ignores the tap.
	 */
	Fragment frag;
	XListView m_xListView;
	StaggeredLocalAnimAdapter m_catAdapter;//数据适配器
	/**
	 * Minimum duration filter handed to the adapter; 0 means no filtering.
	 */
	int mlimitdur = 0;
	View loading;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.localanim_fragment, container, false);
		((TextView) v.findViewById(R.id.tv_Title)).setText("本地视频");
		v.findViewById(R.id.returnbtn).setOnClickListener(clickListener);
		TextView right = (TextView) v.findViewById(R.id.tv_Right);
		right.setText("重新扫描");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(clickListener);

		m_xListView = (XListView) v.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(false);
		m_xListView.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener itemclicklistener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> adapter, View view, int pos, long id) {
				// The list may include header or footer positions, which yield no item, so null is
				// skipped.
				AnimInfo item = (AnimInfo) m_xListView.getItemAtPosition(pos);
				if (item == null)
					return;
				// Fills in the video dimensions before the item is handed back, so the receiving
				// screen gets complete info.
				ScanMgr.setVideoSize(item);
				if (frag != null && frag instanceof UploadAnimFragment) {
					((UploadAnimFragment) frag).setAnimInfo(item);
					close();
				}
				else if (frag != null && frag instanceof UploadTvVideoFragment) {
					((UploadTvVideoFragment) frag).setAnimInfo(item);
					close();
				}
			}
		};
		m_xListView.setOnItemClickListener(itemclicklistener);
		m_catAdapter = new StaggeredLocalAnimAdapter(v.getContext());
		m_xListView.setAdapter(m_catAdapter);
		loading = v.findViewById(R.id.loading);
		// Must be set before any items are added, since the adapter filters only at insertion
		// time.
		if (mlimitdur > 0)
			m_catAdapter.setlimitdur(mlimitdur);
		// status 2: a previous scan has finished
		if (ScanMgr.getInstance().getScanStatus() == 2) {
			// Reuses the cached result, so reopening the screen does not rescan the device.
			m_catAdapter.addItemTop(ScanMgr.getInstance().getScanResult());
		} else {
			// The loading indicator stays visible until scanfinish hides it.
			ScanMgr.getInstance().scanAllVideo(this);
			loading.setVisibility(View.VISIBLE);
		}
		return v;
	}




	View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                close();
            } else if (v.getId() == R.id.tv_Right) {
                // status 1: a scan is still running
                if (ScanMgr.getInstance().getScanStatus() == 1) return;
                // Rescans even after a finished scan, replacing the cached result once it
                // completes.
                ScanMgr.getInstance().rescanAllVideo(LocalAnimFragment.this);
                loading.setVisibility(View.VISIBLE);
            }
        }
    };

	/**
	 * Call before the fragment's view is created; later calls do not reach the adapter.
	 */
	public void setlimitdur(int limitdur){
		mlimitdur = limitdur;
	}

	public void setReturnFrag(Fragment frag) {
		this.frag = frag;
	}

    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart(Tag);
    }

    @Override
    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd(Tag);

    }

    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(getActivity(), VipInfoActivity.class);
            getActivity().startActivity(intent);
        }
    };

    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void scanprogress(ArrayList<AnimInfo> infos) {
		// The delegate may be called before the view exists or after it is gone, so a null adapter
		// is tolerated.
		if(m_catAdapter != null){
			// addItemTop clears the list first, so each progress batch replaces what is shown
			// rather than appending.
			m_catAdapter.addItemTop(infos);
			m_catAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void scanfinish() {
		if(m_catAdapter != null){
			// With an empty result the list is left as the progress callbacks left it and a toast
			// tells the user nothing was found.
			if (ScanMgr.getInstance().getScanResult().size() == 0) {
				BaseToast.show("没有扫描到任何视频");
				loading.setVisibility(View.INVISIBLE);
				return;
			}
			// Replaces the list with the complete scan result, applying the duration filter again.
			m_catAdapter.addItemTop(ScanMgr.getInstance().getScanResult());
			m_catAdapter.notifyDataSetChanged();
			loading.setVisibility(View.INVISIBLE);
		}
	}
}
