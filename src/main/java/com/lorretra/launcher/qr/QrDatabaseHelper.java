/*
 * Opens the QRDatabase.db file for QrCodeDao and creates its single table the first time the
 * database is opened.
 */
package com.lorretra.launcher.qr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QrDatabaseHelper extends SQLiteOpenHelper {
 
    private static final String DATABASENAME = "QRDatabase.db";
    private static final int VERSION = 1;
    public QrDatabaseHelper(Context context)  {
        this(context, DATABASENAME, null, VERSION);
    }

    QrDatabaseHelper(Context context, String databaseName,
            SQLiteDatabase.CursorFactory factory, int version) {
        // DATABASENAME is passed instead of the databaseName argument, so every instance opens the
        // same file.
        super(context, DATABASENAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows are keyed by an autoincrement qrid. packageName is not unique, so one package can
        // have several rows.
        String sql = "CREATE TABLE IF NOT EXISTS qr_table (qrid integer primary key autoincrement, "
                + "packageName varchar(30), bitmapPath varchar(30))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
 
}
