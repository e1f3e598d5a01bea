/*
 * Plays a looping ringtone from a started service that keeps one MediaPlayer for its whole life. A
 * start with "flag" equal to "stop" stops the current sound. "callin" loops the call ringtone, and
 * any other or missing flag loops the other one. onDestroy releases the player.
 */
package com.mitaro.aidoor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.mitaro.aidoor.R;

public class AudioService extends Service {
	private Uri ringUri;
	private MediaPlayer mp;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			mp=new MediaPlayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String flag=intent.getStringExtra("flag");
			try {
				if("stop".equals(flag))
				{
					// The player is reset only while it is playing; otherwise it is left as is
					// until the next start resets it.
					if (mp.isPlaying()) {
						mp.stop();
						mp.reset();	
					}
				}
				else{
					//根据flag选择铃声
					if("callin".equals(flag)){
						ringUri=Uri.parse("android.resource://" + getPackageName() + "/"+R.raw.call);
					}
					else
					{
						ringUri=Uri.parse("android.resource://" + getPackageName() + "/"+R.raw.ring2);
					}
					// reset也可在播放中调用，另一铃声正在播放时也能换成这次的铃声
					mp.reset();
					// prepare blocks until the bundled raw resource is ready; any failure is
					// printed and leaves the service silent.
					mp.setDataSource(this, ringUri);
					mp.setLooping(true);
					mp.prepare();
					mp.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return super.onStartCommand(intent, flags, startId);
	}
	 @Override  
	 public void onDestroy() {
	        super.onDestroy();  
	        if (mp!= null) {  
	            mp.release();  
	            mp = null;  
	        }
	}
}
