/*
 * Shows a full-screen translucent list of brushing durations and writes the chosen one back onto a
 * button the caller supplies. The label goes into the button's text and the duration in seconds
 * into its tag, then the dialog closes. textForSeconds maps a stored seconds value back to the
 * matching label.
 */
package com.lorberex.dtt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lorberex.dtt.R;

public class BrushTimerPopUp extends Dialog {

	private static final int SECS_PER_SELECTION = 60;
	
	private static String[] values = new String[] {
		"1 Minute", "2 Minutes"};
	

	/**
	 * Only exactly 60 maps to the first label; any other value, such as 0 or 180, yields "2
	 * Minutes".
	 */
	public static  String textForSeconds(int numSeconds) {
		if (numSeconds==SECS_PER_SELECTION) return values[0];
		else return values[1];
	}
	
	
	/**
	 * Turns a list position into seconds: index 0 gives 60 and index 1 gives 120.
	 */
	private static int secondsForIndex(int idx) {
		return (idx+1) * SECS_PER_SELECTION;
	}

	public BrushTimerPopUp(Context context, final Button button) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		setContentView(R.layout.dialog_brush_timer_selector);					

		ListView lv = (ListView) this.findViewById(R.id.timeList);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, values);
		lv.setAdapter(adapter);

		final Dialog dlg=this;

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				button.setText(values[pos]);
				// The tag holds the seconds as an Integer next to the readable label, for example
				// 120 for position 1.
				button.setTag(secondsForIndex(pos));
				dlg.dismiss();
			}
		});
	}

}
