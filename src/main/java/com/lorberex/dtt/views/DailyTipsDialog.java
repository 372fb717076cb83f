/*
 * Reuses the basic dialog layout to show a fixed tip image and title, plus one oral care tip
 * picked at random from the data manager's list. A back button closes the dialog. The tip is
 * chosen once, when the dialog is built, so each new dialog may show a different one.
 */
package com.lorberex.dtt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.manager.DataManager;
import com.lorberex.dtt.model.DailyTip;

import java.util.List;
import java.util.Random;

/**
 * Custom dialog that is used in the Daily Tips Screen to display oral care tip.
 * 
 */
public class DailyTipsDialog extends Dialog{

	public DailyTipsDialog (Context context) {
		super(context, R.style.ThemeWithBlackCorns);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_basic);

		ImageView iv = (ImageView) findViewById(R.id.imageViewForView);
		iv.setImageResource(R.drawable.img_daily_tips_lips);

		TextView tv = (TextView) findViewById(R.id.titleForView);
		tv.setText(R.string.daily_tips_title);
		

		tv = (TextView) findViewById(R.id.messageForView);
		tv.setText(getRandomDailyTip());

		Button b=(Button)findViewById(R.id.back_button);
		b.setText(context.getString(R.string.back));

		final Dialog dlg=this;

		b.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();	
			}
		});

	}
	
	private String getRandomDailyTip() {
		List<DailyTip> listOfDailyTips = DataManager.getInstance().getDailyTips();

		// nextInt(size) returns an index from 0 to size-1, so every tip is equally likely. An
		// empty list makes nextInt throw IllegalArgumentException.
		return listOfDailyTips.get((new Random()).nextInt(listOfDailyTips.size())).getDailyTip();
	}

}
