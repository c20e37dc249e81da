/*
 * Image view that scales its drawable with a matrix to fill the view's height and lets the scaled
 * width spill evenly past both edges, so the sides are cut off. onMeasure records the measured
 * height that setFrame then uses for the scale factor, so the crop depends on a measure pass
 * having run first. If measuring runs out of memory, it asks ImageResolutionUtil for another
 * density or falls back to a gray fill, and currentDensity holds the density in use.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrovia.core.util.ImageResolutionUtil;

public class CroppedSidesImageView extends ImageView {
	private int viewHeight;
	private int viewWidth;

	/**
	 * Starts at the display's densityDpi; the out-of-memory path in onMeasure may replace it with
	 * a suggested density, and a successful measure resets it to originalDensity.
	 */
	private int currentDensity;
	private int originalDensity;

	public CroppedSidesImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX is needed so the matrix built in setFrame is applied as given rather than
        // replaced by one of the fitting scale types.
        this.setScaleType(ScaleType.MATRIX);
				originalDensity = currentDensity = getResources()
						.getDisplayMetrics().densityDpi;
    }

    public CroppedSidesImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ScaleType.MATRIX);
			originalDensity = currentDensity = getResources()
					.getDisplayMetrics().densityDpi;
    }

    public CroppedSidesImageView (Context context) {
        super(context);
        this.setScaleType(ScaleType.MATRIX);
			originalDensity = currentDensity = getResources()
					.getDisplayMetrics().densityDpi;
    }

    // Scales the image to the view height and widens the frame equally on both sides so the overflow is cropped.
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
    	float newRight = r - l;
        if (getDrawable() != null) {
            Matrix matrix = getImageMatrix();
            int imageHeight = getDrawable().getIntrinsicHeight();
            // viewHeight is whatever the last onMeasure stored; before any measure it is still 0,
            // which gives a scale factor of 0.
            float scaleFactor = (float)viewHeight/(float)imageHeight;
            newRight = scaleFactor * getDrawable().getIntrinsicWidth();
            matrix.setScale(scaleFactor, scaleFactor, 0, 0);
            setImageMatrix(matrix);
        }
        // Example: viewHeight 400 and a 200x300 image give scale 2 and newRight 600. With a width
        // r - l of 480, each side grows by (600-480)/2 = 60 px. Without a drawable nothing changes.
        int resizePerSide = ((int) (newRight-(r-l)))/2;
        return super.setFrame(l-resizePerSide, t, r+resizePerSide, b);
    }

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// On every focus change the view is pinned to its current pixel width and height and
		// centered, using LinearLayout params.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				this.getWidth(), this.getHeight());
		ll.gravity = Gravity.CENTER;
		this.setLayoutParams(ll);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// A measure that completes resets any fallback density back to the original one.
			currentDensity = originalDensity;
			viewHeight = MeasureSpec.getSize(heightMeasureSpec);
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		} catch (OutOfMemoryError oome) {
			// Only API levels above ICE_CREAM_SANDWICH try another density; older ones go straight
			// to the gray placeholder.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Log.e(getClass().getName() + "#onMeasure",
						"Out of memory. Attempting to suggest a different image resolution.");
				int suggestedDensity = ImageResolutionUtil.getInstance()
						.adjustImageDensity(this, currentDensity);
				// If the suggested density equals the current one, the image is replaced by a gray
				// color resource instead of retrying at the same density.
				if (suggestedDensity == currentDensity) {
					setImageResource(android.R.color.darker_gray);
				} else {
					currentDensity = suggestedDensity;
				}
			} else {
				Log.e(getClass().getName() + "#onMeasure",
						"Out of memory. Aborting image creation.");
				setImageResource(android.R.color.darker_gray);
			}
			// Measures again after the fallback so the view still gets a size; only viewHeight is
			// refreshed here, and viewWidth keeps its earlier value.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
	}

	public int getCurrentDensity() {
		return currentDensity;
	}

	public void setCurrentDensity(int currentDensity) {
		this.currentDensity = currentDensity;
	}

	public int getOriginalDensity(){
		return originalDensity;
	}

	public void setOriginalDensity(int originalDensity) {
		this.originalDensity = originalDensity;
	}

}
