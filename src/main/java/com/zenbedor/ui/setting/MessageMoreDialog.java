package com.zenbedor.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.PlayAnimActivity;

public class MessageMoreDialog extends Dialog {

    public final static String MESSAGE_CACHE_CATEGORY = "MESSAGE_CACHE";
    protected Context mContext = null;
    protected Window window = null;
    MessageInfo messageInfo;
    /**
     * Set by setDeldelegate. It may stay null, in which case deletion only goes through SocialMgr.
     */
    Deletedelegate deldelegate;
    /**
     * 0 means view the source post and 1 means reply. The reply button sets it before the async
     * request, so the response goes to replyComment.
     */
    int todotype = 0;

    public interface Deletedelegate{
        void delelemessage(MessageInfo msginfo);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.morebtn) {
                // Only CommentInfo messages trigger a fetch. The dialog closes either way, and any
                // result arrives after dismissal through the network callback.
                if(messageInfo instanceof CommentInfo) {
                    requestMore((CommentInfo)messageInfo);
                }
                MessageMoreDialog.this.dismiss();
            }else if(v.getId() == R.id.replybtn) {
                do {
                    // Type 0 messages cannot be replied to. The break skips dismiss, so the dialog
                    // stays open after the toast.
                    if (messageInfo.type == 0) {
                        BaseToast.show("轻音社不支持日常的回复");
                        break;
                    }

                    todotype = 1;
                    if(messageInfo instanceof CommentInfo) {
                        requestMore((CommentInfo)messageInfo);
                    }
                    MessageMoreDialog.this.dismiss();

                } while (false);

            }else if(v.getId() == R.id.deletebtn) {
                // Deletion happens only through mLsn1 on the positive button, and the negative
                // button does nothing. This dialog closes right away while the confirmation stays
                // up.
                AlertDialog.Builder ab= new AlertDialog.Builder(mContext).setMessage("删除这条提醒?");
                ab.setPositiveButton("确定" , mLsn1).setNegativeButton("取消" , null);
                ab.show();
                MessageMoreDialog.this.dismiss();
            }else if(v.getId() == R.id.cancelpanel) {
                MessageMoreDialog.this.dismiss();
            }
        }
    };

    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Removes the reminder through SocialMgr first, then lets the delegate update its list
            // with the same MessageInfo.
            SocialMgr.getInstance().deleteRemindMsg(messageInfo.msgid);
            if(deldelegate != null) {
                deldelegate.delelemessage(messageInfo);
            }
        }
    };

    public MessageMoreDialog(Context context) {
        // Uses the full-screen action theme by default.
        this(context, R.style.action_dialog_fullscreen);
    }

    public MessageMoreDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // initDialog runs in the constructor, so the buttons are wired before any show call.
        initDialog();
    }

    public void setMessageInfo(MessageInfo minfo) {
        this.messageInfo = minfo;
    }

    public void setDeldelegate(Deletedelegate gd) {
        this.deldelegate = gd;
    }

    @Override
    public void show() {
        // The window animation is set again on every show and dismiss.
        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim); //添加动画
        super.show();
    }

    @Override
    public void dismiss() {
        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);//添加动画
        super.dismiss();
    }

    private void initDialog() {
        this.setContentView(R.layout.message_more_dialog);

        this.setCanceledOnTouchOutside(true);
        Window dialogWindow = this.getWindow();
        // Full width, wrapped height and bottom gravity make the dialog sit as a sheet along the
        // bottom edge.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        findViewById(R.id.morebtn).setOnClickListener(clickListener);
        findViewById(R.id.replybtn).setOnClickListener(clickListener);
        findViewById(R.id.deletebtn).setOnClickListener(clickListener);
        findViewById(R.id.cancelpanel).setOnClickListener(clickListener);
    }

    /**
     * Cache reads and writes are off, so the post's current state, including deletion, is fetched
     * every time.
     */
    void requestMore(CommentInfo cinfo) {
        GaoINet request = new GaoINet();
        request.setCacheReadAllowed(false);
        request.setCacheWriteAllowed(false);

        String url = "http://api.example/php/community/social.php?act=getonecontent&rid="+cinfo.cid+"&type="+cinfo.type+"&" + UrlManagerUtils.getUrlSuffix();
        request.requestAsync(url, new GaoINet.Delegate() {

            @Override
            public void onGaoNetResponseComplete(String data) {
                // Empty or unparsable responses end silently, with no toast.
                if(TextUtils.isEmpty(data)) {
                    return;
                }

                FollowItem finfo = RequestUtils.parseOneMessageContent(data);

                if(finfo == null) {

                    return;
                }
                do {
                    // Type -1 means the source post was deleted. Only types 2 (video) and 3
                    // (music) can be viewed or replied to.
                    if(finfo.type == -1) {
                        BaseToast.show("源贴已经被删除");
                        break;
                    }

                    if(finfo.type != 2 && finfo.type != 3) {
                        BaseToast.show("不支持该操作");
                        break;
                    }

                    do {
                        // A reply request takes precedence over viewing, whatever the post type.
                        if(todotype == 1) {
                            replyComment(finfo);
                            break;
                        }

                        if(finfo.type == 2) {
                            // The video item is passed serialized in a Bundle, with "anim" as both
                            // the bundle key and the intent extra key, and opens without a
                            // transition animation.
                            VideoItem videoInfo = (VideoItem) finfo;
                            Intent intent = new Intent(MainActivity.getInstance(), PlayAnimActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("anim", videoInfo);
                            intent.putExtra("anim", bundle);
                            MainActivity.getInstance().startActivity(intent);
                            MainActivity.getInstance().overridePendingTransition(0, 0);
                            break;
                        }
                        if(finfo.type == 3) {
                            MusicItem msinfo = (MusicItem) finfo;
                            FragmentControl.getInstance().showMainFrag(MusicMessageFragment.newInstance(msinfo), "MusicMessageFragment");
                            break;
                        }

                    } while(false);
                } while (false);

            }

        });
    }

    /**
     * The CommentInfo cast holds because this method is reached only through requestMore, which
     * runs only when messageInfo is a CommentInfo.
     */
    void replyComment(FollowItem finfo) {

        MessageReplyFragment frag = new MessageReplyFragment();

        frag.setInfo(finfo, (CommentInfo) messageInfo);
        FragmentControl.getInstance().showMainFrag(frag, "MessageReplyFragment");
    }

}
