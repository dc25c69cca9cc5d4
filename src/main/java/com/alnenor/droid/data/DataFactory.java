/*
 * Builds one Barz data object from a database Cursor. It picks the class from the requested data
 * type and hands the Cursor to that class's own fromCursor method, so the Cursor's position and
 * columns must suit that class.
 */
package com.alnenor.droid.data;

import android.database.Cursor;

import com.alnenor.droid.rest.RestStatic;

/**
 * A simple Factory Design Pattern for building BarzPlace's from generic Cursors ...
 * 
 * @see Interfaces.BarzPlace
 */
public class DataFactory
{

	public static Interfaces.BarzPlace fromCursor(final Cursor cursor, final RestStatic.BarzDataType type)
	{
		Interfaces.BarzPlace place = null;
		// A null Cursor, a null type or a Cursor with zero rows gives null, so callers must check
		// the result.
		if((cursor == null) || (type == null))
		{
			return place;
		}else if(cursor.getCount() == 0)
		{
			return place;
		}

		switch(type)
		{
			case LOCATION:
				place = BarzLocation.fromCursor(cursor);
				break;

			case EVENT:
				place = BarzEvent.fromCursor(cursor);
				break;

			case DEAL:
				place = BarzDeal.fromCursor(cursor);
				break;

			case FEATURE:
				place = BarzFeature.fromCursor(cursor);
				break;

			case MANIFEST:
				place = BarzManifest.fromCursor(cursor);
				break;

			// Only the five listed types are built; any other value of RestStatic.BarzDataType
			// also gives null.
			default:
				break;
		}
		return place;
	}
}
