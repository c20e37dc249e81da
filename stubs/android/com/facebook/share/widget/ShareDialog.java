/* Stand-in for the Facebook SDK's ShareDialog (share service, not rebuilt): no dialog is shown;
 * show() logs the link and reports success to the registered callback right away. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Log.i("ShareDialog", "stand-in: shared " + content.getContentUrl());
        if (callback != null) {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
