/*
 * Keeps a list of package-name strings in a one-table SQLite database, with one text row per name.
 * add deletes any rows for the name before inserting it, so names added through it are not
 * duplicated. remove deletes every matching row, and getPkgList reads all rows back. The methods
 * are synchronized on the instance, and each one opens the writable database and closes it again.
 * Failures are logged under the tag "layer" and not rethrown.
 */
package com.bellebex.layer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper{
	
	private final static String TABLE = "p";
	private Setting setter ;

	public DBHelper(Context context) {
		// Database file "package" at schema version 1; onUpgrade does nothing, so a higher version
		// would keep the existing table as it is.
		super(context, "package", null, 1);
		setter = new Setting(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The pkg column has no unique constraint; names stay unique only because add removes
		// first.
		db.execSQL("CREATE TABLE "+TABLE+" (_id integer primary key autoincrement, pkg text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}

	public synchronized void add(String pkg){
		// this app's own package is never stored
		if(pkg.equals(Setting.pkg))
			return;
		// Repeated add calls for one name leave a single row; the nested synchronized call is
		// allowed because Java monitors are reentrant.
		remove(pkg);
		ContentValues cv = new ContentValues();
		cv.put("pkg", pkg);
		SQLiteDatabase db=getWritableDatabase();		
		try {
			db.beginTransaction();   
			db.insert(TABLE, null, cv);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			Log.e("layer", "error in add pkg", e);
		}finally{
			// Closes the database when insert threw before the close inside try was reached.
			if(db.isOpen())
				db.close();
		}
	}
	
	public synchronized void remove(String pkg){
		SQLiteDatabase db=getWritableDatabase();
		try {
			db.beginTransaction();   
			// The bound argument matches rows with exactly this name; zero matches is not an
			// error.
			db.delete(TABLE, "pkg = ?", new String[]{pkg});
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			Log.e("layer", "error in remove pkg", e);
		}finally{
			if(db.isOpen())
				db.close();
		}
	}
	public synchronized ArrayList<String> getPkgList(){
		ArrayList<String> array = new ArrayList<String>();

		SQLiteDatabase db=getWritableDatabase();
		try {
			db.beginTransaction();   

			Cursor cur = db.query(TABLE, null, null, null, null, null, null);
			// On an empty table moveToFirst is false, so the returned list is empty.
			if(cur.moveToFirst()){
				int  CIndex = cur.getColumnIndex("pkg");
				do{
					array.add(cur.getString(CIndex));
				}while(cur.moveToNext());
			}
			cur.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
			Log.e("layer", "getList", e);
		}
		// ArrayList.remove(Object) drops only the first equal entry; if the read failed, whatever
		// rows were read are still returned.
		array.remove(Setting.pkg);
		return array;
	}
}
