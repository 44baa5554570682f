package com.ixvevo.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The SQLite table of the ride's track points: inserted during the ride, read for the fare at its
 * end, deleted when it is completed.
 */
public class Crud extends SQLiteOpenHelper {

    private static final String DB_NAME = "driver_track.db";
    private static final String TABLE = "latlng";

    public Crud(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, lat TEXT, lng TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert_row(LatLngTable row) {
        ContentValues values = new ContentValues();
        values.put("lat", row.lat);
        values.put("lng", row.lng);
        getWritableDatabase().insert(TABLE, null, values);
    }

    // Rows as {id, lat, lng} in insertion order
    public ArrayList<String[]> getLatLngDetails() {
        ArrayList<String[]> rows = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "lat", "lng"}, null, null, null, null, "id");
        while (c.moveToNext()) {
            rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
        }
        c.close();
        return rows;
    }

    public void delete_records() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
