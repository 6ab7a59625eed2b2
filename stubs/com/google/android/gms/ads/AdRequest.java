/*
 * Stand-in for AdMob's AdRequest (an ad service, not rebuilt here).
 * It holds only the members that Ladybug calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
