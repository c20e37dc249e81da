/*
 * Drives the choose and start screens on installed content, with the store initialized at a chosen
 * capacity and sometimes completions recorded first. The tests check which tiles are locked or
 * show medals, what a tap on a tile or a locked message does, what the start screen shows and
 * starts, and how the app recovers when no workout was chosen.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.ui.activity.ChooseWorkoutActivity;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.StartWorkoutActivity;
import com.belrovia.core.ui.activity.WorkoutActivity;
import com.belrovia.prenatal.OpeningActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChooseAndStartWorkoutTest extends AppTestBase {
    private ChooseWorkoutActivity chooseAt(int capacity) throws Exception {
        // The content is installed and the store initialized before the screen starts, so the
        // screen builds its tiles from them.
        install();
        WorkoutSelectionStore.getInstance().completeWorkoutSelectionInitialization(capacity, "GENTLE");
        return start(ChooseWorkoutActivity.class);
    }

    private static View tile(ChooseWorkoutActivity choose, int position) {
        // The tile at a position is that child of the list. It exists only because setup() already
        // laid the list out.
        return ((ViewGroup) choose.findViewById(R.id.workout_icon_listview)).getChildAt(position);
    }

    @Test
    public void tilesUnlockALevelOnceTheOneBelowWasCompletedAtThatCapacity() throws Exception {
        // Two completions of the first level at capacity 0, and one where both arguments are 1.
        // The completion at capacity 1 must not unlock anything at capacity 0.
        UserInfoStore.incrementWorkoutSetCompletedCount(app, 0, 0);
        UserInfoStore.incrementWorkoutSetCompletedCount(app, 0, 0);
        UserInfoStore.incrementWorkoutSetCompletedCount(app, 1, 1);
        ChooseWorkoutActivity choose = chooseAt(0);

        // Four tiles at capacity 0.
        assertEquals(4, ((ViewGroup) choose.findViewById(R.id.workout_icon_listview)).getChildCount());
        assertEquals("2", ((TextView) tile(choose, 0).findViewById(R.id.workout_medal_image)).getText().toString());
        assertEquals(View.GONE, tile(choose, 0).findViewById(R.id.workout_lock_image).getVisibility());
        assertEquals(View.GONE, tile(choose, 1).findViewById(R.id.workout_lock_image).getVisibility());
        assertEquals(View.GONE, tile(choose, 1).findViewById(R.id.workout_medal_image).getVisibility());
        // Only the third tile is locked, because the level below it was completed only at the
        // other capacity.
        assertEquals(View.VISIBLE, tile(choose, 2).findViewById(R.id.workout_lock_image).getVisibility());
        assertEquals(View.GONE, tile(choose, 3).findViewById(R.id.workout_lock_image).getVisibility());

        // Tapping an unlocked tile picks it, starts the start screen and finishes the choose
        // screen.
        tile(choose, 1).findViewById(R.id.workout_level_image).performClick();
        // assertSame checks identity: the store keeps the very object from its list, not a copy.
        assertSame(WorkoutSelectionStore.getInstance().getWorkoutSelections().get(1), WorkoutSelectionStore.getInstance().getChosenWorkout());
        assertEquals(StartWorkoutActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void aLockedTileShowsTheLockedMessageUntilDismissedAndBackGoesHome() throws Exception {
        // At capacity 1 nothing has been completed, so the second tile is locked.
        ChooseWorkoutActivity choose = chooseAt(1);
        tile(choose, 1).findViewById(R.id.workout_level_image).performClick();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.workout_locked_dialog).getVisibility());
        // Under the constants that OpeningActivity sets, the paid version of the locked message
        // shows and the free one stays hidden.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.paid_locked_message_container).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.free_locked_message_container).getVisibility());

        // Tapping the message hides the locked dialog.
        choose.findViewById(R.id.paid_locked_message_container).performClick();
        assertEquals(View.GONE, choose.findViewById(R.id.workout_locked_dialog).getVisibility());
        // Back from the choose screen opens the home screen instead of simply closing.
        choose.onBackPressed();
        assertEquals(HomeActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void theStartScreenNamesTheChosenWorkoutAndStartsIt() throws Exception {
        chooseWorkout(1);
        StartWorkoutActivity startScreen = start(StartWorkoutActivity.class);

        // The capacity label "GENTLE" appears with " LEVEL" added after it.
        assertEquals("GENTLE LEVEL", text(startScreen, R.id.start_workout_screen_workout_capacity));
        assertEquals("Easy Flow", text(startScreen, R.id.start_workout_screen_workout_selection));
        assertTrue(text(startScreen, R.id.start_workout_short_disclaimer).startsWith("Move slowly"));
        // The click handler is called directly with a null view, as no real button press is
        // involved.
        startScreen.startWorkout(null);
        assertEquals(WorkoutActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
        assertTrue(startScreen.isFinishing());
    }

    @Test
    public void withoutAChosenWorkoutTheAppRestarts() throws Exception {
        // Content is installed but no workout is chosen, so the start screen has nothing to show.
        install();
        StartWorkoutActivity startScreen = start(StartWorkoutActivity.class);
        // The start screen shows the low-memory message when there is no chosen workout.
        assertEquals(app.getString(R.string.low_memory_message), dialogMessage());

        press(AlertDialog.BUTTON_POSITIVE);
        // A dialog is still showing after the press; the restart comes only once 2 s of app clock
        // have passed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleFor(2000);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(OpeningActivity.class.getName(), startedClass(restart));
        // The bitwise test checks that FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags the
        // intent carries.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(startScreen.isFinishing());
    }
}
