/*
 * Keeps one shared current workout: a JSON array of entries, each holding a count, an interval and
 * an exercise name, plus the exercise definitions loaded at construction from
 * other_assets/exercises.json. startWorkout resets the index and starts the first entry's demo.
 * After that, nextExercise and previousExercise alternate every entry between a demo part and an
 * exercise part, using WorkoutStateManager's demo flag to know which part is running. Each
 * Exercise is rebuilt from JSON when it is needed and handed to ExerciseManager with the UI
 * Handler. startWorkout must run before navigation, since the navigation methods read
 * currentWorkout and the handler.
 */
package com.belrovia.core.model.workout;

import android.os.Handler;
import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.exercise.Exercise;
import com.belrovia.core.model.exercise.ExerciseBuilder;
import com.belrovia.core.model.exercise.ExerciseManager;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.SoundPoolPlayer;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * A Class that keeps track of the current workout
 * Simplifies access to the current workout without having to pass a bundle
 * to every activity the user may go to.
 */
public class WorkoutManager {
	/**
	 * Created lazily by getInstance; resetWorkoutManager clears it so the next call re-reads the
	 * exercise file.
	 */
	private static WorkoutManager instance = null;
	
	private JSONArray currentWorkout;
	/**
	 * Moves forward only when an exercise part is left, not when a demo part is left.
	 */
	private int currentExerciseIndex = 0;
	private int workoutLevel;
	
	private Handler workoutUIImageHandler;
	
	/**
	 * Maps exercise names to their definitions; stays null if reading or parsing fails, and every
	 * lookup then throws inside extractExercise.
	 */
	private JSONObject possibleExercises;
	
	public WorkoutManager(){
		super();
		try {
			InputStream inputStream = WhiteLabelDirectory.getInstance().getFile("other_assets/exercises.json");
			int size = inputStream.available();
		    byte[] buffer = new byte[size];
		    inputStream.read(buffer);
		    inputStream.close();
		    String exercisesJson = new String(buffer);
		    possibleExercises = new JSONObject(exercisesJson);
		    
		} catch (IOException e) {
			Log.e(this.getClass().getName() + "#" + WorkoutManager.class.getSimpleName(), "Error reading exercise file", e);
		} catch (JSONException e) {
			Log.e(this.getClass().getName() + "#" + WorkoutManager.class.getSimpleName(), "Error parsing JSON", e);
		}
	}
	
	public static WorkoutManager getInstance(){
		if(null == instance){
			instance = new WorkoutManager();
		}
		return instance;
	}
	
	public static void resetWorkoutManager(){
		instance=null;
	}
	
	/*
	 * Starts the workout by invoking exercise demo
	 */
	public void startWorkout(JSONArray workoutJson,  Handler workoutUIImageHandler, int workoutLevel){
		currentWorkout = workoutJson;
		currentExerciseIndex = 0;
		
		this.workoutUIImageHandler = workoutUIImageHandler; 
		this.workoutLevel = workoutLevel;
		
		// The demo flag is set to true so that the next nextExercise call treats the running part
		// as a demo.
		Exercise exercise = extractExercise(0);
		WorkoutStateManager.getInstance().setDemo(true);
		ExerciseManager.getInstance().startExerciseDemo(exercise, workoutUIImageHandler, workoutLevel);
		
		int totalTime = determineTotalWorkoutMillis();
        WorkoutStateManager.getInstance().setTotalWorkoutMillis(totalTime);
        WorkoutStateManager.getInstance().setWorkoutMillisRemaining(totalTime);
	}
	
	/**
	 * Returns null after logging on any failure, such as an index out of range, a missing key, an
	 * exercise name absent from possibleExercises, or possibleExercises being null.
	 */
	private Exercise extractExercise(int index){
		Exercise exercise = null;
		
		try {
			JSONObject exerciseSetJson = currentWorkout.getJSONObject(index);
	
			int count = exerciseSetJson.getInt("count");
			int interval = exerciseSetJson.getInt("interval");
			String exerciseName = exerciseSetJson.getString("exercise");
			
			JSONObject exerciseJson = getExerciseJson(exerciseName);
			exercise = ExerciseBuilder.getInstance().buildExercise(exerciseName, exerciseJson, count, interval);
		}
		catch (Exception e){
			if (ApplicationSpecificConstants.ARSHADS_VERSION){
				DebugUtil.postAlertError("Error parsing exercise json of index:" + index + " in a workout file");
			}
			
			Log.e(this.getClass().getName() + "#" + "extractExercise" , "Error parsing exercise in workout file", e);
		}
		
		return exercise;
	}
	
