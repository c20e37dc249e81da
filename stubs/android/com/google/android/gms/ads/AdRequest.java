/* Stand-in for Google Mobile Ads' AdRequest (ad service, not rebuilt): an ad request built with
 * Builder; it carries nothing the stand-in ads use. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";
    /** Error code given to onAdFailedToLoad: no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
