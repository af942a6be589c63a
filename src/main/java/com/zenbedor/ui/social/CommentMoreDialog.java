/*
 * Shows a full-width action sheet pinned to the bottom of the screen, with cancel, reply, copy,
 * delete and report panels for one comment or private message. Callers set the target with
 * setComment or setPrivateMsg before showing it. The shared click listener reads those fields at
 * click time and sends reply and delete back through the commentdelegate. Delete opens a second
 * confirmation dialog, and only that dialog's positive button reaches the delegate.
 */
package com.zenbedor.ui.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.PrivateMsgInfo;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.konking.App;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ReportMgr;

public class CommentMoreDialog extends Dialog {
	commentdelegate delegate;	
	protected Window window = null;
	protected Context mContext;
	public CommentMoreDialog(Context context) {
		// Delegates to the themed constructor, which builds the layout and wires every panel, so
		// the hide methods work right after construction.
		this(context, R.style.action_dialog_fullscreen);
	}
	/**
	 * Stores what the click handlers read later: type is passed unchanged to
	 * ReportMgr.reportComment, and the delegate receives info on reply and delete.
	 */
	public void setComment(String type, CommentInfo info, commentdelegate delegate)
	{
		commentInfo=info;
		this.delegate=delegate;
		this.type=type;
	}
	
	/**
	 * Switches the sheet to private-message mode, where only cancel and copy stay visible; once
	 * privatemsgInfo is non-null, the copy handler copies its content instead of the comment's.
	 */
	public void setPrivateMsg(PrivateMsgInfo privatemsg)
	{
		privatemsgInfo=privatemsg;
		
		hidedeletebtn();
		hidereportbtn();
		hidereplybtn();
	}
	
	
	public void hidereportbtn()
	{
		if(reportpanel!=null)
		{
		   reportpanel.setVisibility(View.GONE);
		}
	}
	
	
	public void hidereplybtn()
	{
		if(replypanel!=null)
			replypanel.setVisibility(View.GONE);
	}
	
	
	public void hidedeletebtn()
	{
		if(deletepanel!=null)
			deletepanel.setVisibility(View.GONE);
	}
	

    public void hidecopybtn()
	{
		if(copypanel!=null)
			copypanel.setVisibility(View.GONE);
	}
	

	public CommentMoreDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initDialog();
	}

	@Override
	public void show() {
		window = getWindow();
		// The same animation style is set before showing and before dismissing, so both enter and
		// exit use dialogWindowAnim.
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}

	@Override
	public void dismiss() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.dismiss();
	}
	
	View deletepanel;
	View replypanel;
	View copypanel;
	View reportpanel;
	
	public interface commentdelegate
	{
		void deleteComment(CommentInfo info);
		void replyComment(CommentInfo info); //点击回复
	}
	
	
	CommentInfo commentInfo;
	
	PrivateMsgInfo privatemsgInfo;
	
	String type;  //举报类型
	
	private void initDialog() {
		setContentView(R.layout.comment_more_dialog);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full width with wrapped height plus BOTTOM gravity makes the dialog a strip along the
		// bottom edge; a tap outside it closes it.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		// All five panels share one listener, which dispatches on the view id.
		findViewById(R.id.cancelpanel).setOnClickListener(listener);
		replypanel=findViewById(R.id.replypanel);
		replypanel.setOnClickListener(listener);
		copypanel=findViewById(R.id.copypanel);
		copypanel.setOnClickListener(listener);
		deletepanel=findViewById(R.id.deletepanel);
		deletepanel.setOnClickListener(listener);
		reportpanel=findViewById(R.id.reportpanel);
		reportpanel.setOnClickListener(listener);
	}

	 View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        if(v.getId()==R.id.cancelpanel)
		        {
		        	CommentMoreDialog.this.dismiss();
		        }else if(v.getId()==R.id.reportpanel)
		        {
		        	ReportMgr.getInst().reportComment(commentInfo,type,mContext);
		        	CommentMoreDialog.this.dismiss();
		        }else if(v.getId()==R.id.replypanel)
		        {
		        	// The sheet closes before the delegate runs, and with a null delegate a reply
		        	// tap only closes it.
		        	CommentMoreDialog.this.dismiss();
		        	if(delegate!=null)
		        	{
		        		delegate.replyComment(commentInfo);
		        	}
		        }
		        else if(v.getId()==R.id.copypanel)
		        {
		        	// A private message set through setPrivateMsg takes priority; comment content
		        	// is copied only while privatemsgInfo is null.
		        	if(privatemsgInfo!=null)
		        	{
		        	 //复制私信消息内容
		        	  try {
						  ClipboardManager clip=( ClipboardManager)App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
						  clip.setText(privatemsgInfo.content);
						 }catch (Exception e)
						{
						// On a clipboard failure the handler returns without dismissing, so the
						// sheet stays open.
						BaseToast.show("复制失败");
						return;
						}
						BaseToast.show("复制成功");
		        		CommentMoreDialog.this.dismiss();
		        		 return;
		        	}
		        	//复制评论内容
		         try {
					  ClipboardManager clip=( ClipboardManager)App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
					  clip.setText(commentInfo.content);
					 }catch (Exception e)
					{
					BaseToast.show("复制失败");
					return;
					}
					BaseToast.show("复制成功");
		        	CommentMoreDialog.this.dismiss();
		        	
		        }
		        else if(v.getId()==R.id.deletepanel)
		        {
		        	// The sheet closes first, and deletion waits for the confirmation dialog built
		        	// on mContext; its negative button has no listener, so cancelling does nothing
		        	// further.
		        	CommentMoreDialog.this.dismiss();
		        
		        	new AlertDialog.Builder(mContext)
					.setMessage("确定要删除评论吗?")
					.setPositiveButton("确定", mLsn1)
					.setNegativeButton("取消", null)
					.show();
		        }
			}
		};
		
		/**
		 * Handles the confirmation's positive button and forwards the commentInfo held at that
		 * moment to the delegate.
		 */
		DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(delegate!=null)
					delegate.deleteComment(commentInfo);
			}
		};	
}
