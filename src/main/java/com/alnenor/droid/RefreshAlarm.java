/*
 * Refreshes the stored data when the service is started. The work handed to BarzService.run
 * fetches nodes and campaigns, stops this start of the service, and returns the data status, which
 * BarzService.run pairs with MSG_APP_DUMP_COMPLETE.
 */
package com.alnenor.droid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.Messages;
import com.alnenor.droid.rest.BarzService;
import com.alnenor.droid.rest.GetBestOfData;

/** Started by the splash's daily alarm: brings the stored data up to date, then stops. */
public class RefreshAlarm extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        BarzService.run(Messages.MSG_APP_DUMP_COMPLETE, () -> {
            GetBestOfData.getNodesAndReturnCampaigns(false);
            // stopSelf(startId) stops the service only if no later start has arrived since, so an
            // overlapping start is not cut short.
            stopSelf(startId);
            return BestOfUtils.INSTANCE.getUptodataStatus();
        });
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
