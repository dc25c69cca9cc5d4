package com.alnenor.droid.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.tables.CategoryRelations;
import com.alnenor.droid.passport.data.BarzStamp;
import com.alnenor.droid.rest.GetItemInfo;
import com.alnenor.droid.rest.RestStatic;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *
 * A Singleton enum to manage calls to the SQLiteOpenHelper subclass,
 * as well as some abstraction and sql type manipulation / queries.
 *
 */
public enum BestOfDB implements DataInterfaces.Database {

	/**
	 * The single instance; its constructor runs once, when the enum is first used, so
	 * BarzApp.INSTANCE must already be set by then. Every caller shares the same helper, handle
	 * and category-relations object.
	 */
	INSTANCE;

    /**
     * Built with a reference back to this database; getNodesByCategory asks it for the nid
     * selection of a category, and insertNodes calls ensureLineage on it after each bulk load.
     */
    private CategoryRelations mCategoryRelations;

	/**
	 * Source of the writable handle; init swaps in a new helper, and getDB always opens from
	 * whichever helper is current.
	 */
	private BestOfDbHelper mDbHelper;
	/**
	 * Distance handed to DataUtils.minMaxLatLongForDistance in getTriggerables to build the search
	 * box around the user; it has no other use here.
	 */
	private final float maxTriggerableRadius = 2750.0F;
	/**
	 * Cached handle, null until init or the first getDB call and again after close. getDB reopens
	 * it when null or closed, but the methods that read the field directly do not.
	 */
	private SQLiteDatabase mDb;


	/**
	 * Creates the helper without opening anything; the first getDB call opens the handle lazily.
	 */
	private BestOfDB() {
		mDbHelper = new BestOfDbHelper(BarzApp.INSTANCE);
        mCategoryRelations = new CategoryRelations(this);
	}
    public CategoryRelations getCategoryRelations() {
        return mCategoryRelations;
    }

    /**
     * The relations object supplies the SQL that selects the category's node ids, DBUtils wraps it
     * into a query on nodes keyed by nid, and cursorToNodesAndClose turns the rows into nodes and
     * closes the cursor.
     */
    public List<BarzDrupalNode> getNodesByCategory(long id) {
        A.warnIfOnMain("BestOfDB.getNodesByCategory");
        String querySql = mCategoryRelations.getNodeIdsByCategory(id);
        querySql = DBUtils.buildSimpleWhereInQuery("nodes", "nid", querySql);
        Cursor cursor = getDB().rawQuery(querySql, null);
        return cursorToNodesAndClose(cursor);
    }

	/**
	 * Opens the database of the current application (each new Application gets its own handle).
	 */
	public void init() {
		// Creating a new helper on each call ties the handle to the application object current at
		// that moment; opening eagerly lets getItemsCount and the uuid and name lookups, which
		// skip getDB, find mDb set.
		mDbHelper = new BestOfDbHelper(BarzApp.INSTANCE);
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * Three cases: a null handle is opened, a handle that reports itself closed is closed again
	 * and replaced, and an open handle is returned unchanged. Because of this any method going
	 * through getDB works after close, since the next call reopens.
	 */
	private SQLiteDatabase getDB() {
		if (mDb == null) {
			mDb = mDbHelper.getWritableDatabase();
		} else if (!mDb.isOpen()) {
			mDb.close();
			mDb = mDbHelper.getWritableDatabase();
		}
		return mDb;
	}

	/**
	 * Expects mDb to be set, meaning init or a getDB call has run since the last close. Nulling
	 * the field makes the next getDB open a fresh handle.
	 */
	public void close() {
		mDb.close();
		mDb = null;
	}

    /**
     * Builds the author filter used in demo mode, qualified with the nodes table so it still
     * resolves in queries that join nodes to itself under the hometeam and visitingteam aliases.
     * The uuid is escaped and quoted by DatabaseUtils.sqlEscapeString, so uuid ab'c becomes
     * nodes.author_uuid = 'ab''c' followed by a space that lets callers append more SQL.
     */
    private String getDemoUsrWhereClause() {
        StringBuilder sb = new StringBuilder("nodes");
        sb.append(".");
        sb.append("author_uuid");
        sb.append(" = ");
        sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(BestOfUtils.getUserUuid())));
        sb.append(" ");

