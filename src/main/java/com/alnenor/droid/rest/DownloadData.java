/*
 * Runs one asset download as a job. It fires a begun event, then for the ASSET type picks the
 * best-of or the older download routine by a settings flag, and fires a finished event only if the
 * job is still running afterwards.
 */
package com.alnenor.droid.rest;

import android.os.Handler;

import com.alnenor.droid.api.Flurry;
import com.alnenor.droid.data.BarzSettings;

public class DownloadData extends RestMethod {

	private Handler mHandler;
	private String mUrl;
	private String mParent;
	private RestStatic.BarzDataType mType;
	
	DownloadData(RestStatic.BarzDataType type, String url, String parent, Handler receiver) {
		mUrl = url;
		mHandler = receiver;
		mParent = parent;
		mType = type;
	}
	
	
	@Override
	public void run() {
		Flurry.INSTANCE.fireEvent(Flurry.FlurryEvent.barz_download_begun);
		switch (mType) {
		case ASSET:										
			if (BarzSettings.INSTANCE.isBestOf()) {
				RestDownload.startAssetDownload(mRunning, client, mHandler, mUrl);
			}
			else {
				RestDownload.startAssetDownloadOld(mRunning, client, mHandler, mUrl);
			}
			break;
		}			
		
		// The flag is read after the download returns, so a job stopped mid-download skips the
		// finished event.
		if (mRunning.get()) {
			Flurry.INSTANCE.fireEvent(Flurry.FlurryEvent.barz_download_finished);
		}
		
	}

}
