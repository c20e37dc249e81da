package com.belrovia.core.model.workout;

/**
 * Holds one workout tile's data: title, level and the capacity it belongs to with that capacity's
 * label. It also holds image file names for the demo and execution screens, in normal and zoomed
 * forms, and for the tile's selected and unselected looks. Flags mark the promo tile and a locked
 * tile, and a counter records completions. There are no checks: every field is stored as given.
 */
public class WorkoutSelection {
	private String workoutTitle;
	private String demoBackground;
	private String demoBackgroundZoomed;
	private String executionBackground;
	private String executionBackgroundZoomed;
	private String selectedImageFileName;
	private String unselectedImageFileName;
	/**
	 * The tests pick selections by index into the store's list; level 1 there is the tile titled
	 * "Easy Flow".
	 */
	private int workoutLevel;
	/**
	 * Marks the promo tile that WorkoutIconAdapter lists along with the real workouts.
	 */
	private boolean promoSelection;
	/**
	 * An int key paired with capacityText. The tests use 0 with "GENTLE", and the start screen
	 * shows that label as "GENTLE LEVEL".
	 */
	private int capacity;
	private String capacityText;
	/**
	 * The choose screen tests expect two completions of the first level to show "2" on its tile.
	 */
	private int completionCount;
	/**
	 * A locked tile shows the lock image, and tapping it opens the locked message instead of
	 * starting the workout.
	 */
	private boolean locked;

	public String getWorkoutTitle() {
		return workoutTitle;
	}

	public void setWorkoutTitle(String workoutTitle) {
		this.workoutTitle = workoutTitle;
	}

	public String getDemoBackground() {
		return demoBackground;
	}

	public void setDemoBackground(String demoBackground) {
		this.demoBackground = demoBackground;
	}

	public String getDemoBackgroundZoomed() {
		return demoBackgroundZoomed;
	}

	public void setDemoBackgroundZoomed(String demoBackgroundZoomed) {
		this.demoBackgroundZoomed = demoBackgroundZoomed;
	}

	public String getExecutionBackground() {
		return executionBackground;
	}

	public void setExecutionBackground(String executionBackground) {
		this.executionBackground = executionBackground;
	}

	public String getExecutionBackgroundZoomed() {
		return executionBackgroundZoomed;
	}

	public void setExecutionBackgroundZoomed(String executionBackgroundZoomed) {
		this.executionBackgroundZoomed = executionBackgroundZoomed;
	}

	public String getSelectedImageFileName() {
		return selectedImageFileName;
	}

	public void setSelectedImageFileName(String selectedImageFileName) {
		this.selectedImageFileName = selectedImageFileName;
	}

	public String getUnselectedImageFileName() {
		return unselectedImageFileName;
	}

	public void setUnselectedImageFileName(String unselectedImageFileName) {
		this.unselectedImageFileName = unselectedImageFileName;
	}

	public int getWorkoutLevel() {
		return workoutLevel;
	}

	public void setWorkoutLevel(int workoutLevel) {
		this.workoutLevel = workoutLevel;
	}

	public boolean isPromoSelection() {
		return promoSelection;
	}

	public void setPromoSelection(boolean promoSelection) {
		this.promoSelection = promoSelection;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public String getCapacityText() {
		return capacityText;
	}

	public void setCapacityText(String capacityText) {
		this.capacityText = capacityText;
	}

	public int getCompletionCount() {
		return completionCount;
	}

	public void setCompletionCount(int completionCount) {
		this.completionCount = completionCount;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
