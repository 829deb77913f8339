/*
 * A broadcast receiver that passes every broadcast it gets, ignoring the intent's contents, to
 * DownloadService.connectionChange. It does nothing until setDownloadService has attached a
 * service.
 */
package com.tencent.aegis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectionChangeReceiver.class
			.getSimpleName();

	private DownloadService service = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (this.service != null)
			this.service.connectionChange();
		
	}

	public void setDownloadService(DownloadService service) {
		this.service = service;
	}
}
