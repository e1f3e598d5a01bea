/*
 * Owns the app's SQLite file and hands out a writable connection from one lazily created helper.
 * getInstance is synchronized, so concurrent first calls still build only one helper, and each
 * call asks it for the writable database. The log table is created when the file is new. onUpgrade
 * picks a migration method by target version.
 */
package com.mitaro.aidoor.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * SQLiteOpenHelper calls onCreate for a new file, and calls onUpgrade only when this value is
	 * higher than the version stored in the file.
	 */
	private static final int version = 1;
	private static final String name = "dbhost";
	private static  MyDatabaseHelper dbOpenHelper;
	/**
	 * addtime is text that LogHelper.delLog passes to julianday.
	 */
	public static final String Create_Log = "CREATE TABLE log ("
			+ "id        INTEGER      PRIMARY KEY AUTOINCREMENT,"
			+ "title     VARCHAR(30),"
			+ "uuid     VARCHAR(50),"
			+ "status     INTEGER(5),"
			+ "imgurl     VARCHAR(50),"
			+ "addtime     VARCHAR(30)"
			+ ")";
	public MyDatabaseHelper(Context context) {
		super(context, name, null, version);
	}
	public static synchronized SQLiteDatabase getInstance(Context context) {
		if (dbOpenHelper == null) {
			// The helper outlives every screen, so it keeps the application's context.
			dbOpenHelper = new MyDatabaseHelper(context.getApplicationContext());
		}
		return dbOpenHelper.getWritableDatabase();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Create_Log);//日志表
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The dispatch looks only at newVersion, so it runs the step for the target version and
		// not the steps between oldVersion and it.
		switch (newVersion) {
		case 2:
			updateToVersion2(db);
			break;
		case 3:
			updateToVersion3(db);
			break;
		case 4:
			updateToVersion4(db);
			break;
		}
	}
	public void updateToVersion2(SQLiteDatabase db) {
		//修改表名称
		try {
			// The table is renamed, recreated with the same columns and refilled with its ids, and
			// the copy is dropped last; any failure is printed and the remaining statements are
			// skipped.
			db.execSQL("alter table log rename to temp_log");
			// Does nothing after the rename, since no table named log exists at this point.
			db.execSQL("drop table if exists log");
			db.execSQL("CREATE TABLE log ("
					+ "id        INTEGER      PRIMARY KEY AUTOINCREMENT,"
					+ "title     VARCHAR(30),"
					+ "uuid     VARCHAR(50),"
					+ "status     INTEGER(5),"
					+ "imgurl     VARCHAR(50),"
					+ "addtime     VARCHAR(30)"
					+ ")" );
			db.execSQL("insert into log(id,uuid,title,imgurl,status,addtime) select id,uuid, title,imgurl,status,addtime  from temp_log");
			db.execSQL("drop table if exists temp_log");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void updateToVersion3(SQLiteDatabase db) {
	}
	public void updateToVersion4(SQLiteDatabase db) {
	}
}
