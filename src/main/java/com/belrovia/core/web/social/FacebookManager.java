/*
 * Wraps the Facebook SDK for login checks, profile lookup and link sharing, through one lazily
 * created instance. The two checks only inspect the SDK's current access token: whether one
 * exists, and whether its permissions include publish_actions. fetchFacebookUserDetails sends an
 * asynchronous Graph "me" request. When the reply arrives, it stores the Graph id in shared
 * preferences and passes a FacebookUser built from the JSON to the caller's callback, or passes
 * null when no JSON object came back.
 */
package com.belrovia.core.web.social;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.belrovia.core.R;
import com.belrovia.core.model.FacebookUser;
import com.belrovia.core.util.SharedPreferencesUtil;

import java.util.List;

import org.json.JSONObject;

public class FacebookManager {
    /**
     * Created on the first getInstance call and returned by every later call, so the fields below
     * live as long as the process does.
     */
    private static FacebookManager instance;
    private boolean facebookStatusPending = false;
    private String pendingFacebookStatus;
    private boolean readPermissionRequested = false;
    private boolean publishPermissionRequested = false;
    private List<String> publishPermissions;

    public static FacebookManager getInstance() {
        if(instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    /**
     * Returns false when nobody is logged in, so callers need not test the login first; true only
     * when the current token's permission set holds publish_actions.
     */
    public boolean checkPublishPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && token.getPermissions().contains("publish_actions");
    }

    /**
     * Having a current SDK token is the whole test; the result is also logged either way.
     */
    public boolean checkLoggedInStatus() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if(token != null) {
            Log.i("FacebookManager", "user already logged in");
            return true;
        } else {
            Log.i("FacebookManager", "no active login sessions");
        }
        return false;
    }

    public void fetchFacebookUserDetails(final Context ctx, LoginResult loginResult, final OnFacebookUserDetailsFetchCallback callback) {
        // The token is read now, but the callback runs later, when the Graph reply arrives, so
        // this method returns before the callback is invoked.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {
                        // A null object means Graph sent back no JSON body; the callback then
                        // receives null, and the caller must treat that as a failed fetch.
                        if(object == null) {
                            callback.onUserDetailsFetchComplete(null);
                        } else {
                            // The raw Graph id is saved before parsing, while the FacebookUser
                            // handed to the callback carries token_for_business as its uid, so the
                            // two ids can differ.
                            SharedPreferencesUtil.getInstance(ctx).setLoggedInFacebookId(object.optString("id"));
                            FacebookUser user = parseGraphDetailsResponse(object);
                            callback.onUserDetailsFetchComplete(user);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the reply to these fields; picture is requested, but the parser below leaves the
        // profile picture empty.
        parameters.putString("fields", "email,name,picture.type(normal),token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * optString returns an empty string for a missing key, so a field Graph leaves out, for
     * example an email the user withheld, becomes "" rather than null.
     */
    private FacebookUser parseGraphDetailsResponse(JSONObject resp) {
        String email = resp.optString("email");
        String uid = resp.optString("id");
        String name = resp.optString("name");
        String tokenForBusiness = resp.optString("token_for_business");
        FacebookUser fbUser = new FacebookUser();
        fbUser.setEmail(email);
        fbUser.setName(name);
        fbUser.setProfilePicMRL("");
        fbUser.setUid(tokenForBusiness); // the token for business serves as the user's uid
        return fbUser;
    }

    /**
     * Builds link content from the website string resource and a fixed thumbnail URL, then shows
     * it in the dialog the caller supplies.
     */
    public void shareStatusOnFacebook(Context ctx, ShareDialog shareDialog){
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(ctx.getResources().getString(R.string.power20_website)))
                .setImageUrl(Uri.parse("http://a3.mzstatic.com/us/r30/Purple/v4/50/ad/10/50ad1059-c47f-c760-189c-5de72c742ce7/mzm.esotoivd.175x175-75.jpg"))
                .build();

        shareDialog.show(content);
    }

    /**
     * Receives null when the Graph reply had no JSON object; otherwise it receives the parsed
     * user.
     */
    public interface OnFacebookUserDetailsFetchCallback {
        void onUserDetailsFetchComplete(FacebookUser facebookUserDetails);
    }
}
