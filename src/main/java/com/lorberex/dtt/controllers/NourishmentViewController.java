/*
 * Runs the shop screen where the current profile buys one food or drink item with coins. A
 * segmented toggle swaps the grid between two adapters. A tap highlights a cell, and the buy
 * button then opens either a confirm dialog or a not-enough-coins dialog. Three fields carry the
 * selection between the click listener, the toggle callbacks and the buy flow: selectedItemView,
 * lastItemTouchedPosition and isShowingFoodGridView. A confirmed purchase is saved through
 * DMProfileDAO and sets AppInformation flags. It then plays a coin sound and starts a timer whose
 * finish leaves the screen.
 */
package com.lorberex.dtt.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.manager.DataManager;
import com.lorberex.dtt.manager.SoundManager;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.NourishmentItem;
import com.lorberex.dtt.util.AppInformation;
import com.lorberex.dtt.util.Food_Drink_ToggleButtonCallback;
import com.lorberex.dtt.util.PausableTimer;
import com.lorberex.dtt.views.CoinAndBrushLabel;
import com.lorberex.dtt.views.SegmentedControlView;

import java.util.List;

public class NourishmentViewController extends BaseActivity implements  Food_Drink_ToggleButtonCallback {
	
	private SegmentedControlView mySeg;
	private GridView foodDrinkGridView;
	private Button buyButton;
	private GridviewAdapter foodAdapter;
	private GridviewAdapter drinkAdapter;
	
