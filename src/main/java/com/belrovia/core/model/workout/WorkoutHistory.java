package com.belrovia.core.model.workout;

import java.util.Date;

/**
 * Holds one past workout's name and date. The date may be null, and the stats list shows an empty
 * line when it is.
 */
public class WorkoutHistory {
	private String workoutName;
	private Date workoutDate;

	public String getWorkoutName() {
		return workoutName;
	}

	public void setWorkoutName(String workoutName) {
		this.workoutName = workoutName;
	}

	public Date getWorkoutDate() {
		return workoutDate;
	}

	public void setWorkoutDate(Date workoutDate) {
		this.workoutDate = workoutDate;
	}
}
