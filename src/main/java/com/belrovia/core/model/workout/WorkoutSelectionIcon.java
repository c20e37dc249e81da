package com.belrovia.core.model.workout;

/**
 * A workout selection as PreWorkoutActivityParsers reads it from an icon list.
 */
public class WorkoutSelectionIcon extends WorkoutSelection {
}
