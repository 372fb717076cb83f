/*
 * Tests for the home screen, the teeth status dialog, the hidden age-profile button, the food and
 * drink shop and the purchase rules of DMProfile. Most tests create the lion profile with lion()
 * and start the screens through AppTest. They then compare bitmaps by identity against
 * ImageManager's cached images and read dialogs through Robolectric shadows. Media never plays, so
 * the tests call video listeners by hand and idle the looper past the one-second clip set in
 * AppTest. The last test exercises the purchase rules directly, with no screen involved.
 */
package com.lorberex.dtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorberex.dtt.controllers.BrushingViewController;
import com.lorberex.dtt.controllers.HomeViewController;
import com.lorberex.dtt.controllers.MainViewController;
import com.lorberex.dtt.controllers.NourishmentViewController;
import com.lorberex.dtt.manager.DataManager;
import com.lorberex.dtt.model.DMDentalActivity;
import com.lorberex.dtt.model.DMDentalActivityDAO;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.NourishmentItem;
import com.lorberex.dtt.util.AppInformation;
import com.lorberex.dtt.util.ImageManager;
import com.lorberex.dtt.views.AwardModalView;
import com.lorberex.dtt.views.TeethStatusModalView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, teeth status, the age-profile cheat, and food and drink. */
public class HomeTest extends AppTest {

	/**
	 * saveProfile has already stored the row, so the coins, health and level set here need a
	 * second updateDB to reach the database. Character index 1 is the one the lion images belong
	 * to.
	 */
	private static DMProfile lion(int coins, int health, int level) {
		DMProfile profile = saveProfile("Leo", 1);
		profile.setCoins(coins);
		profile.setHealth(health);
		profile.setGameLevel(level);
		DMProfileDAO.getInstance().updateDB(profile);
		return profile;
	}

	static Bitmap image(String name) {
		// assertSame on these bitmaps holds only while ImageManager returns the same cached
		// instance for a name.
		return ImageManager.getInstance().getImageByName(name);
	}

	static Bitmap shown(View view) {
		// The cast fails with ClassCastException when the view is not an ImageView or its drawable
		// is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static int raw(Activity activity, String name) {
		// getIdentifier returns 0 when no raw resource has that name.
		return activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
	}

	static String videoOf(Activity activity, VideoView view) {
		// Removing the android.resource prefix leaves the resource id as a number, which the tests
		// compare with raw().
		return shadowOf(view).getVideoURIString().replace("android.resource://" + activity.getPackageName() + "/", "");
	}

