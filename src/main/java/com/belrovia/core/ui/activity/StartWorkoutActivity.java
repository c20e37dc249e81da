/*
 * Shows the workout the user picked before it starts, read from the shared WorkoutSelectionStore
 * singleton, with a localized short disclaimer loaded from a per-language JSON asset. From here
 * the user moves forward to WorkoutActivity or back to ChooseWorkoutActivity, and both of these
 * moves finish this screen after starting the next one. When no workout is chosen, a
 * non-cancelable warning leads through a two-second progress dialog to a relaunch of the app from
 * its launch intent.
 */
package com.belrovia.core.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.util.MiscellaneousFlags;
import com.belrovia.core.util.SoundPoolPlayer;

import org.json.JSONObject;

public class StartWorkoutActivity extends CustomActivity {

	/**
	 * Copied from the chosen workout in onCreate; both stay 0 when there is no selection, and
	 * neither is read again in this class.
	 */
	private int workoutCapacity = 0;
	private int workoutSelection = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_workout_screen);
		WorkoutSelection selection = WorkoutSelectionStore.getInstance()
				.getChosenWorkout();
		// A null selection leads to the restart warning instead of filling the labels, so the
		// disclaimer is loaded only when a selection exists.
		if (null != selection) {
			this.workoutCapacity = selection.getCapacity();
			this.workoutSelection = selection.getWorkoutLevel();
			String workoutTitle = selection.getWorkoutTitle();
			((TextView) findViewById(R.id.start_workout_screen_workout_capacity))
					.setText(selection.getCapacityText() + " LEVEL");
			((TextView) findViewById(R.id.start_workout_screen_workout_selection))
					.setText(workoutTitle);
			instantiateShortDisclaimerTextView();
		} else {
			showWarningMessage(R.string.low_memory,
					R.string.low_memory_message, false);
		}
	}

	private void instantiateShortDisclaimerTextView() {
		TextView shortDisclaimerTextView = (TextView) this
				.findViewById(R.id.start_workout_short_disclaimer);
		// The asset path depends on the current language directory, so each locale needs its own
		// primary.json holding a start_workout_screen object with a short_disclaimer object
		// inside.
		String filePath = "text_assets/" + LocaleUtil.getLanguageDirectoryName()
				+ "/primary.json";
		JSONObject object = JsonUtil.extractJSONObject(filePath);
		// Any failure, including a null object from extractJSONObject or a missing key, is caught
		// here, and the disclaimer view keeps whatever text the layout gave it.
		try {
			JSONObject shortDisclaimerJson = object.getJSONObject(
					"start_workout_screen").getJSONObject("short_disclaimer");
			JsonUtil.setTextFromJson(shortDisclaimerJson,
					shortDisclaimerTextView);
			JsonUtil.setTextSizeFromJson(shortDisclaimerJson,
					shortDisclaimerTextView);
		} catch (Exception e) {
			if (ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil
						.postAlertError("Error parsing json of short_discalimer in start_workout_screen section of:"
								+ filePath);
			}
			Log.e(getClass().getName()
					+ "#instantiateShortDisclaimerTextView",
					"Error retrieving short disclaimer json", e);
		}
	}

	public void goBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Going back opens the choose screen explicitly with a left-sliding transition and then
		// finishes this one, instead of relying on the back stack.
		Intent intent = new Intent(this, ChooseWorkoutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	public void startWorkout(View v) {
		SoundPoolPlayer.getInstance().playClickSound();
		Intent intent = new Intent(this, WorkoutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the shared finish-to-home flag is set, this screen closes itself as soon as it
		// returns to the foreground.
		if (MiscellaneousFlags.isFinishToHomeScreen()) {
			finish();
		}
	}

	// Display the info screen
	public void showInfoScreen(View v) {
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
		// Unlike the forward and back moves, this does not call finish, so leaving the info screen
		// returns here.
		overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.stationary_transition);
	}

	private void showWarningMessage(int title, int message,
			boolean isCancelable) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(title));
		alert.setMessage(getResources().getString(message));

		alert.setPositiveButton(getResources()
				.getString(R.string.ok_title), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				closingAppDialog();
			}
		});
		// onCreate passes false, so the dialog can only be left through the OK button, which
		// always leads to the restart.
		alert.setCancelable(isCancelable);
		alert.show();
	}

	public void closingAppDialog() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(
				R.string.restarting_application));
		dialog.setCancelable(false);
		Handler progressHandler = new Handler();
		// The restart waits 2000 ms so the restarting message is visible before the dialog is
		// dismissed and the app relaunches.
		progressHandler.postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
				destroyTheApplication();
			}
		}, 2000);

		dialog.show();
	}

	public void destroyTheApplication() {
		Intent i = getBaseContext()
				.getPackageManager()
				.getLaunchIntentForPackage(
						getBaseContext().getPackageName());
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above the launch activity if it is already in
		// the task, and the following finish removes this screen as well.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	};

}
