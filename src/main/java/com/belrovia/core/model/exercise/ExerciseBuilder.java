/*
 * Turns one exercise's JSON description into an Exercise and expands its preparation,
 * demonstration and completion image lists into one frame-by-frame filename sequence. That
 * sequence is timed from the given seconds or repetition count. The title comes from a per-locale
 * text asset keyed by exercise id. On a JSONException the result is null, so callers must check
 * it. A missing title only leaves the title null and does not stop the build.
 */
package com.belrovia.core.model.exercise;

import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseBuilder {
	
	public static ExerciseBuilder instance;
	
	/**
	 * Creates the shared builder on the first call and returns that same object afterwards.
	 */
	public static ExerciseBuilder getInstance() {
		if (instance == null) {
			instance = new ExerciseBuilder();
		}
		
		return instance;
	}
	
	/**
	 * timeOrReps is read as seconds when the JSON type is "timed" and as a repetition count for
	 * any other type.
	 */
	public Exercise buildExercise(String id, JSONObject jsonObj, int timeOrReps, int durationOfWorkoutAnimation) {
		Exercise exercise = null;
		try {
			exercise = new Exercise();
			
			exercise.setId(id);
			
			exercise.setExerciseTitle(extractExerciseTitle(id));
			
			exercise.setPosition(jsonObj.getString("position"));
			
			exercise.setType(jsonObj.getString("type"));
			exercise.setInstructionImage(jsonObj.getString("instructionImage"));
			
			int imagesInSequence = 0;
			
			if (jsonObj.getString("type").equals("timed")) {
	            int sleepTimeBetweenImageChanges = 500;
	            
	            int preparationImages = 0;
				if (jsonObj.has("preparationImages")) {
					preparationImages = jsonObj.getJSONArray("preparationImages").length();
				}
				
				int completionImages = 0;
				if (jsonObj.has("completionImages")) {
					completionImages = jsonObj.getJSONArray("completionImages").length();
				}
				
				// Counts the frames that fit at 500 ms each. For 30 seconds that is 30000 / 500 =
				// 60 frames, and with 2 preparation and 3 completion images, 60 - 5 = 55
				// demonstration frames are left.
				int totalFramesToPlay = (timeOrReps * 1000) / sleepTimeBetweenImageChanges;
				
				imagesInSequence = totalFramesToPlay - (preparationImages + completionImages);
				exercise.setImageInterval(sleepTimeBetweenImageChanges);
				exercise.setHold(timeOrReps);
				
			} else {			
				// Plays the whole demonstration list once per repetition. With 4 images and 5 reps
				// that gives 20 frames, and 5000 / 20 = 250 ms per frame.
				imagesInSequence = jsonObj.getJSONArray("demonstrationImages").length() * timeOrReps;
				
				exercise.setImageInterval((timeOrReps * 1000) / imagesInSequence);
				exercise.setReps(timeOrReps);
			}
			
			ArrayList<String> animationFilenames = new ArrayList<String>();
			
			if (jsonObj.has("preparationImages")) {
				for (int i=0; i<jsonObj.getJSONArray("preparationImages").length(); i++) {
					animationFilenames.add(jsonObj.getJSONArray("preparationImages").getString(i));
				}
			}
			
			int demonstrationSequenceLength = jsonObj.getJSONArray("demonstrationImages").length();
			
			// The modulo cycles through the demonstration list, so a 4-image list yields frames
			// 0,1,2,3,0,1,… until imagesInSequence frames have been added.
			for (int i=0; i<imagesInSequence; i++) {
				animationFilenames.add(
					jsonObj
						.getJSONArray("demonstrationImages")
						.getString(i%demonstrationSequenceLength)
				);
			}
			
			if (jsonObj.has("completionImages")) {
				for (int i=0; i<jsonObj.getJSONArray("completionImages").length(); i++) {
					animationFilenames.add(jsonObj.getJSONArray("completionImages").getString(i));
				}
			}
			
			exercise.setImageSequence(animationFilenames);
			
		} catch (JSONException e) {
			if (ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error building exercise:" + id);
			}
			
			Log.e(this.getClass().toString() + "buildExercise",
					"Error reading exercise json", 
					e);
			exercise = null;
		}
		return exercise;
	}
	
	private String extractExerciseTitle(String id) {
		String exerciseTitle = null;
		// The locale's language directory selects which translated titles file is read.
		String textAssetsPath = "text_assets/" + LocaleUtil.getLanguageDirectoryName() + "/exercise_titles.json";
		JSONObject titlesObj = JsonUtil.extractJSONObject(textAssetsPath);

		try {
			// Any failure while reading the title is logged, and null is returned instead of being
			// thrown.
			exerciseTitle = titlesObj.getString(id);
		} catch (Exception e) {
			if (ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error extracting exercise title of exercise:" + id + " in the " + 
						textAssetsPath + " file");
			}
			
			Log.e(this.getClass().getName() + "#extractExerciseTitle", 
					"Error extracting exercise title", e);
		} 
		
		return exerciseTitle;
	}
	
}
