/* Stand-in for the Facebook SDK's AccessTokenTracker (sign-in service, not rebuilt): a started
 * tracker is told, synchronously, whenever AccessToken's current token changes, until it is stopped. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> TRACKERS = new ArrayList<AccessTokenTracker>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (TRACKERS) {
            if (!TRACKERS.contains(this)) {
                TRACKERS.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (TRACKERS) {
            TRACKERS.remove(this);
        }
    }

    static void notifyAll(AccessToken oldToken, AccessToken newToken) {
        List<AccessTokenTracker> copy;
        synchronized (TRACKERS) {
            copy = new ArrayList<AccessTokenTracker>(TRACKERS);
        }
        for (AccessTokenTracker tracker : copy) {
            tracker.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