	/**
	 * Sums every entry's exercise time, building each exercise again. Entries of 30000 and 45000
	 * ms give 75000. A null exercise counts as 0.
	 */
	private int determineTotalWorkoutMillis() {
		int workoutTimeMillis = 0;
		
		for (int i=0; i< currentWorkout.length(); i++){
			Exercise exercise = extractExercise(i);
			workoutTimeMillis += exercise == null ? 0 : exercise.getTotalExerciseTimeMillis();
		}
		
		return workoutTimeMillis;
	}

	/**
	 * Counts from the current entry onward, current entry included; with entries of 30000, 45000
	 * and 20000 ms at index 1 it gives 65000.
	 */
	private int determineRemainingWorkoutMillis() {
		int workoutTimeMillis = 0;
		
		for (int i=currentExerciseIndex; i< currentWorkout.length(); i++){
			Exercise exercise = extractExercise(i);
			workoutTimeMillis += exercise == null ? 0 : exercise.getTotalExerciseTimeMillis();
		}
		
		return workoutTimeMillis;
	}
	
	/**
	 * Throws JSONException when the name is not a key, which extractExercise turns into a null
	 * exercise.
	 */
	private JSONObject getExerciseJson(String exerciseName) throws JSONException {
		return possibleExercises.getJSONObject(exerciseName);
	}
	
	/**
	 * From a demo part, the index stays and the flag flips to false, so the same entry's exercise
	 * starts. From an exercise part, the index rises and the flag flips to true, so the next
	 * entry's demo starts. A button press suppresses the sounds.
	 */
	public void nextExercise(boolean buttonPressInitiated){
		ExerciseManager.getInstance().cancelExercise();
		
		if (WorkoutStateManager.getInstance().isDemo()){
			if (!buttonPressInitiated){
				SoundPoolPlayer.getInstance().playEndSound();
			}
		}
		
		else {
			if (!buttonPressInitiated){
				SoundPoolPlayer.getInstance().playBeginSound();
			}
			
			this.currentExerciseIndex++;
		}
		
		// With 3 entries, leaving the exercise part of index 2 makes the index 3, so the
		// completion message is sent and the demo flag is left unflipped.
		if (this.currentExerciseIndex >= this.currentWorkout.length()){
			sendCompletedWorkoutMessage();
		}
		
		else {
			WorkoutStateManager.getInstance().setDemo(!WorkoutStateManager.getInstance().isDemo());
			Log.i("current index", this.currentExerciseIndex + "");
			Exercise exercise = extractExercise(this.currentExerciseIndex);
			
			if (WorkoutStateManager.getInstance().isDemo()){
				// The remaining time is refreshed only on entering a demo, counting from the entry
				// about to start.
				WorkoutStateManager.getInstance().setWorkoutMillisRemaining(determineRemainingWorkoutMillis());
				ExerciseManager.getInstance().startExerciseDemo(exercise, workoutUIImageHandler, workoutLevel);
			}
			else {
				ExerciseManager.getInstance().startExercise(exercise, workoutUIImageHandler);
			}
		}
	}
	
	/**
	 * Restarts the current part, or steps back one part by moving the index down and replaying
	 * nextExercise's transition.
	 */
	public void previousExercise(){
		int timeElapsedInCurrentPart = WorkoutStateManager.getInstance().getTotalExerciseMillis() - WorkoutStateManager.getInstance().getExerciseMillisRemaining();
		Log.i("time elasped", timeElapsedInCurrentPart+ "");
		boolean currentPartIsDemo = WorkoutStateManager.getInstance().isDemo();
		ExerciseManager.getInstance().cancelExercise();
		
		// For example, 1500 ms into a part restarts it, and so does the first entry's demo at any
		// time.
		if (timeElapsedInCurrentPart >= 1000 || (this.currentExerciseIndex == 0 && currentPartIsDemo)){
			Exercise exercise = extractExercise(this.currentExerciseIndex);
			
			if (currentPartIsDemo){
				ExerciseManager.getInstance().startExerciseDemo(exercise, workoutUIImageHandler, workoutLevel);
			}
			else {
				ExerciseManager.getInstance().startExercise(exercise, workoutUIImageHandler);
			}
		}
		else {
			// From entry 2's demo, the index becomes 1 and nextExercise starts entry 1's exercise.
			// From entry 2's exercise, the index goes 1 and then back to 2, and nextExercise
			// starts entry 2's demo.
			this.currentExerciseIndex--;
			this.nextExercise(true);
		}
	}
	
	private void sendCompletedWorkoutMessage() {
		// A message with what value 3 tells the handler the workout is complete.
		workoutUIImageHandler.sendEmptyMessage(3);
	}

	/**
	 * Unlike startWorkout, this leaves the index and the demo flag untouched.
	 */
	public void setCurrentWorkout(JSONArray currentWorkout) {
		this.currentWorkout = currentWorkout;
	}

	public void setWorkoutUIImageHandler(Handler workoutUIImageHandler) {
		this.workoutUIImageHandler = workoutUIImageHandler;
	}
}
