/*
 * Lists every profile from DMProfileDAO in a CoverFlow, acting as its data adapter and listener,
 * and shows the chosen profile's heart fill, coins and name in the labels around it. Scrolling or
 * settling the cover flow writes the index back as the DAO's current user, so cover positions must
 * match the order of getAllProfiles. onResume rereads the current user and selects its cover
 * again. With no profiles, creation opens the profile screen in new-profile mode, and regaining
 * focus with still none backs out of this screen.
 */
package com.lorberex.dtt.controllers;

import java.util.List;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorberex.android.widget.coverflow.CoverFlow;
import com.lorberex.android.widget.coverflow.CoverFlowDataAdapter;
import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.DttCharacter;
import com.lorberex.dtt.views.CoinAndBrushLabel;
import com.lorberex.dtt.views.HeartViewContents;

public class CharacterSelectionViewController extends BaseActivity 
	implements CoverFlowDataAdapter, CoverFlow.Listener {

	private static final String CLASSNAME = "CharacterSelectionViewController";
	private CoverFlow coverflow_;
	private CoinAndBrushLabel coinlabel;
	private HeartViewContents heartFill;
	private boolean activityIsVisible;
	
	/**
	 * Queries the DAO on each call, so profiles added on another screen are counted.
	 */
	boolean zeroProfiles() {
		List<DMProfile> profiles = DMProfileDAO.getInstance().getAllProfiles();
		return profiles.size() == 0;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_selection);
        
        makeHitAreaBigger(R.id.trophyImage, 50, 50, 50, 50);
        
        // The profile screen is started on top, but setup below still runs, so the cover flow is
        // wired even while empty.
        if(this.zeroProfiles()) {
        	Intent intent = new Intent(this, ProfileViewController.class);
    		intent.putExtra("NewProfile", true);
    		this.startActivity(intent);
        }
        
        coverflow_ = (CoverFlow) this.findViewById(R.id.coverFlow);
        coverflow_.setDataAdapter(this);
        coverflow_.setListener(this);
    }
    
    @Override
	public void onStop() {
    	this.cleanup();
		super.onStop();
	}

	@Override
	public void onPause() {
		// Selection callbacks check this flag, so cover flow events that arrive while paused do
		// not change the current user.
		activityIsVisible = false;
		onAppSleep();
		super.onPause();
	}

	@Override
	public void onResume() {
		activityIsVisible = true;
		onAppAwake();
		this.setBackground(R.drawable.blue_gradient_background);
		CoverFlow coverFlow = (CoverFlow) this.findViewById(R.id.coverFlow);
		this.updateViewFromCurrentProfile();
		coverFlow.refresh();
		
		// The index lookup runs only when profiles exist, and a negative index (user not found)
		// leaves the cover selection as it is.
		if(DMProfileDAO.getInstance().getAllProfiles().size() > 0) {
			DMProfile currentUser = DMProfileDAO.getInstance().getCurrentUser();
			int index = DMProfileDAO.getInstance().getIndexOfProfile(currentUser);
			if(index >= 0){
				coverFlow.setSelectedCover(index, false);
			}
		}
		
		super.onResume();
	}

    @Override
	public int getCoverFlowCount() {
    	List<DMProfile> profileArray = DMProfileDAO.getInstance().getAllProfiles();
		return profileArray.size();
	}

	@Override
	public Bitmap loadCoverFlowBitmap(int index, boolean selected) {
		// The index is a position in getAllProfiles, the same list getCoverFlowCount measures.
		DMProfile character = DMProfileDAO.getInstance().getAllProfiles().get(index);
		DttCharacter dttCharacter = character.getCharacter();
		if (selected) {
			return dttCharacter.getSelectedImage();
		} else {
			return dttCharacter.getGoodHealthImage();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			// Focus comes back when the profile screen closes, so if the user created no profile
			// this screen backs out instead of showing an empty cover flow.
			if(zeroProfiles()) {
				this.onBackPressed();
			}
		}
	}

	public void addAFriendButtonPressed(View view) {
		Intent intent = new Intent(this, ProfileViewController.class);
		intent.putExtra("NewProfile", true);
		this.startActivity(intent);
	}
	
	public void trophyButtonPressed(View view) {
		this.startActivity(new Intent(this, ScoreViewController.class));
	}
	
	public void changeButtonPressed(View view) {
		Intent intent = new Intent(this, ProfileViewController.class);
		intent.putExtra("NewProfile", false);
		this.startActivity(intent);
	}
	
	public void chooseButtonPressed(View view) {
		this.startActivity(new Intent(this, HomeViewController.class));
	}

	/**
	 * Returns without touching the labels when there is no current user; otherwise the view fields
	 * are looked up again on every call.
	 */
	private void updateViewFromCurrentProfile() {
		DMProfile currentUser = DMProfileDAO.getInstance().getCurrentUser();
		if (currentUser == null) {
			return;
		}

		heartFill = (HeartViewContents) findViewById(R.id.hearFillView);
		heartFill.setPercentFillFromCurrentUser();

		coinlabel = (CoinAndBrushLabel) findViewById(R.id.coinAndBrushLabelForCharacterSelection);
		coinlabel.setTextForCoins(currentUser);
		

		TextView charTV = (TextView) findViewById(R.id.charNameTextView);
		charTV.setText(currentUser.getUserName());
	}

	@Override
	public void onSelectionChanged(CoverFlow coverFlow, int index) {
		if (!activityIsVisible) {
			return;
		}
		
		// Both the changing and changed callbacks set the current user, so the labels follow the
		// cover even in the middle of a scroll.
		DMProfileDAO.getInstance().setCurrentUser(index);
		this.updateViewFromCurrentProfile();

	}

	@Override
	public void onSelectionChanging(CoverFlow coverFlow, int index) {
		if (!activityIsVisible) {
			return;
		}
		
		DMProfileDAO.getInstance().setCurrentUser(index);
		this.updateViewFromCurrentProfile();
	}

	@Override
	public void onSelectionDoubleClicked(CoverFlow coverFlow, int index) {
		if (!activityIsVisible) {
			return;
		}
		
		// A double tap acts like the choose button; the null view is fine because
		// chooseButtonPressed ignores its argument.
		this.chooseButtonPressed(null);
	}
}
