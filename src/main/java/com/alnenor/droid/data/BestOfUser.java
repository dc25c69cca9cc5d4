/*
 * Maps the current cursor row of userinfo to a user; fromCursor neither moves nor closes the
 * cursor, and missing columns read as 0 or null.
 */
package com.alnenor.droid.data;

import android.database.Cursor;

/** A row of userinfo. */
public class BestOfUser {
    public int userId;
    public String userUuid, role, email, pass;

    public static BestOfUser fromCursor(Cursor c) {
        BestOfUser u = new BestOfUser();
        u.userId = DBUtils.getInt(c, "user_id");
        u.userUuid = DBUtils.getString(c, "user_uuid");
        u.role = DBUtils.getString(c, "role");
        u.email = DBUtils.getString(c, "email");
        u.pass = DBUtils.getString(c, "pass");
        return u;
    }
}
