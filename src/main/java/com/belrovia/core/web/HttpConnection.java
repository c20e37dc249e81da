/*
 * Sends GET and POST requests through Apache HttpClient and turns each reply into a response
 * object holding the body text and the HTTP status. Callers reach it through the shared instance
 * from getInstance. Every request method asks getHttpClient for a client, runs the request, then
 * hands the HttpResponse to one of the two extract methods; the raw GET returns it as is instead.
 * No exception leaves these methods: failures are logged and the caller gets null, so every caller
 * must check for null.
 */
package com.belrovia.core.web;

import android.util.Log;

import com.belrovia.core.util.IOUtility;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpConnection {
    private static HttpConnection instance;
    private HttpClient httpClient;


    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static HttpConnection getInstance() {
        if (instance == null) {
            instance = new HttpConnection();
        }

        return instance;
    }

    public WebResponse sendPostRequest(String url) {
        WebResponse result = null;

        HttpPost httpPost = new HttpPost(url);
        try {
            result = extractToResponseModel(getHttpClient().execute(httpPost));
        } catch (Exception e) {
            Log.e(getClass().getName() + "#sendPostRequest", "", e);
        }
        return result;
    }
    
    /**
     * Sends the JSON object as a UTF-8 JSON body and wraps the reply in a ServiceResponse, which
     * also parses the body's status block.
     */
    public ServiceResponse sendPostRequestWithBody(String url, JSONObject jsonRequest) {
    	ServiceResponse result = null;
    	HttpPost httpPost = new HttpPost(url);
    	Log.i("HttpConnection", "service url is :: "+url);
    	StringEntity se;
		try {
			// If the entity can't be built, the error is only logged and the POST below still goes
			// out without a body.
			se = new StringEntity( jsonRequest.toString(),"UTF8");
			  httpPost.setEntity(se);
		} catch (Exception e1) {
				Log.e("HttpConnection", "encoding not supported on device");
		}  
        httpPost.setHeader("Content-type", "application/json");  
        
        try {
              result = extractToNewResponseModel(getHttpClient().execute(httpPost));
        } catch (Exception e) {
            Log.e(getClass().getName() + "#sendPostRequest", "", e);
        }
        return result;
    }

    public WebResponse sendGetRequest(String url) {
        WebResponse result = null;

        try {
            HttpGet httpGet = new HttpGet(url);
            result = extractToResponseModel(getHttpClient().execute(httpGet));
        } catch (Exception e) {
            Log.e(getClass().getName() + "#sendGetRequest", "", e);
        }

        return result;
    }

    /**
     * Returns the HttpResponse with its entity unread, so the caller must consume the body itself.
     */
    public HttpResponse sendGetRequestForRawResponse(String url) {
        HttpResponse result = null;
        try {
            // HttpGet parses its argument as a URI and throws on an illegal character. Only '>' is
            // encoded here, so "a>b" becomes "a%3Eb", while any other such character still ends in
            // null.
            url = url.replace(">", "%3E");
            HttpGet httpGet = new HttpGet(url);
            result = getHttpClient().execute(httpGet);

        } catch (Exception e) {
            Log.e(getClass().getName() + "#sendGetRequestForRawResponse", "", e);
        }

        return result;
    }

    /**
     * Reads the whole entity stream into a string; a missing entity or a read error is logged and
     * yields null.
     */
    public WebResponse extractToResponseModel(HttpResponse response) {
        WebResponse extractedResponse = null;

        try {
            extractedResponse = new WebResponse(IOUtility.convertStreamToString(response.getEntity().getContent()), response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            Log.e(getClass().getName() + "#extractToResponseModel", "Error extracting response", e);
        }

        return extractedResponse;
    }
    
    public ServiceResponse extractToNewResponseModel(HttpResponse response) {
    	ServiceResponse extractedResponse = null;

        try {
            extractedResponse = new ServiceResponse(IOUtility.convertStreamToString(response.getEntity().getContent()), response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            Log.e(getClass().getName() + "#extractToResponseModel", "Error extracting response", e);
        }

    	return extractedResponse;
    }

    /**
     * Builds a new client with its own ThreadSafeClientConnManager on every call and stores it in
     * httpClient, so no connection pool is shared between requests.
     */
    private HttpClient getHttpClient() {
        // Uses the platform's default SSL socket factory, which validates server certificates against the system
        // TrustStore and verifies host names.
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        // Both timeouts below are 10000 ms, so a request can wait 10 seconds to connect and
        // another 10 seconds on each read.
        HttpParams params = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(params, 10000);

        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, 10000);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        // With expect-continue on, a POST that carries a body first sends an Expect: 100-continue
        // header and waits for the server before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);

        // A URL that gives no port uses 80 for http, and 443 for https through the factory chosen
        // above.
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", sf, 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        httpClient = new DefaultHttpClient(conMgr, params);

        return httpClient;
    }
}
