package com.belrovia.core.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.ContactSupportUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;

import org.json.JSONObject;

/**
 * This activity displays the disclaimer info text and lets the user contact support.
 */
public class InfoActivity extends CustomActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info_screen);
		
		TextView infoField = (TextView)findViewById(R.id.info_disclaimer);
		
		String filePath = "text_assets/" + LocaleUtil.getLanguageDirectoryName() +"/primary.json";
		JSONObject primaryTextData = JsonUtil.extractJSONObject(filePath);
		
		// Stays null if the file or keys are missing; the disclaimer then keeps its layout text.
		JSONObject infoJson = null; 
		try {
			infoJson = primaryTextData.getJSONObject("info_screen").getJSONObject("disclaimer_info"); 
		} catch (Exception e) {
			if(ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error parsing json on disclaimer_info");
			}
			Log.e(getClass().getName() + "#onCreate", "Error retrieving info disclaimer json");
		}
		
		if(infoJson != null) {
			try {
				// text_size is optional; text is required, and its absence leaves the field
				// unchanged.
				if(infoJson.has("text_size")) {
					JsonUtil.setTextSizeFromJson(infoJson, infoField);
				}
				
				String text = infoJson.getString("text");
				infoField.setText(text);
			} catch (Exception e) {
				Log.e(getClass().getName() + "#onCreate", "Error setting info field");
			}
		}
		
	}
	
	/**
	 * Every way of closing, including Back and the close button, goes through here. 0 means no
	 * enter animation for the screen beneath. It matches the slide_in_bottom used when
	 * HomeActivity opens this screen.
	 */
	public void finish() {
		super.finish();
		
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}
	
	/**
	 * Closes the Info screen when the user clicks the close button.
	 * @param v
	 */
	public void close(View v) {
		finish();
	}
	
	/**
	 * When the contact us button is clicked, this method emails the logs from this app to support.
	 * @param v
	 */
	public void contactSupport(View v) {
		ContactSupportUtil.emailLogs(this);
	}
}