	/**
	 * The grid cell now showing the highlighted image. It is null when nothing is selected, and
	 * each toggle callback sets it back to null after restoring the cell's normal image.
	 */
	private View selectedItemView = null;	
	/**
	 * Index into whichever list is on screen. It starts at 0 and is not reset on toggle, but the
	 * buy button stays disabled after a toggle until a tap sets a fresh index.
	 */
	private Integer lastItemTouchedPosition = 0;

	
	private AlertDialog dialog;
	/**
	 * Starts false so the foodToggleButtonPressed call in onCreate is not short-circuited and
	 * actually installs the food adapter.
	 */
	private boolean isShowingFoodGridView = false;
	private PausableTimer chaChingTimer;
	private List<NourishmentItem>drinkList;
	private List<NourishmentItem>foodList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nourishment);
		
		makeHitAreaBigger(R.id.hint_button,50,50,50,50);
		
		DMProfile profile = DMProfileDAO.getInstance().getCurrentUser();
		CoinAndBrushLabel coinAndBrushLabelView = (CoinAndBrushLabel) findViewById(R.id.coinAndBrushLabelForNourishment);
		coinAndBrushLabelView.setTextForCoins(profile);
		
		// Diplay Toggle button for FoodDrink Gridview
		mySeg = (SegmentedControlView) findViewById (R.id.food_drink_toggleButton);
		mySeg.registerDelegate(this);
		
		// Load Gridview with items
		foodDrinkGridView = (GridView)findViewById(R.id.foodDrinkGridView);
		// Must run before the adapters are built, because each adapter keeps a reference to the
		// list it is given.
		loadItems();
		drinkAdapter = new GridviewAdapter(this, drinkList);
		foodAdapter = new GridviewAdapter(this, foodList);
		
		//Display buy button
		buyButton = (Button)findViewById(R.id.buy_button);
		
		
		//Listener to select Item from Gridview
		 foodToggleButtonPressed();
		 // Restores the previous cell's normal image from the adapter now installed, then
		 // highlights the tapped cell. This is consistent because every toggle clears
		 // selectedItemView, so an old selection never belongs to the other adapter.
		 foodDrinkGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 	public void onItemClick (AdapterView parent, View v, int position, long id) {

		 		GridviewAdapter adapter = (GridviewAdapter) foodDrinkGridView.getAdapter();
		 		if (selectedItemView != null) {
		 			((ImageView)selectedItemView.findViewById(R.id.imageViewOfFoodOrDrink)).setImageBitmap(adapter.getItem(lastItemTouchedPosition).getImage());
		 		}

		 		((ImageView)v.findViewById(R.id.imageViewOfFoodOrDrink)).setImageBitmap(adapter.getItem(position).getHighlightedImage());
		 		buyButton.setEnabled(true);
		 		
		 		selectedItemView = v;
		 		lastItemTouchedPosition = position;
		 	}


		 });
		 
	}

	@Override
	public void onResume(){
		onAppAwake();
		SoundManager.getInstance().playShoppingBackground();
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.nourishment_view_controller, menu);
		return true;
	}

	/**
	 * Chooses food by game level: 1 and 2 get their own lists, and any other value, including 0 or
	 * 4, falls to the level 3 list. Drinks are the same at every level.
	 */
	private void loadItems(){
		
		DMProfile profile = DMProfileDAO.getInstance().getCurrentUser();
		if(profile.getGameLevel()==1){
			foodList=DataManager.getInstance().getFoodItemsForLevel1();
		}else if(profile.getGameLevel()==2){
			foodList=DataManager.getInstance().getFoodItemsForLevel2();
		}else{
			foodList=DataManager.getInstance().getFoodItemsForLevel3();
		}
		drinkList=DataManager.getInstance().getDrinkItems();
	}
	public void hintButtonPressed(View view){

		//Dialog to explain how to get coins
		String hintMessage = "Buy food and drink to care for your friend with coins you earn by brushing, flossing and rinsing. Your choices affect their overall health, so make sure to include healthy choices!";

		buildAndShowHintOrWarningPopup(hintMessage);
	}

	/**
	 * Looks up the item from the list matching the visible grid. For example, with drinks showing
	 * and cell 2 tapped last, drinkList.get(2) is checked with canAffordItem. A confirm dialog
	 * opens only when it is affordable; otherwise a warning appears.
	 */
	public void buyButtonPressed(View view){

		DMProfile profile = DMProfileDAO.getInstance().getCurrentUser();
		NourishmentItem item;


		//FoodGridview is showing
		if (isShowingFoodGridView) {
			item = foodList.get(lastItemTouchedPosition);
			if (profile.canAffordItem(foodList.get(lastItemTouchedPosition))) {
				String buyingMessage = getBuyingMessage(item);
				buildAndShowBuyingPopup(buyingMessage);
			} else {
				String insufficientCoinMessage = getInsufficientFundsMessage(item);
				buildAndShowHintOrWarningPopup(insufficientCoinMessage);
			}

			//Drinkboard is showing
		}else{
			item = drinkList.get(lastItemTouchedPosition);
			if (profile.canAffordItem(drinkList.get(lastItemTouchedPosition))) {
				String buyingMessage = getBuyingMessage(item);
				buildAndShowBuyingPopup(buyingMessage);
			} else {
				String insufficientCoinMessage = getInsufficientFundsMessage(item);
				buildAndShowHintOrWarningPopup(insufficientCoinMessage);
			}
		}
	}

	private String getBuyingMessage(NourishmentItem item){
		return String.format("Are you sure you want to buy %s?", item.getNameWithPrefix());
	}

	private String getInsufficientFundsMessage(NourishmentItem item){
		return String.format("You do not have enough money to buy %s.", item.getNameWithPrefix());
	}


	/**
	 * Mirrors onResume in reverse order: stop the music first, then call onAppSleep, then the
	 * superclass.
	 */
	@Override
	public void onPause() {
		SoundManager.getInstance().pausePlayer();
		onAppSleep();
		super.onPause();
	}

	public void cancelButtonPressed(View view){
		this.onBackPressed();
	}

	
	// Grid view Adapter Class
	public class GridviewAdapter extends BaseAdapter {

		/**
		 * The same list object handed in by the activity, not a copy, so positions here match
		 * foodList or drinkList in buyButtonPressed.
		 */
		private List<NourishmentItem> listOfNourishmentItems;
		private Activity activity;

		
		public GridviewAdapter(Activity activity, List <NourishmentItem> items){
			listOfNourishmentItems = items;
			this.activity = activity;
		}
		
		@Override
		public int getCount() {
			return listOfNourishmentItems.size();
		}

		@Override
		public NourishmentItem getItem(int position) {
			return listOfNourishmentItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every position returns 0, so items are identified only by position, never by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = activity.getLayoutInflater();
			// Reuses a recycled cell when one is passed and inflates only when convertView is
			// null. Every field below is set on each call, so a recycled cell never keeps a stale
			// price or a highlighted image.
			if (convertView==null) convertView=inflater.inflate(R.layout.view_gridview_row, null);

			NourishmentItem nourishmentItem = this.getItem(position);
			
			TextView valueTextView = (TextView)convertView.findViewById(R.id.heartValueTextView);
			valueTextView.setText(nourishmentItem.getHeartValue().toString());
			
			ImageView imageOfItem = (ImageView)convertView.findViewById(R.id.imageViewOfFoodOrDrink);
			imageOfItem.setImageBitmap(nourishmentItem.getImage());

			TextView price = (TextView)convertView.findViewById(R.id.coinTextView);
			price.setText(nourishmentItem.getCoinCost().toString());
		
			return convertView;
		}
	}
	
	/**
	 * Keeps the dialog in the shared field; the Ok button only dismisses it.
	 */
	private void buildAndShowHintOrWarningPopup(String message) {
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
		dialogbuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogbuilder.setMessage(message);
		dialog = dialogbuilder.create();
		dialog.show();
	}
	
	private void buildAndShowBuyingPopup(String message) {
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
		dialogbuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			// Buys from the list that matches the visible grid and records in setFoodPurchased
			// whether it was food (true) or drink (false). It persists the profile, flags that a
			// purchase happened, then plays the coin sound.
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DMProfile profile = DMProfileDAO.getInstance().getCurrentUser();
				
				
				//Shopping on Foodboard
				if(isShowingFoodGridView){
					profile.purchaseItem(foodList.get(lastItemTouchedPosition));
					AppInformation.getInstance().setFoodPurchased(true);
					
				//Shopping on Drinkboard
				}else{
					profile.purchaseItem(drinkList.get(lastItemTouchedPosition));
					AppInformation.getInstance().setFoodPurchased(false);
				}
				
				// Must follow purchaseItem so the changed coin balance is what gets written.
				DMProfileDAO.getInstance().updateDB(profile);
				AppInformation.getInstance().setPurchasedNourishmentItem(true);
				
				SoundManager.getInstance().playCoinsChaChing();
				// onTick does nothing; only onFinish matters, closing the shop once the timer
				// ends.
				chaChingTimer = new PausableTimer() {

					@Override
					public void onTick(long millisUntilFinished) {
						
					}

					@Override
					public void onFinish() {
						NourishmentViewController.this.onBackPressed();
					}
				};
				
				chaChingTimer.start(1000, 500);
			}
		});
		
		dialogbuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogbuilder.setMessage(message);
		dialog = dialogbuilder.create();
		dialog.show();
	}
	
	@Override
	public void foodToggleButtonPressed() {
		if (isShowingFoodGridView) {
			return;
		}
			
		// Resets selected drink item to untoggled image
		if (selectedItemView != null) {
			((ImageView)selectedItemView.findViewById(R.id.imageViewOfFoodOrDrink)).setImageBitmap(drinkAdapter.getItem(lastItemTouchedPosition).getImage());
			selectedItemView = null;
		}
		
		buyButton.setEnabled(false);
		foodDrinkGridView.setAdapter(foodAdapter);
		foodDrinkGridView.invalidateViews();
		isShowingFoodGridView = true;
	}


	@Override
	public void drinkToggleButtonPressed() {
		if (!isShowingFoodGridView) {
			return;
		}
		
		// Resets selected food item to untoggled image
		if (selectedItemView != null) {
			((ImageView)selectedItemView.findViewById(R.id.imageViewOfFoodOrDrink)).setImageBitmap(foodAdapter.getItem(lastItemTouchedPosition).getImage());
			selectedItemView = null;
		}
		
		buyButton.setEnabled(false);
		foodDrinkGridView.setAdapter(drinkAdapter);
		foodDrinkGridView.invalidateViews();
		isShowingFoodGridView = false;
	}
}
