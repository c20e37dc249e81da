/*
 * Drives the exercise that is playing now. It starts an ExerciseTimer sized to the exercise or to
 * a demo length, and sends the timer's callbacks as Messages to the UI handler passed in at start.
 * Frame, background and flash-text messages go through that handler, and countdown progress goes
 * to WorkoutStateManager. One shared instance holds the current exercise, frame index and timer,
 * so a start method must run before the other methods, which read that state. resetExerciseManager
 * drops the instance, and the next getInstance then builds a new one.
 */
package com.belrovia.core.model.exercise;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.StringUtil;

public class ExerciseManager {
	public static ExerciseManager instance;
	//TODO: Come up with descriptions for each of these variables.
	public ExerciseTimer currentExerciseTimer;
	/**
	 * Position in the current exercise's image sequence; each start resets it to 0.
	 */
	private int currentImageIndex = 0;
	private Exercise currentExercise;
	private Handler workoutUIImageHandler;
	
	public static ExerciseManager getInstance() {
		if (instance == null) {
			instance = new ExerciseManager();
		}
		
		return instance;
	}
	
	/**
	 * Advances the index before sending, because frame 0 is already sent by nextBackgroundImages
	 * at start. An index past the sequence end throws inside the try, so it is logged and no
	 * message is sent.
	 */
	public void nextAnimationImage() {
		try {
			currentImageIndex++;
			Message msg = new Message();
			// message type: show image
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("IMAGE_FILE_NAME", currentExercise.getImageSequence().get(currentImageIndex));
			msg.setData(bundle);
			
			workoutUIImageHandler.sendMessage(msg);
			
		} catch (Exception e) {
			Log.e(this.getClass().getName() + "#nextAnimationImage",
					"Error queueing next animation frame.", e);
		}
	}
	
	/**
	 * Sends the current frame without advancing, along with the exercise position and a prompt.
	 * The demo flag selects the prompt text.
	 */
	public void nextBackgroundImages(boolean demo) {
		try {
			//TODO: Extract the image name based on the screen size and insert the DRAWABLE_RESOURCE_ID key below
			// with the new image's resource ID and a message type once resources are properly tested, etc.
			Message msg = new Message();
			// message type: show image
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("IMAGE_FILE_NAME", currentExercise.getImageSequence().get(currentImageIndex));
			bundle.putString("BACKGROUND_POSITION", getCurrentExercise().getPosition());
			bundle.putString("EXERCISE_PROMPT", 
					StringUtil.getWorkoutPrompt(demo, getCurrentExercise(), ContextUtil.getApplicationContext()));
			msg.setData(bundle);
			
			workoutUIImageHandler.sendMessage(msg);

		} catch (Exception e) {
			Log.e(this.getClass().getName() + "#nextBackgroundImages",
					"Error getting next background image", e);
		}
	}

	/**
	 * Both values are narrowed to int before WorkoutStateManager stores them.
	 */
	public void updateWorkoutSpinner(long millisUntilFinish, long totalExerciseMillis) {
		WorkoutStateManager wsm = WorkoutStateManager.getInstance();
		
		wsm.setExerciseMillisRemaining((int) millisUntilFinish);
		wsm.setTotalExerciseMillis((int) totalExerciseMillis);
	}

	/**
	 * The countdown covers the whole sequence, for example 500 ms × 60 frames = 30000 ms, with a
	 * tick every 60 ms. create followed by resume starts the countdown, and the first frame is
	 * sent right away.
	 */
	public void startExercise(Exercise exercise, Handler workoutUIImageHandler) {
		try {
			this.workoutUIImageHandler = workoutUIImageHandler;
			currentImageIndex = 0;
			currentExercise = exercise;
			currentExerciseTimer = new ExerciseTimer(
					(currentExercise.getImageInterval() *
							currentExercise.getImageSequence().size()), 60);
			currentExerciseTimer.create();
			currentExerciseTimer.resume();
			nextBackgroundImages(false);
		} catch (Exception e) {
			Log.e(this.getClass().getName() + "#startExercise",
					"Error starting exercise.", e);
		}
	}

	/**
	 * Has no try/catch, so errors here reach the caller. A count above 3 gives 0 ms, and
	 * ExerciseTimer.create then calls onFinish at once, which moves the workout to its next
	 * exercise.
	 */
	public void startExerciseDemo(Exercise exercise, Handler workoutUIImageHandler, int wusPlayCount) {
			this.workoutUIImageHandler = workoutUIImageHandler;
			currentImageIndex = 0;
			currentExercise = exercise;
			currentExerciseTimer = new ExerciseTimer(
					(getDemoTime(wusPlayCount)), 60);
			currentExerciseTimer.create();
			currentExerciseTimer.resume();
			nextBackgroundImages(true);
	}
	
	/**
	 * Message type 6 carries a string resource id: the get-ready text in a demo, the go text
	 * otherwise.
	 */
	public void sendFlashTextNotification() {
		int resourceId;
		if (WorkoutStateManager.getInstance().isDemo()) {
			resourceId = R.string.get_ready_flash;
		} else {
			resourceId = R.string.go_flash;
		}
		Message msg = new Message();
		// message type: set flash text
		msg.what = 6;
		Bundle bundle = new Bundle();
		bundle.putInt("STRING_RESOURCE_ID", resourceId);
		msg.setData(bundle);
		workoutUIImageHandler.sendMessage(msg);
	}
	
	//TODO: Put these in some sort of array.
	public int getDemoTime(int wusPlayCount) {
		switch (wusPlayCount) {
		case 0:
			// TODO: Remove play count stuff;
			return 15000;
		case 1:
			return 15000;
		case 2:
			return 12000;
		case 3:
			return 10000;
		default:
			return 0;
		}
	}
	
	public boolean isPaused() {
		// Returns false before any exercise has started.
		return currentExerciseTimer != null ? currentExerciseTimer.isPaused() : false;
	}
	
	/**
	 * Pause, resume and cancel need a timer, so a start method must have run first.
	 */
	public void pauseExercise() {
		currentExerciseTimer.pause();
	}
	
	public void resumeExercise() {
		currentExerciseTimer.resume();
	}
	
	public void cancelExercise() {
		currentExerciseTimer.cancel();
	}
	
	public static void resetExerciseManager() {
		ExerciseManager.instance = null;
	}

	public Exercise getCurrentExercise() {
		return currentExercise;
	}
}
