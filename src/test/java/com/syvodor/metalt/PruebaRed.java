package com.syvodor.metalt;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

/** What the ranking, data, code and service tests share, on top of PruebaBase. */
public abstract class PruebaRed extends PruebaBase {

	/** The drawable resource that an ImageView shows (0: none). */
	protected int imagen(ImageView vista) {
		// Robolectric records the resource id each drawable was loaded from.
		return vista.getDrawable() == null ? 0 : shadowOf(vista.getDrawable()).getCreatedFromResId();
	}
}
