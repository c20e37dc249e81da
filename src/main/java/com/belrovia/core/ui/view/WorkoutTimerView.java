/*
 * Draws a workout countdown as two pie-shaped dials on a transparent SurfaceView kept above other
 * windows. When the surface is created it works out three nested rectangles from the view size and
 * starts a WorkoutTimerUpdateThread given the holder and this view. doDraw paints one frame from
 * WorkoutStateManager: an outer white wedge for the workout time left, a white disk, and an inner
 * wedge for the exercise time left. When the surface is destroyed the thread is stopped and
 * joined.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.thread.WorkoutTimerUpdateThread;

public class WorkoutTimerView extends SurfaceView implements
		SurfaceHolder.Callback {

	private RectF outerWorkoutSpinner;
	private RectF innerExerciseSpinnerBackground;
	private RectF innerExerciseSpinner;
	private final Paint whitePaint = new Paint();
	private final Paint yellowPaint = new Paint();
	private final Paint bluePaint = new Paint();

	/**
	 * Pixel inset of the white background disk from the view edge; innerExerciseSpinnerMargin adds
	 * a further 3 px for the inner wedge.
	 */
	private final int outerWorkoutSpinnerThickness = 15;
	private final int innerExerciseSpinnerMargin = 3;

	private WorkoutTimerUpdateThread drawingThread;

	/**
	 * -90 degrees puts the start of each wedge at the top, and positive sweeps run clockwise from
	 * there.
	 */
	private final int startAngle = -90;

	public WorkoutTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setZOrderOnTop(true);
		// This allows transparency on this SurfaceView as we are using the ZOrderTop
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);
		buildPaints();
	}

	private void buildPaints() {
			bluePaint.setARGB(255, 0, 164, 255);
			bluePaint.setAntiAlias(true);
			bluePaint.setStyle(Paint.Style.FILL);
			bluePaint.setStrokeWidth(0);

			yellowPaint.setARGB(255, 254, 172, 34);
			yellowPaint.setAntiAlias(true);
			yellowPaint.setStyle(Paint.Style.FILL);
			yellowPaint.setStrokeWidth(0);

			whitePaint.setARGB(255, 255, 255, 255);
			whitePaint.setAntiAlias(true);
			whitePaint.setStyle(Paint.Style.FILL);
			whitePaint.setStrokeWidth(0);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The rectangles are fixed from the size at creation; surfaceChanged leaves them as they
		// are. E.g. a 300x300 view gives an outer box 0..300, a disk box 15..285 and an inner box
		// 18..282.
		outerWorkoutSpinner = new RectF(0f, 0f, getWidth(), getHeight());
		innerExerciseSpinnerBackground = new RectF(outerWorkoutSpinnerThickness,
				outerWorkoutSpinnerThickness, getWidth() - outerWorkoutSpinnerThickness,
				getHeight() - outerWorkoutSpinnerThickness);
		int totalExerciseSpinnerMargin = outerWorkoutSpinnerThickness + innerExerciseSpinnerMargin;
		innerExerciseSpinner = new RectF(totalExerciseSpinnerMargin, totalExerciseSpinnerMargin,
				getWidth() - totalExerciseSpinnerMargin, getHeight() - totalExerciseSpinnerMargin);
		// A new thread is made on each surface creation, with its run flag set before start.
		drawingThread = new WorkoutTimerUpdateThread(holder, this);
		drawingThread.setRun(true);
		drawingThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	                           int height) {

	}

	public void doDraw(Canvas canvas){
		// This clears the old objects that we drew that are no longer relevant.
		// Essentially the combination of the transparent background of the SurfaceView
		// and this is what gives the illusion of a timer moving instead of reappearing over
		// and over again
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// The sweep is the fraction of time left times 360, so the wedge shrinks as time passes,
		// e.g. 45000 of 60000 ms left gives 270 degrees.
		float outerSpinnerSweepAngle = ((((float)WorkoutStateManager.getInstance().
				getWorkoutMillisRemaining() * 1.0f) /
				(float)WorkoutStateManager.getInstance().getTotalWorkoutMillis()) * 360.0f);
		canvas.drawArc(outerWorkoutSpinner, startAngle, outerSpinnerSweepAngle, true, getWhitePaint());
		// The disk has radius half the background box width, e.g. 135 px for a 300 px view, and is
		// drawn before the inner wedge so the wedge sits on top of it.
		canvas.drawCircle(innerExerciseSpinnerBackground.centerX(), innerExerciseSpinnerBackground.centerY(),
				innerExerciseSpinnerBackground.width()/2, whitePaint);
		float innerSpinnerSweepAngle = ((((float)WorkoutStateManager.getInstance().
				getExerciseMillisRemaining() * 1.0f) /
				(float)WorkoutStateManager.getInstance().getTotalExerciseMillis()) * 360.0f);
		// Demo mode draws the inner wedge in blue; otherwise it is yellow.
		Paint paint = WorkoutStateManager.getInstance().isDemo() ? getBluePaint() : getYellowPaint();
		canvas.drawArc(innerExerciseSpinner, startAngle, innerSpinnerSweepAngle, true, paint);
	}

	public Paint getWhitePaint() {
		return whitePaint;
	}

	public Paint getYellowPaint(){
		return yellowPaint;
	}

	public Paint getBluePaint(){
		return bluePaint;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (drawingThread != null) {
			// The run flag is cleared first so the thread can leave its loop and the join can
			// finish.
			drawingThread.setRun(false);
			boolean retry = true;
			// join can be interrupted, so it is retried until it returns; this blocks the callback
			// until the thread has stopped, because the surface must not be drawn to once this
			// method returns.
			while (retry) {
				try {
					drawingThread.join();
					retry = false;
				} catch (final Exception e) {
					Log.e(getClass().getName()
							+ "#surfaceDestroyed",
							"Error joining drawing thread", e);
				}
			}
		}
	}
}
