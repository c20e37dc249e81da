/*
 * Supplies the stats list with one two-line row per past workout, reusing recycled rows. The name
 * goes on the first line and the date on the second.
 */
package com.belrovia.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovia.core.model.workout.WorkoutHistory;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Lists the user's past workouts, a row each with the workout's name and date.
 */
public class StatsHistoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WorkoutHistory> workoutHistory;

	public StatsHistoryAdapter(Context context, ArrayList<WorkoutHistory> workoutHistory) {
		this.context = context;
		this.workoutHistory = workoutHistory;
	}

	@Override
	public int getCount() {
		return workoutHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return workoutHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row already has the two-line layout, so inflation happens only when the list
		// has none to give.
		if (row == null) {
			// Passing the parent with attachToRoot false applies the list's layout params without
			// adding the row to the parent twice.
			row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Both text lines are set on every call, because a reused row still carries the previous
		// item's text.
		WorkoutHistory history = workoutHistory.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(history.getWorkoutName());
		// A date the server sent in another form was left null by the parser.
		((TextView) row.findViewById(android.R.id.text2)).setText(history.getWorkoutDate() == null ? ""
				: DateFormat.getDateTimeInstance().format(history.getWorkoutDate()));
		return row;
	}
}
