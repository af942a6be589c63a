/*
 * Renames a radio: it reads the RadioItem from the "radio" extra, shows its old title and, on
 * confirm, sends a non-empty new name through UploadRadioMgr.changeradioname. On success the new
 * name is returned as "title" and the screen closes; on failure the screen simply stays open.
 */
package com.zenbedor.ui.radio.up;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.R;

public class ChangeNameActivity extends BaseActivity {
    public static final String Tag = "ChangeCoverActivity";
    View rootview;

    RadioItem radioItem;
    String coverpath;
    /**
     * The returned title is read from the text field when the callback runs, so it is the field's
     * content at that moment.
     */
    UploadRadioMgr.ResultDelegate delegate=new UploadRadioMgr.ResultDelegate() {
        @Override
        public void onFinish(boolean success) {
            if(success)
            {
                BaseToast.show("修改电台名字成功");
                Intent data = new Intent();
                data.putExtra("title",((EditText)findViewById(R.id.newname)).getText().toString());
                setResult(RESULT_OK,data);
                finish();
            }
        }
    };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("radio");
        // A null item closes the screen before setMyRadio is reached.
        RadioItem item = (RadioItem) bundle.getSerializable("radioitem");
        if (item == null) {
            finish();
            return;
        }
        radioItem = item;
        // Hands the radio to the manager before the layout is built.
        UploadRadioMgr.getInstance().setMyRadio(item);
        setContentView(R.layout.changeradioname_fragment);
        rootview = findViewById(R.id.rootview);
        ((TextView)rootview.findViewById(R.id.tv_Title)).setText("修改名字");
        TextView tv_Right=((TextView)rootview.findViewById(R.id.tv_Right));
        tv_Right.setText("确定");
        tv_Right.setVisibility(View.VISIBLE);
        ((TextView)rootview.findViewById(R.id.oldname)).setText("原名字："+item.title);

        rootview.findViewById(R.id.tv_Right).setOnClickListener(onclick);
        rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);


    }

    View.OnClickListener onclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.tv_Right)
            {
                EditText editText=(EditText)findViewById(R.id.newname);
                String newname=editText.getText().toString();
                // A blank name shows a toast and sends no request.
                if(!TextUtils.isEmpty(newname))
                    UploadRadioMgr.getInstance().changeradioname(radioItem.id,newname,delegate);
                else
                    BaseToast.show("电台名字不能为空");
            }else if(v.getId()==R.id.returnbtn)
            {
                finish();
            }
        }
    };

}
