package com.belrovia.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.ContactSupportUtil;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.WifiUtil;
import com.belrovia.core.web.download.FileDownloadManager;

/**
 * This activity deals with showing the splash to the user and also in handling the download of the assets. It creates the Handler which listens to download message updates and takes actions accordingly. It checks for asset updates and then proceeds to the login screen or the home page.
 */
public class SplashActivity extends CustomActivity {

	/**
	 * Catagorizes download messages
	 */
	public static enum DOWNLOAD_MESSAGES {
		/**
		 * The handler matches msg.what against ordinal(). Reordering these constants changes the
		 * codes, so the sender must use the same order.
		 */
		DOWNLOAD_FAILED, DOWNLOAD_SUCCEEDED, DOWNLOAD_UPDATE, DOWNLOAD_START
	}

	/** Method to be used to retry the download or else proceed ahead in case of download issues */
	private static final String TRY_DOWNLOAD_ELSE_PROCEED_METHOD = "tryDownloadAgainElseProceed";
	/** Method to be used to retry the download or else quit in case of download issues */
	private static final String TRY_DOWNLOAD_ELSE_QUIT_METHOD = "tryDownloadAgainElseQuit";
	/** Method to be used to retry the Internet connection or else proceed ahead in case of Internet issues */
	private static final String TRY_INTERNET_ELSE_PROCEED_METHOD = "tryInternetAgainElseProceed";
	/** Method to be used to retry the Internet connection or else quit in case of Internet issues */
	private static final String TRY_INTERNET_ELSE_QUIT_METHOD = "tryInternetAgainElseQuit";

	/** Determines if we are ready to proceed ahead when the splash screen comes to the front */
	private boolean readyToProceed = false;
	/** Determines if the email Intent for contact support is currently active */
	private boolean emailIntentActive = false;
	/** Determines if the user is already logged in or not */
	private boolean isLoggedIn = false;

	/** Handler which helps in receiving download updates */
	private Handler downloadHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that constructs the activity.
		// These updates therefore change views on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DOWNLOAD_MESSAGES.DOWNLOAD_FAILED.ordinal()) {
				String title = getString(R.string.download_failure_title);
				String message = "";
				String yesResponseText;
				String noResponseText;
				String responseMethod;

