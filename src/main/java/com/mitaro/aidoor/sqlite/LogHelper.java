/*
 * Reads and writes guest call records in the Log table of the shared database from
 * MyDatabaseHelper.getInstance. Rows are added with a uuid and updated by that uuid. They are
 * listed newest first and pruned by age.
 */
package com.mitaro.aidoor.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitaro.aidoor.model.GuestLog;

import java.util.ArrayList;
import java.util.HashMap;

public class LogHelper {
	private SQLiteDatabase db;
	public LogHelper(Context context){
		this.db=MyDatabaseHelper.getInstance(context);
	}
	public void delLog(){
		// julianday differences are in days. For example, a row added 10.5 days before local now
		// gives 10.5 ≥ 10 and is deleted. An addtime that julianday cannot parse gives NULL, so
		// that row is kept.
		db.execSQL("delete from Log where julianday('now','localtime') - julianday(addtime) >= 10");
	}
	public void delAllLog(){
		db.execSQL("delete from Log");
	}
	public ArrayList<HashMap<String, String>> getLogList() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		// Only the 30 highest ids are returned, newest first.
		Cursor cursor = db.rawQuery("select id,uuid,title,imgurl,status,addtime from Log order by id desc limit 30", null);
		int k=1;
		while (cursor.moveToNext()) {
			map = new HashMap<String, String>();
			// "id" is the 1-based position in this list, not the row's id column; the newest row
			// gets "1".
			map.put("id",k+"");
			map.put("uuid",cursor.getString(cursor.getColumnIndex("uuid")));
			map.put("title", cursor.getString(cursor.getColumnIndex("title")));
			map.put("imgurl",cursor.getString(cursor.getColumnIndex("imgurl")));
			map.put("status",cursor.getString(cursor.getColumnIndex("status")));
			map.put("addtime",cursor.getString(cursor.getColumnIndex("addtime")));
			k++;
			list.add(map);
		}
		cursor.close();
		return list;
	}
	public boolean add(GuestLog log)
	{
		System.out.println("UUID:========ADD==========="+log.getStatus()+"========================="+log.getUuid());
		db.execSQL("insert into Log(title,uuid,imgurl,status,addtime) values(?,?,?,?,?)",
				  new Object[]{log.getTitle(),log.getUuid(),log.getImgurl(),log.getStatus(),log.getAddtime() });
		// Always true; a database error surfaces as an exception from execSQL instead.
		return true;
	}
	public boolean update(GuestLog log)
	{
		System.out.println("UUID:========="+"UPDATE"+"=========="+log.getStatus()+"========================="+log.getUuid());
		// Every row with this uuid gets the new status and imgurl; an unknown uuid changes
		// nothing.
		db.execSQL("update Log set status=?,imgurl=? where uuid=?",new Object[]{log.getStatus(),log.getImgurl(),log.getUuid()});
		return true;
	}
}
