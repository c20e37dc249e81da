/* Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt): logOut clears the
 * current token (the trackers are told). There is no permission dialog: a publish-permission
 * request is only logged and never answered, so the token keeps its read permissions. */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Log.i("LoginManager", "stand-in: publish permissions " + permissions + " requested, not granted");
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
