/*
 * Holds one downloadable file's name, folder prefix, image flag and URL, and builds from them the
 * relative path that the file is stored under.
 */
package com.belrovia.core.model;

public class FileDownload {
	
	//path is relative
	private String fileName;
	
	//path is the relative path without the filename, any '>' character is turned into '/'.
	private String filePathPrefix;
	private boolean image;
	private String url;
	
	public FileDownload(String fileName, String filePathPrefix, boolean image, String url) {
		super();
		this.fileName = fileName;
		this.filePathPrefix = filePathPrefix;
		this.image = image;
		this.url = url;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePathPrefix() {
		return filePathPrefix;
	}
	public void setFilePathPrefix(String filePathPrefix) {
		this.filePathPrefix = filePathPrefix;
	}
	public boolean isImage() {
		return image;
	}
	public void setImage(boolean image) {
		this.image = image;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Joins prefix and name with '/' and then turns every '>' in the joined string, the name
	 * included, into '/'. It adds .png for images and .json otherwise, so prefix "a>b", name "c"
	 * and image true give "a/b/c.png".
	 */
	public String getFullFilePath() {
		String fullFilePath = 
				(this.getFilePathPrefix() + "/" + this.getFileName())
					.replace(">", "/");
		
		return (fullFilePath + (this.isImage()? ".png" : ".json"));
	}
}
