/*
 * Housekeeping run on a background thread: removes .jpg files from the external Pictures folder
 * whose age from Utils.getDays exceeds 10, then asks LogHelper to delete stored logs.
 */
package com.mitaro.aidoor.thread;

import android.app.Activity;
import android.os.Environment;

import com.mitaro.aidoor.sqlite.LogHelper;
import com.mitaro.aidoor.utils.Utils;

import java.io.File;

public class DelLogThread extends Thread {

	private Activity context;
	
	public DelLogThread(Activity context){
		this.context = context;
	}
	
	@Override
	public void run() {
		File pictureFolder = new File(Environment.getExternalStorageDirectory() +"/Pictures/");  
		File[] listfile = pictureFolder.listFiles();  
		// listFiles returns null when the folder is missing or unreadable; the picture step is
		// then skipped and the log cleanup still runs.
		if( listfile != null ) {  
		    for(File file: listfile) {  
		    	String name = file.getName();
		    	if(name.contains(".jpg")) {
		    		long modifyDate = file.lastModified();
		    		int day = Utils.getDays(modifyDate);
		    		if(day>10) {//删除超过10天的图片
		    			file.delete();
		    		}
		    	}
		    }  
		}

		LogHelper logHelper = new LogHelper(context);
		logHelper.delLog();
	}

}
