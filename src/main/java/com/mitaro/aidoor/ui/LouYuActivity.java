/*
 * Fetches the building groups for the logged-in user by posting the uid to the group-list address,
 * and lists them one row each. The OkHttp answer arrives on a worker thread, and showRows moves to
 * the UI thread before it touches views or the list the adapter reads. A failed request, an answer
 * of "0" and any answer that is not a JSON array all end with the retry tip shown; only the failed
 * request also shows a toast.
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
import com.mitaro.aidoor.adapter.LouYuAdapter;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.utils.UtilConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载楼宇信息: 楼宇分组列表, 每行的"下载"由LouYuAdapter保存该组的用户
 */
public class LouYuActivity extends AppCompatActivity {
    private LinearLayout txttips;
    private ProgressBar txtprogressBar;
    private LouYuAdapter txtadapter;
    private ArrayList<Map<String, String>> txtArrayList = new ArrayList<Map<String, String>>();
    private OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_louyu);
        txttips = (LinearLayout) findViewById(R.id.txttips);
        txtprogressBar = (ProgressBar) findViewById(R.id.txtprogressBar);
        txtadapter = new LouYuAdapter(this, txtArrayList);
        ((ListView) findViewById(R.id.txtlist)).setAdapter(txtadapter);
        txttips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadGroup();
            }
        });
        findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadGroup();
    }

    public void downloadGroup() {
        String uid = "";
        try {
            // A missing user or uid leaves uid empty rather than stopping the request.
            uid = MyApplication.users.getString("uid");
        } catch (Exception e) {
        }
        // The tip hides and the spinner shows while the request runs; showRows hides the spinner
        // again in every outcome.
        txttips.setVisibility(View.GONE);
        txtprogressBar.setVisibility(View.VISIBLE);
        FormBody body = new FormBody.Builder().add("uid", uid).build();
        client.newCall(new Request.Builder().post(body).url(UtilConstants.LOUYU_LIST_URL).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showRows(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                showRows(response.body().string().trim());
            }
        });
    }

    /** result null: the request failed; "0": no groups; else the groups [{id, groupname}] */
    private void showRows(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtprogressBar.setVisibility(View.GONE);
                // The list is cleared before parsing so a retry never appends to earlier rows. If
                // parsing fails partway, the groups read before the bad entry stay listed.
                txtArrayList.clear();
                try {
                    // Both new JSONArray(null) and new JSONArray("0") throw, which is how the two
                    // non-list answers reach the catch.
                    JSONArray groups = new JSONArray(result);
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject group = groups.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // id is the 1-based row number shown to the user, so the third group gets
                        // "3". gid is the server's group id, read with get().toString() so that
                        // either a number or a string works.
                        map.put("id", (i + 1) + "");
                        map.put("gid", group.get("id").toString());
                        map.put("groupname", group.getString("groupname"));
                        txtArrayList.add(map);
                    }
                } catch (Exception e) {
                    // Only a failed request (result null) gets the toast; "0" and unparseable
                    // answers just show the tip.
                    if (result == null) {
                        Toast.makeText(LouYuActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                    txttips.setVisibility(View.VISIBLE);
                }
                txtadapter.notifyDataSetChanged();
            }
        });
    }
}
