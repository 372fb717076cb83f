/*
 * Asks the user whether they have replaced their toothbrush. Continuing just closes the dialog.
 * Confirming a change stamps the current user's brush start date with the current time, writes the
 * profile back through the DAO, and then closes.
 */
package com.lorberex.dtt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfileDAO;

import org.joda.time.DateTime;

public class ChangeToothBrushModal extends Dialog{
	private static final String CLASSNAME="ChangeToothBrushModal";
	
	public ChangeToothBrushModal(Context context) {
		super(context, R.style.ThemeWithBlackCorns);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_change_toothbrush);

		final Dialog dlg=this;
		
		Button continueButton = (Button) findViewById(R.id.continueButton);
		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();	
			}
		});
				
		Button changeToothbrushButton = (Button)findViewById(R.id.changeToothbrushButton);		
		changeToothbrushButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Save DMProfile with new toothbrush date
				DMProfileDAO.getInstance().getCurrentUser().setBrushBirthDate(new DateTime());
				// The date above is set only on the in-memory profile, and this call persists it,
				// so the set must come before the update.
				DMProfileDAO.getInstance().updateDB(DMProfileDAO.getInstance().getCurrentUser());
				dlg.dismiss();
			}
		});
		
				
	}	

}
