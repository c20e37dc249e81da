/*
 * Sends subscribe, unsubscribe and member-update requests to the MailChimp API on background
 * AsyncTasks, and mirrors the subscribed address into SharedPreferencesUtil. Each public method
 * starts a new task. Its doInBackground builds a request, runs it on a new MailChimpClient that is
 * closed in finally, and returns null on success or the caught exception. onPostExecute hands that
 * result to handleMailChimpReply on the UI thread, which logs it, alerts on failure and tells an
 * AddEmailActivity or EditEmailActivity context that the request finished.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ecwid.mailchimp.MailChimpClient;
import com.ecwid.mailchimp.MailChimpException;
import com.ecwid.mailchimp.MailChimpObject;
import com.ecwid.mailchimp.method.v2_0.lists.Email;
import com.ecwid.mailchimp.method.v2_0.lists.SubscribeMethod;
import com.ecwid.mailchimp.method.v2_0.lists.UnsubscribeMethod;
import com.ecwid.mailchimp.method.v2_0.lists.UpdateMemberMethod;
import com.belrovia.core.R;
import com.belrovia.core.ui.activity.AddEmailActivity;
import com.belrovia.core.ui.activity.EditEmailActivity;

public class MailChimpUtil {

	private static MailChimpUtil instance;
	/**
	 * Holds the context from the latest getInstance call. Tasks read it when they run, so a
	 * getInstance call made while a task is pending sends that task's reply to the newer context.
	 */
	private Context context;
	private static String apiKey = "YOUR_MAILCHIMP_API_KEY";
	private static String listId = "YOUR_MAILCHIMP_LIST_ID";
	/**
	 * Used only by PreNatalSubscribeRequest; every other request targets listId.
	 */
	private final static String prenatal_lisId = "YOUR_MAILCHIMP_PRENATAL_LIST_ID";

	/**
	 * Creates the single instance on the first call and rebinds its context on every call,
	 * including repeat calls.
	 */
	public static MailChimpUtil getInstance(Context currentContext) {
		if (instance == null)
			instance = new MailChimpUtil();

		instance.context = currentContext;

		return instance;
	}

	public void subscribeEmail(String email) {
		new subscribeRequest().execute(email);
	}

	/**
	 * True sends the address to the prenatal list; false falls through to the one-argument
	 * overload and the general list.
	 */
	public void subscribeEmail(String email, boolean isPrenatal) {
		if (isPrenatal) {
			Log.i("MailChimpUtil", "subscribing user to prenatal mail list");
			new PreNatalSubscribeRequest().execute(email);
		} else {
			Log.i("MailChimpUtil", "subscribing user to general mail list");
			subscribeEmail(email);
		}
	}

	public void unsubscribeEmail(String email) {
		new unsubscribeRequest().execute(email);
	}

	public void updateEmail(String oldEmail, String newEmail) {
		new updateRequest().execute(oldEmail, newEmail);
	}

	/**
	 * Subscribes params[0] to the general list. update_existing is true, so an address already on
	 * the list is updated in place.
	 */
	private class subscribeRequest extends
			AsyncTask<String, Void, Exception> {

		@Override
		protected Exception doInBackground(String... params) {
			String email = params[0];
			MailChimpClient mailChimpClient = new MailChimpClient();

			try {
				SubscribeMethod subscribe = new SubscribeMethod();
				subscribe.apikey = apiKey;
				subscribe.id = listId;
				subscribe.email = new Email();
				subscribe.email.email = email;
				subscribe.update_existing = true;

				mailChimpClient.execute(subscribe);

				// Store the email address in prefs
				SharedPreferencesUtil prefsUtil = SharedPreferencesUtil
						.getInstance(context);
				// Reached only when execute returns without throwing, so prefs keep the address
				// only after MailChimp accepted it.
				prefsUtil.setEmailAddress(email);

				return null;
			} catch (MailChimpException e) {
				// Code 215 is swallowed and falls through to the final return null, so it counts
				// as success. Any other code is returned to be reported.
				if (e.code != 215) {
					return e;
				}
			} catch (Exception e) {
				return e;
			}
			finally {
				// Runs on every path, including the early returns inside try and catch.
				mailChimpClient.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			handleMailChimpReply(result);
		}
	}

	/**
	 * Sends the same request to the prenatal list but never saves the address to prefs. It
	 * inherits onPostExecute, so its result reaches handleMailChimpReply the same way.
	 */
	private class PreNatalSubscribeRequest extends
			subscribeRequest {

		@Override
		protected Exception doInBackground(String... params) {
			String email = params[0];
			MailChimpClient mailChimpClient = new MailChimpClient();

			try {
				SubscribeMethod subscribe = new SubscribeMethod();
				subscribe.apikey = apiKey;
				subscribe.id = prenatal_lisId;
				subscribe.email = new Email();
				subscribe.email.email = email;
				subscribe.update_existing = true;

				mailChimpClient.execute(subscribe);

				return null;
			} catch (MailChimpException e) {
				if (e.code != 215) {
					return e;
				}
			} catch (Exception e) {
				return e;
			}
			finally {
				mailChimpClient.close();
			}

			return null;
		}
	}

	private class unsubscribeRequest extends
			AsyncTask<String, Void, Exception> {

		@Override
		protected Exception doInBackground(String... params) {
			String email = params[0];

			// Clear out the email address in prefs
			SharedPreferencesUtil prefsUtil = SharedPreferencesUtil
					.getInstance(context);
			// Prefs are cleared before the network call, so the address is forgotten locally even
			// when the unsubscribe fails.
			prefsUtil.deleteEmailAddress();

			MailChimpClient mailChimpClient = new MailChimpClient();

			try {
				UnsubscribeMethod unsubscribe = new UnsubscribeMethod();
				unsubscribe.apikey = apiKey;
				unsubscribe.id = listId;
				unsubscribe.email = new Email();
				unsubscribe.email.email = email;

				mailChimpClient.execute(unsubscribe);
				return null;
			} catch (MailChimpException e) {
				if (e.code != 215) {
					// code 215 just means the user is not subscribed,
					// which is not treated as an error here.
					return e;
				}
			} catch (Exception e) {
				return e;
			}
			finally {
				mailChimpClient.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			handleMailChimpReply(result);
		}
	}

	/**
	 * Expects two params, the old address and then the new one. The member is found by the old
	 * address, and the new-email merge var carries the new one.
	 */
	private class updateRequest extends
			AsyncTask<String, Void, Exception> {

		@Override
		protected Exception doInBackground(String... params) {

			String oldEmail = params[0];
			String newEmail = params[1];

			MailChimpClient mailChimpClient = new MailChimpClient();

			try {

				UpdateMemberMethod update = new UpdateMemberMethod();
				update.apikey = apiKey;
				update.id = listId;
				update.email = new Email();
				update.email.email = oldEmail;
				update.merge_vars = new MailChimpObject();
				update.merge_vars.put("new-email", newEmail);

				mailChimpClient.execute(update);

				// Store the email address in prefs
				SharedPreferencesUtil prefsUtil = SharedPreferencesUtil
						.getInstance(context);
				prefsUtil.setEmailAddress(newEmail);
				return null;

			} catch (MailChimpException e) {
				// On 215 a separate subscribe task is started for the new address, and the 215
				// exception is still returned. handleMailChimpReply neither alerts on it nor
				// reports it, so the follow-up subscribe task does the reporting.
				if (e.code == 215) {
					// user didn't have an email address, so add the new email
					// address instead
					subscribeEmail(newEmail);
				}
				return e;
			} catch (Exception e) {
				return e;
			}
			finally {
				mailChimpClient.close();
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
			handleMailChimpReply(result);
		}
	}

	/**
	 * Called from each task's onPostExecute, so it runs on the UI thread and may touch the
	 * activity.
	 */
	private void handleMailChimpReply(Exception result) {

		// Result should be null if there wasn't an error.
		boolean success = result == null ? true : false;

		if (success) {
			Log.e("MailChimp", "Success? true");
		} else if (!(result instanceof MailChimpException
				&& ((MailChimpException) result).code == 215)) {
			// A 215 error means the address isn't subscribed, so it is not
			// reported as a failure.
			Log.e("MailChimp", "Success? false");

			// Shows the exception message for every failure except code 215, including
			// non-MailChimp errors such as network failures.
			AlertMessageUtil.showDismissableMessage(context,
					context.getString(R.string.server_error_title),
					result.getMessage());
		}

		// Let the context know we're done, stop the progress
		// dialog.
		if (!((result instanceof MailChimpException && ((MailChimpException) result).code == 215))) {
			// Only these two activity types get requestFinished; any other context gets no
			// callback. Example: null gives requestFinished(true), a MailChimpException with
			// another code gives an alert and requestFinished(false), and code 215 gives neither.
			if (context instanceof AddEmailActivity) {
				((AddEmailActivity) context).requestFinished(success);
			} else if (context instanceof EditEmailActivity) {
				((EditEmailActivity) context).requestFinished(success);
			}
		}

	}
}
