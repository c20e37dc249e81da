package com.belrovia.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.mira.android.Mira;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.mira.MiraFetchStatusAsyncTask;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.util.DateTimeUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.web.download.PromotionalDownloadManager;
import com.belrovia.core.web.social.FacebookManager;
import com.belrovia.core.web.social.TwitterManager;

import java.io.InputStream;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity is the home screen.
 * Here, the user will see the app branding, be able to start working out, and check
 * promotional/informational content.
 */
public class HomeActivity extends CustomActivity implements View.OnClickListener {
	
	public enum PROMOTIONAL_DOWNLOAD_MESSAGE { 
		SUCCESS,
		FAILURE;
	}
	
	// constants for button tags

	private static final String BTN_LOGIN_TAG = "LOGIN";
	private static final String BTN_LOGOUT_TAG = "LOGOUT";
	private ImageView mIvLogin;
	private ImageView mIvUserStats;
	//userlogin stats variables 
	private boolean isLoggedIn = false ;
	/** Used to retain our pending tweet in case the user has to log in to her/his Twitter account first. */
	private static String pendingTweet;
	
	/** Keeps the email address activity from being launched while this activity is paused. */
	private boolean isPaused = false;
	
	/* primary views for homescreen background element custom style */
	private LinearLayout primaryBackground;
	private ImageView homescreenLogo;
	
	/** Maps from a workout capability index to the text displayed for it. */
	private TreeMap<Integer, String> capacityIntegerToCapacityText;
	private ImageView btnFacebookShare;
	private ImageView shoppingCartIcon;
	private ImageView statsIcon;
	
	/** Used when downloading the promotional applications. Track whether we are currently downloading the content or not. */
	private boolean currentlyDownloadingPromotional;
	
	private ProgressBar promotionalProgressSpinner;

