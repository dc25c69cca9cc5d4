/*
 * Defines the vocabulary of the local node database: the file name and schema version, the node
 * type names grouped into leaf and container kinds, table names and column names, with many column
 * names repeated under Columns. NODE_MAPPINGS pairs each node column that may be written with the
 * Java type its value must have, in a fixed order. putContentValue uses that map to place one
 * value into a ContentValues with the matching typed put, and nodeHasKey reports whether a key is
 * one of those columns. The class has no instance fields; every member is a static constant, a
 * static method or a nested type.
 */
package com.alnenor.droid.data;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Table names, column names and column types of the node database.
 */
@SuppressWarnings("unused")
public class BofDB
{
	/**
	 * Name of the database file that holds the tables named below.
	 */
	public static final String DATABASE = "nodes2.db";

	/**
	 * Sentinel for a node id that names no node.
	 */
	public static final int INVALID_NID = -1;
	public static final int DATABASE_VERSION = 513;
	/**
	 * Every node type name known here. "submission" appears only in this array, in neither
	 * LEAF_TYPES nor CONTAINER_TYPES, so a check against those two arrays alone does not cover it.
	 * The order also differs from LEAF_TYPES, so an index into one array does not match the same
	 * position in another.
	 */
	public static final String[] ALL_TYPES = new String[]{"category", "campaign", "location", "event", "feature", "deal", "game", "team", "coupon", "loyaltycard", "link", "webform", "webform", "submission", "sport"};
	/**
	 * Type names of nodes that hold content themselves; no name here is shared with
	 * CONTAINER_TYPES, and sport is counted among the leaves.
	 */
	public static final String[] LEAF_TYPES = new String[]{"location", "event", "feature", "deal", "game", "team", "sport", "coupon", "loyaltycard", "link", "webform"};
	/**
	 * Type names of nodes that group other nodes; category and campaign are the only two.
	 */
	public static final String[] CONTAINER_TYPES = new String[]{"category", "campaign"};

	public static final String TABLE_NODES = "nodes";

	public static final String TABLE_CAMPAIGNS = "campaigns";
	/**
	 * These three campaign columns are protected, so code outside this package reaches their names
	 * through Columns.Acronym, Columns.PrimaryColor and Columns.SecondaryColor.
	 */
	protected static final String COLUMN_ACRONYM                            = "acronym";
	protected static final String COLUMN_PRIMARY_COLOR                      = "primary_color";
	protected static final String COLUMN_SECONDARY_COLOR                    = "secondary_color";

	public static final String TABLE_LOCAL_STATUS = "localstatus";
	public static final String COLUMN_USER_ID                               = "user_id";

