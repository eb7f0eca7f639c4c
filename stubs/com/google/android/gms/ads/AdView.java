// Stand-in of the ads SDK's AdView for this project: an empty view that reaches no ad server.
// Every ad request ends unfilled, told to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdListener _listener = null;

	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// No ad is ever shown, so the banner takes no room from the game.
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	/**
	 * The SDK answers a load later; this stub calls the listener at once, inside loadAd.
	 */
	public void loadAd(AdRequest request) {
		if(_listener != null){
			// 3: no fill, as there is no ad service to serve one.
			_listener.onAdFailedToLoad(3);
		}
	}
}
