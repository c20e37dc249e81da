/*
 * Downloads one promotional image for a given file name, retrying until the failure count reaches
 * three. It then passes the decoded bitmap, or a failure text, to the promotional info store. The
 * request path is built from the base URL, the file name without ".png", and the closest screen
 * density.
 */
package com.belrovia.core.web.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.web.HttpConnection;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public class PromotionalImageDownloadAsyncTask extends BasePower20AsyncTask<Void, Void, Boolean> {
	private String fileName;
	private Bitmap image;

	public PromotionalImageDownloadAsyncTask(String fileName) {
		super();
		setFileName(fileName);
	}

	@Override
	public int getMaximumAttempts() {
		return 3;
	}

	@Override
	protected String buildUrl() {
		String requestScaffoldUrl = getBaseUrl();
		requestScaffoldUrl += "image_resources/get_promotional_image/:file_name/:resolution";
		// For "banner.png" the path becomes base + "image_resources/get_promotional_image/banner/"
		// followed by the density. String.replace removes every ".png" in the name, not just a
		// trailing one.
		requestScaffoldUrl = requestScaffoldUrl.replace(":file_name", getFileName().replace(".png", ""));
		return requestScaffoldUrl.replace(":resolution", ImageResolutionUtil.getInstance().getClosestDensity());
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Each pass sends one request and returns true on the first non-failure response. A
		// failure status or an exception adds one to the failure count, and the loop stops once
		// that count reaches getMaximumAttempts.
		do {
			try {
				HttpResponse response = HttpConnection.getInstance().sendGetRequestForRawResponse(buildUrl());

				if (!isFailureResponse(response)) {
					try {
						InputStream fileInStream = response.getEntity().getContent();
						Bitmap image = BitmapFactory.decodeStream(fileInStream);
						setImage(image);
					} catch (OutOfMemoryError e) {
					}
					return true;
				} else {
					// The last failing HTTP status is kept so onPostExecute can choose the
					// message. An exception leaves it unchanged.
					setHttpStatusResponse(response.getStatusLine().getStatusCode());
					this.incrementFailureCount();
					Log.e(getClass().getName() + "#doInBackground", "Failed to retrieve file: " + getFileName() + ". Failure #"
							+ getCurrentFailureCount());
				}

			} catch (Exception e) {
				this.incrementFailureCount();
				Log.e(getClass().getName() + "#doInBackground",
						"Failed to promotional information list. Failure #" + getCurrentFailureCount(), e);
			}
		} while (getCurrentFailureCount() < getMaximumAttempts());

		return false;
	}

	@Override
	protected void onPostExecute(Boolean response) {
		super.onPostExecute(response);
		if (!response) {
			// A 503 selects the server-update text. Any other status, including one never set
			// because only exceptions occurred, selects the generic promotional-content text.
			if (getHttpStatusResponse() == 503) {
				String message = ContextUtil.getApplicationContext().getString(R.string.download_failure_server_being_updated);
				PromotionalApplicationInfoStore.getInstance().notifyDownloadFailure(message);
			} else {
				String downloadFailureMessage = ContextUtil.getApplicationContext().getString(R.string.download_failure_promotional_content);
				PromotionalApplicationInfoStore.getInstance().notifyDownloadFailure(downloadFailureMessage);
			}
		} else {
			// The file name is submitted exactly as given to the constructor, extension included.
			PromotionalApplicationInfoStore.getInstance().submitPromotionalImage(getFileName(), getImage());
		}
	}

	// Setters and getters

	public String getFileName() {
		return fileName;
	}

	private void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Bitmap getImage() {
		return image;
	}

	private void setImage(Bitmap image) {
		this.image = image;
	}
}
