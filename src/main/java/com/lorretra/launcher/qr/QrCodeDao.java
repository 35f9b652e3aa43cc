/*
 * Stores and looks up one link per package name in qr_table, opening the database through
 * QrDatabaseHelper on each call and closing it before returning. The link text goes in the
 * bitmapPath column.
 */
package com.lorretra.launcher.qr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QrCodeDao {
	 
    private final QrDatabaseHelper databaseHelper;

    public QrCodeDao(Context context) {
        databaseHelper = new QrDatabaseHelper(context);
    }
 
    public long saveQrCode(String packageName, String qrCodeContent) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        values.put("bitmapPath", qrCodeContent);
        // insert returns the new row id, or -1 if the row could not be written. Nothing stops a
        // second row for the same package.
        long rowId = db.insert("qr_table", null, values);
        db.close();
        return rowId;
    }
 
    public int deleteQrCode(String packageName) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Removes every row with this package name and returns how many were removed.
        int rowAffected = db.delete("qr_table", "packageName=?", new String[] { packageName});
        db.close();
        return rowAffected;
    }
    
    public String findQrCodeUrl(String packageName) {
		 String url = null;
		 SQLiteDatabase db = databaseHelper.getReadableDatabase();
		 Cursor cursor = db.query("qr_table", new String[] {"bitmapPath" }, "packageName=?", 
				 new String[] {packageName}, null, null, null);
		 // Only the first matching row is read. With no match the method returns null.
		 if(cursor.moveToNext()) {
			 url = cursor.getString(0); 
		 }
		 cursor.close();
		 db.close();
		 
		 return url;
	}
    
}
