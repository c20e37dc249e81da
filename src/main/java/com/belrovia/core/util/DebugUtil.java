/*
 * Debugging helpers: log native heap and Java runtime memory in megabytes, show an error alert on
 * the current activity, walk an asset directory tree checking that each .json file parses as a
 * JSON object or array, and log Base64 SHA digests of a package's signing signatures. The asset
 * walk and the signature lookup go through ContextUtil's application context, and the alert goes
 * through ContextUtil's activity.
 */
package com.belrovia.core.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Debug;
import android.util.Base64;
import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Simple utility class for debugging
 *
 */
public class DebugUtil {

    public static void logHeap() {
        // 1048576 is 1024 × 1024 bytes per MB; dividing as doubles keeps the fraction, so
        // 3,670,016 bytes prints as 3.50.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double(1048576);
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        // Minimum and maximum fraction digits of 2 make every figure print with exactly two
        // decimals.
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.d("tag", "debug. =================================");
        Log.d("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        // Here the long division runs before wrapping in Double, so runtime figures are whole
        // megabytes; 3.5 MB prints as 3.00.
        Log.d("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
        Log.d("tag", "debug. =================================");
    }

    /**
     * Shows a dismissable error alert with the given message
     */
    public static void postAlertError(String message) {
        AlertMessageUtil.showDismissableError(ContextUtil.getActivity(), message);
    }

    /**
     * Runs through all JSON files in the asset directory and ensures that the
     * JSON loads correctly.
     */
    public static void checkAllJsonFiles(String dirPath) {
        InputStream inputStream;
        try {
            // Any path containing "/images" is skipped together with its whole subtree, e.g.
            // "data/images/icons".
            if (!dirPath.contains("/images")) {
                // An IOException while listing this directory aborts the whole directory and is
                // only printed.
                String[] fileArray = ContextUtil.getApplicationContext().getAssets().list(dirPath);
                for (String fileName : fileArray) {
                    String filePath = dirPath + "/" + fileName;
                    boolean isDirectory = false;
                    try {
                        // An entry counts as a directory only if listing it returns children, so
                        // an empty directory is treated as a file; a listing failure also leaves
                        // it treated as a file.
                        String[] children = ContextUtil.getApplicationContext().getAssets().list(filePath);
                        if (children != null && children.length != 0) {
                            isDirectory = true;
                        } else {
                            isDirectory = false;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    if (isDirectory) {
                        // search in sub directory
                        checkAllJsonFiles(filePath);
                    } else {

                        // The match is ".json" anywhere in the path, not just as a suffix, so
                        // "a.json.bak" is checked too.
                        if (filePath.contains(".json")) {
                            String json = null;
                            try {
                                // Failures opening or reading the asset are ignored silently and
                                // leave json as null.
                                inputStream = ContextUtil.getApplicationContext().getAssets().open(filePath);
                                json = IOUtility.convertStreamToString(inputStream);
                            } catch (Exception e) {
                            }

							/*
                             * If there is an error while converting JSON, an
							 * exception will be thrown.
							 */
                            try {
                                // Object parsing is tried first and array parsing second; only
                                // when both fail is an alert raised, and only if
                                // ApplicationSpecificConstants.ARSHADS_VERSION is true.
                                new JSONObject(json);
                            } catch (Exception e1) {
                                try {
                                    new JSONArray(json);
                                } catch (Exception e2) {
                                    if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                                        postAlertError("File: " + filePath + " is not a valid json file.");
                                    }
                                }

                            }
                        }
                    }
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void printHashKey() {
        PackageInfo info;
        try {
            // The package name is fixed; if that package is not installed the
            // NameNotFoundException is swallowed and nothing is logged.
            info = ContextUtil.getApplicationContext().getPackageManager().getPackageInfo(
                    "com.belrovia.absncore",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1 and a fresh digest is made per signature; Base64.DEFAULT
                // output ends with a line break.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("TEMPTAGHASH KEY:",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}
