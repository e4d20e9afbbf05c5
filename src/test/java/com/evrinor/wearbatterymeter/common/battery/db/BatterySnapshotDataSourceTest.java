package com.evrinor.wearbatterymeter.common.battery.db;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrinor.wearbatterymeter.AppTest;
import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.BatteryState;
import com.evrinor.wearbatterymeter.util.TimeUtil;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class BatterySnapshotDataSourceTest extends AppTest {

    private BatteryState stored(boolean ac, boolean usb, boolean wireless) {
        // Timestamp 1000 is far older than a week, so deleteEventsOlderThanAWeek empties the store
        // between calls and the latest event is always the one just stored.
        BatterySnapshotEvent event = snapshot(1000, 50, true);
        event.getBatteryState().setAc(ac);
        event.getBatteryState().setUsb(usb);
        event.getBatteryState().setWireless(wireless);
        phoneData.createBatterySnapshotEvent(event);
        return phoneData.getLatestBatteryEvent().getBatteryState();
    }

    @Test
    public void plugTypeKeepsOneSourceWithAcBeforeUsbBeforeWireless() {
        // With every source set, only AC is kept: AC wins over USB, and USB wins over wireless.
        BatteryState all = stored(true, true, true);
        assertTrue(all.isAc());
        assertFalse(all.isUsb() || all.isWireless());
        phoneData.deleteEventsOlderThanAWeek();
        BatteryState usbAndWireless = stored(false, true, true);
        assertTrue(usbAndWireless.isUsb());
        assertFalse(usbAndWireless.isAc() || usbAndWireless.isWireless());
        phoneData.deleteEventsOlderThanAWeek();
        BatteryState wireless = stored(false, false, true);
        assertTrue(wireless.isWireless());
        // Charging and plugged in are stored apart from the plug type, and the temperature is kept
        // as given.
        assertTrue(wireless.isCharging() && wireless.isPluggedIn());
        assertEquals(253, wireless.getTemperature());
    }

    @Test
    public void fromBoundIsStrictAndLatestIsTheNewest() {
        // An empty database gives null, not an exception.
        assertNull(phoneData.getLatestBatteryEvent());
        // Stored out of order, 3, 1 and 2 hours ago at 10, 20 and 30 percent.
        long[] stamps = storeHoursAgo(phoneData, 3, 1, 2);
        // The bound is strict: from 2 hours ago only the 1-hour snapshot is left, and the 2-hour
        // one itself is excluded.
        List<BatterySnapshotEvent> from = phoneData.getAllBaterySnapshotEventsFrom(stamps[2]);
        assertEquals(1, from.size());
        assertEquals(stamps[1], from.get(0).getTimestamp());
        // Latest goes by timestamp, not by insertion order: it is the 1-hour snapshot at 20
        // percent.
        assertEquals(stamps[1], phoneData.getLatestBatteryEvent().getTimestamp());
        assertEquals(20f, phoneData.getLatestBatteryEvent().getBatteryState().getPercentage(), 0);
    }

    @Test
    public void pruningAndTheLastDayFollowTheirCutoffs() {
        // Only 23 hours ago falls in the last day; only 7 days plus an hour is older than a week.
        storeHoursAgo(phoneData, 7 * 24 + 1, 6 * 24, 25, 23);
        assertEquals(1, phoneData.getAllBaterySnapshotEventsInLastDay().size());
        phoneData.deleteEventsOlderThanAWeek();
        assertEquals(3, phoneData.getAllBatterySnapshotEvents().size());
    }

    @Test
    public void everyReadClosesItsCursor() {
        List<Cursor> cursors = new ArrayList<>();
        // The cursor factory records every cursor the data source opens on the same file; the
        // database is put into the data source by reflection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DbConstants.DATABASE_NAME).getPath(),
                (database, driver, table, query) -> {
                    Cursor cursor = new SQLiteCursor(driver, table, query);
                    cursors.add(cursor);
                    return cursor;
                }, SQLiteDatabase.OPEN_READWRITE);
        ReflectionHelpers.setField(phoneData, "mDatabase", db);
        assertNull(phoneData.getLatestBatteryEvent());
        storeHoursAgo(phoneData, 30, 2);
        assertEquals(2, phoneData.getAllBatterySnapshotEvents().size());
        assertNotNull(phoneData.getLatestBatteryEvent());
        assertEquals(1, phoneData.getAllBaterySnapshotEventsInLastDay().size());
        // No row has id -1, so the read throws; its cursor must still be closed.
        assertThrows(IndexOutOfBoundsException.class, () -> phoneData.getBatteryEventById(-1));
        assertEquals(6, cursors.size());
        // Every read closes its cursor, the throwing one included.
        assertTrue(cursors.stream().allMatch(Cursor::isClosed));
        db.close();
    }

    @Test
    public void aTransactionWithoutSuccessStoresNothing() {
        // Without setTransactionSuccessful, endTransaction rolls back, so the store stays empty.
        phoneData.beginTransaction();
        storeHoursAgo(phoneData, 1);
        phoneData.endTransaction();
        assertTrue(phoneData.getAllBatterySnapshotEvents().isEmpty());
        phoneData.beginTransaction();
        storeHoursAgo(phoneData, 1, 2);
        phoneData.setTransactionSuccessful();
        phoneData.endTransaction();
        assertEquals(2, phoneData.getAllBatterySnapshotEvents().size());
    }

    @Test
    public void upgradeFromVersion2ClearsPlugTypeWhereNotChargingAndAddsScreenStates() {
        // The data source's database is closed before a second database is built by hand.
        phoneData.close();
        // The version-2 schema goes into a separate file so the app's database is left as it is.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("v2.db"), null);
        db.execSQL("create table snapshot(_id integer primary key autoincrement, percentage real not null, "
                + "charging integer not null, full integer not null, pluggedIn integer not null, "
                + "pluggedType integer not null, temperature integer not null, timestamp integer not null)");
        // Two rows, both plugged in with plug type 2, one not charging and one charging; their
        // timestamps 1000 and 1001 fix their order.
        for (int charging = 0; charging < 2; charging++) {
            ContentValues row = new ContentValues();
            row.put("percentage", 50);
            row.put("charging", charging);
            row.put("full", 0);
            row.put("pluggedIn", 1);
            row.put("pluggedType", 2);
            row.put("temperature", 250);
            row.put("timestamp", 1000 + charging);
            db.insert("snapshot", null, row);
        }
        new MonitorDatabaseHelper(app).onUpgrade(db, 2, DbConstants.DATABASE_VERSION);
        Cursor cursor = db.rawQuery("select pluggedType from snapshot order by timestamp", null);
        cursor.moveToFirst();
        // The upgrade clears the plug type of the row that was not charging and keeps that of the
        // charging row.
        assertEquals(0, cursor.getInt(0));
        cursor.moveToNext();
        assertEquals(2, cursor.getInt(0));
        // This insert only works if the upgrade created screen_states with these columns.
        db.execSQL("insert into screen_states(brightness, state, timestamp) values (1, 1, 1)");
        db.close();
    }

    @Test
    public void timeUtilMapsTheEightRangesAndNothingElse() {
        // Selections 0 to 7 are the eight ranges in hours; 8 and -1 fall outside and map to 0.
        long[] hours = {6, 12, 24, 48, 72, 96, 120, 168};
        for (int i = 0; i < hours.length; i++) {
            assertEquals(hours[i] * HOUR, TimeUtil.getRangeFromSelection(i));
        }
        assertEquals(0, TimeUtil.getRangeFromSelection(8));
        assertEquals(0, TimeUtil.getRangeFromSelection(-1));
    }
}
