/*
 * Shows the how-to-play screen; the back button takes the normal back path and the play button
 * opens character selection.
 */
package com.lorberex.dtt.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfileDAO;

public class HowToPlayViewController extends BaseActivity {

    private static final String CLASSNAME = "HowToPlayViewController";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);
    }

    public void backButtonPressed(View view) {
        // Gives the on-screen button the same behavior as the system back key.
        onBackPressed();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    public void playButtonPressed(View view) {
        Intent intent = new Intent(this, CharacterSelectionViewController.class);
        startActivity(intent);
        // With no profiles saved yet, character selection opens with no transition animation.
        if (DMProfileDAO.getInstance().getAllProfiles().size() == 0) {
            overridePendingTransition(R.anim.none, R.anim.none);
        }
    }
}
