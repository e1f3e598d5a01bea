/*
 * Lists the devices available to the signed-in user and sends a command carrying a floor number
 * for the one chosen. downloadDevice posts the user's uid, lygid and roomno, fills txtArrayList
 * from the JSON reply and refreshes the LiftAdapter; a reply of "0" or a failed request shows the
 * txttips panel instead. Tapping a row reads its deviceid and alias back from the row's views and
 * opens doDownload, which works out a two-character floor and passes it to sendOpenLock, the only
 * method that posts the command. Network replies arrive on OkHttp threads and are moved to the UI
 * thread before any view is touched.
 */
package com.mitaro.aidoor.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.adapter.LiftAdapter;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.utils.Utils;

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

public class CallLiftActivity extends AppCompatActivity {

	private LinearLayout txttips;
	private ProgressBar txtprogressBar;
	private ImageView returnbtn;
	private OkHttpClient client = new OkHttpClient();
	
	private ListView txtlv;
	private LiftAdapter txtadapter;
	/**
	 * Backing list shared with the adapter: each entry maps id (1-based row number), deviceid and
	 * alias; it is changed only on the UI thread, followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> txtArrayList = new ArrayList<Map<String, String>>();
	
	/**定义对话框*/
	private AlertDialog adlog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("MyService:=================onCreate");
		setContentView(R.layout.activity_calllift);
		
		txttips = (LinearLayout) findViewById(R.id.txttips);
		
		txtlv = (ListView)findViewById(R.id.txtlist); //获取设备列表组件
		
