// Stand-in for the ad network's ad request (its SDK is not served here): it only keeps the test
// devices named to it.
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

	final List<String> dispositivos = new ArrayList<String>();

	public AdRequest addTestDevice(String dispositivo) {
		dispositivos.add(dispositivo);
		return this;
	}
}
