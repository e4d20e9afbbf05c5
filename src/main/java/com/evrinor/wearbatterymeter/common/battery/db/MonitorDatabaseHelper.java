/*
 * Creates and upgrades the monitor.db schema that BatterySnapshotDataSource reads and writes.
 * SQLiteOpenHelper calls onCreate when no database exists, which builds both tables. It calls
 * onUpgrade when the stored version is below DbConstants.DATABASE_VERSION. Every value column of
 * the snapshot table is declared not null, so each insert must supply all of them.
 */
package com.evrinor.wearbatterymeter.common.battery.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MonitorDatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = MonitorDatabaseHelper.class.getSimpleName();
    private static final String DATABASE_CREATE_SNAPSHOT = "create table " + DbConstants.TABLE_SNAPSHOT + "(" +
            DbConstants.Snapshot.COLUMN_ID + " integer primary key autoincrement, " +
            DbConstants.Snapshot.COLUMN_PERCENTAGE + " real not null, " +
            DbConstants.Snapshot.COLUMN_CHARGING + " integer not null, " +
            DbConstants.Snapshot.COLUMN_FULL + " integer not null, " +
            DbConstants.Snapshot.COLUMN_PLUGGED_IN + " integer not null, " +
            DbConstants.Snapshot.COLUMN_PLUGGED_TYPE + " integer not null, " +
            DbConstants.Snapshot.COLUMN_TEMPERATURE + " integer not null, " +
            DbConstants.Snapshot.COLUMN_TIMESTAMP + " integer not null" +
            ");";

    /**
     * Used both on a fresh install and when upgrading from version 2 or older, so both paths build
     * the same table.
     */
    private static final String DATABASE_CREATE_SCREEN_STATES = "create table " + DbConstants.TABLE_SCREEN_STATES + "(" +
            DbConstants.ScreenStates.COLUMN_ID + " integer primary key autoincrement, " +
            DbConstants.ScreenStates.COLUMN_BRIGHTNESS + " integer not null, " +
            DbConstants.ScreenStates.COLUMN_STATE + " integer not null, " +
            DbConstants.ScreenStates.COLUMN_TIMESTAMP + " integer not null" +
            ");";

    public MonitorDatabaseHelper(Context context) {
        // The version passed here is compared with the one stored in the database file to choose
        // between onCreate and onUpgrade.
        super(context, DbConstants.DATABASE_NAME, null, DbConstants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_SNAPSHOT);
        db.execSQL(DATABASE_CREATE_SCREEN_STATES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 2 or older get both steps below, while an upgrade starting from
        // version 3 runs nothing here. For example, a row with charging 0 and pluggedType 2
        // becomes pluggedType 0, so non-charging rows read back with no power source flag set.
        if (oldVersion <= 2) {
            Log.d(TAG, "Version 2 or older, fixing and updating");
            //Update snapshot table,  pluggedType = 0 for all charging == 0
            String fixQuery = "UPDATE " + DbConstants.TABLE_SNAPSHOT + " " +
                    "SET " + DbConstants.Snapshot.COLUMN_PLUGGED_TYPE + " = 0  " +
                    "WHERE " + DbConstants.Snapshot.COLUMN_CHARGING + " = 0;";
            db.execSQL(fixQuery);
            db.execSQL(DATABASE_CREATE_SCREEN_STATES);
        }
    }
}
