/*
 * Text view that replaces its typeface with the font loaded from the asset file alba.ttf, on top
 * of the model-specific text size correction in its base class.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class AlbaTextView extends DeviceSpecificCorrectiveTextView {

	public AlbaTextView(Context context) {
		super(context);
		defineTypeFace(context);
	}

	public AlbaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defineTypeFace(context);
	}

	public AlbaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defineTypeFace(context);
	}

	/**
	 * Each constructor calls this after super, so this font overrides any typeface set through XML
	 * attributes or styles.
	 */
	public void defineTypeFace(Context context) {
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),
				"alba.ttf");
		this.setTypeface(myTypeface);
	}

}
