package com.belrovia.core.thread;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.belrovia.core.ui.view.WorkoutTimerView;

import java.lang.ref.WeakReference;

/**
 * The WorkoutTimerUpdateThread repeatedly draws the WorkoutTimerView onto its surface
 * while it is set to run.
 */
public class WorkoutTimerUpdateThread extends Thread {
    // the surface to reference asynchronously to update canvas and controls
    // on
    //
    private WeakReference<SurfaceHolder> surfaceHolder;

    // the view that draws onto the canvas
    //
    private WeakReference<WorkoutTimerView> workoutTimerView;

    // whether the thread is running
    //
    private volatile boolean run;

    /**
     * Run starts false, so setRun(true) must be called before start() or run() exits at once.
     */
    public WorkoutTimerUpdateThread(SurfaceHolder surfaceHolder,
                                    WorkoutTimerView workoutTimerView) {
        // hold on to a surface holder to dynamically acquire the canvas for
        // animation
        //
        setSurfaceHolder(new WeakReference<SurfaceHolder>(surfaceHolder));
        setRun(false);

        // hang on to the view
        //
        setWorkoutTimerView(new WeakReference<WorkoutTimerView>(workoutTimerView));
    }

    @Override
    public void run() {
        super.run();

        // keep drawing until the run flag is cleared
        //
        while (this.isRun()) {
            // lock the canvas, let the view draw on it, and post it
            //
            Canvas canvas = surfaceHolder.get().lockCanvas();
            if (canvas != null) {
                workoutTimerView.get().doDraw(canvas);
                // Each locked canvas must be unlocked and posted before the next lock.
                surfaceHolder.get().unlockCanvasAndPost(canvas);
            }
        }
    }

    public WeakReference<SurfaceHolder> getSurfaceHolder() {
        return surfaceHolder;
    }

    public void setSurfaceHolder(WeakReference<SurfaceHolder> surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public WeakReference<WorkoutTimerView> getWorkoutTimerView() {
        return workoutTimerView;
    }

    public void setWorkoutTimerView(
            WeakReference<WorkoutTimerView> workoutTimerView) {
        this.workoutTimerView = workoutTimerView;
    }

    public boolean isRun() {
        return run;
    }

    /**
     * Clearing the flag ends the loop after the frame in progress.
     */
    public void setRun(boolean run) {
        this.run = run;
    }
}
