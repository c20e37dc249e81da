/*
 * Builds text for the workout screen. One method assembles a prompt from a localized prefix, the
 * exercise's hold time or rep count, and a localized suffix. The other scales a font size for
 * large screens before putting text into a TextView.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.model.exercise.Exercise;

public class StringUtil {

	public static String getWorkoutPrompt(boolean isDemo,
			Exercise currentExercise, Context applicationContext) {

		String promptString;

		// Demo and execution modes use different prefixes. Both pick timed or counted wording from
		// the exercise type.
		if (isDemo) {
			promptString = applicationContext.getResources().getString(
					R.string.demonstration_exercise_prompt_prefix);

			// Only a type exactly equal to "timed" shows getHold(); any other value, including one
			// in a different case, is treated as counted and shows getReps(). getType() must not
			// return null.
			if (currentExercise.getType().equals("timed")) {
				promptString = promptString
						+ " "
						+ currentExercise.getHold()
						+ " "
						+ applicationContext.getResources().getString(
								R.string.demonstration_exercise_suffix_prompt_timed);

			} else {
				// The counted suffix is shared by both modes; only the prefix differs between demo
				// and execution.
				promptString = promptString
						+ " "
						+ currentExercise.getReps()
						+ " "
						+ applicationContext.getResources().getString(
								R.string.exercise_suffix_prompt_counted);
			}

		} else {

			if (currentExercise.getType().equals("timed")) {
				promptString = applicationContext.getResources().getString(
						R.string.execution_exercise_prefix_prompt_timed)
						+ " "
						+ currentExercise.getHold()
						+ " "
						+ applicationContext.getResources().getString(
								R.string.execution_exercise_suffix_prompt_timed);
			} else {
				promptString = applicationContext.getResources().getString(
						R.string.execution_exercise_prefix_prompt_counted)
						+ " "
						+ currentExercise.getReps()
						+ " "
						+ applicationContext.getResources().getString(R.string.exercise_suffix_prompt_counted);
			}
		}

		return promptString;
	}

	/**
	 * Example: size 20 becomes 30 on a large screen and 40 on an xlarge one; normal and small
	 * screens keep 20.
	 */
	public static void setTextAndFontSize(String text, int size, TextView targetTextView) {

		float textSize = (float) size;

		// Check if the screen size is large or xlarge, and increment the font
		// size if it is
		if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// The masked size class is compared for equality, so only large and xlarge are scaled.
			textSize = (float) (textSize * 1.5);
		} else if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			textSize = textSize * 2;
		}

		// The one-argument setTextSize interprets the value in scaled pixels.
		targetTextView.setTextSize(textSize);
		
		targetTextView.setText(text);
	}
}
