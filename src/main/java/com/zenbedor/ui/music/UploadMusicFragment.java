/*
 * Builds the audio-publishing screen, where the user picks a local track, picks and optionally
 * crops a cover image, chooses a tag from a server-fetched list, and writes a description. The
 * picked track comes back through setSelectMusic, and picked or cropped images come back through
 * onActivityResult; both write into the shared musicItem. Pressing submit validates the inputs,
 * copies the edited title, artist, tag and description into musicItem, and hands it to
 * UploadMusicMgr with this fragment as the UploadDelegate. The manager then drives the loading
 * overlay through onUploadStart, onUploadProgress and onUploadFinish.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.konking.App;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ConfigConstants;
import com.zenbedor.ui.common.InstrumentedDraweeView;
import com.zenbedor.ui.common.PerfListener;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.user.ImgUtil;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadMusicFragment extends BaseSwipeFragment implements UploadDelegate {
    public static final String Tag = "UploadMusicFragment";

    private View           rootview;
    /**
     * One item is reused across selections; setSelectMusic overwrites fields rather than replacing
     * the object, so a cover path chosen earlier survives picking another track.
     */
    public MusicItem       musicItem = new MusicItem();
    /**
     * Mirrors the labels shown in tagarrtv in the same order, so a click position maps back to its
     * text; it stays empty until requesttags succeeds.
     */
    ArrayList<String>      arrtags   = new ArrayList<>();
    private int            coverchange = 0;
    /**
     * onKeyDown reads this so the back key closes the preview instead of the fragment.
     */
    boolean                bshowpreview = false;//显示预览界面

    /**
     * Holds the tag text last clicked by the user and stays null until a tag is chosen.
     */
    String  strtags;
    MultipleTextView tagarrtv;
    final int TAG_DRAWEE_V = 10000;
    private final PerfListener mPerfListener = new PerfListener();

    /**
     * Builds a Fresco drawee view. If construction throws NullPointerException, Fresco is
     * initialized with the app's pipeline config and the view is constructed a second time. A
     * failure on that second attempt is not caught here.
     */
    protected InstrumentedDraweeView createView() {
        GenericDraweeHierarchy hierarchy = ConfigConstants.getGenericDraweeHierarchy(getContext());

        InstrumentedDraweeView draweeView = null;
        try { draweeView = new InstrumentedDraweeView(getContext(), hierarchy); }
        catch(NullPointerException e) {
            // Fresco may not be initialized yet; initialize it and retry below
            Fresco.initialize(App.getInstance(), ConfigConstants.getImagePipelineConfig(App.getInstance()));
        }

        if (null == draweeView) {
            draweeView = new InstrumentedDraweeView(getContext(), hierarchy);
        }

        return draweeView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentVIew = inflater.inflate(R.layout.uploadmusic_fragment, container, false);
        ((TextView) fragmentVIew.findViewById(R.id.tv_Title)).setText("发布音频");
        // Every clickable element shares the single listener l, which branches on the view id.
        fragmentVIew.findViewById(R.id.returnbtn).setOnClickListener(l);
        TextView submitbtn = (TextView) fragmentVIew.findViewById(R.id.tv_Right);
        submitbtn.setText("发布");
        submitbtn.setVisibility(View.VISIBLE);
        submitbtn.setOnClickListener(l);

        fragmentVIew.findViewById(R.id.addmusicpanel).setOnClickListener(l);
        fragmentVIew.findViewById(R.id.coverpanel).setOnClickListener(l);
        fragmentVIew.findViewById(R.id.previewbtn).setOnClickListener(l);
        fragmentVIew.findViewById(R.id.previewpanel).setOnClickListener(l);
        fragmentVIew.findViewById(R.id.editbtn).setOnClickListener(l);

        // Kept so the listener, the callbacks and setMusicStatus can look up child views after
        // creation.
        this.rootview = fragmentVIew;
        tagarrtv = (MultipleTextView) fragmentVIew.findViewById(R.id.tagtv);
        tagarrtv.setOnMultipleTVItemClickListener(new MultipleTextView.OnMultipleTVItemClickListener() {
            @Override
            public void onMultipleTVItemClick(View view, int position) {
                // Ignores positions past the end of arrtags, for example a click before
                // requesttags has filled it.
                if (position<arrtags.size()) {
                    String itemstr = arrtags.get(position);
                    ((TextView) rootview.findViewById(R.id.tagsel)).setText(itemstr);
                    strtags = itemstr;
                }

            }
        });

        // Tags are fetched once per view creation, and the tag view stays empty until the response
        // arrives.
        requesttags();
        return fragmentVIew;
    }

    /**
     * Fetches the tag list asynchronously with cache reads and writes both disabled, so the list
     * is always current. The reply must be a JSON object whose result entry is a JSON array of
     * strings. On an empty reply, unparseable JSON, a missing result or an empty array, both the
     * view and arrtags are left unchanged.
     */
    void requesttags() {
        GaoINet net = new GaoINet();
        net.setCacheReadAllowed(false);
        net.setCacheWriteAllowed(false);
        net.requestAsync("http://api.example/apiphp/getlist.php?act=getmusictags&"
                + UrlManagerUtils.getUrlSuffix(), new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String retstr) {
                if (TextUtils.isEmpty(retstr))
                    return;

                Map<String, String> retmap = JsonUtils.jsonToMap(retstr);
                if (retmap == null)
                    return;
                String restr = retmap.get("result");
                if (!TextUtils.isEmpty(restr)) {
                    ArrayList<String> arrstr = JsonUtils.jsonToList(restr);
                    if (arrstr != null && arrstr.size()>0) {
                        // A fixed extra label is appended last, and the submit handler compares
                        // strtags against the same literal to send an empty tag.
                        arrstr.add("其他");
                        tagarrtv.setTextViews(arrstr);
                        // arrtags is filled after the view from the same list, so positions in
                        // both line up.
                        arrtags.clear();
                        arrtags.addAll(arrstr);
                    }
                }
            }
        });
    }


    /**
     * Refreshes the track label and prefills the title and artist fields from musicItem. When name
     * is empty, the label and the add-music placeholder keep their current state, but both edit
     * fields are cleared.
     */
    void setMusicStatus() {
        if (musicItem == null)
            return;

        if (!TextUtils.isEmpty(musicItem.name)) {
            TextView nametv = (TextView) rootview.findViewById(R.id.musicname);
            // For name Song and artist Band the label reads Song-Band; a null artist is shown as
            // the text null by string concatenation.
            nametv.setText(musicItem.name + "-" + musicItem.artist);
            nametv.setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.addmusic).setVisibility(View.INVISIBLE);
        }

        EditText edtitle = (EditText) rootview.findViewById(R.id.musictitle);
        if (!TextUtils.isEmpty(musicItem.name)) {
            edtitle.setText(musicItem.name);
        } else {
            edtitle.setText("");
        }

        EditText edartist = (EditText) rootview.findViewById(R.id.musicartist);
        if (!TextUtils.isEmpty(musicItem.artist)) {
            edartist.setText(musicItem.artist);
        } else {
            edartist.setText("");
        }
    }
    /**
     * Entry point for the chosen track. Only these six track fields are copied, so thumbpath, tag,
     * description and osstoken already on musicItem are kept.
     */
    public void setSelectMusic(MusicItem lclselectItem) {

        musicItem.filepath = lclselectItem.filepath;
        musicItem.artist = lclselectItem.artist;
        musicItem.name = lclselectItem.name;
        musicItem.duration = lclselectItem.duration;
        musicItem.bitrate = lclselectItem.bitrate;
        musicItem.format = lclselectItem.format;
        setMusicStatus();
    }

    View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in order and stop at the first failure with a toast. They require a
            // non-empty description of at least five characters, a chosen cover, a chosen audio
            // file, and a cover no larger than 2 MB.
            if (view.getId() == R.id.tv_Right) {
                EditText editview = (EditText) rootview.findViewById(R.id.contentedit);
                String content = editview.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    BaseToast.show("说点什么吧");
                    return;
                }

                // length counts UTF-16 units, so five Chinese characters pass just as five Latin
                // letters do.
                if (content.length()<5) {
                    BaseToast.show("描述不能少于五个字哦");
                    return;
                }

                if (TextUtils.isEmpty(musicItem.thumbpath)) {
                    BaseToast.show("请选择一张图片作为封面");
                    return;
                }



                if (TextUtils.isEmpty(musicItem.filepath)) {
                    BaseToast.show("请选择音频文件");
                    return;
                }

                long filesize = KwFileUtils.getFileSize(musicItem.thumbpath);
                // 2*1024*1024 is 2,097,152 bytes; a cover of exactly that size is still accepted.
                if (filesize > 2*1024*1024) {
                    BaseToast.show("封面图片文件超过2兆，请压缩之后上传");
                    return;
                }

                // An unset tag or the appended catch-all label both result in an empty tag being
                // sent.
                if (!TextUtils.isEmpty(strtags) && strtags != "其他")
                    musicItem.tag = strtags;
                else
                    musicItem.tag = "";


                EditText edtitle;
                EditText edartist;
                edtitle = (EditText) rootview.findViewById(R.id.musictitle);
                edartist = (EditText) rootview.findViewById(R.id.musicartist);
                String title = edtitle.getText().toString();
                String artist = edartist.getText().toString();
                // Edited title and artist replace the track's metadata only when non-empty, so
                // clearing a field keeps the track's own value.
                if (!TextUtils.isEmpty(title))
                    musicItem.name = title;
                if (!TextUtils.isEmpty(artist))
                    musicItem.artist = artist;

                musicItem.description = content;//描述
                // The manager can refuse, for a banned user or an upload already running, with
                // only a toast and no delegate callbacks; the form then stays editable.
                UploadMusicMgr.getInstance().uploadMusic(musicItem, UploadMusicFragment.this);
            } else if (view.getId() == R.id.addmusicpanel) {
                LocalMusicFragment f = new LocalMusicFragment();
                f.setReturnFrag(UploadMusicFragment.this);
                FragmentControl.getInstance().showMainFrag(f, "LocalMusicFragment");
            } else if (view.getId() == R.id.coverpanel) {
                //jumpToPickImagesPage
                ArrayList<String> initialSelectedList = new ArrayList<>();
                // Starts the image picker with an empty preselection, and the chosen path arrives
                // in onActivityResult.
                PickImageControl.getInstance().jumpToPickImagesPage(getActivity(), initialSelectedList, 1);
            } else if (view.getId() == R.id.returnbtn) {
                close();
            } else if (view.getId() == R.id.previewbtn) {
                if (TextUtils.isEmpty(musicItem.thumbpath)) {
                    BaseToast.show("先选择一张背景图");
                    return;
                }

                // The cover is decoded from its path again on every press and shown behind the
                // full-screen preview panel.
                Bitmap oribit = ImageManager.getBitmap(musicItem.thumbpath, false);
                Bitmap bkbitmap = oribit;
                ImageView iview = (ImageView) rootview.findViewById(R.id.bkview);
                iview.setImageBitmap(bkbitmap);
                showpreview(true);
            } else if (view.getId() == R.id.previewpanel) {
                showpreview(false);
            } else if (view.getId() == R.id.editbtn) {
                if (TextUtils.isEmpty(musicItem.thumbpath)) {
                    BaseToast.show("先选择一张背景图");
                    return;
                }

                Uri uri = Uri.fromFile(new File(musicItem.thumbpath));
                // The cropped output returns through onActivityResult under UCrop.REQUEST_CROP and
                // replaces thumbpath there.
                ImgUtil.startUCrop(getActivity(), uri, 9,16);
            }
        }
    };

    /**
     * bshowpreview is updated together with the panel's visibility so onKeyDown always sees the
     * current state.
     */
    void showpreview(boolean bshow) {
        View v = rootview.findViewById(R.id.previewpanel);
        if (bshow) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }

        bshowpreview = bshow;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only while the preview is open; every other key returns false and
        // is left to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && bshowpreview) {
            showpreview(false);
            return true;
        }

        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or crop leaves the current cover unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Crop results are handled first and return early, so they never reach the picker
        // control's handler.
        if (requestCode == UCrop.REQUEST_CROP) {
            final Uri uri = UCrop.getOutput(data);
            Bitmap bthumb = ImageManager.getBitmap(uri.getPath(), false);
            final String imgpath = uri.getPath();
            // The new path is stored only if it decodes to a bitmap, so thumbpath set here names
            // an image that could be read.
            if (bthumb != null) {
                if (bthumb != null) {
                    musicItem.thumbpath = imgpath;
                    ImageView iview = (ImageView) rootview.findViewById(R.id.thumb);
                    iview.setImageBitmap(bthumb);
                    iview.setVisibility(View.VISIBLE);
                    ((ImageView) rootview.findViewById(R.id.addimg)).setVisibility(View.GONE);
                }
            }
            return;
        }

        // Any other request code goes to the picker control, which yields the chosen paths or
        // null; only the first path is used.
        List<String> listdata = PickImageControl.getInstance().onActivityResult(requestCode,resultCode,data);
        if (listdata != null && listdata.size()>0) {

            Bitmap bthumb = ImageManager.getBitmap(listdata.get(0), false);
            if (bthumb != null) {
                musicItem.thumbpath = listdata.get(0);
                ImageView iview = (ImageView) rootview.findViewById(R.id.thumb);
                iview.setImageBitmap(bthumb);
                iview.setVisibility(View.VISIBLE);
                ((ImageView) rootview.findViewById(R.id.addimg)).setVisibility(View.GONE);
            }
        }
    }

    //UploadDelegate
    @Override
    public void onUploadStart() {
        // Shows the loading overlay and hides the keyboard while the upload runs.
        rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        UIUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onUploadProgress(int persent) {
        ((TextView)rootview.findViewById(R.id.loadingtip)).setText("正在发布音频" + persent + "%");
    }

    @Override
    public void onUploadFinish(boolean bsuccess) {
        // On success the screen closes and then the toast shows. On failure the overlay is hidden
        // so the user can retry with the same inputs.
        if (bsuccess) {
            close();
            BaseToast.show("发布成功,审核通过之后将会展示给大家");
        } else {
            rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            BaseToast.show("发布失败,请稍后重试");
            MobclickAgent.onEvent(MainActivity.getInstance(), "uploadanimfail");
        }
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
