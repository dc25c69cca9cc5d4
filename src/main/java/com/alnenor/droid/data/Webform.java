package com.alnenor.droid.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.L;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens the webform page of a node.
 */
public class Webform
{

	/**
	 * The nid must be numeric. Otherwise Long.parseLong throws NumberFormatException.
	 */
	public static void show( final Context context, final String nid )
	{
		final BestOfDB bofDb = BestOfDB.INSTANCE;
		final BarzDrupalNode webform = bofDb.getNode( Long.parseLong( nid ) );
		show( context, webform );
	}


	public static void show( final Context context, final BarzDrupalNode node )
	{

		final Location location = getLastLocation( context );
		Webform.show( context, node, location );
	}


	/**
	 * Prefers the last GPS fix and falls back to the network provider only when GPS gives none.
	 * Returns null when neither has a fix.
	 */
	private static Location getLastLocation( final Context context )
	{
		Location lastLocation = null;
		final LocationManager locationManager = (LocationManager)context.getSystemService( Context.LOCATION_SERVICE );
		// Getting GPS status
		final boolean isGPSEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		if ( isGPSEnabled )
		{
			lastLocation = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		}
		// Get network location if gps was no dice
		if ( (lastLocation == null) && locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) )
		{
			lastLocation = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
		}
		return lastLocation;
	}


	public static void show( final Context context, final BarzDrupalNode node, final Location lastLocation )
	{
		if ( (context == null) || (node == null) ) { return; }

		final String base_url = node.getSharingUrl();

		// Puke if this url is empty
		if ( DataUtils.isEmpty( base_url ) )
		{
			L.p( "sharing URL is empty!" );
			return;
		}

		// Generate parts we need to inject a barzapp=webform argument in here
		final String authority = BarzApp.INSTANCE.getString( R.string.bestof_server );
		String webform_url = base_url;// Default is same url, replaced by one on the best-of server if it parses

		// Parse new URL we needed...
		try
		{
			final URI url = new URI( base_url );
			final String stub = url.getScheme() + "://";
			final String domain = url.getHost();
			final String remainder = base_url.substring( stub.length() + domain.length() );
			webform_url = authority + remainder;

		}catch ( final URISyntaxException e )
		{
			// On a parse failure the sharing URL is used unchanged.
			L.p( "Exception parsing sharing URL!" );
			e.printStackTrace();
		}

		// Starting parameter
		String starter = "?";
		// Uses "&" if the URL already has a query, so the appended parameters extend it rather
		// than starting a second one.
		if ( webform_url.contains( "?" ) )
		{
			starter = "&";
		}

		// Add defaults, regardless of location being avb/not
		if ( lastLocation == null )// Don't append location if null
		{
			// barzapp=webform is always appended. When a location exists, lat and lon come before
			// it.
			A.handleHtmlLink( context, webform_url + starter + "barzapp=webform", false, true );
		}else
		{// Get location
			final double lat = lastLocation.getLatitude();
			final double lon = lastLocation.getLongitude();
			A.handleHtmlLink( context, webform_url + starter + "lat=" + lat + "&" + "lon=" + lon + "&" + "barzapp=webform", false, true );
		}
	}

}
