/*
 * Integer codes used as message identifiers: negative values mean success, 1000 means failure,
 * 8000 to 8010 report finished background work, and 9900001 and 9900002 report form results.
 */
package com.alnenor.droid.data;

public class Messages
{

	public static final int MSG_GENERIC_SUCCESS = -1, MSG_GENERIC_SUCCESS_NO_FORM = -2, MSG_GENERIC_FAILURE = 1000, MSG_DELETION_COMPLETE = 8000, MSG_DOWNLOAD_COMPLETE = 8001,
			MSG_GENERIC_BEST_OF_WORKER_RESULT = 8002, MSG_NOMINEE_DATA = 8003, MSG_GPS_DAEMON_RESULT = 8004, MSG_APP_DUMP_COMPLETE = 8005, MSG_GOT_RELATIONS = 8006,
			MSG_BITMAP = 8007, MSG_PASSPORT_ITEMS = 8008, MSG_APP_DUMP_FAILED = 8009, MSG_VOTING_RESULT = 8010, MSG_FORM_SUBMITTED = 9900001, MSG_FORM_FAILURE = 9900002;


	/**
	 * True only for four fixed codes, none of which is one of the constants above.
	 */
	public static boolean isSqlMessage( final int what )
	{
		return (what == 100001) || (what == 200002) || (what == 300000)
				|| (what == 300001);
	}

}