	/**
	 * Each string is the exact column name. Changing one also changes the key that NODE_MAPPINGS
	 * and putContentValue use for it, while the matching Columns entry keeps the old string.
	 */
	public static final String COLUMN_TITLE                                 = "title";
	public static final String COLUMN_TYPE                                  = "type";
	public static final String COLUMN_ADDRESS                               = "address";
	public static final String COLUMN_BODY                                  = "body";
	public static final String COLUMN_CAMPAIGN                              = "campaign";
	public static final String COLUMN_CAMPAIGN_CATEGORY                     = "campaign_category";
	public static final String COLUMN_LATITUDE                              = "latitude";
	public static final String COLUMN_LONGITUDE                             = "longitude";
	public static final String COLUMN_EMAIL                                 = "email";
	public static final String COLUMN_IMAGE                                 = "image";
	public static final String COLUMN_LANGUAGE                              = "language";
	public static final String COLUMN_NID                                   = "nid";
	/**
	 * vid and uuid are not keys of NODE_MAPPINGS, so putContentValue ignores them and nodeHasKey
	 * returns false; the node's uuid goes under node_uuid instead.
	 */
	public static final String COLUMN_VID                                   = "vid";
	public static final String COLUMN_UUID                                  = "uuid";
	public static final String COLUMN_NOMINATION_START                      = "nomination_start";
	public static final String COLUMN_NOMINATION_END                        = "nomination_end";
	public static final String COLUMN_VOTING_START                          = "voting_start";
	public static final String COLUMN_VOTING_END                            = "voting_end";
	public static final String COLUMN_REPORTING_START                       = "reporting_start";
	public static final String COLUMN_REPORTING_END                         = "reporting_end";
	public static final String COLUMN_SUBTITLE                              = "subtitle";
	public static final String COLUMN_PARENT_CAMPAIGN_CATEGORY              = "parent_campaign_category";
	public static final String COLUMN_PHONE                                 = "phone";
	public static final String COLUMN_SECONDARY_IMAGES                      = "secondary_images";
	public static final String COLUMN_TWITTER_ID                            = "twitter_id";
	public static final String COLUMN_URL                                   = "url";
	public static final String COLUMN_SHARING_URL                           = "sharing_url";
	public static final String COLUMN_AUDIO                                 = "audio";
	public static final String COLUMN_VIDEO                                 = "video";
	public static final String COLUMN_NODE_UUID                             = "node_uuid";
	public static final String COLUMN_CODE_UUID                             = "code_uuid";
	public static final String COLUMN_RESULT                                = "result";
	public static final String COLUMN_CLEAN_BODY                            = "clean_body";
	public static final String COLUMN_DAYS_BETWEEN_REUSE                    = "days_between_reuse";
	public static final String COLUMN_VOTING_VALUE                          = "voting_value";
	public static final String COLUMN_PRICE                                 = "price";
	public static final String COLUMN_TIME                                  = "time";
	public static final String COLUMN_TRIGGER_RADIUS                        = "trigger_radius";
	public static final String COLUMN_TAGS                                  = "tags";
	public static final String COLUMN_RELATIONSHIPS                         = "relationships";
	public static final String COLUMN_FACEBOOK_PAGE                         = "facebook_page";
	public static final String COLUMN_FACEBOOK_URL                          = "facebook_url";
	/**
	 * last_update_date and post_date are the last two entries of NODE_MAPPINGS, both typed Long.
	 */
	public static final String COLUMN_LAST_UPDATE_DATE 	                    = "last_update_date";
	public static final String COLUMN_POST_DATE                             = "post_date";
	public static final String COLUMN_NOMINEE 	                            = "nominee";
	public static final String COLUMN_PUBLISHED 	                        = "published";
	public static final String COLUMN_PUBLISH_ON 	                        = "publish_on";
	public static final String COLUMN_UNPUBLISH_ON 	                        = "unpublish_on";
	public static final String COLUMN_PASS                                  = "pass";
	public static final String COLUMN_PASSPORT_ACCESS_CODE                  = "passport_access_code";
	public static final String COLUMN_STAMPED_ON                            = "stamped_on";
	/**
	 * Despite the constant's name, the column is stamped_at, the same string as Columns.StampedAt;
	 * it maps to Long in NODE_MAPPINGS.
	 */
	public static final String COLUMN_STAMPED_TIMESTAMP                     = "stamped_at";
	public static final String COLUMN_CONTENTS                              = "contents";
	public static final String COLUMN_FLAT_CATS                             = "flat_cats";
	public static final String COLUMN_STICKY                                = "sticky";
	public static final String COLUMN_INCLUDE_SUGGESTED_ORDER               = "include_suggested_order";
	public static final String COLUMN_SORT_ORDER                            = "sort_order";
	public static final String COLUMN_HAS_OPENING_HOURS                     = "has_opening_hours";
	public static final String COLUMN_OPENING_HOURS                         = "opening_hours";
	public static final String COLUMN_LINK_TYPE                             = "link_type";
	public static final String COLUMN_EXTERNAL_URL                          = "external_url";
	public static final String COLUMN_INTERNAL_URL                          = "internal_url";
	public static final String COLUMN_STAMP_COUNT 	                        = "stamp_count";
	/**
	 * The sport and game columns from rank down to game_type are protected, except home_overtime,
	 * which is public; Columns republishes all of them under public names.
	 */
	protected static final String COLUMN_RANK		                        = "rank";
	protected static final String COLUMN_SPORT		                        = "sport";
	protected static final String COLUMN_MINIMUM_PERIODS                    = "minimum_periods";
	public static final String COLUMN_HOME_OVERTIME		                    = "home_overtime";
	protected static final String COLUMN_HOME_PERIODS		                = "home_periods";
	protected static final String COLUMN_HOME_SCORE		                    = "home_score";
	protected static final String COLUMN_HOME_TEAM		                    = "home_team";
	protected static final String COLUMN_VISITING_TEAM		                = "visiting_team";
	protected static final String COLUMN_VISITOR_OVERTIME		            = "visitor_overtime";
	protected static final String COLUMN_VISITOR_PERIODS		            = "visitor_periods";
	protected static final String COLUMN_VISITOR_SCORE		                = "visitor_score";
	protected static final String COLUMN_ONE_TIME_START 			        = "one_time_start";
	protected static final String COLUMN_ONE_TIME_END 		                = "one_time_end";
	protected static final String COLUMN_WINNER 					        = "winner";
	protected static final String COLUMN_GAME_TYPE 					        = "game_type";
	/**
	 * children is absent from NODE_MAPPINGS while parents is present, so of the two only parents
	 * can be written through putContentValue.
	 */
	public static final String COLUMN_CHILDREN		                        = "children";
	public static final String COLUMN_PARENTS		                        = "parents";
	/**
	 * lat and lon are short names separate from latitude and longitude, and COLUMN_LNG holds
	 * "lon". Only the long names are keys of NODE_MAPPINGS, so putContentValue ignores these two.
	 */
	public static final String COLUMN_LAT			                        = "lat";
	public static final String COLUMN_LNG			                        = "lon";
	public static final String COLUMN_IMAGES			                    = "images";
	public static final String COLUMN_REDEMPTION_INSTRUCTIONS		        = "redemption_instructions";
	/**
	 * The same string as COLUMN_ANDROID_ID, so NODE_MAPPINGS treats it as that Integer column and
	 * nodeHasKey returns true for it.
	 */
	public static final String COLUMN_REDEEMED_ID				            = "_id";
	public static final String COLUMN_FREQUENCY			                    = "frequency";
	public static final String COLUMN_FREQUENCY_PER		                    = "frequency_per";
	/**
	 * location_nid, earned_on and redeemed_on are not in NODE_MAPPINGS, nor are stamped_on,
	 * stamp_count and loyaltycard_nid, so putContentValue drops values given under any of these
	 * keys.
	 */
	public static final String COLUMN_LOCATION_NID			                = "location_nid";
	public static final String COLUMN_EARNED_ON			                    = "earned_on";
	public static final String COLUMN_REDEEMED_ON			                = "redeemed_on";
	public static final String COLUMN_LOCATIONS			                    = "locations";
	public static final String COLUMN_REQUIRED_STAMPS	                    = "required_stamps";
	public static final String COLUMN_REWARD_DESCRIPTION	                = "reward_description";
	public static final String COLUMN_STAMP_IMAGE			                = "stamp_image";
	public static final String COLUMN_MISSING_STAMP_IMAGE	                = "missing_stamp_image";
	public static final String COLUMN_RULES_AND_REGULATIONS	                = "rules_and_regulations";
	/**
	 * The same string as TABLE_NOMINATIONS; whether it names the table or the node column depends
	 * on where it is placed in a query.
	 */
	public static final String COLUMN_NOMINATIONS	                        = "nominations";
	public static final String COLUMN_LOYALTY_CODES			                = "loyalty_codes";
	public static final String COLUMN_AUTHOR_NAME                           = "author_name";
	public static final String COLUMN_AUTHOR_UUID                           = "author_uuid";
	public static final String COLUMN_CAN_FOLLOW                            = "can_follow";
	public static final String COLUMN_FOLLOWING                             = "following";
	public static final String COLUMN_CONTENT_UPDATED                       = "content_updated";
	public static final String COLUMN_LOYALTYCARD_NID                       = "loyaltycard_nid";

