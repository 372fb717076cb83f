/*
 * Checks under Robolectric what the start screen, MainViewController, shows and where each of its
 * buttons leads. Each test seeds profiles through DMProfileDAO, starts a screen, then reads
 * results back from the stored profiles or from the intent the screen asked to start. Robolectric
 * only records started intents and does not open the screens they name. Every follow-on screen is
 * therefore started by hand in the same test.
 */
package com.lorberex.dtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberex.dtt.controllers.CharacterSelectionViewController;
import com.lorberex.dtt.controllers.HowToPlayViewController;
import com.lorberex.dtt.controllers.MainViewController;
import com.lorberex.dtt.controllers.ProfileViewController;
import com.lorberex.dtt.controllers.ScoreViewController;
import com.lorberex.dtt.manager.DataManager;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.DailyTip;
import com.lorberex.dtt.util.DttApplication;
import com.lorberex.dtt.views.DailyTipsDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's start and the start screen's jobs. */
public class StartScreenTest extends AppTest {

	@Test
	public void launcherStartsTheStartScreenInTheApplication() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainViewController.class.getName(), launch.getComponent().getClassName());
		assertTrue(context instanceof DttApplication);

		// The real launch intent is passed so that the screen sees the same action and categories
		// a device would give it.
		Activity main = launch(MainViewController.class, launch).get();
		View top = ((ViewGroup) main.findViewById(R.id.blackbarView)).getChildAt(0);
		assertTrue(top.getBackground() instanceof BitmapDrawable);
		assertEquals(View.GONE, main.findViewById(R.id.promobanner).getVisibility());
		TextView privacy = main.findViewById(R.id.privacy_link);
		assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
		// The privacy text must carry exactly one URLSpan, and LinkMovementMethod is what makes
		// that span respond to taps.
		assertEquals(1, ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class).length);
		// The buttons are found by their visible text, so relabelling one breaks this test.
		for (String label : new String[] {"Daily Tips", "How To Play", "Get Started"}) {
			assertTrue(label, find(main, label).hasOnClickListeners());
		}
	}

	@Test
	public void startScreenRunsTheDailyCheckOverSavedProfiles() {
		// The profiles are saved before the start screen is created, because the daily check runs
		// when that screen starts.
		DMProfile fed = saveProfile("Ann", 0);
		DateTime twoDaysAgo = new DateTime().minusDays(2);
		fed.setHealth(30);
		fed.setDateOfLastHeartDeduction(twoDaysAgo);
		fed.setDateProfileStatusChecked(twoDaysAgo);
		fed.setCreateDate(twoDaysAgo);
		fed.setDailyBrushingEarnings(2);
		fed.setNumberOfConsecutiveDaysBrushed(3);
		DMProfileDAO.getInstance().updateDB(fed);
		// Ann last brushed two days ago, so her streak of 3 is reset by the check. Her health
		// falls from 30 to 20 over the two unfed days.
		brushedDaysAgo(fed, 2);
		DMProfile away = saveProfile("Bo", 1);
		away.setNumberOfConsecutiveDaysBrushed(7);
		away.setNumberOfConsecutiveDaysBrushedForTreasureAward(7);
		// Bo's status was last checked nine days ago and he last brushed nine days ago. Both of
		// his streaks of 7 must drop to 0.
		away.setDateProfileStatusChecked(new DateTime().minusDays(9));
		DMProfileDAO.getInstance().updateDB(away);
		brushedDaysAgo(away, 9);

		start(MainViewController.class);

		DMProfile checked = stored("Ann");
		assertEquals(20, checked.getHealth().intValue());
		assertEquals(0, checked.getDailyBrushingEarnings().intValue());
		assertEquals("last brushed before yesterday", 0, checked.getNumberOfConsecutiveDaysBrushed().intValue());
		DMProfile returned = stored("Bo");
		assertEquals("no brush in seven days", 0, returned.getNumberOfConsecutiveDaysBrushed().intValue());
		assertEquals(0, returned.getNumberOfConsecutiveDaysBrushedForTreasureAward().intValue());
		// The comparison is with the start of today rather than with now, so the assertion holds
		// at any hour the test runs.
		assertTrue(new DateTime().withTimeAtStartOfDay().isBefore(checked.getDateProfileStatusChecked()));
	}

	@Test
	public void dailyTipShowsOneOfTheTipsAndBackClosesIt() {
		Activity main = start(MainViewController.class);
		tapText(main, "Daily Tips");

		// The latest dialog is the one the Daily Tips tap opened.
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof DailyTipsDialog);
		String shown = ((TextView) tip.findViewById(R.id.messageForView)).getText().toString();
		boolean known = false;
		for (DailyTip each : DataManager.getInstance().getDailyTips()) {
			// The tip shown is not fixed, so the loop only checks that the shown text equals at
			// least one of DataManager's tips. The |= keeps a match once one is found.
			known |= each.getDailyTip().equals(shown);
		}
		assertTrue(shown, known);
		tip.findViewById(R.id.back_button).performClick();
		assertFalse(tip.isShowing());
	}

	@Test
	public void howToPlayBackReturnsAndPlayGoesToCharacterSelection() {
		Activity main = start(MainViewController.class);
		tapText(main, "How To Play");
		assertEquals(HowToPlayViewController.class, nextStarted(main));

		// Robolectric did not open the screen requested by the tap, so it is started here to test
		// its own buttons.
		Activity howTo = start(HowToPlayViewController.class);
		tapText(howTo, "Play");
		assertEquals(CharacterSelectionViewController.class, nextStarted(howTo));
		tapText(howTo, "Back");
		assertTrue(howTo.isFinishing());
	}

	@Test
	public void getStartedWithNoProfileOpensProfileCreation() {
		Activity main = start(MainViewController.class);
		tapText(main, "Get Started");
		assertEquals(CharacterSelectionViewController.class, nextStarted(main));

		Activity selection = start(CharacterSelectionViewController.class);
		// With no saved profile, the selection screen asks for ProfileViewController as soon as it
		// starts, with NewProfile set to true.
		Intent creation = shadowOf(selection).getNextStartedActivity();
		assertEquals(ProfileViewController.class.getName(), creation.getComponent().getClassName());
		assertTrue(creation.getBooleanExtra("NewProfile", false));
		// The selection screen finishes itself only once it gains window focus.
		selection.onWindowFocusChanged(true);
		assertTrue(selection.isFinishing());
	}

	@Test
	public void aScreenResumedOverFiveMinutesAfterPausingGoesToTheStartScreen() {
		saveProfile("Ann", 0);
		ActivityController<ScoreViewController> awards = launch(ScoreViewController.class, null);

		awards.pause();
		// setCurrentMillisOffset shifts Joda's clock from the system time and does not add to any
		// earlier offset. A 4 minute gap must not navigate, so nextStarted gives null.
		DateTimeUtils.setCurrentMillisOffset(4 * 60 * 1000);
		awards.resume();
		assertEquals(null, nextStarted(awards.get()));

		awards.pause();
		// This sets the offset to 10 minutes, not 14, which is past the five-minute limit, so the
		// screen must send the user back to MainViewController.
		DateTimeUtils.setCurrentMillisOffset(10 * 60 * 1000);
		awards.resume();
		assertEquals(MainViewController.class, nextStarted(awards.get()));
	}

	@Test
	public void aDayUnfedCostsFiveHeartsALevelAndNeverGoesBelowZero() {
		DMProfile profile = new DMProfile();
		profile.setDefaults();
		profile.setGameLevel(2);
		profile.setHealth(25);
		profile.setDateOfLastHeartDeduction(new DateTime().minusDays(1));
		// At level 2, one unfed day costs 5 × 2 = 10 hearts, so health goes from 25 to 15.
		profile.checkToDeductHeartHealthFromProfile();
		assertEquals(15, profile.getHealth().intValue());

		profile.setDateOfLastHeartDeduction(new DateTime().minusDays(3));
		// Three days cost 3 × 10 = 30 against 15 remaining, and the result is clamped at 0.
		profile.checkToDeductHeartHealthFromProfile();
		assertEquals(0, profile.getHealth().intValue());

		profile.setHealth(25);
		// The previous call must have moved the deduction date to today, so this call leaves
		// health at 25.
		profile.checkToDeductHeartHealthFromProfile();
		assertEquals("checked today: left alone", 25, profile.getHealth().intValue());
	}
}
