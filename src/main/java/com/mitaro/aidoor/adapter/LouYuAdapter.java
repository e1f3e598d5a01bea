/*
 * Lists building groups from string maps and lets the user download a group's data file from its
 * row. A tap on the row's download text opens a confirm dialog; on confirm any old "louyu" file in
 * the app files directory is deleted and downFile starts DownloadLouYuUtil with the user id, the
 * row's gid and that target name. downFile keeps one progress dialog in a field, which the
 * download listener updates and closes, posting view work through the activity's UI thread. On
 * success the saved file is passed to Utils.getJson and a toast confirms it.
 */
package com.mitaro.aidoor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.utils.DownloadLouYuUtil;
import com.mitaro.aidoor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class LouYuAdapter extends BaseAdapter {
    private Activity act;
    private ArrayList<Map<String, String>> arrayList;
    /**
     * Shared by downFile and its listener; a later download replaces it, so callbacks of an
     * earlier download act on the newest dialog.
     */
    private ProgressDialog progressDialog;
    public LouYuAdapter(Activity act, ArrayList<Map<String, String>> arrayList){
        this.act = act;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(
                    R.layout.louyuitem, null);
        }
        Map<String, String> map = arrayList.get(position);// 根据条目位置获得对应的bean对象

        TextView idTxt = (TextView)convertView.findViewById(R.id.lsh);
        idTxt.setText(map.get("id")+"");

        TextView titleTxt = (TextView)convertView.findViewById(R.id.title);
        titleTxt.setText(map.get("groupname")+"");

        // Final so the click listener can read it; the listener takes the gid text at click time,
        // which is this row's current gid even after recycling.
        final TextView gidTxt = (TextView)convertView.findViewById(R.id.gid);
        gidTxt.setText(map.get("gid")+"");

        TextView downloadtxt = (TextView)convertView.findViewById(R.id.downloadtxt);
        // A new listener is set on each getView call, replacing the one left from the row's
        // previous position.
        downloadtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog adlog = new AlertDialog.Builder(act,R.style.Translucent_NoTitle).create();
                Utils.showconfirmdialog(adlog,"您确定要下载楼宇信息吗？").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adlog.dismiss();
                        adlog.cancel();
                        // Any exception from deleting the file or starting the download is
                        // swallowed, so the user sees no message in that case.
                        try {
                            // Any earlier copy is removed before the download starts, and iscover
                            // is passed as true.
                            File file = new File(act.getFilesDir() + "//louyu");
                            if(file.exists()){
                                file.delete();
                            }
                            downFile("https://api.doorvendor.example/louyu/louyu",gidTxt.getText().toString(),true);
                        } catch (Exception e){
                        }
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * The file always lands in the files directory as "louyu".
     */
    public void downFile(String url,String gid,boolean iscover) {
        // An empty user name is passed on if reading "uid" fails, since that exception is dropped.
        String username = "";
        try {
            username = MyApplication.users.getString("uid");
        } catch (Exception e){
        }
        // A fresh dialog per call, with a horizontal bar from 0 to 100 against which onDownloading
        // values are shown; setCancelable(false) means the back key cannot close it, leaving the
        // cancel button or the listener.
        progressDialog = new ProgressDialog(act);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍后...");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);

        // 对话框右侧按钮:取消
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,"取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Cancelling clears the downloader's static downloading flag and removes any
                // partly written file.
                DownloadLouYuUtil.downloading = false;
                File file = new File(act.getFilesDir() +"//louyu");
                if(file.exists()){ // 判断文件是否存在
                    file.delete();
                }
            }
        });
        // 显示对话框
        progressDialog.show();
        // Saves into the app files directory under "louyu"; each callback posts its view work
        // through runOnUiThread, so the listener can be invoked from another thread.
        DownloadLouYuUtil.get().download(url, username, gid, act.getFilesDir()+"", "louyu", iscover, new DownloadLouYuUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // The isShowing check means that after the cancel button has closed the dialog, no
                // parsing or toast follows.
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            File file = new File(act.getFilesDir()+"//"+"louyu");
                            Utils.getJson(file,1);
                            Toast.makeText(act, "下载成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onDownloading(final int progress) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a progress of 42 moves the bar to 42 of 100.
                        progressDialog.setProgress(progress);
                    }
                });
            }
            @Override
            public void onDownloadFailed() {
                // As on success, nothing is shown when cancel already closed the dialog.
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(act, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

}
