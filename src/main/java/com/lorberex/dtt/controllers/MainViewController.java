/*
 * Runs the app's main screen: on creation it calls DMProfile.checkAllProfilesForStats, hides the
 * promo banner and makes the privacy link tappable. Button handlers open daily tips, character
 * selection or how-to-play. The lifecycle methods call BaseActivity's onAppSleep when paused and
 * cleanup when stopped, and set the blue background on each resume.
 */
package com.lorberex.dtt.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.views.DailyTipsDialog;

public class MainViewController extends BaseActivity {
	
	//class constants
	private static final String CLASSNAME = "MainViewController";
	protected static final String UCD_MOBILE_PACKAGE_NAME="com.lorberex.dmw";
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.activity_main);
		setBanner();        
        setPrivacyPolicyLink();

        // call the static method on DMProfile to check all profiles for stats
        DMProfile.checkAllProfilesForStats();
    }


    private void setBanner() {
    	//The promo banner is hidden.
    	this.findViewById(R.id.promobanner).setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        onAppSleep();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The background is set on every resume, before the superclass resume runs.
        setBackground("bg_blue");
        super.onResume();
    }

    @Override
    public void onStop() {
        // cleanup runs whenever the screen is fully hidden, including when another screen is
        // opened from here.
        cleanup();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_view_controller, menu);
        return true;
    }


    public void dailyTipsTapped(View view) {

    	DailyTipsDialog modal = new DailyTipsDialog(this);
        modal.show();

    }

    @Override
    public void onLowMemory() {
        Log.w(CLASSNAME, "MainViewController.low memory!");
    }
    
    public void getStartedTapped(View view) {
    	Intent intent = new Intent(this, CharacterSelectionViewController.class);
	 	startActivity(intent);
        // With no profiles saved yet, the opening of character selection is not animated.
        if (DMProfileDAO.getInstance().getAllProfiles().size() == 0 ) {
        	this.overridePendingTransition(R.anim.none, R.anim.none);
        }
    }

    public void howToPlayTapped(View view) {
    	Intent intent = new Intent(this, HowToPlayViewController.class);
         // CLEAR_TOP closes any screens above an existing how-to-play screen in the stack and
         // brings it forward.
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.addCategory(Intent.CATEGORY_HOME);
	 	startActivity(intent);
    }

    
    private void setPrivacyPolicyLink() {
    	TextView v = (TextView)findViewById(R.id.privacy_link);
    	// LinkMovementMethod makes links inside the text view tappable.
    	v.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void banner(Context context, PackageManager pm) {
    }

    public void promoBanner(View view){
    }

}
