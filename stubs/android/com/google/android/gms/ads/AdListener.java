/* Stand-in for Google Mobile Ads' AdListener (ad service, not rebuilt): ad events, all empty
 * unless overridden. The stand-in ads only ever call onAdFailedToLoad. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
