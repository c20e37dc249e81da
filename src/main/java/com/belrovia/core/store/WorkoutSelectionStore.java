/*
 * Builds the list of workout choices when the store is constructed. Each localized title in the
 * language's primary.json is paired, by id, with image paths and a level from
 * workout_selections.json; the list is then sorted by level and one promo entry is appended.
 * getInstance lazily creates one shared store, though the constructor is public as well. Once the
 * capacity is known, completeWorkoutSelectionInitialization must be called to stamp capacity,
 * completion counts from UserInfoStore and lock state onto the loaded entries. The chosen workout
 * is separate state that callers set and read.
 */
package com.belrovia.core.store;

import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutSelectionStore {
    // the workout selections, sorted by workout level, followed by a promo
    // selection
    //
    private ArrayList<WorkoutSelection> workoutSelections = new ArrayList<WorkoutSelection>();

    private WorkoutSelection chosenWorkout;

    /**
     * Returns the live list, not a copy, so callers that modify it change what
     * completeWorkoutSelectionInitialization later walks.
     */
    public ArrayList<WorkoutSelection> getWorkoutSelections() {
        return workoutSelections;
    }

    public void setWorkoutSelections(
            ArrayList<WorkoutSelection> workoutSelections) {
        // Replaces the list reference outright; the sort and the promo entry from construction are
        // not reapplied to the new list.
        this.workoutSelections = workoutSelections;
    }

    private static WorkoutSelectionStore instance;

    /**
     * The first call builds the store, which reads both asset files; later calls return that same
     * object.
     */
    public static WorkoutSelectionStore getInstance() {
        if (instance == null) {
            instance = new WorkoutSelectionStore();
        }

        return instance;
    }

    // the selections are loaded from the asset files on construction
    //
    public WorkoutSelectionStore() {
        // Only the title text follows the current language directory, while image paths and levels
        // come from one asset file shared by every language.
        String textFilePath = "text_assets/" + LocaleUtil.getLanguageDirectoryName()
                + "/primary.json";
        String otherWorkoutSelectionFilePath = "other_assets/workout_selections.json";

        JSONObject primaryTextData = JsonUtil.extractJSONObject(textFilePath);
        JSONObject otherWorkoutSelectionData = JsonUtil.extractJSONObject(otherWorkoutSelectionFilePath);

        try {
            // A failure here, before any entry is added, lands in the outer catch, so the list
            // stays empty and gets no promo entry.
            JSONArray textWorkoutChoices = primaryTextData
                    .getJSONObject("choose_workout_screen").getJSONArray(
                            "workout_selections");

            // put in the workout selections portion of the array
            //
            for (int i = 0; i < textWorkoutChoices.length(); i++) {
                // Per-entry guard: a missing id or text at one index logs and skips just that
                // entry while the loop continues.
                try {
                    WorkoutSelection workoutSelection = new WorkoutSelection();

                    String id = textWorkoutChoices.getJSONObject(i).getString(
                            "id");
                    String workoutSelectionTitle = textWorkoutChoices
                            .getJSONObject(i).getString("text");

                    workoutSelection.setWorkoutTitle(workoutSelectionTitle);

                    // Every getter runs before any setter, so a missing key leaves all image paths
                    // and the level unset on this entry. The entry is still added at 113 with only
                    // its title.
                    try {
                        JSONObject otherWorkoutSelectionInfo = otherWorkoutSelectionData
                                .getJSONObject(id);
                        String selectedImagePath = otherWorkoutSelectionInfo
                                .getString("selected_image");
                        String unselectedImagePath = otherWorkoutSelectionInfo
                                .getString("unselected_image");
                        String demoImagePath = otherWorkoutSelectionInfo
                                .getString("demo_image");
                        String demoZoomImagePath = otherWorkoutSelectionInfo
                                .getString("demo_zoom_image");
                        String executionImagePath = otherWorkoutSelectionInfo
                                .getString("execution_image");
                        String executionZoomImagePath = otherWorkoutSelectionInfo
                                .getString("execution_zoom_image");
                        // This index becomes the workout level, which is the sort key below and
                        // the link in the lock chain.
                        int workoutLevel = otherWorkoutSelectionInfo
                                .getInt("workout_selection_index");

                        workoutSelection.setDemoBackground(demoImagePath);
                        workoutSelection
                                .setDemoBackgroundZoomed(demoZoomImagePath);
                        workoutSelection
                                .setExecutionBackground(executionImagePath);
                        workoutSelection
                                .setExecutionBackgroundZoomed(executionZoomImagePath);
                        workoutSelection
                                .setSelectedImageFileName(selectedImagePath);
                        workoutSelection
                                .setUnselectedImageFileName(unselectedImagePath);
                        workoutSelection.setWorkoutLevel(workoutLevel);
                    } catch (Exception e) {
                        // The alert is posted only when this flag is on; otherwise the failure
                        // passes silently.
                        if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                            // report the error
                            DebugUtil.postAlertError("Error parsing json on workout_selections.json file at id: " + id);
                        }

                    }

                    workoutSelections.add(workoutSelection);
                } catch (Exception e) {
                    if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                        // report the error
                        DebugUtil.postAlertError("Error parsing workout selections at index:" + i
                                + "in the choose_workout_screen section of:"
                                + textFilePath + " at index: " + i);
                    }

                    Log.e(this.getClass().getName() + "#WorkoutSelectionStore",
                            "Error parsing workout selection file at index:"
                                    + i, e);
                }
            }

            // sort by workout level (the workout_selection_index field in
            // other assets)
            //
            Collections.sort(workoutSelections,
                    new Comparator<WorkoutSelection>() {
                        @Override
                        public int compare(WorkoutSelection lhs,
                                           WorkoutSelection rhs) {
                            // Subtracting levels orders them ascending: for levels 2 and 0 the
                            // result is 2, so level 0 comes first. Collections.sort is stable, so
                            // equal levels keep their file order.
                            return lhs.getWorkoutLevel()
                                    - rhs.getWorkoutLevel();
                        }
                    });
            // and, get a promo selection in there
            //
            WorkoutSelection workoutSelection = new WorkoutSelection();
            // Added after the sort so the promo entry always ends the list.
            workoutSelection.setPromoSelection(true);
            workoutSelections.add(workoutSelection);

        } catch (Exception e) {
            Log.e(this.getClass().getName() + "#WorkoutSelectionStore",
                    "Error parsing workout selection files", e);
        }
    }

    // finish off the workout selection initialization once the capacity is
    // known
    //
    public void completeWorkoutSelectionInitialization(int capacity, String capacityText) {
        // The loop also covers the trailing promo entry, which receives the same capacity and
        // count lookups.
        for (int i = 0; i < getWorkoutSelections().size(); i++) {
            WorkoutSelection workoutSelection = getWorkoutSelections().get(i);
            workoutSelection.setCapacity(capacity);
            workoutSelection.setCapacityText(capacityText);

            // Completion counts are stored per capacity and level, so changing the capacity can
            // change every count and lock.
            int workoutCompletedCount = UserInfoStore
                    .getWorkoutSetCompletedCount(
                            ContextUtil.getApplicationContext(), capacity,
                            workoutSelection.getWorkoutLevel());
            workoutSelection.setCompletionCount(workoutCompletedCount);

            // check for completed workouts, to initialize the locked state
            //
            boolean firstWorkout = workoutSelection.getWorkoutLevel() == 0;
            // Short-circuits for level 0, so level -1 is never queried. For a level 2 entry, it is
            // unlocked only if level 1 has a nonzero count at the same capacity.
            boolean previousWorkoutComplete = !firstWorkout
                    && UserInfoStore.getWorkoutSetCompletedCount(
                    ContextUtil.getApplicationContext(),
                    workoutSelection.getCapacity(),
                    workoutSelection.getWorkoutLevel() - 1) != 0;

            // first workout is *never* locked
            //
            if (!firstWorkout) {
                // for the free app, subsequent workouts are NEVER unlocked
                //
                workoutSelection
                        .setLocked(!previousWorkoutComplete
                                || ApplicationSpecificConstants.FREE_APPLICATION);
            }
        }

    }

    /**
     * Holds whichever selection the last setChosenWorkout call stored; loading and initialization
     * never touch it.
     */
    public WorkoutSelection getChosenWorkout() {
        return chosenWorkout;
    }

    public void setChosenWorkout(WorkoutSelection chosenWorkout) {
        this.chosenWorkout = chosenWorkout;
    }
}
