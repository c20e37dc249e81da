/* Stand-in for the Facebook SDK's AccessToken (sign-in service, not rebuilt): holds the
 * process-wide current token; setting a different one tells the started AccessTokenTrackers. */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final Set<String> permissions;

    public AccessToken(Collection<String> permissions) {
        this.permissions = permissions == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Replaces the current token (null signs out) and tells the trackers if it changed. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        if (old != token) {
            AccessTokenTracker.notifyAll(old, token);
        }
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
