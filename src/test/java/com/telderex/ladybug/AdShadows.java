/*
 * Robolectric puts these recorders in place of AdView.loadAd and
 * AdvertiserService.sendConversionEvent, so tests read back what the app sent instead of calling
 * the ad service.
 */
package com.telderex.ladybug;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/** Test shadows that record what the app hands to the ad services. */
public class AdShadows {

	@Implements(AdView.class)
	public static class RecordingAdView extends ShadowView {
		public final List<AdRequest> requests = new ArrayList<AdRequest>();

		@Implementation
		public void loadAd(AdRequest request) {
			requests.add(request);
		}
	}

	@Implements(AppBrain.AdvertiserService.class)
	public static class RecordingAdvertiserService {
		/**
		 * Static and shared by every instance, so entries pile up across tests unless a test
		 * clears it first.
		 */
		public static final List<String> events = new ArrayList<String>();

		@Implementation
		public void sendConversionEvent(String event, int value) {
			events.add(event);
		}
	}
}
