/*
 * Creates a new profile or edits the current one, chosen by the boolean extra "NewProfile". New
 * mode makes the profile record at once and enables save only while the trimmed name is non-empty.
 * Edit mode shows the name and offers a brush-age reset. In both modes the brush timer button
 * holds its seconds in its tag, and the cover flow picks a character into selectedCharacterIndex.
 * saveButtonPressed writes these to the profile and persists it. Cancel in new mode deletes the
 * record made on entry. The delete dialog removes the current profile and its promo activity, then
 * makes the last remaining profile current, or opens the main screen when none remain.
 */
package com.lorberex.dtt.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberex.android.widget.coverflow.CoverFlow;
import com.lorberex.android.widget.coverflow.CoverFlowDataAdapter;
import com.lorberex.dtt.R;
import com.lorberex.dtt.manager.DataManager;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.DMPromoActivityDAO;
import com.lorberex.dtt.model.DttCharacter;
import com.lorberex.dtt.views.BrushTimerPopUp;
import com.lorberex.dtt.views.CoinAndBrushLabel;

import java.util.List;

import org.joda.time.DateTime;

public class ProfileViewController extends BaseActivity implements CoverFlowDataAdapter, CoverFlow.Listener {

	private static final String CLASSNAME = "ProfileViewController";

	private AlertDialog dialog;
	private CoinAndBrushLabel brushlabel;

	private boolean isNewProfile;
	/**
	 * Set by the refresh button and read only when saving in edit mode, where it decides whether
	 * the brush birth date becomes now.
	 */
	private boolean refreshedButtonPressed;
	/**
	 * Starts from the profile's stored index, so saving without moving the cover flow keeps the
	 * current character.
	 */
	private int selectedCharacterIndex;
	/**
	 * Stays null in edit mode; onSelectionDoubleClicked relies on that to skip the name check
	 * there.
	 */
	private Button saveButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setRefreshedButtonPressed(false);
		DMProfile profile; 
		
		// The launching intent must carry an extras bundle. A missing "NewProfile" key reads as
		// false, which means edit mode.
		isNewProfile=getIntent().getExtras().getBoolean("NewProfile");
		if (isNewProfile) {
			setContentView(R.layout.activity_profile_new);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);// show keyboard
			

			//Handle new Profile being created
			profile = DMProfileDAO.getInstance().createDMProfile();

			// Save starts disabled and is enabled by the watcher below only once a name is typed.
			saveButton = (Button)findViewById(R.id.save_button);
			saveButton.setEnabled(false);
			EditText name=(EditText) findViewById(R.id.nameTextField);
			name.addTextChangedListener(new TextWatcher(){
				@Override	
				public void afterTextChanged(Editable s) {
					String text=s.toString().trim();
					if(text.matches(" ")){
						s.clear();
						return;
					}
					if(text.matches("[a-zA-Z]")){
						saveButton.setEnabled(true);					
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// Enables save only while the trimmed text is non-empty. For example, "  " trims
				// to "" and disables it, while " Al" enables it.
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String text=s.toString().trim();
					boolean isEnabled= text!=null && !text.equals("");
					saveButton.setEnabled(isEnabled);					
				}
			});

		} else {

			setContentView(R.layout.activity_profile_edit);
			makeHitAreaBigger(R.id.refreshButton,50,50,50,50);
			profile = DMProfileDAO.getInstance().getCurrentUser();
			//Handle game for current profile

			TextView nameTextLabel = (TextView) findViewById(R.id.profile_name_label);
			nameTextLabel.setText(profile.getUserName());
		}
		selectedCharacterIndex = profile.getCharacterIdx();

		brushlabel = (CoinAndBrushLabel) findViewById(R.id.coinAndBrushLabel);
		brushlabel.setTextForBrushAge(profile);

		Button buttonView = (Button) findViewById(R.id.brush_timer_button);
		int seconds = profile.getBrushDurationSeconds();
		// saveButtonPressed reads this tag back as an Integer, so whatever seconds sit in the tag
		// at save time are what get stored.
		buttonView.setTag(seconds);
		buttonView.setText(BrushTimerPopUp.textForSeconds(seconds));
		
