/*
 * Downloads one listed file in a background task, retrying failed attempts within the task, saves
 * it through WhiteLabelDirectory, and hands the result to FileDownloadManager, whose own per-file
 * count decides any further retry.
 */
package com.belrovia.core.web.download;

import android.os.Bundle;
import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.FileDownload;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.web.HttpConnection;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public class FileDownloaderAsyncTask extends BasePower20AsyncTask<Void, Void, Boolean> {
	public static final String TAG = FileDownloaderAsyncTask.class
			.getSimpleName();

	private FileDownload download;

	public FileDownloaderAsyncTask(FileDownload download) {
		this.setDownload(download);
	}

	/**
	 * Attempts allowed per task; the manager may start up to three tasks for one image file on top
	 * of this.
	 */
	@Override
	public int getMaximumAttempts() {
		return 5;
	}

	/**
	 * Image files use the URL taken from their list entry. Text files get a path on the base URL:
	 * the glue path for the other_assets prefix and the translatable path otherwise. Spaces are
	 * then removed from the whole URL, so a file named "a b.json" is requested as "ab.json".
	 */
	@Override
	protected String buildUrl() {
		String requestScaffoldUrl = getBaseUrl();

		if (getDownload().isImage()) {
			requestScaffoldUrl = getDownload().getUrl();
			Log.i("FileDownloader", " url is :: " + requestScaffoldUrl);
		} else {
			if (getDownload().getFilePathPrefix().contains("other_assets")) {
				requestScaffoldUrl += "glue_json_files/get_file/:app_name/:file_name";
			} else {
				requestScaffoldUrl += "translatable_json_files/get_file/:app_name/:file_name";
			}

			requestScaffoldUrl = requestScaffoldUrl.replace(":app_name",
					ApplicationSpecificConstants.APPLICATION_NAME);
			requestScaffoldUrl = requestScaffoldUrl.replace(":file_name",
					getDownload().getFileName());
		}

		return requestScaffoldUrl.replaceAll(" ", "");
	}

	/**
	 * Loops until a file is saved, returning true, or until the failure count from the base class
	 * reaches getMaximumAttempts. An error status records its code, a failed save is counted
	 * without logging, and any exception is counted and logged.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		while (true) {
			try {
				HttpResponse response = HttpConnection.getInstance()
						.sendGetRequestForRawResponse(buildUrl());
				if (isFailureResponse(response)) {
					setHttpStatusResponse(response.getStatusLine().getStatusCode());
					incrementFailureCount();
					logFailure(null);
				} else {
					// Write to wherever you need to
					InputStream fileInStream = response.getEntity()
							.getContent();
					boolean success = WhiteLabelDirectory.getInstance().saveFile(
							getDownload().getFullFilePath(), fileInStream);

					if (success)
						return true;
					else
						incrementFailureCount();
				}
			} catch (Exception e) {
				incrementFailureCount();
				logFailure(e);
			}

			if (getCurrentFailureCount() < getMaximumAttempts()) {
				continue;
			} else {
				return false;
			}
		}
	}

	private void logFailure(Exception e) {
		Log.e(TAG, "Failed to retrieve file: " + getDownload().getFileName()
				+ ". Failure #" + getCurrentFailureCount(), e);
	}

	/**
	 * A 503 on a text file ends the whole run with the server-being-updated message instead of
	 * going through the manager's per-file retry; images always go to notifyImageDownload,
	 * whatever the status.
	 */
	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);

		if (getDownload().isImage()) {
			FileDownloadManager.getInstance().notifyImageDownload(getDownload(),
					success);
		} else {
			if (getHttpStatusResponse() == 503) {
				Bundle extraMessage = new Bundle();
				extraMessage
						.putString(
								"EXTRA_MESSAGE",
								ContextUtil
										.getApplicationContext()
										.getString(
												R.string.download_failure_server_being_updated));

				FileDownloadManager.getInstance().notifyDownloadFailure(
						extraMessage);
			} else {
				FileDownloadManager.getInstance()
						.notifyTextDownload(getDownload(), success);
			}
		}
	}

	public FileDownload getDownload() {
		return download;
	}

	public void setDownload(FileDownload download) {
		this.download = download;
	}
}
