/* Stand-in for the Facebook SDK's Sharer (sign-in/share service, not rebuilt): holds the share
 * Result type. */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
