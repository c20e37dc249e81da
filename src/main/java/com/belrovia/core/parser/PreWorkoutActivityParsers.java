/*
 * Turns a JSON array string of workout selection icons into a list ordered by each entry's
 * workout_selection_index rather than by array position. Each entry is placed into a slot array at
 * that index, and the filled slots are then collected in order. A JSON error anywhere makes the
 * result null.
 */
package com.belrovia.core.parser;

import android.util.Log;

import com.belrovia.core.model.workout.WorkoutSelectionIcon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreWorkoutActivityParsers {
	public static ArrayList<WorkoutSelectionIcon> parseWorkoutSelectionIcons(String workoutIconJsonArray){
		ArrayList<WorkoutSelectionIcon> workoutSelectionIcons = null;
		
		try {
			workoutSelectionIcons = new ArrayList<WorkoutSelectionIcon>();
			JSONArray workoutSelectionIconJsonArray = new JSONArray(workoutIconJsonArray);
			// Each workout_selection_index must lie in 0 to n-1; a value outside that range throws
			// ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
			WorkoutSelectionIcon [] iconsByIndex = new WorkoutSelectionIcon[workoutSelectionIconJsonArray.length()];
			
			for (int i=0; i<workoutSelectionIconJsonArray.length(); i++){
				JSONObject workoutSelectionJsonObject = workoutSelectionIconJsonArray.getJSONObject(i);
				WorkoutSelectionIcon workoutSelection = new WorkoutSelectionIcon();
				workoutSelection.setSelectedImageFileName(workoutSelectionJsonObject.getString("selected_image"));
				workoutSelection.setUnselectedImageFileName(workoutSelectionJsonObject.getString("unselected_image"));
				workoutSelection.setWorkoutLevel(workoutSelectionJsonObject.getInt("workout_selection_index"));
				workoutSelection.setWorkoutTitle(workoutSelectionJsonObject.getString("workout_title"));
				// Indexes 2, 0, 1 come out in the order 0, 1, 2; a repeated index keeps the later
				// entry.
				iconsByIndex[workoutSelection.getWorkoutLevel()] = workoutSelection;
			}
			
			// Empty slots are skipped, so indexes 1, 1, 0 give two icons.
			for (int i=0; i<iconsByIndex.length; i++){
				if (iconsByIndex[i] != null){
					workoutSelectionIcons.add(iconsByIndex[i]);
				}
			}
		}
		catch (JSONException e){
			Log.e(PreWorkoutActivityParsers.class.getName() + "#" + "parseWorkoutSelectionIcons", "Error parsing workout icon json string", e);
			// Any icons already parsed are discarded.
			workoutSelectionIcons = null;
		}
		
		return workoutSelectionIcons;
	}
}
