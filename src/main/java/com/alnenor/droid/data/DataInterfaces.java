package com.alnenor.droid.data;

import android.database.sqlite.SQLiteDatabase;

public class DataInterfaces {

    /** Hands out the open node database. */
    public interface Database {
        SQLiteDatabase getDatabase();
    }
}
