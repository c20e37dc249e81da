/*
 * Base activity for these screens. On create it hides the title bar, locks landscape, and
 * registers the app context and this activity with ContextUtil and SoundPoolPlayer. On each resume
 * it logs the heap, registers the activity with ContextUtil again and re-applies landscape.
 * Subclasses call super.onCreate before setContentView, since a window feature must be requested
 * before content is added.
 */
package com.belrovia.core.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.SoundPoolPlayer;

public class CustomActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Above Froyo, sensor landscape allows either landscape side; older versions get fixed
        // landscape.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        ContextUtil.setApplicationContext(this.getApplicationContext());
        SoundPoolPlayer.specifyActivity(this);
        ContextUtil.setActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ApplicationSpecificConstants.FACEBOOK_APP_ID != null
                && !ApplicationSpecificConstants.FACEBOOK_APP_ID.equals("")) {

        }

        DebugUtil.logHeap();
        ContextUtil.setActivity(this);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }
}
