/*
 * Stores battery snapshots in the SQLite snapshot table and reads them back as
 * BatterySnapshotEvent objects. The constructor only builds the MonitorDatabaseHelper. open() must
 * run first to obtain the writable database held in mDatabase, which every other method uses, and
 * close() releases it through the helper. Writes flatten a BatteryState into columns, packing the
 * three power-source flags into one integer, and cursorToBatterySnapshotEvent reverses this for
 * every read path. Callers can group several writes between beginTransaction,
 * setTransactionSuccessful and endTransaction so that they commit together.
 */
package com.evrinor.wearbatterymeter.common.battery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.BatteryState;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BatterySnapshotDataSource {
    public static final String TAG = BatterySnapshotDataSource.class.getSimpleName();
    private SQLiteDatabase mDatabase;
    private MonitorDatabaseHelper mHelper;
    /**
     * Projection shared by the list and id queries. cursorToBatterySnapshotEvent looks columns up
     * by name, so every column it reads must stay in this array.
     */
    private String[] allColumns = {
            DbConstants.Snapshot.COLUMN_ID,
            DbConstants.Snapshot.COLUMN_PERCENTAGE,
            DbConstants.Snapshot.COLUMN_PLUGGED_IN,
            DbConstants.Snapshot.COLUMN_PLUGGED_TYPE,
            DbConstants.Snapshot.COLUMN_CHARGING,
            DbConstants.Snapshot.COLUMN_FULL,
            DbConstants.Snapshot.COLUMN_TEMPERATURE,
            DbConstants.Snapshot.COLUMN_TIMESTAMP
    };

    public BatterySnapshotDataSource(Context context) {
        mHelper = new MonitorDatabaseHelper(context);
    }

    /**
     * Any query or insert made before this call dereferences a null mDatabase.
     */
    public void open() throws SQLException {
        mDatabase = mHelper.getWritableDatabase();
    }

    public void close() {
        mHelper.close();
    }

    /**
     * The event must carry a non-null BatteryState. Boolean flags are stored as SQLite integers,
     * and reads turn them back into true only when the stored value is 1.
     */
    public void createBatterySnapshotEvent(BatterySnapshotEvent batterySnapshotEvent) {
        ContentValues values = new ContentValues();
        values.put(DbConstants.Snapshot.COLUMN_CHARGING, batterySnapshotEvent.getBatteryState().isCharging());
        values.put(DbConstants.Snapshot.COLUMN_PERCENTAGE, batterySnapshotEvent.getBatteryState().getPercentage());
        values.put(DbConstants.Snapshot.COLUMN_PLUGGED_IN, batterySnapshotEvent.getBatteryState().isPluggedIn());
        values.put(DbConstants.Snapshot.COLUMN_TIMESTAMP, batterySnapshotEvent.getTimestamp());
        // Plugged type encoding: 1 = AC, 2 = USB, 4 = wireless, 0 = not plugged
        int pluggedType = 0;
        // The chain gives AC priority over USB, and USB over wireless. For example, a state with
        // both USB and wireless true is stored as 2 and reads back as USB only.
        if (batterySnapshotEvent.getBatteryState().isAc()) {
            pluggedType = 1;
        } else if (batterySnapshotEvent.getBatteryState().isUsb()) {
            pluggedType = 2;
        } else if (batterySnapshotEvent.getBatteryState().isWireless()) {
            pluggedType = 4;
        }
        values.put(DbConstants.Snapshot.COLUMN_PLUGGED_TYPE, pluggedType);
        values.put(DbConstants.Snapshot.COLUMN_FULL, batterySnapshotEvent.getBatteryState().isFull());
        values.put(DbConstants.Snapshot.COLUMN_TEMPERATURE, batterySnapshotEvent.getBatteryState().getTemperature());
        // insert returns -1 on failure instead of throwing, so a failed write shows up only as the
        // logged id.
        long insertId = mDatabase.insert(DbConstants.TABLE_SNAPSHOT, null, values);
        Log.d(TAG, "Inserted battery snapshot event: " + insertId);
    }

    /**
     * No ordering clause is used, so the list follows SQLite's return order. An empty table yields
     * an empty list, because a cursor with no rows already reports isAfterLast.
     */
    public List<BatterySnapshotEvent> getAllBatterySnapshotEvents() {
        List<BatterySnapshotEvent> batterySnapshotEvents = new ArrayList<>();
        Cursor cursor = mDatabase.query(DbConstants.TABLE_SNAPSHOT, allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BatterySnapshotEvent batterySnapshotEvent = cursorToBatterySnapshotEvent(cursor);
            batterySnapshotEvents.add(batterySnapshotEvent);
            cursor.moveToNext();
        }
        cursor.close();
        return batterySnapshotEvents;
    }

    /**
     * Finds the id of the row holding the greatest timestamp by joining against the table maximum,
     * then loads the full row by that id. On an empty table max() yields NULL, the join matches
     * nothing and null is returned. If several rows share the maximum timestamp, the first row the
     * cursor yields is used.
     */
    public BatterySnapshotEvent getLatestBatteryEvent() {
        String maxEventQuery = "select s." + DbConstants.Snapshot.COLUMN_ID + ", s." + DbConstants.Snapshot.COLUMN_TIMESTAMP + "\n" +
                "from " + DbConstants.TABLE_SNAPSHOT + " s\n" +
                "inner join (select max(" + DbConstants.Snapshot.COLUMN_TIMESTAMP + ") as " + DbConstants.Snapshot.COLUMN_TIMESTAMP + " from " + DbConstants.TABLE_SNAPSHOT + ") max_ts\n" +
                "on s." + DbConstants.Snapshot.COLUMN_TIMESTAMP + " = max_ts." + DbConstants.Snapshot.COLUMN_TIMESTAMP + " ";
        Cursor cursor = mDatabase.rawQuery(maxEventQuery, null);
        cursor.moveToFirst();
        BatterySnapshotEvent batterySnapshotEvent = null;

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            int id = cursor.getInt(cursor.getColumnIndex(DbConstants.Snapshot.COLUMN_ID));
            cursor.close();
            batterySnapshotEvent = getBatteryEventById(id);
        }

        return batterySnapshotEvent;
    }

    /**
     * If no row has this id, get(0) on the empty list throws IndexOutOfBoundsException, so pass
     * ids read from the table, as getLatestBatteryEvent does.
     */
    public BatterySnapshotEvent getBatteryEventById(int id) {

        String whereClause = DbConstants.Snapshot.COLUMN_ID + " = ?";
        String[] whereArgs = {String.valueOf(id)};
        List<BatterySnapshotEvent> batterySnapshotEvents = new ArrayList<>();
        Cursor cursor = mDatabase.query(DbConstants.TABLE_SNAPSHOT, allColumns, whereClause, whereArgs,
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BatterySnapshotEvent batterySnapshotEvent = cursorToBatterySnapshotEvent(cursor);
            batterySnapshotEvents.add(batterySnapshotEvent);
            cursor.moveToNext();
        }
        cursor.close();

        return batterySnapshotEvents.get(0);
    }

    public void deleteEventsOlderThanAWeek() {
        String whereClause = DbConstants.Snapshot.COLUMN_TIMESTAMP + " < ?";
        // The cutoff is now minus 604,800,000 ms (1000 × 60 × 60 × 24 × 7). Because the comparison
        // is strict, a row exactly at the cutoff survives.
        String[] whereArgs = {String.valueOf(System.currentTimeMillis() - 1000l * 60 * 60 * 24 * 7)};
        int numOfDeleted = mDatabase.delete(
                DbConstants.TABLE_SNAPSHOT, whereClause, whereArgs);
        Log.d(TAG, "Deleted old entries: " + numOfDeleted);
    }

    public List<BatterySnapshotEvent> getAllBaterySnapshotEventsInLastDay() {
        // The window starts 86,400,000 ms, one day, before the current time.
        return getAllBaterySnapshotEventsFrom(System.currentTimeMillis() - 1000l * 60 * 60 * 24);
    }

    public List<BatterySnapshotEvent> getAllBaterySnapshotEventsFrom(long fromTimestamp) {
        // The comparison is strict, so a row whose timestamp equals fromTimestamp is excluded.
        // Passing the newest timestamp a caller already holds therefore returns only rows newer
        // than it.
        String whereString = DbConstants.Snapshot.COLUMN_TIMESTAMP + " > ?";
        String[] whereArgs = {String.valueOf(fromTimestamp)};
        List<BatterySnapshotEvent> batterySnapshotEvents = new ArrayList<>();
        Cursor cursor = mDatabase.query(DbConstants.TABLE_SNAPSHOT, allColumns, whereString, whereArgs,
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BatterySnapshotEvent batterySnapshotEvent = cursorToBatterySnapshotEvent(cursor);
            batterySnapshotEvents.add(batterySnapshotEvent);
            cursor.moveToNext();
        }
        cursor.close();
        return batterySnapshotEvents;
    }

    /**
     * Rebuilds the event and its state from the cursor's current row without moving the cursor.
     * The single pluggedType code sets at most one of the AC, wireless and USB flags, and code 0
     * leaves all three false. The row id is not carried into the event.
     */
    private BatterySnapshotEvent cursorToBatterySnapshotEvent(Cursor cursor) {
        BatterySnapshotEvent batterySnapshotEvent = new BatterySnapshotEvent();
        BatteryState batteryState = new BatteryState();
        batteryState.setPercentage(cursor.getFloat(cursor.getColumnIndex(DbConstants.Snapshot.COLUMN_PERCENTAGE)));
        batteryState.setCharging(cursor.getInt(cursor.getColumnIndex(DbConstants.Snapshot.COLUMN_CHARGING)) == 1);
        batteryState.setPluggedIn(cursor.getInt(cursor.getColumnIndex(DbConstants.Snapshot.COLUMN_PLUGGED_IN)) == 1);
        batteryState.setFull(cursor.getInt(cursor.getColumnIndex(DbConstants.Snapshot.COLUMN_FULL)) == 1);
        batteryState.setTemperature(cursor.getInt(cursor.getColumnIndex(DbConstants.Snapshot.COLUMN_TEMPERATURE)));
        int pluggedType = cursor.getInt(cursor.getColumnIndex(DbConstants.Snapshot.COLUMN_PLUGGED_TYPE));
        batteryState.setAc(pluggedType == 1);
        batteryState.setWireless(pluggedType == 4);
        batteryState.setUsb(pluggedType == 2);
        batterySnapshotEvent.setBatteryState(batteryState);
        batterySnapshotEvent.setTimestamp(cursor.getLong(cursor.getColumnIndex(DbConstants.Snapshot.COLUMN_TIMESTAMP)));
        return batterySnapshotEvent;
    }


    /**
     * All three wrap one SQLiteDatabase transaction. endTransaction commits only if
     * setTransactionSuccessful was called after beginTransaction; otherwise every change made
     * since begin is rolled back.
     */
    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }


}
