/*
 * Lets the user pick one tag for a video. The VideoItem comes from the intent, and the
 * single-choice list is filled from the shared AnimTagMgr, first with its cached list and again
 * through onTagListLoaded; the row whose id equals the item's tagid is checked. A tap posts the
 * choice on a network thread, and the reply is handled back on the message thread.
 */
package com.zenbedor.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.R;

import java.util.ArrayList;

/**
 * Sets the tag of one video (from the video's "more" sheet): lists the tags of AnimTagMgr with
 * the video's current tag checked; a tap sends the choice to the server, which answers "ok".
 * Extra "anim" is a Bundle holding the VideoItem under "anim".
 */
public class AnimTagActivity extends BaseActivity implements AnimTagMgr.TagListDelegate {
	VideoItem animitem;
	ListView taglist;
	ArrayAdapter<AnimTagMgr.TagItem> adapter;
	/**
	 * Set while a post is in flight, so further taps are ignored; it is cleared only when the
	 * reply is handled.
	 */
	boolean bPosting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("anim");
		if (bundle != null) {
			animitem = (VideoItem) bundle.getSerializable("anim");
		}
		// Without an item there is nothing to tag, so the screen closes before any layout is set.
		if (animitem == null) {
			finish();
			return;
		}
		setContentView(R.layout.animtag_activity);
		findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.animtitle)).setText("" + animitem.description);

		taglist = (ListView) findViewById(R.id.taglist);
		taglist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ArrayAdapter<AnimTagMgr.TagItem>(this,
				android.R.layout.simple_list_item_single_choice,
				new ArrayList<AnimTagMgr.TagItem>());
		taglist.setAdapter(adapter);
		taglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setTag(adapter.getItem(position));
			}
		});

		// The delegate is set before loadTags so that a finished load reaches this screen. The
		// cached list is shown first because loadTags returns at once when the list is already
		// complete and then never calls back.
		AnimTagMgr.getInstance().setTagListDelegate(this);
		showTags(AnimTagMgr.getInstance().getTagList());
		AnimTagMgr.getInstance().loadTags();
	}

	@Override
	protected void onDestroy() {
		AnimTagMgr.getInstance().setTagListDelegate(null);
		super.onDestroy();
	}

	@Override
	public void onTagListLoaded(ArrayList<AnimTagMgr.TagItem> list) {
		showTags(list);
	}

	/**
	 * Replaces the rows and checks the current tag; when no id matches, nothing is checked. For
	 * example, tagid 3 over ids 1, 3, 5 checks row 1.
	 */
	void showTags(ArrayList<AnimTagMgr.TagItem> list) {
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == animitem.tagid) {
				taglist.setItemChecked(i, true);
			}
		}
	}

	void setTag(final AnimTagMgr.TagItem tag) {
		if (tag == null || bPosting) return;
		bPosting = true;
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://app-api.example/fuciyuanphp/setproperty.php?act=setanimtag&rid="
						+ animitem.id + "&tagid=" + tag.id + "&" + UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						// Reset before the reply is judged, so after a failure the user can tap
						// again.
						bPosting = false;
						// Only the exact body "ok" counts as success; any other reply, empty or
						// null included, shows the failure toast and keeps the screen open.
						if ("ok".equals(ret)) {
							animitem.tagid = tag.id;
							BaseToast.show("标签已设置为#" + tag.title);
							finish();
						} else {
							BaseToast.show("设置标签失败，请稍后再试");
						}
					}
				});
			}
		});
	}
}
