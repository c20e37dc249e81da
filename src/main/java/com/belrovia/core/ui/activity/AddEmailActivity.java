/*
 * Collects an email address for a mailing-list signup, checks it loosely, and hands it to
 * MailChimpUtil with a flag derived from the application name. While the request runs, a progress
 * bar is shown and the close button is made unclickable, and requestFinished reverses both. A
 * pause is remembered in isFromPause, so the next resume sends the user to HomeActivity instead of
 * back to the form.
 */
package com.belrovia.core.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.MailChimpUtil;

public class AddEmailActivity extends CustomActivity {

	private ProgressBar progressBar;
	/**
	 * Set by onPause and never reset, so every resume after the first pause redirects to
	 * HomeActivity.
	 */
	private boolean isFromPause = false;
	
	/* 
	 * (non-Javadoc)
	 * @see com.belrovia.core.ui.activity.CustomActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.add_email);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.progressBar.setVisibility(View.GONE);
		Log.i("AddEmailActivity", "oncreate");
	}
    
	public void closeButtonClicked(View view) {
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("AddEmailActivity", "is from pause state :: " + isFromPause);
		// This is false on the first resume after onCreate, because no pause has happened yet.
		if(isFromPause){
			finish();
			Intent nextIntent = new Intent(this, HomeActivity.class);
			startActivity(nextIntent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFromPause = true;
		Log.i("AddEmailActivity", "onPause is called :: ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("AddEmailActivity", "on stop is called :: ");
	}
	
	public void joinButtonClicked(View view) {
		EditText edt = ( EditText ) AddEmailActivity.this
				.findViewById(R.id.emailTextField);
		String email = edt.getText().toString();
		if ( email.length() > 0 ) {
			// check if its a valid email
			if ( email.contains("@") && email.contains(".") ) {
				this.progressBar.setVisibility(View.VISIBLE);
				
				// The comparison ignores case, so an application name of "Prenatal" or "PRENATAL"
				// also sets the flag.
				boolean isPrenatal = ApplicationSpecificConstants.APPLICATION_NAME.equalsIgnoreCase("prenatal");
				
				MailChimpUtil.getInstance(this).subscribeEmail(email, isPrenatal);
				
				// Blocks closing while the subscription is pending; requestFinished makes the
				// button clickable again.
				AddEmailActivity.this.findViewById(R.id.closeButtonImageView)
						.setClickable(false);
			} else {
				AlertMessageUtil
						.showDismissableMessage(
								AddEmailActivity.this,
								AddEmailActivity.this
										.getString(R.string.email_error_title),
								AddEmailActivity.this
										.getString(R.string.invalid_email_error));
			}
		} else {
			AlertMessageUtil.showDismissableMessage(AddEmailActivity.this,
					AddEmailActivity.this
							.getString(R.string.email_error_title),
					AddEmailActivity.this
							.getString(R.string.no_email_error));
		}
		
		
	}
	
	/**
	 * Undoes the busy state set by joinButtonClicked; on failure the form stays open so the email
	 * can be corrected or resent.
	 */
	public void requestFinished( boolean success ) {
		this.findViewById(R.id.closeButtonImageView).setClickable(true);
		this.progressBar.setVisibility(View.GONE);
		if ( success ) {
			this.finish();
		}
	}
}
