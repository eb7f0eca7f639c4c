// Stand-in of the ads SDK's AdSize for this project: a name for the one banner size the game asks for.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
