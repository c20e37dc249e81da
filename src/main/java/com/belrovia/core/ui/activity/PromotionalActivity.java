/*
 * Builds the promotional app list from JSON and shows it in a horizontal list view, then opens an
 * app's paid package URL when an item is selected. When ARSHADS_VERSION is set, the JSON and
 * images are read from bundled assets; otherwise they come from PromotionalApplicationInfoStore,
 * whose content is destroyed in finish. The Facebook login state is captured once in onCreate and
 * used on each resume to decide whether the stored email and its edit button appear in the top
 * bar.
 */
package com.belrovia.core.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.belrovia.core.R;
import com.belrovia.core.adapter.PromotionalApplicationItemAdapter;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.PromotionalApplicationItem;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.ui.view.CustomHorizontalListView;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.IOUtility;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.util.SharedPreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity lists promotional applications and lets users navigate to them.
 */
public class PromotionalActivity extends CustomActivity {

	/** This view holds the promotional images/items. */
	private CustomHorizontalListView promoListView;
	
	/** Gets the data for the promotional images/items. */
	private PromotionalApplicationItemAdapter promoAdapter;
	
	//user login stats 
	private boolean isLoggedIn = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);      
		//check whether user is logged in or not
        isLoggedIn = (AccessToken.getCurrentAccessToken() != null );
        
		setContentView(R.layout.promotional_screen);

		// The list view must be assigned before the adapter is attached, because the next two
		// lines go through the getters.
		setPromoListView((CustomHorizontalListView) findViewById(R.id.promotional_apps_listview));

		setPromoAdapter(new PromotionalApplicationItemAdapter(this, getApplicationPromotionItems()));
		getPromoListView().setAdapter(getPromoAdapter());
		final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(PromotionalActivity.this);						
            // Unlike the home screen, there is no delay and no pause check: a missing email
            // immediately stacks AddEmailActivity on top of this screen.
            if (!prefs.hasEmailAddress())
        	{

        				Intent intent = new Intent(getApplicationContext(), AddEmailActivity.class);
        				startActivity(intent);
        	}

	}
	@Override
	public void onStart() {
    	super.onStart();      	
	}
	
 
	@Override
	public void onResume() {
		// Refreshed on every resume, so an email entered in AddEmailActivity or EditEmailActivity
		// shows once the user returns here.
		super.onResume();

		// show email address in the top bar
		setEmailControls();
	}
	
	/**
	 * Get the items from the json content provided by the white label or the bundled assets.
	 * @return
	 */
	private ArrayList<PromotionalApplicationItem> getApplicationPromotionItems() {
		
		// Starts empty, so if the asset read below fails the loop runs zero times and an empty
		// list is returned.
		JSONArray promoAppJsonArray = new JSONArray();
		
		//-----------------------------------------------------------------------------------------
		// This block reads the promotional json from the bundled assets or the promotional store
		if (ApplicationSpecificConstants.ARSHADS_VERSION) {
			
			// this code may throw an IOException
			
			String filePath = "power20_root/promotional_material/" + LocaleUtil.getLanguageDirectoryName() +"/promotional_info.json"; 
			
			try {
				InputStream inputStream = ContextUtil.getApplicationContext().getAssets().open(filePath);
				String jsonString = IOUtility.convertStreamToString(inputStream);
				promoAppJsonArray = new JSONArray(jsonString);
			} catch (Exception e) {
				Log.e(getClass().getName() + "#getApplicationPromotionItems", "Error parsing Dorians promotional json file.");
			}
	
		} else {
			// This branch relies on the store already holding downloaded content; finish clears
			// that content when this activity ends.
			promoAppJsonArray = PromotionalApplicationInfoStore.getInstance().getPromotionalJsonObjects();
		}
		//-----------------------------------------------------------------------------------------
		
		ArrayList<PromotionalApplicationItem> promoAppList = new ArrayList<PromotionalApplicationItem>();
		JSONObject promoAppJsonObj;
		
		// Each entry is parsed inside its own try, so one malformed entry is skipped while the
		// remaining items are still listed.
		for (int i = 0; i < promoAppJsonArray.length(); i++) {
			
			try {
				promoAppJsonObj = promoAppJsonArray.getJSONObject(i);
				PromotionalApplicationItem newItem = new PromotionalApplicationItem();
				
				JSONObject appHeader = promoAppJsonObj.getJSONObject("app_header");
				newItem.setHeaderText(appHeader.getString("text"));
				// The header, title and description sizes are read with getInt, so a missing or
				// non-numeric text_size drops the whole item.
				newItem.setHeaderTextSize(appHeader.getInt("text_size"));
				
				JSONObject appTitle = promoAppJsonObj.getJSONObject("app_title");
				newItem.setTitleText(appTitle.getString("text"));
				newItem.setTitleTextSize(appTitle.getInt("text_size"));

				JSONObject appDescription = promoAppJsonObj.getJSONObject("app_description");
				newItem.setDescriptionText(appDescription.getString("text"));
				newItem.setDescriptionTextSize(appDescription.getInt("text_size"));
				
				newItem.setPaidPackageUrl(promoAppJsonObj.getString("paid_package_url"));
				// The free URL is optional and stays null when absent, while paid_package_url is
				// required and its absence skips the item.
				String freePackageUrl = promoAppJsonObj.optString("free_package_url", null);
				newItem.setFreePackageUrl(freePackageUrl);
				
				String imageFileName = promoAppJsonObj.getString("image_name");
				Bitmap image;
				
				if (ApplicationSpecificConstants.ARSHADS_VERSION) {
					
					String filePath = "power20_root/promotional_material/images/" + imageFileName;

					// inserts resolution specific path into filePath
					int indexOfLastForwardSlash = filePath.lastIndexOf("/");
					// Inserts a density folder before the file name, e.g.
					// "power20_root/promotional_material/images/a.png" with density X becomes
					// ".../images/X/a.png".
					String resolutionSpecificFile = filePath.substring(0,indexOfLastForwardSlash) + "/" + ImageResolutionUtil.getInstance().getClosestDensity() + filePath.substring(indexOfLastForwardSlash);
					
					InputStream imageStream;
					// An IOException on the density path falls back to the plain path; if that
					// also fails, the exception reaches the outer catch and the item is skipped.
					try {
						// attempt to load the image from the resolution specific path first
						imageStream = ContextUtil.getApplicationContext().getAssets().open(resolutionSpecificFile);
					} catch (IOException e) {
						// catch IOException and try to load from original file path
						imageStream = ContextUtil.getApplicationContext().getAssets().open(filePath);
					}	
					// BitmapFactory.decodeStream returns null for undecodable data, so an item can
					// end up with a null image rather than being dropped.
					image = BitmapFactory.decodeStream(imageStream);
					imageStream.close();
				} else {
					// In store mode the bitmap is looked up by the same image_name in the store's
					// preloaded file-to-bitmap map.
					image = PromotionalApplicationInfoStore.getInstance().getFileToBitmap().get(imageFileName);
				}
				newItem.setImage(image);
				
				promoAppList.add(newItem);
			} catch (Exception e) {
				if(ApplicationSpecificConstants.ARSHADS_VERSION) {
					DebugUtil.postAlertError("Error parsing json on promotional icon of index: " + i);
				}
				Log.e(getClass().getName() + "#getApplicationPromotionItems", "Error creating promo app item from JSON.", e);
			}
		}
		
		return promoAppList;
	}

	/**
	 * This method takes the user to the paid package URL of the selected promotional application.
	 * 
	 * @param promotionalApplicationItem
	 */
	public void selectItem(PromotionalApplicationItem promotionalApplicationItem) {
		// Only the paid package URL is used here; the free URL parsed above is carried on the item
		// but not read by this method.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(promotionalApplicationItem.getPaidPackageUrl()));
		startActivity(intent);
	}
	
	public CustomHorizontalListView getPromoListView() {
		return promoListView;
	}
	public void setPromoListView(CustomHorizontalListView promoListView) {
		this.promoListView = promoListView;
	}
	public PromotionalApplicationItemAdapter getPromoAdapter() {
		return promoAdapter;
	}
	public void setPromoAdapter(PromotionalApplicationItemAdapter promoAdapter) {
		this.promoAdapter = promoAdapter;
	}

	/**
	 *  This method refreshes the promotional list view.
	 */
	public void invalidateListViewState() {  		
		// Redraws from the adapter's existing item list; the JSON is not read again.
		getPromoAdapter().notifyDataSetChanged();		
	}
	
	/**
	 * Sends user back to clicked activity
	 * @param v
	 */
	public void goBack(View v){
		// Standard back handling finishes the activity, so this ends in the overridden finish
		// below.
		onBackPressed();
	}
	
	//wrapping up this activity
	public void finish() {
		super.finish();
		// Store content is released only in store mode; bundled-asset mode reads its assets again
		// on every creation.
		if (!ApplicationSpecificConstants.ARSHADS_VERSION) {
			PromotionalApplicationInfoStore.getInstance().destroyContent();
		}
		// Applied after super.finish so the closing transition uses these slide animations.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	public void editEmailButtonClicked(View v)
	{

		Intent intent = new Intent(getApplicationContext(), EditEmailActivity.class);
		startActivity(intent);

	}
	
	/**
	 * 
	 * This method is called to show email in top bar
	 */
	public void setEmailControls()
	{
		final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(this);						
		// isLoggedIn is set only in onCreate, so a login or logout made while this activity stays
		// alive is not reflected here until it is recreated.
		if(prefs.hasEmailAddress() && !isLoggedIn) {
			findViewById(R.id.emailText).setVisibility(View.VISIBLE);
			findViewById(R.id.editEmailButtonImageView).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.emailText)).setText(prefs.getEmailAddress());
		}
		else {
			findViewById(R.id.emailText).setVisibility(View.GONE);
			findViewById(R.id.editEmailButtonImageView).setVisibility(View.GONE);
		}		
	}
}
