/*
 * Runs the home screen, where the current profile's character blinks and the results of brushing,
 * flossing, rinsing and food purchases play back when the user returns to it. Other screens leave
 * one-shot flags in AppInformation; onResume reads them in a fixed order and hands exactly one to
 * a handler, which clears its flag, disables the matching daily button, plays a sound and may show
 * an award modal or the eat video. playAwardVideo is the AwardDialogDismissDelegate callback that
 * award modals are registered with. The eat video and award videos both end in onCompletion, which
 * uses the playingEatVideo and playingAwardVideo flags to tell them apart and to restore the home
 * view. A PausableTimer drives blinking; it is stopped on pause and while the eat video plays, and
 * restarted afterwards.
 */
package com.lorberex.dtt.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.manager.SoundManager;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.DMPromoActivity;
import com.lorberex.dtt.model.DMPromoActivityDAO;
import com.lorberex.dtt.model.DttCharacter;
import com.lorberex.dtt.util.AppInformation;
import com.lorberex.dtt.util.AwardDialogDismissDelegate;
import com.lorberex.dtt.util.DateHelper;
import com.lorberex.dtt.util.PausableTimer;
import com.lorberex.dtt.views.AwardModalView;
import com.lorberex.dtt.views.CoinAndBrushLabel;
import com.lorberex.dtt.views.HealthBarView;
import com.lorberex.dtt.views.TeethStatusModalView;
import com.lorberex.dtt.views.ZooAwardModal;

import java.util.Random;

import org.joda.time.DateTime;

public class HomeViewController extends BaseActivity implements AwardDialogDismissDelegate, MediaPlayer.OnCompletionListener {
	//class variables:
	private static final String CLASSNAME = "HomeViewController";
    private CoinAndBrushLabel coinlabel;
    /**
     * Replaced on each startBlinking; it stays null until the first resume, which is why
     * stopBlinking checks for null.
     */
    private PausableTimer blinkTimer;
    /**
     * Which frame is showing; each tick swaps to the other frame and flips this flag.
     */
    private boolean isBlinkedDown = false;
    private ImageView profileCharacterImageView;

    private View innerHomeView;

    /**
     * One field per award type; each is reassigned every time that award is shown.
     */
    private AwardModalView treasureAward;
    private AwardModalView superSmileAward;
    private AwardModalView healthyFriendAward;

    /**
     * A new VideoView is built for each award video and added to awardViewLayout; it is removed in
     * onCompletion, or on the next resume if it was still playing.
     */
    private VideoView awardView;

    private RelativeLayout.LayoutParams params;
    private RelativeLayout awardViewLayout;

    /**
     * Set when a food purchase raised the game level and read by checkForLevelUp once the eat
     * video ends, so the healthy-friend award appears only after the animation.
     */
    private boolean justLeveledUp;
    /**
     * Baseline for spotting a level-up: with 2 stored and the profile now at 3,
     * justPurchasedFoodItem sets justLeveledUp and stores 3, so the same level-up is not reported
     * twice.
     */
    private int oldProfileGameLevel;

    private VideoView eatVideoView;
    private Uri eatVideoUri;
    private boolean playingAwardVideo = false;
    private boolean playingEatVideo = false;

    private ImageView brushCheckMark;
    private ImageView flossCheckMark;
    private ImageView rinseCheckMark;


    /**
     * Captured once in onCreate, before any brushing in this visit, so justFinishedBrushing can
     * tell whether this is the first brush of the day; the shown code does not refresh it
     * afterwards.
     */
    private DateTime lastKnownBrushDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        makeHitAreaBigger(R.id.home_buttonForHomeViewController, 50, 50, 50, 50);
        setBackgroundForCurrentProfile(R.id.inner_home_view);
        this.innerHomeView = findViewById(R.id.inner_home_view);

        brushCheckMark = (ImageView)findViewById(R.id.brushCheckMark);
        flossCheckMark = (ImageView)findViewById(R.id.flossCheckMark);
        rinseCheckMark = (ImageView)findViewById(R.id.rinseCheckMark);

