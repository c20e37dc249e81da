/*
 * Shows the workout choices in a horizontal list sized to fit three icons across the screen, and
 * reacts when one is tapped. The tapped icon's tag gives its level, and isWorkoutLocked checks
 * that level against completion counts in UserInfoStore for the chosen capacity. An unlocked level
 * opens StartWorkoutActivity; a locked one shows a dialog whose message depends on whether the
 * build is the free one. Going back always leads to HomeActivity, and onResume closes the screen
 * when the finish-to-home flag is set.
 */
package com.belrovia.core.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.devsmart.android.ui.HorizontalListView;
import com.belrovia.core.R;
import com.belrovia.core.adapter.WorkoutIconAdapter;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.MiscellaneousFlags;
import com.belrovia.core.util.SoundPoolPlayer;

public class ChooseWorkoutActivity extends CustomActivity
{
    public static final int WORKOUT_ICON_PADDING = 12;
    public static final int CHOOSE_WORKOUT_BORDER_PADDING = 12;

    private HorizontalListView workoutIconListView;
    private WorkoutIconAdapter workoutIconAdapter;
    
    private final String WORKOUT_IMAGE_PREFIX_TAG = "workout_";
    /**
     * Used in onCreate as both the width and the height of the information icon; it is 0 until
     * assigned.
     */
    public static int previousInformationISideLength;
    
    /* 
     * (non-Javadoc)
     * @see com.belrovia.core.ui.activity.CustomActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        this.setContentView( R.layout.choose_workout_screen );
        
        /* Set the information i to the same side length as the previous screen. */
        final View informationI = this.findViewById( R.id.choose_workout_information_i );
        // The chained assignment gives width and height the same value, so the icon is square.
        informationI.getLayoutParams().width  = 
        informationI.getLayoutParams().height = ChooseWorkoutActivity.previousInformationISideLength;
        
        
        try
        {
            this.workoutIconListView = ( HorizontalListView ) this.findViewById( R.id.workout_icon_listview );
            final float borderPaddingInPx    = JsonUtil.getScaledTextSize( CHOOSE_WORKOUT_BORDER_PADDING );
            final int   screenWidth          = ImageResolutionUtil.getInstance().getScreenWidth();
            // Take the remaining width after padding has been factored in, divide by 3, shrink by 5%
            final int   desiredIconSideLength = ( int ) ( ( screenWidth - 2f * borderPaddingInPx ) / 3f * 0.95 );
                
            // setting the listview height before population
            this.workoutIconListView.getLayoutParams().height = desiredIconSideLength;

            final ProgressBar promotionalProgressSpinner = (ProgressBar) findViewById(R.id.choose_workout_promotional_progress_spinner);
            
            this.workoutIconAdapter = new WorkoutIconAdapter( this, WorkoutSelectionStore.getInstance().getWorkoutSelections(), promotionalProgressSpinner );
            this.workoutIconListView.setAdapter( this.workoutIconAdapter );
        }
        catch ( Exception e )
        {
            // A failure during setup is only logged, so the screen stays open, possibly without an
            // adapter or with an unsized list.
            Log.e( getClass().getName() + "#onCreate", "Error setting up the workout selection listview", e );
        }
    }
    
    /**
     * Level 0 is never locked; any other level stays locked while the level below it has zero
     * completions at this capacity. For example, level 2 opens once level 1 has been completed at
     * least once.
     */
    public boolean isWorkoutLocked( int level, int capacity )
    {
		boolean locked = false;

		if ( level != 0 )
		{
			if ( UserInfoStore.getWorkoutSetCompletedCount( this, capacity, level - 1 ) == 0 )
			{
				locked = true;
			}
		}
		
        return locked;
    }

    public void goBack( View view )
    {
        this.onBackPressed();
    }
    
    @Override
    public void onBackPressed()
    {
        final Intent nextIntent = new Intent( this, HomeActivity.class );

        this.startActivity( nextIntent );
        this.overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
        // Finishing after starting HomeActivity takes this screen off the back stack, so pressing
        // back there does not return here.
        this.finish();
    }
    
    public void showInfoScreen( View view )
    {
        final Intent nextIntent = new Intent( this, InfoActivity.class );
        
        this.startActivity( nextIntent );
        // Unlike onBackPressed this does not finish, so closing the info screen returns to this
        // list.
        this.overridePendingTransition( R.anim.slide_in_bottom, R.anim.stationary_transition );
    }
    
    public void goToPower20Paid( View view )
    {
    	Intent marketIntent = new Intent(Intent.ACTION_VIEW);
    	// The market: scheme is handled by the installed app store, which opens the listing for
    	// the paid package.
    	marketIntent.setData(Uri.parse("market://details?id=" + ApplicationSpecificConstants.PAID_PACKAGE_NAME));
    	this.startActivity(marketIntent);
    }
    
    /**
     * Hides the paid-build variant of the locked dialog that chooseWorkout shows.
     */
    public void dismissWorkoutLockedDialog( View view )
    {
    	findViewById(R.id.workout_locked_dialog).setVisibility(View.GONE);
    	findViewById(R.id.paid_locked_message_container).setVisibility(View.GONE);
    }
    
    /**
     * Hides the variant that chooseWorkout shows in the free build.
     */
    public void dismissApplicationOfferDialog( View view )
    {
    	findViewById(R.id.workout_locked_dialog).setVisibility(View.GONE);
    	findViewById(R.id.free_locked_message_container).setVisibility(View.GONE);
    }
    
    public void chooseWorkout( final View view )
    {
        SoundPoolPlayer.getInstance().playClickSound();
        
        // A tag such as "workout_3" becomes 3 once the prefix is stripped; any other text left
        // over makes parseInt throw NumberFormatException.
        final int tappedWorkout = Integer.parseInt( view.getTag().toString().replace( WORKOUT_IMAGE_PREFIX_TAG, "" ) );
        // The capacity of the currently chosen workout decides which completion counts the lock
        // check reads.
        int workoutCapacity = WorkoutSelectionStore.getInstance().getChosenWorkout().getCapacity();
        
        if( isWorkoutLocked( tappedWorkout, workoutCapacity ) )
        {
        	if(ApplicationSpecificConstants.FREE_APPLICATION)
        	{
        		// Both builds share the outer dialog and differ only in which message container is
        		// made visible.
        		findViewById(R.id.workout_locked_dialog).setVisibility(View.VISIBLE);
	        	findViewById(R.id.free_locked_message_container).setVisibility(View.VISIBLE);
        	}
        	else
        	{
	        	findViewById(R.id.workout_locked_dialog).setVisibility(View.VISIBLE);
	        	findViewById(R.id.paid_locked_message_container).setVisibility(View.VISIBLE);
        	}
        }
        else
        {
	        final Intent nextIntent = new Intent( this, StartWorkoutActivity.class );
	        this.startActivity( nextIntent );
	        // Finishing here means that leaving the workout does not return to this list.
	        this.finish();
        }
    }
    
    /* 
     * (non-Javadoc)
     * @see com.belrovia.core.ui.activity.CustomActivity#onResume()
     */
    @Override
    public void onResume()
    {
        super.onResume();
        
        // When the flag is set, this screen closes on resume instead of being shown again.
        if( MiscellaneousFlags.isFinishToHomeScreen() )
        {
            this.finish();
        }
    }
    
    
}
