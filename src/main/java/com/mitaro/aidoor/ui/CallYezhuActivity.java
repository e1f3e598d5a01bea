/*
 * Lists the groups the signed-in user can reach and opens YezhuActivity for the one tapped.
 * downloadGroup posts the uid, then on the UI thread either shows the txttips panel (request
 * failed or reply "0") or appends the returned groups to txtArrayList and refreshes the
 * CallAdapter. Tapping txttips retries the download, and tapping a row passes that group's server
 * id to the next screen as the int extra "gid".
 */
package com.mitaro.aidoor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.adapter.CallAdapter;
import com.mitaro.aidoor.service.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallYezhuActivity extends AppCompatActivity {

	private LinearLayout txttips;
	private ProgressBar txtprogressBar;
	private ImageView returnbtn;
	private OkHttpClient client = new OkHttpClient();
	
	private ListView txtlv;
	private CallAdapter txtadapter;
	
	/**
	 * Adapter data: each map holds id (1-based row number), gid (the server's id for the group)
	 * and groupname.
	 */
	private ArrayList<Map<String, String>> txtArrayList = new ArrayList<Map<String, String>>();
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callyezhu);
		
		returnbtn = (ImageView) findViewById(R.id.returnbtn);
		
		txttips = (LinearLayout) findViewById(R.id.txttips);
		txttips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtprogressBar.setVisibility(View.VISIBLE);
				downloadGroup();
			}
		});
		
		txtlv = (ListView)findViewById(R.id.txtlist);
		txtadapter = new CallAdapter(this, txtArrayList);
		txtlv.setAdapter(txtadapter);
		txtlv.setOnItemClickListener(
	        	new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view, 
							int position, long id)  {
						// Only gid is used for navigation, while gname and posi are just logged;
						// gid must be numeric or parseInt throws.
						HashMap<String, String> items 
							= (HashMap<String, String>)txtlv.getItemAtPosition(position);
						
						String gname =items.get("groupname");
						String gid = items.get("gid");
						String posi = String.valueOf(items.get("id"));
						System.out.println("MyService:==========================="+
								"position:"+gname+"====="+gid+"==="+posi);
						
						Intent intent = new Intent(getBaseContext(), YezhuActivity.class);  //创建Intent对象
						intent.putExtra("gid", Integer.parseInt(gid));
						startActivity(intent);
					}
	    });
		
		downloadGroup();
		
		returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void downloadGroup() {
		// If users has no uid the request is still sent, with an empty uid.
		String uid = "";
		try {
			JSONObject users = MyApplication.users;
			uid     = users.getString("uid");
		}catch(Exception e) {
		}
		
		txttips.setVisibility(View.GONE);
		txtprogressBar = (ProgressBar) findViewById(R.id.txtprogressBar);
		txtprogressBar.setVisibility(View.VISIBLE);
		
		RequestBody body = new FormBody.Builder()
			.add("uid", uid)
       	.build();
	final Request request = new Request.Builder()
		.post(body)
		.url("http://app.doorcloud.example/api/yezhu/louyulist.php")
		.build();
		client.newCall(request).enqueue(new Callback() {  
			@Override
			public void onFailure(Call call, IOException e) {
				// 请求失败执行的方法  
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(CallYezhuActivity.this, "请求失败", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
						txttips.setVisibility(View.VISIBLE);
						txtprogressBar.setVisibility(View.GONE);
					}
	        	});
			}  
	
		@Override
		public void onResponse(Call call, final Response response) throws IOException {
			// 请求成功执行的方法  
				final String result = response.body().string();
				// A bare "0" body means no groups and only shows the tips panel.
				if("0".equals(result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							txttips.setVisibility(View.VISIBLE);
							txtprogressBar.setVisibility(View.GONE);
						}
					});
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							txttips.setVisibility(View.GONE);
							// Row numbers count from 1 in reply order; gid keeps the server id,
							// which is what a tap passes on.
							int id = 1;
							try {
								JSONArray collects = new JSONArray(result);
								System.out.println("RESULT:"+collects);
								
								int clen = collects.length();
								for(int cj=0; cj<clen; cj++) {
									JSONObject collect = (JSONObject) collects.get(cj);
									// A missing groupname makes getString throw, ending the loop;
									// rows added before that stay in the list.
									String gid = collect.get("id").toString();
									HashMap<String, String> map = new HashMap<String, String>();
										map.put("id", id+"");
										map.put("gid", gid);
										map.put("groupname", collect.getString("groupname"));
									txtArrayList.add(map);
									
									id++;
								}
								
							}catch(Exception e) {
							}
							
							// Runs after the loop even when parsing failed, so the bar is hidden
							// and whatever rows were added are shown.
							txtprogressBar.setVisibility(View.GONE);
							txtadapter.notifyDataSetChanged();
						}
					});
				}
			}
        });
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returning true reports every context item as handled without acting on it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

}
