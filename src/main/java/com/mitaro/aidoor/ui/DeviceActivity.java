/*
 * Lists the logged-in user's devices. The list is downloaded into a file named "device" in the
 * app's private files, Utils.getJson loads that file into the shared YunTallkUtils.devicelist, and
 * showRows rebuilds the rows from that map. Success and failure both come back off the UI thread
 * and are posted to it. On failure the rows are still drawn from devicelist, so whatever it held
 * before is shown; tapping the empty-list tip retries the download.
 */
package com.mitaro.aidoor.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.adapter.DeviceAdapter;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.utils.DownloadUtil;
import com.mitaro.aidoor.utils.UtilConstants;
import com.mitaro.aidoor.utils.Utils;
import com.mitaro.aidoor.utils.YunTallkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备列表: 下载用户的设备到文件, 读入YunTallkUtils.devicelist后列出
 */
public class DeviceActivity extends AppCompatActivity {
    private LinearLayout txttips;
    private ProgressBar txtprogressBar;
    private DeviceAdapter txtadapter;
    /**
     * Backing list for DeviceAdapter; it is cleared and refilled in place, so the adapter keeps
     * reading the same list object.
     */
    private ArrayList<Map<String, String>> txtArrayList = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        txttips = (LinearLayout) findViewById(R.id.txttips);
        txtprogressBar = (ProgressBar) findViewById(R.id.txtprogressBar);
        txtadapter = new DeviceAdapter(this, txtArrayList);
        ((ListView) findViewById(R.id.txtlist)).setAdapter(txtadapter);
        txttips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDevice();
            }
        });
        findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadDevice();
    }

    public void downloadDevice() {
        String uid = "";
        try {
            // With no logged-in user (users null) or no uid, the exception is swallowed and the
            // request goes out with an empty uid.
            uid = MyApplication.users.getString("uid");
        } catch (Exception e) {
        }
        txttips.setVisibility(View.GONE);
        txtprogressBar.setVisibility(View.VISIBLE);
        final File file = new File(getFilesDir(), "device");
        DownloadUtil.get().download(UtilConstants.DEVICE_GETUSER_URL + "?uid=" + uid, getFilesDir() + "", "device", true, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The file is loaded on the UI thread just before showRows, which reads
                        // devicelist and so needs it refreshed first.
                        Utils.getJson(file, 2);
                        showRows();
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DeviceActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        showRows();
                    }
                });
            }
        });
    }

    private void showRows() {
        txtprogressBar.setVisibility(View.GONE);
        txtArrayList.clear();
        // Row numbers start at 1 and follow the map's key order; for example, three devices get
        // ids 1, 2 and 3.
        int id = 1;
        for (String deviceid : YunTallkUtils.devicelist.keySet()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", id + "");
            map.put("deviceid", deviceid);
            map.put("alias", YunTallkUtils.devicelist.get(deviceid));
            txtArrayList.add(map);
            id++;
        }
        // The tip is shown, and can be tapped to retry, only when no device was listed.
        txttips.setVisibility(txtArrayList.isEmpty() ? View.VISIBLE : View.GONE);
        txtadapter.notifyDataSetChanged();
    }
}
