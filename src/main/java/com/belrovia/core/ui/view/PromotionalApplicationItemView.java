/*
 * Builds one item of a promotional app list. It inflates a layout into itself and shows the item's
 * image. A tap on the image plays a click sound, records the tapped position in the owning adapter
 * and passes the item to the activity. After its first layout it also raises its parent's height
 * to fit itself. The click handler reads the item and adapter from fields when the tap happens.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrovia.core.R;
import com.belrovia.core.adapter.PromotionalApplicationItemAdapter;
import com.belrovia.core.model.PromotionalApplicationItem;
import com.belrovia.core.ui.activity.PromotionalActivity;
import com.belrovia.core.util.SoundPoolPlayer;

public class PromotionalApplicationItemView extends LinearLayout {
	private PromotionalApplicationItemAdapter ownerAdapter;

	private PromotionalApplicationItem promotionalApplicationItem;

	public PromotionalApplicationItemView(PromotionalActivity activity,
	                                      PromotionalApplicationItem currentPromotionalApplicationItem,
										  boolean selected, final int position,
	                                      PromotionalApplicationItemAdapter adapter) {

		super(activity);
		LayoutInflater li = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this with attachToRoot true makes the layout's views children of this
		// one, which the findViewById call in initView depends on.
		li.inflate(R.layout.promotional_app_item, this, true);
		setPromotionalApplicationItem(currentPromotionalApplicationItem);
		setOwnerAdapter(adapter);
		initView(currentPromotionalApplicationItem, activity, selected, position);
		final ViewTreeObserver observer = getViewTreeObserver();
		// Grows the parent to fit this item once its height is known
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				try {
					int height = getHeight();
					// A parent height of MATCH_PARENT (-1) or WRAP_CONTENT (-2) is below any
					// positive height, so it gets replaced by a fixed pixel value, e.g. a 180 px
					// item turns a -2 parent height into 180.
					if (height > ((ViewGroup)getParent()).getLayoutParams().height) {
						((ViewGroup)getParent()).getLayoutParams().height = height;
						((ViewGroup)getParent()).invalidate();
						requestLayout();
					}
					// Removing the listener limits the check to one layout pass; if an exception
					// is thrown before this line, the listener stays registered and runs again on
					// the next pass.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} catch (Exception e) {
				}
			}
		});
	}

	public void initView(PromotionalApplicationItem promotionalApplicationItem,
	                     final PromotionalActivity activity, final boolean selected, final int position) {
		try {

			// The item is stored again because initView is public and can be called to bind this
			// view to a different item.
			setPromotionalApplicationItem(promotionalApplicationItem);



			Drawable promotionalDrawable = new BitmapDrawable(getPromotionalApplicationItem().getImage());
			final ImageView promoImage = (ImageView) findViewById(R.id.promotional_item_image);
			promoImage.setImageDrawable(promotionalDrawable);

			promoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundPoolPlayer.getInstance().playClickSound();
					// The adapter's selection is updated before the activity is told; the position
					// stays fixed from the initView call, while the item is read from the field at
					// tap time.
					getOwnerAdapter().setSelectedPosition(position);

					activity.selectItem(getPromotionalApplicationItem());
					activity.invalidateListViewState();
				}
			});
		} catch (Exception e) {
			// Failures are only logged, so the view may be left without an image or a click
			// handler.
			Log.e(getClass().getName() + "#initView",
					"Error inititalizing promotional application item view", e);
		}

	}

	public PromotionalApplicationItem getPromotionalApplicationItem() {
		return promotionalApplicationItem;
	}

	public void setPromotionalApplicationItem(PromotionalApplicationItem promotionalApplicationItem) {
		this.promotionalApplicationItem = promotionalApplicationItem;
	}


	public PromotionalApplicationItemAdapter getOwnerAdapter() {
		return ownerAdapter;
	}

	public void setOwnerAdapter(PromotionalApplicationItemAdapter ownerAdapter) {
		this.ownerAdapter = ownerAdapter;
	}
}
