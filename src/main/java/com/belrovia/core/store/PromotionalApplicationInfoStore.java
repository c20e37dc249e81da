/*
 * Gathers promotional app info for the home screen. submitPromotionalJsonInfo stores the entries,
 * resets the counters and queues one image download per entry. Each finished image comes back
 * through submitPromotionalImage, and once the map holds as many images as expected a success
 * message goes to the home screen handler. notifyDownloadFailure sends a failure message instead.
 * setHomeScreenHandler must be called before results arrive, since both messages go through that
 * handler.
 */
package com.belrovia.core.store;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.web.download.PromotionalImageDownloadAsyncTask;
import com.belrovia.core.web.download.PromotionalJsonInfoDownloadAsyncTask;

import java.util.HashMap;

import org.json.JSONArray;

public class PromotionalApplicationInfoStore {
	public static PromotionalApplicationInfoStore instance;
	
	private JSONArray promotionalJsonObjects;
	/**
	 * Counts every submitted image, repeats included; the completion check does not use it.
	 */
	private int imageCount;
	/**
	 * The number of images expected; it drops by one for each entry whose download could not be
	 * queued.
	 */
	private int imageListSize;
	private Handler homeScreenHandler;
	/**
	 * Keyed by image name, so images sharing a name take one slot.
	 */
	private HashMap<String, Bitmap> fileToBitmap;
	
	public static PromotionalApplicationInfoStore getInstance(){
		if (instance ==null){
			instance = new PromotionalApplicationInfoStore();
		}
		
		return instance;
	}
	
	public void redownloadPromotionalContent(){
		new PromotionalJsonInfoDownloadAsyncTask().execute();
	}
	
	/**
	 * The map is created by submitPromotionalJsonInfo, so that call must come first.
	 */
	public void destroyContent(){
		promotionalJsonObjects = null;
		this.setImageCount(0);
		fileToBitmap.clear();
	}
	
	public void submitPromotionalJsonInfo(JSONArray promotionalInfo){
		//Store the json array for later use
		this.setPromotionalJsonObjects(promotionalInfo);
		
		//Initialize new count variables
		this.setImageListSize(promotionalInfo.length());
		// The counters and the map are reset before any download is queued, so a new round starts
		// empty.
		this.setImageCount(0);
		this.fileToBitmap = new HashMap<String, Bitmap>();
		
		//Enqueue a bunch of promotional image download tasks
		for (int i=0; i<promotionalInfo.length(); i++){
			try{
				String fileName = promotionalInfo.getJSONObject(i).getString("image_name");
				new PromotionalImageDownloadAsyncTask(fileName).execute();
			}
			catch (Exception e) {
				Log.e(this.getClass().getName() + "#" + "submitPromotionalJsonInfo", "Error reading promotional object #" + i, e);
				// No image comes for this entry, and the promotional screen leaves it out.
				this.setImageListSize(this.getImageListSize() - 1);
			}
		}
	}
	
	public void submitPromotionalImage(String fileName, Bitmap image){
		this.setImageCount(this.getImageCount()+ 1);
		this.getFileToBitmap().put(fileName, image);
		
		//If we have all the images, send a message to the home activity. 
		if (this.fileToBitmap.size() == this.getImageListSize()){
			getHomeScreenHandler().obtainMessage(HomeActivity.PROMOTIONAL_DOWNLOAD_MESSAGE.SUCCESS.ordinal()).sendToTarget();
		}
	}
	
	public void notifyDownloadFailure(String message) {
		Bundle failureMessage = new Bundle();
		failureMessage.putString("MESSAGE", message);
		
		// The message's what value is the ordinal of FAILURE, and the text travels in the data
		// bundle under "MESSAGE".
		Message downloadFailureMessage = getHomeScreenHandler().obtainMessage(HomeActivity.PROMOTIONAL_DOWNLOAD_MESSAGE.FAILURE.ordinal());
		downloadFailureMessage.setData(failureMessage);
		
		downloadFailureMessage.sendToTarget();
	}

	public JSONArray getPromotionalJsonObjects() {
		return promotionalJsonObjects;
	}

	public void setPromotionalJsonObjects(JSONArray promotionalJsonObjects) {
		this.promotionalJsonObjects = promotionalJsonObjects;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public int getImageListSize() {
		return imageListSize;
	}

	public void setImageListSize(int imageListSize) {
		this.imageListSize = imageListSize;
	}

	public HashMap<String, Bitmap> getFileToBitmap() {
		return fileToBitmap;
	}

	public void setFileToBitmap(HashMap<String, Bitmap> fileToBitmap) {
		this.fileToBitmap = fileToBitmap;
	}

	public Handler getHomeScreenHandler() {
		return homeScreenHandler;
	}

	public void setHomeScreenHandler(Handler homeScreenHandler) {
		this.homeScreenHandler = homeScreenHandler;
	}
}
