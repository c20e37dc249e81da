/*
 * Holds the profile fields of a Facebook user: email, name, uid and the profile picture value. The
 * picture value has a setter but no getter.
 */
package com.belrovia.core.model;

public class FacebookUser {
	private String email;
	private String name;
	private String profilePicMRL;
	private String uid;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfilePicMRL(String profilePicMRL) {
		this.profilePicMRL = profilePicMRL;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
