/*
 * Drives the brushing, flossing and rinsing screens with idle(ms) advancing time, counting the
 * current user's coins after each interval. A HomeViewController stays launched behind them.
 * Pausing and resuming it shows the check marks, sounds, award dialog and payoff video that a
 * finished task triggers. The last tests check PausableTimer restarts, SoundManager's stop and
 * resume, and the DMProfile rules for streaks, treasure and super-smile awards, and the daily
 * brushing cap.
 */
package com.lorberex.dtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.lorberex.dtt.controllers.BrushingViewController;
import com.lorberex.dtt.controllers.FlossingViewController;
import com.lorberex.dtt.controllers.HomeViewController;
import com.lorberex.dtt.controllers.RinsingViewController;
import com.lorberex.dtt.manager.SoundManager;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.util.AppInformation;
import com.lorberex.dtt.util.PausableTimer;
import com.lorberex.dtt.views.AwardModalView;
import com.lorberex.dtt.views.ChangeToothBrushModal;
import com.lorberex.dtt.views.CountDownTimerView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Brushing, flossing and rinsing, with their awards and the change-toothbrush dialog. */
public class TimedTasksTest extends AppTest {

	/**
	 * Coins are zeroed and written back, so every coin counted afterwards comes from the task
	 * under test. The tests expect the lion videos for this profile.
	 */
	private static DMProfile lion() {
		DMProfile profile = saveProfile("Leo", 1);
		profile.setCoins(0);
		DMProfileDAO.getInstance().updateDB(profile);
		return profile;
	}

	private static int coins() {
		// The coins are read from the DAO's current user, not from the profile object a test
		// holds, so they show what the screens saved.
		return DMProfileDAO.getInstance().getCurrentUser().getCoins();
	}

	private static void finishVideo(Activity activity, int id) {
		// Robolectric's VideoView does not play to its end, so the test fires the completion
		// listener itself with a null MediaPlayer.
		shadowOf((VideoView) activity.findViewById(id)).getOnCompletionListener().onCompletion(null);
	}

