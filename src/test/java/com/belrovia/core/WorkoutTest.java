/*
 * Plays workouts on Robolectric's main looper, moving its clock with idleFor and reading state
 * from the ExerciseManager and WorkoutStateManager singletons. chooseWorkout picks a level and
 * play starts WorkoutActivity with animations paused; after that the toolbar handlers are called
 * directly with a null View. The tests cover the alternation of demo and exercise parts,
 * fast-forward and rewind, the toolbars, the side-cropping image view, and registering a finished
 * workout with the backend.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovia.core.model.exercise.ExerciseManager;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.ui.activity.StartWorkoutActivity;
import com.belrovia.core.ui.activity.WorkoutActivity;
import com.belrovia.core.ui.activity.WorkoutDoneActivity;
import com.belrovia.core.ui.activity.WorkoutInstructionActivity;
import com.belrovia.core.ui.view.CroppedSidesImageView;
import com.belrovia.core.web.HttpConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** workout_0_0: march_in_place (210 reps, 210 s) then side_stretch (90 s hold); each demo part lasts 15 s: 330 s in all. */
public class WorkoutTest extends AppTestBase {
    private WorkoutActivity startWorkout() throws Exception {
        chooseWorkout(0);
        return play();
    }

    private WorkoutActivity play() {
        pauseAnimations();
        WorkoutActivity workout = start(WorkoutActivity.class);
        // one frame, so the layout pass lets the queued frame and flash messages through
        idleFor(20);
        return workout;
    }

    /**
     * A second at a time: while the flash text animates, a longer step would end a part only at the
     * step's end.
     */
    private static void playFor(int seconds) {
        for (int second = 0; second < seconds; second++) {
            idleFor(1000);
        }
    }

    private static String currentExercise() {
        return ExerciseManager.getInstance().getCurrentExercise().getId();
    }

    private static boolean demo() {
        return WorkoutStateManager.getInstance().isDemo();
    }

    @Test
    public void playsEachEntryAsADemoThenAnExerciseAndEndsInTheDoneScreen() throws Exception {
        WorkoutActivity workout = startWorkout();
        assertEquals("MARCH IN PLACE", text(workout, R.id.exercise_title));
        assertEquals("Watch first: 210 reps", text(workout, R.id.exercise_prompt));
        assertEquals(workout.getResources().getColor(R.color.demonstration_blue), ((TextView) workout.findViewById(R.id.exercise_title)).getCurrentTextColor());
        assertNotNull(((BitmapDrawable) ((ImageView) workout.findViewById(R.id.workout_image)).getDrawable()).getBitmap());
        assertEquals("GET READY", text(workout, R.id.workout_flashing_text));
        // The total counts only exercise time: 210 s of reps plus the 90 s hold is 300 s, without
        // the two 15 s demos.
        assertEquals(300000, WorkoutStateManager.getInstance().getTotalWorkoutMillis());

        // One demo part lasts 15 s, after which the same exercise plays for real.
        idleFor(15000);
        assertFalse(demo());
        assertEquals("Do 210 reps", text(workout, R.id.exercise_prompt));
        assertEquals(workout.getResources().getColor(R.color.execution_yellow), ((TextView) workout.findViewById(R.id.exercise_title)).getCurrentTextColor());
        // After the 210 s of reps the next entry begins with its demo.
        idleFor(210000);
        assertTrue(demo());
        assertEquals("side_stretch", currentExercise());
        assertEquals("Watch first: 90 second hold", text(workout, R.id.exercise_prompt));
        idleFor(15000);
        assertEquals("Hold for 90 seconds", text(workout, R.id.exercise_prompt));
        // Until the 90 s hold is over, no screen is started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        idleFor(90000);
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(WorkoutDoneActivity.class.getName(), startedClass(done));
        assertTrue(workout.isFinishing());
    }

    @Test
    public void rewindRestartsAPartAfterOneSecondAndStepsBackBeforeIt() throws Exception {
        WorkoutActivity workout = startWorkout();
        // Each press is followed by a 20 ms step so posted messages run. The first press skips the
        // demo to its exercise, and the second skips to the next entry's demo.
        workout.fastForwardWorkout(null);
        idleFor(20);
        assertEquals("march_in_place", currentExercise());
        assertFalse(demo());
        workout.fastForwardWorkout(null);
        idleFor(20);
        assertEquals("side_stretch", currentExercise());
        assertTrue(demo());

        // 1.5 s into the side_stretch demo, so rewind restarts this part rather than stepping
        // back.
        idleFor(1500);
        workout.rewindWorkout(null);
        idleFor(20);
        assertEquals("side_stretch", currentExercise());
        assertTrue(demo());
        // Elapsed time is total minus remaining; under 1000 ms means the part restarted from its
        // beginning.
        assertTrue(WorkoutStateManager.getInstance().getTotalExerciseMillis() - WorkoutStateManager.getInstance().getExerciseMillisRemaining() < 1000);
        // Now less than a second into the part, rewind steps back to the previous part, the march
        // exercise, not its demo.
        workout.rewindWorkout(null);
        idleFor(20);
        assertEquals("march_in_place", currentExercise());
        assertFalse(demo());
    }

