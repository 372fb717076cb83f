/*
 * Tests for creating, editing and deleting profiles, for choosing one in the cover flow on the
 * character selection screen, and for the awards screen. The profile screen opens through an
 * intent whose NewProfile extra picks create or edit mode. moveCoverFlow wraps setSelectedCover in
 * a down and up touch, as a finger drag would. Results are checked through DMProfileDAO, through
 * the next started activity and through toasts and dialogs.
 */
package com.lorberex.dtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberex.android.widget.coverflow.CoverFlow;
import com.lorberex.dtt.controllers.CharacterSelectionViewController;
import com.lorberex.dtt.controllers.HomeViewController;
import com.lorberex.dtt.controllers.MainViewController;
import com.lorberex.dtt.controllers.ProfileViewController;
import com.lorberex.dtt.controllers.ScoreViewController;
import com.lorberex.dtt.database.DBHelper;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.views.BrushTimerPopUp;
import com.lorberex.dtt.views.ScoreViewControllerPopups;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating, editing and choosing profiles, and the awards screen. */
public class ProfilesTest extends AppTest {

	private static ProfileViewController profileScreen(boolean isNew) {
		// NewProfile true opens an empty form for a new profile. False edits the current profile.
		Intent intent = new Intent().putExtra("NewProfile", isNew);
		return launch(ProfileViewController.class, intent).get();
	}

	/** Moves the cover flow as a finger does: down, the strip scrolls to the cover, up. */
	static void moveCoverFlow(Activity activity, int index) {
		CoverFlow flow = activity.findViewById(R.id.coverFlow);
		long now = SystemClock.uptimeMillis();
		flow.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The selection changes while the finger is down, and each idle(100) lets the flow settle.
		// The flow only treats the selection as a choice on the later ACTION_UP.
		flow.setSelectedCover(index, false);
		idle(100);
		flow.onTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(100);
	}

	@Test
	public void createAProfileWithCharacterAndBrushTimer() {
		ProfileViewController screen = profileScreen(true);
		Button save = screen.findViewById(R.id.save_button);
		EditText name = screen.findViewById(R.id.nameTextField);
		assertFalse(save.isEnabled());
		// The name is judged without its spaces, so a name of only blanks keeps save disabled.
		name.setText("   ");
		assertFalse("blank name", save.isEnabled());
		name.setText("Ann");
		assertTrue(save.isEnabled());

		moveCoverFlow(screen, 2);
		tap(screen, R.id.brush_timer_button);
		Dialog timer = ShadowDialog.getLatestDialog();
		assertTrue(timer instanceof BrushTimerPopUp);
		ListView times = timer.findViewById(R.id.timeList);
		// The first row of the timer list is 60 seconds, and the button then reads "1 Minute".
		times.performItemClick(times.getChildAt(0), 0, 0);
		assertEquals("1 Minute", ((Button) screen.findViewById(R.id.brush_timer_button)).getText().toString());

		tap(screen, R.id.save_button);
		assertTrue(screen.isFinishing());
		// Reopening the database shows that the profile reached storage and was not only held in
		// memory.
		DBHelper.getInstance().closeDB();
		DBHelper.getInstance().openDB();
		DMProfile saved = stored("Ann");
		assertEquals(2, saved.getCharacterIdx().intValue());
		assertEquals(60, saved.getBrushDurationSeconds().intValue());

		Activity selection = start(CharacterSelectionViewController.class);
		assertEquals("Ann", ((TextView) selection.findViewById(R.id.charNameTextView)).getText().toString());
	}

