// Stand-in for the ad network's banner sizes (its SDK is not served here).
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int ancho, alto;

	AdSize(int ancho, int alto) {
		this.ancho = ancho;
		this.alto = alto;
	}
}
