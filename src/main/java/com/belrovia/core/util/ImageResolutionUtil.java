/*
 * Picks image densities and screen facts: a lazily created singleton holds an ordered list of
 * densities, steps a density one place down or up along it, names a density bucket from the
 * screen's size class and dpi, swaps an ImageView's drawable for the next lower density, and reads
 * the display's width and height. getClosestDensity builds on getNextHighestDensity, and
 * adjustImageDensity on getNextLowestDensity.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 
 * Utility class to manage and scale images in given layout.
 * 
 * 
 */
public class ImageResolutionUtil {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ImageResolutionUtil instance;

    /**
     * The order, highest to lowest, matters: getNextLowestDensity scans it forward and
     * getNextHighestDensity scans it backward.
     */
    int[] SCREEN_DENSITIES = { DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_LOW };

    public static ImageResolutionUtil getInstance() {
        if (instance == null) {
            instance = new ImageResolutionUtil();
        }

        return instance;
    }

    /**
     * Sets an image to the next lowest density
     * 
     * @param v
     *            The view corresponding to the desired image
     * @param currentDensity
     *            The density the image is currently set to
     * @return The new density the image is set to
     */
    public int adjustImageDensity(ImageView v, int currentDensity) {
        // The view's tag must hold an Integer drawable resource id; a null tag fails on unboxing
        // and any other type fails on the cast.
        int drawableId = (Integer) v.getTag();

        int nextLowestDensity = getInstance().getNextLowestDensity(currentDensity);
        v.setImageDrawable(v.getResources().getDrawableForDensity(drawableId, nextLowestDensity));
        return nextLowestDensity;
    }

    public int getNextLowestDensity(int currentDensity) {
        // Returns the first listed density below the current one: 320 gives 240, 213 gives 160; at
        // 120 or below nothing is smaller, so it logs and returns the input unchanged.
        for (int i = 0; i < SCREEN_DENSITIES.length; i++) {
            if (currentDensity > SCREEN_DENSITIES[i]) {
                currentDensity = SCREEN_DENSITIES[i];
                return currentDensity;
            }
        }
        Log.e(getClass().getName() + "#getNextLowestDensity", "Lowest possible density reached");
        return currentDensity;
    }

    public int getNextHighestDensity(int currentDensity) {
        // Returns the first listed density above the current one, scanning from lowest: 160 gives
        // 240; at 320 or above, for example 480, the input comes back unchanged.
        for (int i = SCREEN_DENSITIES.length - 1; i >= 0; i--) {

            if (currentDensity < SCREEN_DENSITIES[i]) {
                currentDensity = SCREEN_DENSITIES[i];
                return currentDensity;
            }
        }
        Log.e(getClass().getName() + "#getNextHighestDensity", "Highest possible density reached");
        return currentDensity;

    }

    public String getClosestDensity() {

        int screenSize = ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        int screenResolution = ContextUtil.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        // TV density is treated as high before any size adjustment.
        if (DisplayMetrics.DENSITY_TV == screenResolution) {
            screenResolution = DisplayMetrics.DENSITY_HIGH;
        }
        // Xlarge screens step up twice (160 to 240 to 320), large once, and normal medium-density
        // screens drop to low; a step already at 320 stays 320 and logs.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            screenResolution = getNextHighestDensity(screenResolution);
            screenResolution = getNextHighestDensity(screenResolution);
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            screenResolution = getNextHighestDensity(screenResolution);
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL && screenResolution == DisplayMetrics.DENSITY_MEDIUM) {
            screenResolution = DisplayMetrics.DENSITY_LOW;
        }

        Log.i("ImageResolutionUtil", "scren screenResolution is " + screenResolution);
        String density;
        // Any value outside the four listed densities, such as 480 on a normal screen, falls to
        // the "hdpi" default.
        switch (screenResolution) {
            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "hdpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "mdpi";
                break;
            case DisplayMetrics.DENSITY_LOW:
                density = "ldpi";
                break;
            default:
                density = "hdpi";
                break;
        }

        return density;

    }

	@SuppressWarnings("deprecation")
    public int getScreenWidth() {
		WindowManager wm = (WindowManager) ContextUtil.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		int width;
		// API level 13 and later fill a Point via getSize; older levels use the deprecated
		// getWidth, and getScreenHeight below follows the same split.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth(); // deprecated
		}

		return width;
	}

	@SuppressWarnings("deprecation")
    public int getScreenHeight() {
		WindowManager wm = (WindowManager) ContextUtil.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		int height;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			height = size.y;
		} else {
			height = display.getHeight(); // deprecated
		}
		
		return height;
	}
}
