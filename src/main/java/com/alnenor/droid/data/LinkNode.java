package com.alnenor.droid.data;

import android.content.Context;
import android.net.Uri;

import com.alnenor.droid.feedreader.FeedReader;
import com.alnenor.droid.rest.RestStatic;
import com.alnenor.droid.util.L;

/**
 * Handle a link for specific other node data
 */
public class LinkNode
{

	public static void show( final Context context, final String title )
	{

	}


	/**
	 * The link type picks how the internal and external URLs are used. Banner and interstitial
	 * keys from the internal URL are set on the page info before any branch runs.
	 */
	public static void show( final Context context, final BarzDrupalNode node )
	{
		if ( (context == null) || (node == null) ) { return; }
		final PageInfo pageInfo = new PageInfo( null, context, null );

		// Parge data...
		final String linkType = node.getLinkType();
		final String url_internal = node.getInternalUrl();
		final String url_external = node.getExternalUrl();

		Uri url_intern_uri = null;
		String url_intern_host = null;
		String ad_key = null;
		String interstitial_key = null;

		// Parse Uri's if necessary
		if ( url_internal != null )
		{
			url_intern_uri = Uri.parse( url_internal );
			final String url_intern_scheme = url_intern_uri.getScheme();
			url_intern_host = url_intern_uri.getHost();

			// Validate url
			if ( !"barz".equalsIgnoreCase( url_intern_scheme ) )
			{
				// A scheme other than barz ends the call, even for link types that only open the
				// external URL.
				L.p( "Internal URL's scheme is not 'barz'!" );
				return;
			}

			// Get ad and interstitial keys
			ad_key = url_intern_uri.getQueryParameter( "banner_key" );
			interstitial_key = url_intern_uri.getQueryParameter( "interstitial_key" );

			pageInfo.setBannerKey( ad_key );
			pageInfo.setInterstitialKey( interstitial_key );
		}

		/*
		 * Possible link types and how they're constructed (internal_url : external_url):
		 * "external url": the external URL is opened.
		 * Bar-Z URL:
		 *    - barz://url/<name>?urlname=<name> : the URL comes from the string resource <name>
		 *    - barz://url/external?urlname=external : the external URL is opened
		 * RSS Feeds:
		 *    - barz://rss/<name>?feedname=<feed url>
		 */

		if ( "Bar-Z URL".equalsIgnoreCase( linkType ) )
		{
			// The host is null when there is no internal URL. In that case the fallback below runs
			// with a null URL.
			if ( "url".equalsIgnoreCase( url_intern_host ) )
			{
				final String url_name = url_intern_uri.getQueryParameter( "urlname" );

				if ( DataUtils.notEmpty( url_name ) )
				{
					if ( "external".equalsIgnoreCase( url_name ) )
					{ // We should be using external URL
						PageInfo.parseAndStartLink( context, pageInfo, url_external );
					}else
					{ // Not external
						// We have to convert the url_name into it's URL from a string resource
						final int id = context.getResources().getIdentifier( url_name, "string", context.getPackageName() );
						// getIdentifier returns 0 when no string resource has this name, so
						// nothing is opened.
						if ( id == 0 )
						{ // Invalid ID
							L.p( "Could not find URL named " + url_name );
						}else
						{ // Valid ID
							final String url_translated = context.getString( id );
							if ( !DataUtils.isEmpty( url_translated ) )
							{ // Valid translated name
								PageInfo.parseAndStartLink( context, pageInfo, url_translated );
							}
						}
					}

				}else
				{ // Fall back on simply opening the URL
					PageInfo.parseAndStartLink( context, pageInfo, url_internal );
				}
			}else
			{ // Not a URL, fall back on default
				PageInfo.parseAndStartLink( context, pageInfo, url_internal );
			}

		}else if ( "RSS Feeds".equalsIgnoreCase( linkType ) )
		{
			// With any other host, an RSS link opens nothing.
			if ( "rss".equalsIgnoreCase( url_intern_host ) )
			{ // Handle opening another rss feed
				final String feed_name = url_intern_uri.getQueryParameter( "feedname" );
				String rss_url = null;

				// "external" takes the feed from the external URL. Any other value, including
				// null, is used as the feed URL itself.
				if ( "external".equalsIgnoreCase( feed_name ) )
				{
					rss_url = url_external;
				}else
				{
					rss_url = feed_name;
				}

				// Create startup with RSS URL
				final PageInfo.ScreenStartup rss_startup = PageInfo.ScreenStartup.fromPageInfo( pageInfo, RestStatic.BarzDataType.RSS, rss_url );
				rss_startup.rssUrl = rss_url;
				rss_startup.adKey = ad_key;
				rss_startup.interstitialKey = interstitial_key;

				FeedReader.start( context, rss_startup );
			}
		}else if ( "external url".equalsIgnoreCase( linkType ) )
		{
			PageInfo.parseAndStartLink( context, pageInfo, url_external );
		}else
		{ // Fallback, run URL if we can
			PageInfo.parseAndStartLink( context, pageInfo, url_internal );
		}
	}

}