	/**
	 * Only the login and stats icons route here. The login icon's id is home_TvLogin even though
	 * it is an ImageView; any other view that gets this listener is ignored.
	 */
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.home_TvLogin:
			loginUserOrLogout();
			break;
		case R.id.home_IvUserStats:
			launchStatsPage();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Logs out of Facebook and clears the stored Facebook id only when the icon's tag equals the
	 * home_logout string, ignoring case. Either way the social login screen opens and this screen
	 * is finished, so Back does not return to it. showUserLoginStats sets the tag in onCreate, so
	 * getTag() is set before any click.
	 */
	private void loginUserOrLogout() {
		SoundPoolPlayer.getInstance().playClickSound();
		Intent intent = new Intent(this, SocialLoginActivity.class);
		if (mIvLogin.getTag().toString()
				.equalsIgnoreCase(getString(R.string.home_logout))) {
			LoginManager.getInstance().logOut();
			SharedPreferencesUtil.getInstance(this).setLoggedInFacebookId("");
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * This method launches user stats page.
	 */
	private void launchStatsPage() {
		// Unlike the login path, this does not finish the screen, so Back from the stats page
		// returns here.
		SoundPoolPlayer.getInstance().playClickSound();
		Intent statsIntent = new Intent(this, CongratsActivity.class);
		statsIntent.putExtra("CONGRATS_LAUNCH_SOURCE", 101);
		startActivity(statsIntent);
	}
	
	/**
	 * This method will fetch status from Mira.
	 */
	private void getMiraStatus() {
		Log.i("HomeActivity", "fetching mira status");
		// The fetch runs asynchronously, and Mira is started only if the callback reports it
		// enabled. The status key is "android_" plus the package name; for package a.b.c it is
		// "android_a.b.c".
		MiraFetchStatusAsyncTask miraTask = new MiraFetchStatusAsyncTask(this, 
				new MiraFetchStatusAsyncTask.MiraStatusListener(){
					@Override
					public void onMiraStatusFetch(boolean isEnabled) {
						Log.i("MainApplication", "Mira switch status for current app :: " + isEnabled);
						if(isEnabled) {
							// Inside the anonymous listener, "this" is the listener, so getThis()
							// supplies the activity as the Context.
							Mira.start(getThis(), ApplicationSpecificConstants.MIRA_API_KEY);
						}
					}
		}, "android_"+this.getPackageName());
		miraTask.execute();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("HomeActivity", "on destroy called");
	}

	private Context getThis() {
		return this;
	}

	/**
     * Called when the activity is first created. Restores instance state (though we don't make use of it here).
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.home_screen);
        
        getMiraStatus();
        
        //check whether user is logged in or not
        isLoggedIn = (AccessToken.getCurrentAccessToken() != null );
        mIvLogin = (ImageView) findViewById(R.id.home_TvLogin);
        
        // stats icon
        mIvUserStats = (ImageView) findViewById(R.id.home_IvUserStats);
        mIvUserStats.setVisibility(View.GONE);
    	mIvUserStats.setOnClickListener(this);
                
        btnFacebookShare = (ImageView) findViewById(R.id.home_facebook_icon);
        
        // Screen size is only logged here; layout does not depend on it.
        if (( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    Log.d("SCREEN SIZE","LARGE");
                }else
                if (( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
                        == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                            Log.d("SCREEN SIZE","NORMAL");
                        } else
                            if (( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
                                    == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
                                        Log.d("SCREEN SIZE","UNDEFINED");
                                    }                                        


        Log.d("Screen dpi", "" + getResources().getDisplayMetrics().densityDpi);
        Log.d("Closest density", ImageResolutionUtil.getInstance().getClosestDensity());


		DebugUtil.printHashKey();
		
		// initialize progress spinner, its visibility will be set elsewhere
		capacityIntegerToCapacityText = new TreeMap<Integer, String>();
		promotionalProgressSpinner = (ProgressBar)findViewById(R.id.home_screen_promotional_progress_spinner);
		shoppingCartIcon = (ImageView)findViewById(R.id.home_shopping_icon);
		primaryBackground = (LinearLayout)findViewById(R.id.home_screen_background);
		homescreenLogo = (ImageView) findViewById(R.id.home_screen_logo);
		Drawable primaryBackgroundDrawable = getResources().getDrawable(R.drawable.primary_background);
		primaryBackground.setBackgroundDrawable(primaryBackgroundDrawable);
		// The TreeMap above must exist before this call fills it. Each of these setters catches
		// its own errors, so a missing JSON key leaves that view with its layout content and the
		// rest still load.
		initializeDifficultyLevels();
		setCapabilityPrompt();
		setApplicationTitle();
		setSideImage();
		
	    // The power20_root JSON files are checked only when ARSHADS_VERSION is set.
	    if (ApplicationSpecificConstants.ARSHADS_VERSION) {
	    	DebugUtil.checkAllJsonFiles("power20_root");
	    }
	    
		mIvLogin.setOnClickListener(this);
		mIvUserStats.setOnClickListener(this);
		
		//check if logged in 
		
		showUserLoginStats();
    }
    
    /**
     * The tag set here is what loginUserOrLogout later compares. The stats icon is visible only
     * while a Facebook token exists.
     */
    private void showUserLoginStats() {
    	AccessToken token = AccessToken.getCurrentAccessToken();
		if(token!=null)
		{
			//user is logged in
			mIvUserStats.setVisibility(View.VISIBLE);
			mIvLogin.setImageResource(R.drawable.logout_icon);
			mIvLogin.setTag(BTN_LOGOUT_TAG);
		} else {
			mIvUserStats.setVisibility(View.GONE);
			mIvLogin.setImageResource(R.drawable.login_icon);
			mIvLogin.setTag(BTN_LOGIN_TAG);
		}			
    }
    
    /**
     * Retrieve and set the title of the application. This is displayed at the top of the screen.
     */
    private void setApplicationTitle() {
    	// get JSON object with application title
    	String filePath = "text_assets/" + LocaleUtil.getLanguageDirectoryName() +"/primary.json";
    	// Reads the same per-language primary.json as setCapabilityPrompt and
    	// initializeDifficultyLevels; each call parses it again.
    	JSONObject object = JsonUtil.extractJSONObject(filePath);
    	
    	try {
			JSONObject applicationTitleJson = object.getJSONObject("home_screen").getJSONObject("application_title");
			
			TextView applicationTitleTextView = (TextView) findViewById(R.id.home_screen_application_title);
			JsonUtil.setTextFromJson(applicationTitleJson, applicationTitleTextView);
			
		} catch (Exception e) {
			if(ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error parsing json on application_title");
			}
			Log.e(getClass().getName() + "#setCapabilityPrompt", "Error setting capability prompt JSON", e);
		}
    }
    
    private void setSideImage() {
    	// loads the primary logo shown on the home screen
    	String primaryFilePath = "other_assets/primary.json";
    	JSONObject object = JsonUtil.extractJSONObject(primaryFilePath);
    	
    	try {
    		// The logo path comes from other_assets/primary.json, which is not per-language. The
    		// file itself is resolved through WhiteLabelDirectory.
    		String imagePath =  object.getString("home_screen_primary_logo");
			InputStream imageStream = WhiteLabelDirectory.getInstance().getFile(imagePath);
			Drawable sideImageDrawable = new BitmapDrawable(getResources(), imageStream);
			homescreenLogo.setImageDrawable(sideImageDrawable);
			imageStream.close();
		} catch (Exception e) {
			if(ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error parsing json or retrieving image from home_screen_primary_logo");
			}
			Log.e(getClass().getName() + "#setSideImage", "Error extracting primary logo", e);
		}
    }
	/**
	 * Initializes the capability prompt at the top of the screen.
	 */
	private void setCapabilityPrompt() {
		// get JSON object with workout capability prompt
		String filePath = "text_assets/" + LocaleUtil.getLanguageDirectoryName() +"/primary.json";
		JSONObject object = JsonUtil.extractJSONObject(filePath);
		
		try {
			JSONObject workoutCapabilityPrompt = object.getJSONObject("home_screen").getJSONObject("workout_capability_prompt");
			
			TextView capabilityPromptTextView = (TextView) findViewById(R.id.pushup_capability_text);
			JsonUtil.setTextFromJson(workoutCapabilityPrompt, capabilityPromptTextView);
			
		} catch (Exception e) {
			if(ApplicationSpecificConstants.ARSHADS_VERSION) {
				DebugUtil.postAlertError("Error parsing json on workout_capability_prompt");
			}
			Log.e(getClass().getName() + "#setCapabilityPrompt", "Error setting capability prompt JSON", e);
		}

	}
	
	/**
	 * Initializes the workout difficulty buttons on the home screen.
	 */
	private void initializeDifficultyLevels() {
		// get JSON array of workout capabilities
		String filePath = "text_assets/" + LocaleUtil.getLanguageDirectoryName() +"/primary.json";
		JSONObject object = JsonUtil.extractJSONObject(filePath);
		
		try {
			JSONArray workoutCapabilitiesJsonArray = object.getJSONObject("home_screen").getJSONArray("workout_capabilities");
			
			// loop over all workout capability options and set their text
			for(int i=0; i < workoutCapabilitiesJsonArray.length(); i++) {
				try{
					JSONObject workoutCapabilityJsonObject = workoutCapabilitiesJsonArray.getJSONObject(i);
					String id = workoutCapabilityJsonObject.getString("id");
					
					// Returns 0 when the layout has no view with that id name. The lookup then
					// fails, at the latest when its text is read, and the entry gets no map value.
					int textViewIdentifier=  getResources().getIdentifier(id, "id", getPackageName());
					
					TextView capabilityTextView = (TextView)findViewById(textViewIdentifier);
					
					// configure capability TextView with values from JSON
					JsonUtil.setTextSizeFromJson(workoutCapabilityJsonObject, capabilityTextView);
					JsonUtil.setTextFromJson(workoutCapabilityJsonObject, capabilityTextView);
					
					// add capability text to TreeMap
					capacityIntegerToCapacityText.put(i, capabilityTextView.getText().toString());
				} catch (Exception e) {
					if(ApplicationSpecificConstants.ARSHADS_VERSION) {
						DebugUtil.postAlertError("Error parsing json on workout capability of index: " + i);
					}
					Log.e(getClass().getName() + "#initializeDifficultyLevels", "Error setting capability text from JSON", e);
				}
			}
			
		} catch (Exception e) {
			Log.e(getClass().getName() + "#initializeDifficultyLevels", "Error retrieving capability JSON", e);
		}
	}

	protected void onPause() {
    	super.onPause();    	
    	// Read by the delayed email check posted in onStart.
    	isPaused = true;
    }

    @Override
    /**
     * Called when the activity resumes from being backgrounded or when it first loads.
     */
	public void onResume() {
    	super.onResume();
    	isPaused = false;  
    	
    	// check for Twitter failed auth callback or valid access token/secret
    	TwitterManager.getInstance().checkForTwitterCallback(this, pendingTweet);
    	
    	// At alpha 128 the icon is about half opaque (of 255). This only ever disables the share
    	// icon; nothing in this class re-enables it.
    	if (!isLoggedIn) {
    		btnFacebookShare.getDrawable().mutate().setAlpha(128);
        	btnFacebookShare.setEnabled(false);
        }
    	
		Log.i("HomeActivity","Current gmt time :: " + DateTimeUtil.currentTimeToGMT());
    }
   
    @Override
    /**
     * This method will try to force the user to enter an email address where there is one missing.
     * 
     * After a delay of 600 ms, the email address activity is launched if no email address is stored,
     * unless this activity has been paused in the meantime.
     */
    public void onStart() {
    	super.onStart();    

    	final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(HomeActivity.this);
    	Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { 
                // Both branches reduce to "no email address stored", whatever the login state.
                if ((!isLoggedIn && !prefs.hasEmailAddress()) ||
                	(isLoggedIn && !prefs.hasEmailAddress())) {
        			// NO_HISTORY keeps the email screen off the back stack. The check runs on
        			// every onStart, so returning here without an email opens it again after 600
        			// ms.
        			Intent intent = new Intent(getApplicationContext(), AddEmailActivity.class);
        	    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        	    	// isPaused is read when the runnable runs, not when it is posted. This skips
        	    	// the launch if the user left within the delay.
        	    	if (!isPaused) startActivity(intent);
        	    }
            }
        }, 600);
    }

