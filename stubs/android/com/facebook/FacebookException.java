/* Stand-in for the Facebook SDK's FacebookException (sign-in service, not rebuilt). */
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
