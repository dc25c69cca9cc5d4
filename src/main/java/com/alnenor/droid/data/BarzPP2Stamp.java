package com.alnenor.droid.data;

import android.database.Cursor;

/** A row of stamps: stamps given to a loyalty card at a location. */
public class BarzPP2Stamp {
    public int locationNid, loyaltyCardNid, stampCount;
    public String codeUuid;
    public long stampedOn;

    public static BarzPP2Stamp fromCursor(Cursor c) {
        BarzPP2Stamp s = new BarzPP2Stamp();
        s.locationNid = DBUtils.getInt(c, "location_nid");
        s.codeUuid = DBUtils.getString(c, "code_uuid");
        s.loyaltyCardNid = DBUtils.getInt(c, "loyaltycard_nid");
        s.stampedOn = DBUtils.getLong(c, "stamped_on");
        s.stampCount = DBUtils.getInt(c, "stamp_count");
        return s;
    }
}
