/*
 * Runs one workout screen. onCreate picks a JSON workout file from the chosen workout's capacity
 * and level and hands its exercise array, together with workoutImageHandler, to WorkoutManager.
 * The handler then receives messages on the main thread: what 1 decodes an animation frame and,
 * when asked, a background image into reused bitmaps and updates the prompt; what 3 moves on to
 * the done screen; what 6 flashes a text resource. onResume and onPause acquire and release a full
 * wake lock and track whether the session is in the foreground. If a Facebook token exists at
 * creation, one delayed call registers the workout with the web service.
 */
package com.belrovia.core.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belrovia.core.R;
import com.belrovia.core.SessionStorage;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.UserLogin;
import com.belrovia.core.model.exercise.ExerciseManager;
import com.belrovia.core.model.workout.WorkoutManager;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.thread.ToolbarFadeTimer;
import com.belrovia.core.ui.FlashAnimation;
import com.belrovia.core.ui.view.CroppedSidesImageView;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.workout.RegisterWorkoutAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutActivity extends CustomActivity {

	/**
	 * Static, so the shown or hidden toolbar state is shared by every instance and outlives a
	 * single activity; it is flipped by toggleToolbars and exposed through the static accessors at
	 * the end of the class.
	 */
	private static boolean toolbarsHidden = false;
	/**
	 * 5 * 60 * 1000 = 300000 ms, the delay before the single registration check posted by
	 * startRegisterWorkoutTimer; it is posted once, not repeated.
	 */
	private static final int WORKOUT_REG_INTERVAL = 5 * 60 * 1000;//five minutes interval

	// inner class used to listen for ad loaded (impression) and failed
	// (non-impression) events on admob
	private class MyAdListener extends AdListener {

		@Override
		public void onAdLoaded() {

		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// called for both internal API errors and failure to fill reasons
			Log.i("WorkoutActivity", "onAdFailedToLoad :: for API reasons.");
		}

		@Override
		public void onAdOpened() {
			// we do not utilize this data appropriately for any reporting
		}

		@Override
		public void onAdLeftApplication() {

		}

		@Override
		public void onAdClosed() {

		}

	};

	/**
	 * Set false in onPause and true in onResume; the registration runnable reads it only when it
	 * fires, so registration happens if the activity is in the foreground at the five-minute mark.
	 */
	private boolean                   workoutSessionResumed                       = true;

	private CroppedSidesImageView     workoutImage;
	private CroppedSidesImageView     workoutBackgroundImage;
	private TextView                  exercisePrompt;
	private TextView                  exerciseTitle;
	/**
	 * Frame and background bitmaps are created once in setupBitmapFactoryOptions and then passed
	 * back as inBitmap, so later decodes write into the same memory instead of allocating a new
	 * bitmap for each frame.
	 */
	private Bitmap                    workoutImageBitmap;
	private BitmapFactory.Options     frameBitmapOptions;
	private Bitmap                    workoutBackgroundImageBitmap;
	private BitmapFactory.Options     backgroundBitmapOptions;
	private String                    workoutFileName;
	private PowerManager.WakeLock     wakeLock;
	private FlashAnimation	flashingDemoText;
	private AdView                    adView;
	private ArrayList<View>           toolbarViews;
	// views that reside on the toolbar of a workout
	private ImageView                 rewindButton;
	private ImageView                 pausePlayButton;
	private ImageView                 fastForwardButton;
	private ImageView                 backButton;
	private ImageView                 questionButton;
	/**
	 * Guards the two screen-switching methods so a repeated finish message cannot start the next
	 * activity twice.
	 */
	private boolean                   activityFinished;
	private boolean					isLoggedIn = false;
	/**
	 * Filled by buildWorkoutFileName and forwarded as WORKOUT_CAPACITY and WORKOUT_LEVEL extras to
	 * the next screen.
	 */
	private int workoutCapacity;
	private int workoutLevel;
	/**
	 * A no-argument Handler binds to the Looper of the creating thread; the activity is built on
	 * the main thread, so every message below may touch views directly.
	 */
	private Handler workoutImageHandler = new Handler() {
		@Override
		@TargetApi(11)
		public void handleMessage(Message msg) {
			// A what 1 message must carry IMAGE_FILE_NAME; BACKGROUND_POSITION and EXERCISE_PROMPT
			// are optional and trigger their own updates only when present.
			if (msg.what == 1) {
				try {
					String imageFileName = msg.getData().getString("IMAGE_FILE_NAME");
					// For an IMAGE_FILE_NAME of "jump_03" the asset path becomes
					// "other_assets/images/workout_frames/jump_03.png".
					String animationFramePath = "other_assets/images/workout_frames/" + imageFileName + ".png";

					// Set initial screen image and bitmap factory
					// options.
					if (frameBitmapOptions == null) {
						// Only the first frame message measures sizes; that frame and the chosen
						// workout's demo background fix the dimensions of the reused bitmaps for
						// the rest of the activity.
						setupBitmapFactoryOptions(animationFramePath);
					}

					InputStream assetStream = null;

					try {
						assetStream = WhiteLabelDirectory.getInstance().getFile(animationFramePath);
					} catch (Exception e) {
						Log.e(getClass().getName() + "#handleMessage", "Error getting workout frame asset input stream from assets folder", e);
					}

					// reuse the bitmap if the API version is high enough
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// Decoding into the previous frame's bitmap assumes every frame has the
						// dimensions measured from the first one.
						frameBitmapOptions.inBitmap = workoutImageBitmap;
						workoutImageBitmap = BitmapFactory.decodeStream(assetStream, null, frameBitmapOptions);
					} else {
						workoutImageBitmap = BitmapFactory.decodeStream(assetStream);
					}
					if (assetStream != null) {
						assetStream.close();
					}

					// Calling moveToBack on the frame first and then on the background leaves the
					// background at child index 0 and the frame directly above it, when both share
					// a parent.
					workoutImage.setImageBitmap(workoutImageBitmap);
					// ensure background images are always behind workout
					// images
					moveToBack(workoutImage);
					moveToBack(workoutBackgroundImage);

					// only update background if necessary (when the position
					// changes)
					if (msg.getData().containsKey("BACKGROUND_POSITION")) {
						// The demo flag selects both the blue or gold control icons and which set
						// of background images is used.
						boolean demo = WorkoutStateManager.getInstance().isDemo();
						changeControlButtonColor(demo);

						WorkoutSelection currentWorkout = WorkoutSelectionStore.getInstance().getChosenWorkout();
						String backgroundFilePath;
						// "standing" selects the normal background; every other position value
						// selects the zoomed variant.
						if (msg.getData().getString("BACKGROUND_POSITION").equals("standing")) {
							if (demo) {
								backgroundFilePath = currentWorkout.getDemoBackground();
							} else {
								backgroundFilePath = currentWorkout.getExecutionBackground();
							}
						} else {
							if (demo) {
								backgroundFilePath = currentWorkout.getDemoBackgroundZoomed();
							} else {
								backgroundFilePath = currentWorkout.getExecutionBackgroundZoomed();
							}
						}
						// reuse the bitmap if the API version is high
						// enough

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							// Unlike the frame decode, the background decode always uses
							// backgroundBitmapOptions; below Honeycomb those options simply carry
							// no bitmap to reuse.
							backgroundBitmapOptions.inBitmap = workoutBackgroundImageBitmap;
						}

						assetStream = null;
						try {
							assetStream = WhiteLabelDirectory.getInstance().getFile(backgroundFilePath);
						} catch (Exception e) {
							Log.e(getClass().getName() + "#handleMessage", "Error getting background asset input stream from assets folder", e);
						}
						workoutBackgroundImageBitmap = BitmapFactory.decodeStream(assetStream, null, backgroundBitmapOptions);
						if (assetStream != null) {
							assetStream.close();
						}
						workoutBackgroundImage.setImageBitmap(workoutBackgroundImageBitmap);
					}

					// only update the prompt if there are exercise details
					if (msg.getData().containsKey("EXERCISE_PROMPT")) {
						exercisePrompt.setText(msg.getData().getString("EXERCISE_PROMPT"));
						// The title comes from ExerciseManager's current exercise, not from the
						// message; it is upper-cased and coloured blue during a demo and yellow
						// otherwise.
						exerciseTitle.setText(ExerciseManager.getInstance().getCurrentExercise().getExerciseTitle().toUpperCase());
						exerciseTitle.setTextColor(WorkoutStateManager.getInstance().isDemo() ? getResources().getColor(R.color.demonstration_blue) : getResources().getColor(R.color.execution_yellow));
					}
				} catch (OutOfMemoryError e) {
					// On memory exhaustion both views are stepped down to the next lower density
					// and a copy of the same message, bundle included, is re-queued so the frame
					// is retried at the smaller size.
					Log.e(getClass().getName() + "#handleMessage", "Out of memory, suggesting a garbage collect.", e);
					int newDensityBackground = ImageResolutionUtil.getInstance().getNextLowestDensity(workoutBackgroundImage.getCurrentDensity());
					int newDensityWorkoutImage = ImageResolutionUtil.getInstance().getNextLowestDensity(workoutImage.getCurrentDensity());
					workoutBackgroundImage.setCurrentDensity(newDensityBackground);
					workoutImage.setCurrentDensity(newDensityWorkoutImage);
					Message retryMessage = Message.obtain(msg);
					workoutImageHandler.sendMessage(retryMessage);
				} catch (Exception e) {
					Log.e(getClass().getName() + "#handleMessage", "Error while processing workout background and frame bitmaps", e);
				}
			} else if (msg.what == 3) {
				// what 3 ends the workout; activityFinished in showWorkoutDoneScreen ignores
				// repeats.
				showWorkoutDoneScreen();
			} else if (msg.what == 6){
				// what 6 carries a string resource id in STRING_RESOURCE_ID, which FlashAnimation
				// displays on the flashing text view.
				int textId = msg.getData().getInt("STRING_RESOURCE_ID");
				flashingDemoText.flash(textId);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workout_screen);
		
		// Must run before the workout file is read below; it also sets workoutCapacity and
		// workoutLevel.
		this.workoutFileName = buildWorkoutFileName();

		// initialize class variables that point to resources in the workout view
		workoutImage = (CroppedSidesImageView) this.findViewById(R.id.workout_image);
		workoutBackgroundImage = (CroppedSidesImageView) findViewById(R.id.workout_background);
		exercisePrompt = (TextView) findViewById(R.id.exercise_prompt);
		exerciseTitle = (TextView) findViewById(R.id.exercise_title);
		rewindButton = (ImageView) findViewById(R.id.toolbar_button_rewind);
		pausePlayButton = (ImageView) findViewById(R.id.toolbar_button_pause_play);
		fastForwardButton = (ImageView) findViewById(R.id.toolbar_button_fast_forward);
		backButton = (ImageView) findViewById(R.id.toolbar_button_back);
		questionButton = (ImageView) findViewById(R.id.toolbar_button_question);
		// make the top toolbar background half transparent
		((View) findViewById(R.id.translucent_top_toolbar)).getBackground().setAlpha(128);
		
		// Login is judged solely by whether a Facebook access token is present.
		isLoggedIn = AccessToken.getCurrentAccessToken() != null;
		workoutBackgroundImage.setKeepScreenOn(true);

		// prepare fade timer
		toolbarViews = new ArrayList<View>();
		// Must precede the timer set-up below, which relies on the list order built there.
		addToolbarControls();

		// initialize timer with references to the toolbars and initiate
		ToolbarFadeTimer.getInstance().initializeToolbarFadeTimer(toolbarViews.subList(1, toolbarViews.size()), toolbarViews.get(0));
		ToolbarFadeTimer.getInstance().resetTimer();

		// prepare flash animations that are initialized through instructions
		flashingDemoText = new FlashAnimation((TextView) this.findViewById(R.id.workout_flashing_text));

		// start running the AdMob ads
		if (ApplicationSpecificConstants.FREE_APPLICATION) {
			// Free builds load a banner into the layout's ad view; otherwise that view is
			// collapsed to zero height.
			adView = (AdView) this.findViewById(R.id.workout_adview);
			adView.setAdListener(new MyAdListener());
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
		} else {
			View premiumAd = this.findViewById(R.id.workout_adview);
			premiumAd.getLayoutParams().height = 0;
			premiumAd.invalidate();
		}

		// Read workout file
		InputStream workoutFileStream = null;
		try {
			// Capacity 2 and level 3 open "other_assets/workouts/workout_2_3.json".
			workoutFileStream = WhiteLabelDirectory.getInstance().getFile("other_assets/workouts/" + this.workoutFileName + ".json");
			// The buffer is sized by available() and filled by a single read call, then decoded
			// with the platform default charset.
			int size = workoutFileStream.available();
			byte[] buffer = new byte[size];
			workoutFileStream.read(buffer);
			workoutFileStream.close();
			String workoutString = new String(buffer);

			// Process the JSON workout text
			JSONObject workoutObject = new JSONObject(workoutString);
			JSONArray exerciseArray = workoutObject.getJSONArray("exercises");
			// Starting the workout hands over workoutImageHandler, through which every later
			// frame, prompt and finish message arrives.
			WorkoutManager.getInstance().startWorkout(exerciseArray, workoutImageHandler,0);
		} catch (Exception e) {
			// Any read or JSON failure is only logged; the screen stays up with no workout
			// started.
			Log.e(getClass().getName() + "#WorkoutManager", "Error reading exercise file", e);
		}

		if(this.isLoggedIn){
			Log.i("WorkoutActivity", "user is logged in");
			// Started only when logged in at creation; a login gained later in onResume does not
			// start it.
			this.startRegisterWorkoutTimer();
		}
	}

	/**
	 * Falls back to capacity 1 and level 1, giving "workout_1_1", when no workout has been chosen;
	 * capacity 2 and level 3 give "workout_2_3".
	 */
	private String buildWorkoutFileName() {
		WorkoutSelection currentWorkout = WorkoutSelectionStore.getInstance().getChosenWorkout();
		int capacity = 1;
        int level = 1;

        if(currentWorkout != null){
            capacity = currentWorkout.getCapacity();
            level = currentWorkout.getWorkoutLevel();
        }
		workoutCapacity = capacity;
		workoutLevel = level;
		return "workout" + "_" + capacity + "_" + level;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling frees the native pixel memory of both reused bitmaps once the activity is
		// gone.
		if (workoutBackgroundImageBitmap != null) {
			workoutBackgroundImageBitmap.recycle();
		}
		if (workoutImageBitmap != null) {
			workoutImageBitmap.recycle();
		}
	}

	@TargetApi(11)
	private void setupBitmapFactoryOptions(String initialImageFileName) throws IOException {
		frameBitmapOptions = new BitmapFactory.Options();
		frameBitmapOptions.inJustDecodeBounds = true;

		InputStream assetStream = null;

		try {
			assetStream = WhiteLabelDirectory.getInstance().getFile(initialImageFileName);
		} catch (Exception e) {
			Log.e(getClass().getName() + "#handleMessage", "Error getting workout frame asset input stream from assets folder", e);
		}

		BitmapFactory.decodeStream(assetStream, null, frameBitmapOptions);
		assetStream.close();

		// Must be cleared again, otherwise later decodes with these options would return no
		// pixels.
		frameBitmapOptions.inJustDecodeBounds = false;
		// prescale will ensure that resources are never upscaled or
		// downscaled for
		// different resolutions
		// because we will choose to do this ourselves
		frameBitmapOptions.inScaled = false;
		// create our initial bitmap object to reuse for this activity
		workoutImageBitmap = Bitmap.createBitmap(frameBitmapOptions.outWidth, frameBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);

		// if running on a version of Android OS that supports bitmap
		// reuse, change option to mutable
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			frameBitmapOptions.inMutable = true;
			frameBitmapOptions.inBitmap = workoutImageBitmap;
		}

		// because we're not changing resolution manually or changing
		// available
		// resources, be sure that inSampleSize is always 1
		frameBitmapOptions.inSampleSize = 1;

		// reuse with the background bitmaps
		backgroundBitmapOptions = new BitmapFactory.Options();
		backgroundBitmapOptions.inJustDecodeBounds = true;

		assetStream = null;
		try {
			// The background bitmap is sized from the demo background only, so the execution and
			// zoomed backgrounds decoded into it later are expected to share those dimensions.
			assetStream = WhiteLabelDirectory.getInstance().getFile(WorkoutSelectionStore.getInstance().getChosenWorkout().getDemoBackground());
		} catch (Exception e) {
			Log.e(getClass().getName() + "#handleMessage", "Error getting background asset input stream from assets folder", e);
		}

		BitmapFactory.decodeStream(assetStream, null, backgroundBitmapOptions);
		assetStream.close();

		// Created while inJustDecodeBounds is still true; only the measured outWidth and outHeight
		// are needed here.
		workoutBackgroundImageBitmap = Bitmap.createBitmap(backgroundBitmapOptions.outWidth, backgroundBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);

		backgroundBitmapOptions.inJustDecodeBounds = false;
		backgroundBitmapOptions.inScaled = false;

		// if running on a version of Android OS that supports bitmap
		// reuse, change option to mutable
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			backgroundBitmapOptions.inMutable = true;
			backgroundBitmapOptions.inBitmap = workoutBackgroundImageBitmap;
		}

		// because we're not changing resolution manually or changing
		// available
		// resources, be sure that inSampleSize is always 1
		backgroundBitmapOptions.inSampleSize = 1;
	}

	/**
	 * Order matters: index 0 must be the hidden toolbar container because onCreate passes it to
	 * the fade timer separately from the buttons that follow.
	 */
	private void addToolbarControls() {
		
		
		toolbarViews.add((View) this.findViewById(R.id.hidden_toolbar));
		toolbarViews.add((View) this.findViewById(R.id.toolbar_button_back));
		toolbarViews.add((View) this.findViewById(R.id.toolbar_button_pause_play));
		toolbarViews.add((View) this.findViewById(R.id.toolbar_button_fast_forward));
		toolbarViews.add((View) this.findViewById(R.id.toolbar_button_rewind));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so a login made in another screen is reflected here.
		isLoggedIn = AccessToken.getCurrentAccessToken() != null;

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new wake lock is acquired on every resume and paired with the release in onPause.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Power20WakeLock");
		wakeLock.acquire();

		changeControlButtonColor(WorkoutStateManager.getInstance().isDemo());

		// reload the interstitial for the next screen if possible
		if (ApplicationSpecificConstants.FREE_APPLICATION) {
			String adUnitId = getResources().getString(R.string.congrats_ad_unit_prod);
			// Preloads the interstitial for the next screen while the workout runs;
			// WorkoutAdListener only logs a successful load.
			SessionStorage.preLoadInterstitials(getApplicationContext(), new WorkoutAdListener(), adUnitId);
		}

		//set workout session tracker as resumed
		workoutSessionResumed = true;

	}

	//for workout registration calls
	private void startRegisterWorkoutTimer(){
		Log.i("WorkoutActivity", " strated workout timer for five minutes");
		// The handler posts one delayed runnable and is not cancelled in onPause; the
		// workoutSessionResumed check at run time decides whether to register.
		final Handler workoutTimerHandler = new Handler();  
		workoutTimerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(workoutSessionResumed==true){
					// The app name sent is "android_" followed by the package name.
					callWorkoutRegisterService("android_"+getPackageName());
				}
			}
		}, WORKOUT_REG_INTERVAL);
	}
	
	private void callWorkoutRegisterService(final String appName){
		//call the async task to register workout completion
		Log.i("WorkoutActivity", "calling register workout service");
		String facebookId = SharedPreferencesUtil.getInstance(this).getLoggedInFacebookId();
		UserLogin user = new UserLogin();
		user.setFacebookId(SharedPreferencesUtil.getInstance(this).getLoggedInFacebookId());
		user.setAppName(appName);
		// The request object is always built, but the async task runs only when a Facebook id is
		// stored; otherwise nothing is sent.
		if(facebookId!=null){
			RegisterWorkoutAsyncTask registerWorkout = new RegisterWorkoutAsyncTask(this, new RegisterWorkoutAsyncTask.RegisterWorkoutListener() {

				@Override
				public void onWorkoutTaskRegistered(ServiceResponse response) {
					// Both outcomes are only logged; a failure is not retried.
					Log.i("WorkoutActivity", "Registration of workout success :: "+response.getStatusMessage()+" "+response.getResponse().toString());

				}
				@Override
				public void onWorkoutRegFailed(String errorMsg) {
					Log.i("WorkoutActivity", "registration of workout history failed :: "+errorMsg);
				}
			}, user);
			registerWorkout.execute();
		}//end of if
	}


	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag first makes a registration timer firing while paused do nothing.
		workoutSessionResumed = false;
		ExerciseManager.getInstance().pauseExercise();
		ToolbarFadeTimer.getInstance().cancelTimer();
		// Releasing a wake lock that is not held throws a RuntimeException; it is caught and
		// logged so the rest of onPause completes.
		try {
			wakeLock.release();
		} catch (Exception e) {
			Log.e(getClass().getName() + "#onPause", "Wakelock threw an exception upon release.", e);
		}
		
	}

	/**
	 * Each pass moves the current first child to the end, so after index passes the view reaches
	 * index 0: for [A, B, C] with target C, two passes give [B, C, A] and then [C, A, B].
	 */
	public void moveToBack(View currentView) {
		ViewGroup vg = (ViewGroup) currentView.getParent();
		int index = vg.indexOfChild(currentView);
		for (int i = 0; i < index; i++) {
			vg.bringChildToFront(vg.getChildAt(0));
		}

	}

	/**
	 * Has the public void method(View) signature that android:onClick layout attributes require,
	 * and shares the back behaviour.
	 */
	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back goes explicitly to StartWorkoutActivity and finishes this one, rather than
		// returning to whatever is on the back stack.
		Intent intent = new Intent(this, StartWorkoutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	/**
	 * Showing the toolbars restarts the fade timer, hiding them cancels it, so a hidden toolbar
	 * does not reappear on its own; the static flag keeps the state across instances.
	 */
	public void toggleToolbars(View v) {
		if (toolbarsHidden) {
			for (View view : toolbarViews) {
				view.setVisibility(View.VISIBLE);
				ToolbarFadeTimer.getInstance().resetTimer();
			}// end for

			toolbarsHidden = false;
		}// end outer if
		else {
			for (View view : toolbarViews) {
				view.setVisibility(View.INVISIBLE);
				ToolbarFadeTimer.getInstance().cancelTimer();
			}// end for

			toolbarsHidden = true;
		}
	}

	/**
	 * Passes the same capacity and level extras as showWorkoutDoneScreen and shares the
	 * activityFinished guard.
	 */
	private void showCongratsScreen() {
		if (!activityFinished) {
			activityFinished = true;
			Intent intent = new Intent(this, CongratsActivity.class);
			intent.putExtra("WORKOUT_CAPACITY",workoutCapacity);
			intent.putExtra("WORKOUT_LEVEL", workoutLevel);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		}
	}

	private void showWorkoutDoneScreen() {
		if (!activityFinished) {
			activityFinished = true;
			Intent intent = new Intent(this, WorkoutDoneActivity.class);
			intent.putExtra("WORKOUT_CAPACITY",workoutCapacity);
			intent.putExtra("WORKOUT_LEVEL", workoutLevel);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		}
	}

	/**
	 * Pausing cancels the fade timer so the controls stay visible while paused, and resuming
	 * restarts it; the recolour afterwards swaps the play and pause icon to match the new state.
	 */
	public void pausePlayWorkout(View v) {
		SoundPoolPlayer.getInstance().playClickSound();

		if (ExerciseManager.getInstance().isPaused()) {
			ExerciseManager.getInstance().resumeExercise();
			ToolbarFadeTimer.getInstance().resetTimer();
		} else {
			ExerciseManager.getInstance().pauseExercise();
			ToolbarFadeTimer.getInstance().cancelTimer();
		}
		changeControlButtonColor(WorkoutStateManager.getInstance().isDemo());
	}

	public void fastForwardWorkout(View v) {
		SoundPoolPlayer.getInstance().playClickSound();
		ToolbarFadeTimer.getInstance().resetTimer();
		// Each skip restarts the fade timer so the toolbar stays up while the user is stepping
		// through exercises.
		WorkoutManager.getInstance().nextExercise(true);
	}

	public void rewindWorkout(View v) {
		SoundPoolPlayer.getInstance().playClickSound();
		ToolbarFadeTimer.getInstance().resetTimer();
		WorkoutManager.getInstance().previousExercise();
	}

	/**
	 * The instruction screen opens on top without finishing this activity, so onPause pauses the
	 * running exercise while it is shown.
	 */
	public void showInstruction(View v) {
		String instructionImageFileName = ExerciseManager.getInstance().getCurrentExercise().getInstructionImage();
		String exerciseId = ExerciseManager.getInstance().getCurrentExercise().getId();

		Intent intent = new Intent(this, WorkoutInstructionActivity.class);
		intent.putExtra("WORKOUT_INSTRUCTION_FILE_NAME", instructionImageFileName);
		intent.putExtra("WORKOUT_INSTRUCTION_ID", exerciseId);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_bottom, R.anim.stationary_transition);
	}

	/**
	 * Demo mode uses the blue selectors and execution the gold ones; the centre button shows the
	 * play icon while paused and the pause icon while running.
	 */
	private void changeControlButtonColor(boolean demo) {

		rewindButton.setImageResource(demo ? R.drawable.rw_blue_selector : R.drawable.rw_gold_selector);

		if (ExerciseManager.getInstance().isPaused()) {
			pausePlayButton.setImageResource(demo ? R.drawable.play_blue_selector : R.drawable.play_gold_selector);
		} else {
			pausePlayButton.setImageResource(demo ? R.drawable.pause_blue_selector : R.drawable.pause_gold_selector);
		}

		fastForwardButton.setImageResource(demo ? R.drawable.ff_blue_selector : R.drawable.ff_gold_selector);
		backButton.setImageResource(demo ? R.drawable.back_blue_selector : R.drawable.back_gold_selector);
		questionButton.setImageResource(demo ? R.drawable.question_blue_selector : R.drawable.question_gold_selector);

	}

	// inner class used to listen for loading of preloaded interstitials
	private class WorkoutAdListener extends AdListener {
		@Override
		public void onAdLoaded() {
			// The result is only logged here; the preloaded ad is kept by SessionStorage for the
			// next screen.
			Log.i("WorkoutActivity", "ad preloaded and ready to be consumed.");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// do nothing
		}

		@Override
		public void onAdClosed() {
			// do nothing
		}

		@Override
		public void onAdLeftApplication() {
			// do nothing
		}

		@Override
		public void onAdOpened() {
			// do nothing
		}
	}

	/**
	 * Static, so it reads the state shared by all instances of this activity.
	 */
	public static boolean isToolbarsHidden() {
		return toolbarsHidden;
	}

	/**
	 * Writes the shared static flag that toggleToolbars also reads to decide its next action.
	 */
	public static void setToolbarsHidden(boolean toolbarsHidden) {
		WorkoutActivity.toolbarsHidden = toolbarsHidden;
	}

}
