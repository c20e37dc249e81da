/*
 * Keeps a service reply's raw body and HTTP code, and parses the body as JSON to pull out its
 * response object and its status code and message.
 */
package com.belrovia.core.web;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResponse {

	
		private JSONObject response;
		private int code;
		private int statusCode;
		private String statusMessage;
		private String entity;
		
		
		public String getEntity() {
			return entity;
		}

		public int getStatusCode() {
			return statusCode;
		}
		
		/**
		 * code is the HTTP status passed in, while statusCode comes from the body's status.code,
		 * and optInt gives 0 when that key is absent. A missing status object or an unparsable
		 * body leaves the fields at null or 0, though response is already set when only status is
		 * missing.
		 */
		public ServiceResponse(String entity, int code) {
			this.entity = entity;
			Log.i("ServiceResponse","service response is :: "+entity);
			this.code = code;
			
			try {
				JSONObject json = new JSONObject(entity);
				response = json.optJSONObject("response");
				
							
				statusCode = json.getJSONObject("status").optInt("code");
				statusMessage = json.getJSONObject("status").optString("message");
				
			} catch (JSONException e) {
			Log.e("ServiceResponse","there was an error parsing the response.");
			}
			
			
		}

		public String getStatusMessage() {
			return statusMessage;
		}

		public void setStatusMessage(String statusMessage) {
			this.statusMessage = statusMessage;
		}

		public JSONObject getResponse() {
			return response;
		}

		public void setResponse(JSONObject response) {
			this.response = response;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}
}
