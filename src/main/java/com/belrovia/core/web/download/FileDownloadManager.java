/*
 * Runs a content update and reports it to the splash screen handler through one shared instance.
 * checkForUpdates resets the check flags and starts two update checks, which report back through
 * processCheckUpdateResponse. Once both have reported, it requests one image list and two text
 * lists as the needs-update flags require. Each list task fills the shared text or image queue and
 * calls notifyListDownloaded, and the last of these calls starts the file tasks. Files move from a
 * queue list to a pending list when started and leave pending on success, while per-file failure
 * counts decide retries. The splash handler must be set before any report is sent.
 */
package com.belrovia.core.web.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrovia.core.model.FileDownload;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.ui.activity.SplashActivity;
import com.belrovia.core.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class FileDownloadManager {
	/**
	 * Number of list requests each category adds to downloadListsNeeded: images need one list and
	 * text needs two (glue and translatable JSON), so a run that needs both waits for 3 lists.
	 */
	private static final int IMAGE_DOWNLOAD_LISTS = 1;
	private static final int TEXT_DOWNLOAD_LISTS = 2;

	/**
	 * Upper bound on image files in the pending list at once; text files are all started together
	 * with no such limit.
	 */
	private static final int MAX_PARALLEL_IMAGE_DOWNLOADS = 20;
	/**
	 * Per-file failures allowed, counted in the tracker maps: the first and second failures of a
	 * file lead to a retry, and the third ends the whole run.
	 */
	private static final int MAX_ALLOWED_FAILURES = 3;

	/**
	 * Created lazily by getInstance; every task reports to this one object, so its lists and flags
	 * are shared by the whole run.
	 */
	private static FileDownloadManager instance;
	/**
	 * Read only by notifyDownloadSuccess, which saves these values as the last text and image
	 * update.
	 */
	private int latestDownloadServerTextUpdate;
	private int latestDownloadServerImageUpdate;

	private Handler fileDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Set as each update check reports; processCheckUpdateResponse waits until both are true.
	 */
	private boolean textUpdateChecked;
	private boolean imageUpdateChecked;
	private TreeMap<String, Boolean> filePathToUpdate;

	/**
	 * Whether each category is downloaded in this run; read again on success or failure to decide
	 * which stored updates and stash calls apply.
	 */
	private boolean textNeedsUpdate;
	private boolean imageNeedsUpdate;
	/**
	 * List results still expected before the file downloads start.
	 */
	private int downloadListsNeeded;

	/**
	 * Queue lists hold files not yet started, and pending lists hold files started but not yet
	 * succeeded; a run is complete only when all four are empty.
	 */
	private ArrayList<FileDownload> textDownloadQueue;
	private ArrayList<FileDownload> textDownloadPending;

	private ArrayList<FileDownload> imageDownloadQueue;
	private ArrayList<FileDownload> imageDownloadPending;

	/**
	 * Receives the DOWNLOAD_* messages through dispatchMessage, which calls the handler directly
	 * on the current thread instead of posting the message; if this is null, any report throws
	 * NullPointerException.
	 */
	private Handler splashScreenHandler;

	/**
	 * Failure count per file, replaced by a new map each time downloads start, so counts never
	 * carry over between runs.
	 */
	private HashMap<FileDownload, Integer> textDownloadSuccessFailureTracker;
	private HashMap<FileDownload, Integer> imageDownloadSuccessFailureTracker;

	public static FileDownloadManager getInstance() {
		if (instance == null) {
			instance = new FileDownloadManager();
		}

		return instance;
	}

	/**
	 * Called once per update check: the first call only records its flag, and the second sets up
	 * the run and starts it. The four lists are replaced before any list task starts, because each
	 * list task's result appends to them. Example: if text and image both need updating, 2 + 1 = 3
	 * lists are requested by three tasks; if neither does, the count is 0 and success is reported
	 * at once without any list request.
	 */
	public void processCheckUpdateResponse(boolean isImageCheck) {
		if (isImageCheck) {
			setImageUpdateChecked(true);
		} else {
			setTextUpdateChecked(true);
		}

		// Check if both calls are at this point...
		if (isTextUpdateChecked() && isImageUpdateChecked()) {
			int numberOfDownloadLists = 0;

			setImageDownloadPending(new ArrayList<FileDownload>());
			setImageDownloadQueue(new ArrayList<FileDownload>());
			
			setTextDownloadPending(new ArrayList<FileDownload>());
			setTextDownloadQueue(new ArrayList<FileDownload>());

			if (isTextNeedsUpdate()) {
				numberOfDownloadLists += TEXT_DOWNLOAD_LISTS;
				new ListDownloaderAsyncTask(
						ListDownloaderAsyncTask.LIST_DOWNLOAD_TYPES.GLUE_JSON)
						.execute();
				new ListDownloaderAsyncTask(
						ListDownloaderAsyncTask.LIST_DOWNLOAD_TYPES.TRANSLATABLE_JSON)
						.execute();
			}

			if (isImageNeedsUpdate()) {
				numberOfDownloadLists += IMAGE_DOWNLOAD_LISTS;
				new ListDownloaderAsyncTask(
						ListDownloaderAsyncTask.LIST_DOWNLOAD_TYPES.IMAGE)
						.execute();
			}

			setDownloadListsNeeded(numberOfDownloadLists);

			if (getDownloadListsNeeded() == 0) {
				notifyDownloadSuccess();
			} else {
				// On an existing installation the image directory is stashed before new image
				// files are fetched; this call is paired with reinstantiateStashRootDirectory in
				// notifyDownloadFailure and deleteStashRootDirectory in notifyDownloadSuccess.
				if (UserInfoStore
						.isInitialInstallationDone(ContextUtil
								.getApplicationContext()) && isImageNeedsUpdate())

				{
					WhiteLabelDirectory.getInstance().stashRootDirectory();
				}
			}
		}
	}

	/**
	 * Called by each list task after it has added its entries. Every call but the last stores the
	 * decremented count; the last one sends DOWNLOAD_START and starts the files. Example: with 3
	 * lists, the first two calls leave 2 and then 1, and the third brings the count to 0.
	 */
	public void notifyListDownloaded() {
		int downloadsNeeded = this.getDownloadListsNeeded();
		if (--downloadsNeeded == 0) {
			// The total is taken before the start methods run, because starting moves files out of
			// the queue lists into pending.
			int totalDownloadsCount = getImageDownloadQueue().size()
					+ getTextDownloadQueue().size();

			Message startMessage = new Message();
			startMessage.what = SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_START
					.ordinal();

			Bundle totalDownloads = new Bundle();
			totalDownloads.putInt("TOTAL_DOWNLOAD_COUNT", totalDownloadsCount);
			startMessage.setData(totalDownloads);
			getSplashScreenHandler().dispatchMessage(startMessage);

			startTextDownloads();
			startImageDownloads();
			// With no files in any list no download reports back, so completion is checked here.
			if (totalDownloadsCount == 0) {
				checkForCompletion();
			}
		} else {
			setDownloadListsNeeded(downloadsNeeded);
		}
	}

	/**
	 * Handles one text file result. On success the file leaves pending, and completion is checked
	 * only once no text remains; checkForCompletion then also requires the images to be done. On
	 * failure the file stays in pending and a new task is started for it directly, because text
	 * files have no parallel limit.
	 */
	public void notifyTextDownload(FileDownload textDownload, boolean success) {
		if (success) {
			getTextDownloadPending().remove(textDownload);
			// Sent after the file leaves the pending list, so the last file reports 100%.
			updateProgressBar();
			if (getTextDownloadPending().size() == 0
					&& getTextDownloadQueue().size() == 0) {
				checkForCompletion();
			}
		} else {
			// Unboxes the stored count, so the file must already be in the tracker;
			// startTextDownloads puts every file it starts there.
			int failCount = getTextDownloadSuccessFailureTracker().get(textDownload);
			++failCount;
			getTextDownloadSuccessFailureTracker().put(textDownload, failCount);

			// Example: a file's count goes from 0 to 1 and then 2, with a retry each time, and its
			// third failure reaches 3 and ends the run.
			if (failCount >= MAX_ALLOWED_FAILURES) {
				notifyDownloadFailure(null);
				return;
			} else {
				getTextDownloadSuccessFailureTracker().put(textDownload, failCount);
				new FileDownloaderAsyncTask(textDownload).execute();
			}
		}
	}

	/**
	 * Sends the number of files still queued or pending across both categories. Example: with 10
	 * files in all, the first success reports 9 and the last reports 0.
	 */
	private void updateProgressBar() {
		// Count how many files to be downloaded
		int remainingDownloadsCount = this.getImageDownloadPending().size()
				+ this.getImageDownloadQueue().size()
				+ this.getTextDownloadPending().size()
				+ this.getTextDownloadQueue().size();

		// Update
		Message updateMessage = new Message();
		updateMessage.what = SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_UPDATE
				.ordinal();

		Bundle remainingDownloads = new Bundle();
		remainingDownloads.putInt("REMAINING_DOWNLOAD_COUNT",
				remainingDownloadsCount);
		updateMessage.setData(remainingDownloads);
		getSplashScreenHandler().dispatchMessage(updateMessage);
	}

	/**
	 * Handles one image file result and then refills the pending list. A failed file still under
	 * the limit goes back to the end of the queue instead of being retried at once, so it waits
	 * behind files not yet tried.
	 */
	public void notifyImageDownload(FileDownload imageDownload, boolean success) {
		if (success) {
			getImageDownloadPending().remove(imageDownload);
			updateProgressBar();
			if (getImageDownloadPending().size() == 0
					&& getImageDownloadQueue().size() == 0) {
				checkForCompletion();
			}
		} else {
			int failCount = getImageDownloadSuccessFailureTracker().get(imageDownload);
			++failCount;
			getImageDownloadSuccessFailureTracker().put(imageDownload, failCount);

			if (failCount >= MAX_ALLOWED_FAILURES) {
				notifyDownloadFailure(null);
				return;
			} else {
				getImageDownloadSuccessFailureTracker().put(imageDownload, failCount);

				getImageDownloadQueue().add(imageDownload);
				getImageDownloadPending().remove(imageDownload);
			}
		}

		// Starts queued images until pending holds 20. Example: 25 images start as 20 pending and
		// 5 queued; each success frees one slot and one more file starts, until the queue is
		// empty. Files first seen here get a count of 0, and requeued files keep theirs.
		if (getImageDownloadQueue().size() != 0) {
			while (getImageDownloadQueue().size() != 0) {
				if (getImageDownloadPending().size() < MAX_PARALLEL_IMAGE_DOWNLOADS) {
					// Start a new download and add to pending
					FileDownload newImageDownload = getImageDownloadQueue()
							.remove(0);
					if (!getImageDownloadSuccessFailureTracker().containsKey(
							newImageDownload)) {
						getImageDownloadSuccessFailureTracker().put(newImageDownload, 0);
					}

					getImageDownloadPending().add(newImageDownload);
					new FileDownloaderAsyncTask(newImageDownload).execute();
				} else {
					break;
				}
			}
		}

		logImageQueue();
	}

	private void logImageQueue() {
		Log.e("---------------", "--------------------------");
		Log.e("---------------", "--------------------------");
		Log.e("---------------", "--------------------------");
		for (int i = 0; i < getImageDownloadQueue().size(); i++) {
			try {
				Log.e("----------------",
						getImageDownloadQueue().get(i).getFileName()
								+ "-------------");

			} catch (Exception e) {
			}
		}

	}

	/**
	 * The single success test for a run: every queue and pending list in both categories must be
	 * empty. It is reached from the per-category checks and from notifyListDownloaded when no
	 * files were listed.
	 */
	private void checkForCompletion() {
		int imageQueueSize = this.getImageDownloadQueue().size();
		int imagePendingSize = this.getImageDownloadPending().size();

		int textQueueSize = this.getTextDownloadQueue().size();
		int textPendingSize = this.getTextDownloadPending().size();

		boolean emptyImageQueue = imageQueueSize == 0 ? true : false;
		boolean noImagesBeingDownloaded = imagePendingSize == 0 ? true : false;
		boolean emptyTextQueue = textQueueSize == 0 ? true : false;
		boolean noTextsBeingDownloaded = textPendingSize == 0 ? true : false;

		Log.i("Download stats:",
				"Image Queue/Pending: " + imageQueueSize + "/" + imagePendingSize
						+ " Text Queue/Pending: " + textQueueSize + "/"
						+ textPendingSize);

		if (emptyImageQueue && noImagesBeingDownloaded && emptyTextQueue
				&& noTextsBeingDownloaded) {

			notifyDownloadSuccess();
		}
	}

	/**
	 * Ends the run with DOWNLOAD_FAILED. The bundle, when given, carries the EXTRA_MESSAGE text
	 * that the tasks build on an HTTP 503, and the image stash is reinstated only when images were
	 * being updated.
	 */
	public void notifyDownloadFailure(Bundle bundle) {
		if (isImageNeedsUpdate()) {
			WhiteLabelDirectory.getInstance().reinstantiateStashRootDirectory();
		}

		Message failureMessage = new Message();
		failureMessage.what = SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_FAILED
				.ordinal();

		if (bundle != null) {
			failureMessage.setData(bundle);
		}
		getSplashScreenHandler().dispatchMessage(failureMessage);
	}

	/**
	 * Saves the server update value for each category that was downloaded (true for the image
	 * value, false for the text value), marks installation done and drops the image stash. Only
	 * then does it send DOWNLOAD_SUCCEEDED, so the stored state is written before the splash
	 * screen reacts.
	 */
	public void notifyDownloadSuccess() {
		if (isImageNeedsUpdate()) {
			UserInfoStore.setLastUpdate(ContextUtil
					.getApplicationContext(),
					getLatestDownloadServerImageUpdate(), true);
		}

		if (isTextNeedsUpdate()) {
			UserInfoStore.setLastUpdate(ContextUtil
					.getApplicationContext(), getLatestDownloadServerTextUpdate(),
					false);
		}

		UserInfoStore.setInitialInstallationDone(
				ContextUtil.getApplicationContext(), true);

		if (isImageNeedsUpdate()) {
			WhiteLabelDirectory.getInstance().deleteStashRootDirectory();
		}

		Message successMessage = new Message();
		successMessage.what = SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_SUCCEEDED
				.ordinal();
		getSplashScreenHandler().dispatchMessage(successMessage);
	}

	/**
	 * Moves at most 20 images from the queue to pending and starts them, each with a count of 0.
	 * Once the queue runs out, the remaining loop passes do nothing, and any files left wait for
	 * notifyImageDownload to refill.
	 */
	private void startImageDownloads() {
		setImageDownloadSuccessFailureTracker(new HashMap<FileDownload, Integer>());
		for (int i = 0; i < MAX_PARALLEL_IMAGE_DOWNLOADS; i++) {
			if (getImageDownloadQueue().size() != 0) {
				FileDownload newImageDownload = getImageDownloadQueue().remove(0);
				getImageDownloadSuccessFailureTracker().put(newImageDownload, 0);
				getImageDownloadPending().add(newImageDownload);
				new FileDownloaderAsyncTask(newImageDownload).execute();
			}
		}
	}

	/**
	 * Starts every text file at once. The loop counter is taken from the queue size at the start,
	 * because each pass removes the head of the queue.
	 */
	private void startTextDownloads() {
		setTextDownloadSuccessFailureTracker(new HashMap<FileDownload, Integer>());
		for (int i = getTextDownloadQueue().size(); i > 0; i--) {
			FileDownload newTextDownload = getTextDownloadQueue().remove(0);
			getTextDownloadSuccessFailureTracker().put(newTextDownload, 0);
			
			getTextDownloadPending().add(newTextDownload);
			new FileDownloaderAsyncTask(newTextDownload).execute();
		}
	}

	public HashMap<FileDownload, Integer> getTextDownloadSuccessFailureTracker() {
		return textDownloadSuccessFailureTracker;
	}

	public void setTextDownloadSuccessFailureTracker(
			HashMap<FileDownload, Integer> textDownloadSuccessFailureTracker) {
		this.textDownloadSuccessFailureTracker = textDownloadSuccessFailureTracker;
	}

	public HashMap<FileDownload, Integer> getImageDownloadSuccessFailureTracker() {
		return imageDownloadSuccessFailureTracker;
	}

	public void setImageDownloadSuccessFailureTracker(
			HashMap<FileDownload, Integer> imageDownloadSuccessFailureTracker) {
		this.imageDownloadSuccessFailureTracker = imageDownloadSuccessFailureTracker;
	}

	public Handler getSplashScreenHandler() {
		return splashScreenHandler;
	}

	public void setSplashScreenHandler(Handler splashScreenHandler) {
		this.splashScreenHandler = splashScreenHandler;
	}

	/**
	 * Begins a run by clearing both the check flags and the needs-update flags, so that
	 * processCheckUpdateResponse waits for two fresh reports, then starts both update checks.
	 */
	public void checkForUpdates() {
		setTextNeedsUpdate(false);
		setImageNeedsUpdate(false);
		setTextUpdateChecked(false);
		setImageUpdateChecked(false);

		new CheckForUpdatesAsyncTask(true).execute();
		new CheckForUpdatesAsyncTask(false).execute();
	}

	public int getLatestDownloadServerTextUpdate() {
		return latestDownloadServerTextUpdate;
	}

	public ArrayList<FileDownload> getTextDownloadQueue() {
		return textDownloadQueue;
	}

	public void setTextDownloadQueue(ArrayList<FileDownload> textDownloadQueue) {
		this.textDownloadQueue = textDownloadQueue;
	}

	public ArrayList<FileDownload> getTextDownloadPending() {
		return textDownloadPending;
	}

	public void setTextDownloadPending(
			ArrayList<FileDownload> textDownloadPending) {
		this.textDownloadPending = textDownloadPending;
	}

	public ArrayList<FileDownload> getImageDownloadQueue() {
		return imageDownloadQueue;
	}

	public void setImageDownloadQueue(ArrayList<FileDownload> imageDownloadQueue) {
		this.imageDownloadQueue = imageDownloadQueue;
	}

	public ArrayList<FileDownload> getImageDownloadPending() {
		return imageDownloadPending;
	}

	public void setImageDownloadPending(ArrayList<FileDownload> imageDownloadPending) {
		this.imageDownloadPending = imageDownloadPending;
	}

	public void setLatestDownloadServerTextUpdate(
			int latestDownloadServerTextUpdate) {
		this.latestDownloadServerTextUpdate = latestDownloadServerTextUpdate;
	}

	public int getLatestDownloadServerImageUpdate() {
		return latestDownloadServerImageUpdate;
	}

	public void setLatestDownloadServerImageUpdate(
			int latestDownloadServerImageUpdate) {
		this.latestDownloadServerImageUpdate = latestDownloadServerImageUpdate;
	}

	public boolean isTextUpdateChecked() {
		return textUpdateChecked;
	}

	public void setTextUpdateChecked(boolean textUpdateChecked) {
		this.textUpdateChecked = textUpdateChecked;
	}

	public boolean isImageUpdateChecked() {
		return imageUpdateChecked;
	}

	public void setImageUpdateChecked(boolean imageUpdateChecked) {
		this.imageUpdateChecked = imageUpdateChecked;
	}

	public Handler getFileDownloadHandler() {
		return fileDownloadHandler;
	}

	public void setFileDownloadHandler(Handler fileDownloadHandler) {
		this.fileDownloadHandler = fileDownloadHandler;
	}

	public TreeMap<String, Boolean> getFilePathToUpdate() {
		return filePathToUpdate;
	}

	public void setFilePathToUpdate(TreeMap<String, Boolean> filePathToUpdate) {
		this.filePathToUpdate = filePathToUpdate;
	}

	public boolean isTextNeedsUpdate() {
		return textNeedsUpdate;
	}

	public void setTextNeedsUpdate(boolean textNeedsUpdate) {
		this.textNeedsUpdate = textNeedsUpdate;
	}

	public boolean isImageNeedsUpdate() {
		return imageNeedsUpdate;
	}

	public void setImageNeedsUpdate(boolean imageNeedsUpdate) {
		this.imageNeedsUpdate = imageNeedsUpdate;
	}

	public int getDownloadListsNeeded() {
		return downloadListsNeeded;
	}

	public void setDownloadListsNeeded(int downloadListsNeeded) {
		this.downloadListsNeeded = downloadListsNeeded;
	}
}
