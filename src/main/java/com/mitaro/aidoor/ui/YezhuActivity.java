/*
 * Shows the owners of one group, fetched from the server by the user's uid and the gid intent
 * extra, and lets the user start a call to one of them. downloadGroup posts the request, fills the
 * shared row list on the UI thread and notifies the adapter, or reveals a tips panel that retries
 * on tap. Tapping a row stores the callee's id in touid, asks for confirmation, marks
 * NewMainActivity as busy with an outgoing call and connects SingnalService on a background
 * thread. The activity registers itself with WebSocketUserManager, and dotype either sends the
 * call request over the socket or opens CallOutActivity.
 */
package com.mitaro.aidoor.ui;

import android.app.AlertDialog;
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

import com.mitaro.aidoor.NewMainActivity;
import com.mitaro.aidoor.R;
import com.mitaro.aidoor.adapter.YezhuAdapter;
import com.mitaro.aidoor.callback.WebSocketUserLogin;
import com.mitaro.aidoor.callback.WebSocketUserManager;
import com.mitaro.aidoor.live.service.SingnalService;
import com.mitaro.aidoor.live.txlive.CallOutActivity;
import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.utils.SocketUitls;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class YezhuActivity extends AppCompatActivity implements WebSocketUserLogin{
    private LinearLayout txttips;
    private ImageView returnbtn;
    private ListView txtlv;
	/**
	 * Row data shared with the adapter; each map holds id, roomno and tel, and changes appear only
	 * after notifyDataSetChanged.
	 */
	private ArrayList<Map<String,String>> txtArrayList = new ArrayList<Map<String,String>>();
    private OkHttpClient client = new OkHttpClient();
    private ProgressBar txtprogressBar;
	/**
	 * Caller id in the form tel_roomno, so tel 555 and roomno 101 give 555_101; it stays null if
	 * reading either field throws.
	 */
	private String fromuid;
    private YezhuAdapter txtadapter;
    private int gid;
    /**
     * Callee id in the same tel_roomno form, set on each row tap before the dialog appears and
     * read later by dotype.
     */
    private String touid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yezhulist);
        // Registered under this key so the manager can reach this instance through the
        // WebSocketUserLogin interface.
        WebSocketUserManager.put("YezhuActivity",this);
		try{
			fromuid = MyApplication.users.getString("tel")+"_"+MyApplication.users.getString("roomno");
		}catch(Exception ex){}
        // Defaults to 0 when the starting intent carries no gid.
        gid = getIntent().getIntExtra("gid",0);
        System.out.println("MyService:========================gid:"+gid);
        returnbtn = (ImageView)findViewById(R.id.returnbtn);
        txttips = (LinearLayout) findViewById(R.id.txttips);
        txttips.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // txtprogressBar is first assigned inside downloadGroup, which onCreate runs
                // before this panel can be tapped.
                txtprogressBar.setVisibility(View.VISIBLE);
                downloadGroup();
            }
        });
        txtlv = (ListView)findViewById(R.id.txtlist);
        txtadapter = new YezhuAdapter(this,txtArrayList);
        txtlv.setAdapter(txtadapter);
        txtlv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                // The cast relies on each row being one of the HashMaps built in downloadGroup.
                HashMap<String,String> item =(HashMap<String,String>)txtlv.getItemAtPosition(position);
                String tel = item.get("tel");
                String roomno = item.get("roomno");
                touid = tel+"_"+roomno;
                final AlertDialog adlog = new AlertDialog.Builder(YezhuActivity.this,R.style.Translucent_NoTitle).create();
                Utils.showconfirmdialog(adlog,"您确定要呼叫"+roomno+"的业主吗？").setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        adlog.dismiss();
                        adlog.cancel();
                        // Static flags on NewMainActivity mark an outgoing call in progress before
                        // the signalling connection is opened off the main thread.
                        NewMainActivity.calltype = "callout";
                        NewMainActivity.busy = 1;
                        new Thread(new Runnable(){
                            public void run(){
                                SingnalService.getInstance().connect();
                            }
                        }).start();
                    }
                });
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
	/**
	 * Rows are only appended here, never cleared; the retry panel is shown only after a failure or
	 * a "0" reply, when no rows were added.
	 */
	public void downloadGroup(){
		String uid = "";
		try{
			uid = MyApplication.users.getString("uid");
		}catch(Exception ex){}
        txttips.setVisibility(View.GONE);

        txtprogressBar = (ProgressBar) findViewById(R.id.txtprogressBar);
        txtprogressBar.setVisibility(View.VISIBLE);
        FormBody body = new FormBody.Builder()
                .add("uid", uid)
                .add("gid",gid+"")
                .build();
		Request request = new Request.Builder().post(body).url("http://app.doorservice.example/api/yezhu/yezhulist.php").build();

        // OkHttp runs these callbacks off the main thread, so every view change goes through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback(){
            @Override
            public void onFailure(Call call,IOException e){
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        Toast toast = Toast.makeText(YezhuActivity.this,"请求失败",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        txttips.setVisibility(View.VISIBLE);
                        txtprogressBar.setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public void onResponse(final Call call,final Response response)throws IOException{
                final String result = response.body().string();
                // A body of exactly "0" is treated as having no rows, and the tips panel returns
                // so the user can retry.
                if("0".equals(result)){
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            txttips.setVisibility(View.VISIBLE);
                            txtprogressBar.setVisibility(View.GONE);
                        }
                    });
                }else{
                    //更新界面应该放到主线程中
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            txttips.setVisibility(View.GONE);
                            try{
                                JSONArray jsonarr = new JSONArray(result);
                                System.out.println("RESULT:"+jsonarr);
                                int len = jsonarr.length();
                                // Display ids start at 1 and follow array order, so an array of
                                // two owners with roomno 101 and 102 adds rows with id 1 and 2. A
                                // parse error stops the loop, keeping the rows already added, and
                                // the bar still hides.
                                int k = 1;
                                for(int i=0;i<len;i++){
                                    JSONObject item = (JSONObject)jsonarr.get(i);
                                    String roomno = item.get("roomno").toString();
                                    String tel = item.get("tel").toString();
                                    HashMap<String,String> map = new HashMap<String,String>();
                                    map.put("id",k+"");
                                    map.put("roomno",roomno);
                                    map.put("tel",tel);
                                    txtArrayList.add(map);
                                    k++;
                                }
                            }catch(Exception ex){}
                            txtprogressBar.setVisibility(View.GONE);
                            txtadapter.notifyDataSetChanged();//快速刷新数据
                        }
                    });
                }
            }
        });
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu,v,menuInfo);
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
        // Disconnects the signalling service whenever the activity is destroyed, whether or not a
        // call was started.
        SingnalService.getInstance().disConnect();
	}
    @Override
    public void dotype(int type){
        if(type==1){
            try{
                String hashid = Utils.MD5(fromuid+"HASH_SALT_PLACEHOLDER");
                JSONObject sendSocketData = new JSONObject();
                sendSocketData.put("fromuid",fromuid);
                sendSocketData.put("touid",touid);
                sendSocketData.put("hashid",hashid);
                sendSocketData.put("flag",0);
                sendSocketData.put("code",10002);
                SocketUitls.getInstance().sendMessage(sendSocketData);
            }catch(Exception e){}
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("fromuser",fromuid);
            bundle.putString("channelId",fromuid);
            Intent intent = new Intent(this,CallOutActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item){
        return true;
    }

}
