/*
 * Shows the end-of-workout screen: a looping frame animation, a localized done message and an
 * optional sponsor line, then after five seconds it moves on to CongratsActivity. onCreate reads
 * the launch extras, loads the frame images into animationFrameList, builds the animation from
 * that list, and sets and animates the text. onResume arms the timeout on timeoutHandler and
 * onPause clears it, so the jump happens only while the screen stays in front. The capacity and
 * level read at launch are carried unchanged into the congrats intent.
 */
package com.belrovia.core.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.SessionStorage;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.util.AdGeneratorUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutDoneActivity extends CustomActivity {
	/**
	 * These hold the launch extras and stay 0 when an extra is absent; they are passed on to the
	 * congrats screen as they are.
	 */
	private int mWorkoutCapacity=0;
	private int mWorkoutLevel=0;
	/**
	 * This is the number of frame images, done_1.png through done_5.png; both the loader and the
	 * animation builder loop on it.
	 */
	private static final int ANIM_FRAME_NUM=5;
	/**
	 * Created with the activity on the main thread, so posted callbacks run there; onPause clears
	 * everything it holds.
	 */
	private Handler timeoutHandler = new Handler();
	/**
	 * loadBitmaps fills this list and startFrameAnimation reads it by index.
	 */
	ArrayList<BitmapDrawable> animationFrameList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workout_done);
		// The order matters: loadBitmaps must fill the frame list before startFrameAnimation reads
		// from it.
		processLaunchIntent(getIntent());
		loadBitmaps();
		startFrameAnimation();
		showExerciseDoneMessage();
	}
	private void loadBitmaps() {
		ImageResolutionUtil.getInstance().getClosestDensity();
		animationFrameList = new ArrayList<BitmapDrawable>();
		for(int i=0;i<ANIM_FRAME_NUM;i++){
			// File names are 1-based, so i = 0 loads done_1.png and i = 4 loads done_5.png.
			String fileName = "other_assets/images/workout_end/done_" + (i+1) + ".png";	
	
			Log.i("WorkoutDoneActivity", " file path done :: " + fileName);
			try{
				InputStream stream = WhiteLabelDirectory.getInstance()
						.getFile(fileName);
				Log.i("WorkoutActivity", " woa :: got stream");
				final Bitmap workoutDoneBitmap = BitmapFactory
						.decodeStream(stream);
				Log.i("WorkoutActivity", " woa :: reading stream to bitmap");
				if (stream != null) {
					stream.close();
				}
				
				if (workoutDoneBitmap == null) {
					Log.i("WorkoutDoneActivity",
							"woa :: error retrieving bitmap");
				}
				
				// A null bitmap is still wrapped and added, so every file that decodes without
				// throwing keeps its slot in the list.
				animationFrameList.add(new BitmapDrawable(this.getResources(),workoutDoneBitmap));
				Log.i("WorkoutActivity", " woa :: added bitmap to list");
				
			}catch(Exception e){
				// A throw skips the add and leaves the list shorter than ANIM_FRAME_NUM, which
				// sends startFrameAnimation into its fallback.
				if(ApplicationSpecificConstants.ARSHADS_VERSION) {
					DebugUtil.postAlertError("Error retrieving instruction file with name:" + fileName);
				}
				Log.e (this.getClass().getName() + "#onCreate","Error setting workout done image", e);
			}
		}
	}

	private void processLaunchIntent(Intent intent){
		if(intent!=null){
			if(intent.hasExtra("WORKOUT_CAPACITY")){
				// The hasExtra guards keep the 0 default when an extra is absent; -1 comes back
				// only if the extra exists but is not stored as an int.
				mWorkoutCapacity=intent.getIntExtra("WORKOUT_CAPACITY",-1);
			}
			if(intent.hasExtra("WORKOUT_LEVEL")){
				mWorkoutLevel=intent.getIntExtra("WORKOUT_LEVEL",-1);
			}
		 }
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume posts a 5 s callback to open the congrats screen; onPause removes it.
		startTimeoutCounter();
	}

	@Override
	public void onPause() {
		super.onPause();
		timeoutHandler.removeCallbacksAndMessages(null);
	}

	private void startTimeoutCounter() {
		timeoutHandler.postDelayed(new Runnable() {
			public void run() {
				showCongratsScreen();
			}
		}, 5000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_workout_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void showCongratsScreen(){
	        Intent intent = new Intent(this, CongratsActivity.class);
  	        intent.putExtra("WORKOUT_CAPACITY",mWorkoutCapacity);
  	        intent.putExtra("WORKOUT_LEVEL",mWorkoutLevel);
  	        // The launch source is passed as a plain int for CongratsActivity to read.
  	        intent.putExtra("CONGRATS_LAUNCH_SOURCE", 102);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			// Finishing takes this screen off the back stack, so going back from the congrats
			// screen does not show it again.
			this.finish();
	}
	
	@SuppressWarnings("deprecation")
	private void showExerciseDoneMessage(){
		TextView exerciseDoneText = (TextView)findViewById(R.id.workoutDone_TvDoneMessage);
		TextView doneMessageExtText = (TextView)findViewById(R.id.workoutDone_TvDoneMessageExt);
		
		AdGeneratorUtil ad = SessionStorage.getPreLoadAdGenerator();
		// The second line shows only when a preloaded ad exists and has loaded; INVISIBLE rather
		// than GONE keeps its space in the layout.
		if (ad != null && ad.isAdLoaded()) {
			doneMessageExtText.setVisibility(TextView.VISIBLE);
		} else {
			doneMessageExtText.setVisibility(TextView.INVISIBLE);
		}
		
		String filePath = "text_assets/"
				+ LocaleUtil.getLanguageDirectoryName() + "/primary.json";
		JSONObject primaryTextData = JsonUtil.extractJSONObject(filePath);
		Log.i("WorkoutActivity", "Primary strings json object :: " + primaryTextData.toString());
		try {
			// Both objects are read before any text is set, so a missing "done" or "sponser" key
			// leaves both views empty and unanimated.
			JSONObject doneMessageObject = primaryTextData.getJSONObject("end_workout_screen")
					.getJSONObject("done");
			
			JSONObject	sponsorMessageObject = primaryTextData.getJSONObject("end_workout_screen")
					.getJSONObject("sponser");
			
			Log.i("WorkoutActivity", "sponsor Message :: " + sponsorMessageObject);
			JsonUtil.setTextFromJson(doneMessageObject, exerciseDoneText);
			JsonUtil.setTextFromJson(sponsorMessageObject, doneMessageExtText);
			
			// This is reached only after both texts are set.
			animateText(exerciseDoneText, doneMessageExtText);
		} catch (JSONException e) {
			Log.e("WorkoutDoneActivity","Failed to parse the localised json strings, please check service object");
		} catch(Exception e){
			Log.e("WorkoutDoneActivity","Exception occured when setting text to view, please check locale strings");
		}
	}
	
	/**
	 * method which plays frame by frame animation.
	 */
	@SuppressWarnings("deprecation")
	private void startFrameAnimation() {
		 int frameDuration = 150;
		 AnimationDrawable frameAnimation = new AnimationDrawable();
		 // The animation loops without end: each cycle plays frames 1 to 5 and then 5 to 1, ten
		 // frames of 150 ms, so a cycle takes 1500 ms.
		 frameAnimation.setOneShot(false);
		 try{
			 for(int i = 0;i<ANIM_FRAME_NUM;i++){
				frameAnimation.addFrame(animationFrameList.get(i),frameDuration);
			 }
			 
			 // Because of the reverse pass, a cycle ends on frame 1, the same frame the next cycle
			 // starts on.
			 for(int i = ANIM_FRAME_NUM-1;i>=0;i--){
				 frameAnimation.addFrame(animationFrameList.get(i),frameDuration);
			 }
		 }catch(NullPointerException | IndexOutOfBoundsException e){
			 // This runs when the list is null or has fewer than five entries; any frames added
			 // before the failure stay, and img1 is appended after them.
			 Log.e("WorkoutDoneActivity","frames were not captured properly, probably due to internet connectivity");
			 frameAnimation.addFrame(getResources().getDrawable(R.drawable.img1),frameDuration);
		 }
		 ImageView animatedImage = ((ImageView)findViewById(R.id.workoutDone_IvThumbsUp));
		 animatedImage.setBackgroundDrawable(frameAnimation);
		 // With restart set, the animation is reset to its first frame before start() runs it.
		 frameAnimation.setVisible(true, true);
		 frameAnimation.start();
		
	}
	
	private void animateText(TextView tv1, TextView tv2){
		
		// Measuring with UNSPECIFIED gives a height even before layout, since this runs from
		// onCreate.
		tv1.measure(View.MeasureSpec.UNSPECIFIED,  View.MeasureSpec.UNSPECIFIED);
		// tv1 starts one own height above its place and slides down over 2 s; a 60 px tall view,
		// for example, starts at -60. Fill-after keeps it at rest afterwards.
		TranslateAnimation anim1 = new TranslateAnimation(0, 0,-1 * tv1.getMeasuredHeight(), 0);
		anim1.setDuration(2000);
		anim1.setFillAfter(true);
		tv1.startAnimation(anim1);
		
		if (tv2.getVisibility() == TextView.VISIBLE) {
			int deviceHeight = this.getResources().getDisplayMetrics().heightPixels;
			int offset = tv1.getTop();
			Log.i("MainActivity", "deviceHeight :: " + deviceHeight + " " + offset);
			// tv2 starts (heightPixels - tv1 top) pixels below its place. Before layout, top is 0,
			// so on a 1920 px high screen it slides up from 1920 px.
			TranslateAnimation anim2 = new TranslateAnimation(0, 0, deviceHeight - offset, 0);
			anim2.setDuration(1500);
			anim2.setFillAfter(true);
			tv2.startAnimation(anim2);
		}
	}
}
