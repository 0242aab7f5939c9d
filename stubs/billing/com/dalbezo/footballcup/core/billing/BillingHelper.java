/*
 * Stand-in for the store's billing service (see README). It takes no money and never
 * talks to a store: every purchase request is answered unpaid through the completed
 * handler, and there is nothing to restore. Only a test's own call may set a purchase
 * in latestPurchase.
 */
package com.dalbezo.footballcup.core.billing;

import android.content.Context;
import android.os.Handler;

public class BillingHelper {

	/** The outcome of the latest purchase request, null before any. */
	public static class Purchase {
		public C.PurchaseState purchaseState;

		public Purchase(C.PurchaseState purchaseState) {
			this.purchaseState = purchaseState;
		}

		public boolean isPurchased() {
			return purchaseState == C.PurchaseState.PURCHASED;
		}
	}

	public static Purchase latestPurchase;

	private static Handler readyHandler;
	private static Handler completedHandler;
	private static boolean ready;

	public static void setServiceReadyHandler(Handler handler) {
		readyHandler = handler;
	}

	public static void setCompletedHandler(Handler handler) {
		completedHandler = handler;
	}

	/** Called by BillingService once it has started. */
	static void serviceReady() {
		ready = true;
		if (readyHandler != null) readyHandler.sendEmptyMessage(0);
	}

	public static void stopService() {
		ready = false;
	}

	public static boolean isBillingSupported() {
		return ready;
	}

	/** No store keeps purchases here, so there is nothing to restore. */
	public static void restoreTransactionInformation(long nonce) {
	}

	/** Answers unpaid: the store's payment step is not rebuilt. */
	public static void requestPurchase(Context context, String itemId) {
		latestPurchase = new Purchase(C.PurchaseState.CANCELED);
		if (completedHandler != null) completedHandler.sendEmptyMessage(0);
	}
}
