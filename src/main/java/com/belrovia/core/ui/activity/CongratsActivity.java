/*
 * Shows the end-of-workout screen. It reads the launch source and records a completed workout set,
 * and in the paid build it may fade in the next workout before loading stats. Workout history is
 * fetched through WorkoutHistoryAsyncTask only when a Facebook access token exists and a network
 * is up. The result drives toggleStatsView, which swaps between the congratulations panel and the
 * stats panel with its pie chart, suggestion text and history list. The Summary and Details tabs
 * switch the stats panel between chart and list, and other buttons start sharing, store links,
 * promo downloads and the return home.
 */
package com.belrovia.core.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.belrovia.core.R;
import com.belrovia.core.SessionStorage;
import com.belrovia.core.adapter.StatsHistoryAdapter;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.UserLogin;
import com.belrovia.core.model.workout.UserWorkoutHistory;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.ui.PercentView;
import com.belrovia.core.ui.view.BauhausBoldTextView;
import com.belrovia.core.util.AdGeneratorUtil;
import com.belrovia.core.util.AlertMessageUtil;
import com.belrovia.core.util.NetworkUtil;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.web.download.PromotionalDownloadManager;
import com.belrovia.core.web.social.FacebookManager;
import com.belrovia.core.web.social.TwitterManager;
import com.belrovia.core.web.workout.WorkoutHistoryAsyncTask;

import java.io.InputStream;

public class CongratsActivity extends CustomActivity implements View.OnClickListener {

    /**
     * Set by each tab click and then inverted by togglePieOrList after it is applied, so between
     * clicks it holds the opposite of the visible tab.
     */
    private boolean showPieChart = true;
    private PercentView mPvStatsPercentage;
    private LinearLayout mLlStatsRoot;
    private BauhausBoldTextView mTvExerciseSuggestion;
    private TextView mTvTabSummary;
    private TextView mTvTabDetails;
    private ListView mLvStatsHistory;
    /**
     * Static so a tweet composed before Twitter authorization outlives this instance; onResume
     * hands it to TwitterManager on each resume.
     */
    private static String pendingTweet;
    private ImageView btnFacebookShare;
    /**
     * Receives Facebook share results; onActivityResult must forward to it for the callback
     * registered in facebookClick to fire.
     */
    private CallbackManager callbackManager;
    private ProgressBar promotionalProgressSpinner;
    private LinearLayout mLlCongratsRoot;
    private RelativeLayout mRlPieChartRoot;
    /**
     * Filled by processLaunchIntent before any other setup; only the value 102 counts a completed
     * set and can unlock a workout.
     */
    private int launchSource = 0;
    /**
     * Read by showStatsFailureDialog so that no dialog is built on top of a paused screen.
     */
    private boolean isPaused = false;

    public static final int LAUNCHED_FROM_HOME = 1;

    public static final int LAUNCHED_FROM_WORKOUT = 2;

    private static final long STATS_SHOW_INTERVAL = 10000;

    private Animation workoutUnlockedAnimation;
    
    private ImageView newWorkoutImage;
    
    /**
     * Decided once in onCreate for the paid build; onResume reads it on every resume to replay the
     * fade-in.
     */
    private boolean unlockedNewWorkout;
    
    /**
     * Ad generator taken from SessionStorage; only the free build fills it.
     */
    private AdGeneratorUtil mPreloadedAd;