	/**
	 * Table names for stamps, redeemed cards and user info; the role and user_uuid columns that
	 * follow are not node columns and are absent from NODE_MAPPINGS.
	 */
	public static final String TABLE_STAMPS 			= "stamps";
	public static final String TABLE_REDEEMED_CARDS 	= "redeemedcards";
	public static final String TABLE_USER_INFO 			= "userinfo";
	public static final String COLUMN_USER_ROLE 		= "role";
	public static final String COLUMN_USER_UUID 		= "user_uuid";

	/**
	 * Both tag tables use the single column name tag.
	 */
	public static final String TABLE_CAMPAIGN_TAGS 		= "campaign_tags";
	public static final String TABLE_NODE_TAGS 			= "node_tags";
	public static final String COLUMN_TAG 				= "tag";

	public static final String TABLE_NOMINEES 			= "nominees";
	public static final String TABLE_CONTESTS 			= "contests";
	public static final String TABLE_NOMINATIONS 		= "nominations";
	public static final String TABLE_VOTING 			= "voting";
	public static final String TABLE_LOCAL_VOTES 		= "local_votes";
	public static final String COLUMN_VOTING_RULE 		= "voting_rule";
	public static final String COLUMN_MAX_VOTES 		= "max_votes";
	public static final String COLUMN_CAMPAIGN_NID 		= "campaign_nid";
	public static final String COLUMN_PARENT_CONTEST 	= "parent_contest";
	public static final String COLUMN_PLACE_IN_CONTEST 	= "place_in_contest";
	public static final String COLUMN_NOMINEE_NID 		= "nominee_nid";
	public static final String COLUMN_CONTEST_NID 		= "contest_nid";
	public static final String COLUMN_NOMINATION_NID 	= "nomination_nid";
	public static final String COLUMN_NOMINATION_ID 	= "nomination_id";
	/**
	 * Prefixed with a name and a dot so it can select nomination_id in a joined query where that
	 * column exists in more than one source; the prefix must match the table name or alias given
	 * in that query.
	 */
	public static final String COLUMN_RESULT_NOMINATION_ID 	= "result.nomination_id";
	public static final String COLUMN_VOTE_LIMIT_SECONDS 	= "vote_limit_seconds";
	public static final String COLUMN_TOTAL_VOTING_SUM 		= "total_voting_sum";
	/**
	 * Qualified with the nominations table name for the same reason; the bare name is
	 * COLUMN_VOTING_VALUE.
	 */
	public static final String COLUMN_NOMINATIONS_VOTING_VALUE = "nominations.voting_value";
	public static final String COLUMN_LOCAL_VOTING_STATUS 	= "local_voting_status";
	public static final String COLUMN_LOCAL_VOTING_TIMESTAMP = "local_voting_timestamp";