    @Override
    public void onStop() {
    	super.onStop();      	
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
     }

    /**
	 * Send the user status to facebook.
	 * @param v
	 */
    public void facebookClick(View v) {
    	SoundPoolPlayer.getInstance().playClickSound();
		// A new callback manager and share dialog are created on every click. The share result
		// callbacks do nothing.
		CallbackManager callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(HomeActivity.this);
		shareDialog.registerCallback(callbackManager,   new FacebookCallback<Sharer.Result>() {
		    @Override
		    public void onSuccess(Sharer.Result result) {
		    }		    		    
		    @Override
		    public void onCancel() {
		    }
		    @Override
		    public void onError(FacebookException error) {
		    }
		});
    	FacebookManager.getInstance().shareStatusOnFacebook(HomeActivity.this, shareDialog);
    }
    
    /**
     * This method starts downloading the promotional content of other apps.
     * @param v
     */
    public void showPromoApps(View v) {
    	
    	PromotionalDownloadManager.getInstance().startPromotionalDownload(HomeActivity.this, promotionalProgressSpinner);
    }
    
    /**
	 * Sends the tweet if the user is authorized with Twitter. Otherwise the tweet is kept as pending
	 * and the Twitter authentication screen is opened.
	 * @param authorized whether the user is authorized with Twitter
	 * @param tweet the tweet to send
	 */ 
	public void processTwitterAuth(Boolean authorized, String tweet) {
		// authorized must not be null; unboxing a null Boolean throws. When unauthorized, the
		// tweet is stored for onResume's Twitter callback check, and the auth screen opens.
		if (authorized) {
			//user has Twitter integration, pass tweet to status publisher
			
			TwitterManager.getInstance().sendTweet(this, tweet);
			return;
		} else { 
			//user hasn't set up Twitter integration, so we need to store the 
			//pending tweet
			pendingTweet = tweet;
		}
		
		//redirect user to authentication screen
		startActivity(new Intent().setClass(this, TwitterAuthActivity.class));
		
	}
	
