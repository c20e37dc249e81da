package com.belrovia.core.ui;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.util.ContextUtil;

import java.lang.ref.WeakReference;

/**
 * FlashAnimation flashes a string resource on a target TextView and fades it out.
 */
public class FlashAnimation {
    private Animation fadeOutLongAnimation;

    private Animation fadeOutShortAnimation;

    private WeakReference<TextView> targetTextView;

    public FlashAnimation(final TextView targetTextView) {
        // Black shadow with radius 15, offset 15 right and 15 down, to keep the text readable over
        // any background.
        targetTextView.setShadowLayer(15, 15, 15, Color.BLACK);

        // so we can keep the text in context for longer than the scope of the constructor
        //
        this.targetTextView = new WeakReference<TextView>(targetTextView);

        // set up a fade-out animation for the text
        //
        fadeOutShortAnimation = AnimationUtils.loadAnimation(targetTextView.getContext(), R.anim.fade_out);
        fadeOutShortAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Only the short animation restores visibility on start; the long one relies on the
            // view already being visible.
            public void onAnimationStart(Animation animation) {
                // make sure make the view visible as the animation starts
                //
                if (targetTextView.getVisibility() == View.INVISIBLE) {
                    targetTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        fadeOutLongAnimation = AnimationUtils.loadAnimation(targetTextView.getContext(), R.anim.fade_out);
        // Same resource at twice the length: if fade_out lasts 500 ms, the long flash lasts 1000
        // ms.
        fadeOutLongAnimation.setDuration(fadeOutShortAnimation.getDuration() * 2);
        fadeOutLongAnimation.setAnimationListener(new Animation.AnimationListener() {
            // Only the long animation hides the view at its end; the short one leaves visibility
            // as it is.
            public void onAnimationEnd(Animation animation) {
                // the animation has faded the view out, so make it invisible
                //
                targetTextView.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    public void flash(int stringResourceId) {
        String text = ContextUtil.getApplicationContext().getString(stringResourceId);
        targetTextView.get().setText(text);
        // The get-ready text uses the short fade; every other string uses the long one.
        Animation animation = (stringResourceId == R.string.get_ready_flash) ? fadeOutShortAnimation : fadeOutLongAnimation;
        targetTextView.get().startAnimation(animation);
    }
}