	/**
	 * _id is the row id column name Android's CursorAdapter requires. It maps to Integer in
	 * NODE_MAPPINGS, so a Long row id passed to putContentValue throws rather than being stored.
	 */
	public static final String COLUMN_ANDROID_ID = "_id";

	/**
	 * Column name to required Java type for every node column putContentValue accepts. Built by
	 * double-brace initialisation, which creates an anonymous LinkedHashMap subclass; the linked
	 * map keeps entries in insertion order, so iteration yields _id first and post_date last. A
	 * key missing here is dropped by putContentValue and reported false by nodeHasKey. Putting the
	 * same key twice would keep its first position but take the later type.
	 */
	public static final Map<String, ObjectType> NODE_MAPPINGS = new LinkedHashMap<String, ObjectType>() {{
		put(COLUMN_ANDROID_ID,                      ObjectType.Integer);
		put(COLUMN_TYPE,                            ObjectType.String);
		put(COLUMN_TITLE,                           ObjectType.String);
		put(COLUMN_SUBTITLE,                        ObjectType.String);
		put(COLUMN_ADDRESS,                         ObjectType.String);
		put(COLUMN_BODY,                            ObjectType.String);
		put(COLUMN_CAMPAIGN,                        ObjectType.Integer);
		put(COLUMN_CAMPAIGN_CATEGORY,               ObjectType.Integer);
		put(COLUMN_EMAIL,                           ObjectType.String);
		put(COLUMN_IMAGE,                           ObjectType.String);
		put(COLUMN_LANGUAGE,                        ObjectType.String);
		put(COLUMN_LATITUDE,                        ObjectType.Double);
		put(COLUMN_LONGITUDE,                       ObjectType.Double);
		put(COLUMN_NID,                             ObjectType.Integer);
		// The six phase boundaries from nomination_start to reporting_end are all Long.
		put(COLUMN_NOMINATION_START,                ObjectType.Long);
		put(COLUMN_NOMINATION_END,                  ObjectType.Long);
		put(COLUMN_VOTING_START,                    ObjectType.Long);
		put(COLUMN_VOTING_END,                      ObjectType.Long);
		put(COLUMN_REPORTING_START,                 ObjectType.Long);
		put(COLUMN_REPORTING_END,                   ObjectType.Long);
		put(COLUMN_NOMINATIONS,                     ObjectType.String);
		put(COLUMN_PARENT_CAMPAIGN_CATEGORY,        ObjectType.Integer);
		put(COLUMN_PHONE,                           ObjectType.String);
		put(COLUMN_SECONDARY_IMAGES,                ObjectType.String);
		put(COLUMN_TWITTER_ID,                      ObjectType.String);
		put(COLUMN_URL,                             ObjectType.String);
		put(COLUMN_SHARING_URL,                     ObjectType.String);
		put(COLUMN_AUDIO,                           ObjectType.String);
		put(COLUMN_VIDEO,                           ObjectType.String);
		put(COLUMN_NODE_UUID,                       ObjectType.String);
		// result, nominee, sticky and the other flag-like columns are Integer, so a Boolean passed
		// for them fails the cast.
		put(COLUMN_RESULT,                          ObjectType.Integer);
		put(COLUMN_CLEAN_BODY,                      ObjectType.String);
		put(COLUMN_DAYS_BETWEEN_REUSE,              ObjectType.Integer);
		put(COLUMN_PRICE,                           ObjectType.String);
		put(COLUMN_TIME,                            ObjectType.String);
		put(COLUMN_TRIGGER_RADIUS,                  ObjectType.Integer);
		put(COLUMN_TAGS,                            ObjectType.String);
		put(COLUMN_RELATIONSHIPS,                   ObjectType.String);
		put(COLUMN_FACEBOOK_PAGE,                   ObjectType.String);
		put(COLUMN_NOMINEE,                         ObjectType.Integer);
		put(COLUMN_PUBLISH_ON,                      ObjectType.Long);
		put(COLUMN_UNPUBLISH_ON,                    ObjectType.Long);
		put(COLUMN_PASSPORT_ACCESS_CODE,            ObjectType.String);
		put(COLUMN_STAMPED_TIMESTAMP,               ObjectType.Long);
		put(COLUMN_CONTENTS,                        ObjectType.String);
		put(COLUMN_FLAT_CATS,                       ObjectType.String);
		put(COLUMN_STICKY,                          ObjectType.Integer);
		put(COLUMN_INCLUDE_SUGGESTED_ORDER,         ObjectType.Integer);
		// sort_order is a String although sticky and include_suggested_order beside it are
		// Integer, so a numeric sort value must be passed as text.
		put(COLUMN_SORT_ORDER,                      ObjectType.String);
		put(COLUMN_HAS_OPENING_HOURS,               ObjectType.Integer);
		put(COLUMN_OPENING_HOURS,                   ObjectType.String);
		put(COLUMN_LINK_TYPE,                       ObjectType.String);
		put(COLUMN_EXTERNAL_URL,                    ObjectType.String);
		put(COLUMN_INTERNAL_URL,                    ObjectType.String);
		put(COLUMN_ACRONYM,                         ObjectType.String);
		put(COLUMN_PRIMARY_COLOR,                   ObjectType.String);
		put(COLUMN_SECONDARY_COLOR,                 ObjectType.String);
		// rank is a String, not a number.
		put(COLUMN_RANK,                            ObjectType.String);
		put(COLUMN_SPORT,                           ObjectType.Integer);
		put(COLUMN_MINIMUM_PERIODS,                 ObjectType.Integer);
		// Scores, periods and overtime values are Strings, while home_team and visiting_team are
		// Integer references.
		put(COLUMN_HOME_OVERTIME,                   ObjectType.String);
		put(COLUMN_HOME_PERIODS,                    ObjectType.String);
		put(COLUMN_HOME_SCORE,                      ObjectType.String);
		put(COLUMN_HOME_TEAM,                       ObjectType.Integer);
		put(COLUMN_VISITING_TEAM,                   ObjectType.Integer);
		put(COLUMN_VISITOR_OVERTIME,                ObjectType.String);
		put(COLUMN_VISITOR_PERIODS,                 ObjectType.String);
		put(COLUMN_VISITOR_SCORE,                   ObjectType.String);
		put(COLUMN_ONE_TIME_START,                  ObjectType.Long);
		put(COLUMN_ONE_TIME_END,                    ObjectType.Long);
		put(COLUMN_WINNER,                          ObjectType.String);
		put(COLUMN_GAME_TYPE,                       ObjectType.String);
		put(COLUMN_PARENTS,                         ObjectType.String);
		put(COLUMN_IMAGES,                          ObjectType.String);
		put(COLUMN_REDEMPTION_INSTRUCTIONS,         ObjectType.String);
		put(COLUMN_FREQUENCY,                       ObjectType.Integer);
		put(COLUMN_FREQUENCY_PER,                   ObjectType.String);
		put(COLUMN_LOCATIONS,                       ObjectType.String);
		put(COLUMN_REQUIRED_STAMPS,                 ObjectType.Integer);
		put(COLUMN_REWARD_DESCRIPTION,              ObjectType.String);
		put(COLUMN_STAMP_IMAGE,                     ObjectType.String);
		put(COLUMN_MISSING_STAMP_IMAGE,             ObjectType.String);
		put(COLUMN_LOYALTY_CODES,                   ObjectType.String);
		put(COLUMN_RULES_AND_REGULATIONS,           ObjectType.String);
		put(COLUMN_AUTHOR_NAME,                     ObjectType.String);
		put(COLUMN_AUTHOR_UUID,                     ObjectType.String);
		put(COLUMN_CAN_FOLLOW,                      ObjectType.Integer);
		put(COLUMN_FOLLOWING,                       ObjectType.Integer);
		put(COLUMN_CONTENT_UPDATED,                 ObjectType.Integer);
		put(COLUMN_LAST_UPDATE_DATE,                ObjectType.Long);
		put(COLUMN_POST_DATE,                       ObjectType.Long);
	}};

