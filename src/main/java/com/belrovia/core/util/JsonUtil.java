/*
 * Loads JSON from files supplied by WhiteLabelDirectory and applies "text" and "text_size" values
 * from a JSONObject to a TextView, scaling the size by the screen's size class. The loaders log
 * and return null on any failure, while the setters log and rethrow so callers must handle errors.
 */
package com.belrovia.core.util;

import android.content.res.Configuration;
import android.util.Log;
import android.widget.TextView;

import com.belrovia.core.store.WhiteLabelDirectory;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    public static JSONObject extractJSONObject(String path) {
        JSONObject jObject = null;
        try {
            InputStream stream = WhiteLabelDirectory.getInstance().getFile(path);
            // The buffer is sized from available() and filled by one read call, so the result
            // depends on the stream reporting and returning its whole content at once.
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            // Bytes are decoded with the platform default charset.
            String jsonString = new String(buffer);
            // A file whose top level is an array throws here and yields null; extractJSONArray
            // handles that case.
            jObject = new JSONObject(jsonString);
        } catch (Exception e) {
            Log.e(JsonUtil.class.getName() + "#extractJSONObject", "Error retrieving JSON object", e);
        }

        // Null means any failure, including a null stream from getFile, which fails on available()
        // and is caught above.
        return jObject;
    }

    public static JSONArray extractJSONArray(String path) {
        JSONArray jArray = null;
        try {
            InputStream stream = WhiteLabelDirectory.getInstance().getFile(path);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            String jsonString = new String(buffer);
            jArray = new JSONArray(jsonString);
        } catch (Exception e) {
            Log.e(JsonUtil.class.getName() + "#extractJSONArray", "Error retrieving JSON array", e);
        }

        return jArray;
    }

    /**
     * @param jsonObj The json object containing the text (must have a name identifier of "text")
     * @param textField                   The field to change the text to
     */
    public static void setTextFromJson(JSONObject jsonObj, TextView textField) throws Exception {
        try {
            // getString throws JSONException when "text" is absent; it is rethrown after logging.
            String text = jsonObj.getString("text");
            textField.setText(text);
        } catch (Exception e) {
            Log.e(JsonUtil.class.getName() + "#setTextFromJson", "Error retrieving or setting text", e);
            throw e;
        }
    }

    /**
     * @param jsonObj The json object containing the text size (must have a name identifier of "text_size")
     * @param textField                   The field to change the text size of
     */
    public static void setTextSizeFromJson(JSONObject jsonObj, TextView textField) throws Exception {
        try {
            // getInt also accepts numeric strings and truncates fractions, so 14.7 becomes 14.
            int textSize = jsonObj.getInt("text_size");

            float actualTextSize = getScaledTextSize(textSize);
            // TextView.setTextSize(float) takes scaled pixels (sp).
            textField.setTextSize(actualTextSize);
            Log.e("text sizes", textSize + " : " + actualTextSize);

        } catch (Exception e) {
            Log.e(JsonUtil.class.getName() + "#setTextSizeFromJson", "Error retrieving or setting text size", e);
            throw e;
        }
    }

    /**
     * Multipliers by size class: xlarge ×2, large ×1.5, normal ×1, small ×0.75, anything else ×1;
     * 16 becomes 32 on xlarge and 12 on small.
     */
    public static float getScaledTextSize(int textSize) {
        if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return (textSize * 2);
        } else if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return textSize * 1.5F;
        } else if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return textSize * 1.0F;
        } else if ((ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return textSize * 0.75F;
        }
        return textSize * 1.0F;
    }
}