	/**
	 * This method opens a dialog that lets the user select a tweet message to go out.
	 * 
	 * @param v
	 */
	public void showSendTweetDialog(View v) {
		SoundPoolPlayer.getInstance().playClickSound();
		TwitterManager.getInstance().getSendTweetDialog(this, getResources().getString(R.string.default_tweet_start));
	}
	
	/**
	 * This method lets the user jump to the InfoScreen from the main menu.
	 * @param v
	 */
	public void showInfoScreen(View v) {
		// Pairs with InfoActivity.finish, which slides the screen back out the bottom.
		Intent intent = new Intent(this, InfoActivity.class);
		
		startActivity(intent);
		// This creates an animation so that the info dialog slides in from the bottom
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.stationary_transition);
	}

	/**
	 * Programatically navigates to the workout activity using information from the clicked view.
	 * 
	 * @param view the view that was clicked
	 */
	public void onWorkoutCapacityClicked(View view){
		SoundPoolPlayer.getInstance().playClickSound();
		Intent intent = new Intent(this, ChooseWorkoutActivity.class);
		
		// set workout selection store
		int workoutCapacityInteger = Integer.parseInt(view.getTag().toString());
		WorkoutSelectionStore.getInstance().completeWorkoutSelectionInitialization(workoutCapacityInteger, 
				capacityIntegerToCapacityText.get(workoutCapacityInteger));
		
		View informationI = findViewById(R.id.information_i);
		// Set before the next screen starts so it can read it. It is the smaller side, e.g. 48 for
		// a 48x52 view, and 0 if the view has not been laid out.
		ChooseWorkoutActivity.previousInformationISideLength = Math.min(informationI.getHeight(), informationI.getWidth());
				
		startActivity(intent);
		// This sets the slide animation to happen when a button is pressed
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// Finished, so Back from the workout chooser does not return to this instance.
		finish();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
		
}
