/*
 * Lets the user browse external storage from its root, listing folders and then .mp3 files,
 * preview a tapped file and return its path as the activity result. onCreate checks read
 * permission and either loads the root at once or waits for onRequestPermissionsResult.
 * loadFileList rebuilds the shared fileList in place, puts a parent entry on top below the root,
 * clears the selection and stops preview; the adapter is built once over that list and later only
 * notified. The right button returns selfilepath under "filepath" with RESULT_OK, or shows a toast
 * if nothing is selected.
 */
package com.zenbedor.ui.music.file;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalSDActivity  extends BaseActivity {
    /**
     * Matched again in onRequestPermissionsResult to recognise this request.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    private TextView tvCurrentPath;
    private RecyclerView recyclerView;
    /**
     * Same instance the FileAdapter holds, so in-place changes here reach the adapter.
     */
    private List<FileItem> fileList;
    private FileAdapter fileAdapter;

    private File currentDirectory;
    /**
     * Upper bound of navigation: the parent entry and back-key walking both stop here.
     */
    private File rootDirectory;
    /**
     * Path of the last tapped mp3; null after every directory load.
     */
    String selfilepath;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localsd_activity);
        ((TextView) findViewById(R.id.tv_Title)).setText("内部存储");

        findViewById(R.id.returnbtn).setOnClickListener(onclick);
        TextView tv= (TextView) findViewById(R.id.tv_Right);
        tv.setText("选择");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(onclick);
        tvCurrentPath = findViewById(R.id.tv_current_path);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fileList = new ArrayList<>();

        // Without permission the list stays empty until the grant arrives.
        if (checkPermission()) {
            initializeFileManager();
        } else {
            requestPermission();
        }
    }
    /**
     * One player for the whole activity; it becomes null after onDestroy, which is why the other
     * users check for null.
     */
    MediaPlayer player = new MediaPlayer();
    @Override
    protected  void onPause(){
        super.onPause();
        // Only stopped, not released, so playmusic can reuse it after the activity resumes.
        if(player!=null)player.stop();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private void initializeFileManager() {
        rootDirectory = Environment.getExternalStorageDirectory();
        currentDirectory = rootDirectory;
        loadFileList(currentDirectory);
    }

    /**
     * stop then reset returns the player to its idle state so a new data source can be set;
     * prepare is synchronous. Exceptions are caught here, so the caller still marks and stores the
     * file even if it did not play.
     */
    private void playmusic(String filepath)
    {
        try {
            player.stop();
            player.reset();
            player.setDataSource(filepath);
            player.prepare();
            player.start();
        }catch (Exception e){};
    }

    private void loadFileList(File directory) {
        this.currentDirectory = directory;
        tvCurrentPath.setText("当前路径: " + directory.getAbsolutePath());
        // A new folder drops the previous choice, so the user must tap a file again before
        // pressing select.
        selfilepath=null;
        if(player!=null)player.stop();

        fileList.clear();
        // listFiles gives null for an unreadable folder; the list then holds at most the parent
        // entry.
        File[] files = directory.listFiles();
        if (files != null) {
            // 分离文件夹和 MP3 文件
            List<FileItem> directories = new ArrayList<>();
            List<FileItem> mp3Files = new ArrayList<>();
            for (File file : files) {
                if (file.isDirectory()) {
                    directories.add(new FileItem(file));
                } else if (file.getName().toLowerCase().endsWith(".mp3")) {
                    mp3Files.add(new FileItem(file));
                }
            }

            // 按名称排序
            Collections.sort(directories, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            // Each group is sorted on its own, so folders always come before files.
            Collections.sort(mp3Files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));

            // 合并列表，文件夹在前，文件在后
            fileList.addAll(directories);
            fileList.addAll(mp3Files);
        }
        // Index 0 below the root is the way up; at the root no such entry exists.
        if (!currentDirectory.equals(rootDirectory)) {
            File parentFile = new File(".. (返回上一级)");
            // Anonymous File on the parent's absolute path: tapping it loads the parent, getName
            // shows the label text instead of the folder name, and isDirectory is forced true so
            // it gets the folder icon and the folder branch.
            fileList.add(0, new FileItem(new File(currentDirectory.getParentFile().getAbsolutePath()) {
                @Override
                public String getName() {
                    return parentFile.getName();
                }
                @Override
                public boolean isDirectory() {
                    return true;
                }
            }));
        }

        // Built only on the first load; later loads reuse it and just notify.
        if (fileAdapter == null) {
            FileAdapter.OnItemClickListener onItemClickListener=null;
            onItemClickListener = file -> {
                if (file.isDirectory()) {
                    loadFileList(new File(file.getPath()));
                } else {

                    playmusic(file.getPath());
                    // Plays first, then marks the row and records the path that the select button
                    // returns.
                    fileAdapter.setSelectFile(file);
                    selfilepath=file.getPath();
                }
            };
            fileAdapter = new FileAdapter(fileList, onItemClickListener);
            recyclerView.setAdapter(fileAdapter);
        } else {
            fileAdapter.notifyDataSetChanged();
        }
    }
    View.OnClickListener onclick=new  View.OnClickListener(){
        public void onClick(View v) {
            if(v.getId()==R.id.returnbtn){
                LocalSDActivity.this.finish();
            }else if(v.getId()==R.id.tv_Right){
                // isEmpty covers both null and an empty path.
                if(TextUtils.isEmpty(selfilepath)){
                    BaseToast.show("您还没选中音频文件哦");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("filepath", selfilepath);
                // 设置结果
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back walks up one folder at a time and only closes the screen once the root is reached.
        if (currentDirectory != null && !currentDirectory.equals(rootDirectory)) {
            loadFileList(currentDirectory.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // grantResults is empty when the request was interrupted, which is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限已授予", Toast.LENGTH_SHORT).show();
                initializeFileManager();
            } else {
                Toast.makeText(this, "权限被拒绝，无法访问文件", Toast.LENGTH_LONG).show();
            }
        }
    }
}
