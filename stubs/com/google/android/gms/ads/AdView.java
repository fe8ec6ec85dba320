/*
 * Stand-in for the ad service's banner view: there is no ad network here, so it stays an empty
 * placeholder and only logs the request it is given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This skips the real AdView's check, which throws if the ad size or unit ID is unset.
	 */
	public void loadAd(AdRequest request) {
		Log.i("AdView", "banner requested; no ad network here");
	}

	public void resume() {
	}

	public void pause() {
	}
}
