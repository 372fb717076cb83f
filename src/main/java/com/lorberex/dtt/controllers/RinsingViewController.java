/*
 * Runs a timed rinse for the current profile: a 3-second lead-in, then a countdown, a coin timer
 * and a character rinse video running together. The first press of the play toggle starts the
 * lead-in, and later presses pause or resume the timers and the video through pauseAll and
 * resumeAll, which the lifecycle callbacks also use. Coins are credited to the profile at each
 * period of the coin timer. The rinse counts as completed when the video ends, which stores the
 * profile and closes the screen. The screen is kept on while visible, and after an unlock a
 * receiver resumes play if the toggle is on.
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
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class RinsingViewController extends BaseActivity implements MediaPlayer.OnCompletionListener {

    private static final String CLASSNAME = "RinsingViewController";

    /**
     * In seconds. It also sets the coin interval to half of it, 15 of the 30.
     */
    private static final int RINSE_DURATION = 30;

    private CountDownTimerView countdownTimerView;
    private ToggleButton playButton;
    private Button homeButton;
    private int totalRinseDuration; // total rinse duration, in seconds
    private int addToCoinInterval; // interval at which timer adds coin, in seconds
    private DMProfileDAO profileDao;

    private PausableTimer startTimer;
    private PausableTimer coinCountTimer;

    private CoinAndBrushLabel coinlabel;

    /**
     * Stays false until the first play press, which starts the lead-in instead of toggling pause.
     */
    private boolean timerStartedForTheFirstTime; // use to determine what to do on first touch of play button

    private View innerRinsingView;
    private AlertDialog dialog;

    private VideoView rinseVideoView;
    private Uri rinseVideoUri;

    /**
     * Fires on unlock (ACTION_USER_PRESENT) and resumes only when the toggle shows play, so a
     * paused rinse stays paused.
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
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_rinsing);

        setBackgroundForCurrentProfile(R.id.inner_rinsing_view);

        setCharacterImage();

        playButton = (ToggleButton) findViewById(R.id.play_buttonForRinsing);
        makeHitAreaBigger(R.id.play_buttonForRinsing, 100, 50, 50, 50);
        homeButton = (Button) findViewById(R.id.exit_button);

        totalRinseDuration = RINSE_DURATION;
        // Example: 30 / 2 gives 15 seconds, so the coin timer runs for 30000 ms with a 15000 ms
        // period, and each period calls userFinishedRinsingHalf.
        addToCoinInterval = RINSE_DURATION / 2;
        timerStartedForTheFirstTime = false;

        innerRinsingView = findViewById(R.id.inner_rinsing_view);

        SoundManager.getInstance().playTimeToRinse();

        coinCountTimer = new PausableTimer() {

            @Override
            public void onPeriod() {
                increaseCoinCount();
            }

        };

        // Drives the 3-second lead-in that playButtonPressed starts. The rinse and the home
        // button start only when it finishes.
        startTimer = new PausableTimer() {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startRinsing();
                homeButton.setClickable(true);
            }

        };

        // Only the URI and the completion listener are set here; the video starts in startRinsing.
        prepareRinseMovie();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rinsing_view_controller, menu);
        return true;
    }

    /**
     * countdownTimerView is assigned in onResume, which always comes before onPause, so it is set
     * whenever this runs from onPause.
     */
    private void pauseAll() {

        countdownTimerView.pauseTimer();
        rinseVideoView.pause();
        coinCountTimer.pause();
        startTimer.pause();
    }

    private void resumeAll() {

        countdownTimerView.resumeTimer();
        rinseVideoView.resume();
        coinCountTimer.resume();
        startTimer.resume();
    }

    @Override
    public void onPause() {
        onAppSleep();
        pauseAll();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause(); // this has to be the last thing we do in onPause

    }

    @Override
    public void onStop() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pairs with the registration that every onResume makes.
        unregisterReceiver(resumeReceiver);
        AppInformation.getInstance().setCurrentlyRinsing(false);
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
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Looked up before resumeAll, which a recreated screen with play checked runs at once.
        countdownTimerView = (CountDownTimerView) findViewById(R.id.countDownTimerViewForRinsing);

        KeyguardManager myKM = (KeyguardManager) DttApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // While the lock screen is up nothing resumes. Resuming is left to the receiver once the
        // user unlocks, so it is registered either way, and onStop always has it to unregister.
        if (!myKM.inKeyguardRestrictedInputMode()) {

            if (playButton.isChecked()) {
                resumeAll();
            }
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(resumeReceiver, filter);
        DMProfile curr = getProfileDao().getCurrentUser();

        coinlabel = (CoinAndBrushLabel) findViewById(R.id.coinAndBrushLabel);
        coinlabel.setTextForCoins(curr);

        // Reset to the full rinse length on every resume.
        countdownTimerView.setCountdownSeconds(totalRinseDuration);

        super.onResume();
    }

    private void setCharacterImage() {

        DttCharacter character = getProfileDao().getCurrentUser().getCharacter();
        ImageView view = (ImageView) findViewById(R.id.rinseCharacterImageView);
        view.setImageBitmap(character.getHoldingFullCupImage());
    }

    private void prepareRinseMovie() {

        String videoName = String.format("rinse_%s", getProfileDao().getCurrentUser().getCharacter().getImageNamePrefix());
        // The video is chosen by name from the character's image prefix, so each character needs a
        // raw resource named rinse_ followed by that prefix.
        int videoId = getResources().getIdentifier(videoName, "raw", getPackageName());
        rinseVideoUri = Uri.parse("android.resource://" + getPackageName() +
                "/" + videoId);
        rinseVideoView = (VideoView) findViewById(R.id.rinse_movie_view);
        rinseVideoView.setOnCompletionListener(this);

    }

    private void playRinseMovie() {

        rinseVideoView.setVideoURI(rinseVideoUri);
        rinseVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Once the video is ready, the overlay view is hidden after 700 ms, which uncovers
                // the video.
                innerRinsingView.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        innerRinsingView.setVisibility(View.GONE);
                    }
                }, 700);
            }
        });
        rinseVideoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // The end of the video, not the countdown, is what ends the rinse.
        finishUpAfterRinseAnimation();
    }

    public void startRinsing() {

        // Runs only after the lead-in. Play becomes clickable only here, so the rinse cannot be
        // paused during the lead-in.
        coinCountTimer.runWithDurationAndPeriods(totalRinseDuration * 1000, addToCoinInterval * 1000);
        countdownTimerView.startTimer();
        playButton.setClickable(true);
        playRinseMovie();
    }

    public void playButtonPressed(View v) {

        ToggleButton b = (ToggleButton) v;
        if (timerStartedForTheFirstTime == false) {

            // Both buttons are locked for the lead-in. startRinsing unlocks play, and the start
            // timer's onFinish unlocks home.
            playButton.setClickable(false);
            homeButton.setClickable(false);
            SoundManager.getInstance().playReadySetGo();
            startTimer.runForDuration(3000);
            timerStartedForTheFirstTime = true;
            // The return keeps the first press from falling through to pause or resume.
            return;

        }

        // The toggle has already flipped when this runs, so unchecked means the user has just
        // paused.
        if (b.isChecked() == false) { // paused

            pauseAll();

        }
        else { // resumed play

            resumeAll();
        }
    }

    private void increaseCoinCount() {

        // Each call credits the current profile with half a rinse and refreshes the coin label.
        DMProfile current = getProfileDao().getCurrentUser();
        current.userFinishedRinsingHalf();
        coinlabel.setTextForCoins(current);
    }

    @Override
    public void onBackPressed() {
        // refreshDB is called on every way out: back, Yes in the quit dialog, and onDestroy.
        getProfileDao().refreshDB();
        super.onBackPressed();
    }

    public DMProfileDAO getProfileDao() {

        // Returns the DAO given to setProfileDao if there is one, and otherwise the shared
        // instance, fetched anew on each call.
        if (null == profileDao) {
            return DMProfileDAO.getInstance(); // default
        }
        return profileDao;
    }

    public void setProfileDao(DMProfileDAO dao) {
        profileDao = dao;
    }

    public void exitButtonPressed(View v) {
        // ask whether to quit rinsing
        buildAndShowPopupView();
    }

    public void buildAndShowPopupView() {

        // create a new dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Only the countdown is paused here; finish then passes through onPause, which
                // pauses the rest.
                countdownTimerView.pauseTimer();
                getProfileDao().refreshDB();
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog

                dialog.dismiss();
            }
        });
        builder.setMessage("Are you sure you want to quit?");
        dialog = builder.create();
        dialog.show();
    }

    private void finishUpAfterRinseAnimation() {

        Log.d(CLASSNAME, "finishUpAfterRinseAnimation:");

        // Marks the rinse complete on the profile, stores it, flags completion in AppInformation
        // and then closes the screen.
        DMProfile p = getProfileDao().getCurrentUser();
        p.userCompletedRinsing();
        getProfileDao().updateDB(p);
        AppInformation.getInstance().setRinsingCompleted(true);
        finish();
    }

}
