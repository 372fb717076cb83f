/*
 * Shows a dialog with no title bar that fills the basic dialog layout's image, title and message
 * from the constructor arguments. The back button dismisses it.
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

public class ScoreViewControllerPopups extends Dialog {

	public ScoreViewControllerPopups(Context context, int imageResId, String title, String message) {
		super(context, R.style.ThemeWithBlackCorns);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_basic);
		((ImageView)findViewById(R.id.imageViewForView)).setImageResource(imageResId);
		((TextView)findViewById(R.id.titleForView)).setText(title);
		TextView msgTxt = (TextView)findViewById(R.id.messageForView);
		msgTxt.setText(message);
		// The single-argument setTextSize uses scaled pixels, so 13 follows the user's font size
		// setting.
		msgTxt.setTextSize(13);
		final ScoreViewControllerPopups dlg = this;
		Button dismiss = (Button) findViewById(R.id.back_button);
		dismiss.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}
}