		txtadapter = new LiftAdapter(this, txtArrayList); //创建适配器
		txtlv.setAdapter(txtadapter); //设置适配器
		txtlv.setOnItemClickListener(
	        	new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view, 
							int position, long id)   {   
		        		// The row is expected to be a LinearLayout holding deviceid and alias
		        		// TextViews, so the values come from what the adapter displayed rather
		        		// than from txtArrayList.
		        		LinearLayout row = (LinearLayout)view;
		        		TextView deviceidTxt = (TextView)row.findViewById(R.id.deviceid);
		        		TextView aliasTxt = (TextView)row.findViewById(R.id.alias);
		        		
		        		final String deviceid = deviceidTxt.getText().toString();
		        		final String devicealias = aliasTxt.getText().toString();
		        		System.out.println("MyService:==============="+devicealias+"======"+deviceid);
		        		
		        		runOnUiThread(new Runnable() {
							@Override
							public void run() {
								doDownload(deviceid,devicealias);
							}
		        		});
					}  
	        });
		
		returnbtn = (ImageView) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		downloadDevice();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("MyService:=================onResume");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("MyService:=================onStart");
	}
	
	public void downloadDevice() {
		// The progress bar is looked up here rather than in onCreate, and the callbacks below rely
		// on this call having run before they hide it.
		txttips.setVisibility(View.GONE);
		txtprogressBar = (ProgressBar) findViewById(R.id.txtprogressBar);
		txtprogressBar.setVisibility(View.VISIBLE);
		
		try {
			JSONObject users = MyApplication.users;
			// getString throws if any of uid, lygid or roomno is missing; the outer empty catch
			// then skips the request, leaving the progress bar showing.
			String uid     = users.getString("uid");
			String lygid   = users.getString("lygid");
			String roomno   = users.getString("roomno");
			System.out.println("MyService:========uid:"+uid+"====="
				+"lygid:"+lygid+"====="+"roomno:"+roomno);
		
			RequestBody body = new FormBody.Builder()
				.add("uid", uid).add("lygid", lygid).add("roomno", roomno)
	       	.build();
	        final Request request = new Request.Builder()
	        	.post(body)
	        	.url("http://app.doorcloud.example/api/device/list.php")
	        	.build();
	        client.newCall(request).enqueue(new Callback() {  
				@Override
				public void onFailure(Call call, IOException e) {
	            // 请求失败执行的方法  
	            	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(CallLiftActivity.this, "请求失败", Toast.LENGTH_SHORT);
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
					System.out.println("JAVA:===="+result);
					// A plain "0" body means no devices; anything else is parsed as a JSON array
					// of objects with deviceid and alias.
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
								// Row numbers restart at 1 for each reply, and new rows are
								// appended to whatever txtArrayList already holds.
								int id = 1;
								// If parsing fails partway, rows added before the failure stay and
								// the bar is still hidden below.
								try {
									JSONArray collects = new JSONArray(result);
									
									int clen = collects.length();
									for(int cj=0; cj<clen; cj++) {
										JSONObject collect = (JSONObject) collects.get(cj);
										String did = collect.get("deviceid").toString();
										String alias = collect.get("alias").toString();
										
										HashMap<String, String> map = new HashMap<String, String>();
											map.put("id", id+"");
											map.put("deviceid", did);
											map.put("alias", alias);
										txtArrayList.add(map);
										
										id++;
									}
									
								}catch(Exception e) {
								}
								
								txtprogressBar.setVisibility(View.GONE);
								txtadapter.notifyDataSetChanged();
							}
						});
					}
				}
	        });
		}catch(Exception e) {
		}
	}
	
	public void doDownload(final String deviceid,final String alias) {
		 try {
			
			// A fresh dialog per tap; the listeners below close this instance through the adlog
			// field.
			adlog = new AlertDialog.Builder(this).create();
			
			String roomno  = MyApplication.users.getString("roomno");
			String tmpalias = alias;
			// An empty alias falls back to the device id for the prompt text, e.g. alias "" with
			// deviceid "D01" shows "D01".
			if("".equals(tmpalias)) {
				tmpalias = deviceid;
			}
			
			System.out.println("MyService:=============="+roomno+"================="+tmpalias);
			
			// A roomno other than "0" carries the floor: its last four characters are kept and the
			// first two of those are the floor, so "A1203" gives "1203" and floor "12". A roomno
			// shorter than four characters makes substring throw, and the catch drops the tap
			// silently.
			if(!"0".equals(roomno)) {
				int len = roomno.length();
				roomno = roomno.substring(len-4);
				final String floor = roomno.substring(0,2);
				
				Utils.showconfirmdialog(adlog,"您确定要向"+tmpalias+"发送指令吗？")
					.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        adlog.cancel(); 
                        
                        sendOpenLock(deviceid,floor);
					}
				});
			}else {
				// With roomno "0" the user types the floor into the dialog from Utils.inputFloor
				// instead.
				final View v = Utils.inputFloor(CallLiftActivity.this, adlog);
		        Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
		        TextView title = (TextView)v.findViewById(R.id.title);
		        title.setText(tmpalias);
		        
		        final EditText flooret = (EditText) v.findViewById(R.id.floor);
		        flooret.setHint("请输入呼叫楼层");
		        
		        Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		        btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adlog.cancel(); 
                        adlog.dismiss();
					}
		        });
		        
		        btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String floors = flooret.getText().toString();
				        // Empty input and "0" are refused with a hint; any other text goes to
				        // Integer.parseInt.
				        if(!"0".equals(floors)&&!"".equals(floors)) {
				        	int floor = Integer.parseInt(floors);
				        	
				        	// Values above 99 are rejected before the dialog closes, so the user
				        	// can correct the entry.
				        	if(floor>99) {
				        		Toast.makeText(getBaseContext(), "楼层不能超过99层",Toast.LENGTH_SHORT).show();
				        		return;
				        	}
				        	
				        	adlog.cancel(); 
				        	String floorstr = "";
				        	// Floors below 10 are zero-padded so both branches send two
				        	// characters: 7 becomes "07", 15 stays "15".
				        	if(floor<10) {
				        		floorstr = "0"+floor;
				        	}else {
				        		floorstr = floor+"";
				        	}
				        	
				        	sendOpenLock(deviceid,floorstr);
				        }else {
				        	Toast.makeText(getBaseContext(), "请输入楼层",Toast.LENGTH_SHORT).show();
				        }
					}
				});
			}
			
		}catch(Exception e) {
		}
	}
	
	/**
	 * Posts uid, deviceid and the floor string, sent under the name lockid, to the open-door
	 * endpoint and reports the outcome in a toast.
	 */
	private void sendOpenLock(final String deviceid,final String lockid){
		 try {
			 
			final JSONObject users   = MyApplication.users;
			final String uid   = users.getString("uid");
			
			RequestBody body = new FormBody.Builder()
				.add("uid", uid).add("deviceid", deviceid)
				.add("lockid", lockid)
           	.build();
			final Request request = new Request.Builder()
				.post(body)
				.url("https://app.doorgate.example/servlet/opendoor")
				.build();
				client.newCall(request).enqueue(new Callback() {
				
				@Override
				public void onFailure(Call call, IOException ex) {
					// 请求失败执行的方法
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getBaseContext(),"发送失败",Toast.LENGTH_SHORT).show();
						}
					});
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					final String result = response.body().string();
					
					try {
						final JSONObject obj = new JSONObject(result);
						final String code = obj.getString("code");
						
						// Only code "0" counts as success; "3" and every other code show the same
						// failure toast, and a body that is not JSON with a code shows nothing.
						if("0".equals(code)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getBaseContext(),"发送成功",Toast.LENGTH_SHORT).show();
								}
							});
						}else if("3".equals(code)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getBaseContext(),"发送失败",Toast.LENGTH_SHORT).show();
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getBaseContext(),"发送失败",Toast.LENGTH_SHORT).show();
								}
							});
						}
						
					}catch(Exception e) {
						
					}
				}
			});
	    }catch(Exception e) {
			
		}
	}
}