        DMProfile dmUser = DMProfileDAO.getInstance().getCurrentUser();
        // Each daily button starts disabled, with its check mark shown, once that activity's
        // earnings for the day are maxed.
        setBrushEnabled(!dmUser.isDailyBrushingEarningsMaxed());
        setFlossEnabled(!dmUser.isDailyFlossingEarningsMaxed());
        setRinseEnabled(!dmUser.isDailyRinsingEarningsMaxed());

        lastKnownBrushDate = dmUser.lastBrushedDate();

        SoundManager.getInstance().playHomeBackgroundMusic(dmUser);

        // Starting level that justPurchasedFoodItem compares against after each purchase.
        this.oldProfileGameLevel = dmUser.getGameLevel();

        profileCharacterImageView = (ImageView)findViewById(R.id.homeCharacterImageView);

        eatVideoView = (VideoView) this.findViewById(R.id.eatVideoView);
        // This activity listens for completion of both the eat video and the award videos;
        // onCompletion separates them by the playing flags.
        eatVideoView.setOnCompletionListener(this);

        Log.i(CLASSNAME, "HOME VIEW HAS BEEN CREATED");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_view_controller, menu);
        return true;
    }

    @Override
    public void onPause() {
        // The eat video is paused, the blink timer cancelled and the music paused before the
        // superclass runs its own pause.
        pauseAll();
        onAppSleep();
        stopBlinking();
        SoundManager.getInstance().pausePlayer();
        super.onPause();
        Log.i(CLASSNAME, "HOME VIEW HAS PAUSED");
    }

    /**
     * Supplies the suffix for both the start frame and the video resource name: "eat" when food
     * was purchased, otherwise "drink".
     */
    private String getEatOrDrinkString() {
        if(AppInformation.getInstance().isFoodPurchased()) {
            return "eat";
        }
        return "drink";
    }

    /**
     * Shows either the home view or the eat video view, never both; false restores the normal home
     * screen.
     */
    private void setEatVideoViewVisible(boolean theVisible) {
        if (theVisible) {
            this.innerHomeView.setVisibility(View.INVISIBLE);
            this.eatVideoView.setVisibility(View.VISIBLE);
        } else {
            this.innerHomeView.setVisibility(View.VISIBLE);
            this.eatVideoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the flag that onCompletion relies on, shows the character's first eat or drink frame,
     * then starts the video. The home view stays on top until the player is prepared, plus 500 ms,
     * so the first frame covers the gap before playback.
     */
    private void playEatVideo() {
        this.playingEatVideo = true;
        DttCharacter character = DMProfileDAO.getInstance().getCurrentUser().getCharacter();

        // Without this the blink timer would overwrite the start frame placed on the character
        // image just below.
        stopBlinking();

        Bitmap charImage = character.getEatDrinkStartImage(getEatOrDrinkString());
        this.profileCharacterImageView.setImageBitmap(charImage);

        this.eatVideoView.setVisibility(VideoView.VISIBLE);
        this.innerHomeView.setVisibility(View.VISIBLE);
        // Builds a raw resource name from the character prefix and the suffix, so a prefix P with
        // food purchased looks up P_eat.
        String fileName = String.format("%s_%s", character.getImageNamePrefix(), getEatOrDrinkString());
        int id = getResources().getIdentifier(fileName, "raw", getPackageName());
        eatVideoUri = Uri.parse("android.resource://" + getPackageName() + "/" + id);
        this.eatVideoView.setVideoURI(eatVideoUri);
        this.eatVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                innerHomeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        innerHomeView.setVisibility(View.GONE); //hide the outer view after a short delay so the video underneath shows.
                    }
                }, 500); //wait half a second before hiding this view.
            }
        });
        this.eatVideoView.start();
    }

    private void justPurchasedFoodItem() {
        // The flag is cleared first so a later resume does not replay the same purchase.
        AppInformation.getInstance().setPurchasedNourishmentItem(false);
        DMProfile dmUser = DMProfileDAO.getInstance().getCurrentUser();

        // Check for a level up:
        if(oldProfileGameLevel < dmUser.getGameLevel() ) {
            // Any rise counts as a level-up, even one of several levels, and the new level becomes
            // the next baseline.
            oldProfileGameLevel = dmUser.getGameLevel();
            justLeveledUp = true;
        }

        // The spoken reaction depends on whether the purchased item was healthy.
        if(dmUser.getHealthyFoodItem()) {
            SoundManager.getInstance().playAwesomeChoice();
        } else {
            SoundManager.getInstance().playThatTasteGood();
        }

        //Play the eating or drinking animation.
        playEatVideo();
    }

    private void justFinishedBrushing() {
        // The one-shot flag is cleared while the completed flag is set, so the brushing result is
        // handled once but stays recorded.
        AppInformation.getInstance().setBrushingJustCompleted(false);
        AppInformation.getInstance().setBrushingCompleted(true);
        setBrushEnabled(false); //user has just brushed, disable the button until tomorrow.

        SoundManager.getInstance().playFantastic();

        // Check whether or not the user should get an award:
        DMProfile.ConsecutiveBrushAward brushAward;
        // Awards are only checked on the first brush of the day; if the last known brush date is
        // today, brushAward stays null and neither award branch below runs.
        if(!DateHelper.isToday(lastKnownBrushDate)) { //check if the user has brushed today before checking for consecutive brush awards.
            brushAward = DMProfileDAO.getInstance().getCurrentUser().checkForConsecutiveBrushAwards();

        } else {
            brushAward = null;
        }

        if(brushAward == DMProfile.ConsecutiveBrushAward.ConsecutiveBrushTreasureAward) {
            String awardTitle = getString(R.string.treasureAward);
            // The coin count depends on the profile's level and fills the format string from
            // resources.
            int coins = DMProfileDAO.getInstance().getCurrentUser().treasureAwardCoinsForLevel();
            String messageString = String.format(getString(R.string.treasureAwardMessageFormat), coins);
            treasureAward = new AwardModalView(this, R.drawable.coins, awardTitle, messageString);
            // Registering the award type lets the dismissal callback choose the matching video in
            // playAwardVideo.
            treasureAward.registerDelegate(this, brushAward);
            treasureAward.show();

            SoundManager.getInstance().playDoingGreat();

        } else if(brushAward == DMProfile.ConsecutiveBrushAward.ConsecutiveBrushSuperSmileAward) {
            String awardTitle = getString(R.string.superSmileAward);
            String messageString = getString(R.string.superSmileAwardMessage);
            superSmileAward = new AwardModalView(this, R.drawable.img_daily_tips_lips, awardTitle, messageString);
            superSmileAward.registerDelegate(this, brushAward);
            superSmileAward.show();
        }
        Log.i(CLASSNAME, "JUST FINISHED BRUSHING");

        // The promotion check runs after every brush, including when an award modal is on screen.
        promotionAwardCheck();
    }

    private void justFinishedFlossing() {
        Log.i(CLASSNAME, "JUST FINISHED FLOSSING");
        // For flossing, the completed flag itself is the one-shot signal, so clearing it here
        // stops it being handled again.
        AppInformation.getInstance().setFlossingCompleted(false);
        setFlossEnabled(false); //user just flossed, disable their button for the day.

        SoundManager.getInstance().playGreatJobAmazing();

        promotionAwardCheck();
    }

    private void justFinishedRinsing() {
        Log.i(CLASSNAME, "JUST FINISHED RINSING");
        // As with flossing, the completed flag is the one-shot signal and is cleared at once.
        AppInformation.getInstance().setRinsingCompleted(false);
        setRinseEnabled(false); //user just rinsed, disable their button for the day.

        SoundManager.getInstance().playGreatJobCleanMouth();

        promotionAwardCheck();
    }


    /**
     * Enabling hides the check mark and disabling shows it, so a disabled button is marked as done
     * for the day; the floss and rinse setters follow the same pattern.
     */
    private void setBrushEnabled(boolean enabled) {
        Button theButton = (Button)findViewById(R.id.brush_button);
        theButton.setEnabled(enabled);
        if(enabled) {
            brushCheckMark.setVisibility(View.INVISIBLE);
        } else {
            brushCheckMark.setVisibility(View.VISIBLE);
        }
    }
    private void setRinseEnabled(boolean enabled) {
        Button theButton = (Button)findViewById(R.id.rinse_button);
        theButton.setEnabled(enabled);
        if(enabled) {
            rinseCheckMark.setVisibility(View.INVISIBLE);
        } else {
            rinseCheckMark.setVisibility(View.VISIBLE);
        }
    }
    private void setFlossEnabled(boolean enabled) {
        Button theButton = (Button)findViewById(R.id.floss_button);
        theButton.setEnabled(enabled);
        if(enabled) {
            flossCheckMark.setVisibility(View.INVISIBLE);
        } else {
            flossCheckMark.setVisibility(View.VISIBLE);
        }
    }

    private void pauseAll() {
        // Only the eat video is paused here; a running award video is not touched.
        if (this.eatVideoView != null) {
            this.eatVideoView.pause();
        }
    }

    private void resumeAll() {
        if (eatVideoView != null) {
            this.eatVideoView.resume();
        }
    }

    @Override
    public void onResume() {
        ((HealthBarView)findViewById(R.id.healthBarView)).setPercentFillFromCurrentUser();


        DMProfile dmUser = DMProfileDAO.getInstance().getCurrentUser();

        setEatVideoViewVisible(false);
        coinlabel = (CoinAndBrushLabel) findViewById(R.id.coinAndBrushLabel);
        coinlabel.setTextForCoins(dmUser);

        // Cleared so only an award video started after this resume is treated as one in
        // onCompletion; the view of one from before the pause is removed here instead.
        if (this.playingAwardVideo) {
            awardViewLayout.removeView(this.awardView);
        }
        this.playingAwardVideo = false;

        // The eat video continues from where onPause left it before the flags below are handled.
        resumeAll();
        onAppAwake();

        // These checks only ever disable; a button disabled earlier in this activity's life is not
        // enabled again here.
        if(dmUser.isDailyBrushingEarningsMaxed()) {
            setBrushEnabled(false);
        }
        if(dmUser.isDailyFlossingEarningsMaxed()) {
            setFlossEnabled(false);
        }
        if(dmUser.isDailyRinsingEarningsMaxed()) {
            setRinseEnabled(false);
        }
        // Blinking starts before the dispatch below, so playEatVideo stops it again when a
        // purchase is handled.
        startBlinking();

        // Only one completed action is handled per resume.
         if(AppInformation.getInstance().isPurchasedNourishmentItem()) {
            // Order of precedence is purchase, brushing, flossing, rinsing; a lower flag that is
            // also set stays in place for a later resume.
            justPurchasedFoodItem();
        } else if(AppInformation.getInstance().isBrushingJustCompleted()) {
            justFinishedBrushing();
        } else if(AppInformation.getInstance().getFlossingCompleted()) {
            justFinishedFlossing();
        } else if(AppInformation.getInstance().getRinsingCompleted()) {
             justFinishedRinsing();
         }

        super.onResume();
        Log.i(CLASSNAME, "HOME VIEW HAS RESUMED");
    }

    private void startBlinking() {
        // A timer still running, as after a resume during the eat video, is stopped first.
        stopBlinking();
        // Each tick sets the delay to the next tick itself, so the timer alternates between a
        // short closed phase and a longer open phase.
        this.blinkTimer = new PausableTimer() {
            @Override
            public void onTick(long l) {
                if(isBlinkedDown) {
                    setBlinkUpImage();

                    Random rand = new Random();
                    // nextInt(4) gives 0 to 3, plus 1 gives 1 to 4, so the eyes stay open for 1000
                    // to 4000 ms before the next blink.
                    int randomTime = rand.nextInt(4);
                    randomTime += 1;

                    blinkTimer.setMillisToNextFire(randomTime * 1000);

                } else{
                    setBlinkDownImage();
                    blinkTimer.setMillisToNextFire(350); //time between blink down and up
                }
                // Flipped after the frame swap so the next tick takes the other branch.
                isBlinkedDown = !isBlinkedDown;
            }

            @Override
            public void onFinish() {

            }
        };
        this.blinkTimer.runContinuously();
    }

    private void stopBlinking() {
        if (blinkTimer != null) {
            this.blinkTimer.cancel();
        }
    }

    private void setBlinkUpImage() {
        // getImageForHomeScreen returns the blink-down frame when passed true and the blink-up
        // frame when passed false.
        this.profileCharacterImageView.setImageBitmap(DMProfileDAO.getInstance().getCurrentUser().getImageForHomeScreen(false));
    }

    private void setBlinkDownImage() {
        this.profileCharacterImageView.setImageBitmap(DMProfileDAO.getInstance().getCurrentUser().getImageForHomeScreen(true));
    }

    public void homeButtonPressed(View view) {
        // Clearing every AppInformation flag before leaving means no pending result replays when
        // the home screen is opened again.
        AppInformation.getInstance().setAllToFalse();
        Intent intent = new Intent(this, MainViewController.class);
        startActivity(intent);
    }

    public void eatButtonPressed(View view) {
        Intent intent = new Intent(this, NourishmentViewController.class);
        startActivity(intent);
    }

    public void toothStatusButtonPressed(View view) {
        TeethStatusModalView stmv = new TeethStatusModalView(this);
        stmv.show();
    }

    public void brushButtonPressed(View view) {
        Intent intent = new Intent(this, BrushingViewController.class);
        startActivity(intent);
    }

    public void flossButtonPressed(View view) {
        // Marks flossing as under way before the flossing screen opens.
        AppInformation.getInstance().setCurrentlyFlossing(true);
        Intent intent = new Intent(this, FlossingViewController.class);
        startActivity(intent);
    }

    public void rinseButtonPressed(View view) {
        // Marks rinsing as under way before the rinsing screen opens.
        AppInformation.getInstance().setCurrentlyRinsing(true);
        Intent intent = new Intent(this, RinsingViewController.class);
        startActivity(intent);
    }

    public void teethStatusDialogDismissed() {
        // Dismissing the teeth-status dialog leads straight to the brushing screen.
        Intent intent = new Intent(this, BrushingViewController.class);
        startActivity(intent);
    }

    private Uri pathForAnimationAwardLevel(int rewardLevel) {
        DMProfile dmProf = DMProfileDAO.getInstance().getCurrentUser();
        // Names a raw resource from the level and the character prefix: level 2 with prefix P
        // gives payoff2_P.
        String fileName = String.format("payoff%d_%s", rewardLevel, dmProf.getCharacter().getImageNamePrefix());
        int id = getResources().getIdentifier(fileName, "raw", getPackageName());
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + id);
        return videoUri;
    }

    @Override
    public void playAwardVideo(DMProfile.ConsecutiveBrushAward theAward) {
        // Lets onCompletion and onResume treat the next finished or leftover video as an award
        // video.
        this.playingAwardVideo = true;

        setEatVideoViewVisible(false);
        awardView = new VideoView(this);
        awardView.setOnCompletionListener(this);
        awardView.setKeepScreenOn(true);

        Uri videoUri;

        // Treasure maps to video 1, super smile to 2 and healthy friend to 3; any other value logs
        // a warning and plays nothing.
        if (theAward == DMProfile.ConsecutiveBrushAward.ConsecutiveBrushTreasureAward) {
            videoUri = pathForAnimationAwardLevel(1);
        } else if (theAward == DMProfile.ConsecutiveBrushAward.ConsecutiveBrushSuperSmileAward) {
            videoUri = pathForAnimationAwardLevel(2);
        } else if (theAward == DMProfile.ConsecutiveBrushAward.ConsecutiveBrushAwardHealthyFriend) {
            videoUri = pathForAnimationAwardLevel(3);
        } else{
            Log.w(CLASSNAME,"invalid awardType");
            return;
        }
        awardView.setVideoURI(videoUri);

        awardViewLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        // MATCH_PARENT plus alignment to all four parent edges makes the video fill the whole main
        // layout.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Added as the last child, so it draws over the rest of the home layout until it is
        // removed.
        awardViewLayout.addView(awardView, params);

        awardView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (this.playingAwardVideo) { //The award was completed, merge the main view back into the view piece.
            awardViewLayout.removeView(this.awardView);
            setEatVideoViewVisible(false);
            this.playingAwardVideo = false;
        }

        if (this.playingEatVideo) {
            //Check if the user has levelled up.
            checkForLevelUp();

            this.playingEatVideo = false;
            // The home view comes back over the finished video.
            setEatVideoViewVisible(false);
            // Blinking was stopped when the eat video began and resumes only once it has finished.
            startBlinking();
        }
    }

    /**
     * One-shot: justLeveledUp is cleared before the modal opens. The award is registered as the
     * healthy-friend type, which playAwardVideo maps to video 3.
     */
    private void checkForLevelUp() {
        if (this.justLeveledUp) {
            this.justLeveledUp = false;
            String awardTitle = getString(R.string.healthyFriendAward);
            String messageString = getString(R.string.healthyFriendAwardMessage);

            healthyFriendAward = new AwardModalView(this, R.drawable.myawards_heart, awardTitle, messageString);
            healthyFriendAward.registerDelegate(this, DMProfile.ConsecutiveBrushAward.ConsecutiveBrushAwardHealthyFriend);
            healthyFriendAward.show();
        }
    }

    /**
     * Shows the promotion modal once, when the profile's collected coins reach the goal stored in
     * resources. A null promo means the profile has no promotion and nothing happens. With a goal
     * of 100 and 100 coins collected, the goal is marked achieved and saved before the modal
     * opens, so the next call finds it achieved and skips it.
     */
    private void promotionAwardCheck(){

        DMProfile dmUser = DMProfileDAO.getInstance().getCurrentUser();
        DMPromoActivity dmPromo = DMPromoActivityDAO.getInstance().getPromoActivityForProfile(dmUser);

        if (dmPromo != null){

            Log.i(CLASSNAME, "COINS SO FAR TOWARD GOAL:: " + dmPromo.getCoinsCollected());

            //  get the promotion goal from the resources, via R.
            int promotion_goal = this.getResources().getInteger(R.integer.promotion_goal);

            if (dmPromo.getCoinsCollected() >= promotion_goal && !dmPromo.getAchievedGoal())
            {
                dmPromo.setAchievedGoal(true);                      //  user will get their code, now disable for future
                DMPromoActivityDAO.getInstance().updateDB(dmPromo); //  update the object in the database
                ZooAwardModal zooAward = new ZooAwardModal(this, dmUser);
                zooAward.show();
            }
        }
    }

    /**
     * Opens a dialog that ages the current profile by one or ten days, saves it and restarts the
     * app at the main screen; Cancel changes nothing.
     */
    public void increaseDayCheat(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Age Profile by a number of days." )
                .setTitle("Age Profile?")
        .setPositiveButton("Add One", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //  User clicked the OK button here
                DMProfile profile = DMProfileDAO.getInstance().getCurrentUser();
                profile.ageProfile(1);
                DMProfileDAO.getInstance().updateDB(profile);

                Intent intent = new Intent(HomeViewController.this, MainViewController.class);
                // CLEAR_TASK with NEW_TASK clears the existing back stack, so the main screen
                // opens on a fresh task and every screen is rebuilt from the aged profile.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        })
         .setNeutralButton("Add Ten", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 //  User clicked the Neutral button here
                 DMProfile profile = DMProfileDAO.getInstance().getCurrentUser();
                 profile.ageProfile(10);
                 DMProfileDAO.getInstance().updateDB(profile);

                 Intent intent = new Intent(HomeViewController.this, MainViewController.class);
                 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                 startActivity(intent);
             }
         })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //  User cancelled the dialog, do nothing.

            }
        });

        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