	@Test
	public void aNameAlreadyUsedIsRefused() {
		saveProfile("Ann", 0);
		ProfileViewController screen = profileScreen(true);
		((EditText) screen.findViewById(R.id.nameTextField)).setText("Ann ");
		tap(screen, R.id.save_button);

		assertEquals("Name is already used.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(1, DMProfileDAO.getInstance().getAllProfiles().size());
	}

	@Test
	public void cancellingTheOnlyNewProfileReturnsToTheStartScreen() {
		ProfileViewController screen = profileScreen(true);
		// With no profile saved, cancel goes back to the start screen.
		tapText(screen, "Cancel");
		assertEquals(MainViewController.class, nextStarted(screen));
		assertTrue(screen.isFinishing());
		assertEquals(0, DMProfileDAO.getInstance().getAllProfiles().size());
	}

	@Test
	public void editShowsTheProfileAndANewToothbrushResetsItsAge() {
		DMProfile profile = saveProfile("Ann", 0);
		profile.setBrushBirthDate(new DateTime().minusDays(12));
		DMProfileDAO.getInstance().updateDB(profile);

		ProfileViewController screen = profileScreen(false);
		TextView age = screen.findViewById(R.id.coinAndBrushLabel);
		assertEquals("Ann", ((TextView) screen.findViewById(R.id.profile_name_label)).getText().toString());
		// A brush bought 12 days ago reads "  1   2": each digit has leading spaces.
		assertEquals("  1   2", age.getText().toString());
		// The refresh button dates a new toothbrush to today. Save stores it, so the saved brush
		// age is 0.
		tap(screen, R.id.refreshButton);
		assertEquals("  0   0", age.getText().toString());
		moveCoverFlow(screen, 1);
		tap(screen, R.id.save_button);

		DMProfile saved = stored("Ann");
		assertEquals(0, saved.getBrushAgeInDays());
		assertEquals(1, saved.getCharacterIdx().intValue());
	}

	@Test
	public void deleteAsksAndTheLastProfileLeftBecomesCurrent() {
		saveProfile("Ann", 0);
		saveProfile("Bob", 1);
		// Ann is made current so the delete applies to her.
		DMProfileDAO.getInstance().setCurrentUser(stored("Ann"));

		ProfileViewController screen = profileScreen(false);
		tapText(screen, "Delete");
		// The negative answer keeps both profiles.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, DMProfileDAO.getInstance().getAllProfiles().size());

		tapText(screen, "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(stored("Ann"));
		// Only Bob remains after the delete, so he becomes the current user.
		assertEquals("Bob", DMProfileDAO.getInstance().getCurrentUser().getUserName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void deletingTheLastProfileOpensTheStartScreen() {
		saveProfile("Ann", 0);
		ProfileViewController screen = profileScreen(false);
		tapText(screen, "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DMProfileDAO.getInstance().getAllProfiles().size());
		// With no profile left, the app goes to the start screen.
		assertEquals(MainViewController.class, nextStarted(screen));
	}

	@Test
	public void movingTheCoverFlowMakesThatProfileCurrent() {
		saveProfile("Ann", 0);
		DMProfile bob = saveProfile("Bob", 1);
		bob.setCoins(47);
		bob.setHealth(50);
		DMProfileDAO.getInstance().updateDB(bob);
		DMProfileDAO.getInstance().setCurrentUser(stored("Ann"));

		Activity selection = start(CharacterSelectionViewController.class);
		moveCoverFlow(selection, 1);
		// The cover strip is the first child of the first child of the flow. Each cover is a group
		// whose first child is its image.
		ViewGroup covers = (ViewGroup) ((ViewGroup) ((CoverFlow) selection.findViewById(R.id.coverFlow)).getChildAt(0)).getChildAt(0);
		// Covers not selected show the good-health image, while the selected cover shows the
		// selected image.
		assertSame("left cover", stored("Ann").getCharacter().getGoodHealthImage(),
				HomeTest.shown(((ViewGroup) covers.getChildAt(0)).getChildAt(0)));
		assertSame(bob.getCharacter().getSelectedImage(), HomeTest.shown(((ViewGroup) covers.getChildAt(1)).getChildAt(0)));

		assertEquals("Bob", DMProfileDAO.getInstance().getCurrentUser().getUserName());
		assertEquals("Bob", ((TextView) selection.findViewById(R.id.charNameTextView)).getText().toString());
		// Bob's 47 coins read " 0 4 7".
		assertEquals(" 0 4 7", ((TextView) selection.findViewById(R.id.coinAndBrushLabelForCharacterSelection)).getText().toString());

		tap(selection, R.id.trophyImage);
		assertEquals(ScoreViewController.class, nextStarted(selection));
		tapText(selection, "Change");
		// Change opens the profile screen in edit mode, with NewProfile false.
		Intent change = shadowOf(selection).getNextStartedActivity();
		assertFalse(change.getBooleanExtra("NewProfile", true));
		tapText(selection, "Add a Friend");
		assertTrue(shadowOf(selection).getNextStartedActivity().getBooleanExtra("NewProfile", false));
		tapText(selection, "Choose");
		assertEquals(HomeViewController.class, nextStarted(selection));

		CoverFlow flow = selection.findViewById(R.id.coverFlow);
		long now = SystemClock.uptimeMillis();
		// Two down and up pairs 100 ms apart make a double tap, which chooses the profile just as
		// Choose does.
		for (long at : new long[] {now, now + 100}) {
			flow.onTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
			flow.onTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		assertEquals("double tap chooses", HomeViewController.class, nextStarted(selection));
	}

	@Test
	public void awardsShowTheCurrentProfilesCountsAndExplainEachRow() {
		DMProfile profile = saveProfile("Ann", 0);
		profile.setSuperSmileAward(2);
		profile.setHealthyHeartAward(1);
		profile.setNumberOfConsecutiveDaysBrushed(5);
		DMProfileDAO.getInstance().updateDB(profile);

		Activity awards = start(ScoreViewController.class);
		assertEquals("2", ((TextView) awards.findViewById(R.id.superSmileAwardLabel)).getText().toString());
		assertEquals("1", ((TextView) awards.findViewById(R.id.healthyFriendAwardLabel)).getText().toString());
		assertEquals("5", ((TextView) awards.findViewById(R.id.daysBrushedInARowLabel)).getText().toString());

		((View) awards.findViewById(R.id.superSmileAwardLabel).getParent()).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof ScoreViewControllerPopups);
		assertEquals(awards.getString(R.string.superSmileAwardExplaination),
				((TextView) popup.findViewById(R.id.messageForView)).getText().toString());
		((View) awards.findViewById(R.id.healthyFriendAwardLabel).getParent()).performClick();
		// The Healthy Friend row shows its how-to text, unlike the explanation shown for Super
		// Smile.
		assertEquals(awards.getString(R.string.healthyFriendAwardHowTo),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageForView)).getText().toString());

		tap(awards, R.id.backButton);
		assertTrue(awards.isFinishing());
	}

	@Test
	public void brushTimerTextAndSecondsFollowTheListOrder() {
		// textForSeconds uses the singular for 60 and the plural for 120.
		assertEquals("1 Minute", BrushTimerPopUp.textForSeconds(60));
		assertEquals("2 Minutes", BrushTimerPopUp.textForSeconds(120));
	}
}
