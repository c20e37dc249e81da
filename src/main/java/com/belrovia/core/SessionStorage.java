/*
 * Keeps one ad generator in a static field so a later screen can take an interstitial that an
 * earlier screen started loading. Each call to preLoadInterstitials replaces the previous
 * generator, and the getter returns null until the first call.
 */
package com.belrovia.core;

import android.content.Context;

import com.belrovia.core.util.AdGeneratorUtil;
import com.google.android.gms.ads.AdListener;

/**
 * Keeps what one screen prepares for a later one, such as the interstitial preloaded during a
 * workout for the congrats screen.
 */
public class SessionStorage {
	/**
	 * Static, so it lives as long as the process. AppTestBase clears it through reflection, which
	 * ties that test setup to this field's name.
	 */
	private static AdGeneratorUtil preLoadAdGenerator;

	public static void preLoadInterstitials(Context context, AdListener listener, String adUnit) {
		preLoadAdGenerator = new AdGeneratorUtil(context, listener, adUnit);
	}

	public static AdGeneratorUtil getPreLoadAdGenerator() {
		return preLoadAdGenerator;
	}
}
