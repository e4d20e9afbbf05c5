/*
 * Names the SQLite database, its version, and the tables and columns shared by
 * MonitorDatabaseHelper and BatterySnapshotDataSource. The helper writes these names into its
 * CREATE statements, and the data source uses them in every query. Renaming one therefore makes
 * queries ask existing databases for a name they lack, unless an upgrade step adds it. Raising
 * DATABASE_VERSION is what makes SQLiteOpenHelper run onUpgrade on databases already on the
 * device.
 */
package com.evrinor.wearbatterymeter.common.battery.db;

public class DbConstants {
    public static final String TABLE_SNAPSHOT = "snapshot";
    public static final String TABLE_SCREEN_STATES = "screen_states";
    public static final String DATABASE_NAME = "monitor.db";
    public static final int DATABASE_VERSION = 3;

    public static final class Snapshot {
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_PERCENTAGE = "percentage";
        public static final String COLUMN_PLUGGED_IN = "pluggedIn";
        public static final String COLUMN_PLUGGED_TYPE = "pluggedType";
        public static final String COLUMN_CHARGING = "charging";
        public static final String COLUMN_FULL = "full";
        public static final String COLUMN_TEMPERATURE = "temperature";
        public static final String COLUMN_TIMESTAMP = "timestamp";
    }

    public static final class ScreenStates {
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_BRIGHTNESS = "brightness";
        public static final String COLUMN_STATE = "state";
        public static final String COLUMN_TIMESTAMP = "timestamp";
    }

}
