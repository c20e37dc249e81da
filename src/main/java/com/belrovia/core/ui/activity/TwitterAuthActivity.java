/*
 * Runs a three-legged OAuth 1.0a sign-in with Twitter inside a full-screen WebView. A background
 * task fetches a temporary token, stores its token secret in a shared OAuthHmacSigner and builds
 * the authorize URL, which the WebView then loads. When the page redirects to the callback
 * address, the WebView client reads the token and verifier from the query and exchanges them on
 * another background task for access credentials. Those credentials are saved through
 * UserInfoStore, and HomeActivity is opened with a success or failure code. The same signer
 * carries the secrets from the first step to the second, so the steps must run in this order.
 */
package com.belrovia.core.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.auth.oauth.OAuthAuthorizeTemporaryTokenUrl;
import com.google.api.client.auth.oauth.OAuthCredentialsResponse;
import com.google.api.client.auth.oauth.OAuthGetAccessToken;
import com.google.api.client.auth.oauth.OAuthGetTemporaryToken;
import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.constant.IntentConstants;
import com.belrovia.core.parser.TwitterQueryStringParser;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.util.AlertMessageUtil;

import java.io.IOException;

public class TwitterAuthActivity extends Activity {

	// Twitter API key and secrets
	private static final String TWITTER_CALLBACK_URL = "http://localhost";
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	// The system property twitter.oauth.url points these addresses at another server.
	private static final String TWITTER_OAUTH_URL = System.getProperty("twitter.oauth.url", "https://api.twitter.com/oauth/");
	private static final String TWITTER_REQUEST_URL = TWITTER_OAUTH_URL + "request_token";
	private static final String TWITTER_AUTHORIZE_URL = TWITTER_OAUTH_URL + "authorize";
	private static final String TWITTER_ACCESS_URL = TWITTER_OAUTH_URL + "access_token";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final WebView webview = new WebView(this);
		webview.setVisibility(View.VISIBLE);
		setContentView(webview);

