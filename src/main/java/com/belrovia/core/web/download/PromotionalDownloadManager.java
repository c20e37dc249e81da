/*
 * Starts the promotional-content flow from a screen. It stores the calling activity and spinner,
 * installs a result handler on the promotional info store, plays a click sound, then either opens
 * the promotional screen at once or, when the network is up, shows the spinner and asks the store
 * to download again. The handler acts only while the downloading flag is set. It clears the flag,
 * hides the spinner, then opens the screen on success or shows the sent error text on failure. One
 * lazily created instance holds the activity, spinner and flag, so each call replaces the values
 * from the previous one.
 */
package com.belrovia.core.web.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.PromotionalActivity;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.util.WifiUtil;

public class PromotionalDownloadManager {

	private static PromotionalDownloadManager instance = null;

	private Activity callingActivity;
	private ProgressBar progressSpinner;
	/**
	 * The handler ignores every message while this is false, so a result that arrives with no
	 * pending request, or a second result for the same request, is dropped.
	 */
	private boolean currentlyDownloadingPromotional;

	public static PromotionalDownloadManager getInstance() {
		if (instance == null) {
			instance = new PromotionalDownloadManager();
		}
		return instance;
	}

	public void startPromotionalDownload(Activity callingActivity, ProgressBar progressSpinner) {
		setCallingActivity(callingActivity);
		setProgressSpinner(progressSpinner);
		// The handler captures these two values, so its spinner stays the one passed to this call
		// even if a later call replaces the fields.
		Handler downloadHandler = createDownloadHandler(getCallingActivity(), getProgressSpinner());
		PromotionalApplicationInfoStore.getInstance().setHomeScreenHandler(downloadHandler);
		// Call sound
		SoundPoolPlayer.getInstance().playClickSound();

		// With this constant set, no network check or download happens and the promotional screen
		// opens straight away.
		if (ApplicationSpecificConstants.ARSHADS_VERSION) {
			showPromotionalScreen();
		} else {
			// Check for internet connection
			if (WifiUtil.isNetworkConnected(getCallingActivity())) {
				getProgressSpinner().setVisibility(View.VISIBLE);
				// The flag is set before the request is made, so the handler accepts the result
				// that follows.
				setCurrentlyDownloadingPromotional(true);
				PromotionalApplicationInfoStore.getInstance().redownloadPromotionalContent();
			} else {
				String title = ContextUtil.getApplicationContext().getString(R.string.no_internet);
				String message = ContextUtil.getApplicationContext().getString(R.string.no_internet_promotional_message);
				AlertMessageUtil.showDismissableMessage(getCallingActivity(), title, message);
			}
		}
	}

	private Handler createDownloadHandler(final Activity activity, final ProgressBar progressSpinner) {
		Handler downloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isCurrentlyDownloadingPromotional()) {
					// Cleared first so that only one result per request leads to a screen or an
					// error.
					currentlyDownloadingPromotional = false;
					progressSpinner.setVisibility(View.GONE);

					// Message codes are compared with enum ordinals, so the sender must use the
					// same enum order.
					if (msg.what == HomeActivity.PROMOTIONAL_DOWNLOAD_MESSAGE.SUCCESS.ordinal()) {
						showPromotionalScreen();
					} else if (msg.what == HomeActivity.PROMOTIONAL_DOWNLOAD_MESSAGE.FAILURE.ordinal()) {
						// A failure message carries its text in the data bundle under the key
						// "MESSAGE".
						String message = msg.getData().getString("MESSAGE");
						AlertMessageUtil.showDismissableError(activity, message);
					} else {
						Log.e(getClass().getName() + "#handleMessage", "Unknown message: " + msg.what);
					}
				}
			}
		};
		return downloadHandler;
	}

	/**
	 * Reads the callingActivity field, which is null until startPromotionalDownload has set it.
	 */
	public void showPromotionalScreen() {
		Intent intent = new Intent(callingActivity, PromotionalActivity.class);
		callingActivity.startActivity(intent);
		callingActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public ProgressBar getProgressSpinner() {
		return progressSpinner;
	}

	public void setProgressSpinner(ProgressBar progressSpinner) {
		this.progressSpinner = progressSpinner;
	}

	public Activity getCallingActivity() {
		return callingActivity;
	}

	public void setCallingActivity(Activity callingActivity) {
		this.callingActivity = callingActivity;
	}

	public boolean isCurrentlyDownloadingPromotional() {
		return currentlyDownloadingPromotional;
	}

	public void setCurrentlyDownloadingPromotional(boolean currentlyDownloadingPromotional) {
		this.currentlyDownloadingPromotional = currentlyDownloadingPromotional;
	}
}
