/*
 * Ties a user's Facebook id to the list of that user's past workouts. Only the list can be read
 * back.
 */
package com.belrovia.core.model.workout;

import java.util.ArrayList;

public class UserWorkoutHistory {
	private String userFBId;
	private ArrayList<WorkoutHistory> workoutHistory;

	public void setUserFBId(String userFBId) {
		this.userFBId = userFBId;
	}

	public ArrayList<WorkoutHistory> getWorkoutHistory() {
		return workoutHistory;
	}

	public void setWorkoutHistory(ArrayList<WorkoutHistory> workoutHistory) {
		this.workoutHistory = workoutHistory;
	}
}
