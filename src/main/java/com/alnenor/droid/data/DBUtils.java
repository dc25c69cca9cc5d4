/*
 * Reads typed values from a Cursor by column name, mapping SQL NULL and absent columns to null or
 * a caller-chosen default; also closes cursors and builds simple IN queries.
 */
package com.alnenor.droid.data;

import android.database.Cursor;

/** Cursor access by column name: a column missing from the cursor gives null or the default. */
public final class DBUtils {

    private DBUtils() {
    }

    /** Boxed value of the column's type; SQL NULL is 0 for numbers and null for text. */
    public static Object get(Cursor c, String column, BofDB.ObjectType type) {
        // getColumnIndex gives -1 for an absent column, which returns null for every type, unlike
        // SQL NULL below.
        int i = c.getColumnIndex(column);
        if (i < 0) {
            return null;
        }
        boolean isNull = c.isNull(i);
        switch (type) {
            case Integer: return isNull ? 0 : c.getInt(i);
            case Long: return isNull ? 0L : c.getLong(i);
            case Double: return isNull ? 0d : c.getDouble(i);
            case Float: return isNull ? 0f : c.getFloat(i);
            // String and any other type are read as text.
            default: return isNull ? null : c.getString(i);
        }
    }

    public static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    public static int getInt(Cursor c, String column, int dflt) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? dflt : c.getInt(i);
    }

    public static int getInt(Cursor c, String column) {
        return getInt(c, column, 0);
    }

    public static long getLong(Cursor c, String column, long dflt) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? dflt : c.getLong(i);
    }

    public static long getLong(Cursor c, String column) {
        return getLong(c, column, 0L);
    }

    /**
     * Accepts null or an already closed cursor, so it can run in finally blocks.
     */
    public static void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Pieces are joined as given: ("nodes", "nid", "1,2") gives SELECT * FROM nodes WHERE nid IN
     * (1,2); inList may also be a sub-select such as the one
     * CategoryRelations.getNodeIdsByCategory returns.
     */
    public static String buildSimpleWhereInQuery(String table, String column, String inList) {
        return "SELECT * FROM " + table + " WHERE " + column + " IN (" + inList + ")";
    }
}
