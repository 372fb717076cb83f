/*
 * Plays voice and music clips one at a time through MediaPlayer, with a singleton that tracks a
 * current and a previous player. Each play method calls createPlayer, which moves the current
 * player into the previous slot and builds a new one with this object as its completion listener;
 * playPlayer then releases the previous player and starts the new one from the beginning. When a
 * clip finishes, its player is released, and the two food-choice clips set a flag so completion
 * chains into the pets-looking-great clip. The Context comes from setAppContext, or from the
 * application when none was set. Pause, resume and stop act on the current player.
 */
package com.lorberex.dtt.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.util.DttApplication;

public class SoundManager implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private final static String CLASSNAME = "SoundManager";

	private static SoundManager instance;

	/**
	 * Static, so a context set through setAppContext is shared by every caller.
	 */
	private static Context appContext;

	private MediaPlayer currentPlayer;

	private String currentPlayerName;

	private MediaPlayer previousPlayer;

	private String previousPlayerName;

	/**
	 * Set only by the two food-choice methods, after playPlayer, because playPlayer clears it.
	 */
	private boolean playPetsLookingGoodAfterCompletion;

	public synchronized static SoundManager getInstance() {
		if (null == instance) {
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * previous is overwritten only while a current player exists; once stopThisPlayer has nulled
	 * current, the old previous reference is kept.
	 */
	private MediaPlayer createPlayer(final int resourceId,
			final String resourceName) {

		// keep track of previous player so we can clean up
		if (null != currentPlayer) {
			previousPlayer = currentPlayer;
			previousPlayerName = currentPlayerName;
		}

		// MediaPlayer.create returns a player that is already prepared, so playPlayer can start it
		// without calling prepare.
		MediaPlayer player = MediaPlayer.create(getAppContext(), resourceId);
		player.setOnCompletionListener(this);
		currentPlayer = player;
		currentPlayerName = resourceName;
		return player;
	}

	public static Context getAppContext() {
		if (null == SoundManager.appContext) {
			// fall back to the application context when none was set
			return DttApplication.getContext();
		}
		return SoundManager.appContext;
	}

	public static void setAppContext(Context appContext) {
		SoundManager.appContext = appContext;
	}

	/**
	 * Picks a name by object identity, for log messages only.
	 */
	private String getPlayerName(MediaPlayer player) {
		String playerName = "unknown player";
		if (player == currentPlayer) {
			playerName = currentPlayerName;
		} else if (player == previousPlayer) {
			playerName = previousPlayerName;
		}
		return playerName;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		
		// Releases the finished player and clears currentPlayer if it was the current one, before
		// any follow-up clip is created.
		stopThisPlayer(player);

		// Checked after stopping, so the chained clip is built while currentPlayer is null and
		// becomes the only live player.
		if (playPetsLookingGoodAfterCompletion){
			playPetsLookingGreat();
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		return false;
	}

	private void playPlayer() {

		// Clearing here means any new clip cancels a pending follow-up from an earlier food-choice
		// clip.
		playPetsLookingGoodAfterCompletion = false;
		
		// The identity check keeps the player that is about to start from being released.
		if (null != previousPlayer && previousPlayer != currentPlayer) {
			this.stopThisPlayer(previousPlayer);
		}

		// Rewinds so the clip always plays from its start.
		currentPlayer.seekTo(0);
		currentPlayer.start();
		
	}

	/**
	 * Calling isPlaying on a released player throws IllegalStateException; that case counts as not
	 * playing.
	 */
	private boolean isPlaying(MediaPlayer player) {
		boolean isPlaying = false;
		try {
			isPlaying = player.isPlaying();
		} catch (IllegalStateException ise) {
			Log.w(CLASSNAME,
					"caught IllegalStateException with MediaPlayer.isPlaying:"
							+ getPlayerName(player));
			isPlaying = false;
		}
		return isPlaying;
	}

	public void pausePlayer() {
		if (null != currentPlayer && isPlaying(currentPlayer)) {
			currentPlayer.pause();
		}
	}

	public void resumePlayer() {
		// A player that finished is already released and nulled by onCompletion, so this resumes
		// only a paused clip.
		if (null != currentPlayer && !isPlaying(currentPlayer)) {
			currentPlayer.start();
		}
	}

	private void stopThisPlayer(MediaPlayer player) {
		if (null != player) {
			if (isPlaying(player)) {
				player.stop();
			}
			// Released even when not playing, so its resources are freed every time.
			player.release();
			// A released current player is dropped, so resumePlayer cannot start it again.
			if (player == currentPlayer) {
				currentPlayer = null;
			}
		}
	}


	public void stopPlayer() {
		stopThisPlayer(currentPlayer);
	}

	public void playTimeToBrush() {
		currentPlayer = createPlayer(R.raw.home_0001_brush,
				"home_0001_brush");
		playPlayer();
	}

	public void playTimeToRinse() {
		currentPlayer = createPlayer(R.raw.home_0003_rinse, "home_0003_rinse");
		playPlayer();
	}

	public void playTimeToFloss() {
		currentPlayer = createPlayer(R.raw.home_0002_floss,
				"home_0002_floss");
		playPlayer();
	}

	public void playDoingGreat() {
		currentPlayer = createPlayer(R.raw.award_doing_great,
				"award_doing_great");
		playPlayer();
	}

	public void playReadySetGo() {
		currentPlayer = createPlayer(R.raw.ready_set_go, "ready_set_go");
		playPlayer();
	}

	public void playAwesomeChoice() {
		currentPlayer = createPlayer(R.raw.care_0003_awesome_choice,
				"care_0003_awesome_choice");
		playPlayer();
		// When this clip ends, onCompletion sees the flag and plays playPetsLookingGreat.
		playPetsLookingGoodAfterCompletion = true;
	}

	public void playPetsLookingGreat() {
		currentPlayer = createPlayer(R.raw.care_0003_pets_looking_great,
				"care_0003_pets_looking_great");
		playPlayer();
	}

	public void playGreatJobCleanMouth() {
		currentPlayer = createPlayer(R.raw.rinse_completion_sxf, "rinse_completion_sxf");
		playPlayer();
	}

	public void playThatTasteGood() {
		currentPlayer = createPlayer(R.raw.care_0003_that_taste_really_good,
				"care_0003_that_taste_really_good");
		playPlayer();
		playPetsLookingGoodAfterCompletion = true;
	}

	public void playFantastic() {
		currentPlayer = createPlayer(R.raw.brush_completion_sxf, "brush_completion_sxf");
		playPlayer();
	}

	public void playGreatJobAmazing() {
		currentPlayer = createPlayer(R.raw.floss_completion_sxf, "floss_completion_sxf");
		playPlayer();
	}

	public void playShoppingBackground() {
		currentPlayer = createPlayer(R.raw.shopping_background_loop_14sec,
				"shopping_background_loop_14sec");
		// Set before start; a looping player does not report completion, so it plays until another
		// clip replaces it or stopPlayer is called.
		currentPlayer.setLooping(true);
		playPlayer();
	}

	public void playCoinsChaChing() {
		currentPlayer = createPlayer(R.raw.cash_register_coins,
				"cash_register_coins");
		playPlayer();
	}

	public void playWayToGo() {
		currentPlayer = createPlayer(R.raw.way_to_go_cheer, "way_to_go_cheer");
		playPlayer();
	}
	
	/**
	 * Chooses music by the character's image prefix: "gtr" and "hrs" have their own tracks and any
	 * other prefix, such as "lion", gets the lion track. createPlayer's return value is not needed
	 * because it already sets currentPlayer.
	 */
	public void playHomeBackgroundMusic(DMProfile dmProfile){
		String imageNamePrefix = dmProfile.getCharacter().getImageNamePrefix();
		if (imageNamePrefix.equals("gtr")){
			createPlayer(R.raw.gtr_home_background_music, "gtr_home_background_music");
		} else if(imageNamePrefix.equals("hrs")){
			createPlayer(R.raw.hrs_home_background_music, "hrs_home_background_music");
		} else {
			createPlayer(R.raw.lion_home_background_music, "lion_home_background_music");
		}
		playPlayer();
	}

}
