/*
 * Stand-in for the AppBrain ad SDK (an ad service, not rebuilt here).
 * It holds only the members that Ladybug calls, and shows no ads.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {

	public static class AdvertiserService {
		public void sendConversionEvent(String event, int value) {
		}
	}

	public static class AdService {
		/**
		 * Does nothing here, while AppBrain's own call shows an interstitial ad.
		 */
		public void showInterstitial(Context context) {
		}
	}

	private static final AdvertiserService sAdvertiserService = new AdvertiserService();
	private static final AdService sAds = new AdService();

	public static void init(Context context) {
	}

	public static AdvertiserService getAdvertiserService() {
		return sAdvertiserService;
	}

	public static AdService getAds() {
		return sAds;
	}
}
