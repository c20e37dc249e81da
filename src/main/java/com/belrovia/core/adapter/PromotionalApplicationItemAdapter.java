/*
 * Feeds a list of promoted apps to a list view, building one item view per row. The adapter passes
 * itself to each view, along with a flag that says whether that row is the selected one. The
 * adapter and the shared item list are the only state the rows have in common.
 */
package com.belrovia.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrovia.core.model.PromotionalApplicationItem;
import com.belrovia.core.ui.activity.PromotionalActivity;
import com.belrovia.core.ui.view.PromotionalApplicationItemView;

import java.util.ArrayList;

/**
 * One PromotionalApplicationItemView per promoted app; remembers which one was tapped last.
 */
public class PromotionalApplicationItemAdapter extends BaseAdapter {
	private PromotionalActivity activity;
	private ArrayList<PromotionalApplicationItem> items;
	/**
	 * -1 matches no position, so no row shows as selected until a position is set.
	 */
	private int selectedPosition = -1;

	public PromotionalApplicationItemAdapter(PromotionalActivity activity, ArrayList<PromotionalApplicationItem> items) {
		this.activity = activity;
		this.items = items;
	}

	public void setSelectedPosition(int selectedPosition) {
		// Only stores the value. Rows already on screen keep their old look until the list asks
		// for its views again.
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new view every time and ignores convertView, so each row always reflects the
		// current selectedPosition.
		return new PromotionalApplicationItemView(activity, items.get(position), position == selectedPosition, position, this);
	}
}
