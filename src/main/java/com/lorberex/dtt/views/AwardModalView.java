package com.lorberex.dtt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.util.AwardDialogDismissDelegate;

/**
 * Custom dialog that announces an award and lets the user watch its video.
 * 
 *
 */
public class AwardModalView extends Dialog{


	/**
	 * Both fields stay null until registerDelegate is called, and the button handler uses them, so
	 * registerDelegate must run before the user can tap "View Award".
	 */
	private DMProfile.ConsecutiveBrushAward awardType;
	private AwardDialogDismissDelegate dismissDelegate=null;
	
	/**
	 * A custom dialog with singular back button
	 * 
	 * @param context Context of the current activity
	 * @param my_image id index of the image to display for the dialog
	 * @param title title to display for the dialog
	 * @param message text to display for the dialog
	 */
	public AwardModalView(Context context, int my_image, String title, String message) {
		super(context, R.style.ThemeWithBlackCorns);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_basic);

		ImageView iv = (ImageView) findViewById(R.id.imageViewForView);
		iv.setImageResource(my_image);

		TextView tv = (TextView) findViewById(R.id.titleForView);
		tv.setText(title);			

		tv = (TextView) findViewById(R.id.messageForView);
		tv.setText(message);

		Button b=(Button)findViewById(R.id.back_button);
		b.setBackgroundResource(R.drawable.btn_main_continue);
		b.setText("View Award");

		final Dialog dlg=this;

		// The dialog is dismissed first, then the registered delegate is asked to play the video
		// for the stored award type.
		b.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();	
				dismissDelegate.playAwardVideo(awardType);
			}
		});		
		
	}
	
	/**
	 * Use this call to register the delegate override method
	 * @param delegate Pass in an instance of the AwardDialogDismissDelegate and the
	 * award type to watch the award video
	 */
	public void registerDelegate(AwardDialogDismissDelegate delegate, DMProfile.ConsecutiveBrushAward type) {
		// Calling this again replaces the earlier delegate and award type.
		awardType = type;
		dismissDelegate = delegate;		
	}	

}
