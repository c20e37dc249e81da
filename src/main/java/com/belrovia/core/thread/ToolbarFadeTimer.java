package com.belrovia.core.thread;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belrovia.core.R;
import com.belrovia.core.ui.activity.WorkoutActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ToolbarFadeTimer schedules the automatic fading out of a toolbar and a set of control buttons
 * after a period without touches. It is shared as a singleton; resetting the timer restarts the wait.
 */
public class ToolbarFadeTimer {
    /**
     * Hiding these after 5 seconds of no touches
     */
    private final long fadeAnimationWaitMillis = 5000;
    /**
     * The animation to half fade out the toolbar
     */
    private Animation halfFadeAnimation;
    /**
     * The animation to fully fade out the control buttons
     */
    private Animation fullFadeAnimation;
    /**
     * The task that is fired when the timer is ready to actually start
     * the fadeout
     */
    private TimerTask startFadeAnimation;
    /**
     * The Timer that fades out the default views
     */
    private Timer fadeTimer;
    /**
     * A list of all the control buttons that will be faded at the same time
     */
    private List<WeakReference<View>> controlButtons;
    /**
     * The toolbar that will be half faded out
     */
    private WeakReference<View> toolbar;

    /**
     * Shared instance; initializeToolbarFadeTimer must run before resetTimer.
     */
    private static ToolbarFadeTimer instance;

    public ToolbarFadeTimer() {
    }

    /**
     * get a reference to the Timer singleton
     * @return the ToolbarFadeTimer singleton
     */
    public static ToolbarFadeTimer getInstance() {
        if (instance == null) {
            instance = new ToolbarFadeTimer();
        }

        return instance;
    }

    /**
     * cancel the current fade timer, and reset it, building a new timer
     */
    public void resetTimer() {
        // A cancelled Timer cannot schedule again, hence the new one; without initialization these
        // fields are null.
        fadeTimer.cancel();
        fadeTimer = new Timer();

        fullFadeAnimation.cancel();
        halfFadeAnimation.cancel();

        // A TimerTask cannot be scheduled twice, so each reset builds a fresh task before the 5000
        // ms wait.
        resetTimerTask();
        fadeTimer.schedule(startFadeAnimation, fadeAnimationWaitMillis);
    }

    /**
     * cancel the timer and the animations and create a new timer, without scheduling a new fade
     */
    public void cancelTimer() {
        // Before initialization there is no timer or animation, so this does nothing.
        if (fadeTimer != null) {
            fadeTimer.cancel();
            halfFadeAnimation.cancel();
            fullFadeAnimation.cancel();
            fadeTimer = new Timer();
        }
    }

    /**
     * Assign the controls to fade and set up the animations and the timer.
     *
     * @param controlButtons the buttons that should be faded out at the same time
     * @param toolbar the toolbar that should be half faded out
     */
    public void initializeToolbarFadeTimer(final List<View> controlButtons, final View toolbar) {
        // Views are kept through weak references so this object does not hold them alive.
        this.controlButtons = new ArrayList<WeakReference<View>>();

        // duplicate into a special list here to allow that input will be
        // properly gc'd after leaving this method
        //
        for (View ctrlButton: controlButtons) {
            this.controlButtons.add(new WeakReference<View>(ctrlButton));
        }

        // hold a reference to the toolbar
        //
        this.toolbar = new WeakReference<View>(toolbar);

        // once the toolbar is half faded, hide the toolbar and the control buttons
        //
        halfFadeAnimation = AnimationUtils.loadAnimation(toolbar.getContext(), R.anim.fade_out_half_transparent);
        halfFadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                for (WeakReference<View> ctrlButtonReference : ToolbarFadeTimer.this.controlButtons) {
                    final View ctrlButton = ctrlButtonReference.get();
                    // Posting makes the hide run on each view's UI thread once the half fade ends.
                    ctrlButton.post(new Runnable() {
                       public void run() {
                           ctrlButton.setVisibility(View.INVISIBLE);
                       }
                    });
                }

                final View toolbar = ToolbarFadeTimer.this.toolbar.get();
                toolbar.post(new Runnable() {
                   public void run() {
                       toolbar.setVisibility(View.INVISIBLE);
                   }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        fullFadeAnimation = AnimationUtils.loadAnimation(toolbar.getContext(), R.anim.fade_out);

        fadeTimer = new Timer();
    }

    /**
     * resets the scheduled timer task that will fade the controls out on the toolbar's UI thread
     */
    private void resetTimerTask() {
        startFadeAnimation = new TimerTask() {
            public void run() {
                // The task runs on the Timer's background thread, so the animations are posted to
                // the toolbar's UI thread.
                toolbar.get().post(new Runnable() {
                    public void run() {
                        toolbar.get().startAnimation(halfFadeAnimation);

                        for (WeakReference<View> ctrlButton : controlButtons) {
                            ctrlButton.get().startAnimation(fullFadeAnimation);
                        }

                        // Marks the toolbars as hidden when the fade starts, before the animations
                        // finish.
                        WorkoutActivity.setToolbarsHidden(true);
                    }
                });
            }
        };
    }
}
