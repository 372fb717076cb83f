/*
 * Runs one brushing session for the current profile: a character fades into a mouth image, then a
 * countdown, a brushing video and a coin timer run for the profile's brush duration. The first
 * play press runs a three-second fade, and when it ends startBrushing starts the coin timer,
 * countdown and video together; later presses pause or resume all three through pauseAll and
 * resumeAll. Each coin timer period records a brushed quadrant on the profile and refreshes the
 * coin label. When the video completes, the profile records a finished brushing and is saved, and
 * after a four-second timer the screen flags AppInformation and closes. onResume also checks for a
 * long absence and resumes playback after unlock.
 */
package com.lorberex.dtt.controllers;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.lorberex.dtt.views.ChangeToothBrushModal;
import com.lorberex.dtt.views.CoinAndBrushLabel;
import com.lorberex.dtt.views.CountDownTimerView;

public class BrushingViewController extends BaseActivity implements
		OnCompletionListener {

	private static final String CLASSNAME = "BrushingViewController";
	private static final int CHARACTER_TO_MOUTH_FADE_DURATION = 3000;

	private PausableTimer coinCountTimer;
	private ToggleButton playButton;
	private Button homeButton;
	private boolean timerStartedForTheFirstTime;
	private Uri brushVideoUri;
	private VideoView brushVideoView;
	private View innerBrushingView;
	private CountDownTimerView countdownTimerView;
	private int addToCoinInterval;
	private int totalBrushDuration;
	private AlertDialog dialog;

	private CoinAndBrushLabel coinlabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_brushing);
		setBackgroundForCurrentProfile(R.id.inner_brushing_view);
		setCharacterAndMouthImage();
		DMProfile profile = DMProfileDAO.getInstance().getCurrentUser();
		this.totalBrushDuration = profile.getBrushDurationSeconds();
		// Integer division sets the coin period to a quarter of the duration: 120 seconds gives
		// 30, and 90 gives 22.
		this.addToCoinInterval = this.totalBrushDuration / 4; // & increment
																// coins X times
																// during
																// brushing
		timerStartedForTheFirstTime = false;
		playButton = (ToggleButton) findViewById(R.id.play_button);
		// Widens the play button's touch area by 100 pixels on the left and 50 on the other sides.
		makeHitAreaBigger(R.id.play_button, 100, 50, 50, 50);
		homeButton = (Button) findViewById(R.id.home_button);
		innerBrushingView = findViewById(R.id.inner_brushing_view);

		SoundManager.getInstance().playTimeToBrush();
		final BrushingViewController thisVC = this;
		coinCountTimer = new PausableTimer() {

			@Override
			public void onPeriod() {
				thisVC.increaseCoinCount();

			}

		};

		// countdownTimerView and coinlabel are looked up in onResume, so they stay null until the
		// first onResume. pauseAll depends on that order.
		prepareBrushMovie();
	}

	private void pauseAll() {
		countdownTimerView.pauseTimer();
		brushVideoView.pause();
		coinCountTimer.pause();
	}

	private void resumeAll() {
		countdownTimerView.resumeTimer();
		brushVideoView.resume();
		coinCountTimer.resume();
	}

	@Override
	public void onPause() {
		pauseAll();
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		onAppSleep();
		super.onPause();
	}

	@Override
	public void onStop() {
		// Balances the registerReceiver done in every onResume.
		unregisterReceiver(resumeReceiver);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}
	
	
	@Override
	public void onDestroy() {
	    DMProfileDAO.getInstance().refreshDB();
		super.onDestroy();
	}

	
	@Override
	public void onResume() {
		/* call this before anything else */
		onAppAwake();
		
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // Looked up before resumeAll, which a recreated screen with play checked runs at once.
	    this.countdownTimerView = (CountDownTimerView) findViewById(R.id.countDownTimerView);
	
	    KeyguardManager myKM = (KeyguardManager) DttApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE);
	    // While the lock screen is up nothing resumes. USER_PRESENT fires when the user unlocks,
	    // and the receiver then resumes if play is checked. It is registered either way, so the
	    // unlock is heard and onStop always has it to unregister.
	    if (!myKM.inKeyguardRestrictedInputMode()) {
	        if (playButton.isChecked()) {
	            resumeAll();
	        }
	    }
	    registerReceiver(resumeReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
	
		/* set profile */
		final DMProfileDAO dao = DMProfileDAO.getInstance();
		final DMProfile profile = dao.getCurrentUser();
		// Shown on every resume while the brush's age in days is at least the old-brush age.
		if (profile.getBrushAgeInDays() >= DMProfile.getAgeOfOldBrush()) {
			new ChangeToothBrushModal(this).show();
		}
		this.coinlabel = (CoinAndBrushLabel) findViewById(R.id.coinAndBrushLabel);
		this.coinlabel.setTextForCoins(profile);
		this.countdownTimerView.setCountdownSeconds(this.totalBrushDuration);
		
		super.onResume();
	}

	private void setCharacterAndMouthImage() {
		DMProfileDAO dao = DMProfileDAO.getInstance();
		DMProfile profile = dao.getCurrentUser();
		DttCharacter character = profile.getCharacter();
		ImageView characterView = (ImageView) findViewById(R.id.brushCharacterImageView);
		characterView.setImageBitmap(character.getHoldingBrushImage());
		ImageView mouthView = (ImageView) findViewById(R.id.brushMouthImageView);
		mouthView.setImageBitmap(character.getMouthImage());
		mouthView.setVisibility(View.INVISIBLE);

	}

	private void prepareBrushMovie() {
		DMProfileDAO dao = DMProfileDAO.getInstance();
		DMProfile profile = dao.getCurrentUser();
		DttCharacter character = profile.getCharacter();
		// The name joins the character prefix and whole minutes, so prefix x with 90 seconds gives
		// brush_x_1min, and getIdentifier looks up a raw resource by that name.
		String brushMovieName = String.format("brush_%s_%dmin", character
				.getImageNamePrefix(), (profile.getBrushDurationSeconds().intValue() / 60));
		int videoId = getResources().getIdentifier(brushMovieName, "raw",
				getPackageName());
		brushVideoUri = Uri.parse("android.resource://" + getPackageName() + "/"
				+ videoId);
		brushVideoView = (VideoView) findViewById(R.id.brush_movie_view);
		brushVideoView.setOnCompletionListener(this);
		brushVideoView.setKeepScreenOn(true);
	}

	/**
	 * The inner brushing view covers the video; it is hidden 700 ms after the video is prepared,
	 * once a first frame can show.
	 */
	private void playBrushMovie() {
		brushVideoView.setVideoURI(brushVideoUri);
		brushVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {

				// give animation a second to load the first frame of the movie
				// into the view before
				// taking the brush image mask off the view
				innerBrushingView.postDelayed(new Runnable() {
					public void run() {
						innerBrushingView.setVisibility(View.GONE);
					}
				}, 700);
			}
		});
		brushVideoView.start();
	}

	private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resumes only if play is checked, so a session the user paused stays paused after
			// unlocking.
			if (playButton.isChecked()) {
				resumeAll();
			}
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		finishUpAfterBrushAnimation();
	}

	private void startBrushing() {
		// Seconds become milliseconds for the timer, for both the total duration and the coin
		// period.
		coinCountTimer.runWithDurationAndPeriods(totalBrushDuration * 1000,
				addToCoinInterval * 1000);
		countdownTimerView.startTimer();
		// Re-enables the play button that the first press disabled during the fade.
		playButton.setClickable(true);
		playBrushMovie();
	}

	public void playButtonPressed(View unused) {

		// The first press only starts the fade, with both buttons disabled so the fade can't be
		// cut short or left; later presses read the toggle's new state, pausing when unchecked and
		// resuming when checked.
		if (!timerStartedForTheFirstTime) {
			playButton.setClickable(false); // don't interrupt
			homeButton.setClickable(false);
			ImageView characterView = (ImageView) findViewById(R.id.brushCharacterImageView);
			Animation a = new AlphaAnimation(1.00f, 0.00f);
			final BrushingViewController thisVC = this;
			a.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					thisVC.startBrushing();
					homeButton.setClickable(true);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
					SoundManager.getInstance().playReadySetGo();
				}
			});
			a.setDuration(CHARACTER_TO_MOUTH_FADE_DURATION);
			// Fill-after keeps the character faded out and the mouth faded in once the fades end,
			// instead of snapping back.
			a.setFillEnabled(true);
			a.setFillAfter(true);
			characterView.setAnimation(a);

			ImageView mouthView = (ImageView) findViewById(R.id.brushMouthImageView);
			mouthView.setVisibility(View.VISIBLE);
			Animation b = new AlphaAnimation(0.00f, 1.00f);
			b.setDuration(CHARACTER_TO_MOUTH_FADE_DURATION);
			b.setFillEnabled(true);
			b.setFillAfter(true);
			mouthView.setAnimation(b);

			timerStartedForTheFirstTime = true;
		} else {
			if (!playButton.isChecked())
				pauseAll();
			else
				resumeAll();
		}
	}

	/**
	 * Called once per coin period; the profile records a finished quadrant and the label shows the
	 * new coin total.
	 */
	private void increaseCoinCount() {
		DMProfileDAO dao = DMProfileDAO.getInstance();
		DMProfile profile = dao.getCurrentUser();
		profile.userFinishedBrushingQuadrant();
		coinlabel.setTextForCoins(profile);
	}
	

	@Override
	public void onBackPressed() {
		DMProfileDAO.getInstance().refreshDB();
		super.onBackPressed();
	}
	
	//homeButton tap calls this
	public void homeButtonTapped(View unused) {
		buildAndShowPopupView();
	}

	/**
	 * Yes pauses the countdown, calls refreshDB and closes the screen; No only dismisses the
	 * dialog.
	 */
	public void buildAndShowPopupView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		
		/* ok button */
		builder.setPositiveButton("Yes", new
				OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int arg1) {
						countdownTimerView.pauseTimer();
						DMProfileDAO.getInstance().refreshDB();
						BrushingViewController.this.finish();

					}
				}
		);
		builder.setNegativeButton("No", new
				OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int arg1) {
						di.dismiss();
					}
				}
		);
		
		/* build dialog box */
		builder.setMessage("Are you sure you want to quit?");
		dialog = builder.create();
		dialog.show();
	}

	private void finishUpAfterBrushAnimation() {
		PausableTimer finishTimer = new PausableTimer() {

			@Override
			public void onFinish() {
				AppInformation.getInstance().setBrushingJustCompleted(true);
				BrushingViewController.this.finish();
			}
		};
		// Shows the inner view again over the finished video while the completion sound plays and
		// the four-second timer runs.
		innerBrushingView.setVisibility(View.VISIBLE);
		DMProfileDAO dao = DMProfileDAO.getInstance();
		DMProfile profile = dao.getCurrentUser();
		// The completed brushing is saved with updateDB before the screen closes, and the flag on
		// AppInformation is set only when the timer finishes.
		profile.userCompletedBrushing();
		dao.updateDB(profile);
		SoundManager soundManager = SoundManager.getInstance();
		soundManager.playWayToGo();
		finishTimer.start(4000, 1000);
	}




}
