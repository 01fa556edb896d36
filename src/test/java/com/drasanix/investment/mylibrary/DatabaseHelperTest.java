/*
 * Checks that DatabaseHelper creates the Page and Behavior tables in the column order TAnalytics
 * reads, and that a version change drops and recreates both.
 */
package com.drasanix.investment.mylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens Log.db through the helper as TAnalytics does.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A query with a null projection returns every column in declared order, and the names are
     * available even when the table is empty. The cursor is closed once the names have been copied
     * out.
     */
    private static String[] columns(SQLiteDatabase db, String table) {
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        String[] names = cursor.getColumnNames();
        cursor.close();
        return names;
    }

    @Test
    public void createsBothTablesInColumnOrder() {
        // Opening at version 1 on a new Log.db runs the helper's create step, so both tables exist
        // before they are read.
        SQLiteDatabase db = new DatabaseHelper(context, "Log.db", null, 1).getWritableDatabase();
        // Page must list id first, then the page fields in the order TAnalytics reads them by
        // position; any change to this order must be matched here.
        assertArrayEquals(new String[]{"id", "DeviceID", "UserID", "PageID", "PageStatus",
                "Previous", "FunnelID", "BeginTime", "EndTime"}, columns(db, "Page"));
        // Behavior has id followed by the six fields of the Behavior bean, in the bean's order.
        assertArrayEquals(new String[]{"id", "DeviceID", "UserID", "EventID", "Value",
                "BeginTime", "EndTime"}, columns(db, "Behavior"));
    }

    @Test
    public void versionChangeDropsAndRecreatesBothTables() {
        // One row is put into each table at version 1, with only one column filled, so the row
        // counts checked after the version change show whether the old rows survived.
        DatabaseHelper v1 = new DatabaseHelper(context, "Log.db", null, 1);
        SQLiteDatabase db = v1.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("PageID", "home");
        db.insert("Page", null, values);
        values = new ContentValues();
        values.put("EventID", "buy");
        db.insert("Behavior", null, values);
        // Closing the version 1 helper makes the next open at version 2 go through the helper's
        // version-change step.
        v1.close();

        db = new DatabaseHelper(context, "Log.db", null, 2).getWritableDatabase();
        // Both tables are empty at version 2. That shows they were dropped, not only altered,
        // because a kept table would still hold the row inserted above.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Page"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Behavior"));
        // Seven columns show that Behavior was created again with its full layout after being
        // dropped.
        assertEquals(7, columns(db, "Behavior").length);
    }
}
