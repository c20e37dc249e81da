package com.belrovia.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * PercentView shows progress as a pie that fills out clockwise, based on a current value and
 * a maximum value.
 */
public class PercentView extends View {
    /**
     * Pie drawn clockwise from twelve o'clock over a white base disc.
     */
    Paint paint;
    Paint bgpaint;
    RectF rect;

    Paint textPaint;
    float percentage = 0;
    int workoutValue = 0;

    // the current sweep of the arc
    //
    private float mSweep = 0;

    // constant to increment the arc sweep
    //
    private static final float SWEEP_PROGRESS = 2;

    private Context mContext;

    public PercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PercentView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#feac22"));
        paint.setStyle(Paint.Style.FILL);

        // base paint along with the pie
        bgpaint = new Paint();
        bgpaint.setAntiAlias(true);
        bgpaint.setColor(Color.WHITE);
        bgpaint.setStyle(Paint.Style.FILL);

        rect = new RectF();

        // paint for the text inside the circle
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();

        int paddingLeft = 0;
        int paddingTop = 0;

        // Side of the largest square that fits, centred horizontally and top-aligned: a 300x200
        // view gives size 200 and a rect from x 50 to 250, y 0 to 200.
        int size = width;

        if (height < width) {
            size = height;
        }

        rect.set(paddingLeft + ((width - size) / 2), paddingTop, ((width - size) / 2) + size + paddingLeft, paddingTop + size);

        // draw the base background pie
        canvas.drawArc(rect, -90, 360, true, bgpaint);

        // The fill uses the animated mSweep, not the target, so it grows over several frames.
        if (percentage > 0) {
            Log.i("PercentView", "setting view percentage " + percentage);
            canvas.drawArc(rect, -90, mSweep, true, paint);
        } else {
            Log.i("PercentView", "percentage value is :: " + percentage);
        }

    }

    public void setPercentage(int value, int maxValue) {
        // Float division, so a zero maxValue gives Infinity or NaN rather than throwing.
        percentage = value / (float) maxValue;
        this.workoutValue = value;

        Log.i("PercentView", "setting percentage to view ::" + value + " " + maxValue + " " + (value / (float) maxValue));
        // 3 of 4 gives 0.75, a 270 degree target.
        animateGraph(360 * percentage);
    }


    // grow the arc step by step up to the given sweep angle
    private void animateGraph(final float sweepAngle) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    // mSweep only grows and is never reset, so a smaller later value does not
                    // shrink the pie. It stops just past the target: 2 degrees every 20 ms from 0
                    // reaches 272 for a 270 target after 136 steps, about 2.7 s.
                    while (mSweep <= sweepAngle) {

                        Thread.sleep(20);
                        mSweep += SWEEP_PROGRESS;
                        // postInvalidate because this runs off the UI thread.
                        postInvalidate();
                    }

                } catch (InterruptedException e) {
                    Log.i("PercentView", "The animation thread was interupted");
                }

            }
        };
        thread.start();

    }
}
