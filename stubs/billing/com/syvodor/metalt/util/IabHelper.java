// Stand-in for the app store's billing helper (the billing service can't be had here). It
// answers unpaid: every purchase fails, unless a test has called pagarSiguienteCompra() first,
// which makes the next purchase, and only that one, report paid for the sku asked for.
package com.syvodor.metalt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	static boolean siguientePagada = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: the next purchase is reported paid. */
	public static void pagarSiguienteCompra() {
		siguientePagada = true;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!siguientePagada) {
			listener.onIabPurchaseFinished(new IabResult(false, "Purchase not paid."), null);
			return;
		}
		siguientePagada = false;
		listener.onIabPurchaseFinished(new IabResult(true, "Purchase paid."), new Purchase(sku));
	}

	/**
	 * Always false here, while the real helper returns true for the request code it launched.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(true, "Consumed."));
	}

	public void dispose() {
	}
}
