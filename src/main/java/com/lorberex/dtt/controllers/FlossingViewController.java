/*
 * Runs one flossing session for the current profile. The first play press fades the character into
 * a mouth image and then starts a countdown, a coin timer and a video for that character together.
 * The coin timer fires every half of FLOSS_DURATION, and each period credits the profile and
 * refreshes the coin label. When the video completes, the full floss is recorded and saved through
 * updateDB, a sound plays, and the screen finishes once an end timer runs out. Later presses pause
 * or resume all three parts at once; leaving early by back or the quit prompt calls refreshDB
 * instead of saving.
 */
package com.lorberex.dtt.controllers;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.manager.SoundManager;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.DttCharacter;
import com.lorberex.dtt.util.AppInformation;
import com.lorberex.dtt.util.DttApplication;
import com.lorberex.dtt.util.PausableTimer;
import com.lorberex.dtt.views.CoinAndBrushLabel;
import com.lorberex.dtt.views.CountDownTimerView;

public class FlossingViewController extends BaseActivity implements
		MediaPlayer.OnCompletionListener {

	private PausableTimer coinCountTimer;
	private PausableTimer endTimer;
	/**
	 * Stays false until the first play press, which starts the intro animation rather than
	 * toggling playback.
	 */
	private boolean timerStartedForTheFirstTime;
	private Uri flossVideoUri;
	private VideoView flossVideoView;
	private View innerFlossingView;
	private ToggleButton playButton;
	private DMProfileDAO profileDao;
	private CoinAndBrushLabel coinlabel;
	private CountDownTimerView countdownTimerView;
	private int totalFlossDuration;
	/**
	 * Seconds. For 60, coins are added every 30 s, and the coin timer runs with
	 * runWithDurationAndPeriods(60000, 30000).
	 */
	private static final int FLOSS_DURATION = 60;
	/**
	 * Milliseconds, used for both the character fade-out and the mouth fade-in.
	 */
	private static final int CHARACTER_TO_MOUTH_FADE_DURATION = 3000;
	private int addToCoinInterval;
	private AlertDialog dialog;
	private Button homeButton;
	private static final String CLASSNAME = "FlossingViewController";
	// whether resumeReceiver is currently registered
	private boolean receiverRegistered;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_timer_flossing);

		this.setBackgroundForCurrentProfile(R.id.inner_flossing_view);
		this.setCharacterAndMouthImage();

		totalFlossDuration = FLOSS_DURATION;
		addToCoinInterval = FLOSS_DURATION / 2;
		timerStartedForTheFirstTime = false;
		playButton = (ToggleButton) findViewById(R.id.play_buttonForFlossing);
		this.makeHitAreaBigger(R.id.play_buttonForFlossing, 100, 50, 50, 50);
		homeButton = (Button) findViewById(R.id.exit_button);
		innerFlossingView = findViewById(R.id.inner_flossing_view);
		SoundManager.getInstance().playTimeToFloss();
		
		final FlossingViewController flossingController = this;
		// The anonymous subclass calls back into this activity on each period, so coins are
		// credited while the timer runs.
		coinCountTimer = new PausableTimer() {
			public void onPeriod() {
				flossingController.increaseCoinCount();
			}
		};
		this.prepareFlossMovie();
	}

	public DMProfileDAO getProfileDao() {
		// Falls back to the singleton unless a DAO was injected through setProfileDao.
		return profileDao == null ? DMProfileDAO.getInstance() : profileDao;
	}

	public void setProfileDao(DMProfileDAO profileDao) {
		this.profileDao = profileDao;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.flossing_view_controller, menu);
		return true;
	}

	/**
	 * Pauses the countdown, video and coin timer together so they stay in step. countdownTimerView
	 * is assigned in onResume, which always runs before onPause.
	 */
	private void pauseAll() {
		countdownTimerView.pauseTimer();
		flossVideoView.pause();
		coinCountTimer.pause();
	}

	private void resumeAll() {
		countdownTimerView.resumeTimer();
		flossVideoView.resume();
		coinCountTimer.resume();
	}

	/**
	 * Fires on ACTION_USER_PRESENT, that is when the user unlocks. It resumes only if the toggle
	 * still shows playing, so a session the user paused stays paused.
	 */
	private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (playButton.isChecked()) {
				resumeAll();
			}
		}
	};

	@Override
	public void onPause() {
		onAppSleep();
		pauseAll();
		// Keep-screen-on is cleared while paused and added again in onResume.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onPause();
	}

	@Override
	public void onStop() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// flag guards against a second unregister.
		if (receiverRegistered) {
			unregisterReceiver(resumeReceiver);
			receiverRegistered = false;
		}
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AppInformation.getInstance().setCurrentlyFlossing(false);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		getProfileDao().refreshDB();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		onAppAwake();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Looked up before resumeAll, which a recreated screen with play checked runs at once.
		countdownTimerView = (CountDownTimerView) findViewById(R.id.countDownTimerViewForFlossing);
		KeyguardManager km = (KeyguardManager) DttApplication.getContext().getSystemService(
				Context.KEYGUARD_SERVICE);

		// While the keyguard restricts input, playback is not resumed. The unlock receiver is
		// registered either way, so it resumes playback once the user unlocks.
		if (!km.inKeyguardRestrictedInputMode()) {
			if (playButton.isChecked()) {
				resumeAll();
			}
		}
		this.registerReceiver(resumeReceiver, new IntentFilter(
				Intent.ACTION_USER_PRESENT));
		receiverRegistered = true;

		DMProfile currentUser = getProfileDao().getCurrentUser();
		coinlabel = (CoinAndBrushLabel) findViewById(R.id.coinAndBrushLabelFlossing);
		coinlabel.setTextForCoins(currentUser);
		
		countdownTimerView.setFromWhere("floss");
		
		countdownTimerView.setCountdownSeconds(totalFlossDuration);
		super.onResume();
	}

	private void setCharacterAndMouthImage() {
		DttCharacter character = this.getProfileDao().getCurrentUser()
				.getCharacter();

		// set the character image
		ImageView characterPicture = (ImageView) this
				.findViewById(R.id.flossCharacterImageView);
		characterPicture.setImageBitmap(character.getHoldingFlossImage());

		// set the mouth image
		ImageView mouthPicture = (ImageView) this
				.findViewById(R.id.flossMouthImageView);
		mouthPicture.setImageBitmap(character.getMouthFirstFlossImage());
		mouthPicture.setVisibility(View.INVISIBLE);
	}

	private void prepareFlossMovie() {
		String characterPrefix = getProfileDao().getCurrentUser()
				.getCharacter().getImageNamePrefix();
		// A character prefix such as "x" gives the raw resource name "floss_x", which is turned
		// into a numeric id for the android.resource URI.
		String movieName = String.format("floss_%s", characterPrefix);
		int resID = getResources().getIdentifier(movieName, "raw",
				getPackageName());
		flossVideoUri = Uri.parse("android.resource://" + getPackageName()
				+ "/" + resID);

		flossVideoView = (VideoView) this.findViewById(R.id.floss_movie_view);
		flossVideoView.setOnCompletionListener(this);
		flossVideoView.setKeepScreenOn(true);
	}

	private void playFlossMovie() {
		flossVideoView.setVideoURI(flossVideoUri);
		flossVideoView.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The overlay with the character and mouth is hidden 700 ms after the video is
				// prepared, so the video shows only once it can play.
				innerFlossingView.postDelayed(new Runnable() {
					public void run() {
						innerFlossingView.setVisibility(View.GONE);
					}
				}, 700);
			}
		});

		flossVideoView.start();
	}

	public void onCompletion(MediaPlayer mp) {
		finishUpAfterFlossAnimation();
	}

	private void startFlossing() {
		// Duration and period are converted from seconds to milliseconds.
		coinCountTimer.runWithDurationAndPeriods(totalFlossDuration * 1000,
				addToCoinInterval * 1000);
		countdownTimerView.startTimer();
		// Play was made unclickable during the intro fade, and becomes clickable again here so it
		// can toggle pause and resume.
		playButton.setClickable(true);
		playFlossMovie();
	}

	public void playButtonPressed(View v) {
		if (timerStartedForTheFirstTime == false) {
			// Play and home are disabled for the whole fade, so the intro can't be started twice
			// or left halfway. Home is enabled again when the animation ends.
			playButton.setClickable(false);
			homeButton.setClickable(false);
			// show ready set go
			ImageView characterPicture = (ImageView) this
					.findViewById(R.id.flossCharacterImageView);
			Animation disappearAnimation = new AlphaAnimation(1.0f, 0.0f);
			final FlossingViewController thisVC = this;
			disappearAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							thisVC.startFlossing();
							homeButton.setClickable(true);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationStart(Animation animation) {
							SoundManager.getInstance().playReadySetGo();
						}
					});
			disappearAnimation.setDuration(CHARACTER_TO_MOUTH_FADE_DURATION);
			disappearAnimation.setFillEnabled(true);
			// Fill-after keeps the character transparent once the fade ends, instead of snapping
			// back to fully visible.
			disappearAnimation.setFillAfter(true);
			characterPicture.setAnimation(disappearAnimation);

			// show mouth
			ImageView mouthPicture = (ImageView) this
					.findViewById(R.id.flossMouthImageView);
			mouthPicture.setVisibility(View.VISIBLE);
			Animation appearAnimation = new AlphaAnimation(0.0f, 1.0f);
			appearAnimation.setDuration(CHARACTER_TO_MOUTH_FADE_DURATION);
			appearAnimation.setFillEnabled(true);
			appearAnimation.setFillAfter(true);
			mouthPicture.setAnimation(appearAnimation);

			timerStartedForTheFirstTime = true;
			return;

		}
		// After the intro, the toggle's new checked state decides between pause and resume.
		if (playButton.isChecked() == false) {
			pauseAll();
		} else {
			resumeAll();
		}
	}

	private void increaseCoinCount() {
		DMProfileDAO profileDAO = getProfileDao();
		DMProfile currentUser = profileDAO.getCurrentUser();
		// Called once per coin period, so a full session with the default duration credits the
		// profile twice.
		currentUser.userFinishedFlossingHalf();
		coinlabel.setTextForCoins(currentUser);
	}

	@Override
	public void onBackPressed() {
		this.getProfileDao().refreshDB();
		super.onBackPressed();
	}

	public void homeButtonTapped(View view) {
		buildAndShowPopupView();
	}

	public void buildAndShowPopupView() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes stops the countdown, detaches its delegate, and reloads from the DB
						// without saving progress before closing.
						countdownTimerView.pauseTimer();
						countdownTimerView.cleanUpDelegate();
						getProfileDao().refreshDB();
						finish();

					}
				});

		dialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});

		dialogBuilder.setMessage("Are you sure you want to quit?");
		dialog = dialogBuilder.create();

		dialog.show();
	}

	private void finishUpAfterFlossAnimation() {
		// When the end timer finishes, the completed flag is set in AppInformation and the
		// activity closes.
		endTimer = new PausableTimer() {
			@Override
			public void onFinish() {
				AppInformation.getInstance().setFlossingCompleted(true);
				finish();
			}
		};

		// The overlay is shown again over the finished video.
		innerFlossingView.setVisibility(View.VISIBLE);

		DMProfile currentUser = getProfileDao().getCurrentUser();
		currentUser.userCompletedFlossing();

		getProfileDao().updateDB(currentUser);

		SoundManager.getInstance().playWayToGo();
		// The screen closes only when this timer finishes, after a duration of 4000 with a period
		// of 1000.
		endTimer.start(4000, 1000);

	}

}
