package com.belrovia.core.model;

import android.graphics.Bitmap;

public class PromotionalApplicationItem {
	private String headerText;
	private int headerTextSize;
	private String titleText;
	private int titleTextSize;
	private String descriptionText;
	private int descriptionTextSize;
	private String paidPackageUrl;
	private String freePackageUrl;
	private Bitmap image;

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public int getHeaderTextSize() {
		return headerTextSize;
	}

	public void setHeaderTextSize(int headerTextSize) {
		this.headerTextSize = headerTextSize;
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public int getTitleTextSize() {
		return titleTextSize;
	}

	public void setTitleTextSize(int titleTextSize) {
		this.titleTextSize = titleTextSize;
	}

	public String getDescriptionText() {
		return descriptionText;
	}

	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}

	public int getDescriptionTextSize() {
		return descriptionTextSize;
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

	public String getFreePackageUrl() {
		return freePackageUrl;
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
