/*
 * Holds one downloaded content item as a map of column values and exposes typed views of it for
 * places, nominees, events, deals, games, teams and loyalty cards. Nodes are built from a
 * positioned database cursor through fromCursor, from a Parcel, by Java deserialization, or by
 * copy, and setData accepts only keys that BofDB.nodeHasKey recognizes. Getters read mData and
 * cast, and getType maps the "type" string onto BarzDataType so the rest of the class can branch
 * on it. Start and end times are parsed from the "time" text, memoized in mCache under a lock
 * shared by every node, and cleared by setTime. Those times feed willBeOngoingSoon and triggersAt,
 * which decide whether a location check fires, while game nodes build a score grid from
 * pipe-separated period strings.
 */
package com.alnenor.droid.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.alnenor.droid.feedreader.FeedFetcher;
import com.alnenor.droid.rest.GetBestOfData;
import com.alnenor.droid.rest.RestStatic;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * public data container for each item
 *
 */
public class BarzDrupalNode implements Serializable, Nomineeable, Interfaces.BarzPlace, 
    Comparable<BarzDrupalNode> {

    /**
     * Column values live in mData, keyed by column name, and are read through get. The public
     * fields hold extra columns and voting state kept outside mData. votes and mCache are
     * transient, so Java serialization skips them and readObject starts them empty.
     */
    public static final String TAG_DUPLICATE = "duplicate";

    /**
     * fromCursor fills these from cursor columns, passing -1 as the fallback argument for
     * nominationId, placeOfNomineeInContest, localVotingStatus and localVotingTimestamp, and 0 for
     * the counts.
     */
    public int localVotingStatus;
    public long localVotingTimestamp;
    public int nominationId;
    public int placeOfNomineeInContest;
    public int votingValue;
    public int totalVotingSum; // total votes
    public String homeTeamTitle; // home/visiting team titles and images
    public String visitingTeamTitle;
    public String homeImage,visitorImage;
    public String homeAcronym, visitingAcronym;
    public String homePrimaryColor, homeSecondaryColor;
    public String visitingPrimaryColor, visitingSecondaryColor;
    public int categoryChildren;
    public int follow;
    public String openingHours;
    public String flatCats;
    /**
     * Per-instance labels read and written through getTag, hasTag and setTag; they are not part of
     * mData, so toContentValues and writeToParcel never see them.
     */
    public Map<String, Object> tags = J.newHashMap();
    /**
     * copy duplicates this map into the new node; readObject resets it because it is not
     * serialized.
     */
    public transient Map<Integer, Integer> votes = J.newLinkedHashMap();

    /**
     * Every column getter reads from this map, and it is the only state that toContentValues and
     * writeToParcel export, so values held only in the public fields are lost on a parcel round
     * trip.
     */
    private HashMap<String, Object> mData = J.newLinkedHashMap();
    /**
     * Memoizes the parsed start and end millis under the keys "getStartDateTime" and
     * "getEndDateTime"; reads, writes and clears all happen inside synchronized(lock).
     */
    private transient HashMap<String, Object> mCache = J.newHashMap();

    /**
     * setRelated refills this same list in place, so a reference returned earlier by
     * getLinkedButtons sees the new buttons.
     */
    private List<RelatedButton> mRelated = J.newArrayList();

    /**
     * Static, so cache work on any node waits for cache work on every other node, not just on the
     * same instance.
     */
    private static Object lock = new Object();

    /**
     * The period strings read by getPeriods are split on this character.
     */
    public static final String GAME_PERIOD_DELIMITER = "|";

    /**
     * Instances come only from empty, fromCursor, fromParcel and copy, so every node starts with
     * empty maps rather than null ones.
     */
    private BarzDrupalNode() {
    }

    /**
     * Transient fields come back null after deserialization; recreating them here keeps the cache
     * lookups in the date getters and copy's votes.putAll from meeting a null map.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        votes = J.newLinkedHashMap();
        mCache = J.newHashMap();
    }

    public String getLanguage(){
        return get("language");
    }
    
    public String getLinkType(){
        return get("link_type");
    }

    public String getPrimaryColor(){
        return get("primary_color");
    }

    public String getSecondaryColor(){
        return get("secondary_color");
    }
    
    public String getAcronym(){
        return get("acronym");
    }
    
    public String getInternalUrl(){
        return get("internal_url");
    }
    
    public String getExternalUrl(){
        return get("external_url");
    }
    
    public String getStampImage(){
        return get("stamp_image");
    }
    
    public String getMissingStampImage(){
        return get("missing_stamp_image");
    }
    
    /**
     * The cast unboxes, so a node without a "frequency" value throws NullPointerException here;
     * getContentUpdated and getCanFollow share this precondition.
     */
    public int getStampFrequency(){
        return (Integer) get("frequency");
    }
    
    public String getStampPer(){
        return get("frequency_per");
    }
    
    public String getRulesAndRegulations(){
        return get("rules_and_regulations");
    }

    public String getRedemptionInstructions(){
        return get("redemption_instructions");
    }
    
    public int getContentUpdated(){
        return (Integer) get("content_updated");
    }

    public int getCanFollow() {
        return (Integer) get("can_follow");
    }
    
    public String getFlatCats(){
        return get("flat_cats");
    }
    
    /**
     * Each call queries BestOfDB by nid; nothing is cached on the node, so results reflect the
     * database at call time.
     */
    public List<BarzPP2RedeemedCard> getRedeemedCards(){
        return BestOfDB.INSTANCE.findRedeemedCards(getNid());
    }
    
    public List<BarzPP2RedeemedCard> getEarnedCards(){
        return BestOfDB.INSTANCE.findEarnedCards(getNid());
    }
    
    public List<BarzPP2Stamp> getPreviousStamps(){
        return BestOfDB.INSTANCE.findStamps(getNid());
    }

    /**
     * Only the value 1 counts as followable; any other stored integer yields false.
     */
    @Override
    public boolean canFollow(){
        return getCanFollow() == 1;
    }
    
    @Override
    public boolean isFollowing(){
        // Reads the same "following" column that setFollow writes into mData, so a setFollow call
        // changes the result immediately.
        int following = (int) get("following");
        return following == 1;
    }
        
    /**
     * Null values and strings that DataUtils.isEmpty accepts become SQL NULL, and anything else is
     * passed to BofDB.putContentValue; for example {"title": "", "nid": 5} gives title NULL and
     * nid handed on as 5.
     */
    public ContentValues toContentValues() {
        ContentValues vals;
        
        if (mData == null) {
            vals = new ContentValues();
        } else {
            vals = new ContentValues();  
            for (Map.Entry<String, Object> entry : mData.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                
                if (value == null || (value instanceof String && DataUtils.isEmpty((String) value))) {
                    vals.putNull(key);
                } else {
                    BofDB.putContentValue(vals, key, value);
                }
            }
        }
        
        return vals;
    }
    
    /**
     * Keys that BofDB.nodeHasKey rejects are dropped without error, so writing an unknown column
     * leaves the node unchanged; returns this so calls can be chained. Changing "time" here does
     * not clear the cached start and end times, which is what setTime is for.
     */
    public BarzDrupalNode setData(final String key, final Object value) {
        final boolean hasKey = BofDB.nodeHasKey(key);
        
        if (hasKey) {
            // Recreates the map if it is null, so a later put cannot fail on a null map.
            if (mData == null) {
                mData = J.newHashMap();
            }
            
            mData.put(key, value);
        }
        
        return this;
    }
      
    /**
     * The cast is unchecked, so a stored value of another type only fails with ClassCastException
     * where the caller assigns or unboxes the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return key == null? null : (T) mData.get(key);
    }
    
    /**
     * Returns null instead of throwing when the key is absent or the stored value is not an
     * instance of type; for example a stored Integer 3 read with String.class gives null.
     */
    public <T> T get(String key, Class<T> type) {
        final T result;
        
        if (key == null) {
            result = null;
        } else {
            final Object nodeValue = mData.get(key);
            
            if (nodeValue == null) {
                result = null;
            } else if (type.isAssignableFrom(nodeValue.getClass())) {
                @SuppressWarnings("unchecked")
                final T castValue = (T) nodeValue;
                result = castValue;
            } else {
                result = null;
            }
        }
        
        return result;
    }
    
    public static BarzDrupalNode empty() {
        return new BarzDrupalNode();
    }
           
    /**
     * A missing "result" counts as 0, which places such nodes last under votingComparator.
     */
    protected int getResult() {
        final Integer result = (Integer) get("result");
        
        return result == null? 0 : result;
    }
    
    /**
     * Returns a list with at most one entry, built from the "audio" value through
     * BestOfUtils.getNomineeAudioUrl; getVideos follows the same pattern.
     */
    @Override
    public List<BarzAudio> getAudios() {
        final List<BarzAudio> audios = J.newArrayList();
        final String audio = get("audio");

        if (DataUtils.notEmpty(audio)) {
            audios.add(BarzAudio.fromUrl(BestOfUtils.getNomineeAudioUrl(audio)));
        }
        
        return audios;
    }

    @Override
    public List<BarzVideo> getVideos() {
        final List<BarzVideo> videos = J.newArrayList();
        final String video = get("video");

        if (DataUtils.notEmpty(video)) {
            videos.add(BarzVideo.fromUrl(BestOfUtils.getNomineeVideoUrl(video, this)));
        }
        
        return videos;
    }

    /**
     * A coordinate of 0 or 10000 on either axis counts as no location; for example latitude 10000
     * with any longitude gives false. Both values must be present because getLat and getLon unbox.
     */
    @Override
    public boolean hasLocation() {
        return getLat() != 0d && getLon() != 0d && getLon() != 10000 && getLat() != 10000;
    }
    
    public String getLocations() {
        return this.<String>get("locations");
    }
    
    /**
     * "loyalty_codes" holds pipe-separated entries, each parsed by LoyaltyCode. A null value
     * yields an empty list, but an empty string still splits into one piece, which reaches
     * LoyaltyCode with no value parameter and makes Integer.parseInt throw.
     */
    public List<LoyaltyCode> getLoyaltyCodes() {
        List<LoyaltyCode> loyaltyCodes = new ArrayList<LoyaltyCode>();
        String allCards = this.<String>get("loyalty_codes");
        if (allCards == null) {
            return loyaltyCodes;
        }
        for (String thisCard : allCards.split("\\|")) {
            loyaltyCodes.add(new LoyaltyCode(thisCard));
        }
        return loyaltyCodes;
    }
    
    /**
     * An inner, non-static class, so each LoyaltyCode holds a reference to the node that parsed
     * it.
     */
    public class LoyaltyCode {
        private String uuid;
        private String name;
        private int value;

        public LoyaltyCode(String s) {
            // format: loyalty_code_uuid=<uuid>&name=<name>&value=<int>
            Uri uri = Uri.parse("http://a?" + s);
            this.uuid = uri.getQueryParameter("loyalty_code_uuid");
            this.name = uri.getQueryParameter("name");
            // A missing or non-numeric value makes Integer.parseInt throw NumberFormatException,
            // which propagates out of getLoyaltyCodes.
            this.value = Integer.parseInt(uri.getQueryParameter("value"));
        }

        public String getUuid() { return this.uuid; }
        public String getName() { return this.name; }
        public int getValue() { return this.value; }
    }

    /**
     * Throws NumberFormatException when nodeId is not a decimal integer.
     */
    public static BarzDrupalNode fromNid(String nodeId) {
        return fromNid(Integer.parseInt(nodeId));
    }

    public static BarzDrupalNode fromNid(int nodeId) {
        // Searches across all data types and keeps only the first match; returns null when the id
        // is unknown.
        List<BarzDrupalNode> nodes = BestOfDB.INSTANCE.getItemsByIds(BarzDataType.ALL, String.valueOf(nodeId));
        return nodes.isEmpty() ? null : nodes.get(0);
    }
        
    /**
     * The cursor must already sit on a row. Every column in BofDB.NODE_MAPPINGS is read with its
     * declared type and goes through setData, then the columns kept outside mData are copied into
     * the public fields; a null cursor yields null.
     */
    public static BarzDrupalNode fromCursor(Cursor positioned) {
        final BarzDrupalNode node;
        
        if (positioned != null) {
            node = new BarzDrupalNode();
                    
            for (Map.Entry<String, BofDB.ObjectType> entry : BofDB.NODE_MAPPINGS.entrySet()) {
                final String key = entry.getKey();
                final BofDB.ObjectType type = entry.getValue();
                final Object value = DBUtils.get(positioned, key, type);    
                
                node.setData(key, value);
            }

            // Opening hours, voting figures and team details are stored in fields rather than
            // mData, so only these direct assignments set them.
            node.openingHours = DBUtils.getString(positioned, "opening_hours");
            
            node.placeOfNomineeInContest = DBUtils.getInt(positioned, "place_in_contest", -1);
            node.votingValue = DBUtils.getInt(positioned, "voting_value", 0);
            node.categoryChildren = DBUtils.getInt(positioned, "children", 0);
            node.totalVotingSum = DBUtils.getInt(positioned, "total_voting_sum", 0);

            node.nominationId = DBUtils.getInt(positioned, "nomination_nid", -1);
            node.localVotingStatus = DBUtils.getInt(positioned, "local_voting_status", -1);
            node.localVotingTimestamp = DBUtils.getLong(positioned, "local_voting_timestamp", -1L);
            node.totalVotingSum = DBUtils.getInt(positioned, "total_voting_sum", 0);

            node.homeTeamTitle = DBUtils.getString(positioned, "htitle");
            node.visitingTeamTitle = DBUtils.getString(positioned, "vtitle");
            node.flatCats = DBUtils.getString(positioned, "flat_cats");
            node.homeImage = DBUtils.getString(positioned, "himage");
            node.visitorImage = DBUtils.getString(positioned, "vimage");
            node.homeAcronym = DBUtils.getString(positioned, "hacronym");
            node.visitingAcronym = DBUtils.getString(positioned, "vacronym");
            
            if (node.homeAcronym != null) {
                // Decodes the "&amp;" entity stored in the acronyms back to "&".
                node.homeAcronym = node.homeAcronym.replaceAll("\\&amp;", "&");
            }            
            
            if (node.visitingAcronym != null) {
                node.visitingAcronym = node.visitingAcronym.replaceAll("\\&amp;", "&");
            }
            
            node.homePrimaryColor = DBUtils.getString(positioned, "homePrimaryColor");
            node.homeSecondaryColor = DBUtils.getString(positioned, "homeSecondaryColor");
            node.visitingPrimaryColor = DBUtils.getString(positioned, "visitingPrimaryColor");
            node.visitingSecondaryColor = DBUtils.getString(positioned, "visitingSecondaryColor");
            
            node.follow = DBUtils.getInt(positioned, "following");
        } else {
            node = null;
        }
        
        return node;
    }
    
    @Override
    public String getDescription() {
        return get("body");
    }
    
    @Override
    public String getDetailsUrl() {
        return get("url");
    }

    /**
     * Falls back to the "url" value when "sharing_url" is empty and passes either one through
     * DataUtils.makeFullUrl; in the fallback "url" must be non-null because toString is called on
     * it.
     */
    public String getSharingUrl() {
        final String sharing_url = get("sharing_url");
        return DataUtils.isEmpty(sharing_url) ? DataUtils.makeFullUrl(get("url").toString()) : DataUtils.makeFullUrl(sharing_url);
    }

    @Override
    public String getEmail() {
        return get("email");
    }

    @Override
    public String getPhoneNumber() {
        return get("phone");
    }

    @Override
    public String getSplashPhotoUrl() {
        // Returns null instead of a URL when the node has no image name.
        String image = get("image");
        
        return DataUtils.isEmpty(image)? null : BestOfUtils.getNomineeLargeImgUrl(image);
    }
    
    @Override
    public boolean hasVideos() {
        String video = get("video");
        
        return DataUtils.notEmpty(video);
    }
    
    @Override
    public double getLat() {
        return (double)get("latitude");
    }

    @Override
    public double getLon() {
        return (double)get("longitude");
    }

    @Override
    public int getTriggerRadius() {
        return (int)get("trigger_radius");
    }

    @Override
    public int getListIndex() {
        return 0;
    }
    
    /**
     * True when now lies inside [start, end], or otherwise when the window has not yet ended and
     * starts no later than the last second of tomorrow. For example, checked at a morning hour for
     * an event running the next evening, the start falls before tomorrow's end and the end is
     * after now, so the result is true; a start two days out gives false. A node with no parsed
     * times has start and end 0 and gets false.
     */
    public boolean willBeOngoingSoon() {
        boolean result = true;
        final Calendar now = Calendar.getInstance();
        final long nowLong = now.getTimeInMillis();
        final long startDate = getStartDateTime();
        final long endDate = getEndDateTime();
          
        if (! (nowLong >= startDate && nowLong <= endDate)) {
            // Moving to 23:59:59 today and then adding one day gives the last second of tomorrow;
            // the milliseconds of the current time are left in place.
            now.set(Calendar.HOUR_OF_DAY, 23);
            now.set(Calendar.MINUTE, 59);
            now.set(Calendar.SECOND, 59);
            
            final long tomorrowMidnight = now.getTimeInMillis() + DateUtils.DAY_IN_MILLIS;

            if (! (getEndDateTime() > nowLong && getStartDateTime() <= tomorrowMidnight)) {
                result = false;
            }
        }
        
        return result;
    }
   
    /**
     * Within the radius the answer depends on the time window; outside it the result is always
     * false.
     */
    private boolean timedTriggersAt(final Location location, final double lat, final double lon, final int radius) {
        final float distance = DataUtils.distance(location, lat, lon);
        
        return distance <= radius ? willBeOngoingSoon() : false;
    }
    
    /**
     * Nodes without both a start and an end time trigger purely on distance, while occurable nodes
     * must also pass willBeOngoingSoon. The radius is compared directly with the value
     * DataUtils.distance returns.
     */
    @Override
    public boolean triggersAt(Location location) {
        final double lat = getLat();
        final double lon = getLon();
        final int radius = getTriggerRadius();
        final float distance = DataUtils.distance(location, lat, lon);
        
        L.p("triggersAt: Node id: " + this.getNid() + ", Distance Away: " + distance + "/nRadius: " + radius);
        L.p("triggersAt: Node's lat/lon:     " + lat + " / " + lon);
        L.p("triggersAt: Location's lat/lon: " + location.getLatitude() + " / " + location.getLongitude());
        
        return isOccurable() ? timedTriggersAt(location, lat, lon, radius) : distance <= radius;
    }

    @Override
    public String getParent() {
        // fallback value
        return null;
    }

    @Override
    public String getAddress() {
        return get("address");
    }

    @Override
    public String getFacebookUrl() {
        return get("facebook_page");
    }
    
    @Override
    public String getTwitterName() {
        return get("twitter_id");
    }
    
    public int getAndroidId() {
        return (int) get("_id");
    }
    
    /**
     * Widens the int nid, so getId, equals and hashCode all rest on the same value.
     */
    @Override
    public long getId() {
        return getNid();
    }

    @Override
    public String getName() {
        return getTitle();
    }
    
    public String getFlatCategories() {
        return get("flat_cats");
    }
    
    public String getRewardDescription(){
        return get("reward_description");
    }
    
    @Override
    public String getTags() {
        return get("tags");
    }
    
    @Override
    public String getUUID() {
        return get("node_uuid");
    }
    
    @Override
    public boolean hasLinked() {
        return false;
    }

    /**
     * Assembles the title, an event's time with each "T" replaced by a space, the sharing URL, two
     * line breaks and the description, then strips HTML from the whole text. Event nodes need a
     * "time" value because replaceAll is called on it.
     */
    public CharSequence getShareText() {
        final StringBuilder shareText = new StringBuilder(getTitle());
        final String sharingUrl = getSharingUrl();
        
        if (getType() == BarzDataType.EVENT) {
            final String time = get("time");
            shareText.append(" (" + time.replaceAll("T", " ") + ") ");
        }
        
        if (DataUtils.notEmpty(sharingUrl)) {
            shareText.append(" - " + sharingUrl);
        }
        
        // Appended after the optional URL so the description always starts below a blank line.
        shareText.append(" \n\r \n\r").append(getDescription());
        return DataUtils.stripHtml(shareText.toString());
    }

    /**
     * A null list is ignored and the previous buttons stay; otherwise the contents are copied, so
     * later changes to the argument do not affect this node.
     */
    public void setRelated(List<RelatedButton> related) {
        if (related != null) {
            mRelated.clear();
            mRelated.addAll(related);
        }
    }

    @Override
    public List<RelatedButton> getLinkedButtons() {
        return mRelated;
    }

    public GetBestOfData.BestOfDataType getBestOfType() {
        return GetBestOfData.BestOfDataType.NOMINEE;
    }

    /**
     * Nodes are equal exactly when their nids match, whatever their other data; hashCode returns
     * the nid to keep hash-based collections consistent with this.
     */
    @Override
    public boolean equals(Object another) {
        boolean result = false;
        
        if (another != null && another instanceof BarzDrupalNode) {
            final BarzDrupalNode other = (BarzDrupalNode) another;

            if (other.getNid() == getNid()) {
                result = true;
            }
        }
        
        return result;
    }

    @Override
    public String getTitle() {
        return get("title");
    }
    
    @Override
    public String getSubtitle() {
        return get("subtitle");
    }

    @Override
    public String getBody() {
        return get("body");
    }

    public int getVotingValue() {
        return votingValue;
    }

    /**
     * Builds the image from three URLs derived from the single "image" name: the gallery URL first
     * and the nominee image URL for the other two.
     */
    public BarzImage getBarzImage() {
        final String imageName = getImage();
        final String img = BestOfUtils.getNomineeImageUrl(imageName);
        final BarzImage bimg = BarzImage.fromData(BestOfUtils.getGalleryImageUrl(imageName), img, img);
        
        return bimg;
    }
    
    @Override
    public String getImage() {
        return get("image");
    }

    @Override
    public NomineeableType getNomineeableType() {
        return NomineeableType.INTERNAL;
    }

    @Override
    public boolean isInternal() {
        return true;
    }

    @Override
    public int getNid() {
        // Unboxes the stored value, so every node used with equals, hashCode or getId must carry a
        // "nid".
        return (int) get("nid");
    }
    
    @Override
    public void setNid(final int nid) {
        setData("nid", nid);
    }
    
    @Override
    public String toString() {
        return "Barz [" + get("type") + "]. Title: " + get("title");
    }

    /**
     * Only Location nodes qualify, and only while BestOfDB returns at least one related loyalty
     * card for this nid.
     */
    @Override
    public boolean canDoPassport() {
        if (getType() == BarzDataType.LOCATION) {

            List<BarzDrupalNode> loyaltyCards = BestOfDB.INSTANCE.getRelatedLoyaltyCardsById(getNid());
            
            if (loyaltyCards.size() > 0) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public String getExternalKey() {
        return null;
    }

    @Override
    public long getLastUpdateDate() {
        return (long) get("last_update_date");
    }
    
    @Override
    public long getLastStampedTimestamp() {
        // Nodes never stamped report 0; setStamped writes this value.
        return get("stamped_at") == null ? 0 :(long) get("stamped_at");
    }

    /**
     * Returns null for any BarzPlace that is not a BarzDrupalNode, so callers must handle null.
     */
    public static BarzDrupalNode fromPlace(Interfaces.BarzPlace place) {
        return place instanceof BarzDrupalNode ? (BarzDrupalNode) place : null;
    }

    /**
     * Orders by title with String.compareTo, so it is case-sensitive: "Apple" sorts before
     * "Banana", but "banana" sorts after "Zoo". A null argument or a null title on the argument
     * gives 1, while a null own title against a non-null one gives -1.
     */
    @Override
    public int compareTo(BarzDrupalNode another) {
        int comparison = 1;
        
        if (another != null) {
            final String anotherName = another.getTitle();
            
            if (anotherName != null) {
                comparison = getTitle() == null ? -1 : getTitle().compareTo(anotherName);
            }
        }
        
        return comparison;
    }

    @Override
    public String getSubname() {
        return get("subtitle");
    }
    
    public String getNodeType() {
        return get("type");
    }
    
    public boolean isCampaign() {
        String type = getNodeType();
        
        // Matches "Campaign" in any letter case; a missing type gives false.
        return DataUtils.notEmpty(type) && type.equalsIgnoreCase("Campaign");
    }
    
    public long getCampaign() {
        Integer campaign = get("campaign");
        
        // A missing "campaign" reads as 0.
        return campaign == null ? 0 : campaign;
    }

    @Override
    public BarzImage getSplashImage() {
        final BarzImage image;
        
        // Without an image name there is no splash image; otherwise the large image URL fills two
        // slots and the thumbnail URL the third.
        if (DataUtils.isEmpty(getImage())) {
            image = null;
        } else {
            final String img = BestOfUtils.getNomineeLargeImgUrl(getImage()); // SplashImage          
            final String thumbnailImg = BestOfUtils.getThumbnailImgUrl(getImage());
            image = BarzImage.fromData(img, img, thumbnailImg);
        }        
            
        return image;
    }

    /**
     * Uses the typed get, so a non-String "type" value yields false instead of a
     * ClassCastException; the other is* checks below work the same way.
     */
    public boolean isTeam() {
        return "Team".equalsIgnoreCase(get("type", String.class));
    }

    public boolean isGame() {
        return "Game".equalsIgnoreCase(get("type", String.class));
    }

    public boolean isLoyaltyCard() {
        return "LoyaltyCard".equalsIgnoreCase(get("type", String.class));
    }

    public boolean isLink() {
        return "Link".equalsIgnoreCase(get("type", String.class));
    }

    public boolean isLocation() {
        return "Location".equalsIgnoreCase(get("type", String.class));
    }
    
    /**
     * Matching ignores case, "Package" maps to MANIFEST, and every other value, including null,
     * falls through to NOMINEE; for example "deal" gives DEAL and "Restaurant" gives NOMINEE.
     */
    @Override
    public BarzDataType getType() {
        final String type = get("type");
        
        final BarzDataType result;
        
        if ("Campaign".equalsIgnoreCase(type)) {
            result = BarzDataType.CAMPAIGN;
        } else if ("Category".equalsIgnoreCase(type)) {
            result = BarzDataType.CATEGORY;
        } else if ("Location".equalsIgnoreCase(type)) {
            result = BarzDataType.LOCATION;
        } else if ("Event".equalsIgnoreCase(type)) {
            result = BarzDataType.EVENT;
        } else if ("Deal".equalsIgnoreCase(type)) {
            result = BarzDataType.DEAL;
        } else if ("Feature".equalsIgnoreCase(type)) {
            result = BarzDataType.FEATURE;
        } else if ("Package".equalsIgnoreCase(type)) {
            result = BarzDataType.MANIFEST;
        } else if ("Game".equalsIgnoreCase(type)) {
            result = BarzDataType.GAME;
        } else if ("Team".equalsIgnoreCase(type)) {
            result = BarzDataType.TEAM;
        } else if ("LoyaltyCard".equalsIgnoreCase(type)) {
            result = BarzDataType.LOYALTYCARD;
        }  else if ("Link".equalsIgnoreCase(type)) {
            result = BarzDataType.LINK;
        } else if ("Webform".equalsIgnoreCase(type)) {
            result = BarzDataType.WEBFORM;
        } else if ("Submission".equalsIgnoreCase(type)) {
            result = BarzDataType.SUBMISSION;
        } else {
            result = BarzDataType.NOMINEE;
        }
        
        return result;
    }
    
    @Override
    public List<BarzImage> getImages() {
        final List<BarzImage> images = J.newArrayList();
        final String secondary = get("images");
        
        if (DataUtils.notEmpty(secondary)) {
            // Pipe-separated image names; "| " is collapsed first so a space after a pipe does not
            // become part of the next name, and "a.jpg| b.jpg|c.jpg" gives three images.
            List<String> gallery = Arrays.asList(secondary.replace("| ", "|").split("\\|"));
            
            for (String galleryImage : gallery) {
                final String img = BestOfUtils.getNomineeImageUrl(galleryImage);
                final BarzImage bimg = BarzImage.fromData(BestOfUtils.getGalleryImageUrl(galleryImage), img, img);
                
                images.add(bimg);
            }
            
            return images;
        }
        
        return images;
    }

    /**
     * The time passed in is discarded; getTriggeredAt reports 0 for these nodes.
     */
    @Override
    public void setTriggeredAt(long time) {
    }

    @Override
    public void setStamped() {
        // One timestamp goes both into mData and to BestOfDB.setLastStamped, so the in-memory
        // value and the stored value match.
        final long now = new Date().getTime();

        setData("stamped_at", now);
        
        BestOfDB.INSTANCE.setLastStamped(this, now);
    }
    
    @Override
    public long getTriggeredAt() {
        return 0;
    }

    @Override
    public int getDownloads() {
        return 0;
    }

    @Override
    public long getExpirationDate() {
        return 0;
    }
    
    @Override 
    public String getLinked(final BarzDataType type) {
        return null;
    }

    @Override
    public void setLinked(final BarzDataType type, final String linked) {
    }
    
    public long getReportingPeriodStart() {
        // The reporting, voting and nomination period getters all read nullable Long columns and
        // report 0 when a value is missing.
        Long start = this.<Long>get("reporting_start");
        return start == null ? 0 : start;
    }
    
    public long getReportingPeriodEnd() {
        Long end = this.<Long>get("reporting_end");
        return end == null ? 0 : end;
    }
    
    public long getVotingPeriodEnd() {
        Long end = this.<Long>get("voting_end");
        return end == null ? 0 : end;
    }

    public long getVotingPeriodStart() {
        Long start = this.<Long>get("voting_start");
        return start == null ? 0 : start;
    }

    public long getNominationPeriodStart() {
        Long start = this.<Long>get("nomination_start");
        return start == null ? 0 : start;
    }
    
    public long getNominationPeriodEnd() {
        final Long end = this.<Long>get("nomination_end");
        return end == null ? 0 : end;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only mData is written, so a node rebuilt through CREATOR has its columns but none of the
	 * public fields, tags, votes or related buttons.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeMap( mData );
	}
	
	/**
	 * Rebuilds a node from the single map that writeToParcel wrote.
	 */
	private static BarzDrupalNode fromParcel( Parcel in ) {
		final BarzDrupalNode b = new BarzDrupalNode();

		b.mData = in.readHashMap( BarzDrupalNode.class.getClass().getClassLoader() );
		
		return b;
	}

    public static final Parcelable.Creator<BarzDrupalNode> CREATOR = new Parcelable.Creator<BarzDrupalNode>() {

        @Override
        public BarzDrupalNode createFromParcel( Parcel in ) {
            return BarzDrupalNode.fromParcel(in);
        }

        @Override
        public BarzDrupalNode[] newArray( int size ) {
            return new BarzDrupalNode[size];
        }
    };

    /**
     * Parses pipe-separated nomination ids: "12|7" gives [12, 7] and a missing or empty value
     * gives an empty array, while a non-numeric piece throws NumberFormatException.
     */
    public int[] getNominationsIds() {
        final String nominations = get("nominations");
        final int[] ids;
        
        if (DataUtils.notEmpty(nominations)) {
            final String[] split = nominations.split("\\|");
            final int size = split.length;
            
            ids = new int[size];
            
            for (int i = 0; i < size; i++) {
                ids[i] = Integer.parseInt(split[i]);
            }
        } else {
            ids = new int[0];
        }
        
        return ids;
    }
    
    public String getCleanBody() {
        return get("clean_body");
    }

    /**
     * Matches only Event and Deal in any case, which is narrower than isOccurable: that check
     * looks at parsed times, not at the type.
     */
    public boolean isTimed() {
        final String type = get("type");

        return "Event".equalsIgnoreCase(type) || "Deal".equalsIgnoreCase(type);
    }
    
    /**
     * Game nodes use "one_time_start" directly. Others parse the text before " to " in "time" with
     * FeedFetcher.dateFromString and cache the millis; for "A to B" only A is parsed. A missing or
     * unparseable time gives 0 and caches nothing, so the parse is retried on the next call.
     */
    @Override
    public long getStartDateTime() {
        // The shared static lock keeps this read-then-cache step from overlapping with setTime
        // clearing the cache or with getEndDateTime on any node.
        synchronized(lock) {
            final long result;

            if ( RestStatic.BarzDataType.GAME == getType() ){
                result = getOnetimeStart();

            } else {

                final Long cached = (Long) mCache.get("getStartDateTime");

                if (cached != null) {
                    L.p("cached value of getStartDateTime is " + cached + " so we'll return that!");
                    result = cached;
                } else {
                    final String time = this.<String> get("time");

                    if (DataUtils.notEmpty(time)) {
                        final String start = time.split(" to ")[0];
                        final Date date = FeedFetcher.dateFromString(start);

                        L.p("BBB Deal/Event Node START datetime is: " + start + " (" + date + ")" 
                                        + "\nBBB thread:" + Thread.currentThread().getName());
                        L.p("node: " + getTitle());
                        
                        if (date != null) {
                            result = date.getTime();
                            
                            mCache.put("getStartDateTime", result);
                        } else {
                            result = 0;
                        }
                    } else {
                        result = 0;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Takes the part after " to " when the text splits into exactly two pieces and otherwise the
     * first piece, so a single time such as "A" gives the same start and end. The method holds
     * this node's monitor and then the static lock.
     */
    @Override
    public synchronized long getEndDateTime() {
        synchronized(lock) {
            final long result;
            
            if (RestStatic.BarzDataType.GAME == getType()) {
                result = getOnetimeEnd();
                
            } else {
                
                final Long cached = (Long) mCache.get("getEndDateTime");
                
                if (cached != null) {
                    result = cached;
                } else {
                    final String time = this.<String> get("time");
                    
                    if (DataUtils.notEmpty(time)) {
                        final String[] times = time.split(" to ");
                        final String end;
                        
                        if (times.length == 2) {
                            end = times[1];
                        } else {
                            end = times[0];
                        }
                        
                        final Date date = FeedFetcher.dateFromString(end);
                        
                        L.p("BBB Deal/Event Node END datetime is: " + end + " (" + date + ")\n "
                                + "BBBthread:" + Thread.currentThread().getName());
                        L.p("node: " + getTitle());
                        
                        if (date != null) {
                            result = date.getTime();
                            
                            mCache.put("getEndDateTime", result);
                        } else {
                            result = 0;
                        }
                    } else {
                        result = 0;
                    }
                }
            }
            
            return result;
        }
    }
    
    /**
     * Converts "last_update_date" to text and parses it as a long, so a stored Long and a numeric
     * string both work; the value must be non-null before toString is called.
     */
    public long getLastUpdatedDate() {
        final String lastUpdatedDate = get("last_update_date").toString();
        
        if (DataUtils.notEmpty(lastUpdatedDate)) {
            
            L.p("node: " + this.getTitle());
            L.p("last Updated Date: " + lastUpdatedDate);
            
            if (lastUpdatedDate != null) {
                return Long.parseLong(lastUpdatedDate);
            }
        }
        
        return 0;
    }

    public String getCost() {
       return get("price");
    }
    
    public String getHomeScore() {
        return get("home_score");
    }
    
    public String getVisitorScore() {
        return get("visitor_score");
    }

    /**
     * Holds up to two entries, home before visitor, and skips sides whose overtime text is empty.
     */
    public List<String> getOvertimes() {
        List<String> overtimes = J.newArrayList();
        String home = get("home_overtime");
        
        if (DataUtils.notEmpty(home)) {
            overtimes.add(home);
        }
        
        String visitor = get("visitor_overtime");
        
        if (DataUtils.notEmpty(visitor)) {
            overtimes.add(visitor);
        }
     
        return overtimes;
    }

    /**
     * Maps a sport name, ignoring case, to its number of score columns, such as "hockey" to 3 or
     * "baseball" to 9; empty or unlisted names give 0, which leaves padding to the players' own
     * counts.
     */
    private int getGamePeriodsByType(String gameType ) {

        int numCols = 0;
        if( L.debug){
            L.p("Game Type to Num ==> "+gameType);
        }

        if (DataUtils.notEmpty(gameType)){

            if ("football".equalsIgnoreCase(gameType)) {
                numCols = 4;
            } else if ( "soccer".equalsIgnoreCase(gameType)){
                numCols = 2;
            } else if ( "Basketball".equalsIgnoreCase(gameType)){
                numCols = 4;
            } else if ( "Baseball".equalsIgnoreCase(gameType)){
                numCols = 9;
            } else if ( "Hockey".equalsIgnoreCase(gameType)){
                numCols = 3;
            } else if ( "Softball".equalsIgnoreCase(gameType)){
                numCols = 9;
            } else if ( "Volleyball".equalsIgnoreCase(gameType)){
                numCols = 0;
            } else if ( "Field Hockey".equalsIgnoreCase(gameType)){
                numCols = 2;
            } else if ( "Cheeer".equalsIgnoreCase(gameType)){
                numCols = 0;
            } else if ( "Cross Country".equalsIgnoreCase(gameType)){
                numCols = 0;
            } else if ( "Equestrian".equalsIgnoreCase(gameType)){
                numCols = 0;
            } else if ( "Golf".equalsIgnoreCase(gameType)){
                numCols = 0;
            } else if ( "Sailing".equalsIgnoreCase(gameType)){
                numCols = 0;
            } else if ( "Tennis".equalsIgnoreCase(gameType)){
                numCols = 0;
            } else if ( "Track & Field".equalsIgnoreCase(gameType)){
                numCols = 0;
            } else if ( "Water Polo".equalsIgnoreCase(gameType)){
                numCols = 4;
            }
        }
        return numCols;
    }

    /**
     * Builds the score grid as all home periods followed by all visitor periods, padding with "-".
     * When the two counts differ or fall short of the sport's period count, both halves are padded
     * to the largest of the home count, the visitor count and the sport's period count. Home
     * "1|2|3" and visitor "4" in football give 1,2,3,-,4,-,-,-.
     */
    public List<String> getPeriods() {
        List<String> periods = J.newArrayList();
        String home = get("home_periods");
        int homePeriodCount = 0 ;
        int visitorPeriodCount = 0 ;

        // Replacing null with "" lets the padding branch split home without a null check; visitor
        // gets the same treatment below.
        if ( home == null ){
            home = "";
        }

        if (DataUtils.notEmpty(home)) {
            String[] strs = home.split("\\|");
            homePeriodCount = strs.length;
        }
        
        String visitor = get("visitor_periods");
        if (DataUtils.notEmpty(visitor)) {
            String[] strs = visitor.split("\\|");
            visitorPeriodCount = strs.length;
        }

        if ( visitor == null ){
            visitor = "";
        }

        if( L.debug){
            L.p("Periods lengths: " + homePeriodCount + ", " + visitorPeriodCount + ". Home: " + home + ". Visitor: "+ visitor);
        }

        String gameType = getGameType();

        int numCols = getGamePeriodsByType(gameType);


        // Taken when the two sides differ in length or the home side has fewer periods than the
        // sport expects; for hockey with no scores both counts are 0, size becomes 3 and the
        // result is six dashes.
        if (homePeriodCount != visitorPeriodCount || homePeriodCount < numCols) {

            int size = Math.max(homePeriodCount, visitorPeriodCount);
            size = Math.max(size, numCols);

            L.p("Not equal: " + homePeriodCount + ", " + visitorPeriodCount + ", " + numCols);

            String[] h = home.split("\\|");
            String[] v = visitor.split("\\|");
            for (int i = 0; i < size; i++) {
                if( i < homePeriodCount ){
                    periods.add(h[i]);
                }else{
                    periods.add("-");
                }
            }
            for (int i = 0; i < size; i++) {
                if( i < visitorPeriodCount ){
                    periods.add(v[i]);
                }else{
                    periods.add("-");
                }
            }
            return periods;
        }

        // Reached only when both sides have the same count and meet the sport's minimum, so the
        // periods are returned unpadded, home first.
        if (DataUtils.notEmpty(home) && DataUtils.notEmpty(visitor)) {
            String[] h = home.split("\\|");
            for (String s : h) {
                periods.add(s);
            }
            String[] v = visitor.split("\\|");
            for (String s : v) {
                periods.add(s);
            }

            return periods;
        }

        // Reached only when neither side has periods and the sport count is 0, because any other
        // case returns above; numCols * 2 is therefore 0 and the fallback of eight dashes applies.
        int to = numCols * 2;
        if (to <= 0) {
            to = 8;
        }

        if (L.debug) {
           L.p("Number of columns: " + to);
        }
        for (int i = 0; i < to; i++) {
            periods.add("-");
        }

        return periods;
    }

    /**
     * A setting of -1 keeps every node active. Otherwise the node needs a parsed end time no older
     * than the configured number of days; for example, with 3 days an end four days ago gives
     * false, and so does an end of 0.
     */
    public boolean isActiveNodeAccordingOccurablePastDays() {
        long occurablePastDays = BarzSettings.INSTANCE.getOccurablePastDays();
        long dateOccurablePastDayToMillis = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * occurablePastDays;
        
        if (occurablePastDays != -1) {
            long endDate = getEndDateTime();
            
            if (dateOccurablePastDayToMillis > endDate || endDate == 0) {
                return false;
            }
        }
        
        return true;
    }

    public long getOnetimeStart() {
        Long start = this.<Long>get("one_time_start");
        return start == null ? 0 : start;
    }

    public long getOnetimeEnd() {
        Long end = this.<Long>get("one_time_end");
        return end == null ? 0 : end;
    }

    public String getFormattedOnetimeStart(){
        Long start = this.<Long>get("one_time_start");
        return start == null ? "" : DataUtils.formatDate(start);
    }

    public boolean gameHasWinner() {
        boolean result = false;
        
        try {
            // Any exception from the lookup is swallowed and reported as no winner.
            result = DataUtils.notEmpty(get("winner", String.class));
        } catch (Exception e) {}
        
        return result;
    }

    /**
     * Uses a half-open window: ongoing from the start millisecond up to but not including the end;
     * a game without "one_time_end" has end 0 and is never ongoing.
     */
    public boolean isOngoingGame() {
        long onetimeStart = getOnetimeStart();
        long onetimeEnd = getOnetimeEnd();
        long now = System.currentTimeMillis();

        return onetimeStart <= now && now < onetimeEnd;
    }

    /**
     * A missing end reads as 0, so such a game always counts as past.
     */
    public boolean isPastGame() {

        long onetimeEnd = getOnetimeEnd();
         long now = System.currentTimeMillis();
         
         return now > onetimeEnd;
    }

    public String getRelationShips(){
        return get("relationships");
    }

    public String getWinner() {
        return get("winner");
    }

    public String getHomeOvertime() {
        return get("home_overtime");
    }

    public String getVisitorOvertime(){
        return get("visitor_overtime");
    }

    /**
     * Only null counts as absent here, whereas getOvertimes also skips empty strings, so an empty
     * overtime value makes this true while getOvertimes leaves it out.
     */
    public boolean hasOvertime() {
        return getHomeOvertime() != null || getVisitorOvertime() != null;
    }

    public String getVisitorPeriods() {
        return get("visitor_periods");
    }

    public String getGameType() {
        return get("game_type");
    }

    public String getHomePeriods() {
        return get("home_periods");
    }

    public String getContents() {
        String conts = get("contents");
        // Turns pipe separators into commas and returns "" rather than null when empty; getParents
        // does the same for "parents".
        return DataUtils.isEmpty(conts) ? ""  : conts.replace( "|", "," );
    }
    
    public boolean hasNominations() {
        String nominations = get("nominations");
        
        return DataUtils.notEmpty(nominations);
    }
    
    public int getHomeTeamId() {
        // A missing team id reads as 0; getVisitingTeamId follows the same rule.
        Integer homeTeamId = get("home_team");
        
        return homeTeamId == null ? 0 : homeTeamId;
    }
    
    public int getVisitingTeamId() {
        Integer visitingTeamId = get("visiting_team");
        
        return visitingTeamId == null ? 0 : visitingTeamId;
    }
    
    @Override
    public boolean isCoupon() {
        // Any value of 0 or more marks a coupon; the column must be present because the comparison
        // unboxes it.
        Integer reuse = get("days_between_reuse");
        
        return reuse >= 0;
    }
    
    @Override
    public int getCouponReuse() {
        return (int) get("days_between_reuse");
    }
    
    @Override
    public String getPasscode() {
        return get("passport_access_code");
    }
    
    public String getParents() {
        String parents = get("parents");
        return DataUtils.isEmpty(parents) ? ""  : parents.replace( "|", "," );
    }
    
    @Override
    public Object getTag() {
        return null;
    }

    public boolean isSticky() {
        final Integer i = get("sticky");
        
        // Only the value 1 counts as sticky; null and other values give false, and
        // shouldIncludeSuggestedOption uses the same rule.
        return i != null && 1 == i;
    }

    public String getRawTime() {
        return get("time");
    }

    /**
     * Copies the listed fields and new maps holding the same votes and mData entries, so stored
     * values are shared but adding or removing keys on one node does not touch the other. The copy
     * starts with an empty cache, so its times are parsed again.
     */
    public BarzDrupalNode copy() {
        final BarzDrupalNode node = new BarzDrupalNode();
     
        node.localVotingStatus = localVotingStatus;
        node.localVotingTimestamp = localVotingTimestamp;
        node.nominationId = nominationId;
        node.placeOfNomineeInContest = placeOfNomineeInContest;
        node.votingValue = votingValue;
        node.totalVotingSum = totalVotingSum;
        node.homeTeamTitle = homeTeamTitle;
        node.visitingTeamTitle = visitingTeamTitle;
        node.homeImage = homeImage;
        node.visitorImage = visitorImage;
        node.votes = J.newHashMap();
        node.votes.putAll(votes);
        node.categoryChildren = categoryChildren;
        node.mData = J.newHashMap();
        node.mData.putAll(mData);
        
        return node;
    }


    /**
     * Clears the whole cache under the shared lock so the next start or end request re-parses the
     * new text.
     */
    public void setTime(final String occuring) {
        setData("time", occuring);
        synchronized (lock) {
            mCache.clear();
        }
    }

    public boolean hasTag(final String key) {
        return getTag(key) != null;
    }
    
    /**
     * Unlike get(key, type), a mismatched type throws ClassCastException from clazz.cast; a
     * missing key gives null.
     */
    public <T> T getTag(final String key, final Class<T> clazz) {
        final Object o = tags.get(key);
        
        return clazz.cast(o);
    }
    
    @SuppressWarnings("unchecked")
    public <T> T getTag(final String key) {
        return (T) tags.get(key);
    }
    
    public void setTag(final String key, final Object tag) {
        tags.put(key, tag);
    }

    /**
     * Both times must be positive, so a node whose time text is missing or unparseable is treated
     * as untimed by triggersAt.
     */
    public boolean isOccurable() {
        return getStartDateTime() > 0 && getEndDateTime() > 0;
    }

    public boolean shouldIncludeSuggestedOption() {
        final Integer i = get("include_suggested_order");
        
        return i != null && 1 == i;
    }

    public String getSortOrderWithHint() {
        final String sortOrder = get("sort_order");

        // Adds "(default)" when the value comes from BarzSettings and "(category)" when the node
        // names its own sort order.
        return sortOrder == null ? BarzSettings.INSTANCE.getCategoriesDefaultSortOrder() + " (default) " : BarzDB.SortType.fromString(sortOrder) + " (category) ";
    }

    /**
     * With nullOk true a missing "sort_order" gives null; with false the settings default is used,
     * as in getSortOrder().
     */
    public BarzDB.SortType getSortOrder(boolean nullOk) {
        final BarzDB.SortType sortOrder;
        
        if (!nullOk) {
            sortOrder = getSortOrder();
        } else {
            final String sortOrderName = get("sort_order");
            sortOrder = sortOrderName == null ? null : BarzDB.SortType.fromString(sortOrderName);
        }
        
        return sortOrder;
    }
    
    public BarzDB.SortType getSortOrder() {
        final String sortOrder = get("sort_order");
        
        return sortOrder == null ? BarzSettings.INSTANCE.getCategoriesDefaultSortOrder() : BarzDB.SortType.fromString(sortOrder);
    }

    public void setFollow(final int fol) {
        setData("following", fol);
    }

    public int getFollow() {
        return (Integer) get("following");
    }

    /**
     * Matches equals, which also compares only nids.
     */
    @Override
    public int hashCode() {
        return getNid();
    }

    public int getSport() {
        return (Integer) get("sport");
    }

    public int getSportMinimumPeriods() {
        return (Integer) get("minimum_periods");
    }

    public long getPostDate() {
        // Unboxes, so hasPostDate also requires "post_date" to be present.
        return (Long) get("post_date");
    }
    
    public boolean hasPostDate() {
        return getPostDate() > 0l;
    }
    
    /**
     * Sorts by result in descending order, so results 9 and 5 place the 9 node first; null nodes
     * sort before non-null ones.
     */
    public static Comparator<BarzDrupalNode> votingComparator = new Comparator<BarzDrupalNode>() {
        @Override
        public int compare(BarzDrupalNode lhs, BarzDrupalNode rhs) {
            int result;
            
            if (lhs == null && rhs == null) {
                result = 0;
            } else if (lhs == null) {
                result = -1;
            } else if (rhs == null) {
                result = 1;
            } else {
                result = Float.compare(rhs.getResult(), lhs.getResult());
            }
            
            return result;
        }
    };
    
    /**
     * Compares names ignoring case; a node with an empty name sorts after one with a name, and two
     * empty names compare equal. Both nodes must be non-null.
     */
    public static Comparator<BarzDrupalNode> azComparator = new Comparator<BarzDrupalNode>() {
        @Override
        public int compare(BarzDrupalNode lhs, BarzDrupalNode rhs) {
            return DataUtils.notEmpty(lhs.getName()) ? lhs.getName().compareToIgnoreCase(rhs.getName()) : DataUtils.notEmpty(rhs.getName()) ? 1 : 0;
        }
    };

}
