/*
 * Holds the Facebook id and app name that identify a user to the login task. The tests set the app
 * name as "android_" followed by the package.
 */
package com.belrovia.core.model;

public class UserLogin {
	private String facebookId;
	private String appName;

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