	/**
	 * Writes value into vals under key only when key is a node column, using the type from
	 * NODE_MAPPINGS to pick the typed ContentValues.put overload; ContentValues has no put taking
	 * Object, so the cast is what chooses the overload at compile time. Example:
	 * putContentValue(vals, "latitude", Double.valueOf(45.5)) stores 45.5 as a Double, while
	 * putContentValue(vals, "vid", 3) returns without touching vals because vid is unmapped.
	 */
	public static void putContentValue(ContentValues vals, String key, Object value) {
		// The lookup runs before the null checks; a null key just yields a null type from the
		// LinkedHashMap, so nothing throws here.
		ObjectType type = NODE_MAPPINGS.get(key);
		// Any null ends the call silently, so this method can never store SQL NULL, and vals keeps
		// whatever it already held for key. The type check must come before the switch, because
		// switching on a null enum throws NullPointerException.
		if (vals == null || key == null || value == null || type == null) { return; }

		switch (type) {
			// Class.cast throws ClassCastException when the boxed type differs from the mapping.
			// For example Integer.valueOf(5) for publish_on (Long) throws, and so does a Float
			// for latitude. Callers must box to exactly the listed type.
			case String		: { vals.put(key, String.class.cast(value)); } break;
			case Integer 	: { vals.put(key, Integer.class.cast(value)); } break;
			case Long 		: { vals.put(key, Long.class.cast(value)); } break;
			case Double 	: { vals.put(key, Double.class.cast(value)); } break;
			case Float 		: { vals.put(key, Float.class.cast(value)); } break;
		}
	}

