/*
 * Text view base that shrinks text to 58 percent on devices whose model string is GT-P1000; on
 * other models it behaves as a plain TextView.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DeviceSpecificCorrectiveTextView extends TextView {

	public DeviceSpecificCorrectiveTextView(Context context) {
		super(context);
		// getTextSize returns pixels, so dividing by scaledDensity converts back to sp before the
		// overridden setTextSize scales it, e.g. 24 px at 1.5 gives 16 sp and then 9.28 sp.
		if(android.os.Build.MODEL.equals("GT-P1000"))
				setTextSize(getTextSize() / getResources().getDisplayMetrics().scaledDensity);
	}

	public DeviceSpecificCorrectiveTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(android.os.Build.MODEL.equals("GT-P1000"))
				setTextSize(getTextSize() / getResources().getDisplayMetrics().scaledDensity);
	}

	public DeviceSpecificCorrectiveTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(android.os.Build.MODEL.equals("GT-P1000"))
			setTextSize(getTextSize() / getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public void setTextSize(float size) {
		// The factor also applies to every later one-argument setTextSize call on this model, not
		// only to the constructor's call.
		if (android.os.Build.MODEL.equals("GT-P1000")) {
			size = size * (float) .58;
		}
		super.setTextSize(size);
	}
}
