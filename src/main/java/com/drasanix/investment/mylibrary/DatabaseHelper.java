/*
 * Creates and versions the SQLite store that holds page views and click events until they are
 * uploaded. Both tables start with an autoincrement id column, followed by text columns whose
 * order the cursor index constants in TAnalytics depend on.
 */
package com.drasanix.investment.mylibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Column order matters because rows are read back by position, with id at index 0.
     */
    public static final String CREATE_PAGE = "create table Page ("
            + "id integer primary key autoincrement,"
            + "DeviceID text,"
            + "UserID text,"
            + "PageID text,"
            + "PageStatus text,"
            + "Previous text,"
            + "FunnelID text,"
            + "BeginTime text,"
            + "EndTime text)";

    public static final String CREATE_BEHAVIOR = "create table Behavior ("
            + "id integer primary key autoincrement,"
            + "DeviceID text,"
            + "UserID text,"
            + "EventID text,"
            + "Value text,"
            + "BeginTime text,"
            + "EndTime text)";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_PAGE);
        sqLiteDatabase.execSQL(CREATE_BEHAVIOR);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Any version change drops both tables and recreates them, so rows not yet uploaded are
        // lost.
        sqLiteDatabase.execSQL("drop table if exists Page");
        sqLiteDatabase.execSQL("drop table if exists Behavior");
        onCreate(sqLiteDatabase);

    }
}
