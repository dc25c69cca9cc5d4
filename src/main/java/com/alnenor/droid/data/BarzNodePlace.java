/*
 * Adapts a BarzDrupalNode to the BarzPlace interface, so each concrete place type shares one
 * implementation. Every getter and setter forwards to the wrapped node, so a place holds no state
 * of its own. Parcelling writes only the node; a subclass's CREATOR reads it back through
 * BarzDrupalNode.CREATOR and wraps it again, so the parcel itself records no subclass.
 */
package com.alnenor.droid.data;

import android.location.Location;
import android.os.Parcel;

import com.alnenor.droid.rest.RestStatic;

import java.util.List;

/** A place read from a nodes row; every BarzPlace method answers from that row's node. */
abstract class BarzNodePlace implements Interfaces.BarzPlace {

    /**
     * Shared, not copied: changes made through the setters here are seen by anyone else holding
     * the same node.
     */
    protected final BarzDrupalNode node;

    /**
     * Package-private, so only place classes in this package can extend it.
     */
    BarzNodePlace(BarzDrupalNode node) {
        this.node = node;
    }

    /**
     * No file descriptors are written, so the flags are always 0.
     */
    @Override
    public int describeContents() { return 0; }
    /**
     * The layout is the node's own, which is why each subclass reads it with
     * BarzDrupalNode.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { node.writeToParcel(dest, flags); }

    @Override
    public String getName() { return node.getName(); }
    @Override
    public String getAddress() { return node.getAddress(); }
    @Override
    public String getExternalKey() { return node.getExternalKey(); }
    @Override
    public double getLat() { return node.getLat(); }
    @Override
    public double getLon() { return node.getLon(); }
    @Override
    public String getUUID() { return node.getUUID(); }
    @Override
    public String getSubname() { return node.getSubname(); }
    @Override
    public List<BarzImage> getImages() { return node.getImages(); }
    @Override
    public long getId() { return node.getId(); }
    @Override
    public String getParent() { return node.getParent(); }
    @Override
    public String getPhoneNumber() { return node.getPhoneNumber(); }
    @Override
    public String getDetailsUrl() { return node.getDetailsUrl(); }
    @Override
    public String getFacebookUrl() { return node.getFacebookUrl(); }
    @Override
    public String getTwitterName() { return node.getTwitterName(); }
    @Override
    public String getEmail() { return node.getEmail(); }
    @Override
    public String getDescription() { return node.getDescription(); }
    @Override
    public int getTriggerRadius() { return node.getTriggerRadius(); }
    @Override
    public boolean hasVideos() { return node.hasVideos(); }
    @Override
    public String getSplashPhotoUrl() { return node.getSplashPhotoUrl(); }
    @Override
    public BarzImage getSplashImage() { return node.getSplashImage(); }
    @Override
    public List<RelatedButton> getLinkedButtons() { return node.getLinkedButtons(); }
    @Override
    public String getLinked(RestStatic.BarzDataType type) { return node.getLinked(type); }
    @Override
    public boolean hasLinked() { return node.hasLinked(); }
    /**
     * Changes the wrapped node's link for that type.
     */
    @Override
    public void setLinked(RestStatic.BarzDataType type, String value) { node.setLinked(type, value); }
    @Override
    public String getTags() { return node.getTags(); }
    @Override
    public List<BarzAudio> getAudios() { return node.getAudios(); }
    @Override
    public boolean triggersAt(Location location) { return node.triggersAt(location); }
    @Override
    public long getTriggeredAt() { return node.getTriggeredAt(); }
    @Override
    public void setTriggeredAt(long time) { node.setTriggeredAt(time); }
    @Override
    public List<BarzVideo> getVideos() { return node.getVideos(); }
    @Override
    public long getExpirationDate() { return node.getExpirationDate(); }
    @Override
    public RestStatic.BarzDataType getType() { return node.getType(); }
    @Override
    public boolean canDoPassport() { return node.canDoPassport(); }
    @Override
    public boolean hasLocation() { return node.hasLocation(); }
    @Override
    public long getStartDateTime() { return node.getStartDateTime(); }
    @Override
    public long getEndDateTime() { return node.getEndDateTime(); }
    @Override
    public long getLastUpdateDate() { return node.getLastUpdateDate(); }
    @Override
    public boolean isCoupon() { return node.isCoupon(); }
    @Override
    public int getCouponReuse() { return node.getCouponReuse(); }
    @Override
    public String getPasscode() { return node.getPasscode(); }
    @Override
    public long getLastStampedTimestamp() { return node.getLastStampedTimestamp(); }
    /**
     * Records the stamp on the node itself, not on this wrapper.
     */
    @Override
    public void setStamped() { node.setStamped(); }
    @Override
    public boolean canFollow() { return node.canFollow(); }
    @Override
    public boolean isFollowing() { return node.isFollowing(); }
    @Override
    public int getListIndex() { return node.getListIndex(); }
    @Override
    public int getDownloads() { return node.getDownloads(); }}
