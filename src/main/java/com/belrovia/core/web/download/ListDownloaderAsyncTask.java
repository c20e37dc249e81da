/*
 * Fetches one of three file lists (glue JSON, translatable JSON or images) with up to three
 * attempts. It turns each JSON entry into a FileDownload in the manager's text or image queue and
 * then calls notifyListDownloaded. Any failure reports the whole run as failed instead, so the
 * manager's list count never reaches zero and no file downloads start.
 */
package com.belrovia.core.web.download;

import android.os.Bundle;
import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.FileDownload;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.WebResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDownloaderAsyncTask extends
		BasePower20AsyncTask<Void, Void, WebResponse> {
	public enum LIST_DOWNLOAD_TYPES {
		GLUE_JSON, TRANSLATABLE_JSON, IMAGE
	};

	private static final String TAG = ListDownloaderAsyncTask.class
			.getSimpleName();

	private LIST_DOWNLOAD_TYPES listType;

	protected ListDownloaderAsyncTask(LIST_DOWNLOAD_TYPES listType) {
		this.setListType(listType);
	}

	@Override
	public int getMaximumAttempts() {
		return 3;
	}

	/**
	 * The image list path also includes the value from ImageResolutionUtil.getClosestDensity,
	 * while both text list paths need only the application name.
	 */
	@Override
	protected String buildUrl() {
		String requestScaffoldUrl = getBaseUrl();

		if (this.getListType() == LIST_DOWNLOAD_TYPES.GLUE_JSON) {
			requestScaffoldUrl += "glue_json_files/:app_name/list";
		} else if (this.getListType() == LIST_DOWNLOAD_TYPES.TRANSLATABLE_JSON) {
			requestScaffoldUrl += "translatable_json_files/:app_name/list";

		} else {
			requestScaffoldUrl += "image_resources/:app_name/:resolution/list";
			requestScaffoldUrl = requestScaffoldUrl.replace(
					":resolution", ImageResolutionUtil
							.getInstance().getClosestDensity());
		}

		return requestScaffoldUrl.replace(":app_name",
				ApplicationSpecificConstants.APPLICATION_NAME);
	}

	/**
	 * Returns the first response that is not a failure, or null once the failure count from the
	 * base class reaches 3; an error status keeps its code for onPostExecute.
	 */
	@Override
	protected WebResponse doInBackground(Void... params) {
		while (true) {
			try {
				WebResponse response = HttpConnection.getInstance()
						.sendGetRequest(buildUrl());

				if (!this.isFailureResponse(response)) {
					return response;
				} else {
					setHttpStatusResponse(response.getStatusCode());
					incrementFailureCount();
					logFailure(null);
				}
			} catch (Exception e) {
				incrementFailureCount();
				logFailure(e);
			}

			if (getCurrentFailureCount() < getMaximumAttempts()) {
				continue;
			} else {
				return null;
			}
		}
	}

	private void logFailure(Exception e) {
		Log.e(TAG, "Failed to retrieve list type: "
				+ this.getListType().toString() + ". Failure #"
				+ getCurrentFailureCount(), e);
	}

	/**
	 * Both text lists feed the same text queue with different prefixes, and images use the
	 * other_assets prefix with the image flag set. Each entry needs a "name" string, while "url"
	 * is optional and defaults to empty. A JSON error stops reading the list and reports failure;
	 * entries added before it stay in the queue.
	 */
	@Override
	protected void onPostExecute(WebResponse response) {
		super.onPostExecute(response);

		if (response == null) {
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
				FileDownloadManager.getInstance().notifyDownloadFailure(null);
			}

			return;
		}

		ArrayList<FileDownload> queue;
		String filePathPrefix;
		boolean isImage = false;

		if (getListType() == LIST_DOWNLOAD_TYPES.GLUE_JSON) {
			filePathPrefix = "other_assets";
			queue = FileDownloadManager.getInstance().getTextDownloadQueue();
		} else if (getListType() == LIST_DOWNLOAD_TYPES.TRANSLATABLE_JSON) {
			filePathPrefix = "text_assets";
			queue = FileDownloadManager.getInstance().getTextDownloadQueue();
		} else {
			queue = FileDownloadManager.getInstance().getImageDownloadQueue();

			filePathPrefix = "other_assets";
			isImage = true;
		}

		try {
			JSONArray jsonList = new JSONArray(response.getEntity());
			for (int i = 0; i < jsonList.length(); i++) {
				JSONObject jsonEntry = jsonList.getJSONObject(i);
				String imageName = jsonEntry.getString("name");
				// Entries whose name would resolve outside the prefix folder are logged and
				// dropped rather than queued.
				if (!isInsideFolder(filePathPrefix, imageName)) {
					Log.e(TAG, "Skipping file outside of asset folder: "
							+ imageName);
					continue;
				}
				String url = "";

				if (jsonEntry.has("url")) {
					url = jsonEntry.getString("url");
				}

				FileDownload imageDownload = new FileDownload(imageName,
						filePathPrefix, isImage, url);

				queue.add(imageDownload);
			}

			FileDownloadManager.getInstance().notifyListDownloaded();
		} catch (JSONException e) {
			Log.e(this.getClass().getName()
					+ "#onPostExecute",
					"Error parsing json into file download.", e);
			FileDownloadManager.getInstance().notifyDownloadFailure(null);
		}
	}

	/**
	 * Resolves both paths canonically and requires the target to lie strictly below the base.
	 * Example: with folder "text_assets", "a/b.json" is accepted, while "../x.json" resolves
	 * beside the folder and "." resolves to the folder itself, so both are rejected; an
	 * IOException also rejects the name.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public LIST_DOWNLOAD_TYPES getListType() {
		return listType;
	}

	public void setListType(LIST_DOWNLOAD_TYPES listType) {
		this.listType = listType;
	}
}
