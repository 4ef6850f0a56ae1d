// Stand-in for the app store's record of a purchase (the billing service can't be had here).
package com.syvodor.metalt.util;

public class Purchase {

	String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