	/**
	 * True when key is in NODE_MAPPINGS, which means putContentValue would not ignore it for that
	 * reason. _id and COLUMN_REDEEMED_ID both return true because they are the same string; null
	 * returns false.
	 */
	public static boolean nodeHasKey(String key) {
		return NODE_MAPPINGS.containsKey(key);
	}

	/**
	 * Each constant names the boxed class that putContentValue casts to. The constants are values,
	 * not types, so String.class in that switch still means java.lang.String.
	 */
	public enum ObjectType { String, Integer, Long, Double, Float }

	/**
	 * A public holder of column names under camel-case names. It repeats the strings instead of
	 * referring to the COLUMN_ constants, so a renamed column must be changed in both places. It
	 * also exposes names that BofDB keeps protected, such as rank, sport and acronym.
	 */
	public final static class Columns {
		/**
		 * Private, so this holder of constants is never instantiated.
		 */
		private Columns() { }

		/**
		 * Lookups by NodeId match nid, the Integer column in NODE_MAPPINGS.
		 */
		public static final String NodeId = "nid";
		/**
		 * _id, the same string as COLUMN_ANDROID_ID, so it names the row id column rather than a
		 * separate one.
		 */
		public static final String RedeemedId = "_id";
		/**
		 * code_uuid has no entry in NODE_MAPPINGS, so it can be read by name but not written
		 * through putContentValue.
		 */
		public static final String CodeUuid = "code_uuid";
		public static final String Title = "title";
		public static final String SubTitle = "subtitle";
		public static final String Body = "body";
		public static final String Type = "type";
		public static final String Campaign = "campaign";
		public static final String CampaignCategory = "campaign_category";
		public static final String ParentCampaignCategory = "parent_campaign_category";
		public static final String Rank = "rank";
		public static final String SortOrder = "sort_order";
		public static final String ExternalUrl = "external_url";
		public static final String InternalUrl = "internal_url";
		public static final String SharingUrl = "sharing_url";
		public static final String LinkType = "link_type";
		public static final String Relationships = "relationships";
		public static final String Language = "language";
		public static final String Image = "image";
		public static final String SecondaryImages = "secondary_images";
		/**
		 * Latitude and Longitude are the long names that NODE_MAPPINGS types as Double, unlike
		 * COLUMN_LAT and COLUMN_LNG.
		 */
		public static final String Latitude = "latitude";
		public static final String Longitude = "longitude";
		public static final String NodeUUID = "node_uuid";
		public static final String Email = "email";
		public static final String TwitterId = "twitter_id";
		public static final String FacebookPage = "facebook_page";
		public static final String Phone = "phone";
		public static final String Address = "address";
		public static final String Audio = "audio";
		public static final String Video = "video";
		public static final String OpeningHours = "opening_hours";
		public static final String HasOpeningHours = "has_opening_hours";
		public static final String Locations = "locations";
		/**
		 * The field name says Updated, but the string is last_update_date, matching
		 * COLUMN_LAST_UPDATE_DATE.
		 */
		public static final String LastUpdatedDate = "last_update_date";
		public static final String PostDate = "post_date";
		public static final String Url = "url";
		public static final String Parents = "parents";
		public static final String RequiredStamps = "required_stamps";
		public static final String Frequency = "frequency";
		public static final String FrequencyPer = "frequency_per";
		public static final String StampImage = "stamp_image";
		public static final String MissingStampImage = "missing_stamp_image";
		public static final String CanFollow = "can_follow";
		public static final String Following = "following";
		public static final String AuthorUuid = "author_uuid";
		public static final String AuthorName = "author_name";
		public static final String ContentUpdated = "content_updated";
		public static final String MinimumPeriods = "minimum_periods";
		public static final String HomeTeam = "home_team";
		public static final String VisitingTeam = "visiting_team";
		/**
		 * OnetimeStart and OnetimeEnd hold one_time_start and one_time_end, both Long in
		 * NODE_MAPPINGS.
		 */
		public static final String OnetimeStart = "one_time_start";
		public static final String OnetimeEnd = "one_time_end";
		public static final String HomePeriods = "home_periods";
		public static final String HomeScore = "home_score";
		public static final String VisitorPeriods = "visitor_periods";
		public static final String VisitorScore = "visitor_score";
		public static final String HomeOvertime = "home_overtime";
		public static final String VisitorOvertime = "visitor_overtime";
		public static final String Winner = "winner";
		public static final String Acronym = "acronym";
		public static final String GameType = "game_type";
		public static final String RedemptionInstructions = "redemption_instructions";
		/**
		 * LocationNid and LoyaltyCardNid are not in NODE_MAPPINGS, so putContentValue drops values
		 * given under them.
		 */
		public static final String LocationNid = "location_nid";
		public static final String RewardDescription = "reward_description";
		public static final String LoyaltyCardNid = "loyaltycard_nid";
		public static final String LoyaltyCodes = "loyalty_codes";
		public static final String Result = "result";
		public static final String PublishOn = "publish_on";
		public static final String UnpublishOn = "unpublish_on";
		public static final String DaysBetweenReuse = "days_between_reuse";
		public static final String RulesAndRegulations = "rules_and_regulations";
		public static final String Price = "price";;
		public static final String Nominee = "nominee";
		public static final String NominationStart = "nomination_start";
		public static final String NominationEnd = "nomination_end";
		public static final String VotingStart = "voting_start";
		public static final String VotingEnd = "voting_end";
		public static final String ReportingStart = "reporting_start";
		public static final String ReportingEnd = "reporting_end";
		public static final String Time = "time";
		public static final String TriggerRadius = "trigger_radius";
		public static final String PassportAccessCode = "passport_access_code";
		/**
		 * StampedOn, EarnedOn and RedeemedOn are not node columns in NODE_MAPPINGS, while
		 * StampedAt is, typed Long.
		 */
		public static final String StampedOn = "stamped_on";
		public static final String EarnedOn = "earned_on";
		public static final String RedeemedOn = "redeemed_on";
		/**
		 * The same string as COLUMN_STAMPED_TIMESTAMP.
		 */
		public static final String StampedAt = "stamped_at";
		/**
		 * stamp_count is not in NODE_MAPPINGS, so it can be read by name but not written through
		 * putContentValue.
		 */
		public static final String StampCount = "stamp_count";
		public static final String PrimaryColor = "primary_color";
		public static final String SecondaryColor = "secondary_color";
		public static final String Contents = "contents";
		public static final String Sport = "sport";
		public static final String Tags = "tags";
		public static final String Nominations = "nominations";
		/**
		 * voting_value is the bare column; in joins with nominations the qualified
		 * COLUMN_NOMINATIONS_VOTING_VALUE names it.
		 */
		public static final String VotingValue = "voting_value";
		public static final String Sticky = "sticky";
		/**
		 * FlatCategories holds flat_cats, the same string as COLUMN_FLAT_CATS, typed String in
		 * NODE_MAPPINGS.
		 */
		public static final String FlatCategories = "flat_cats";
		public static final String IncludeSuggestedOrder = "include_suggested_order";
		public static final String CleanBody = "clean_body";
		/**
		 * images is a separate column from image and secondary_images; all three map to String.
		 */
		public static final String Images = "images";
	}
}
