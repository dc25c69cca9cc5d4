/*
 * Creates the SQLite schema of the node database and rebuilds it on a version change. onCreate
 * builds all thirteen tables, with nodes and campaigns sharing one column list derived from
 * BofDB.NODE_MAPPINGS; onUpgrade drops every table named in TABLES and calls onCreate, so any
 * upgrade discards all stored rows.
 */
package com.alnenor.droid.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

/** Opens nodes2.db; an older version is dropped and created again, as the dump refills it. */
public class BestOfDbHelper extends SQLiteOpenHelper {

    /**
     * Must name every table onCreate creates: a table left out survives the drop, and its CREATE
     * TABLE in onCreate then fails because the table already exists.
     */
    private static final String[] TABLES = {"nodes", "campaigns", "voting", "node_tags", "campaign_tags",
            "nominations", "localstatus", "userinfo", "stamps", "redeemedcards", "categories_relations",
            "formdata", "lastredeemed"};

    public BestOfDbHelper(Context context) {
        super(context, BofDB.DATABASE, null, BofDB.DATABASE_VERSION);
    }

    /** One column per NODE_MAPPINGS key, typed by its mapping; nid is not unique (one row per occurrence). */
    private static String nodeColumns() {
        // The surrogate key comes first; the loop leaves out the COLUMN_ANDROID_ID key, and the
        // other columns follow the map's iteration order.
        StringBuilder sb = new StringBuilder("(_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, BofDB.ObjectType> e : BofDB.NODE_MAPPINGS.entrySet()) {
            if (!BofDB.COLUMN_ANDROID_ID.equals(e.getKey())) {
                BofDB.ObjectType t = e.getValue();
                sb.append(", ").append(e.getKey()).append(t == BofDB.ObjectType.String ? " TEXT"
                        : t == BofDB.ObjectType.Integer || t == BofDB.ObjectType.Long ? " INTEGER" : " REAL");
            }
        }
        return sb.append(")").toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String nodes = nodeColumns();
        db.execSQL("CREATE TABLE nodes " + nodes);
        db.execSQL("CREATE TABLE campaigns " + nodes);
        // ON CONFLICT REPLACE means a second row for the same nid and category replaces the first,
        // so reloading vote counts overwrites rather than adds.
        db.execSQL("CREATE TABLE voting (nid INTEGER, category_id INTEGER, number_of_votes INTEGER,"
                + " UNIQUE (nid, category_id) ON CONFLICT REPLACE)");
        // No conflict clause here, so inserting an existing tag and nid pair aborts with a
        // constraint error.
        db.execSQL("CREATE TABLE node_tags (tag TEXT, nid INTEGER, UNIQUE (tag, nid))");
        db.execSQL("CREATE TABLE campaign_tags (tag TEXT, campaign_nid INTEGER, UNIQUE (tag, campaign_nid))");
        db.execSQL("CREATE TABLE nominations (nid INTEGER, campaign_nid INTEGER, campaign_category INTEGER,"
                + " nominee INTEGER, voting_value INTEGER)");
        db.execSQL("CREATE TABLE localstatus (user_id INTEGER, nid INTEGER, category_id INTEGER,"
                + " local_voting_status INTEGER, local_voting_timestamp INTEGER, UNIQUE (user_id, nid, category_id))");
        db.execSQL("CREATE TABLE userinfo (user_id INTEGER UNIQUE, user_uuid TEXT, role TEXT, email TEXT, pass TEXT)");
        db.execSQL("CREATE TABLE stamps (location_nid INTEGER, code_uuid TEXT, loyaltycard_nid INTEGER,"
                + " stamped_on INTEGER, stamp_count INTEGER)");
        db.execSQL("CREATE TABLE redeemedcards (_id INTEGER PRIMARY KEY AUTOINCREMENT, loyaltycard_nid INTEGER,"
                + " stamp_count INTEGER, earned_on INTEGER, redeemed_on INTEGER NOT NULL DEFAULT 0)");
        // Duplicate category and content pairs are skipped silently, which lets
        // CategoryRelations.ensureLineage insert a pair found both in a container's contents and
        // in the node's parents.
        db.execSQL("CREATE TABLE categories_relations (category_node INTEGER, content_node INTEGER,"
                + " UNIQUE (category_node, content_node) ON CONFLICT IGNORE)");
        db.execSQL("CREATE TABLE formdata (form_name TEXT, field TEXT, value TEXT, UNIQUE (form_name, field) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE lastredeemed (node_uuid TEXT PRIMARY KEY ON CONFLICT REPLACE, redeemed_on INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored: every upgrade path wipes and recreates the whole
        // schema.
        for (String t : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + t);
        }
        onCreate(db);
    }
}
