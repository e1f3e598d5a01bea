/*
 * Builds the More screen's three-column grid from entries that each pair a label and an icon with
 * the screen they open. addItem appends to the grid data and to targets together, so a grid
 * position is also an index into targets. A null target marks the exit entry, which calls
 * Utils.inputPass instead of starting a screen. The lift-call entry is added only for a property
 * account.
 */
package com.mitaro.aidoor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更多功能: 物业报修, 广告, 下载楼宇信息, 设备列表, 物业版的呼叫电梯, 退出
 */
public class MoreActivity extends AppCompatActivity {
    /**
     * Runs parallel to the grid rows: entry i's screen, or null for exit.
     */
    private ArrayList<Class<?>> targets = new ArrayList<Class<?>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<HashMap<String, Object>> data_list = new ArrayList<HashMap<String, Object>>();
        addItem(data_list, "物业报修", R.drawable.notification, PublishActivity.class);
        addItem(data_list, "广告", R.drawable.shop, AdActivity.class);
        addItem(data_list, "下载楼宇信息", R.drawable.list, LouYuActivity.class);
        addItem(data_list, "设备列表", R.drawable.more, DeviceActivity.class);
        try {
            // A roomno of "0" marks the property account. Without a user or a roomno the exception
            // skips this entry, and exit then sits at index 4 instead of 5.
            if ("0".equals(MyApplication.users.getString("roomno"))) {//物业
                addItem(data_list, "呼叫电梯", R.drawable.lift, CallLiftActivity.class);
            }
        } catch (Exception ex) {
        }
        addItem(data_list, "退出", R.drawable.ic_launcher, null);

        GridView gridServerView = (GridView) findViewById(R.id.gridServerView);
        gridServerView.setNumColumns(3);
        gridServerView.setAdapter(new SimpleAdapter(getBaseContext(), data_list, R.layout.desktopitem,
                new String[]{"itemImage", "itemText"}, new int[]{R.id.img_shoukuan, R.id.txt_shoukuan}));
        gridServerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // A position maps straight to targets because both lists were filled by the same
                // addItem calls.
                if (targets.get(index) == null) {
                    Utils.inputPass(MoreActivity.this, 0);
                } else {
                    startActivity(new Intent(getBaseContext(), targets.get(index)));
                }
            }
        });
    }

    private void addItem(ArrayList<HashMap<String, Object>> data_list, String text, int image, Class<?> target) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("itemImage", image);
        map.put("itemText", text);
        data_list.add(map);
        targets.add(target);
    }
}
