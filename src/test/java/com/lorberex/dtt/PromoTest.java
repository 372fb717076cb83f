/*
 * Tests for the promotion participation screen. The screen lists the profiles with their promotion
 * rows, and ticking a profile registers it with the RegistrationServer started on PORT. Requests
 * answer on Volley's threads, so waitFor and arrives run the main looper in real time until a
 * condition holds. participating() writes a ZooPromotion row straight into the database, so a test
 * can start with profiles already taking part. The tests cover registering, a missing server,
 * leaving the screen mid-request, the limit of two participants, the empty list and the screen's
 * buttons.
 */
package com.lorberex.dtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberex.dtt.controllers.CharacterSelectionViewController;
import com.lorberex.dtt.controllers.MainViewController;
import com.lorberex.dtt.controllers.PromoParticipationViewController;
import com.lorberex.dtt.database.DBHelper;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.views.ZooPromoModal;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import promo.RegistrationServer;

/** The promo participation screen, opened by intent, against the registration stand-in. */
public class PromoTest extends AppTest {

	/**
	 * The registration server is started on this port for the test that needs it. The test for a
	 * missing server relies on nothing listening here.
	 */
	private static final int PORT = 8089;

	private static PromoParticipationViewController screen() {
		PromoParticipationViewController screen = start(PromoParticipationViewController.class);
		// Running the looper once more lets the posted list setup finish.
		idle(0);
		return screen;
	}

	private static CheckBox tick(PromoParticipationViewController screen, int row) {
		ListView list = screen.findViewById(R.id.lvProfiles);
		View item = list.getChildAt(row);
		// The click goes through the list's item listener, the same path a tap takes. The row's
		// checkbox is returned so its state can be followed.
		list.performItemClick(item, row, 0);
		return item.findViewById(R.id.chkProfileSelect);
	}

	/** Volley answers on its own threads; the main looper runs until the answer has arrived. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		assertTrue(arrives(done, 10000));
	}

	/** Runs the main looper until done holds or the time is up, and tells whether it holds. */
	private static boolean arrives(BooleanSupplier done, long millis) throws InterruptedException {
		// The wait is measured in wall-clock time, since network answers do not follow the
		// looper's clock.
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives Volley's threads time to post their answer to the main looper.
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}

	private static void participating(DMProfile profile) {
		ContentValues values = new ContentValues();
		values.put("profileID", profile.getId());
		values.put("isParticipating", 1);
		// isParticipating 1 marks the profile as taking part, and coinsCollected 3 is what the
		// list shows as "3/".
		values.put("coinsCollected", 3);
		DBHelper.getInstance().insert("ZooPromotion", null, values);
	}

	@Test
	public void tickingAProfileRegistersItAtTheServer() throws Exception {
		saveProfile("Ann", 0);
		participating(saveProfile("Bob", 1));
		PromoParticipationViewController screen = screen();
		ListView list = screen.findViewById(R.id.lvProfiles);
		assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tvProfileName)).getText().toString());
		assertEquals("4", ((TextView) list.getChildAt(0).findViewById(R.id.totalCoinsForGoal)).getText().toString());

		RegistrationServer server = RegistrationServer.start(PORT);
		try {
			CheckBox box = tick(screen, 0);
			// The box stays unchecked until the server has answered.
			assertFalse(box.isChecked());
			CheckBox other = tick(screen, 1);
			waitFor(box::isChecked);
			// A tap on Bob during the registration is ignored, so his box stays checked.
			assertTrue("a tap while registering leaves Bob as he was", other.isChecked());
		} finally {
			server.stop();
		}
	}

	@Test
	public void withNoServerTheConnectionErrorShows() throws Exception {
		saveProfile("Ann", 0);
		PromoParticipationViewController screen = screen();
		CheckBox box = tick(screen, 0);
		String title = screen.getString(R.string.connection_error_title);
		// A refused connection shows an alert with the connection error title, and Ann's box stays
		// unchecked.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertFalse(box.isChecked());
	}

	@Test
	public void leavingWhileRegisteringDropsTheSpinnerAndTheAnswer() throws Exception {
		saveProfile("Ann", 0);
		ActivityController<PromoParticipationViewController> screen = launch(PromoParticipationViewController.class, null);
		idle(0);
		tick(screen.get(), 0);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// Destroying the screen dismisses the progress dialog.
		screen.pause().stop().destroy();
		assertFalse(spinner.isShowing());
		// For two seconds no newer dialog appears, which shows that the late answer is dropped.
		assertFalse("no connection error after leaving", arrives(() -> ShadowDialog.getLatestDialog() != spinner, 2000));
	}

	@Test
	public void aThirdProfileIsRefusedWhileTwoTakePart() {
		participating(saveProfile("Ann", 0));
		participating(saveProfile("Bob", 1));
		saveProfile("Cy", 2);
		PromoParticipationViewController screen = screen();
		ListView list = screen.findViewById(R.id.lvProfiles);
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.chkProfileSelect)).isChecked());
		assertEquals("3/", ((TextView) list.getChildAt(0).findViewById(R.id.tvEarnedCoins)).getText().toString());

		CheckBox third = tick(screen, 2);
		// Ann and Bob already take part, so ticking Cy raises this alert and leaves the box
		// unchecked.
		assertEquals("There are already 2 profiles participating", HomeTest.alertMessage());
		assertFalse(third.isChecked());
		// The refusal does not remove any profile.
		assertEquals(3, DMProfileDAO.getInstance().getAllProfilesAndPromo().size());
	}

	@Test
	public void withNoProfilesTheEmptyViewShowsAndSaveIsHidden() {
		PromoParticipationViewController screen = screen();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.profile_list_empty).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.save_profile_button).getVisibility());
	}

	@Test
	public void moreShowsThePromoWithoutParticipateAndTheButtonsOpenTheirScreens() {
		saveProfile("Ann", 0);
		PromoParticipationViewController screen = screen();
		tapText(screen, "more");
		Dialog promo = ShadowDialog.getLatestDialog();
		assertTrue(promo instanceof ZooPromoModal);
		// Opened through "more", the promotion dialog hides its continue button.
		assertEquals(View.GONE, promo.findViewById(R.id.continue_button).getVisibility());
		promo.findViewById(R.id.back_button).performClick();
		assertFalse(promo.isShowing());

		tapText(screen, "Create Profile");
		assertEquals(CharacterSelectionViewController.class, nextStarted(screen));
		tapText(screen, "Back");
		assertEquals(MainViewController.class, nextStarted(screen));
		tap(screen, R.id.save_profile_button);
		// Save also returns to the start screen.
		assertEquals(MainViewController.class, nextStarted(screen));
	}
}