	@Test
	public void brushingCountsDownEarnsCoinsAndHomeGivesTheTreasureAward() throws Exception {
		DMProfile profile = lion();
		// Brushed yesterday with a treasure streak of 3, so today's brushing takes the streak to
		// the award threshold.
		brushedDaysAgo(profile, 1);
		profile.setNumberOfConsecutiveDaysBrushedForTreasureAward(3);
		DMProfileDAO.getInstance().updateDB(profile);
		ActivityController<HomeViewController> home = launch(HomeViewController.class, null);

		BrushingViewController brushing = start(BrushingViewController.class);
		assertEquals("home_0001_brush", soundPlaying());
		assertEquals(View.INVISIBLE, brushing.findViewById(R.id.brushMouthImageView).getVisibility());
		CountDownTimerView countdown = brushing.findViewById(R.id.countDownTimerView);
		assertEquals("2:00", countdown.getCountdownTimeLabel());
		tap(brushing, R.id.play_button);
		assertEquals(View.VISIBLE, brushing.findViewById(R.id.brushMouthImageView).getVisibility());
		// 3100 ms covers the lead-in after play; the video and the two-minute countdown start
		// after it.
		idle(3100);
		VideoView video = brushing.findViewById(R.id.brush_movie_view);
		assertEquals(String.valueOf(HomeTest.raw(brushing, "brush_lion_2min")), HomeTest.videoOf(brushing, video));
		// One further 30 s quadrant earns one coin and takes the countdown below 2:00.
		idle(30100);
		assertEquals(1, coins());
		assertTrue(countdown.getCountdownTimeLabel().startsWith("1:"));
		assertEquals(" 0 0 1", HomeTest.text(brushing, R.id.coinAndBrushLabel));

		tap(brushing, R.id.play_button);
		// While the play toggle is off the countdown stands still, so 40 s pass without a coin.
		idle(40000);
		assertEquals("paused: no coin", 1, coins());
		tap(brushing, R.id.play_button);
		// After play resumes, 30 s finish the next quadrant: 2 coins in total.
		idle(30000);
		assertEquals(2, coins());

		finishVideo(brushing, R.id.brush_movie_view);
		assertEquals("way_to_go_cheer", soundPlaying());
		// The daily brushing earnings count completed brushings, not coins, so one finished
		// brushing gives 1.
		assertEquals(1, stored("Leo").getDailyBrushingEarnings().intValue());
		// About 4 s after the video ends, the screen finishes itself.
		idle(4100);
		assertTrue(brushing.isFinishing());

		// The home screen picks up the finished brushing only when it resumes.
		home.pause().resume();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.brushCheckMark).getVisibility());
		assertEquals("award_doing_great", soundPlaying());
		Dialog award = ShadowDialog.getLatestDialog();
		assertTrue(award instanceof AwardModalView);
		assertEquals(String.format(home.get().getString(R.string.treasureAwardMessageFormat), 10),
				((TextView) award.findViewById(R.id.messageForView)).getText().toString());
		// 12 is the 2 coins earned by brushing plus the treasure award's 10.
		assertEquals(12, stored("Leo").getCoins().intValue());
		award.findViewById(R.id.back_button).performClick();
		ViewGroup main = home.get().findViewById(R.id.mainLayout);
		// Closing the award appends the payoff video as the last child of mainLayout. Leaving the
		// home screen must remove it again.
		VideoView payoff = (VideoView) main.getChildAt(main.getChildCount() - 1);
		assertEquals(String.valueOf(HomeTest.raw(home.get(), "payoff1_lion")), HomeTest.videoOf(home.get(), payoff));
		home.pause().resume();
		assertNotEquals("left during the award video", payoff, main.getChildAt(main.getChildCount() - 1));
	}

	@Test
	public void quittingBrushingAsksAndRecordsNothing() {
		lion();
		BrushingViewController brushing = start(BrushingViewController.class);
		tap(brushing, R.id.home_button);
		assertEquals("Are you sure you want to quit?", HomeTest.alertMessage());
		// The negative answer keeps the screen open; only the positive answer quits, and then no
		// brushing date may be stored.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(brushing.isFinishing());
		tap(brushing, R.id.home_button);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(brushing.isFinishing());
		assertNull(stored("Leo").lastBrushedDate());
	}

	@Test
	public void anOldToothbrushAsksToBeChanged() {
		DMProfile profile = lion();
		// A brush 95 days old makes the brushing screen open the change-toothbrush dialog on
		// start.
		profile.setBrushBirthDate(new DateTime().minusDays(95));
		DMProfileDAO.getInstance().updateDB(profile);

		start(BrushingViewController.class);
		Dialog change = ShadowDialog.getLatestDialog();
		assertTrue(change instanceof ChangeToothBrushModal);
		change.findViewById(R.id.continueButton).performClick();
		// Continue keeps the brush's age, while the change button on the next start resets it to
		// 0.
		assertEquals(95, stored("Leo").getBrushAgeInDays());

		start(BrushingViewController.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.changeToothbrushButton).performClick();
		assertEquals(0, stored("Leo").getBrushAgeInDays());
	}

	@Test
	public void flossingRunsAMinuteAndHomeShowsItsCheckMark() throws Exception {
		lion();
		ActivityController<HomeViewController> home = launch(HomeViewController.class, null);
		FlossingViewController flossing = start(FlossingViewController.class);
		tap(flossing, R.id.play_buttonForFlossing);
		// The same 3100 ms lead-in as brushing comes before the flossing video.
		idle(3100);
		VideoView video = flossing.findViewById(R.id.floss_movie_view);
		assertEquals(String.valueOf(HomeTest.raw(flossing, "floss_lion")), HomeTest.videoOf(flossing, video));
		// 60 s of flossing earn 2 coins.
		idle(60100);
		assertEquals(2, coins());

		finishVideo(flossing, R.id.floss_movie_view);
		// Like brushing, the flossing screen finishes about 4 s after its video ends.
		idle(4100);
		assertTrue(flossing.isFinishing());
		assertTrue(AppInformation.getInstance().getFlossingCompleted());
		home.pause().resume();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.flossCheckMark).getVisibility());
		assertEquals("floss_completion_sxf", soundPlaying());

		// The exit button asks the same quit question as brushing's home button.
		tap(start(FlossingViewController.class), R.id.exit_button);
		assertEquals("Are you sure you want to quit?", HomeTest.alertMessage());
	}

	@Test
	public void rinsingLeadsInThenRunsHalfAMinute() throws Exception {
		lion();
		ActivityController<HomeViewController> home = launch(HomeViewController.class, null);
		RinsingViewController rinsing = start(RinsingViewController.class);
		tap(rinsing, R.id.play_buttonForRinsing);
		// Pressing play starts the ready_set_go lead-in sound before the video.
		assertEquals("ready_set_go", soundPlaying());
		idle(3100);
		VideoView video = rinsing.findViewById(R.id.rinse_movie_view);
		assertEquals(String.valueOf(HomeTest.raw(rinsing, "rinse_lion")), HomeTest.videoOf(rinsing, video));
		// Rinsing earns one coin per 15 s, so 2 coins after 30 s.
		idle(15100);
		assertEquals(1, coins());
		idle(15000);
		assertEquals(2, coins());

		finishVideo(rinsing, R.id.rinse_movie_view);
		// Unlike brushing and flossing, rinsing finishes as soon as its video ends, with no idle
		// in between.
		assertTrue(rinsing.isFinishing());
		home.pause().resume();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.rinseCheckMark).getVisibility());
		assertEquals("rinse_completion_sxf", soundPlaying());

		tap(start(RinsingViewController.class), R.id.exit_button);
		assertEquals("Are you sure you want to quit?", HomeTest.alertMessage());
	}

	@Test
	public void leavingAndComingBackPausesAndTheUnlockResumes() {
		lion();
		ActivityController<BrushingViewController> brushing = launch(BrushingViewController.class, null);
		tap(brushing.get(), R.id.play_button);
		idle(3100);
		// A pause alone stops the countdown, so 60 s pass with no coin.
		brushing.pause();
		idle(60000);
		assertEquals("locked: no coin", 0, coins());
		// ACTION_USER_PRESENT, the unlock broadcast, restarts the countdown even though the
		// activity is still paused.
		brushing.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(30100);
		assertEquals("the unlock resumes", 1, coins());

		brushing.resume().pause().stop();
		idle(60000);
		// After a full stop and restart, resuming runs the countdown again: one more coin after 30
		// s.
		brushing.restart().start().resume();
		idle(30000);
		assertEquals("back again", 2, coins());

		tap(brushing.get(), R.id.play_button);
		// When the user has paused with the play toggle, the unlock broadcast must leave the
		// countdown paused.
		brushing.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(30000);
		assertEquals("paused by the user: the unlock leaves it paused", 2, coins());

		for (Class<? extends Activity> screen : new Class[] {FlossingViewController.class, RinsingViewController.class}) {
			ActivityController<? extends Activity> other = launch(screen, null);
			// This runs the other two screens through a full lifecycle with no assertions; it only
			// has to finish without throwing.
			other.pause().stop().restart().start().resume().pause().stop().destroy();
		}
	}

	@Test
	public void resumedBehindTheLockScreenEachTaskWaitsForTheUnlockAndSurvivesRecreation() {
		lion();
		KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
		Class<?>[] screens = {BrushingViewController.class, FlossingViewController.class, RinsingViewController.class};
		int[] playButtons = {R.id.play_button, R.id.play_buttonForFlossing, R.id.play_buttonForRinsing};
		for (int i = 0; i < screens.length; i++) {
			ActivityController<? extends Activity> screen = launch(screens[i].asSubclass(Activity.class), null);
			tap(screen.get(), playButtons[i]);
			idle(3100);
			int coins = coins();
			screen.pause().stop();
			// Restricted input mode makes the keyguard report a locked screen while the activity
			// resumes.
			shadowOf(keyguard).setInRestrictedInputMode(true);
			screen.restart().start().resume();
			// Resumed behind the lock, no task may earn a coin in 40 s.
			idle(40000);
			assertEquals("locked: no coin", coins, coins());
			shadowOf(keyguard).setInRestrictedInputMode(false);
			screen.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			// 31 s is long enough for at least one coin on each task: rinsing pays every 15 s,
			// brushing and flossing every 30 s.
			idle(31000);
			assertTrue("the unlock resumes", coins() > coins);

			screen.recreate();
			// After recreation the play toggle is still checked, so the running state survives.
			assertTrue(((ToggleButton) screen.get().findViewById(playButtons[i])).isChecked());
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void aTimerStartedAgainRunsOnlyItsNewCountdownAndASoundEndedStaysEnded() throws Exception {
		int[] ticks = {0};
		PausableTimer timer = new PausableTimer() {
			@Override
			public void onTick(long millisUntilFinished) {
				ticks[0]++;
			}
		};
		assertFalse(timer.hasBeenStarted());
		timer.start(10000, 100);
		assertTrue(timer.hasBeenStarted());
		idle(550);
		// The timer is restarted after 550 ms, that is, after about 5 ticks of the first
		// countdown.
		timer.start(10000, 100);
		ticks[0] = 0;
		idle(1000);
		// At a 100 ms interval, 1000 ms give about 10 ticks, plus one of slack. If the first
		// countdown kept running beside the new one, the count would be near 20.
		assertTrue("ticks: " + ticks[0], ticks[0] <= 11);

		SoundManager.getInstance().playTimeToBrush();
		idle(1100);
		// 1100 ms let the clip end, and resuming must not play an ended clip again.
		SoundManager.getInstance().resumePlayer();
		assertNull("the clip ended", soundPlaying());
		SoundManager.getInstance().playWayToGo();
		SoundManager.getInstance().stopPlayer();
		SoundManager.getInstance().resumePlayer();
		// A stopped clip also stays stopped when resumePlayer is called.
		assertNull("the clip was stopped", soundPlaying());
	}

	@Test
	public void streaksAwardsSecondBrushingAndDailyCap() {
		DMProfile profile = lion();
		// Treasure thresholds by level: 4, 5 and 6 days for levels 1, 2 and 3.
		int[] treasureDays = {4, 5, 6};
		for (int level = 1; level <= 3; level++) {
			profile.setGameLevel(level);
			profile.setNumberOfConsecutiveDaysBrushedForTreasureAward(treasureDays[level - 1] - 1);
			// One day short of the threshold gives no treasure award.
			assertFalse(profile.checkIncreaseTreasureAward());
			profile.setNumberOfConsecutiveDaysBrushedForTreasureAward(treasureDays[level - 1]);
			assertEquals(DMProfile.ConsecutiveBrushAward.ConsecutiveBrushTreasureAward, profile.checkForConsecutiveBrushAwards());
			// Granting the treasure award resets its own streak to 0.
			assertEquals(0, profile.getNumberOfConsecutiveDaysBrushedForTreasureAward().intValue());
		}

		for (int days = 6; days >= 1; days--) {
			brushedDaysAgo(profile, days);
		}
		profile.setNumberOfConsecutiveDaysBrushed(6);
		// With the six previous days brushed and a streak of 6, brushing today makes 7, which
		// gives the super-smile award.
		profile.userCompletedBrushing();
		assertEquals(7, profile.getNumberOfConsecutiveDaysBrushed().intValue());
		assertEquals(DMProfile.ConsecutiveBrushAward.ConsecutiveBrushSuperSmileAward, profile.checkForConsecutiveBrushAwards());

		profile.userCompletedBrushing();
		// A second brushing on the same day adds no new date and leaves the streak at 7, but
		// raises the daily earnings to 2.
		assertEquals("second brushing today", 7, profile.currentWeeksBrushDates().size());
		assertEquals(7, profile.getNumberOfConsecutiveDaysBrushed().intValue());
		assertEquals(2, profile.getDailyBrushingEarnings().intValue());
		int coins = profile.getCoins();
		// With two brushings counted today the daily cap is reached, so a finished quadrant adds
		// no coin.
		profile.userFinishedBrushingQuadrant();
		assertEquals("daily cap reached", coins, profile.getCoins().intValue());
		assertTrue(profile.isDailyBrushingEarningsMaxed());
	}
}
