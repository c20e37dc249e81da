/*
 * Keeps one process-wide object that the workout and timer code share through getInstance. The
 * values are set independently by whoever runs the workout.
 */
package com.belrovia.core.model.workout;

/**
 * The state of the running workout: whether a demo part is playing, and the time left and in
 * total for the current part and the whole workout. The timer view draws from it.
 */
public class WorkoutStateManager {
	private static WorkoutStateManager instance;

	public static WorkoutStateManager getInstance() {
		// The instance is created on first use and kept afterwards. The tests reset it by setting
		// the field to null.
		if (instance == null) {
			instance = new WorkoutStateManager();
		}
		return instance;
	}

	private boolean demo;
	/**
	 * Nothing here keeps a remaining time between zero and its total; callers must keep each pair
	 * consistent.
	 */
	private int exerciseMillisRemaining;
	private int totalExerciseMillis;
	private int workoutMillisRemaining;
	private int totalWorkoutMillis;

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public int getExerciseMillisRemaining() {
		return exerciseMillisRemaining;
	}

	public void setExerciseMillisRemaining(int exerciseMillisRemaining) {
		this.exerciseMillisRemaining = exerciseMillisRemaining;
	}

	public int getTotalExerciseMillis() {
		return totalExerciseMillis;
	}

	public void setTotalExerciseMillis(int totalExerciseMillis) {
		this.totalExerciseMillis = totalExerciseMillis;
	}

	public int getWorkoutMillisRemaining() {
		return workoutMillisRemaining;
	}

	public void setWorkoutMillisRemaining(int workoutMillisRemaining) {
		this.workoutMillisRemaining = workoutMillisRemaining;
	}

	public int getTotalWorkoutMillis() {
		return totalWorkoutMillis;
	}

	public void setTotalWorkoutMillis(int totalWorkoutMillis) {
		this.totalWorkoutMillis = totalWorkoutMillis;
	}
}
