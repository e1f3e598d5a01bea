/*
 * Shows the call log kept by LogHelper and lets the user empty it after a confirmation. showLog
 * builds a new SimpleAdapter from getLogList on each call, so it runs at start and again after
 * clearing to show the table as it now is.
 */
package com.mitaro.aidoor.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.sqlite.LogHelper;
import com.mitaro.aidoor.utils.Utils;

/**
 * 呼叫日志: 最近30条访客记录, 新的在前, 可清空
 */
public class LogActivity extends AppCompatActivity {
    private ListView txtlv;
    private LogHelper logHelper;
    private AlertDialog adlog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        logHelper = new LogHelper(this);
        adlog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        txtlv = (ListView) findViewById(R.id.txtlist);
        findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showconfirmdialog returns a view whose click confirms. Its listener dismisses
                // the dialog, deletes every row and then redraws the list.
                Utils.showconfirmdialog(adlog, "您确定要清空呼叫日志吗？").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adlog.dismiss();
                        logHelper.delAllLog();
                        showLog();
                    }
                });
            }
        });
        showLog();
    }

    private void showLog() {
        // The id, title, status and addtime keys of each map fill the row's four text views in the
        // same order.
        txtlv.setAdapter(new SimpleAdapter(this, logHelper.getLogList(), R.layout.logitem,
                new String[]{"id", "title", "status", "addtime"}, new int[]{R.id.lsh, R.id.title, R.id.status, R.id.addtime}));
    }
}
