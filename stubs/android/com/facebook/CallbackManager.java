/* Stand-in for the Facebook SDK's CallbackManager (sign-in service, not rebuilt): the stand-in
 * login and share flows answer their callbacks directly, so no activity result is ever for it. */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private CallbackManager() {
    }

    /** Always false: the stand-in never starts an activity whose result it would handle. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
