/*
 * A plain bean holding one exercise's title, position, type and instruction image. It also carries
 * the frame list and timing that set how long the exercise runs.
 */
package com.belrovia.core.model.exercise;

import java.util.ArrayList;

/**
 * One part of a workout as ExerciseBuilder makes it: its frames, shown imageInterval ms apart, and
 * either a hold in seconds ("timed") or a rep count.
 */
public class Exercise {
	private String id;
	private String exerciseTitle;
	private String position;
	/**
	 * Decides which of hold or reps applies; the other field is left unused.
	 */
	private String type;
	private String instructionImage;
	/**
	 * Milliseconds each frame stays on screen.
	 */
	private int imageInterval;
	private int hold;
	private int reps;
	/**
	 * Frame names in the order they are shown. Total time depends on how many there are.
	 */
	private ArrayList<String> imageSequence;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExerciseTitle() {
		return exerciseTitle;
	}

	public void setExerciseTitle(String exerciseTitle) {
		this.exerciseTitle = exerciseTitle;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInstructionImage() {
		return instructionImage;
	}

	public void setInstructionImage(String instructionImage) {
		this.instructionImage = instructionImage;
	}

	public int getImageInterval() {
		return imageInterval;
	}

	public void setImageInterval(int imageInterval) {
		this.imageInterval = imageInterval;
	}

	public int getHold() {
		return hold;
	}

	public void setHold(int hold) {
		this.hold = hold;
	}

	public int getReps() {
		return reps;
	}

	public void setReps(int reps) {
		this.reps = reps;
	}

	public ArrayList<String> getImageSequence() {
		return imageSequence;
	}

	public void setImageSequence(ArrayList<String> imageSequence) {
		this.imageSequence = imageSequence;
	}

	/**
	 * The length of one part: every frame shown for one interval, as ExerciseManager times it.
	 */
	public int getTotalExerciseTimeMillis() {
		// For example, 8 frames at 500 ms give 4000 ms, and an empty sequence gives 0. The image
		// sequence must be set before this is called.
		return imageInterval * imageSequence.size();
	}
}
