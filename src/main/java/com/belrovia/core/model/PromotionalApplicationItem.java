/*
 * Holds what one promoted-app row shows: header, title and description texts, each with its own
 * size, the image, and the paid and free package URLs. Only the paid URL and the image can be read
 * back from this class.
 */
package com.belrovia.core.model;

import android.graphics.Bitmap;

public class PromotionalApplicationItem {
	private String headerText;
	/**
	 * Each text has its own int size, set separately from the text.
	 */
	private int headerTextSize;
	private String titleText;
	private int titleTextSize;
	private String descriptionText;
	private int descriptionTextSize;
	private String paidPackageUrl;
	private String freePackageUrl;
	/**
	 * The decoded image stays in memory for as long as the item does, one bitmap per promoted app.
	 */
	private Bitmap image;

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public void setHeaderTextSize(int headerTextSize) {
		this.headerTextSize = headerTextSize;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setTitleTextSize(int titleTextSize) {
		this.titleTextSize = titleTextSize;
	}

	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}

	public void setDescriptionTextSize(int descriptionTextSize) {
		this.descriptionTextSize = descriptionTextSize;
	}

	public String getPaidPackageUrl() {
		return paidPackageUrl;
	}

	public void setPaidPackageUrl(String paidPackageUrl) {
		this.paidPackageUrl = paidPackageUrl;
	}

	public void setFreePackageUrl(String freePackageUrl) {
		this.freePackageUrl = freePackageUrl;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
