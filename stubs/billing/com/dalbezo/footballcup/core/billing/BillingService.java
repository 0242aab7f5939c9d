/*
 * Stand-in for the store's billing service (see README): once started it tells
 * BillingHelper that billing is ready. It never connects to a store.
 */
package com.dalbezo.footballcup.core.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BillingHelper.serviceReady();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
