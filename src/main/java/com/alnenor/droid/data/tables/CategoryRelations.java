package com.alnenor.droid.data.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.DataInterfaces;

/** Table categories_relations: which node (content_node) sits directly in which category or campaign. */
public class CategoryRelations {

    private final DataInterfaces.Database mDatabase;

    /** Keeps the handle only; the database is opened on first use. */
    public CategoryRelations(DataInterfaces.Database database) {
        mDatabase = database;
    }

    /** Sub-select of the nids in the category, for an SQL IN list. */
    public String getNodeIdsByCategory(long categoryNid) {
        return "SELECT content_node FROM categories_relations WHERE category_node = " + categoryNid;
    }

    /** Rebuilds the table from the nodes' '|' lists: a container's contents and a node's parents. */
    public void ensureLineage() {
        SQLiteDatabase db = mDatabase.getDatabase();
        db.beginTransaction();
        try {
            db.delete("categories_relations", null, null);
            Cursor c = db.rawQuery("SELECT nid, contents, parents FROM nodes", null);
            ContentValues vals = new ContentValues();
            while (c.moveToNext()) {
                String nid = c.getString(0);
                for (String content : split(c.getString(1))) {
                    add(db, vals, nid, content);
                }
                for (String parent : split(c.getString(2))) {
                    add(db, vals, parent, nid);
                }
            }
            c.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String[] split(String list) {
        return list == null ? new String[0] : list.split("\\|");
    }

    private static void add(SQLiteDatabase db, ContentValues vals, String category, String content) {
        category = category == null ? null : category.trim();
        content = content.trim();
        if (BarzDataUtils.isNumeric(category) && BarzDataUtils.isNumeric(content)) {
            vals.put("category_node", Long.parseLong(category));
            vals.put("content_node", Long.parseLong(content));
            db.insert("categories_relations", null, vals);
        }
    }
}