		CoverFlow coverFlow = (CoverFlow)findViewById(R.id.coverFlow);
		// The data adapter must be set before refresh so the flow can ask for the character count
		// and bitmaps.
		coverFlow.setDataAdapter(this);		
		coverFlow.refresh();
		coverFlow.setListener(this);		
		coverFlow.setSelectedCover(profile.getCharacterIdx(), false);
	}


	@Override
	public void onPause() {
		onAppSleep();
		super.onPause();
	}

	@Override
	public void onStop() {
		cleanup();
		super.onStop();
	}

	
	@Override
	public void onResume(){
		setBackground("bg_blue");
		onAppAwake();
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_profile, menu);
		return true;
	}

	public void deleteButtonPressed(View view){
		buildAndShowProfileDeletePopupView();
	}

	public void refreshButtonPressed(View view){

		// Only marks the flag and resets the label. The stored birth date changes when save runs,
		// and cancel leaves it untouched.
		refreshedButtonPressed = true;
		brushlabel.resetBrushAge();
	}

	public void cancelButtonPressed(View view){

		// In new mode the profile created on entry is deleted. With none left, the main screen
		// opens with CLEAR_TOP; otherwise the last profile in the list becomes current. Both modes
		// then go back.
		if(isNewProfile){
			DMProfile profile = DMProfileDAO.getInstance().getCurrentUser();
			DMProfileDAO.getInstance().deleteCurrentDMProfile(profile);
			
			if(DMProfileDAO.getInstance().getAllProfiles().size()==0){
				Intent intent = new Intent(this, MainViewController.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				List<DMProfile>profileArray = DMProfileDAO.getInstance().getAllProfiles();
				DMProfile nextProfile=profileArray.get(profileArray.size()-1);
				DMProfileDAO.getInstance().setCurrentUser(nextProfile);
			}
		}
		this.onBackPressed();
	}

	/*
	 * when the brush timer button is pressed, this pops up a view to change the brush timer
	 */
	public void brushTimerButtonPressed(View view) {
		Button button = (Button) findViewById(R.id.brush_timer_button);
		BrushTimerPopUp popup = new BrushTimerPopUp(this, button);
		popup.show();
		
	}
	
	/**
	 * In new mode the trimmed name is checked against existing profiles only when at least one
	 * exists. A match shows a toast and returns without saving anything. In edit mode the brush
	 * birth date resets only if refresh was pressed. Both modes then store the character index and
	 * timer seconds and write the profile once more before leaving.
	 */
	public void saveButtonPressed(View view) {
		DMProfile profile = DMProfileDAO.getInstance().getCurrentUser();

		//Create new profile
		if(isNewProfile){

			EditText nameTextField = (EditText) findViewById(R.id.nameTextField);
			int profileCount=DMProfileDAO.getInstance().getAllProfiles().size();

			//don't allow a name that is already used
			if (profileCount>0){
				DMProfile retrievedProfile = DMProfileDAO.getInstance().getProfileByName(nameTextField.getText().toString().trim());
				if (retrievedProfile != null) {
					Toast toast = Toast.makeText(getApplicationContext(), "Name is already used.", Toast.LENGTH_SHORT);
					toast.show();
					return ;
				}

				//Update profile for new profile
				profile.setUserName(nameTextField.getText().toString().trim());
				DMProfileDAO.getInstance().updateDB(profile);

			}else{
				profile.setUserName(nameTextField.getText().toString().trim());
				DMProfileDAO.getInstance().updateDB(profile);
			}

			//Editing an existing profile
		}else{
			if(refreshedButtonPressed){
				profile.setBrushBirthDate(new DateTime());	
			}
		}

		profile.setCharacterIdx(selectedCharacterIndex);
		
		Button brushTimerButton = (Button)findViewById(R.id.brush_timer_button);		
		// The cast relies on onCreate having put an Integer seconds value in this tag.
		Integer brushTimerSeconds = (Integer)brushTimerButton.getTag();
		profile.setBrushDurationSeconds(brushTimerSeconds);
		
		DMProfileDAO.getInstance().updateDB(profile);
		this.onBackPressed();
	}

	public boolean isRefreshedButtonPressed() {
		return refreshedButtonPressed;
	}

	public void setRefreshedButtonPressed(boolean refreshedButtonPressed) {
		this.refreshedButtonPressed = refreshedButtonPressed;
	}

	/**
	 * Yes deletes the current profile and its promo activity, then reads the remaining profiles.
	 * With one or more left, the last becomes current and the screen closes. With none, the main
	 * screen opens with CLEAR_TOP.
	 */
	public void buildAndShowProfileDeletePopupView() {
		
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
		dialogbuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				DMProfile currentProfile = DMProfileDAO.getInstance().getCurrentUser();

				DMProfileDAO.getInstance().deleteCurrentDMProfile(currentProfile);
				DMPromoActivityDAO.getInstance().deleteProfilePromoActivity(currentProfile);
				
				List <DMProfile> profileObjArray = DMProfileDAO.getInstance().getAllProfiles();

				if (profileObjArray.size()==0) {
					Intent intent = new Intent(ProfileViewController.this, MainViewController.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
				}else if(profileObjArray.size()>0){
					DMProfile nextProfile=profileObjArray.get(profileObjArray.size()-1);
					DMProfileDAO.getInstance().setCurrentUser(nextProfile);
					ProfileViewController.this.onBackPressed();
				}
			}
		});

		dialogbuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogbuilder.setMessage("Are you sure you want delete your character?");
		dialog = dialogbuilder.create();
		dialog.show();
	}


	@Override
	public int getCoverFlowCount() {
		// Indexes here and in loadCoverFlowBitmap refer to the same DataManager character list;
		// its positions are the values stored by setCharacterIdx.
		return DataManager.getInstance().getCharacters().size();
	}


	@Override
	public Bitmap loadCoverFlowBitmap(int index, boolean selected) {
		
		DttCharacter character = DataManager.getInstance().getCharacters().get(index);
		// The selected cover shows the character's selected image, and every other cover shows its
		// good-health image.
		if(selected){
			return character.getSelectedImage();
			
		}else{
			return character.getGoodHealthImage();
		}
	}


	@Override
	public void onSelectionChanged(CoverFlow coverFlow, int newIndex) {
		// Only updates the local index; nothing is persisted until saveButtonPressed runs.
		selectedCharacterIndex = newIndex;	
	}


	@Override
	public void onSelectionDoubleClicked(CoverFlow coverFlow, int index) {
		// A double click acts as save. In new mode it does nothing while save is disabled, for
		// example with an empty name. In edit mode saveButton is null, so it always saves.
		if ((saveButton != null) && (!saveButton.isEnabled())) {
			return;
		}
		
		saveButtonPressed(null);
	}


	@Override
	public void onSelectionChanging(CoverFlow coverFlow, int newIndex) {
		
	}
}
