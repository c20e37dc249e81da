/* Stand-in for the Facebook SDK's LoginResult (sign-in service, not rebuilt): what a stand-in
 * login hands to its callback; the token it made current is AccessToken's current one. */
package com.facebook.login;

public class LoginResult {
}
