/*
 * Builds one square tile in a three-column workout picker. A promo entry shows a fixed "more
 * workouts" selector. A real workout gets pressed and unpressed images read from
 * WhiteLabelDirectory, plus a lock icon and a completion count badge. A tap either starts the
 * promotional download, opens the locked dialog with the free or paid message, or stores the
 * workout as chosen and replaces the chooser with StartWorkoutActivity. onMeasure and initView
 * both size from the screen width so that three tiles fit across a row.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.ui.activity.ChooseWorkoutActivity;
import com.belrovia.core.ui.activity.StartWorkoutActivity;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.web.download.PromotionalDownloadManager;

import java.io.InputStream;

public class WorkoutIconView extends LinearLayout {
	private WorkoutSelection workoutIcon;

	public WorkoutIconView(final ChooseWorkoutActivity activity,
	                       WorkoutSelection currentIcon, final ProgressBar progressSpinner) {
		super(activity);
		LayoutInflater li = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.workout_icon_view, this, true);
		setWorkoutIcon(currentIcon);
		initView(workoutIcon, activity, progressSpinner);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are overridden: both sides become a third of the screen width
		// minus two edge margins, times 0.95. E.g. a 1080 px screen with an 18 px margin gives
		// (1080-36)/3*0.95 = 330.6, truncated to 330.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final double IMAGE_BORDER_PERCENTAGE = 0.95;
		final int NUMBER_OF_COLUMNS = 3;
		float MARGIN_BETWEEN_CORNER_AND_SCREEN_EDGE = JsonUtil.getScaledTextSize(12);
		int screenWidth = ImageResolutionUtil.getInstance().getScreenWidth();
		int desiredSideLength = (int) (((screenWidth - (MARGIN_BETWEEN_CORNER_AND_SCREEN_EDGE * 2)) / NUMBER_OF_COLUMNS) * IMAGE_BORDER_PERCENTAGE);
		setMeasuredDimension(desiredSideLength, desiredSideLength);
	}

	public void initView(final WorkoutSelection workoutIcon,
	                     final ChooseWorkoutActivity activity,
	                     final ProgressBar progressSpinner) {
		try {
			ImageView workoutLevelImage = (ImageView) findViewById(R.id.workout_level_image);
			final ImageView lockImage = (ImageView) findViewById(R.id.workout_lock_image);
			TextView medalImage = (TextView) findViewById(R.id.workout_medal_image);
			// Promo tiles skip file loading entirely and hide both the lock and the medal.
			if (workoutIcon.isPromoSelection()){
				workoutLevelImage.setImageResource(R.drawable.more_workouts_selector);
				lockImage.setVisibility(View.GONE);
				medalImage.setVisibility(View.GONE);
			} else {

				InputStream selectedStream=WhiteLabelDirectory.getInstance().getFile(workoutIcon.getSelectedImageFileName());
				InputStream unselectedStream=WhiteLabelDirectory.getInstance().getFile(workoutIcon.getUnselectedImageFileName());

				// Each BitmapDrawable decodes its stream in the constructor, which is why the
				// streams can be closed right after.
				Drawable selectedImage=new BitmapDrawable(getContext().getResources(),selectedStream);
				Drawable unselectedImage=new BitmapDrawable(getContext().getResources(),unselectedStream);
				if (selectedStream != null) selectedStream.close();
				if (unselectedStream != null) unselectedStream.close();

				StateListDrawable states=new StateListDrawable();
				// The pressed state must be added before the empty state set, because the first
				// matching entry wins and an empty set matches every state.
				states.addState(new int[] {android.R.attr.state_pressed},
						selectedImage);
				states.addState(new int[] {},
						unselectedImage);
				workoutLevelImage.setImageDrawable(states);
				lockImage.setVisibility(workoutIcon.isLocked() ? View.VISIBLE : View.GONE);
				// The medal is shown with the count only when the workout has been completed at
				// least once; otherwise it is hidden.
				if(workoutIcon.getCompletionCount() > 0){
					medalImage.setText(String.valueOf(workoutIcon.getCompletionCount()));
					medalImage.setVisibility(View.VISIBLE);
				} else { medalImage.setVisibility(View.GONE); }
			}

			final int NUMBER_OF_COLUMNS = 3;
			final float MARGIN_BETWEEN_COLUMNS = JsonUtil.getScaledTextSize(12);
			final float MARGIN_BETWEEN_CORNER_AND_SCREEN_EDGE = JsonUtil.getScaledTextSize(12);
			int screenWidth = ImageResolutionUtil.getInstance().getScreenWidth();
			// The image side subtracts two edge margins and six column margins before dividing by
			// three. E.g. 1080 px with 18 px margins gives (1080-36-108)/3 = 312, which sits
			// inside the 330 px tile from onMeasure.
			int desiredImageSideLength = (int)(((screenWidth - (MARGIN_BETWEEN_CORNER_AND_SCREEN_EDGE * 2) - (MARGIN_BETWEEN_COLUMNS * (NUMBER_OF_COLUMNS * 2))) / NUMBER_OF_COLUMNS));
			ViewGroup.LayoutParams layoutParams = workoutLevelImage.getLayoutParams();
			// Both lines change the same LayoutParams object in place; the new size takes effect
			// at the next layout pass.
			workoutLevelImage.getLayoutParams().height = desiredImageSideLength;
			layoutParams.width = desiredImageSideLength;

			workoutLevelImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundPoolPlayer.getInstance().playClickSound();
					// The branches test the workoutIcon captured from initView, while the chosen
					// workout below is read from the field.
					if(workoutIcon.isPromoSelection()){
						PromotionalDownloadManager.getInstance().
								startPromotionalDownload(activity, progressSpinner);
					} else if (workoutIcon.isLocked()) {
						// The build-wide FREE_APPLICATION flag decides whether the free or the
						// paid locked message container is shown inside the dialog.
						if (ApplicationSpecificConstants.FREE_APPLICATION) {
							activity.findViewById(R.id.workout_locked_dialog).setVisibility(View.VISIBLE);
							activity.findViewById(R.id.free_locked_message_container).setVisibility(View.VISIBLE);
						} else {
							activity.findViewById(R.id.workout_locked_dialog).setVisibility(View.VISIBLE);
							activity.findViewById(R.id.paid_locked_message_container).setVisibility(View.VISIBLE);
						}
					} else {
						// The choice is stored in the shared store before the activity starts, so
						// it is already set when StartWorkoutActivity opens.
						WorkoutSelectionStore.getInstance().setChosenWorkout(getWorkoutIcon());
						Intent i = new Intent(activity, StartWorkoutActivity.class);
						activity.startActivity(i);
						// The transition override comes right after startActivity, and finish then
						// removes the chooser from the back stack.
						activity.overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
						activity.finish();
					}
				}
			});
		} catch (Exception e) {
			// Any failure, including an IOException from closing a stream, is only logged, so the
			// tile can be left partly set up.
			Log.e(getClass().getName() + "#initView",
					"Error inititalizing main workout icon selector in workout selection", e);
		}

	}

	public WorkoutSelection getWorkoutIcon() {
		return workoutIcon;
	}

	public void setWorkoutIcon(WorkoutSelection workoutIcon) {
		this.workoutIcon = workoutIcon;
	}
}
