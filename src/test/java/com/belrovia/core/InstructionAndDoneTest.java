/*
 * Tests for two screens that follow a workout. The instruction screen pages through a three-slide
 * exercise in both directions, wrapping at the ends. The done screen plays a ten-frame animation
 * and opens the congrats screen five seconds after it last resumed.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.belrovia.core.ui.activity.CongratsActivity;
import com.belrovia.core.ui.activity.WorkoutDoneActivity;
import com.belrovia.core.ui.activity.WorkoutInstructionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class InstructionAndDoneTest extends AppTestBase {
    @Test
    public void instructionSlidesWrapBothWaysAndCloseFinishes() throws Exception {
        install();
        Intent intent = new Intent(app, WorkoutInstructionActivity.class)
                .putExtra("WORKOUT_INSTRUCTION_FILE_NAME", "side_stretch")
                .putExtra("WORKOUT_INSTRUCTION_ID", "side_stretch");
        // Both extras name the same exercise; the image, the 1 / 3 counter and the first text come
        // from it.
        WorkoutInstructionActivity instruction = start(WorkoutInstructionActivity.class, intent);
        assertNotNull(((BitmapDrawable) ((ImageView) instruction.findViewById(R.id.workout_instruction_image)).getDrawable()).getBitmap());
        assertEquals("1 / 3", text(instruction, R.id.instruction_frame_count));
        assertTrue(text(instruction, R.id.instruction_text).startsWith("Stand with your feet apart"));

        // Going back from slide 1 wraps to slide 3; the 1000 ms of idle time lets the slide change
        // finish before the counter is read.
        instruction.previousFrame(null);
        idleFor(1000);
        assertEquals("3 / 3", text(instruction, R.id.instruction_frame_count));
        assertTrue(text(instruction, R.id.instruction_text).startsWith("Hold, breathe"));
        // Going forward from slide 3 wraps to slide 1.
        instruction.nextFrame(null);
        idleFor(1000);
        assertEquals("1 / 3", text(instruction, R.id.instruction_frame_count));

        instruction.close(null);
        assertTrue(instruction.isFinishing());
    }

    @Test
    public void theDoneScreenAnimatesItsFramesAndOpensCongratsAfterFiveSeconds() throws Exception {
        install();
        pauseAnimations();
        ActivityController<WorkoutDoneActivity> screen = Robolectric.buildActivity(WorkoutDoneActivity.class).setup();
        WorkoutDoneActivity done = screen.get();
        AnimationDrawable frames = (AnimationDrawable) done.findViewById(R.id.workoutDone_IvThumbsUp).getBackground();
        assertEquals(10, frames.getNumberOfFrames());
        // The frames come from installed bitmaps, shown by the 64-pixel width of frame 4.
        assertEquals(64, ((BitmapDrawable) frames.getFrame(4)).getBitmap().getWidth());
        assertEquals("Lovely work, mama!", text(done, R.id.workoutDone_TvDoneMessage));
        assertEquals("Rest a moment and drink some water.", text(done, R.id.workoutDone_TvDoneMessageExt));
        // The second message is set but starts invisible.
        assertEquals(View.INVISIBLE, done.findViewById(R.id.workoutDone_TvDoneMessageExt).getVisibility());

        // leaving and coming back starts the five seconds again
        idleFor(1000);
        // Resuming at 1 s restarts the timer, so 4,900 ms later (5,900 ms after start) nothing has
        // opened, and 200 ms more (5,100 ms after resume) opens congrats.
        screen.pause().resume();
        idleFor(4900);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        idleFor(200);
        Intent congrats = shadowOf(app).getNextStartedActivity();
        assertEquals(CongratsActivity.class.getName(), startedClass(congrats));
        // 102 marks congrats as launched from the done screen, unlike 101 from the home stats
        // icon.
        assertEquals(102, congrats.getIntExtra("CONGRATS_LAUNCH_SOURCE", 0));
        assertTrue(done.isFinishing());
    }
}