		new AsyncTask<Void, Void, Boolean>() {
			// Shared by both handshake steps: the temporary token secret written into it here is
			// needed to sign the access token request later.
			final OAuthHmacSigner signer = new OAuthHmacSigner();
			private String authorizationUrl;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// HMAC signing needs the consumer secret before the first request; the token
					// secret is still unset at this point.
					signer.clientSharedSecret = TWITTER_CONSUMER_SECRET;
					// Generate a request token
					OAuthGetTemporaryToken temporaryToken = new OAuthGetTemporaryToken(
							TWITTER_REQUEST_URL);
					temporaryToken.transport = new ApacheHttpTransport();
					temporaryToken.signer = signer;
					temporaryToken.consumerKey = TWITTER_CONSUMER_KEY;
					temporaryToken.callback = TWITTER_CALLBACK_URL;
					OAuthCredentialsResponse tempCredentials = temporaryToken
							.execute();
					// Setting the token secret now lets the later access-token exchange be signed
					// with both secrets.
					signer.tokenSharedSecret = tempCredentials.tokenSecret;

					// Make user authorize application
					OAuthAuthorizeTemporaryTokenUrl authorizeUrl = new OAuthAuthorizeTemporaryTokenUrl(
							TWITTER_AUTHORIZE_URL);
					authorizeUrl.temporaryToken = tempCredentials.token;
					// Only the URL is built here; loading it has to happen on the UI thread, so it
					// is kept in a field for onPostExecute.
					authorizationUrl = authorizeUrl.build();
				} catch (Exception ex) {
					Log.e(getClass().getName() + "doInBackground",
							"Preliminary twitter handshake could not be performed.",
							ex);
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A false result means some step of the handshake threw, and the user gets the
				// unsuccessful-authorization notification instead of a page.
				if (!result) {
					showPreliminaryTwitterAuthError();
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							// This catch covers failures in setting the client or loading the
							// page, which lead to the same error notification.
							try {
								webview.setWebViewClient(getTwitterWebViewClient(signer));
								webview.loadUrl(authorizationUrl);
							} catch (Exception ex) {
								Log.e(getClass().getName()
										+ "doInBackground",
										"Could not load twitter web view client.",
										ex);
								showPreliminaryTwitterAuthError();
							}
						}
					});
				}
			}
		}.execute();
	}

	public void onResume() {
		super.onResume();
		if (ApplicationSpecificConstants.FACEBOOK_APP_ID != null
				&& !ApplicationSpecificConstants.FACEBOOK_APP_ID.equals("")) {
		}
	}

	public void showPreliminaryTwitterAuthError() {
		AlertMessageUtil.showActivityFinishNotification(this,
				this.getResources()
						.getString(R.string.unsuccessful_twitter_auth_title),
				this.getResources().getString(
						R.string.unsuccessful_preliminary_twitter_auth_message));
	}

	private WebViewClient getTwitterWebViewClient(
			final OAuthHmacSigner signer) {
		return new WebViewClient() {

			// Guards against the callback page finishing more than once, which would otherwise
			// start a second exchange with the same verifier.
			private boolean finished = false;

			public void onPageStarted(WebView view, String url, Bitmap bitmap) {
				System.out.println("onPageStarted : " + withoutQuery(url));
			}

			public void onPageFinished(WebView view, String url) {
				// check if OAuth Authentication fail/success
				if (url.startsWith("http://localhost")) {
					try {
						// A successful redirect carries both values in its query; for example, a
						// query of oauth_token=abc&oauth_verifier=xyz yields abc and xyz from
						// extractParamFromUrl.
						if (url.indexOf("oauth_token=") != -1) {
							// success
							if (finished) {
								return;
							}
							finished = true;
							String requestToken = extractParamFromUrl(url, "oauth_token");
							String verifier = extractParamFromUrl(url, "oauth_verifier");
							signer.clientSharedSecret = TWITTER_CONSUMER_SECRET;
							final OAuthGetAccessToken accessToken = new OAuthGetAccessToken(
									TWITTER_ACCESS_URL);
							accessToken.transport = new ApacheHttpTransport();
							accessToken.temporaryToken = requestToken;
							accessToken.signer = signer;
							accessToken.consumerKey = TWITTER_CONSUMER_KEY;
							accessToken.verifier = verifier;
							// creating anonymous class using AsyncTask
							new AsyncTask<Object, Void, Object>() {
								protected Object doInBackground(
										Object... params) {
									try {
										OAuthCredentialsResponse credentials = accessToken
												.execute();
										signer.tokenSharedSecret = credentials.tokenSecret;
										UserInfoStore.setTwitterToken(
												getApplicationContext(),
												credentials.token);
										UserInfoStore.setTwitterSecret(
												getApplicationContext(),
												credentials.tokenSecret);
										return credentials;
									} catch (IOException e) {
										e.printStackTrace();
									}
									return null;
								}

								protected void onPostExecute(Object result) {
									Intent returnIntent = new Intent(TwitterAuthActivity.this,HomeActivity.class);
									// The result is passed under the key "1" as an enum ordinal,
									// so reordering TWITTER_AUTHORIZATION_RESPONSE changes what
									// the receiver reads. A failed exchange returns null.
									returnIntent.putExtra(Integer.toString(1),(result != null ? IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.SUCCESS : IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.FAILURE).ordinal()); 
									startActivity(returnIntent);
									finish();
								}
							}.execute();
							// Hides the WebView while the exchange runs, so the callback page is
							// not shown to the user.
							view.setVisibility(View.INVISIBLE);
						} else if (url.indexOf("error=") != -1 || url.contains("denied")) {
							// error or authorization denied
							view.setVisibility(View.INVISIBLE);
							// On an error or denial redirect, stored Twitter credentials are
							// cleared before HomeActivity receives the FAILURE code.
							UserInfoStore.clearTwitterCredentials(getApplicationContext());
							Intent returnIntent = new Intent(TwitterAuthActivity.this,HomeActivity.class);
							returnIntent.putExtra(Integer.toString(1),IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.FAILURE.ordinal()); 
							startActivity(returnIntent);
							finish();
						}
					} catch (Exception e) {
						// Failures in this branch are logged without sending any result to
						// HomeActivity.
						Log.e(getClass().toString() + "#onPageFinished",
									"Error logging into twitter");
					}

				}
				System.out.println("onPageFinished : " + withoutQuery(url));
			}

			// Drops the query so OAuth tokens and verifiers are not logged
			private String withoutQuery(String url) {
				if (url == null) {
					return null;
				}
				int queryStart = url.indexOf("?");
				return queryStart == -1 ? url : url.substring(0, queryStart);
			}

			private String extractParamFromUrl(String url, String param) {
				// Takes everything after the first question mark; with no question mark, indexOf
				// returns -1, so the whole URL is handed to the parser as the query.
				String query = url.substring(url.indexOf("?", 0) + 1, url.length());
				TwitterQueryStringParser parser = new TwitterQueryStringParser(
						query);
				return parser.getQueryParamValue(param);
			}
		};
	}

}