    /*
     * (non-Javadoc)
     * 
     * @see com.belrovia.core.ui.activity.CustomActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.congrats_screen);
        // Must run before the branches below, which all compare launchSource with 102.
        processLaunchIntent();
        // Created before any share can start, since facebookClick registers its callback on this
        // manager.
        callbackManager = CallbackManager.Factory.create();
        mPvStatsPercentage = (PercentView) findViewById(R.id.userStats_PvStats);
        mTvExerciseSuggestion = (BauhausBoldTextView) findViewById(R.id.userStats_tvSuggestion);
        mLlStatsRoot = (LinearLayout) findViewById(R.id.userStats_LlStatsRoot);
        mLlCongratsRoot = (LinearLayout) findViewById(R.id.userStats_LlCongratsRoot);
        mLvStatsHistory = (ListView) findViewById(R.id.userStats_LvStats);
        btnFacebookShare = (ImageView) findViewById(R.id.home_facebook_icon);
        promotionalProgressSpinner = (ProgressBar) findViewById(R.id.home_screen_promotional_progress_spinner);
        mRlPieChartRoot = (RelativeLayout) findViewById(R.id.userStats_RlPieChartRoot);
        mTvTabSummary = (TextView) findViewById(R.id.home_TvTabSummary);
        mTvTabDetails = (TextView) findViewById(R.id.home_TvTabDetails);
        mTvTabSummary.setOnClickListener(this);
        mTvTabDetails.setOnClickListener(this);

        // Does nothing in the paid build.
        showPreloadedAd();

        // Logged in here means a current Facebook access token exists; without one,
        // fetchWorkoutHistory skips the server and shows the congratulations panel.
        boolean isLoggedIn = AccessToken.getCurrentAccessToken() != null;
        WorkoutSelection selection = WorkoutSelectionStore.getInstance().getChosenWorkout();
        // Zero defaults keep the count calls below working when no workout was chosen.
        int workoutCapacity = 0;
        int workoutLevel = 0;

        if (selection != null) {
            workoutCapacity = selection.getCapacity();
            workoutLevel = selection.getWorkoutLevel();
        }

        // The free build starts the history fetch at once, shows the paid offer and counts the
        // completion, but never unlocks a workout.
        if (ApplicationSpecificConstants.FREE_APPLICATION) {
            fetchWorkoutHistory(isLoggedIn);
            findViewById(R.id.paid_application_offer).setVisibility(View.VISIBLE);
            if (launchSource == 102) {
            	UserInfoStore.incrementWorkoutSetCompletedCount(this, workoutCapacity, workoutLevel);
            }
        } else {
        	
        	// The count is read before the increment further down, so only the first completion at
        	// this capacity and level sees zero. Example: with five selections at level 2, 2 + 2 =
        	// 4 < 5 unlocks and index 3 is shown; at level 3, 5 < 5 fails.
        	if (launchSource == 102)
        	{
        		// a first completion of this set unlocks the next workout, if a later one exists
        		unlockedNewWorkout = UserInfoStore.getWorkoutSetCompletedCount(this, workoutCapacity, workoutLevel) == 0
        				&& (workoutLevel + 2 < WorkoutSelectionStore.getInstance().getWorkoutSelections().size());
        		
        		if (unlockedNewWorkout)
        		{
        			// Stats stay hidden while the congratulations panel and the unlock layout
        			// carry the fade-in.
        			findViewById(R.id.userStats_LlStatsRoot).setVisibility(View.GONE);
        			findViewById(R.id.userStats_LlCongratsRoot).setVisibility(View.VISIBLE);
        			findViewById(R.id.new_workout_layout).setVisibility(View.VISIBLE);
        			
        			newWorkoutImage = (ImageView)findViewById(R.id.new_workout_image);
        			workoutUnlockedAnimation = AnimationUtils.loadAnimation(newWorkoutImage.getContext(), R.anim.fade_in);
        			
        			workoutUnlockedAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						// Runs each time the fade-in ends; because onResume restarts the animation
						// on every resume, history is fetched again after each return to this
						// screen.
						@Override
						public void onAnimationEnd(Animation animation) {
							// fetch workout results
							fetchWorkoutHistory(isLoggedIn);
						}
					});
        			
        			// Index workoutLevel + 1 is the workout after the current one; the unlock test
        			// above guarantees it is in range.
        			WorkoutSelection newWorkout = WorkoutSelectionStore.getInstance().getWorkoutSelections().get(workoutLevel + 1);
        			String newWorkoutImageFileName = newWorkout.getUnselectedImageFileName();        			
        			// The image is looked up by file name in the white-label file store and
        			// decoded into a drawable for the new workout view.
        			InputStream newWorkoutImageInputStream = WhiteLabelDirectory.getInstance().getFile(newWorkoutImageFileName);        			
        			Drawable workoutDrawable = new BitmapDrawable(getResources(), newWorkoutImageInputStream);
        			newWorkoutImage.setImageDrawable(workoutDrawable);        			
        		}
        		else
        		{
        			// No unlock, so there is no animation to wait for and the fetch starts right
        			// away.
        			findViewById(R.id.whew_girl).setVisibility(View.VISIBLE);
        			fetchWorkoutHistory(isLoggedIn);
        		}
        	}
        	else
        	{
        		fetchWorkoutHistory(isLoggedIn);
        	}
        	
        	// Counted only after the unlock test, so that test still sees the count from before
        	// this completion.
        	if (launchSource == 102)
        	{
        		UserInfoStore.incrementWorkoutSetCompletedCount(this, workoutCapacity, workoutLevel);
        	}
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
    	
        super.onResume();
        isPaused = false;
        
        if (!ApplicationSpecificConstants.FREE_APPLICATION)
        {
        	// Queued on a view's message queue so the fade-in starts after the current resume work
        	// has run, not inside onResume itself.
        	findViewById(R.id.rate_app_button).post(new Runnable() {
				
				@Override
				public void run() {
					// animate the unlocked workout image
					if (unlockedNewWorkout)
						newWorkoutImage.startAnimation(workoutUnlockedAnimation);
				}
			});        	
        }

        // Passes any tweet parked by processTwitterAuth back to TwitterManager when the screen
        // comes back.
        TwitterManager.getInstance().checkForTwitterCallback(this, pendingTweet);
        boolean isLoggedIn = AccessToken.getCurrentAccessToken() != null;
        if (!isLoggedIn) {
            // mutate() gives this view its own drawable state, so the half alpha (128 of 255) does
            // not spread to other views using the same resource.
            btnFacebookShare.getDrawable().mutate().setAlpha(128);
            btnFacebookShare.setEnabled(false);
        }
    }

    public void showInfoScreen(View v) {
        SoundPoolPlayer.getInstance().playClickSound();
        Intent intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
        // The info screen slides up from the bottom while this screen stays in place.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.stationary_transition);
    }

    /**
     * Shows an ad only in the free build, and only if SessionStorage holds a generator whose ad
     * has already loaded; otherwise nothing appears here. The logging listener is attached before
     * showing.
     */
    public void showPreloadedAd() {    					
        if (ApplicationSpecificConstants.FREE_APPLICATION) {
            mPreloadedAd = SessionStorage.getPreLoadAdGenerator();
            if (mPreloadedAd != null) {
               
                mPreloadedAd.setAdListener(new CongratsAdListener());
                if (mPreloadedAd.isAdLoaded()) {
                    Log.i("CongratsActivity", "Showing preloaded ad now");
                    mPreloadedAd.showAd();                                  

                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab click plays the click sound, sets the wanted view and applies it; clicks from
        // other views fall through unhandled.
        int id = view.getId();
        switch (id) {
            case R.id.home_TvTabSummary:
                SoundPoolPlayer.getInstance().playClickSound();
                showPieChart = true;
                togglePieOrList();
                break;
            case R.id.home_TvTabDetails:
                SoundPoolPlayer.getInstance().playClickSound();
                showPieChart = false;
                togglePieOrList();
                break;
        }

    }

    private void loadInStatsAfterAnim() {
        Log.i("CongratsActivity", "staring to show stats");
        if (AccessToken.getCurrentAccessToken() != null) {

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    Log.i("CongratsActivity", "showing stats");
                    findViewById(R.id.userStats_LlStatsRoot).setVisibility(View.VISIBLE);
                    findViewById(R.id.userStats_LlCongratsRoot).setVisibility(View.GONE);
                }
            };

            new Handler().postDelayed(runnable, STATS_SHOW_INTERVAL);
        }
    }

    /**
     * Hands this activity and its spinner to PromotionalDownloadManager to start the promo
     * download.
     */
    public void showPromoApps(View v) {
        SoundPoolPlayer.getInstance().playClickSound();
        Log.i("CongratsActivity", "User selected showing promo apps.");
        PromotionalDownloadManager.getInstance().startPromotionalDownload(this,
                promotionalProgressSpinner);

    }

    /**
     * With no extra, launchSource becomes 102; with no intent at all it keeps its default of 0,
     * which skips both counting and unlocking.
     */
    private void processLaunchIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra("CONGRATS_LAUNCH_SOURCE")) {
                launchSource = intent.getIntExtra("CONGRATS_LAUNCH_SOURCE",
                        102);
            } else {
                launchSource = 102;
            }
        }
    }

    /**
     * Summary shows the pie chart and Details shows the history list; the tab whose content is
     * shown gets the transparent border and the other the black one. The flag is inverted at the
     * end, so callers set it before each call, as onClick does.
     */
    private void togglePieOrList() {
        if (showPieChart) {
            mRlPieChartRoot.setVisibility(View.VISIBLE);
            mLvStatsHistory.setVisibility(View.GONE);
            mTvTabSummary.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.menu_border_transparent));
            mTvTabDetails.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.menu_border_black));
        } else {
            mRlPieChartRoot.setVisibility(View.GONE);
            mLvStatsHistory.setVisibility(View.VISIBLE);
            mTvTabSummary.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.menu_border_black));
            mTvTabDetails.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.menu_border_transparent));
        }
        showPieChart = !showPieChart;
    }

    /**
     * When authorized, the tweet is sent now. Otherwise it is parked in pendingTweet and
     * TwitterAuthActivity opens, and onResume later hands the parked tweet to TwitterManager.
     */
    public void processTwitterAuth(Boolean authorized, String tweet) {

        if (authorized) {
            TwitterManager.getInstance().sendTweet(this, tweet);
        } else {
            pendingTweet = tweet;
            startActivity(new Intent().setClass(this, TwitterAuthActivity.class));
        }
    }


    public void showSendTweetDialog(View v) {
        SoundPoolPlayer.getInstance().playClickSound();
        // The dialog starts with the default finish tweet from the string resources.
        TwitterManager.getInstance().getSendTweetDialog(this,
                getResources().getString(R.string.default_tweet_finish));

    }

    public void startOver(View v) {
        SoundPoolPlayer.getInstance().playClickSound();
        finish();
    }

    /**
     * Every finish of this screen, not only startOver, also opens HomeActivity with a slide to the
     * left.
     */
    @Override
    public void finish() {
        super.finish();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void rateApplication(View v) {
        Log.i("CongratsActivity", "rateApplication - button clicked");
        SoundPoolPlayer.getInstance().playClickSound();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens this app's store page through the market scheme, built from PACKAGE_NAME.
        intent.setData(Uri.parse("market://details?id=" + ApplicationSpecificConstants.PACKAGE_NAME));
        startActivity(intent);
    }

    public void getPower20Paid(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + ApplicationSpecificConstants.PAID_PACKAGE_NAME));
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each click registers a new callback on a fresh ShareDialog before FacebookManager uses it;
     * results arrive through onActivityResult and callbackManager, and each outcome is only
     * logged.
     */
    public void facebookClick(View v) {
        SoundPoolPlayer.getInstance().playClickSound();
        ShareDialog shareDialog = new ShareDialog(this);
        
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() 
        {
			
        	@Override
			public void onSuccess(Sharer.Result result) 
        	{
        		Log.i("CongratsActivity", "User successfully posted facebook status");				
			}
			
			@Override
			public void onCancel() 
			{
				Log.i("CongratsActivity", "User cancelled share request");
			}
			
			@Override
			public void onError(FacebookException error) 
			{
				Log.i("CongratsActivity", "API experiences problems while posting, try again");				
			}
		});
			
        FacebookManager.getInstance().shareStatusOnFacebook(this, shareDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the share callback registered in facebookClick never receives
        // its result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * PercentView gets 16 as the total, the same goal the suggestion text names, for example 8
     * workouts against 16. The raw count is also written to the userStats_TvNumHst text view.
     */
    private void showWorkoutPercentagePieChart(int workoutCount) {

        mRlPieChartRoot.setVisibility(View.VISIBLE);
        if (mPvStatsPercentage != null) {
            mPvStatsPercentage.setPercentage(workoutCount, 16);
        }
        TextView tvNumStats = (TextView) findViewById(R.id.userStats_TvNumHst);
        tvNumStats.setText(workoutCount + "");
        tvNumStats.setVisibility(View.VISIBLE);
    }
    
    /**
     * Builds HTML so the numbers render in black. With 5 it reads "You did 5 <plural> in the past
     * N days. Try to do 16.", where N is MAX_DAYS_COUNT; from 16 upward the last sentence is
     * dropped.
     */
    public void showExerciseSuggestion(int exerciseCount) {

        if (mTvExerciseSuggestion != null) {
            String suggestion = "You did <font color='#000000'>"
                    + exerciseCount + "</font> "
                    + getResources().getQuantityString(R.plurals.workout_num, exerciseCount)
                    + " in the past <font color='#000000'>"
                    + ApplicationSpecificConstants.MAX_DAYS_COUNT + "</font> days. ";

            if (exerciseCount < 16) {
                suggestion = suggestion.concat("Try to do <font color='#000000'>16</font>.");
            }

            mTvExerciseSuggestion.setText(Html.fromHtml(suggestion));
            mTvExerciseSuggestion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always hides the loader first. True fills and shows the stats panel; false falls back to the
     * congratulations panel and ignores the count.
     */
    private void toggleStatsView(boolean showStats, int numWorkout) {
        findViewById(R.id.home_PvStatsLoader).setVisibility(View.GONE);
        if (showStats) {
            initStatsView(numWorkout);

            mLlStatsRoot.setVisibility(View.VISIBLE);
            mLlCongratsRoot.setVisibility(View.GONE);
        } else {
            mLlStatsRoot.setVisibility(View.GONE);
            mLlCongratsRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the suggestion, the pie chart and the rating prompt before the stats panel is made
     * visible.
     */
    private void initStatsView(int exerciseCount) {
        showExerciseSuggestion(exerciseCount);
        showWorkoutPercentagePieChart(exerciseCount);
        TextView askForRateTextView = (TextView) findViewById(R.id.userStats_tvRatingText);
        askForRateTextView.setText(getResources().getString(
                R.string.user_stats_rate_this_app));

    }

    /**
     * There are three outcomes. No login shows the congratulations panel, and no network shows an
     * error first and then the same panel. Otherwise an async request keyed by the stored Facebook
     * id and "android_" plus the package name loads the history, and this method returns before
     * any stats appear.
     */
    private void fetchWorkoutHistory(boolean isLoggedIn) {
        Log.i("CongratsActivity", "fetch workoutlog in status :: " + isLoggedIn);
        if (!isLoggedIn) {
            toggleStatsView(false, 0);
        } else if (!NetworkUtil.isNetworkAvailable(this)) {
            AlertMessageUtil.showDismissableError(this, getString(R.string.no_network));
            toggleStatsView(false, 0);
        } else {
            UserLogin userLogin = new UserLogin();
            userLogin.setFacebookId(SharedPreferencesUtil.getInstance(this).getLoggedInFacebookId());
            userLogin.setAppName("android_" + getPackageName());
            WorkoutHistoryAsyncTask historyTask = new WorkoutHistoryAsyncTask(
                    this,
                    new WorkoutHistoryAsyncTask.WorkoutHistoryListener() {

                        @Override
                        public void onWorkoutFetchCompleted(UserWorkoutHistory workoutHistory) {
                            // A null history is only logged; toggleStatsView is not called, so the
                            // loader stays visible.
                            if (workoutHistory != null) {
                                Log.i("CongratsActivity",
                                        "workout fetched :: "
                                                + workoutHistory.getWorkoutHistory().size());
                                mLvStatsHistory.setAdapter(new StatsHistoryAdapter(getThis(),
                                        workoutHistory.getWorkoutHistory()));
                                // isLoggedIn is true on this path, so the stats panel is shown
                                // with the number of history entries as the count.
                                toggleStatsView(isLoggedIn, workoutHistory.getWorkoutHistory().size());
                            } else {
                                Log.i("CongratsActivity", "Got null response for workout history.");
                            }
                        }

                        @Override
                        public void onWorkoutFetchFailed(String message) {
                            Log.i("CongratsActivity", "workout fetched failed");
                            String errorMessage;
                            // The network is checked again at failure time to choose between the
                            // no-stats and no-network messages.
                            if (NetworkUtil.isNetworkAvailable(getThis())) {
                                errorMessage = getString(R.string.no_workout_stats);
                            } else {
                                errorMessage = getString(R.string.no_network);
                            }
                            showStatsFailureDialog(errorMessage);
                        }
                    }, userLogin);
            historyTask.execute();

        }
    }

    /**
     * Not cancelable, so only OK closes it, and OK falls back to the congratulations panel. While
     * paused, nothing is shown and the loader is left as it was.
     */
    private void showStatsFailureDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        toggleStatsView(false, 0);
                    }
                });
        builder.setCancelable(false);

        if (!isPaused) {
            builder.show();
        }
    }

    /**
     * Inside the anonymous listeners "this" is the listener, so this returns the enclosing
     * activity.
     */
    private Context getThis() {
        return CongratsActivity.this;
    }

    /**
     * Attached by showPreloadedAd; each event is only logged.
     */
    private class CongratsAdListener extends AdListener 
    {
    	
		@Override
        public void onAdClosed() 
		{
			Log.i("CongratsActivity", "ad was closed by user");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) 
        {
        	Log.i("CongratsActivity", "ad failed to load for user");
        }

        @Override
        public void onAdLeftApplication() 
        {
        	Log.i("CongratsActivity", "ad left the application context");
        }

        @Override
        public void onAdOpened() 
        {
        	Log.i("CongratsActivity", "ad opened up for user impression");
        }

        @Override
        public void onAdLoaded() 
        {
        	Log.i("CongratsActivity", "ad is loaded and ready for an impression");
        }
    }
}
