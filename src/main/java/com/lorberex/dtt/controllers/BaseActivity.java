/*
 * Base activity that gives screens helpers to set a layout's background from the current profile's
 * character, from an image name or from a resource, to widen a view's touch area, and to detect a
 * return after a long absence. onAppSleep stores the pause time under timePaused in the myPrefs
 * preferences, and onAppAwake reads it back and sends the user to MainViewController when more
 * than five minutes have passed, so the two are meant to be paired in onPause and onResume. The
 * name and resource background helpers expect a blackbarView whose first child is a
 * RelativeLayout.
 */
package com.lorberex.dtt.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.DttCharacter;
import com.lorberex.dtt.util.DttApplication;
import com.lorberex.dtt.util.ImageManager;

import org.joda.time.DateTime;

public class BaseActivity extends Activity {
	private static final String CLASSNAME = "BaseActivity";

	/**
	 * viewId must name a RelativeLayout; with no character, only an error is logged and the
	 * background stays as it was.
	 */
	protected void setBackgroundForCurrentProfile(int viewId) {
		RelativeLayout layout = (RelativeLayout) findViewById(viewId);
		DMProfileDAO dao = DMProfileDAO.getInstance();
		DMProfile profile = dao.getCurrentUser();
		DttCharacter character = profile.getCharacter();
		if (character != null) {
			layout.setBackgroundDrawable(new BitmapDrawable(
					DttApplication.getContext().getResources(),
					character.getBackgroundImage()));
		} else {
			Log.e(CLASSNAME,
					"Character not found (unable to set background)");
		}
	}

	private View getRootView() {
		return findViewById(R.id.blackbarView);
	}

	/**
	 * The cast fails if blackbarView is missing or its first child is not a RelativeLayout, so
	 * every layout using these helpers must follow that shape.
	 */
	private RelativeLayout getTopLevelLayout() {
		ViewGroup blackbarView = (ViewGroup) getRootView();
		RelativeLayout layout = (RelativeLayout) blackbarView.getChildAt(0);

		return layout;
	}

	protected void setBackground(final String imageName) {
		RelativeLayout layout = getTopLevelLayout();
		Bitmap bm = ImageManager.getInstance().getImageByName(imageName, true);
		layout.setBackground(new BitmapDrawable(getResources(), bm));
	}

	protected void setBackground(final int resId) {
		RelativeLayout layout = getTopLevelLayout();
		layout.setBackgroundResource(resId);
	}

	/**
	 * Drops the top-level layout's background so the layout no longer holds the drawable.
	 */
	protected void cleanup() {
		RelativeLayout layout = getTopLevelLayout();
		layout.setBackground(null);

	}

	/**
	 * Posted on the parent so it runs after layout, when getHitRect reports real bounds; margins
	 * are in pixels, and a hit rect from 100 to 200 widened by 100 left and 50 right becomes 0 to
	 * 250. A parent holds only one TouchDelegate, so a later call on a sibling replaces this one.
	 */
	protected void makeHitAreaBigger(final int viewId, final int leftMargin,
			final int rightMargin, final int topMargin, final int bottomMargin) {
		final View viewToIncrease = findViewById(viewId);
		final View parent = (View) viewToIncrease.getParent();
		parent.post(new Runnable() {

			@Override
			public void run() {
				Rect rect = new Rect();
				viewToIncrease.getHitRect(rect);

				rect.left -= leftMargin;
				rect.top -= topMargin;
				rect.right += rightMargin;
				rect.bottom += bottomMargin;
				parent.setTouchDelegate(new TouchDelegate(rect, viewToIncrease));
			}
		});
	}

	public static void onAppSleep() {
	    Context myAppContext = DttApplication.getContext();
	    SharedPreferences myPrefs = myAppContext
	            .getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = myPrefs.edit();
	    editor.putLong("timePaused", new DateTime().getMillis());
	    editor.commit();
	}

	/**
	 * Clears this activity's own preferences from getPreferences, which are a different store from
	 * the myPrefs file used for the pause time.
	 */
	public void clearSharedPreferences() {
		BaseActivity.this.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
	}

	/*
	 * Call this in onResume()
	 */
	public void onAppAwake() {
	    Context myAppContext = DttApplication.getContext();
	    SharedPreferences myPrefs = myAppContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = myPrefs.edit();
	
	    if (myPrefs != null) {
	        // With no stored pause time the default is now, so a first resume never redirects.
	        DateTime dateTimeRightBeforeSleep = new DateTime(myPrefs.getLong("timePaused", new DateTime().getMillis()));
	        DateTime referenceDate = new DateTime().minusMinutes(5); //if our dateTimeRightBeforeSleep comes before this date, we want to
	
	        //immediately send the user over to main.
	        if (dateTimeRightBeforeSleep.compareTo(referenceDate) == -1) {
	            // Both branches clear all of myPrefs, including timePaused; a view paused six
	            // minutes ago falls before the reference time and is sent to the main screen.
	            editor.clear();
	            Intent intent = new Intent(this, MainViewController.class);
	
	            // this is how to clear tasks
	                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    // With CLEAR_TOP, an existing MainViewController in the task has the
	                    // activities above it removed.
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	                    startActivity(intent);
	            } else {
	            editor.clear();
	        }
	        editor.commit();
	    }
	}
}
