/*
 * Launcher step that writes this app's settings into the static fields of
 * ApplicationSpecificConstants, then opens SplashActivity and closes itself.
 */
package com.belrovia.prenatal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.ui.activity.SplashActivity;

public class OpeningActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields are set before the intent fires, so they already hold these values when
		// SplashActivity starts in the same process.
		ApplicationSpecificConstants.PRODUCTION = true;
		ApplicationSpecificConstants.APPLICATION_NAME = "prenatal";
		ApplicationSpecificConstants.PACKAGE_NAME = "com.belrovia.prenatal";
		ApplicationSpecificConstants.PAID_PACKAGE_NAME = "com.belrovia.prenatal";
		ApplicationSpecificConstants.FREE_APPLICATION = false;
		ApplicationSpecificConstants.ARSHADS_VERSION = false;
		ApplicationSpecificConstants.FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
		proceedToSplashScreen();

	}

	private void proceedToSplashScreen(){
		Intent i = new Intent(this, SplashActivity.class);
		startActivity(i);
		// Finishing removes this activity from the back stack, so pressing Back on the splash
		// screen does not return here.
		finish();
	}
}