        return sb.toString();
    }

    /**
     * Splits on commas and trims each piece, so " 12, 34 ,56" gives 12, 34 and 56. Per
     * String.split, trailing empty pieces are dropped (1,2, gives two), an empty input gives one
     * empty piece, and a null input throws. The pieces are bound as query arguments, so callers
     * size the marker list with placeholders(parts.length).
     */
    private static String[] splitDelimited(String delimited) {
        String[] parts = delimited.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Produces one bound-parameter marker per value, comma-separated: a count of 3 gives ?,?,? and
     * a count of 0 gives an empty string. Callers pass the length of the same array they bind, so
     * the marker count and argument count agree.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Removes at most one single quote from each end and keeps interior quotes: 'golf' becomes
     * golf, it's stays it's, and a lone quote becomes an empty string. Lets values that arrive
     * pre-quoted still be bound as plain parameters.
     */
    private static String unquote(String value) {
        String v = value;
        if (v.startsWith("'")) {
            v = v.substring(1);
        }
        if (v.endsWith("'")) {
            v = v.substring(0, v.length() - 1);
        }
        return v;
    }

    /**
     *
     * Games in which the given node plays, optionally restricted to a sport.
     */
    public List<BarzDrupalNode> getRelatedGames(BarzDrupalNode node, BarzDrupalNode restrictToSport) {
        // Selects games where the given node is the home or the visiting team and joins nodes
        // twice, as hometeam and visitingteam, so each row also carries both teams' title, image,
        // acronym and colours under the htitle, vtitle and colour aliases. A left join keeps a
        // game even when a team row is absent, leaving those columns null.
        List<BarzDrupalNode> nodes = new ArrayList<BarzDrupalNode>();
        // Despite the name this text is appended to the WHERE clause, narrowing the games to the
        // sport whose nid is given; with no sport it adds nothing.
        String extraHaving = restrictToSport != null ? " AND nodes.sport=" + restrictToSport.getNid() : "";
        String join = " LEFT JOIN nodes hometeam ON hometeam.nid = nodes.home_team LEFT JOIN nodes visitingteam ON visitingteam.nid = nodes.visiting_team ";
        // The node's nid appears in both team tests, so a node that is neither home nor visiting
        // team of any game yields an empty list.
        String sql = "SELECT nodes.*, hometeam.title as htitle, hometeam.image as himage, hometeam.acronym as hacronym, visitingteam.title as vtitle,  visitingteam.image as vimage, visitingteam.acronym as vacronym, hometeam.primary_color as homePrimaryColor, visitingteam.primary_color as visitingPrimaryColor, hometeam.secondary_color as homeSecondaryColor, visitingteam.secondary_color as visitingSecondaryColor FROM nodes" + join + " WHERE nodes.type IN ('" + RestStatic.BarzDataType.GAME.getBackendName() +"') AND (nodes.home_team = " + node.getNid() + " OR nodes.visiting_team = " + node.getNid() + ") " + extraHaving;
        L.p("Querying: " + sql);

        Cursor cursor = getDB().rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BarzDrupalNode game = BarzDrupalNode.fromCursor(cursor);
                nodes.add(game);
            }
            while (cursor.moveToNext());
        }

        DBUtils.closeCursor(cursor);
        return nodes;
    }

    /**
     * A null list leaves the table untouched; any other list, even an empty one, first deletes
     * every localstatus row of the current user, so afterwards that user's rows come only from
     * this list. The delete runs before the transaction begins and so is committed on its own.
     */
    public void insertUserVotes(List<BarzUserVote> votes) {
        if (votes == null) {
            return;
        }

        if (L.debug) {
            L.p("Updating user votes. Size: " + votes.size());
        }

        SQLiteDatabase db = getDB();

        // Both the delete and every new row use this id, so only the current user's rows are
        // replaced.
        int userId = BestOfUtils.getUserId();
        db.delete("localstatus", "user_id=" + userId, null);

        db.beginTransaction();
        ContentValues vals = new ContentValues();
        for (BarzUserVote vote : votes) {
            // Clearing matters because category_id is put only for some votes; without it a vote
            // with no category would inherit the previous vote's category.
            vals.clear();
            vals.put("user_id", userId);
            vals.put("nid", vote.entityId);

            if (vote.hasCategory()) {
                vals.put("category_id", vote.getCategoryId());
            }
            // Every server vote is stored with status 1, the same value updateLocalVotingStatus
            // assigns to a freshly cast vote.
            vals.put("local_voting_status", 1);
            // The server value is in seconds and the column holds milliseconds, so 1500 becomes
            // 1500000; multiplying by a long literal forces long arithmetic and keeps large values
            // from overflowing an int.
            vals.put("local_voting_timestamp", vote.timeStamp * 1000L);

            // Uses replace rather than insert, so a row clashing with a key constraint of
            // localstatus overwrites the older row instead of failing.
            db.replace("localstatus", null, vals);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Only existing nominations change: each vote overwrites voting_value on rows whose nid equals
     * the vote's entityId, and a vote with no matching row changes nothing. Null or empty input
     * returns before any transaction starts.
     */
    public void updateResults(List<BarzVote> votes) {
        if (votes == null || votes.isEmpty()) {
            return;
        }

        SQLiteDatabase db = getDB();
        ContentValues vals = new ContentValues();
        db.beginTransaction();

        for (BarzVote vote : votes) {
            vals.clear();
            vals.put("voting_value", vote.value);

            db.update("nominations", vals, "nid=" + vote.entityId, null);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes every nomination before writing the new list, so the table mirrors the list passed
     * in; the list must not be null. The delete is outside the transaction and is committed on its
     * own.
     */
    public void insertNominations(List<BarzNomination> noms) {
        SQLiteDatabase db = getDB();
        db.delete("nominations", null, null);

        ContentValues vals = new ContentValues();
        db.beginTransaction();
        for (BarzNomination nom : noms) {
            vals.clear();
            vals.put("nid", nom.nid);
            vals.put("campaign_nid", nom.campaign);
            vals.put("campaign_category", nom.campaignCategory);
            vals.put("nominee", nom.nominee);
            db.insert("nominations", null, vals);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     *
     * Occurables, when flattened, have a Dates (times) value that is a delimited
     * string of multiple timestamps -- therefor they must be exploded.
     */
    private List<BarzDrupalNode> flattenOccurables(List<BarzDrupalNode> src) {
        // Turns each node with a bar-separated time list into one copy per time: a raw time of
        // t1|t2|t3 yields three copies, each holding a single time, in that order. A node with no
        // bar, or with a null time, is added as the same instance rather than a copy.
        List<BarzDrupalNode> list = J.newArrayList();
        for (BarzDrupalNode node : src) {
            String occurrences = node.getRawTime();
            if (occurrences != null && occurrences.contains("|")) {
                String[] occuringTimes = occurrences.split("\\|");
                for (String occuring : occuringTimes) {
                    BarzDrupalNode shallowish = node.copy();
                    shallowish.setTime(occuring);
                    list.add(shallowish);
                }
            } else {
                list.add(node);
            }
        }
        return list;
    }

    public BarzDrupalNode getLinkNode(String title) {

        // Matches the title exactly with a bound parameter and returns the first row, or null when
        // none matches. String.valueOf turns a null title into the text null, which is then
        // searched for.
        String sql = "SELECT * FROM nodes WHERE title = ?";
        Cursor cursor = getDB().rawQuery(sql, new String[] {String.valueOf(title)});
        BarzDrupalNode node = null;
        if (cursor != null && cursor.moveToFirst()) {
            node = BarzDrupalNode.fromCursor(cursor);
        }
        DBUtils.closeCursor(cursor);
        return node;
    }

    public void redeemEarnedCard(int id) {
        // Marks one earned card as redeemed by storing the current time in seconds; a positive
        // redeemed_on is what moves the card from findEarnedCards to findRedeemedCards. An id with
        // no row updates nothing.
        long now = System.currentTimeMillis()/1000;
        ContentValues vals = new ContentValues();
        vals.put("redeemed_on", now);
        getDB().update("redeemedcards", vals, "_id=" + id, null);
    }

    public List<BarzPP2RedeemedCard> findRedeemedCards(int loyaltyCardID) {
        // Cards of the loyalty card whose redeemed_on is positive, i.e. cards redeemEarnedCard has
        // stamped with a time; rows come in table order.
        List<BarzPP2RedeemedCard> list = new ArrayList<BarzPP2RedeemedCard>();

        String query = "SELECT * FROM redeemedcards WHERE loyaltycard_nid = " + loyaltyCardID + " AND redeemed_on > 0";
        Cursor cursor = getDB().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                BarzPP2RedeemedCard card = BarzPP2RedeemedCard.fromCursor(cursor);
                list.add(card);

            } while (cursor.moveToNext());

        }

        cursor.close();

        return list;
    }

    public List<BarzPP2RedeemedCard> findEarnedCards(int loyaltyCardID) {
        // Cards earned but not yet redeemed, those with redeemed_on equal to 0, newest earned_on
        // first. A card whose redeemed_on is null matches neither this query nor
        // findRedeemedCards, since a null compares as neither 0 nor above 0.
        List<BarzPP2RedeemedCard> list = new ArrayList<BarzPP2RedeemedCard>();

        String rawQuery = "SELECT * FROM redeemedcards WHERE loyaltycard_nid = " + loyaltyCardID + " AND redeemed_on = 0 ORDER BY earned_on DESC";
        Cursor cursor = getDB().rawQuery(rawQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                BarzPP2RedeemedCard card = BarzPP2RedeemedCard.fromCursor(cursor);
                list.add(card);

            } while (cursor.moveToNext());

        }

        cursor.close();

        return list;
    }

    public void removeStamps(int loyaltyCardID) {
        // Deletes all stamp rows of the loyalty card, so getStampCount returns 0 and findStamps
        // returns an empty list until new stamps are saved.
        SQLiteDatabase db = getDB();
        db.delete("stamps", "loyaltycard_nid=" + loyaltyCardID, null);
    }

    public void createRedeemableCard(int loyaltyCardID, int numberOfStamps, long stampedTime) {
        // Writes only to redeemedcards; the stamps that earned the card stay in the stamps table
        // unless removeStamps is called.
        SQLiteDatabase db = getDB();
        ContentValues vals = new ContentValues();
        db.beginTransaction();

        vals.clear();
        vals.put("loyaltycard_nid", loyaltyCardID);
        vals.put("stamp_count", numberOfStamps);
        vals.put("earned_on", stampedTime);
        db.insert("redeemedcards", null, vals);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public boolean isCampaignFromNid(int nid) {
        // True when a node with this nid exists and its type equals the campaign backend name
        // exactly, unlike the case-insensitive LIKE test used by getCampaign.
        Cursor cursor = getDB().query("nodes", new String[] {"type"}, "nid=" + nid + " AND type IN ('" + RestStatic.BarzDataType.CAMPAIGN.getBackendName() + "')", null, null, null, null);
        boolean result = cursor != null && cursor.moveToFirst();
        DBUtils.closeCursor(cursor);
        return result;
    }


    public int getStampCount(int loyaltyCardID) {
        // Adds up stamp_count over the card's rows, so stamps of 2 and 3 give 5. With no rows SUM
        // yields NULL, which getInt reads as 0, so an unknown card also returns 0.
        String rawQuery = "SELECT SUM (stamp_count) FROM stamps WHERE loyaltycard_nid = " + loyaltyCardID;
        Cursor cursor = getDB().rawQuery(rawQuery, null);

        int stamps = 0;
        if (cursor != null && cursor.moveToFirst()) {
            stamps = cursor.getInt(0);
        }

        cursor.close();

        return stamps;
    }

    public void saveStamp(int nodeId, String codeUUID, int loyaltyCardId, long stampedTime, int stampCount) {

        // A count of 0 is dropped because it would add nothing to getStampCount's sum; negative
        // counts are stored and lower that sum.
        if (stampCount == 0) {
            return;
        }

        SQLiteDatabase db = getDB();
        ContentValues vals = new ContentValues();
        db.beginTransaction();

        vals.clear();
        vals.put("location_nid", nodeId);
        vals.put("code_uuid", codeUUID);
        vals.put("loyaltycard_nid", loyaltyCardId);
        vals.put("stamped_on", stampedTime);
        vals.put("stamp_count", stampCount);
        db.insert("stamps", null, vals);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public List<BarzPP2Stamp> findStamps(int loyaltyCardID) {
        // All stamp rows of the card, in no guaranteed order, each mapped through
        // BarzPP2Stamp.fromCursor.
        List<BarzPP2Stamp> list = new ArrayList<BarzPP2Stamp>();

        String rawQuery = "SELECT * FROM stamps WHERE loyaltycard_nid = " + loyaltyCardID;
        Cursor cursor = getDB().rawQuery(rawQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                BarzPP2Stamp stamp = BarzPP2Stamp.fromCursor(cursor);
                list.add(stamp);

            } while (cursor.moveToNext());

        }

        cursor.close();

        return list;
    }

    public void insertNodes(List<BarzDrupalNode> srcNodes) {

        //copies reference pointers, not deep copies
        List<BarzDrupalNode> nodes = J.newArrayList();
        // Replaces the whole nodes table with the given list. Occurables are first expanded into
        // one entry per occurrence time, the old nodes are deleted, and then inside one
        // transaction each entry writes either its vote counts or its tags before the node row
        // itself. After commit the category relations are rebuilt from the new rows. Only nodes is
        // cleared here; voting, node_tags and campaign_tags keep earlier rows.
        nodes.addAll(flattenOccurables(srcNodes));

        SQLiteDatabase db = getDB();
        long start = System.currentTimeMillis();
        db.delete("nodes", null, null);
        // Two ContentValues are reused across the loop and cleared before each row, one for voting
        // rows and one for tag rows.
        ContentValues catVals = new ContentValues();
        ContentValues vals = new ContentValues();
        db.beginTransaction();
        for (BarzDrupalNode node : nodes) {

            // This is an if/else-if: a node that has vote counts has its tags skipped, so tags are
            // stored only for nodes without votes. Each vote entry maps a category id to the
            // node's number of votes in that category.
            if (!node.votes.isEmpty()) {
                int nid = node.getNid();
                for (Map.Entry<Integer, Integer> entry : node.votes.entrySet()) {
                    vals.clear();
                    vals.put("nid", nid);
                    vals.put("category_id", entry.getKey());
                    vals.put("number_of_votes", entry.getValue());
                    db.insert("voting", null, vals);
                }
            }

            else if (DataUtils.notEmpty(node.getTags())) {
                // Save tags; campaigns keep theirs in a separate table
                String tagTableName = "node_tags";
                String tableCol = "nid";
                // Campaign tags go to campaign_tags keyed by campaign_nid, which
                // getCampaignsFromDBOnly searches; all other types go to node_tags keyed by nid,
                // which getNomineesByTags searches. The type test ignores case.
                if ("Campaign".equalsIgnoreCase(node.getNodeType())) {
                    tagTableName = "campaign_tags";
                    tableCol = "campaign_nid";
                }
                String delimitedTags = node.getTags();
                // Removes one space after each bar so the pieces carry no leading space: Golf|
                // Tennis becomes Golf|Tennis and then golf and tennis. A space before a bar is not
                // removed.
                delimitedTags = delimitedTags.replace("| ", "|");
                String[] tags = delimitedTags.split("\\|");
                for (String tag:tags) {
                    catVals.clear();
                    // Lowercasing with a fixed English locale makes the stored tag independent of
                    // the device language; getNomineesByTags lowercases its input the same way so
                    // both sides compare equal.
                    tag = tag.toLowerCase(Locale.ENGLISH);
                    catVals.put("tag", tag);
                    catVals.put(tableCol, node.getNid());
                    db.replace(tagTableName, null, catVals);
                }

            }
            // Every entry, including each copy of an occurable, writes its row with replace, so a
            // row conflicting with a key of nodes supersedes the earlier one.
            db.replace("nodes", null, node.toContentValues());
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        // Runs after commit so the relations rebuild sees the newly written nodes.
        mCategoryRelations.ensureLineage();

        long now = System.currentTimeMillis();

        L.p("Inserted " + nodes.size() + " in " + (now - start) + " ms.");
    }

    public Cursor getFullTable(String tableName) {
        // Returns the open cursor; the caller must close it.
        return getFullTableWithWhere(tableName, null);
    }

    public Cursor getFullTableWithWhere(String tableName, String where) {
        // A null where returns every row. The cursor is left open for the caller to close.
        return getDB().query(tableName, null, where, null, null, null, null);
    }

    /**
     * Three modes in priority order: explicit campaign nids, then tags, then all campaigns. LIKE
     * makes the type match case-insensitive for ASCII. The cursor is read and closed here.
     */
    public List<BarzDrupalNode> getCampaignsFromDBOnly(String campaign_nids, String tags) {
        // The tag mode has no type test because it reads campaign_tags, which insertNodes fills
        // only for nodes whose type is Campaign; the last mode binds nothing.
        Cursor c = null;
        if (DataUtils.notEmpty(campaign_nids)) {
            String[] nids = splitDelimited(campaign_nids);
            c = getDB().rawQuery("SELECT * FROM nodes WHERE nid IN (" + placeholders(nids.length) + ") AND type LIKE 'campaign';", nids);
        } else if (DataUtils.notEmpty(tags)) {

            // Tags are split on commas without trimming, then unquote strips one quote from each
            // end, so 'golf','bar' gives golf and bar. Spaces around a piece stay part of the
            // bound tag, and the tags are compared as given with no case change.
            String[] split = tags.split(",");
            int len = split.length;
            String[] tagArgs = new String[len];
            for (int i = 0; i < len; i++) {
                tagArgs[i] = unquote(split[i]);
            }

            // The joined text only feeds the message below; the query itself binds tagArgs.
            String replaced = TextUtils.join(",", tagArgs);
            L.p("Got tags: " + tags + ". Filtered to: " + replaced);
            String query = "SELECT * FROM nodes" +
                    " WHERE nid IN (" +
                    "SELECT campaign_nid FROM campaign_tags" +
                    " WHERE tag IN (" + placeholders(len) + "));";

            L.p("Queryign...: " + query);
            c = getDB().rawQuery(query, tagArgs);

        } else {
            c = getDB().rawQuery("SELECT * FROM nodes WHERE type LIKE 'Campaign';", null);
        }

        return cursorToNodesAndClose(c);
    }

    public List<BarzDrupalNode> getNominationableCampaigns() {
        List<BarzDrupalNode> ret = J.newArrayList();
        final long currentTime = System.currentTimeMillis();
        // Reads the campaigns table rather than nodes and keeps campaigns whose nomination window
        // contains the current time in milliseconds; both bounds are strict, so a window starting
        // exactly now is excluded.
        Cursor c = getFullTableWithWhere("campaigns", "nomination_start<" + currentTime + " AND nomination_end>" + currentTime);
        if (c != null && c.moveToFirst()) {
            do {
                ret.add(BarzDrupalNode.fromCursor(c));
            } while(c.moveToNext());

        }

        DBUtils.closeCursor(c);
        return ret;
    }

    public List<BarzDrupalNode> getCategoriesFromContents(String commaDelimitedContentNids) {
        List<BarzDrupalNode> list = J.newArrayList();
        // For each listed nid that is a Category node, children counts the Category nodes that
        // categories_relations lists as its content. Listed nids of other types are left out. A
        // null or empty list returns an empty list without querying.
        if (!DataUtils.isEmpty(commaDelimitedContentNids)) {
            String[] nids = splitDelimited(commaDelimitedContentNids);
            String sql = "select *, (SELECT count( * ) FROM nodes c2 WHERE type LIKE 'Category' AND c2.nid in (SELECT content_node from categories_relations WHERE category_node = c.nid)) AS children from nodes c WHERE type LIKE 'Category' AND nid in (" + placeholders(nids.length) + ")";
            if (L.debug) {
                L.p("Querying: " + sql);
            }
            Cursor c = getDB().rawQuery(sql, nids);
            list = cursorToNodesAndClose(c);
        }
        return list;
    }

    public List<BarzDrupalNode> getNodesFromContents(String commaDelimitedContentNids) {
        List<BarzDrupalNode> list = J.newArrayList();
        // Same query as getCategoriesFromContents without the type filter on the outer rows, so
        // any listed node is returned, still with its category children count.
        if (!DataUtils.isEmpty(commaDelimitedContentNids)) {
            String[] nids = splitDelimited(commaDelimitedContentNids);
            String sql = "select *, (SELECT count( * ) FROM nodes c2 WHERE type LIKE 'Category' AND c2.nid in (SELECT content_node from categories_relations WHERE category_node = c.nid)) AS children from nodes c WHERE nid in (" + placeholders(nids.length) + ")";
            if (L.debug) {
                L.p("Querying: " + sql);
            }
            Cursor c = getDB().rawQuery(sql, nids);
            list = cursorToNodesAndClose(c);
        }
        return list;
    }

    public List<BarzDrupalNode> getCategoriesForCampaign(int campaignNodeId, int campaignCategoryNid) {
        String query;

        // A positive campaign category selects its direct sub-categories. Otherwise the campaign's
        // top-level categories are selected, those whose parent_campaign_category is null or 0. In
        // both modes children counts nodes whose parent_campaign_category points at the row.
        if (campaignCategoryNid > 0) {
            query = "select *, (SELECT count( * ) FROM nodes c2 WHERE c2.parent_campaign_category = c.nid) AS children from nodes c WHERE parent_campaign_category = " + campaignCategoryNid + " AND type LIKE 'Category'";
        } else {
            query = "select *, (SELECT count( * ) FROM nodes c2 WHERE c2.parent_campaign_category = c.nid) AS children from nodes c where campaign = " + campaignNodeId + " AND (parent_campaign_category IS NULL OR parent_campaign_category = 0) AND type LIKE 'Category';";
        }
        L.p("Select Contests Query: " + query);
        Cursor cursor = getDB().rawQuery(query, null);

        List<BarzDrupalNode> list = J.newArrayList();
        if (cursor != null && cursor.moveToFirst()) {

            do {
                BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
                list.add(node);
            } while (cursor.moveToNext());

        }
        DBUtils.closeCursor(cursor);
        return list;
    }




    public List<BarzDrupalNode> getNomineesForDelimitedContents(int campaignNid, String idsDelimited) {
        // Get data and sort by votes
        String query = "SELECT *, ( SELECT number_of_votes FROM voting WHERE category_id = %d  AND nid = nodes.nid LIMIT 1) " +
                " as voting_value " +
                " FROM nodes WHERE type IN ( 'location', 'event', 'feature', 'deal', 'game', 'link' ) AND nid IN ( %s ) ORDER BY voting_value DESC;";
        // campaignNid fills the category_id test of the vote subquery and the ids are bound into
        // the IN list. voting_value is that vote count for the node or NULL when it has none;
        // SQLite sorts NULL lowest, so nodes without votes come last. Link nodes are accepted here
        // along with the nominee types.
        String[] ids = splitDelimited(idsDelimited);
        // Only the markers go through String.format; the ids reach SQLite as bound values.
        query = String.format(query, campaignNid, placeholders(ids.length));
        L.p("EXECUTING QUERY: " + query);
        Cursor c = getDB().rawQuery(query, ids);
        if (L.debug) {
            L.p("getNomineesForDelimitedContents:Got " + c.getCount());
        }

        return cursorToNodesAndClose(c);

    }

    public List<BarzDrupalNode> getNomineesForCampaignAndContest(int campaignNid, int contestNid) {

        // Nominees are the nodes listed in nominations for this contest, restricted to the nominee
        // types; each row's voting_value comes from the first matching nomination and drives the
        // order, highest first, with title breaking ties.
        String query = "SELECT *, ( SELECT " +
                "voting_value FROM nominations WHERE campaign_category = %d  AND nominee = nodes.nid LIMIT 1) " +
                " as voting_value" +
                " FROM nodes WHERE type IN ( 'location', 'event', 'feature', 'deal', 'game' )" +
                " AND nid IN ( SELECT nominee FROM " +
                "nominations WHERE campaign_category = %d" +
                " ) ORDER BY voting_value DESC, title ASC;";

        // Both %d markers take the contest nid, one for the vote subquery and one for the nominee
        // list.
        query = String.format(query, contestNid, contestNid);
        L.p("EXECUTING QUERY: " + query);

        long time = System.currentTimeMillis();
        Cursor c = getDB().rawQuery(query, null);
        long after = System.currentTimeMillis();
        L.p("JOIN Query executed and converted into Cursor in " + (after - time) + " ms");

        List<BarzDrupalNode> list = J.newArrayList();
        if (c != null && c.moveToFirst()) {
            do {
                BarzDrupalNode n = BarzDrupalNode.fromCursor(c);
                list.add(n);
            } while (c.moveToNext());
        }
        DBUtils.closeCursor(c);

        return list;

    }

    public List<BarzDrupalNode> getContestsForNomineeAndCampaign(long nomineeId, long campaignId) {

        // Categories of the campaign in which the nominee has a voting row; the voting table's
        // category_id links a nominee to the category it was counted in.
        String query = "SELECT * FROM nodes  WHERE type = 'category' AND nid IN (SELECT category_id FROM voting WHERE nid = %d) AND campaign = %d;";

        query = String.format(query, nomineeId, campaignId);
        L.p("Executing: " + query);

        long time = System.currentTimeMillis();
        Cursor c = getDB().rawQuery(query, null);
        long after = System.currentTimeMillis();
        L.p("JOIN NomineeData query executed and converted into Cursor in " + (after - time) + " ms");

        List<BarzDrupalNode> list = J.newArrayList();
        if (L.debug) {
            L.p("NOD: " + c.getCount());
        }
        if (c != null && c.moveToFirst()) {
            do {
                if (L.debug) {
                    L.p("Building NOminee Data. Has NOmination_NID? " + c.getColumnIndex("nomination_nid"));
                }
                list.add(BarzDrupalNode.fromCursor(c));
            } while (c.moveToNext());
        }
        DBUtils.closeCursor(c);

        return list;
    }

    public void setUserInfo(int userId, String userUUID, String role, String email, String pass) {

        ContentValues vals = new ContentValues();
        vals.put("user_id", userId);
        vals.put("user_uuid", userUUID);
        vals.put("role", role);
        vals.put("email", email);
        vals.putNull("pass"); // the password is not kept on the device

        // Uses replace, so a second call that clashes with a key of userinfo overwrites the
        // earlier row rather than adding one.
        getDB().replace("userinfo", null, vals);
    }

    public void updateLocalVotingStatus(long nid, long categoryId, boolean canCast, int previousStatus, long userId, long previousVoteStamp) {
        SQLiteDatabase db = getDB();
        ContentValues vals = new ContentValues();
        vals.clear();

        // Advances a vote through three states: 0 goes to 1, 1 goes to 2, and 2 goes back to 1
        // only when canCast is true, otherwise it stays 2. Any other previous value falls through
        // to the starting value of 1.
        int newStatus = 1;
        switch (previousStatus) {
            case 0:
                newStatus = 1;
                break;
            case 1:
                newStatus = 2;
                break;
            case 2:
                if (canCast) {
                    newStatus = 1;
                }
                break;
        }

        // A move into state 1 stamps the current time in ms; otherwise the earlier stamp is kept
        // when positive. For example previousStatus 1 with previousVoteStamp 500 stores status 2
        // and timestamp 500. With no positive earlier stamp the column is left out, and since
        // replace writes a whole new row it then takes the column default.
        vals.put("local_voting_status", newStatus);
        if (newStatus == 1) {
            vals.put("local_voting_timestamp", System.currentTimeMillis());
        } else if (previousVoteStamp > 0) {
            vals.put("local_voting_timestamp", previousVoteStamp);
        }
        vals.put("nid", nid);
        vals.put("category_id", categoryId);
        vals.put("user_id", userId);

        if (L.debug) {
            L.p("Updating nomination status: " + vals);
        }

        // Writes the full row for this nid, category and user, the same columns insertUserVotes
        // writes.
        db.replace("localstatus", null, vals);
    }

    public List<BarzDrupalNode> getNomineesExcept(String delimList) {

        List<BarzDrupalNode> retVal = null;

        // An empty exclusion list falls back to getNominees; otherwise nominee-type nodes whose
        // nid is not among the bound ids are returned.
        if (DataUtils.isEmpty(delimList)) {
            retVal = getNominees();
        } else {
            retVal = J.newArrayList();
            String[] excluded = splitDelimited(delimList);
            String query = "SELECT * FROM nodes WHERE "
                    + "nid not in (" + placeholders(excluded.length) + ") AND type" +
                    " in ( 'location', 'event', 'feature', 'deal', 'game' )";
            L.p("Query: " + query);
            Cursor cursor = getDB().rawQuery(query, excluded);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BarzDrupalNode curr = BarzDrupalNode.fromCursor(cursor);
                    retVal.add(curr);
                } while (cursor.moveToNext());
            }
            DBUtils.closeCursor(cursor);
        }
        return retVal;
    }

    public Cursor getNomineesCursorForMediaDownload() {
        // Same selection as getNominees, returned as an open cursor the caller must close.
        return getDB().rawQuery("SELECT * FROM nodes WHERE type IN ('location', 'event', 'feature', 'deal', 'game')", null);
    }

    public List<BarzDrupalNode> getNominees() {
        List<BarzDrupalNode> list = J.newArrayList();
        Cursor cursor = getDB().rawQuery("SELECT * FROM nodes WHERE type IN ('location', 'event', 'feature', 'deal', 'game')", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
                list.add(node);
            }
            while (cursor.moveToNext());

        }
        DBUtils.closeCursor(cursor);
        return list;
    }

    public List<BarzDrupalNode> getTriggerables(Location userLocation) {
        List<BarzDrupalNode> list = J.newArrayList();
        Cursor cursor = null;
        // Without a location every triggerable node that has a latitude is returned. With one, a
        // latitude and longitude box around the user is built from maxTriggerableRadius and only
        // nodes strictly inside it are kept. Features are not among the triggerable types, and
        // GROUP BY nid leaves one row per nid.
        if (userLocation == null) {
            cursor = getDB().rawQuery(new StringBuilder("SELECT * FROM nodes WHERE type IN ('location', 'event', 'deal', 'game')")
                    .append(BestOfUtils.isDemoUser() ?  " AND " + getDemoUsrWhereClause() : "")
                    .append(" and latitude IS NOT NULL Group by nid")
                    .toString(), null);
        } else {
            // Taking min and max of each pair keeps the bounds right whatever order the helper
            // returns them in; indexes 0 and 1 are compared with latitude, 2 and 3 with longitude.
            double[] minMaxLatLong = DataUtils.minMaxLatLongForDistance(maxTriggerableRadius, userLocation);
            cursor = getDB().rawQuery(
                    new StringBuilder("SELECT * FROM nodes WHERE type IN ('location', 'event', 'deal', 'game')")
                    .append(" and (latitude > ").append(Math.min(minMaxLatLong[0], minMaxLatLong[1])).append(")")
                    .append(" and (latitude < ").append(Math.max(minMaxLatLong[0], minMaxLatLong[1])).append(") ")
                    .append(" and (longitude > ").append(Math.min(minMaxLatLong[2], minMaxLatLong[3])).append(") ")
                    .append(" and (longitude < ").append(Math.max(minMaxLatLong[2], minMaxLatLong[3])).append(") ")
                     .append(BestOfUtils.isDemoUser() ?  " AND " + getDemoUsrWhereClause() : "")
                    .append(" Group by nid")
                    .toString(),
                    null
            );
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
                list.add(node);
            }
            while (cursor.moveToNext());

        }
        DBUtils.closeCursor(cursor);
        return list;
    }

    public List<BarzDrupalNode> getNomineesByTags(String delimitedTags) {
        List<BarzDrupalNode> list = null;

        // Empty input returns every nominee. Otherwise the tags are lowercased, split and trimmed,
        // and nodes with at least one of them in node_tags are returned, so GOLF, Bars matches
        // golf or bars.
        if (DataUtils.isEmpty(delimitedTags)) {
            list = getNominees();
        } else {
            list = J.newArrayList();
            // node_tags holds lowercase tags (see insertNodes).
            String[] tags = splitDelimited(delimitedTags.toLowerCase(Locale.ENGLISH));
            Cursor cursor = getDB().rawQuery("SELECT * FROM nodes WHERE type IN ('location', 'event', 'feature', 'deal', 'game')"
                    + " AND nid IN (SELECT nid FROM node_tags WHERE tag IN (" + placeholders(tags.length) + "))", tags);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
                    list.add(node);
                }
                while (cursor.moveToNext());
            }
            DBUtils.closeCursor(cursor);
        }


        return list;
    }

    public Cursor getNomineesTagsCursor() {
        // Open cursor over only the tags column of nominee nodes; the caller closes it.
        return getDB().rawQuery("SELECT tags FROM nodes WHERE type IN ('location', 'event', 'feature', 'deal', 'game')", null);
    }


    public BarzDrupalNode getNominee(int nid) {
        // Null when no node has this nid or when its type is not one of the nominee types.
        Cursor cursor = getDB().query("nodes",
                null,
                "nid=" + nid + " AND type IN ('location', 'event', 'feature', 'deal', 'game')",
                null, null, null, null);
        BarzDrupalNode node = null;
        if (cursor != null && cursor.moveToFirst()) {
            node = BarzDrupalNode.fromCursor(cursor);
        }
        DBUtils.closeCursor(cursor);
        return node;
    }

    public BarzDrupalNode getNode(long nodeId) {
        // Any type; null when no row has this nid. The nid is written into the SQL text as a
        // number.
        Cursor cursor = getDB().query("nodes", null, "nid=" + nodeId, null, null, null, null);
        BarzDrupalNode node = null;
        if (cursor != null && cursor.moveToFirst()) {
            node = BarzDrupalNode.fromCursor(cursor);
        }
        DBUtils.closeCursor(cursor);
        return node;
    }

    public BarzDrupalNode getNode(String nodeUUID) {
        // Bound lookup by uuid; null when none matches, and a null uuid is searched as the text
        // null.
        Cursor cursor = getDB().query("nodes", null, "node_uuid=?", new String[] {String.valueOf(nodeUUID)}, null, null, null);
        BarzDrupalNode node = null;
        if (cursor != null && cursor.moveToFirst()) {
            node = BarzDrupalNode.fromCursor(cursor);
        }
        DBUtils.closeCursor(cursor);
        return node;
    }

    public BarzDrupalNode getCampaign(long campaignNid) {
        BarzDrupalNode camp = null;
        Cursor c = null;
        // A negative nid returns null without a query; otherwise the node must also have a type
        // matching Campaign case-insensitively.
        if (campaignNid >= 0) {
            c =  getDB().query("nodes", null, "nid=" + campaignNid + " AND type LIKE 'Campaign'", null, null, null, null);
            if (c != null && c.moveToFirst()) {
                camp = BarzDrupalNode.fromCursor(c);
            }
            DBUtils.closeCursor(c);
        }
        return camp;
    }

    public List<BarzDrupalNode> getCampaignsOfNominee(long id) {

        // Walks three links: nominations rows naming this nominee give category ids, those
        // category nodes give their campaign nids, and the campaign nodes are returned. An empty
        // result is an empty list, never null.
        String query = "select * from nodes where type like 'Campaign' AND nid in (SELECT campaign from nodes WHERE type = 'category' and nid IN (SELECT distinct campaign_category from nominations where nominee = " + id +"));";
        Cursor c = getDB().rawQuery(query, null);

        List<BarzDrupalNode> ret;
        if (c != null && c.moveToFirst()) {
            ret = J.newArrayList();
            do {
                ret.add(BarzDrupalNode.fromCursor(c));
            } while(c.moveToNext());
            DBUtils.closeCursor(c);
        } else {
            ret = J.newArrayList();
        }
        return ret;



    }

    public BarzDrupalNode getContestById(int nodeId) {
        BarzDrupalNode node = null;
        // Negative ids return null without a query. children counts every node whose
        // parent_campaign_category is this id, whatever its type.
        if (nodeId > -1) {
            String query = "select *, (SELECT COUNT(*) from nodes where parent_campaign_category = " + nodeId + ") as children from nodes where nid = " + nodeId + " AND type LIKE 'Category' LIMIT 1;";
            L.p("Executing query ==> " + query);
            Cursor cursor = getDB().rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                node = BarzDrupalNode.fromCursor(cursor);
                DBUtils.closeCursor(cursor);
            } else {
                DBUtils.closeCursor(cursor);
            }
        }
        return node;
    }

    public BestOfUser getUser(int userId) {
        // Null when no userinfo row has this id.
        Cursor cursor = getDB().query("userinfo", null, "user_id=" + userId, null, null, null, null);
        BestOfUser user = null;
        if (cursor.moveToFirst()) {
            user = BestOfUser.fromCursor(cursor);
        }
        DBUtils.closeCursor(cursor);
        return user;
    }

    public List<BarzDrupalNode> getNodesByTypeAndTags(RestStatic.BarzDataType type, String delimitedTags) {
        // Shorthand with no type lists and with the following, update and followable filters off.
        return getNodesByTypeAndTags(type, delimitedTags, null, null, false, false, false);
    }

    public List<BarzDrupalNode> getFollowingNews() {

        // Builds a news list from followed nodes: a followed team contributes its games, at most
        // newsfeed_limit_per_follow per team, and a followed category contributes the nodes linked
        // to it by name. Other followed types contribute nothing and the followed nodes themselves
        // are not included. Results go through a HashSet, so duplicates collapse according to
        // BarzDrupalNode's equals and hashCode and the returned order is not defined.
        List<BarzDrupalNode> followingNodesList = J.newArrayList();
        HashSet<BarzDrupalNode> updatedNodesHashSet = new HashSet<>();


        // Followed nodes are read in full and the cursor closed before the per-node queries open
        // their own cursors.
        String query = "SELECT * FROM nodes WHERE following = 1";
        L.p("Querying: " + query);
        Cursor cursor = getDB().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do  {
                BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
                followingNodesList.add(node);
            } while (cursor.moveToNext());
        }


        DBUtils.closeCursor(cursor);
        // Read once from resources and used as the LIMIT of each team's game query.
        int newsfeedLimitPerFollow = BarzApp.INSTANCE.getApplicationContext().getResources().getInteger(R.integer.newsfeed_limit_per_follow);
        for (BarzDrupalNode thisItem : followingNodesList) {
            if(thisItem != null) {
                String followNodeQuery = null;
                switch (thisItem.getType()) {
                    case TEAM:
                        // The game type is written as the enum name lowercased, and the same
                        // double team join as getRelatedGames attaches team titles, images,
                        // acronyms and colours.
                        followNodeQuery = "SELECT nodes.*, hometeam.title as htitle, hometeam.image as himage, hometeam.acronym as hacronym, visitingteam.title as vtitle, visitingteam.image as vimage, visitingteam.acronym as vacronym, hometeam.primary_color as homePrimaryColor, visitingteam.primary_color as visitingPrimaryColor, hometeam.secondary_color as homeSecondaryColor, visitingteam.secondary_color as visitingSecondaryColor FROM nodes LEFT JOIN nodes hometeam ON hometeam.nid = nodes.home_team LEFT JOIN nodes visitingteam ON visitingteam.nid = nodes.visiting_team WHERE (nodes.type = '"+ RestStatic.BarzDataType.GAME.toString().toLowerCase() + "' AND (nodes.home_team = " + thisItem.getNid() + " OR nodes.visiting_team = " + thisItem.getNid() + ")) LIMIT " + newsfeedLimitPerFollow;
                        break;
                    case CATEGORY:
                        // The title is passed as a comma-separated category list, so the nodes
                        // must relate to every name in it; a title containing a comma is treated
                        // as several names.
                        updatedNodesHashSet.addAll(getNodesByCategories(thisItem.getTitle()));
                        break;
                    default:
                        break;
                }
                if (DataUtils.isNotEmpty(followNodeQuery)) {

                    L.p("Querying: " + followNodeQuery);
                    Cursor followCursor = getDB().rawQuery(followNodeQuery, null);
                    if (followCursor != null && followCursor.moveToFirst()) {
                        do  {
                            BarzDrupalNode node = BarzDrupalNode.fromCursor(followCursor);
                            updatedNodesHashSet.add(node);
                        } while (followCursor.moveToNext());
                    }
                    DBUtils.closeCursor(followCursor);
                }
            }
        }

        return new ArrayList<>(updatedNodesHashSet);
    }

    /**
     * Returns the loyalty cards followed by their stamp locations. The locations field of each
     * card is a '|' list of nids, and each entry must parse as a long; an empty field lists none. A
     * location already in the list is not added again.
     */
    public List<BarzDrupalNode> getPassportRelatedNodes() {
        // Each card is added before its locations, so the order is card, its locations, next card,
        // and so on. Locations are loaded with one getNode call per nid, and nids with no node are
        // skipped.
        List<BarzDrupalNode> nodes = J.newArrayList();

        String query;

        // Loyalty cards are selected by their backend type name.
        query = "SELECT * FROM nodes WHERE type IN ('" + RestStatic.BarzDataType.LOYALTYCARD.getBackendName() + "')";
        L.p("Querying: " + query);
        Cursor cursor = getDB().rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
                nodes.add(node);
                String[] stampLocations = DataUtils.isEmpty(node.getLocations()) ? new String[0] : node.getLocations().split("\\|");

                for (String locationNid: stampLocations) {
                    BarzDrupalNode location = getNode(Long.parseLong(locationNid));
                    if (location != null) {
                        if (!nodes.contains(location)) {
                            nodes.add(location);
                        }
                    }
                }

            } while (cursor.moveToNext());
        }

        DBUtils.closeCursor(cursor);
        return nodes;
    }

    public List<BarzDrupalNode> getNodesByTypeAndTags(RestStatic.BarzDataType type, String delimitedTags,
                                                      String types, String typesExc, boolean following, boolean update, boolean isCanBeFollowed) {

        // Builds one query from independent filters: the node type or type lists become an IN
        // clause, and each flag adds an AND condition. Custom type names are bound as parameters,
        // while the predefined type groups and a single type are written into the SQL text. Rows
        // carry the same double team join as getRelatedGames.
        List<BarzDrupalNode> list = J.newArrayList();
        StringBuilder typesIn = new StringBuilder("");
        StringBuilder andClause = new StringBuilder("");
        List<String> typeArgs = new ArrayList<String>();

        // In demo mode only nodes authored by the current user are kept.
        if (BestOfUtils.isDemoUser()) {
            andClause.append(" AND " + getDemoUsrWhereClause());
        }

        // Tags are category names here; a node must relate to all of them, as computed by
        // getNidByCategoriesSqlWhereClause.
        if (DataUtils.notEmpty(delimitedTags)) {
            andClause.append(" AND " + getNidByCategoriesSqlWhereClause(delimitedTags));
        }

        // Coupons are queried as deals whose days_between_reuse is above 0.
        if (RestStatic.BarzDataType.COUPON == type) {
            type = RestStatic.BarzDataType.DEAL;
            andClause.append(" AND nodes.days_between_reuse > 0");
        }

        if(following) {
            andClause.append(" AND nodes.following = 1");
        }

        if(update) {
            andClause.append(" AND nodes.content_updated = 1");
        }

        // Restricts to followable nodes; unless the setting shows already added nodes or the
        // caller asked for followed ones, followed nodes are excluded. IS NOT 1 also keeps rows
        // whose following is null, which a plain != 1 would drop.
        if(isCanBeFollowed) {
            andClause.append(" AND nodes.can_follow = 1");
            if (!BarzSettings.INSTANCE.getShowAddedNodesOnFollows() && !following) {
                andClause.append(" AND nodes.following IS NOT 1");
            }
        }

        // ALL and ASSET expand into a list. types names the kinds to include: container or leaf
        // select a predefined group, and anything else is a comma list of type names bound one
        // marker each.
        if (RestStatic.BarzDataType.ALL == type || RestStatic.BarzDataType.ASSET == type) {
            if (DataUtils.notEmpty(types)) {
                if ("container".equals(types)) {
                    typesIn.append(J.arrayToString(BofDB.CONTAINER_TYPES, ",", "'", false));
                } else if ("leaf".equals(types)){
                    typesIn.append(J.arrayToString(BofDB.LEAF_TYPES, ",", "'", false));
                }else {
                    String[] ts = types.split(",");
                    for (String t : ts) {
                        typesIn.append("?,");
                        typeArgs.add(t);
                    }
                    // Drops the trailing comma, so ?,?, becomes ?,?.
                    if (typesIn.length() > 1) {
                        typesIn.deleteCharAt(typesIn.length() - 1);
                    }
                }
            } else if (DataUtils.notEmpty(typesExc)) {
                // typesExc works by complement: excluding container selects the leaf group and the
                // reverse, and a custom list keeps each ALL_TYPES entry whose lowercased form is
                // not in the list. The list is compared as given, so exclusions match only when
                // written in lowercase, e.g. game,deal.
                if ("container".equals(typesExc)) {
                    typesIn.append(J.arrayToString(BofDB.LEAF_TYPES, ",", "'", false));
                } else if ("leaf".equals(typesExc)){
                    typesIn.append(J.arrayToString(BofDB.CONTAINER_TYPES, ",", "'", false));
                } else {
                    List<String> typesExcList = Arrays.asList(typesExc.split(","));
                    List<String> typesAll = Arrays.asList(BofDB.ALL_TYPES);
                    for(String p : typesAll) {
                        if (!typesExcList.contains(p.toLowerCase())) {
                            typesIn.append("'" + p + "',");
                        }
                    }
                    if (typesIn.length() > 1) {
                        typesIn.deleteCharAt(typesIn.length() - 1);
                    }
                }
            } else {
                // With neither list, every type in ALL_TYPES is allowed.
                typesIn.append(J.arrayToString(BofDB.ALL_TYPES, ",", "'", false));
            }
        } else {
            // Any other type is matched by its backend name alone.
            typesIn.append("'" + type.getBackendName() + "'");
        }

        String join = " LEFT JOIN nodes hometeam ON hometeam.nid = nodes.home_team LEFT JOIN nodes visitingteam ON visitingteam.nid = nodes.visiting_team ";
        // Left joins keep nodes that are not games; for them home_team and visiting_team find no
        // team and the aliased team columns are null.
        String query = "SELECT nodes.*, hometeam.title as htitle, hometeam.image as himage, hometeam.acronym as hacronym, visitingteam.title as vtitle, visitingteam.image as vimage, visitingteam.acronym as vacronym, hometeam.primary_color as homePrimaryColor, visitingteam.primary_color as visitingPrimaryColor, hometeam.secondary_color as homeSecondaryColor, visitingteam.secondary_color as visitingSecondaryColor FROM nodes" + join + " WHERE nodes.type IN (" + typesIn.toString() + ")" + andClause.toString();
        L.p("Querying: " + query);
        // typeArgs is filled only in the custom types branch, which is also the only branch that
        // writes ? markers, so bound values and markers agree in count.
        Cursor cursor = getDB().rawQuery(query, typeArgs.toArray(new String[typeArgs.size()]));
        if (cursor != null && cursor.moveToFirst()) {
            do  {
                BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
                list.add(node);
            } while (cursor.moveToNext());
        }

        DBUtils.closeCursor(cursor);

        return list;

    }

    /**
     *
     * Removes nodes whose end date lies further back than the configured
     * number of past days; -1 keeps everything.
     */
    public void removeNodesByOccurablePastDays(List<BarzDrupalNode> info) {

        // The cutoff is now minus the configured days: with 7 days it is now minus 604800000 ms,
        // and a node whose end time is before that is removed from the given list in place. An end
        // time of 0 counts as no end and the node is kept. The list must support removal through
        // its iterator.
        long timeBasedPastDays = BarzSettings.INSTANCE.getOccurablePastDays();
        long timeOutDate = System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * timeBasedPastDays);

        Iterator<BarzDrupalNode> it = info.iterator();

        while(it.hasNext()) {
            BarzDrupalNode curr = it.next();

            // With -1 every node is skipped, so the list comes back unchanged; the test sits
            // inside the loop but its value never changes during it.
            if (timeBasedPastDays == -1L) {
                continue;
            }

            long endDateTime = curr.getEndDateTime();

            if (timeOutDate > endDateTime && endDateTime != 0) {
                it.remove();
            }
        }
    }

    public List<BarzDrupalNode> getItemsByIds(RestStatic.BarzDataType type, String delimitedIds) {
        // Rows are limited to the requested type, or to all known types for ALL and ASSET, and to
        // the bound ids; game rows are then reloaded with team details by updateNodesWithGameInfo.
        // The ids must be a non-null comma list.
        List<BarzDrupalNode> list = J.newArrayList();
        String typesIn = null;
        if (RestStatic.BarzDataType.ALL == type || RestStatic.BarzDataType.ASSET == type) {
            typesIn = J.arrayToString(BofDB.ALL_TYPES, ",", "'", false);
        } else {
            typesIn = "'" + type.getBackendName() + "'";
        }
        String[] ids = splitDelimited(delimitedIds);
        Cursor cursor = getDB().rawQuery(
                "SELECT * FROM nodes WHERE nid"
                        + " IN (" + placeholders(ids.length) + ") AND type"
                        + " IN (" + typesIn + ")"
                        + (BestOfUtils.isDemoUser() ?  " AND " + getDemoUsrWhereClause() : "")
                ,
                ids
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
                list.add(node);
            } while (cursor.moveToNext());
        }

        DBUtils.closeCursor(cursor);
        return updateNodesWithGameInfo(list);
    }


    public GetItemInfo.BarzNodeInfo getNodeInfoById(int id) {
        // Widens the id and delegates.
        return getNodeInfoById((long)id);
    }

    public GetItemInfo.BarzNodeInfo getNodeInfoById(long nid) {
        // Loads one node with the team join and wraps it as node info; null when no row matches,
        // including a node hidden by the demo author filter.
        GetItemInfo.BarzNodeInfo info = null;
        String join = " LEFT JOIN nodes hometeam ON hometeam.nid = nodes.home_team LEFT JOIN nodes visitingteam ON visitingteam.nid = nodes.visiting_team ";
        String query = "SELECT nodes.*, hometeam.title as htitle, hometeam.image as himage, hometeam.acronym as hacronym, visitingteam.title as vtitle, visitingteam.image as vimage, visitingteam.acronym as vacronym, hometeam.primary_color as homePrimaryColor, visitingteam.primary_color as visitingPrimaryColor, hometeam.secondary_color as homeSecondaryColor, visitingteam.secondary_color as visitingSecondaryColor FROM nodes" + join + " WHERE nodes.nid = " + nid + (BestOfUtils.isDemoUser() ?  " AND " + getDemoUsrWhereClause() : "") + " LIMIT 1;";
        L.p("Querying for Node Info: " + query);
        Cursor c = getDB().rawQuery(query, null);
        if (c != null && c.moveToFirst()) {
            BarzDrupalNode node = BarzDrupalNode.fromCursor(c);
            info = GetItemInfo.BarzNodeInfo.fromNode(node);
        }
        DBUtils.closeCursor(c);
        return  info;
    }

    public GetItemInfo.BarzNodeInfo updateNode(BarzDrupalNode node) {

        // Writes only the score and one-time fields of the node, then reloads it through
        // getNodeInfoById so the returned info reflects the stored row, team join included. Other
        // columns are not touched.
        ContentValues vals = new ContentValues();
        vals.put("home_overtime", node.getHomeOvertime());
        vals.put("home_periods", node.getHomePeriods());
        vals.put("home_score", node.getHomeScore());
        vals.put("visitor_overtime", node.getVisitorOvertime());
        vals.put("visitor_periods", node.getVisitorPeriods());
        vals.put("visitor_score", node.getVisitorScore());
        vals.put("one_time_start", node.getOnetimeStart());
        vals.put("one_time_end", node.getOnetimeEnd());
        vals.put("winner", node.getWinner());

        getDB().update("nodes", vals, "nid=" + node.getNid(), null);
        return getNodeInfoById(node.getNid());
    }

    public void setRelated(GetItemInfo.BarzNodeInfo info) {
        // Turns the node's bar-separated relationship list into related buttons on info. Related
        // nodes are grouped by type, and each group is kept or dropped as a whole by checking its
        // first node against the past-days rule. Category, campaign-category and campaign groups
        // give one button per node built from its contents and labelled with its title; every
        // other type gives one button carrying all of its ids.
        if (info == null || info.node ==  null || !(info.node instanceof BarzDrupalNode)) {
            return;
        }

        BarzDrupalNode node = (BarzDrupalNode) info.node;

        String ids = node.getRelationShips();
        if (DataUtils.notEmpty(ids)) {

            // Bars become commas so the list can go through splitDelimited: 5|9|3 gives 5, 9 and
            // 3, bound into the IN list.
            String idsAsComma = ids.replace("|", ",");
            String[] relatedIds = splitDelimited(idsAsComma);
            final String query = "SELECT DISTINCT contents, title, type, nid, campaign " +
                    "from nodes WHERE nid in (" + placeholders(relatedIds.length) + ")" +
                    " ORDER By title ASC";

           if (L.debug) {
               L.p("Querying for related: " + query);
           }

            // Rows come ordered by title, so within each type group ids appear in title order and
            // the first id is the one with the alphabetically first title.
            Cursor cursor = getDB().rawQuery(query, relatedIds);
            if (cursor != null && cursor.moveToFirst()) {
                Map<String, String> relatedMap = J.newHashMap();
                Map<Long, String> titles = J.newHashMap();
                Map<Long, String> contents = J.newHashMap();
                Map<Long, Long> parents = J.newHashMap();
                // Groups ids by type as comma text: rows (location 5), (location 9), (category 3)
                // give location mapped to 5,9 and category mapped to 3. Category and campaign rows
                // also record title, contents and parent campaign, and a campaign is its own
                // parent.
                do {
                    String type = DBUtils.getString(cursor, "type");
                    long entityId = DBUtils.getLong(cursor, "nid");
                    final String has = relatedMap.get(type);
                    if (DataUtils.notEmpty(has)) {
                        relatedMap.put(type, has + "," + entityId);
                    } else {
                        relatedMap.put(type, String.valueOf(entityId));
                    }
                    if ("Category".equalsIgnoreCase(type) || "Campaign".equalsIgnoreCase(type)) {
                        titles.put(entityId, DBUtils.getString(cursor, "title"));
                        contents.put(entityId, DBUtils.getString(cursor, "contents"));
                        parents.put(entityId, "Campaign".equalsIgnoreCase(type) ? entityId : DBUtils.getLong(cursor, "campaign"));
                    }
                } while (cursor.moveToNext());


                for (Map.Entry<String, String> entry : relatedMap.entrySet()) {
                   RestStatic.BarzDataType asType = RestStatic.BarzDataType.fromString(entry.getKey());
                    // Only the first id of the group is loaded, and its past-days check decides
                    // for the whole group.
                    long id = Long.parseLong(entry.getValue().split(",")[0]);
                    BarzDrupalNode relatedAsNode = BestOfDB.INSTANCE.getNode(id);

                    if (relatedAsNode.isActiveNodeAccordingOccurablePastDays()) {
                        if (RestStatic.BarzDataType.CATEGORY ==  asType || RestStatic.BarzDataType.CAMPAIGNCATEGORY == asType || RestStatic.BarzDataType.CAMPAIGN == asType) {
                            String[] indivIds = entry.getValue().split(",");

                            for(String indiv : indivIds) {
                                long nid = Long.parseLong(indiv);
                                RelatedButton rb = RelatedButton.fromData(asType, contents.get(nid));

                                if (rb != null) {
                                    long campaignCat = parents.get(nid);
                                    // The category id is set on the button only when the parent
                                    // campaign nid is positive; a campaign row's parent is its own
                                    // nid.
                                    if (campaignCat > 0) {
                                        rb.setCategoryId(nid);
                                    }

                                    rb.setText(titles.get(nid));
                                    info.addRelated(rb);
                                }
                            }
                        } else {
                            info.addRelated(RelatedButton.fromData(asType, entry.getValue()));
                        }
                    }

                }
                // Copies the collected buttons back onto the node so node and info carry the same
                // list.
                node.setRelated(info.getRelated());
            }

        }
    }

    public long getItemsCount() {

        // Counts nominee-type nodes with a compiled statement that returns a single long. It reads
        // mDb without getDB, so a handle must already be open.
        SQLiteDatabase db = mDb;
        SQLiteStatement s = db.compileStatement("select count(*) from nodes WHERE type in ('location', 'event', 'feature', 'deal', 'game')");
        long count = s.simpleQueryForLong();

        s.close();
        return count;
    }

    public void updateScoreData(List<BarzDrupalNode> scoreData) {
        // Writes score, winner and home team onto existing node rows matched by getId, all in one
        // transaction; null or empty input does nothing, and nodes with no matching row are
        // ignored.
        if(scoreData == null ||scoreData.isEmpty()) {
            return;
        }

        SQLiteDatabase db = getDB();
        ContentValues vals = new ContentValues();
        db.beginTransaction();

        for (BarzDrupalNode node : scoreData) {
            vals.clear();
            vals.put("winner", node.getWinner());
            vals.put("home_overtime", node.getHomeOvertime());
            vals.put("home_periods", node.getHomePeriods());
            vals.put("home_score", node.getHomeScore());
            vals.put("home_team", node.getHomeTeamId());
            vals.put("visitor_overtime", node.getVisitorOvertime());
            vals.put("visitor_periods", node.getVisitorPeriods());
            vals.put("visitor_score", node.getVisitorScore());

            db.update("nodes", vals, "nid=" + node.getId(), null);
        }
        if (L.debug) {
            L.p("Updated %d nodes. ", scoreData.size());
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void setLastStamped(BarzDrupalNode node, long stampedAt) {

        // Stores the stamp time on the node's row, matched by getId, in its own transaction; a
        // null node does nothing.
        if (node != null) {

            SQLiteDatabase db = getDB();
            ContentValues vals = new ContentValues();
            db.beginTransaction();
            vals.put("stamped_at", stampedAt);

            db.update("nodes", vals, "nid=" + node.getId(), null);

            if (L.debug) {
                L.p("Updated last stamp to %d. ", node.getLastStampedTimestamp());
            }


            db.setTransactionSuccessful();
            db.endTransaction();
        }

    }

    public BarzDB.PassportItems getPassportItems() {

        // Gathers location nodes that have a passport access code, then for each builds a map
        // entry from its uuid to getStamps of that uuid. The places list and the map are set on a
        // new PassportItems.
        BarzDB.PassportItems items = new BarzDB.PassportItems();
        List<BarzDrupalNode> locations = J.newArrayList();

        StringBuilder querySql = new StringBuilder();
            querySql.append("SELECT nodes.* FROM nodes WHERE nodes.type IN (");


            StringBuilder types = new StringBuilder();
            types.append("'location'");
            querySql.append(types);
            querySql.append(")");
            querySql.append(" and nodes.passport_access_code is not null");

        String query = querySql.toString();
        if (L.debug) {
            L.p("Querying: " +  query);
        }

        Cursor cursor = getDB().rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                BarzDrupalNode location = BarzDrupalNode.fromCursor(cursor);
                locations.add(location);

            } while (cursor.moveToNext());
        }

        DBUtils.closeCursor(cursor);
        Map<String, List<BarzStamp>> placeToStamps = J.newLinkedHashMap();

        for (BarzDrupalNode loopLocation: locations) {
            List<BarzStamp> stamps = getStamps(loopLocation.getUUID());
            placeToStamps.put(loopLocation.getUUID(), stamps);
        }

        items.places = locations;
        items.placeToStamps = placeToStamps;

        return items;
    }

    public List<BarzStamp> getStamps(String uuid) {
        List<BarzStamp> stamps = J.newArrayList();


        return stamps;
    }

    public Map<String, String> getAllPassCodes() {
        // Maps each non-empty passport access code of a location node to the page link built for
        // that place. Rows with an empty code are skipped; when two locations share a code, the
        // later row's link replaces the earlier one.
        StringBuilder querySql = new StringBuilder();
        querySql.append("SELECT nodes.* FROM nodes WHERE nodes.type IN (");


        StringBuilder types = new StringBuilder();
        types.append("'location'");
        querySql.append(types);
        querySql.append(")");
        querySql.append(" and nodes.passport_access_code is not null");

        String query = querySql.toString();
        if (L.debug) {
            L.p("Querying: " +  query);
        }

        Cursor cursor = getDB().rawQuery(query, null);
        Map<String, String> goodCodes = J.newLinkedHashMap();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String code = DBUtils.getString(cursor, "passport_access_code");
                // The row is read a second time as a BarzLocation, the type PageInfo.linkFromPlace
                // takes.
                BarzLocation location = BarzLocation.fromCursor(cursor);

                if (DataUtils.notEmpty(code)) {
                    goodCodes.put(code, PageInfo.linkFromPlace(location));
                }

            } while (cursor.moveToNext());
        }

        DBUtils.closeCursor(cursor);

        return goodCodes;
    }


    @Override
    public SQLiteDatabase getDatabase() {
        // Interface access to the handle; going through getDB reopens it when needed.
        return getDB();
    }

    public String getCommaSeparatedCategoryNames() {


        // Every format argument is a fixed literal, so String.format only assembles the query
        // text.
        final String query = String.format("SELECT %s from %s WHERE %s = '%s' ORDER BY %s ASC",
                "title", "nodes", "type", RestStatic.BarzDataType.CATEGORY.getFrontendName(),
                "title");


        L.p("Query: " + query);
        Cursor cursor = getDB().rawQuery(query, null);
        // Returns category titles in ascending order, each once, joined with comma and space. For
        // Bars and Food the builder holds Bars, Food, with a trailing separator and the last two
        // characters are cut, giving Bars, Food; with no categories the result is empty.
        List<String> cats = J.newArrayList();

        if (cursor.moveToFirst()) {
            do {
                String title = DBUtils.getString(cursor, "title");
                if (title != null) {
                    if (!cats.contains(title)) {
                        cats.add(title);
                    }
                }

            } while (cursor.moveToNext());
        }
        DBUtils.closeCursor(cursor);

        StringBuilder sb = new StringBuilder();
        for (String cat:cats) {
            sb.append(cat);
            sb.append(", ");
        }
        String flat =  sb.toString();
        return sb.length() > 1 ? flat.substring(0, flat.length() - 2) : "";
    }

    public List<BarzDrupalNode> getRelatedLoyaltyCardsById(long nid) {
        // Finds nodes whose bar-separated locations field contains the nid as a whole entry. The
        // four tests cover the entry standing alone, first, in the middle and last: for nid 12
        // they match 12, 12|40, 3|12|40 and 3|12, but not 112|4. Any node type with such a field
        // matches, and a negative nid returns an empty list.
        List<BarzDrupalNode> list = J.newArrayList();
        if (nid >= 0) {
            final String nodeId = String.valueOf(nid);
            final String whereClause = " WHERE (locations = '" + nodeId + "') OR " +
                    "(locations like '" + nodeId + "|%') OR " +
                    "(locations like '%|" + nodeId + "|%') OR " +
                    "(locations like '%|" + nodeId + "')";
            final String query = "SELECT nodes.* FROM nodes" + whereClause;
            Cursor cursor = getDB().rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
                    list.add(node);
                } while (cursor.moveToNext());
            }
            DBUtils.closeCursor(cursor);
        }
        return list;
    }

    public int getCategoryId(String catName) {
        // Returns the nid of the first category whose title equals catName, or -1 when none does.
        // catName is bound, so it needs no quoting.
        String sql = String.format("SELECT %s from %s WHERE %s = '%s' AND %s = ? LIMIT 1",
                "nid", "nodes", "type", RestStatic.BarzDataType.CATEGORY.getBackendName(), "title");
        Cursor cursor = getDB().rawQuery(sql, new String[] {String.valueOf(catName)});
        int retVal = -1;
        if (cursor.moveToFirst()) {
            BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
            retVal = node.getNid();
        }
        DBUtils.closeCursor(cursor);
        return retVal;
    }

    public List<BarzDrupalNode> getThisTeamsSports(long nid) {

        // The inner query picks the sport nid of every game in which this node is home or visiting
        // team; the outer query returns those sport nodes, each once. The English locale keeps the
        // digits of the formatted nid plain.
        String sqlGames = String.format(Locale.ENGLISH, "SELECT %s from %s WHERE ( %s = '%s' AND (%s = '%d' OR %s = '%d'))", "sport", "nodes", "type", "game", "visiting_team", nid, "home_team", nid);
        String sqlSports = String.format(Locale.ENGLISH, "SELECT DISTINCT * from %s WHERE %s in ( %s )", "nodes", "nid", sqlGames);
        Cursor cursor = getDB().rawQuery(sqlSports, null);
        return cursorToNodesAndClose(cursor);

    }

    public List<BarzDrupalNode> getCategoriesByIds(String delimitedIds) {
        // Returns the nodes with the listed nids, with no type filter, limited to the current
        // user's nodes in demo mode. The ids are bound.
        String sql = null;
        String[] ids = splitDelimited(delimitedIds);
        if (BestOfUtils.isDemoUser()) {
            sql = String.format("SELECT * from %s WHERE " + getDemoUsrWhereClause() + " AND %s in (%s)",
                    "nodes", "nid", placeholders(ids.length));
        } else  {
            sql = String.format("SELECT * from %s WHERE %s in (%s)",
                    "nodes", "nid", placeholders(ids.length));
        }
        Cursor cursor = getDB().rawQuery(sql, ids);
        return cursorToNodesAndClose(cursor);
    }

    public List<BarzDrupalNode> cursorToNodesAndClose(Cursor c) {
        // Shared row mapper: a null or empty cursor gives an empty list, and the cursor is closed
        // before returning.
        List<BarzDrupalNode> nodes = J.newArrayList();
        if (c != null && c.moveToFirst()) {
            do {
                BarzDrupalNode node = BarzDrupalNode.fromCursor(c);
                nodes.add(node);

            } while (c.moveToNext());
        }
        DBUtils.closeCursor(c);
        return nodes;
    }

    /**
     *
     * This takes a list of categories, assumes they are in an AND relationship,
     * and does a deep dive into the Categories Relations Table and calculates
     * what nids relate to them via relationship.
     *
     * @param delimitedCategoryNames a comma delimited list of category names
     */
    public final String getNidByCategoriesSqlWhereClause(String delimitedCategoryNames) {

        // The required match count comes from the raw comma split, before trimming; Bars, Food
        // gives 2.
        int categoryCount = delimitedCategoryNames.split(",").length;

        // Read from the inside out: category nodes whose title matches one of the names ignoring
        // case, then the content nodes related to them, grouped per content node and kept when
        // related to at least as many categories as names were given. For Bars, Food a node
        // related to both passes and one related to Bars only does not. The demo author filter is
        // added in demo mode.
        String whereClause = "(%s in (select %s from %s where %s in (select %s from %s where type = 'category' and title Collate Nocase in (%s)) GROUP BY %s Having count(%s) >= %s))"
				+ (BestOfUtils.isDemoUser() ? " AND (" + getDemoUsrWhereClause() + ")" : "");


        // Each trimmed name is escaped and quoted, so O'Neil becomes 'O''Neil', and the names are
        // joined with commas for the IN list.
        String[] names = splitDelimited(delimitedCategoryNames);
        StringBuilder quotedNames = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                quotedNames.append(',');
            }
            quotedNames.append(DatabaseUtils.sqlEscapeString(names[i]));
        }
        delimitedCategoryNames = quotedNames.toString();

        // Fills the template in order: nodes.nid as the tested column, content_node,
        // categories_relations and category_node for the relation lookup, nid and nodes for the
        // category lookup, the quoted names, the grouping column twice and the count. For Bars,
        // Food the tail reads GROUP BY content_node Having count(content_node) >= 2.
        return String.format(whereClause,
                "nodes.nid", "content_node", "categories_relations",  "category_node",
                "nid", "nodes", delimitedCategoryNames, "content_node", "content_node", String.valueOf(categoryCount));
    }


    /**
     *
     * This takes a list of categories, assumes they are in an AND relationship,
     * and does a deep dive into the Categories Relations Table and calculates
     * what nids relate to them via relationship.
     *
     * @param delimitedCategoryNames a comma delimited list of category names
     */
    public List<BarzDrupalNode> getNodesByCategories(String delimitedCategoryNames) {

        // Empty input returns an empty list without a query. In demo mode the author filter
        // appears twice, once here and once from the helper; both are the same condition.
        List<BarzDrupalNode> matchingNodes  = J.newArrayList();

        if (!DataUtils.isEmpty(delimitedCategoryNames)) {

            final String query;
            if (BestOfUtils.isDemoUser()) {
                query = String.format("select * from %s WHERE " + getDemoUsrWhereClause() + " AND %s",
                        "nodes", getNidByCategoriesSqlWhereClause(delimitedCategoryNames));
            } else {
                query = String.format("select * from %s WHERE %s",
                        "nodes", getNidByCategoriesSqlWhereClause(delimitedCategoryNames));
            }
            if (L.debug) {
                L.p("NodesByCategories Query: " + query);
            }

            Cursor cursor = getDB().rawQuery(query, null);
            matchingNodes = cursorToNodesAndClose(cursor);
        }

        return matchingNodes;
    }




    public List<BarzDrupalNode> getCategoriesForContestAndCampaign(BarzDrupalNode contest, BarzDrupalNode campaign) {

        // The contest's parents are category nids; each is bound into the IN list and must be a
        // category of the given campaign. voting_value is that category's vote count for the
        // contest node, and the left join adds the current user's local voting status and
        // timestamp for the contest in that category, null when there is none.
        String[] parentIds = splitDelimited(String.valueOf(contest.getParents()));
        // This string is formatted twice. The inner String.format calls fill the vote and
        // localstatus fragments now, and the trailing "%d %s" is filled below with the campaign
        // nid and the demo clause. Any '%' left in the first result would break the second format.
        final String rawSql =   "SELECT *, " +
                String.format("( SELECT number_of_votes FROM voting WHERE category_id = nodes.nid  AND nid = %d LIMIT 1)  as voting_value", contest.getNid()) +
                " from nodes " +
                String.format("LEFT JOIN (select category_id as nominee_id, local_voting_status, local_voting_timestamp from localstatus WHERE user_id =%d and nid=%d) as LVS on LVS.nominee_id=nodes.nid", BestOfUtils.getUserId(), contest.getNid()) +
                " where nodes.nid in (" + placeholders(parentIds.length) + ") AND type = 'category' and campaign = %d %s";


        String sql = String.format(rawSql, campaign.getNid(), BestOfUtils.isDemoUser() ? " AND " + getDemoUsrWhereClause() : "");

        if (L.debug) {
            L.p("Querying for BestOf Categories: " + sql);
        }

        Cursor cursor = getDB().rawQuery(sql, parentIds);

        return cursorToNodesAndClose(cursor);
    }

    public List<BarzDrupalNode> getAllNodes() {
        // Every node, or in demo mode only those authored by the current user.
        return BestOfUtils.isDemoUser() ?
                cursorToNodesAndClose(getDB().query("nodes", null, getDemoUsrWhereClause(), null, null, null, null)) :
                cursorToNodesAndClose(getDB().query("nodes", null, null, null, null, null, null));
    }

    public long getNodeIdFromUUID(String uuid) {
        // Looks up a nid by uuid after stripping one quote from each end, so 'abc' and abc find
        // the same node. It compiles on mDb without getDB, so a handle must be open, and
        // simpleQueryForLong throws SQLiteDoneException when no row matches; that exception is not
        // caught here.
        A.warnIfOnMain("BestOfDB.getNodeIdFromUUID");
        SQLiteStatement s;
        if (BestOfUtils.isDemoUser()) {
            s = mDb.compileStatement(String.format("select %s from %s WHERE " + getDemoUsrWhereClause() + " AND node_uuid = ?",
                    "nid", "nodes"));
        } else {
            s = mDb.compileStatement(String.format("select %s from %s WHERE node_uuid = ?",
                    "nid", "nodes"));
        }
        s.bindString(1, unquote(String.valueOf(uuid)));

		long nid = s.simpleQueryForLong();
        s.close();
		return nid;
    }

    public Long getNodeIdFromName(String name) {
        // Matches the title ignoring case and returns -1 when nothing matches; the finally closes
        // the statement on both paths. Like getNodeIdFromUUID it needs mDb to be open already.
        A.warnIfOnMain("BestOfDB.getNodeIdFromName");
        SQLiteStatement s;
        if (BestOfUtils.isDemoUser()) {
            s = mDb.compileStatement(String.format("select %s from %s WHERE " + getDemoUsrWhereClause() + " AND %s = ? COLLATE NOCASE",
                    "nid", "nodes", "title"));
        } else {
            s = mDb.compileStatement(String.format("select %s from %s WHERE %s = ? COLLATE NOCASE",
                    "nid", "nodes", "title"));
        }
        s.bindString(1, String.valueOf(name));
        long nid;
        try {
            nid = s.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            nid = -1;
        } finally {
            s.close();
        }
        return nid;
    }

    public Long getNodeIdByCategoryNames(String delimitedCategories) {
        // Returns the id of the first node related to every listed category name, or -1 when none
        // is.
        A.warnIfOnMain("BestOfDB.getNodeIdByCategoryNames");
        String query = null;
        if (BestOfUtils.isDemoUser()) {
            query = String.format("SELECT * from %s WHERE " + getDemoUsrWhereClause() + " AND %s LIMIT 1",
                    "nodes", getNidByCategoriesSqlWhereClause(delimitedCategories));
        } else {
            query = String.format("SELECT * from %s WHERE %s LIMIT 1",
                    "nodes", getNidByCategoriesSqlWhereClause(delimitedCategories));
        }

		Cursor cursor = getDB().rawQuery(query, null);
		long id = -1;

        if (cursor != null && cursor.moveToFirst()) {
            BarzDrupalNode node = BarzDrupalNode.fromCursor(cursor);
            id = node.getId();
        }
        DBUtils.closeCursor(cursor);
        return id;
    }

	public List<BarzDrupalNode> getNodesByNames(String delimitedNames) {
        // Title match against each trimmed name, all bound; an empty or null list returns an empty
        // list without a query.
        if (DataUtils.isEmpty(delimitedNames)) {
            return J.newArrayList();
        }

        String[] names = splitDelimited(delimitedNames);


        String query = null;
        if (BestOfUtils.isDemoUser()) {
            query = String.format("SELECT * from %s WHERE " + getDemoUsrWhereClause() + " AND %s in (%s)",
                    "nodes", "title", placeholders(names.length));
        } else {
            query = String.format("SELECT * from %s WHERE %s in (%s)",
                    "nodes", "title", placeholders(names.length));
        }

		Cursor cursor = getDB().rawQuery(query, names);
		return cursorToNodesAndClose(cursor);
	}

    public List<BarzDrupalNode> getNodesByCategoryId(long categoryId, String includeType, String excludeType, String includeCategory, String excludeCategory) {

        // Filters the category's content nodes by type and by membership in another category.
        // includeType wins over excludeType when both are given; container and leaf pick
        // predefined groups written into the SQL, and any other value is a comma list of type
        // names bound as parameters.
        String[] types = {""};
        if ("container".equals(excludeType)) {
            types = BofDB.CONTAINER_TYPES;
        } else if ("leaf".equals(excludeType)){
            types = BofDB.LEAF_TYPES;
        } else if (DataUtils.notEmpty(excludeType)) {
            types = excludeType.split(",");
        }

        if("container".equals(includeType)) {
            types  = BofDB.CONTAINER_TYPES;
        } else if ("leaf".equals(includeType)){
            types = BofDB.LEAF_TYPES;
        } else if (DataUtils.notEmpty(includeType)) {
            types = includeType.split(",");
        }

        // Identity comparison: only the predefined arrays are written inline, and anything else,
        // including the initial single empty element, counts as bindable.
        boolean bindTypes = types != BofDB.CONTAINER_TYPES && types != BofDB.LEAF_TYPES;
        List<String> args = new ArrayList<String>();
        StringBuilder typeSqlString = new StringBuilder("");

        if (DataUtils.notEmpty(includeType)) {
            typeSqlString.append(" AND type in (");
        } else if (DataUtils.notEmpty(excludeType)) {
            typeSqlString.append(" AND type NOT in (");
        }

        // With no type given, types holds one empty string, so no list is appended.
        if (DataUtils.notEmpty(types[0])) {
            if (bindTypes) {
                typeSqlString.append(placeholders(types.length) + ")");
            } else {
                typeSqlString.append(J.arrayToString(types, ",", "'", true) + ")");
            }
        }

        // The category node must exist; its contents supply the nid list that the non-demo query
        // binds.
        String[] catNids = splitDelimited(INSTANCE.getNode(categoryId).getContents().replace("\\|", ","));

        String sql;
        if (BestOfUtils.isDemoUser()) {
            // The demo query takes the category's members from categories_relations instead of the
            // contents list, and binds no nids.
            sql = String.format("SELECT * from %s WHERE " + getDemoUsrWhereClause() + " AND %s in (SELECT content_node from categories_relations WHERE category_node = %s) %s",
                    "nodes", "nid", String.valueOf(categoryId), typeSqlString);
        } else {
            sql = String.format("SELECT * from %s WHERE %s IN (%s) %s",
                    "nodes", "nid", placeholders(catNids.length), typeSqlString);
            args.addAll(Arrays.asList(catNids));

        }

        // Type values are bound after the nids, matching the order of the markers: nid list first,
        // type list second. For includeType game,deal on a three-item category the arguments are
        // the three nids, then game and deal.
        if (DataUtils.notEmpty(types[0]) && bindTypes) {
            args.addAll(Arrays.asList(types));
        }

        // includeCategory wins over excludeCategory. A numeric value is used as the category nid,
        // and a name is resolved with getCategoryId, whose -1 for an unknown name matches no
        // relations.
        if (DataUtils.isNotEmpty(includeCategory) || DataUtils.isNotEmpty(excludeCategory)) {
            String catStr;
            int catInt;
            if (DataUtils.isNotEmpty(includeCategory)) {
                catStr = includeCategory;
            } else {
                catStr = excludeCategory;
            }

            if (catStr.matches("\\d+")) {
                catInt = Integer.parseInt(catStr);
            } else {
                catInt = INSTANCE.getCategoryId(catStr);
            }

            // The resolved nid is an int written into the SQL, so no marker is added and the
            // argument list stays aligned.
            sql += " AND nid" + (DataUtils.isNotEmpty(includeCategory) ? " IN " : " NOT IN ") +  " (SELECT content_node FROM categories_relations WHERE category_node = " + catInt + ")";
        }

        Cursor cursor = getDB().rawQuery(sql, args.toArray(new String[args.size()]));
        List<BarzDrupalNode> nodes = cursorToNodesAndClose(cursor);
        return updateNodesWithGameInfo(nodes);
    }

    private List<BarzDrupalNode> updateNodesWithGameInfo(List<BarzDrupalNode> nodes) {
        // Keeps the order of the input. Non-game nodes pass through unchanged; each game is
        // reloaded on its own with the double team join so it gains team titles, images, acronyms
        // and colours, and a game whose row no longer exists is dropped.
        List<BarzDrupalNode> updatedNodes = J.newArrayList();

        for (BarzDrupalNode node: nodes) {
            if (RestStatic.BarzDataType.GAME != node.getType()) {
                updatedNodes.add(node);
                continue;
            }
            String join = " LEFT JOIN nodes hometeam ON hometeam.nid = nodes.home_team LEFT JOIN nodes visitingteam ON visitingteam.nid = nodes.visiting_team ";
            String query = "SELECT " +
                    "nodes.*, " +
                    "hometeam.title as htitle, " +
                    "hometeam.image as himage, " +
                    "hometeam.acronym as hacronym, " +
                    "hometeam.primary_color as homePrimaryColor, " +
                    "hometeam.secondary_color as homeSecondaryColor, " +
                    "visitingteam.title as vtitle, " +
                    "visitingteam.image as vimage, " +
                    "visitingteam.acronym as vacronym, " +
                    "visitingteam.primary_color as visitingPrimaryColor, " +
                    "visitingteam.secondary_color as visitingSecondaryColor " +
                    "FROM nodes" +
                    join +
                    " WHERE nodes.nid = " + node.getNid();
            L.p("Querying: " + query);
            Cursor cursor = getDB().rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                BarzDrupalNode updated = BarzDrupalNode.fromCursor(cursor);
                updatedNodes.add(updated);
            }
            DBUtils.closeCursor(cursor);
        }
        return updatedNodes;
    }
    public List<BarzDrupalNode> getFollowingNodes() {
        // Nodes whose following flag is 1, in table order.
        String query = "SELECT * FROM nodes" +
                " WHERE following=1";
        Cursor cursor = getDB().rawQuery(query, null);
        List<BarzDrupalNode> nodes = J.newArrayList();
        if (cursor.moveToFirst()) {
            do {
                BarzDrupalNode current = BarzDrupalNode.fromCursor(cursor);
                nodes.add(current);
            } while ((cursor.moveToNext()));
        }
        DBUtils.closeCursor(cursor);
        return nodes;
    }

    public void changeFollowing(BarzDrupalNode node, boolean following) {
        // Sets the following flag to 1 or 0 on the node's row in its own transaction. Exceptions
        // are printed and swallowed, so the caller gets no signal of failure.
        try {
            SQLiteDatabase db =  getDB();
            db.beginTransaction();

            ContentValues vals = new ContentValues();
            vals.clear();
            vals.put("following", following ? "1" : "0");
            db.update("nodes", vals, "nid=" + node.getNid(), null);

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeContentUpdated(List<BarzDrupalNode> followingItems) {
        // Writes back each node's content_updated flag as held in memory: 1 stays 1 and any other
        // value becomes 0. Each node is updated in its own transaction.
        for (BarzDrupalNode node: followingItems) {
            boolean update = false;
            if (node.getContentUpdated() == 1) {
                update = true;
            }
            updateContentUpdated(node.getNid(), update);
        }
    }

    public void updateContentUpdated(long nid, boolean updated) {
        // Same pattern as changeFollowing for the content_updated flag; exceptions are printed and
        // swallowed.
        try {
            SQLiteDatabase db = getDB();

            ContentValues vals = new ContentValues();
            db.beginTransaction();
            vals.clear();
            vals.put("content_updated", updated ? "1" : "0");
            db.update("nodes", vals, "nid = " + nid, null);

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks nodes as followable by type name and by nid; either list may be null.
     */
    public void markNodesCanBeFollowed(ArrayList<String> typeNames, ArrayList<String> nids) {

        // Both lists null does nothing. Flags are only ever set to 1 here; nodes not named keep
        // their current can_follow value.
        if(typeNames != null || nids != null) {
            try {
                String[] typeArgs = typeNames == null ? null : typeNames.toArray(new String[typeNames.size()]);

                SQLiteDatabase db = getDB();

                ContentValues vals = new ContentValues();
                db.beginTransaction();
                vals.clear();
                vals.put("can_follow", "1");

                // Type names are bound, one marker each, into a single update.
                if(typeArgs != null){
                    db.update("nodes", vals, "type IN (" + placeholders(typeArgs.length) + ") ", typeArgs);
                }

                if(nids != null) {
                    // Each nid gets its own bound update inside the same transaction.
                    for(String nid : nids) {
                        db.update("nodes", vals, "nid = ?", new String[] {nid});
                    }
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Records when the coupon of this node was redeemed (ms). */
    public void insertLastRedeemed(String nodeUuid) {
        // Uses insert rather than replace, so each call adds a row.
        ContentValues vals = new ContentValues();
        vals.put("node_uuid", nodeUuid);
        vals.put("redeemed_on", System.currentTimeMillis());
        getDB().insert("lastredeemed", null, vals);
    }

    /** The values saved for the form, by field name; empty when none. */
    public Map<String, String> getFormData(String formName) {
        // Iterates from before the first row with moveToNext, so every row is read; when a field
        // has several rows, the one read last wins. The form name is bound.
        Map<String, String> data = J.newLinkedHashMap();
        Cursor c = getDB().rawQuery("SELECT field, value FROM formdata WHERE form_name = ?", new String[] {formName});
        while (c.moveToNext()) {
            data.put(c.getString(0), c.getString(1));
        }
        DBUtils.closeCursor(c);
        return data;
    }

    public void saveFormData(String formName, Map<String, String> data) {
        // Appends one row per entry without deleting earlier rows for the form, all in one
        // transaction. The ContentValues is not cleared, but each pass overwrites all three keys,
        // so no value from a previous entry leaks into a row.
        SQLiteDatabase db = getDB();
        db.beginTransaction();
        ContentValues vals = new ContentValues();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            vals.put("form_name", formName);
            vals.put("field", entry.getKey());
            vals.put("value", entry.getValue());
            db.insert("formdata", null, vals);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
