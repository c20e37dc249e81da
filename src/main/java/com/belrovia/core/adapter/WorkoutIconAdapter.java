/*
 * Feeds the choose screen one WorkoutIconView per selection, promo tile included. Every tile gets
 * the same activity and the same progress spinner, so any tile can show or hide that single
 * spinner.
 */
package com.belrovia.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.ui.activity.ChooseWorkoutActivity;
import com.belrovia.core.ui.view.WorkoutIconView;

import java.util.ArrayList;

/**
 * One WorkoutIconView per workout selection, the promo tile included.
 */
public class WorkoutIconAdapter extends BaseAdapter {
	private ChooseWorkoutActivity activity;
	private ArrayList<WorkoutSelection> workoutSelections;
	/**
	 * One spinner shared by all tiles rather than one per tile.
	 */
	private ProgressBar progressSpinner;

	public WorkoutIconAdapter(ChooseWorkoutActivity activity, ArrayList<WorkoutSelection> workoutSelections, ProgressBar progressSpinner) {
		this.activity = activity;
		this.workoutSelections = workoutSelections;
		this.progressSpinner = progressSpinner;
	}

	@Override
	public int getCount() {
		return workoutSelections.size();
	}

	@Override
	public Object getItem(int position) {
		return workoutSelections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made on every call and convertView is ignored, so a tile never shows
		// another selection's state.
		return new WorkoutIconView(activity, workoutSelections.get(position), progressSpinner);
	}
}
