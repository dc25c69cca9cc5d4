/*
 * Builds a button that stands for a group of related items of one data type. The ids come from a
 * delimited string of numbers. The title and the count text come from the app's resources, and
 * buttons sort by title.
 */
package com.alnenor.droid.data;

import android.content.res.Resources;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.rest.RestStatic;
import com.alnenor.droid.util.L;

import java.util.Arrays;

public class RelatedButton implements Comparable<RelatedButton>
{

	public RestStatic.BarzDataType type;
	/**
	 * Starts as an empty array, so toString and the count work even when no ids are parsed.
	 */
	public int[] ids = new int[0];
	public long categoryId;
	public String text;
	public String title;


	private RelatedButton( final RestStatic.BarzDataType type )
	{
		this.type = type;
	}


	public void setCategoryId( final long catId )
	{
		this.categoryId = catId;
	}


	public String getText()
	{
		return null;
	}


	public String toString()
	{
		return "Related Button for " + this.type + ", title: " + this.title + ", ids: " + Arrays.toString(this.ids);
	}


	public void setText( final String text )
	{
		this.text = text;
	}


	/* From Data */
	public static RelatedButton fromData( final RestStatic.BarzDataType type, final String ids )
	{
		RelatedButton button = new RelatedButton( type );

		button.type = type;

		// When DataUtils.isEmpty reports the string empty, the button is dropped and the method
		// returns null.
		if ( DataUtils.isEmpty( ids ) )
		{
			button = null;
		}else
		{

			L.p( "Creating related button for: " + ids + "( " + type + " )" );

			// Brackets are removed and pipes become commas, so both separators split alike; for
			// example "[12|7,3]" becomes "12,7,3" and then the pieces "12", "7" and "3".
			final String cleaned = ids.replace( "[", "" ).replace( "]", "" ).replace( "|", "," );

			final String[] idSplits = cleaned.split( "," );
			L.p( "Split " + cleaned + " into " + idSplits.length + " pieces." );

			// A string of only brackets, such as "[]", cleans to an empty string and gives null.
			if ( DataUtils.notEmpty( cleaned ) )
			{

				// Get the IDs
				if ( idSplits.length > 0 )
				{
					// The index moves past every piece, so a blank piece leaves 0 in its slot:
					// "1,,2" gives [1, 0, 2]. String.split drops trailing empty pieces, so "1,2,"
					// gives only two ids. A piece that is not a plain integer, such as " 3", makes
					// Integer.parseInt throw.
					int i = 0;
					button.ids = new int[idSplits.length];
					for ( String intStr : idSplits )
					{
						// It's possible to get empty values
						if ( DataUtils.notEmpty( intStr ) )
						{
							button.ids[i] = Integer.parseInt( intStr );
						}
						i++;
					}
				}

				// The count includes any 0 entries from blank pieces. It is passed both as the
				// plural selector and as the format argument, so three ids pick the plural form
				// and show the number 3.
				final int num = button.ids.length;
				L.p( "Gotten button IDS: " + button.ids.length );
				// Needs BarzApp.INSTANCE to be set before any button is built.
				final Resources res = BarzApp.INSTANCE.getResources();
				// Title and text depend on the type; a non-empty title resource overrides the default title.
				button.title = DataUtils.capitalizeFirst( type.getFrontendName() );
				// For any type not listed below, the title stays the capitalized frontend name and
				// text is left unset.
				switch ( type )
				{
					// --- Related Locations ---
					case LOCATION:
						final String relatedLocationTitle = res.getString( R.string.related_title_override_location );
						if ( DataUtils.isNotEmpty( relatedLocationTitle ) )
						{
							button.title = relatedLocationTitle;
						}
						button.text = res.getQuantityString( R.plurals.related_locations_format_long, num, num );
						break;
					// --- Related Events ---
					case EVENT:
						final String relatedEventTitle = res.getString( R.string.related_title_override_event );
						if ( DataUtils.isNotEmpty( relatedEventTitle ) )
						{
							button.title = relatedEventTitle;
						}
						button.text = res.getQuantityString( R.plurals.related_events_format_long, num, num );
						break;
					// --- Related Deals ---
					case DEAL:
						final String relatedDealTitle = res.getString( R.string.related_title_override_deal );
						if ( DataUtils.isNotEmpty( relatedDealTitle ) )
						{
							button.title = relatedDealTitle;
						}
						button.text = res.getQuantityString( R.plurals.related_deals_format_long, num, num );
						break;
					// --- Related Features ---
					case FEATURE:
						final String relatedFeatureTitle = res.getString( R.string.related_title_override_feature );
						if ( DataUtils.isNotEmpty( relatedFeatureTitle ) )
						{
							button.title = relatedFeatureTitle;
						}
						button.text = res.getQuantityString( R.plurals.related_features_format_long, num, num );
						break;
					// --- Related Manifests ---
					case MANIFEST:
						final String relatedManifestTitle = res.getString( R.string.related_title_override_manifest );
						if ( DataUtils.isNotEmpty( relatedManifestTitle ) )
						{
							button.title = relatedManifestTitle;
						}
						button.text = res.getQuantityString( R.plurals.related_manifests_format_long, num, num );
						break;
					// --- Related Games ---
					case GAME:
						final String relatedGameTitle = res.getString( R.string.related_title_override_game );
						if ( DataUtils.isNotEmpty( relatedGameTitle ) )
						{
							button.title = relatedGameTitle;
						}
						button.text = res.getQuantityString( R.plurals.related_games_format_long, num, num );
						break;
					// --- Other types ---
					default:
						break;
				}
			}else
			{
				return null;
			}
		}
		return button;
	}


	/**
	 * A button whose title is null always reports itself smaller, so it sorts first. A null
	 * argument gives 1; otherwise titles compare as Strings.
	 */
	@Override
	public int compareTo( final RelatedButton another )
	{
		if ( this.title == null )
		{
			return -1;
		}else if ( (another != null) && (another instanceof RelatedButton) )
		{
			return this.title.compareTo( another.title );
		}
		return 1;
	}
}
