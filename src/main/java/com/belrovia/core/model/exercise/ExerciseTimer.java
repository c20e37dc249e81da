package com.belrovia.core.model.exercise;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.belrovia.core.model.workout.WorkoutManager;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.util.DebugUtil;

/**
 * A countdown driven by a Handler that ticks every mCountdownInterval ms. The paused state is
 * encoded as mPauseTimeRemaining > 0, so after create() a timer stays paused until resume().
 */
public class ExerciseTimer {
    /** Message type used by handler */
    private static final int MSG = 1;
    /** Millis remaining on the countdown when it was last resumed. */
    private long mMillisInFuture;
    
    private int currentImageInterval = 0; 
    
    private int currentSecondInterval = 0;
    
    private final long mTotalCountdown;
    
    /** The interval in millis that the user receives callbacks */
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    
    // Stores the remaining millis when the timer is paused.
    private long mPauseTimeRemaining;
	public Handler countdownHandler;

    /**
     * @param millisInFuture
     *            The number of millis in the future from the call to
     *            {@link #resume()} until the countdown is done and
     *            {@link #onFinish()} is called.
     * @param countDownInterval
     *            The interval along the way to receive {@link #onTick(long)}
     *            callbacks.
     */
    public ExerciseTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mTotalCountdown = mMillisInFuture;
        
        mCountdownInterval = countDownInterval;
        
        // Always 0 here because both values are equal. A zero duration skips the division, so
        // create() can finish it at once.
        currentImageInterval = mTotalCountdown == 0 ? 0 : (int) ((mTotalCountdown  - mMillisInFuture )/(mTotalCountdown));
        
        countdownHandler = createCountdownHandler();
    }
    
    /**
     * Creates the anonymous handler object.
     */
    private Handler createCountdownHandler() {
    	// The no-argument Handler binds to the Looper of the constructing thread, so the timer
    	// must be built on a thread that has one, and callbacks run there.
    	return new Handler() {

	        @Override
	        public void handleMessage(Message msg) {
	
	            synchronized (ExerciseTimer.this) {
	                final long millisLeft = timeLeft();
	
	                // At or past zero the timer finishes. In the last partial interval no tick
	                // fires, so the final tick can come up to one interval before the end.
	                if (millisLeft <= 0) {
	                    cancel();
	                    onFinish();
	                } else if (millisLeft < mCountdownInterval) {
	                    // no tick, just delay until done
	                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
	                } else {
	                    long lastTickStart = SystemClock.elapsedRealtime();
	                    
	                    onTick(millisLeft);
	                    
	                    // take into account user's onTick taking time to
	                    // execute
	                    long delay = lastTickStart + mCountdownInterval
	                            - SystemClock.elapsedRealtime();
	
	                    // special case: user's onTick took more than interval to
	                    // complete, skip to next interval
	                    while (delay < 0) delay += mCountdownInterval;
	
	                    sendMessageDelayed(obtainMessage(MSG), delay);
	                }
	            }
	        }
    	};
    }
    
    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        this.countdownHandler.removeMessages(MSG);
    }
    
    /**
     * Prepare the countdown in a paused state; it starts on {@link #resume()}.
     */
    public synchronized final ExerciseTimer create() {
        // A non-positive duration finishes at once and leaves the timer unpaused, so the following
        // resume() does nothing.
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
        	mPauseTimeRemaining = mMillisInFuture;
        }
        return this;
    }
    
    /**
     * Pause the countdown.
     */
    public void pause() {
    	if (isRunning()) {
	        mPauseTimeRemaining = timeLeft();
	        cancel();
    	}
    }
    
    /**
     * Resume the countdown.
     */
    public void resume() {
    	// mMillisInFuture is overwritten with the remainder on each resume, while mTotalCountdown
    	// keeps the original length. Zeroing the pause remainder marks the timer as running.
    	if (isPaused()) {
	        // Recalculate the stop time with our new start time
	    	mMillisInFuture = mPauseTimeRemaining;
	        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
	        countdownHandler.sendEmptyMessage(MSG);
	        mPauseTimeRemaining = 0;
    	}
    }
    
    /**
     * Is this timer paused?
     */
    public boolean isPaused() {
    	return mPauseTimeRemaining > 0;
    }
    
    /**
     * Is this timer running?
     */
    public boolean isRunning() {
    	return !isPaused();
    }
    
    /**
     * @return Returns the amount of time left on the countdown.
     */
    public long timeLeft() {
    	long millisLeft;
    	if (this.isPaused()) {
    		millisLeft = mPauseTimeRemaining;
    	} else {
	        millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
	        if (millisLeft < 0) millisLeft = 0;
    	}
    	return millisLeft;
    }
    
    /**
     * @return Returns the initial millisInFuture value set at creation of this object.
     */
    public long totalCountdown() {
    	return mTotalCountdown;
    }
    
    /**
     * @return Returns the amount of time passed on the countdown.
     */
    public long timePassed() {
    	return mTotalCountdown - timeLeft();
    }
    
    /** Whether or not the countdown has at some point been started. */
    public boolean hasBeenStarted() {
    	return mPauseTimeRemaining < mTotalCountdown;
    }
    
    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public void onTick(long millisUntilFinished) {
    	
    	try {
	    	long timePassedTime = mTotalCountdown - millisUntilFinished;
	    	
	    	int imageInterval = ExerciseManager.getInstance().
	    			getCurrentExercise().getImageInterval();
	    	
	    	
	    	// The frame index comes from elapsed time, for example 1000 ms at a 250 ms interval
	    	// gives 4. Only one frame advances per tick however many intervals passed, and a zero
	    	// interval throws and is logged below.
	    	int newImageIndex = (int) (timePassedTime / imageInterval);
	    	
	    	if (newImageIndex > currentImageInterval) {
	    		Log.i("millis left", "" + millisUntilFinished);
	    		DebugUtil.logHeap();
	    		currentImageInterval = newImageIndex;
	    		ExerciseManager.getInstance().nextAnimationImage();
	    	} 
	    	
	    	// Seconds passed since the countdown started, counted from 1.
	    	int newSecond = (int) (timePassedTime / 1000) + 1;
	    	if (newSecond > currentSecondInterval) {
	    		// Flash text is sent on the first second of every countdown and on every second
	    		// during a demo.
	    		if (WorkoutStateManager.getInstance().isDemo() || currentSecondInterval == 0) {
	    			ExerciseManager.getInstance().sendFlashTextNotification();
	    		}
	    		currentSecondInterval = newSecond;
	    	}
	    	
	    	ExerciseManager.getInstance().updateWorkoutSpinner(millisUntilFinished, mTotalCountdown);
    	
    	} catch (Exception e) {
    		Log.e(this.getClass().getName() + "#onTick",
    				"Error proceeding to next exercise tick", e);
    	}
    }

    /**
     * Callback fired when the time is up.
     */
    public void onFinish() {
    	// Resets the second counter so the first-second flash fires again. The image counter is
    	// not reset.
    	currentSecondInterval = 0;
    	WorkoutManager.getInstance().nextExercise(false);
    }
}
