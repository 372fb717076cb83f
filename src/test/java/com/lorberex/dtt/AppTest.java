/*
 * Base class for the Robolectric tests, with a reset step run before each test and helpers for
 * driving screens. Before each test it clears the static self-typed instance fields of the app's
 * singletons, closing the database first. It also sets a one-second duration for all media. The
 * helpers build data through the DAOs and start activities. They click views and then run the
 * paused main looper, so posted work and dialog clicks take effect. They also read SoundManager's
 * private player and pop started intents. After each test, Joda time is put back on the system
 * clock in case a test fixed it.
 */
package com.lorberex.dtt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.lorberex.dtt.database.DBHelper;
import com.lorberex.dtt.manager.SoundManager;
import com.lorberex.dtt.model.DMDentalActivity;
import com.lorberex.dtt.model.DMDentalActivityDAO;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.DMPromoActivityDAO;
import com.lorberex.dtt.util.AppInformation;
import com.lorberex.dtt.util.ImageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Each test gets a new Application and data folder, but the app's singletons live on in the
 * sandbox, so they are dropped before every test. Media is not decoded here: the host declares a
 * one-second clip for every player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void cleanState() throws Exception {
		// Only these classes are reset. A singleton not listed here would carry its state from one
		// test into the next.
		for (Class<?> type : new Class<?>[] {DBHelper.class, DMProfileDAO.class, DMPromoActivityDAO.class,
				ImageManager.class, SoundManager.class, AppInformation.class}) {
			for (Field field : type.getDeclaredFields()) {
				// A static field whose type is the class itself is taken to hold the singleton
				// instance. Other static fields are left untouched.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					// The database is closed before its holder is dropped, so its connection is
					// not left open while the next test works on a new data folder.
					if (field.get(null) instanceof DBHelper) {
						((DBHelper) field.get(null)).closeDB();
					}
					// Clearing the field means a later getInstance cannot hand back the instance
					// from an earlier test.
					field.set(null, null);
				}
			}
		}
		// MediaInfo(1000, 0) gives every source a 1000 ms duration with no preparation delay.
		// Tests can therefore reach the end of a sound by idling past one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void realTime() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	protected static DMProfile saveProfile(String name, int characterIdx) {
		DMProfile profile = DMProfileDAO.getInstance().createDMProfile();
		profile.setUserName(name);
		profile.setCharacterIdx(characterIdx);
		DMProfileDAO.getInstance().updateDB(profile);
		return profile;
	}

	protected static void brushedDaysAgo(DMProfile profile, int days) {
		DMDentalActivity activity = DMDentalActivityDAO.getInstance().createDentalActivity(profile,
				DMDentalActivity.DentalActivityType.DentalActivityBrush);
		// The brush is dated days before now, so daysWithoutBrushing can be tested without moving
		// the clock.
		activity.setActivityDate(new DateTime().minusDays(days));
		DMDentalActivityDAO.getInstance().updateDentalActivity(activity);
	}

	protected static DMProfile stored(String name) {
		return DMProfileDAO.getInstance().getProfileByName(name);
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views are laid out and usable.
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return launch(type, null).get();
	}

	protected static void idle(long millis) {
		// The paused main looper runs every task that falls due within the given time, and the
		// looper clock moves forward by that amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Clicks that post work to the looper finish only after the looper runs, so idle(0) runs
		// the tasks that are already due.
		idle(0);
	}

	protected static View find(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// The match is a case-insensitive substring of the rendered text, so "Teeth" finds a label
		// that contains that word.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first match in tree order is used. When nothing matches, get(0) throws
		// IndexOutOfBoundsException.
		return found.get(0);
	}

	protected static void tapText(Activity activity, String text) {
		find(activity, text).performClick();
		idle(0);
	}

	/** Presses a button of the latest alert dialog, whose click arrives through the looper. */
	protected static void answer(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(0);
	}

	/** The name of the clip SoundManager plays now, or null when none is playing. */
	protected static String soundPlaying() throws Exception {
		// The private fields are read by reflection, so renaming them in SoundManager breaks this
		// helper with NoSuchFieldException.
		Field player = SoundManager.class.getDeclaredField("currentPlayer");
		Field name = SoundManager.class.getDeclaredField("currentPlayerName");
		player.setAccessible(true);
		name.setAccessible(true);
		MediaPlayer current = (MediaPlayer) player.get(SoundManager.getInstance());
		// A player that exists but has stopped counts as no sound.
		return current != null && current.isPlaying() ? (String) name.get(SoundManager.getInstance()) : null;
	}

	protected static Class<?> nextStarted(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started activity. Two calls in a row give two different intents.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : (Class<?>) classOf(intent);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// The started class is loaded from the intent's component. An intent without a
			// component makes getComponent return null, and this line then throws
			// NullPointerException.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
