/*
 * Heart image on the home screen. In non-production builds, a long press opens a hidden dialog
 * that shows build and profile state and offers buttons that trigger award videos. The constructor
 * builds that dialog once, treating the hosting context as a HomeViewController, and wires each
 * award button to dismiss the dialog and ask the controller to play one consecutive-brushing
 * award. Touch events go only to the gesture detector, which calls displayBuildInfo on a long
 * press.
 */
package com.lorberex.dtt.views;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.controllers.HomeViewController;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.util.DttApplication;
import com.lorberex.dtt.util.ImageManager;

/**
 * Custom view used in the Game's Main Screen for displaying the Heart Image.
 * Also overrides onTouchEvent to display full game build info.
 * 
 *
 */
public class HomeHeartView extends ImageView{
	private static final String CLASSNAME="HomeHeartView";
	/**
	 * Recognizes the long press and is created once, in the constructor.
	 */
	final GestureDetector gestureDetector;
	private Dialog awardsDialog;
	/**
	 * The award buttons use the local controller cast from the context in the constructor, not
	 * this field.
	 */
	public HomeViewController homeViewController=null;
	
	public HomeHeartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Display full game build info during debugging.
            	displayBuildInfo();
            }
        });
		
		// Display the hidden Award list to simulate game actions
		final HomeViewController homeViewController = (HomeViewController) context;
		// The cast requires the hosting context to be a HomeViewController; any other context
		// throws ClassCastException. The dialog is built and wired once here and reused on every
		// long press.
		awardsDialog = new Dialog(homeViewController);
		awardsDialog.setContentView(homeViewController.getLayoutInflater().inflate(
				R.layout.dialog_cheat_award, null));
		Button dlgCheatButton = (Button)awardsDialog.findViewById(R.id.cheatBackButton);
		dlgCheatButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				awardsDialog.dismiss();
			}
		});
		// Button for Consecutive Brushing Treasure Award
		final Button payoff1Button = (Button)awardsDialog.findViewById(R.id.payoff1Button);
		// Each of the three award buttons follows the same order: dismiss the dialog first, then
		// hand one award type to the controller to play its video.
		payoff1Button.setOnClickListener (new OnClickListener() {			
			@Override
			public void onClick(View v) {
				awardsDialog.dismiss();
				// HomeViewController method
				homeViewController.playAwardVideo(DMProfile.ConsecutiveBrushAward.ConsecutiveBrushTreasureAward);
			}
		});
		// Button for Consecutive Brushing SuperSmile Award
		final Button payoff2Button = (Button)awardsDialog.findViewById(R.id.payoff2Button);
		payoff2Button.setOnClickListener (new OnClickListener() {			
			@Override
			public void onClick(View v) {
				awardsDialog.dismiss();
				// HomeViewController method
				homeViewController.playAwardVideo(DMProfile.ConsecutiveBrushAward.ConsecutiveBrushSuperSmileAward);
			}
		});

		// Button for Consecutive Brushing  Healthy Friend Award
		final Button payoff3Button = (Button)awardsDialog.findViewById(R.id.payoff3Button);
		payoff3Button.setOnClickListener (new OnClickListener() {			
			@Override
			public void onClick(View v) {
				awardsDialog.dismiss();
				// HomeViewController method
				homeViewController.playAwardVideo(DMProfile.ConsecutiveBrushAward.ConsecutiveBrushAwardHealthyFriend);
			}
		});
    }

	@Override 
	public boolean onTouchEvent(MotionEvent evt) 
	{
	    // Returns the detector's result, and the ImageView's own touch handling is never called.
	    return gestureDetector.onTouchEvent(evt);
	}
	
	private void displayBuildInfo() {
		// In production builds a long press does nothing.
		if (!DttApplication.isProduction()) {
			DMProfile cheatCurrentUser =  DMProfileDAO.getInstance().getCurrentUser();
			int availableHeapKb = ImageManager.getInstance().availableHeapKb(), 
					usedHeapKb = ImageManager.getInstance().usedHeapKb();
			// The heap figures are read before the text is built, and the version part is a fixed
			// literal.
			String versionStr = "Version: 1.0.5" +
								"\nCurrent Game Level: " + cheatCurrentUser.getGameLevel().intValue() +
								"\nCurrent Health: " + cheatCurrentUser.getHealth().intValue() +
								"\nDays w/o brushing: " + cheatCurrentUser.daysWithoutBrushing() +
								"\nDays w/o feeding: " + cheatCurrentUser.daysWithoutFeeding() +
								"\nConsecutive Award Days: " + cheatCurrentUser.getNumberOfConsecutiveDaysBrushed().intValue() + 
								"\nAvailable Heap (KB): " + availableHeapKb +
								"\nUsed Heap (KB): " + usedHeapKb;
			((TextView)awardsDialog.findViewById(R.id.buildVersionInfoTextView)).setText(versionStr);
			// The text is set before showing, so the dialog always opens with the values current
			// at this press.
			awardsDialog.show();
		}
	}
}