				// Skips the dialog while another retry dialog is open. The flag is cleared when
				// the user answers.
				if (!messageAlreadyPending) {

					if ((msg.getData().getString("EXTRA_MESSAGE")) != null) {
						// A supplied error text comes first, on its own line, ahead of the
						// standard explanation.
						message = msg.getData().getString("EXTRA_MESSAGE") + "\n";
					}
					// Before the initial installation has completed, the only alternative to
					// retrying is quitting. After it, the user may continue without the update.
					if (UserInfoStore.isInitialInstallationDone(SplashActivity.this)) {
						message += getString(R.string.download_failure_title_not_first_time);
						yesResponseText = getString(R.string.retry);
						noResponseText = getString(R.string.continue_option);
						responseMethod = TRY_DOWNLOAD_ELSE_PROCEED_METHOD;
						AlertMessageUtil.showYesNoMessage(SplashActivity.this, title, message, yesResponseText, noResponseText, responseMethod);
						messageAlreadyPending = true;
					} else {
						message += getString(R.string.download_failure_first_time);
						yesResponseText = getString(R.string.retry);
						noResponseText = getString(R.string.exit_option);
						responseMethod = TRY_DOWNLOAD_ELSE_QUIT_METHOD;
						AlertMessageUtil.showYesNoMessage(SplashActivity.this, title, message, yesResponseText, noResponseText, responseMethod);
						messageAlreadyPending = true;
					}
				}
			} else if (msg.what == DOWNLOAD_MESSAGES.DOWNLOAD_SUCCEEDED.ordinal()) {
				readyToProceed = true;
				// The next screen depends on whether a Facebook token existed at onCreate.
				if(!isLoggedIn){
					proceedToLoginIfReady();
				} else {
					proceedToHomeScreenIfReady();
				}

			} else if (msg.what == DOWNLOAD_MESSAGES.DOWNLOAD_UPDATE.ordinal()) {
				int remaining = msg.getData().getInt("REMAINING_DOWNLOAD_COUNT");
				// DOWNLOAD_START must have set the maximum first. For example, a maximum of 120
				// with 83 remaining gives progress 37.
				int progress = downloadProgressBar.getMax() - remaining;
				downloadProgressBar.setProgress(progress);
				double progressRatio = (double) progress / downloadProgressBar.getMax();
				// This is tenths of a percent, and a point is inserted before the last digit. For
				// example, 37 of 120 gives 0.3083, rounded to 308, shown as "30.8%".
				String progressPercent = "" + Math.round(1000.0 * progressRatio);
				// Below one percent the point needs a leading zero, e.g. "5" is shown as "0.5%".
				if (progressPercent.length() == 1) {
					progressPercent = "0" + progressPercent;
				}
				progressPercent = progressPercent.substring(0, progressPercent.length() - 1) + "." + progressPercent.substring(progressPercent.length() - 1, progressPercent.length()) + "%";
				progressPercentTextView.setText(progressPercent);

			} else if (msg.what == DOWNLOAD_MESSAGES.DOWNLOAD_START.ordinal()) {

				int totalCount = msg.getData().getInt("TOTAL_DOWNLOAD_COUNT");
				if (UserInfoStore.isInitialInstallationDone(ContextUtil.getApplicationContext())) {
					splashTextView.setText(ContextUtil.getApplicationContext().getString(R.string.updated_assed_download));
				} else {
					splashTextView.setText(ContextUtil.getApplicationContext().getString(R.string.initial_assset_download));
				}
				checkForUpdateProgressSpinner.setVisibility(View.GONE);
				progressLinearLayout.setVisibility(View.VISIBLE);
				progressPercentTextView.setText("0.0%");

				// Sets the maximum that DOWNLOAD_UPDATE subtracts remaining counts from.
				downloadProgressBar.setMax(totalCount);
			}
		}
	};

	/** Text which is displayed above the progress bar in case there is any download going on */
	private TextView splashTextView;
	/** Progress bar displayed to show download progress of assests */
	private ProgressBar downloadProgressBar;
	/** Progress bar displayed when first getting into the splash to denote checking of updates in the assets */
	private ProgressBar checkForUpdateProgressSpinner;
	/** Textview button shown for contacting support */
	private TextView contactSupportButton;
	/** Layout which contains the progress bar, progress percentage text view and the text which is displayed above the progress bar */
	private LinearLayout progressLinearLayout;
	/** Textview which shows the percentage of progress in terms of percentage */
	private TextView progressPercentTextView;

	/** This variable is used to ensure that we do not stack up the AlertMessages in case connection is lost and it is coming up repeatedly. */
	private boolean messageAlreadyPending;

	/** Initialises variables and checks for updates if there are any */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once. Every later choice between the login and home screens uses this value.
		isLoggedIn= AccessToken.getCurrentAccessToken()==null?false:true;
		// With ARSHADS_VERSION set, no layout is loaded and no update check runs. The activity
		// goes straight to the home screen.
		if (ApplicationSpecificConstants.ARSHADS_VERSION) {
			readyToProceed = true;
			proceedToHomeScreenIfReady();
		} else {

			setContentView(R.layout.splash_screen);

			checkForUpdateProgressSpinner = (ProgressBar) findViewById(R.id.splash_update_check_progress_spinner);
			downloadProgressBar = (ProgressBar) findViewById(R.id.splash_download_progress_bar);
			splashTextView = (TextView) findViewById(R.id.splash_text_view);
			progressLinearLayout = (LinearLayout) findViewById(R.id.splash_download_layout);
			progressPercentTextView = (TextView) findViewById(R.id.splash_download_percent_text_view);
			contactSupportButton = (TextView) findViewById(R.id.contactSupportButton);
			checkForUpdates();
		}
	}

	public PowerManager.WakeLock wakeLock; //keeps the screen on while the splash screen is in front

	@Override
	public void onResume() {
		super.onResume();
		// enabling wake lock so the phone does not get locked while assets are checked and downloaded
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "Power20WakeLock");
		// Each resume acquires a new lock that is stored here. onPause releases it, so acquire and
		// release pair up per foreground period.
		wakeLock.acquire();

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// A failed release is only logged, so pausing never crashes the screen.
			wakeLock.release();
		} catch (Exception e) {
			Log.e(getClass().getName() + "#onPause", "Wakelock threw an exception upon release.", e);
		}
	}

	/**
	 * Kicks off the update process of the assets after checking for internet
	 */
	public void checkForUpdates() {
		if (WifiUtil.isNetworkConnected(this)) {
			// The handler is registered before the check starts, so the first messages reach this
			// screen.
			FileDownloadManager.getInstance().setSplashScreenHandler(downloadHandler);
			FileDownloadManager.getInstance().checkForUpdates();
		} else {
			// Set before showing the dialog so that a download failure arriving meanwhile does not
			// stack a second dialog.
			messageAlreadyPending = true;
			String title = getString(R.string.no_internet);
			String message;
			String yesResponseText;
			String noResponseText;
			String responseMethod;
			yesResponseText = getString(R.string.retry);

			if (UserInfoStore.isInitialInstallationDone(this)) {
				message = getString(R.string.no_internet_not_first_time);
				noResponseText = getString(R.string.continue_option);
				responseMethod = TRY_INTERNET_ELSE_PROCEED_METHOD;
			} else {
				message = getString(R.string.no_internet_first_time);
				noResponseText = getString(R.string.exit_option);
				responseMethod = TRY_INTERNET_ELSE_QUIT_METHOD;
			}
			// responseMethod names one of the public methods below that take a Boolean. The
			// constant strings must stay equal to those method names.
			AlertMessageUtil.showYesNoMessage(SplashActivity.this, title, message, yesResponseText, noResponseText, responseMethod);
		}

	}

	/**
	 * Called as a response method on dealing with connectivity issues during a download process. Responsible for showing the progress bar type of display again in case user chooses to try again else proceeds to start using the application.
	 * 
	 * @param tryAgain
	 *            A boolean which tells whether to retry or to move ahead.
	 */
	public void tryDownloadAgainElseProceed(final Boolean tryAgain) {
		if (tryAgain) {
			// Reuses the handler registered in checkForUpdates. A download failure can only arrive
			// after that registration.
			startCheckUpdates();
		} else {
			readyToProceed = true;
			if(!isLoggedIn){
				proceedToLoginIfReady();
			} else {
				proceedToHomeScreenIfReady();
			}
		}
	}

	/**
	 * Called as a response method on dealing with missing internet connectivity. Checks for updates again in case user chooses to try again else exits the current application.
	 * 
	 * @param tryAgain
	 *            A boolean which tells whether to retry or to move ahead.
	 */
	public void tryInternetAgainElseQuit(final Boolean tryAgain) {

		// Cleared before retrying, so a failure from the new attempt can show its dialog.
		messageAlreadyPending = false;
		if (tryAgain) {
			checkForUpdates();
		} else {
			finish();
		}
	}

	/**
	 * Called as a response method on dealing with missing internet connectivity. Checks for updates again in case user chooses to try again else proceeds to start using the application.
	 * 
	 * @param tryAgain
	 *            A boolean which tells whether to retry or to move ahead.
	 */
	public void tryInternetAgainElseProceed(final Boolean tryAgain) {

		messageAlreadyPending = false;
		if (tryAgain) {

			checkForUpdates();
		} else {
			readyToProceed = true;
			if(!isLoggedIn){
				proceedToLoginIfReady();
			} else {
				proceedToHomeScreenIfReady();
			}
		}
	}

	/**
	 * Responsible for signalling to check for updates on the assets and showing the update check spinner again.
	 */
	private void startCheckUpdates() {

		messageAlreadyPending = false;
		// Switches the display back from the progress bar to the update-check spinner.
		checkForUpdateProgressSpinner.setVisibility(View.VISIBLE);
		progressLinearLayout.setVisibility(View.GONE);
		FileDownloadManager.getInstance().checkForUpdates();
	}

	/**
	 * Called as a response method on dealing with connectivity issues during a download process. Responsible for showing the progress bar type of display again in case user chooses to try again else exits the current application.
	 * 
	 * @param tryAgain
	 *            The user's response on whether the user wishes to try reconnecting or not.
	 * @see FileDownloadManager#checkForUpdates()
	 */
	public void tryDownloadAgainElseQuit(final Boolean tryAgain) {
		messageAlreadyPending = false;
		if (tryAgain) {
			startCheckUpdates();
		} else {
			finish();
		}
	}

	/**
	 * Proceeds to the login screen if the download of the assets is done.
	 */
	private void proceedToLoginIfReady() {
		if (readyToProceed && !emailIntentActive) { //email intent added since evaluated every activity lifecycle change
			Intent intent = new Intent(this, SocialLoginActivity.class);
			startActivity(intent);
			// Finishing removes the splash screen from the back stack.
			finish();
		}
	}

	private void proceedToHomeScreenIfReady(){
		if (readyToProceed && !emailIntentActive) { //email intent added since evaluated every activity lifecycle change
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Emails txt files for logs to support. Sends the intent to the email app and disables the button for contact support.
	 * 
	 * @param view
	 *            Unused
	 */
	public void contactSupport(View view) {
		ContactSupportUtil.emailLogs(this);
		contactSupportButton.setEnabled(false);
		// While set, both proceed methods do nothing. onActivityResult clears it and retries the
		// navigation.
		emailIntentActive = true;
	}

	/**
	 * Intermediate method which enables the contact support again and sends the user to the login or home screen. This method will only be called after the intent is cancelled or done.
	 * 
	 * @param requestCode
	 *            Unused
	 * @param resultCode
	 *            Unused
	 * @param data
	 *            Unused
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Runs for any returning request and re-enables support. It proceeds only if the download
		// had already made the screen ready.
		contactSupportButton.setEnabled(true);
		emailIntentActive = false;

		if (!isLoggedIn) {
			proceedToLoginIfReady();
		} else {
			proceedToHomeScreenIfReady();
		}
	}

}
