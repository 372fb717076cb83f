/*
 * A dialog that reports the current profile's teeth: its teeth image and how many days it has gone
 * without brushing and without feeding. The profile is read once, when the dialog is built, so the
 * text does not change while the dialog stays open. The back button and any other dismissal run
 * the dismiss listener, which hands control back to HomeViewController through
 * teethStatusDialogDismissed. In HomeTest that call starts the brushing screen.
 */
package com.lorberex.dtt.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.controllers.HomeViewController;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;

/**
 * Shows the current profile's teeth and its days without brushing and feeding. Closing it leads
 * the home screen on to brushing.
 */
public class TeethStatusModalView extends Dialog {

	public TeethStatusModalView(final HomeViewController homeViewController) {
		super(homeViewController, R.style.ThemeWithBlackCorns);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_basic);

		// The two day counts fill the placeholders of teeth_status_message in order. In HomeTest a
		// profile created two days ago reads "Days without brushing: 2\nDays without feeding: 2".
		DMProfile profile = DMProfileDAO.getInstance().getCurrentUser();
		((ImageView) findViewById(R.id.imageViewForView)).setImageBitmap(profile.getImageForTeethStatus());
		((TextView) findViewById(R.id.titleForView)).setText(R.string.teeth_status_title);
		((TextView) findViewById(R.id.messageForView)).setText(getContext().getString(R.string.teeth_status_message,
				profile.daysWithoutBrushingString(), profile.daysWithoutFeedingString()));

		// Inside the anonymous listener this refers to the listener, so the dialog is captured
		// here.
		final Dialog dlg = this;
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// The callback sits on dismissal rather than on the button, so closing the dialog in any
		// way reaches the controller.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				homeViewController.teethStatusDialogDismissed();
			}
		});
	}
}
