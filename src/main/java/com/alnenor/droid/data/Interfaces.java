/*
 * Declares the contracts that Barz data objects and search callers implement. BarzPlace is the
 * common view of every item, and its reads, links, trigger state and stamping all come through it.
 * Because it extends Parcelable, any implementation can be written into a Parcel, for example to
 * travel inside an Intent or Bundle.
 */
package com.alnenor.droid.data;

import android.location.Location;
import android.os.Parcelable;

import com.alnenor.droid.rest.RestStatic;

import java.util.List;

/**
 * All the interfaces which define Barz data. BarzPlace covers <em>all</em> Barz data. {@link TimedBarzPlace}
 * exists for the BarzPlace's which have start and end times.
 * 
 * @see BarzPlace
 */
public class Interfaces
{

	public static interface BarzPlace extends Parcelable
	{

		public String getName();


		public String getAddress();


		public String getExternalKey();


		public double getLat();


		public double getLon();


		public String getUUID();


		public String getSubname();


		public List<BarzImage> getImages();


		public long getId();


		public String getParent();


		public String getPhoneNumber();


		public String getDetailsUrl();


		public String getFacebookUrl();


		public String getTwitterName();


		public String getEmail();


		public String getDescription();


		public int getTriggerRadius();


		public boolean hasVideos();


		public String getSplashPhotoUrl();


		public BarzImage getSplashImage();


		public List<RelatedButton> getLinkedButtons();


		/**
		 * Links to other items are looked up by data type; setLinked below writes the value this
		 * returns for the same type.
		 */
		public String getLinked( final RestStatic.BarzDataType type );


		public boolean hasLinked();


		public void setLinked( final RestStatic.BarzDataType type, final String value );


		public String getTags();


		public List<BarzAudio> getAudios();


		/**
		 * Goes with getTriggerRadius and the stored coordinates; setTriggeredAt and getTriggeredAt
		 * keep when a trigger last happened.
		 */
		public boolean triggersAt( final Location location );


		public long getTriggeredAt();


		public void setTriggeredAt( long time );


		public List<BarzVideo> getVideos();


		public long getExpirationDate();


		public RestStatic.BarzDataType getType();


		public boolean canDoPassport();


		public boolean hasLocation();


		public long getStartDateTime();


		public long getEndDateTime();


		public long getLastUpdateDate();


		public boolean isCoupon();


		public int getCouponReuse();


		public String getPasscode();


		public long getLastStampedTimestamp();


		/**
		 * Takes no time argument, so the implementation picks the time that
		 * getLastStampedTimestamp later reports.
		 */
		public void setStamped();


		boolean canFollow();


		boolean isFollowing();


		int getListIndex();


		int getDownloads();
	}

	/**
	 * Both methods are already declared in BarzPlace, so this subtype adds no members and serves
	 * only to mark timed items by type.
	 */
	public static interface TimedBarzPlace extends BarzPlace
	{

		public long getStartDateTime();


		public long getEndDateTime();
	}

	/**
	 * A callback with one method and no arguments, run when a search is to begin.
	 */
	public interface OnStartSearch
	{

		void onSearch();
	}
}