	@Test
	public void homeShowsTheCharacterItsCoinsAndBlinks() throws Exception {
		lion(23, 50, 1);
		Activity home = start(HomeViewController.class);

		View inner = home.findViewById(R.id.inner_home_view);
		assertSame(image("bg_lion"), ((BitmapDrawable) inner.getBackground()).getBitmap());
		// The coin label puts a space before each of three digits, so 23 coins reads " 0 2 3".
		assertEquals(" 0 2 3", text(home, R.id.coinAndBrushLabel));
		assertEquals("lion_home_background_music", soundPlaying());
		// The first frame shows the blinking image. After 400 ms the open-eyed image replaces it,
		// and a health of 50 selects the healthy set.
		assertSame(image("lion_home_healthy_blnk"), shown(home.findViewById(R.id.homeCharacterImageView)));
		idle(400);
		assertSame(image("lion_home_healthy"), shown(home.findViewById(R.id.homeCharacterImageView)));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.brushCheckMark).getVisibility());
		assertTrue(home.findViewById(R.id.brush_button).isEnabled());
	}

	@Test
	public void aTaskDoneUpToTheDailyCapShowsItsCheckMark() {
		DMProfile profile = lion(10, 10, 1);
		// Two flossing earnings already reach the day's cap, so flossing is disabled and shows its
		// check mark. One rinsing earning is still under the cap.
		profile.setDailyFlossingEarnings(2);
		profile.setDailyRinsingEarnings(1);
		DMProfileDAO.getInstance().updateDB(profile);

		Activity home = start(HomeViewController.class);
		assertFalse(home.findViewById(R.id.floss_button).isEnabled());
		assertEquals(View.VISIBLE, home.findViewById(R.id.flossCheckMark).getVisibility());
		assertTrue(home.findViewById(R.id.rinse_button).isEnabled());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.rinseCheckMark).getVisibility());
	}

	@Test
	public void homeButtonGoesToTheStartScreenAndClearsPendingFlags() {
		lion(10, 10, 1);
		Activity home = start(HomeViewController.class);
		// The flag is set after the screen has started, which shows that the home button clears it
		// rather than the start-up.
		AppInformation.getInstance().setFlossingCompleted(true);
		tap(home, R.id.home_buttonForHomeViewController);
		assertEquals(MainViewController.class, nextStarted(home));
		assertFalse(AppInformation.getInstance().getFlossingCompleted());
	}

	@Test
	public void teethStatusShowsTheTeethAndClosingItOpensBrushing() {
		DMProfile profile = lion(10, 10, 1);
		// With no brushing or feeding recorded, both day counts run from the creation date. Two
		// days back therefore gives 2 and 2.
		profile.setCreateDate(new DateTime().minusDays(2));
		DMProfileDAO.getInstance().updateDB(profile);
		Activity home = start(HomeViewController.class);

		tapText(home, "Teeth");
		Dialog status = ShadowDialog.getLatestDialog();
		assertTrue(status instanceof TeethStatusModalView);
		assertSame(image("lion_teeth_ok"), shown(status.findViewById(R.id.imageViewForView)));
		assertEquals("Days without brushing: 2\nDays without feeding: 2",
				((TextView) status.findViewById(R.id.messageForView)).getText().toString());
		// The back button dismisses the dialog. The dismiss listener then tells
		// HomeViewController, which starts brushing once the looper runs.
		status.findViewById(R.id.back_button).performClick();
		idle(0);
		assertEquals(BrushingViewController.class, nextStarted(home));
	}

	@Test
	public void teethImageFollowsTheDaysWithoutBrushing() {
		DMProfile profile = lion(10, 10, 1);
		// A profile made now shows clean teeth. One made three days ago, with no brushing since,
		// shows dirty teeth.
		assertSame("brand new", image("lion_teeth_clean"), profile.getImageForTeethStatus());
		profile.setCreateDate(new DateTime().minusDays(3));
		assertSame(image("lion_teeth_dirty"), profile.getImageForTeethStatus());
	}

	@Test
	public void ageProfileAgesTheDatesAndRestartsAtTheStartScreen() {
		DMProfile profile = lion(10, 10, 1);
		DMDentalActivityDAO.getInstance().updateDentalActivity(DMDentalActivityDAO.getInstance()
				.createDentalActivity(profile, DMDentalActivity.DentalActivityType.DentalActivityFloss));
		Activity home = start(HomeViewController.class);
		View cheat = home.findViewById(R.id.cheatButton);
		// The cheat button is GONE but performClick still fires its listener, which opens the
		// confirmation alert.
		assertEquals(View.GONE, cheat.getVisibility());

		cheat.performClick();
		// The negative answer leaves every date alone and starts no screen.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, stored("Leo").daysWithoutBrushing());
		assertEquals(null, nextStarted(home));

		cheat.performClick();
		answer(DialogInterface.BUTTON_NEUTRAL);
		// The neutral answer moves the dates ten days back. The floss done today then falls out of
		// the current week, and the app restarts at the start screen.
		assertEquals(10, stored("Leo").daysWithoutBrushing());
		assertEquals("the floss is aged too", 0, stored("Leo").currentWeeksEventDates(DMDentalActivity.DentalActivityType.DentalActivityFloss).size());
		assertEquals(MainViewController.class, nextStarted(home));
	}

	@Test
	public void foodAndDrinkGridsFollowTheLevelAndTheToggle() {
		DMProfile profile = lion(10, 10, 1);
		Activity shop = start(NourishmentViewController.class);
		View toggle = shop.findViewById(R.id.food_drink_toggleButton);
		GridView grid = shop.findViewById(R.id.foodDrinkGridView);
		assertEquals(8, grid.getAdapter().getCount());
		// An ACTION_UP at the right edge of the toggle switches to drinks, 7 items at level 1. One
		// at the left edge switches back to food, 8 items.
		toggle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toggle.getWidth() - 1, 1, 0));
		assertEquals(7, grid.getAdapter().getCount());
		toggle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(8, grid.getAdapter().getCount());

		for (int level = 2; level <= 3; level++) {
			profile.setGameLevel(level);
			grid = start(NourishmentViewController.class).findViewById(R.id.foodDrinkGridView);
			// Each new shop reads the level afresh: 12 items at level 2 and 15 at level 3.
			assertEquals(level == 2 ? 12 : 15, grid.getAdapter().getCount());
		}
	}

	@Test
	public void buyingFoodSpendsCoinsAddsHeartsAndReturnsHome() throws Exception {
		lion(10, 10, 1);
		// Home is launched first and then paused by the shop, so later it can resume and react to
		// the purchase.
		ActivityController<HomeViewController> home = launch(HomeViewController.class, null);
		Activity shop = start(NourishmentViewController.class);
		GridView grid = shop.findViewById(R.id.foodDrinkGridView);
		assertFalse(shop.findViewById(R.id.buy_button).isEnabled());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// A selected item shows its _dwn image.
		assertSame(image("food_apple_dwn"), shown(grid.getChildAt(0).findViewById(R.id.imageViewOfFoodOrDrink)));

		tap(shop, R.id.buy_button);
		assertEquals("Are you sure you want to buy an Apple?", alertMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		DMProfile bought = stored("Leo");
		// The apple costs 6 and adds 3 hearts: 10 - 6 = 4 coins and 10 + 3 = 13 health.
		assertEquals(4, bought.getCoins().intValue());
		assertEquals(13, bought.getHealth().intValue());
		assertEquals("cash_register_coins", soundPlaying());
		assertTrue(AppInformation.getInstance().isPurchasedNourishmentItem());
		// 1100 ms passes the one-second register sound, after which the shop is finishing.
		idle(1100);
		assertTrue(shop.isFinishing());

		// Resuming home is what makes it notice the purchase flag and set up the eat video.
		home.pause().resume();
		VideoView eat = home.get().findViewById(R.id.eatVideoView);
		// No media is decoded, so the prepared and completion callbacks are called by hand.
		shadowOf(eat).getOnPreparedListener().onPrepared(null);
		idle(600);
		assertEquals(View.GONE, home.get().findViewById(R.id.inner_home_view).getVisibility());
		shadowOf(eat).getOnCompletionListener().onCompletion(null);
		assertEquals("home comes back after eating", View.VISIBLE, home.get().findViewById(R.id.inner_home_view).getVisibility());
		assertEquals(View.INVISIBLE, eat.getVisibility());
	}

	@Test
	public void tooFewCoinsWarnsAndHintAndCancelWork() {
		lion(3, 10, 1);
		Activity shop = start(NourishmentViewController.class);
		GridView grid = shop.findViewById(R.id.foodDrinkGridView);
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		tap(shop, R.id.buy_button);
		assertEquals("You do not have enough money to buy a Candy.", alertMessage());
		assertEquals(3, stored("Leo").getCoins().intValue());

		tap(shop, R.id.hint_button);
		assertTrue(alertMessage().startsWith("Buy food and drink"));
		tapText(shop, "Cancel");
		assertTrue(shop.isFinishing());
	}

	@Test
	public void afterALevelUpPurchaseHomePlaysTheEatVideoThenTheHealthyFriendAward() {
		// 98 + 3 hearts from the apple reaches the level-up, so the purchase moves the profile to
		// level 2.
		lion(10, 98, 1);
		ActivityController<HomeViewController> controller = launch(HomeViewController.class, null);
		HomeViewController home = controller.get();
		Activity shop = start(NourishmentViewController.class);
		GridView grid = shop.findViewById(R.id.foodDrinkGridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		tap(shop, R.id.buy_button);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, stored("Leo").getGameLevel().intValue());

		controller.pause().resume();
		VideoView eat = home.findViewById(R.id.eatVideoView);
		assertEquals(View.VISIBLE, eat.getVisibility());
		assertEquals(String.valueOf(raw(home, "lion_eat")), videoOf(home, eat));
		assertSame(image("lion_eat_start"), shown(home.findViewById(R.id.homeCharacterImageView)));

		// The eat video's completion opens the Healthy Friend award, because this purchase earned
		// a level.
		shadowOf(eat).getOnCompletionListener().onCompletion(null);
		Dialog award = ShadowDialog.getLatestDialog();
		assertTrue(award instanceof AwardModalView);
		assertEquals(home.getString(R.string.healthyFriendAward),
				((TextView) award.findViewById(R.id.titleForView)).getText().toString());
		award.findViewById(R.id.back_button).performClick();

		ViewGroup main = home.findViewById(R.id.mainLayout);
		// The payoff video is added as the last child of mainLayout.
		VideoView payoff = (VideoView) main.getChildAt(main.getChildCount() - 1);
		assertEquals(String.valueOf(raw(home, "payoff3_lion")), videoOf(home, payoff));
		shadowOf(payoff).getOnCompletionListener().onCompletion(null);
		// When the payoff completes, its view is removed again and the home view shows.
		assertNotEquals(payoff, main.getChildAt(main.getChildCount() - 1));
		assertEquals(View.VISIBLE, home.findViewById(R.id.inner_home_view).getVisibility());
	}

	@Test
	public void purchaseRulesAffordabilityLevelUpAndHealthyFlag() {
		DMProfile profile = lion(6, 99, 1);
		NourishmentItem apple = DataManager.getInstance().getFoodItemsForLevel1().get(0);
		NourishmentItem candy = DataManager.getInstance().getFoodItemsForLevel1().get(2);
		// Apple cost and coins are both 6, so affordability allows equality.
		assertTrue("exact coins are enough", profile.canAffordItem(apple));
		profile.purchaseItem(apple);
		assertEquals(2, profile.getGameLevel().intValue());
		// The level-up from 99 + 3 leaves health at 10, adds one healthy-heart award and marks the
		// food as healthy.
		assertEquals(10, profile.getHealth().intValue());
		assertEquals(1, profile.getHealthyHeartAward().intValue());
		assertTrue(profile.getHealthyFoodItem());
		assertEquals(0, profile.getCoins().intValue());

		// With 0 coins the candy cannot be bought, and health stays at 10.
		profile.purchaseItem(candy);
		assertEquals("cannot afford: nothing changes", 10, profile.getHealth().intValue());
		profile.setCoins(4);
		profile.purchaseItem(candy);
		// Three coins were too few for the candy but four are enough. Buying it marks the last
		// food as unhealthy.
		assertFalse(profile.getHealthyFoodItem());
		profile.setHealth(199);
		profile.purchaseItem(apple);
		assertEquals("level 2 needs 200 hearts", 2, profile.getGameLevel().intValue());
	}
}
