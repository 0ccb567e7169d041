package com.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.MaApplication;
import com.tech.struct.StructUserId;

import java.util.List;

/**
 * The app's database: the account's devices and their aliases, refreshed from each device list.
 */
public class MaDataBase extends SQLiteOpenHelper {

    public MaDataBase() {
        super(MaApplication.getContext(), "smartdefense.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dev (id TEXT PRIMARY KEY, alias TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int s32OldVersion, int s32NewVersion) {
    }

    /** Keeps the devices of the list just fetched, in place of the ones kept before. */
    public void saveDevList(List<StructUserId> listDev) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("dev", null, null);
            for (StructUserId dev : listDev) {
                ContentValues values = new ContentValues();
                values.put("id", dev.getId());
                values.put("alias", dev.getName());
                db.insert("dev", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /** The device's alias, or null when the device is not kept. */
    public String getDevAlias(String strDevId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT alias FROM dev WHERE id = ?",
                new String[]{strDevId == null ? "" : strDevId});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            close();
        }
    }
}