    @Test
    public void fastForwardingPastTheLastPartOpensTheDoneScreenWithTheChosenLevel() throws Exception {
        chooseWorkout(1);
        WorkoutActivity workout = play();
        // a demo of no time (play count past 3) goes straight on to its exercise
        ExerciseManager.getInstance().startExerciseDemo(ExerciseManager.getInstance().getCurrentExercise(), new Handler(Looper.getMainLooper()), 4);
        assertFalse(demo());
        assertEquals("march_in_place", currentExercise());
        // Five presses take the workout past its last part. The done intent then carries the
        // chosen level, 1, as WORKOUT_LEVEL.
        for (int part = 1; part < 6; part++) {
            workout.fastForwardWorkout(null);
        }
        idleFor(20);
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(WorkoutDoneActivity.class.getName(), startedClass(done));
        assertEquals(1, done.getIntExtra("WORKOUT_LEVEL", -1));
    }

    /** Real decoding (native graphics), where a reused bitmap smaller than the image fails. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargerBackgroundShowsAndAnExerciseMissingFromTheCatalogueCountsNoTime() throws Exception {
        chooseWorkout(0);
        Path content = app.getDir("root", Context.MODE_PRIVATE).toPath().resolve("other_assets");
        // A larger image replaces the demo background; the assertion below expects the shown
        // bitmap at its full 160 px width.
        Files.copy(content.resolve("images/workout_selections/level_0.png"), content.resolve("images/backgrounds/demo.png"), StandardCopyOption.REPLACE_EXISTING);
        Path workoutFile = content.resolve("workouts/workout_0_0.json");
        // Adds a squat entry by replacing the closing "}\n  ]" of the entries array, so this
        // depends on the file's exact layout. If the text does not match, nothing is added.
        Files.writeString(workoutFile, Files.readString(workoutFile).replace("}\n  ]", "},\n    {\"exercise\": \"squat\", \"count\": 20, \"interval\": 5}\n  ]"));
        WorkoutActivity workout = play();
        assertEquals(160, ((BitmapDrawable) ((ImageView) workout.findViewById(R.id.workout_background)).getDrawable()).getBitmap().getWidth());
        // The total is still 300000 ms, so the added squat, missing from the catalogue, adds no
        // time.
        assertEquals(300000, WorkoutStateManager.getInstance().getTotalWorkoutMillis());
        workout.fastForwardWorkout(null);
        // Two presses go from the march demo through its exercise to side_stretch.
        workout.fastForwardWorkout(null);
        assertEquals("side_stretch", currentExercise());
    }

    @Test
    public void aCroppedImageAwayFromItsParentsLeftEdgeWidensEquallyOnBothSides() {
        CroppedSidesImageView view = new CroppedSidesImageView(app);
        // A 64×48 image in a 100×96 view is scaled to the full 96 px height, so it needs 128 px of
        // width.
        view.setImageBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(96, MeasureSpec.EXACTLY));
        view.layout(50, 0, 150, 96);
        // The extra 28 px are split 14 per side, so the left edge moves from 50 to 36.
        assertEquals(36, view.getLeft());
        assertEquals(128, view.getWidth());
    }

    @Test
    public void theToolbarPausesTogglesShowsInstructionsAndGoesBack() throws Exception {
        WorkoutActivity workout = startWorkout();
        workout.pausePlayWorkout(null);
        assertTrue(ExerciseManager.getInstance().isPaused());
        // While paused, 20 s of clock do not end the 15 s march demo.
        idleFor(20000);
        assertTrue(demo());
        assertEquals("march_in_place", currentExercise());
        workout.pausePlayWorkout(null);
        assertFalse(ExerciseManager.getInstance().isPaused());

        // The first toggle hides the pause/play button; the second shows the hidden toolbar.
        workout.toggleToolbars(null);
        assertEquals(View.INVISIBLE, workout.findViewById(R.id.toolbar_button_pause_play).getVisibility());
        workout.toggleToolbars(null);
        assertEquals(View.VISIBLE, workout.findViewById(R.id.hidden_toolbar).getVisibility());

        workout.showInstruction(null);
        Intent instruction = shadowOf(app).getNextStartedActivity();
        assertEquals(WorkoutInstructionActivity.class.getName(), startedClass(instruction));
        // The instruction screen gets the current exercise's id.
        assertEquals("march_in_place", instruction.getStringExtra("WORKOUT_INSTRUCTION_ID"));
        workout.back(null);
        assertEquals(StartWorkoutActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void aSignedInWorkoutPlayedToItsEndIsRegisteredAfterFiveMinutes() throws Exception {
        install();
        // Signs in with this facebook id, which registeredWorkouts then queries.
        signIn("workout-1");
        startWorkout();
        // After 299 s nothing is registered yet.
        playFor(299);
        assertEquals(0, registeredWorkouts("workout-1"));

        // 299 + 31 = 330 s, the whole workout with both demos, so the done screen opens.
        // Registration happens in the background, so the count is polled.
        playFor(31);
        assertEquals(WorkoutDoneActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
        assertTrue(waitUntil(() -> registeredWorkouts("workout-1") == 1));
    }

    /**
     * Asks the backend's get_user_stats for this facebook id with time_period 1 and counts the
     * workout_details entries.
     */
    private int registeredWorkouts(String facebookId) {
        try {
            JSONObject request = new JSONObject().put("facebook_id", facebookId).put("time_period", 1);
            return HttpConnection.getInstance().sendPostRequestWithBody(backend.getBaseUrl() + "get_user_stats", request)
                    .getResponse().getJSONArray("workout_details").length();
        } catch (JSONException e) {
            // Rethrown as an AssertionError so callers such as the waitUntil lambda need not
            // declare JSONException.
            throw new AssertionError(e);
        }
    }
}
