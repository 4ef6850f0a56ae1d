// Stand-in for the ad network's banner view (its SDK is not served here): a plain grey strip
// the size of a banner, so that a screen's adLayout visibly holds one. It loads no ads.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	AdSize tamano;
	AdRequest peticion;

	public AdView(Activity actividad, AdSize tamano, String idAnuncio) {
		super(actividad);
		this.tamano = tamano;
		setBackgroundColor(Color.LTGRAY);
	}

	// a banner is its AdSize in dp, within what its parent allows
	@Override
	protected void onMeasure(int anchoMedida, int altoMedida) {
		float densidad = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(tamano.ancho * densidad), anchoMedida),
				resolveSize(Math.round(tamano.alto * densidad), altoMedida));
	}

	public void loadAd(AdRequest peticion) {
		this.peticion = peticion;
	}
}
