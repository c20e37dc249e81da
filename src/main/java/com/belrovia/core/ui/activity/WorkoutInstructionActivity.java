/*
 * Shows one exercise's instruction image together with a set of localized text slides that the
 * user pages through. onCreate loads the image named by the launch extra, then fetches the slide
 * array for the exercise id; that same fetch also stores the text size. instantiateSlideText draws
 * the slide at currentSlideIndex along with an "n / total" counter. nextFrame and previousFrame
 * move the index, which wraps at both ends, and swap the text while sliding the view out and back
 * in. Every slide action checks for a null array first, and a null array means loading failed.
 */
package com.belrovia.core.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that displays instructions/tips for an individual workout
 */
public class WorkoutInstructionActivity extends CustomActivity {

	/**
	 * This is null when loading failed; the display and navigation methods check for that before
	 * touching it.
	 */
	private String[] slideInstructionText;
	private TextView instructionTextView;
	private TextView slideStatusTextView;
	/**
	 * setCurrentSlideIndex keeps this in the range 0 to length - 1.
	 */
	private int currentSlideIndex = 0;
	/**
	 * getTextInstructions sets this as a side effect, so it stays 0 if the file fails before
	 * text_size is read.
	 */
	private int instructionTextSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workout_instruction_screen);

		String workoutInstructionFileName = getIntent().getStringExtra("WORKOUT_INSTRUCTION_FILE_NAME");
		String exerciseId = getIntent().getStringExtra("WORKOUT_INSTRUCTION_ID");

		ImageView workoutInstructionImageView = (ImageView) findViewById(R.id.workout_instruction_image);
		setInstructionTextView((TextView) findViewById(R.id.instruction_text));
		setSlideStatusTextView((TextView) findViewById(R.id.instruction_frame_count));

		String fileName = "other_assets/images/workout_instructions/"
				+ workoutInstructionFileName + ".png";

		// If the lookup or decode throws, the image view stays empty and the error is only logged.
		try {
			InputStream stream = WhiteLabelDirectory.getInstance().getFile(fileName);
			Bitmap workoutInstructionBitmap = BitmapFactory.decodeStream(stream);
			workoutInstructionImageView.setImageBitmap(workoutInstructionBitmap);
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
			if (ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error retrieving instruction file with name:" + fileName);
			}
			Log.e(this.getClass().getName() + "#onCreate", "Error setting workout instruction image", e);
		}

		// This must run before instantiateSlideText, because it also stores the text size that
		// method applies.
		setSlideInstructionText(getTextInstructions(exerciseId));
		instantiateSlideText();
	}

	private void instantiateSlideText() {

		if (getSlideInstructionText() == null) {
			Log.e(this.getClass().getName() + "#instantiateSlideText",
					"Text could not be displayed because the text instructions were not properly instantiated.");
		} else {
			// The int addition happens before the string concatenation, so index 0 of a 3-slide
			// list reads "1 / 3".
			String slideProgress = getCurrentSlideIndex() + 1 + " / " + getSlideInstructionText().length;
			getSlideStatusTextView().setText(slideProgress);

			String instructionText = getSlideInstructionText()[getCurrentSlideIndex()];
			getInstructionTextView().setText(instructionText);

			int textSize = getInstructionTextSize();
			float scaledTextSize = JsonUtil.getScaledTextSize(textSize);
			getInstructionTextView().setTextSize(scaledTextSize);

		}
	}

	private String[] getTextInstructions(String exerciseId) {
		String[] instructions = null;

		try {
			String exerciseInstructionsFilePath = "text_assets/"
					+ LocaleUtil.getLanguageDirectoryName()
					+ "/exercise_instructions.json";

			// The same file is parsed twice, once for text_size and once for the slide map.
			int instructionTextSize = JsonUtil
					.extractJSONObject(exerciseInstructionsFilePath)
					.getInt("text_size");
			setInstructionTextSize(instructionTextSize);

			JSONObject exerciseInstructionsFileJson = JsonUtil
					.extractJSONObject(exerciseInstructionsFilePath)
					.getJSONObject("instruction_slide_text");

			// The exercise id is the key into the slide map, so a JSON array of three strings
			// becomes a three-slide list. A missing key throws, and null is returned.
			JSONArray exerciseInstructionsJsonArray = exerciseInstructionsFileJson.getJSONArray(exerciseId);
			instructions = new String[exerciseInstructionsJsonArray.length()];
			for (int i = 0; i < instructions.length; i++) {
				instructions[i] = exerciseInstructionsJsonArray.getString(i);
			}
		} catch (Exception e) {
			if (ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error retrieving workout instructions of exercise " + exerciseId);
			}
			Log.e(this.getClass().getName() + "#getTextInstructions",
					"Error reading in exercise instruction text.", e);
			// Any failure, including a missing text_size, returns null, even if the text size was
			// already stored.
			instructions = null;
		}

		return instructions;
	}

	/**
	 * Public with a single View argument, the form an XML android:onClick handler takes.
	 */
	public void nextFrame(View v) {

		if (getSlideInstructionText() == null) {
			Log.e(this.getClass().getName() + "#nextFrame",
					"Text could not be displayed because the text instructions were not properly instantiated.");
		} else {
			// This redraws the current slide before the index advances; the next slide's text is
			// set only when the slide-out ends.
			instantiateSlideText();
			// The index wraps after the last slide: with 3 slides, index 2 becomes 0.
			setCurrentSlideIndex(getCurrentSlideIndex() + 1);
			final TextView instructionText = (TextView) findViewById(R.id.instruction_text);

			Animation animOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left_completely);
			animOutLeft.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Animation animInRight = AnimationUtils.loadAnimation(WorkoutInstructionActivity.this,
							R.anim.slide_in_right_completely);
					instantiateSlideText();
					instructionText.startAnimation(animInRight);
				}
			});

			instructionText.startAnimation(animOutLeft);
		}
	}

	public void previousFrame(View v) {

		if (getSlideInstructionText() == null) {
			Log.e(this.getClass().getName() + "#previousFrame",
					"Text could not be displayed because the text instructions were not properly instantiated.");
		} else {
			// The index wraps before the first slide: with 3 slides, index 0 becomes 2.
			setCurrentSlideIndex(getCurrentSlideIndex() - 1);
			final TextView instructionText = (TextView) findViewById(R.id.instruction_text);

			Animation animOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_completely);
			animOutRight.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Animation animInLeft = AnimationUtils.loadAnimation(WorkoutInstructionActivity.this,
							R.anim.slide_in_left_completely);
					// The text changes only after the outgoing animation ends, while the view is
					// off screen.
					instantiateSlideText();
					instructionText.startAnimation(animInLeft);
				}
			});

			instructionText.startAnimation(animOutRight);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after every finish, close included, so the screen slides out downward and the
		// screen below gets no enter animation.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	public void close(View v) {
		finish();
	}

	public String[] getSlideInstructionText() {
		return slideInstructionText;
	}

	public void setSlideInstructionText(String[] slideInstructionText) {
		this.slideInstructionText = slideInstructionText;
	}

	public int getCurrentSlideIndex() {
		return currentSlideIndex;
	}

	public void setCurrentSlideIndex(int currentSlideIndex) {
		// Adding the length before the modulo turns -1 into length - 1, for example (3 + -1) % 3 =
		// 2; any input from -length upward wraps correctly. This needs a non-null array, which
		// every caller checks first.
		this.currentSlideIndex = (getSlideInstructionText().length + currentSlideIndex) % getSlideInstructionText().length;
	}

	public TextView getInstructionTextView() {
		return instructionTextView;
	}

	public void setInstructionTextView(TextView instructionTextView) {
		this.instructionTextView = instructionTextView;
	}

	public TextView getSlideStatusTextView() {
		return slideStatusTextView;
	}

	public void setSlideStatusTextView(TextView slideStatusTextView) {
		this.slideStatusTextView = slideStatusTextView;
	}

	public int getInstructionTextSize() {
		return instructionTextSize;
	}

	public void setInstructionTextSize(int instructionTextSize) {
		this.instructionTextSize = instructionTextSize;
	}

}
