/*
 * Drives a private-message chat list with one friend. It builds the ListView with a loading header
 * and a ChatTextAdapter, then fetches pages of messages through a RequestDispatcher, and every
 * page arrives in onGaoNetResponseComplete. Dragging to the top of the list requests the next
 * page. createView must run first, because reloaddata and the response handler rely on the friend,
 * list and header it sets.
 */
package com.zenbedor.ui.setting;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.PrivateMsgResponse;
import com.zenbedor.ui.waterfall.ImageWorker;

public class MsgTextListControl implements GaoINet.Delegate{
	ChatTextAdapter mtextAdapter;
	ListView m_ListView;
	RequestDispatcher m_dispatcher;
	/**
	 * bloadMoreComment stops page requests from overlapping, bneedMoreComment comes from the
	 * server's bover flag, and binitscroll is set only by a finger drag.
	 */
	boolean bloadMoreComment = false;
	boolean bneedMoreComment = false;
	boolean binitscroll = false;
	
	View commentheadview;
	
	UserItem mfrienditem;

	public void createView(final Activity activity,View rootview,ImageWorker imgWorker,UserItem frienditem){
		mfrienditem = frienditem;
		UserItem item =  ModMgr.getUserMgr().getUserItem();
		mtextAdapter = new ChatTextAdapter(activity,imgWorker,item,frienditem);
		final ListView listview = (ListView)rootview.findViewById(R.id.textlist);
		m_ListView = listview;
		
	    // The header's container serves as a loading indicator: it is shown while a next page is
	    // requested and hidden when any response arrives.
	    View inflate = LayoutInflater.from(rootview.getContext()).inflate(R.layout.commenthead,null);
	    commentheadview = inflate.findViewById(R.id.container);
        listview.addHeaderView(inflate);
		listview.setAdapter(mtextAdapter);

		int userid = ModMgr.getUserMgr().getUserID();
		int friendid = frienditem.id;
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.PRIVATE_MESSAGE_DETAIL, "userid=" + userid + "&friendid=" + friendid, this);
		m_dispatcher.refresh(false);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
               if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                   binitscroll =true;
               }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// All five conditions must hold. Clearing binitscroll means a further load needs a
				// new drag, so the jump made by setSelection after loading cannot start another
				// request.
				if(firstVisibleItem == 0 && !bloadMoreComment && m_dispatcher != null && bneedMoreComment && binitscroll ){
                 	bloadMoreComment = true;
                 	m_dispatcher.requestNextPage();	
                 	binitscroll = false;
		            commentheadview.setVisibility(View.VISIBLE);
                 }
			}
		});
	}
	
	public void reloaddata(){
		int userid = ModMgr.getUserMgr().getUserID();
		int friendid = mfrienditem.id;

		// A new dispatcher replaces the old one and starts again from the first page with the same
		// user and friend ids.
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.PRIVATE_MESSAGE_DETAIL, "userid=" + userid + "&friendid=" + friendid, this);
		m_dispatcher.refresh(false);
	}

	@Override
	public void onGaoNetResponseComplete(String jsonStr) {
		// The loading state is cleared even when the body is empty, so after a failed request the
		// next drag can retry.
		bloadMoreComment = false;
		commentheadview.setVisibility(View.GONE);
		if (m_dispatcher != null && !TextUtils.isEmpty(jsonStr)){
	    	PrivateMsgResponse response = RequestUtils.parsePrivateMsgJson(jsonStr);
			// This is the row count before the add, header included. For example, header plus 20
			// messages gives 21, and after 20 more rows the selection goes to 41 - 21 = 20.
			int pos = m_ListView.getCount();
				if(m_dispatcher.curIsFirstPage()){
					mtextAdapter.addItemTop(response.msglist);
				}
				else{
					mtextAdapter.addItemLast(response.msglist);
				}
				// More pages are requested on scroll only while the server has not reported bover.
				bneedMoreComment = !response.bover;

			mtextAdapter.notifyDataSetChanged();
			// keep the previously visible messages in place after prepending
			m_ListView.setSelection(m_ListView.getCount() - pos);
				
		}
	}

}
