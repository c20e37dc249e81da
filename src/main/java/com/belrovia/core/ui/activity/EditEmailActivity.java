/*
 * Lets the user change or unsubscribe the stored email address. Both actions show the spinner,
 * make the close button unclickable and start a MailChimpUtil request. requestFinished then makes
 * close clickable again, hides the spinner and closes the screen only on success.
 */
package com.belrovia.core.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.MailChimpUtil;
import com.belrovia.core.util.SharedPreferencesUtil;

public class EditEmailActivity extends CustomActivity {

    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_email);

        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(getApplicationContext());
        TextView emailTextView = (TextView) findViewById(R.id.emailText);
        // Shows the address currently saved in preferences.
        emailTextView.setText(prefs.getEmailAddress());

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until a request starts.
        progressBar.setVisibility(View.GONE);
    }

    public void closeButtonClicked(View v) {

        finish();
    }

    public void updateButtonClicked(View v) {
        EditText emailField = (EditText) findViewById(R.id.emailTextField);
        String newEmail = emailField.getText().toString();
        // An empty field gets the no-email message and no request is sent.
        if (newEmail.length() <= 0) // no text entered
        {
            AlertMessageUtil.showDismissableMessage(this, getString(R.string.email_error_title),
                    getString(R.string.no_email_error));
        } else // text entered
        {
            // Only checks that "@" and "." both occur somewhere: "a.b@c" passes, "a@b" fails.
            if (newEmail.contains("@") && newEmail.contains(".")) // email valid
            {
                progressBar.setVisibility(View.VISIBLE);

                SharedPreferencesUtil prefs = SharedPreferencesUtil
                        .getInstance(getApplicationContext());
                // Sends the saved address and the typed one, so the change can be applied to the
                // old entry.
                MailChimpUtil.getInstance(this).updateEmail(prefs.getEmailAddress(), newEmail);

                // disable close button
                this.findViewById(R.id.closeButtonImageView).setClickable(false);
            } else // email invalid
            {
                AlertMessageUtil.showDismissableMessage(this, getString(R.string.email_error_title),
                        getString(R.string.invalid_email_error));
            }
        }

    }

    public void unsubscribeButtonClicked(View v) {
        progressBar.setVisibility(View.VISIBLE);

        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(getApplicationContext());
        // Unsubscribes the address saved in preferences, not whatever is typed in the field.
        MailChimpUtil.getInstance(this).unsubscribeEmail(prefs.getEmailAddress());

        // disable close button
        this.findViewById(R.id.closeButtonImageView).setClickable(false);
    }

    /**
     * Public hook for the end of either request; on failure the screen stays open with close
     * usable again, so the user can retry or leave.
     */
    public void requestFinished(boolean successful) {
        // re-enable close button
        this.findViewById(R.id.closeButtonImageView).setClickable(true);

        // hide progress bar
        progressBar.setVisibility(View.GONE);

        if (successful) {
            finish();
        }
    }
}
