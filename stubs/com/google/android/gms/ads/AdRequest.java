// Stand-in of the ads SDK's AdRequest for this project: an empty request, built by its Builder,
// that no ad server ever receives.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
