/*
 * Shows the current profile's award counts on the awards screen and opens explanation popups when
 * an award row is tapped. onCreate loads the current user once from DMProfileDAO and keeps it in
 * currentUser. The award click listener later hands that user, with the activity context in ctx,
 * to ZooAwardModal. showPromoProgress reads the profile's promotion record and fills the progress
 * bar, coin count and voucher text, dimming the panel when there is no promotion or the user is
 * not participating. Pause and resume call onAppSleep and onAppAwake before the superclass
 * methods.
 */
package com.lorberex.dtt.controllers;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.DMPromoActivity;
import com.lorberex.dtt.model.DMPromoActivityDAO;
import com.lorberex.dtt.views.ScoreViewControllerPopups;
import com.lorberex.dtt.views.ZooAwardModal;

public class ScoreViewController extends BaseActivity {

	
	DMProfile currentUser;
	Context ctx;
	
	/**
	 * One listener shared by the reward text row and the dinosaur image once the goal is reached.
	 * It reads ctx and currentUser at click time, so both must already be set by onCreate.
	 */
	View.OnClickListener mAwardClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	new ZooAwardModal(ctx, currentUser).show();
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_my_awards);
		
		makeHitAreaBigger(R.id.backButton, 50, 50, 50, 50);
		
		ctx = this;
		// Each label below calls toString on its award value, so currentUser and each of those
		// getters must be non-null here.
		currentUser = DMProfileDAO.getInstance().getCurrentUser();
		((TextView)findViewById(R.id.superSmileAwardLabel)).setText(currentUser.getSuperSmileAward().toString());
		((TextView)findViewById(R.id.healthyFriendAwardLabel)).setText(currentUser.getHealthyHeartAward().toString());
		((TextView)findViewById(R.id.daysBrushedInARowLabel)).setText(currentUser.getNumberOfConsecutiveDaysBrushed().toString());
		// The promotion progress block starts hidden on this screen.
		findViewById(R.id.promoProgress).setVisibility(View.GONE);
	}
	
	private void showPromoProgress() {
		 // An alpha animation from 0.5 to 0.5 with zero duration and fill-after works as an
		 // instant, lasting 50% dim. The same object is reused for the panel and the dinosaur.
		 Animation alphaAnimation = new AlphaAnimation(.5f, .5f);
         alphaAnimation.setDuration(0);
         alphaAnimation.setFillAfter(true);
		
		ImageView dino = (ImageView)findViewById(R.id.imageView5);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.awardProgress);

		LinearLayout rewardTextLayout = (LinearLayout)findViewById(R.id.layout_reward_text);
		// The reward text stays hidden unless a participating user has reached the goal below.
		rewardTextLayout.setVisibility(View.GONE);
		
		String rewardDescription = getResources().getString(
				R.string.zoo_ticket);

		TextView totalCoins = (TextView) layout
				.findViewById(R.id.totalCoinsForGoal);
		// The goal total comes from the promotion_goal integer resource, the same value used as
		// the progress bar maximum. The null check lets a layout omit this label.
		if (totalCoins != null) {
			totalCoins
					.setText(String.valueOf(getResources().getInteger(
							R.integer.promotion_goal)));

		}

		if (layout.getVisibility() == View.VISIBLE) {
			((TextView) layout.findViewById(R.id.tvProfileName))
					.setText(rewardDescription);
		}

		// if a promotion exists show progress or reward information
		DMPromoActivity promoActivity = DMPromoActivityDAO.getInstance()
				.getPromoActivityForProfile(currentUser);

		if (promoActivity != null) {

			// set the coins collected
			TextView coinsCollected = (TextView) layout
					.findViewById(R.id.tvEarnedCoins);
			ProgressBar pbReward = (ProgressBar) layout
					.findViewById(R.id.pbReward);
			// The trailing slash pairs with the goal label, so 7 coins collected against a goal of
			// 20 reads as 7/ beside 20.
			coinsCollected
					.setText(String.valueOf(promoActivity.getCoinsCollected())
							+ "/");
			pbReward.setMax(getResources().getInteger(R.integer.promotion_goal));
			pbReward.setProgress(promoActivity.getCoinsCollected());

			// A non-participant still sees the progress, but dimmed, and no click listeners are
			// attached.
			if (!promoActivity.getIsParticipating()) {

				layout.startAnimation(alphaAnimation);

				dino.startAnimation(alphaAnimation);

			} else {

				// When the goal is reached and there is an issue date and a real voucher ID, the
				// expiry shown is one year after issue, formatted month/day/year.
				if (promoActivity.getAchievedGoal()) {

					rewardTextLayout.setVisibility(View.VISIBLE);
					TextView profileName = (TextView) rewardTextLayout
							.findViewById(R.id.tvProfileName);
					TextView expiresData = (TextView) rewardTextLayout
							.findViewById(R.id.tvExpires);
					
					rewardTextLayout.setOnClickListener(mAwardClickListener);
					dino.setOnClickListener(mAwardClickListener);					

					// set message text to indicate a voucher has been earned
					profileName
							.setText(getResources()
									.getString(
											R.string.listitem_voucher_earned_message));

					// if a voucher has been issued, show its expiry date
					if ((promoActivity.getVoucherIssueDate() != null)
							&& (promoActivity.getVoucherID() != null)
							&& !promoActivity
									.getVoucherID()
									.equals(getResources()
											.getString(
													R.string.listitem_no_voucher_available))) {

						// set voucher available data
						expiresData
								.setText("Expires "
										+ promoActivity
												.getVoucherIssueDate()
												.plusYears(1).toString(
														"MM/dd/yyyy"));

					}
					// goal was reached but no voucher was available, notify
					else if ((promoActivity.getVoucherID() != null)
							&& promoActivity
									.getVoucherID()
									.equals(getResources()
											.getString(
													R.string.listitem_no_voucher_available))) {

						// The voucher ID equals the no-voucher string, so the title is pulled up
						// by a negative top margin of 6. The params are written back after both
						// texts are set.
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) profileName
								.getLayoutParams();
						mlp.setMargins(0, -6, 0, 0);

						profileName
								.setText(R.string.no_voucher_available_goal_reached_title);

						expiresData
								.setText(R.string.no_voucher_available_sorry);

						profileName.setLayoutParams(mlp);
					}

					else {

						// This branch runs when the voucher ID is null, or when the ID is real but
						// the issue date is null, and it tells the user a connection is required.
						expiresData
								.setText(R.string.connection_required);

					}

				}
			}
		} else {

			// With no promotion record for this profile, the panel and dinosaur are dimmed the
			// same way as for a non-participant.
			layout.startAnimation(alphaAnimation);

			dino.startAnimation(alphaAnimation);

		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.score_view_controller, menu);
		return true;
	}

	@Override
	public void onPause() {

		// onAppSleep runs before the superclass pause; onResume likewise calls onAppAwake before
		// the superclass resume.
		onAppSleep();
		super.onPause();
	}

	@Override
	public void onResume() {

		onAppAwake();
		super.onResume();
	}
	
	/**
	 * Each row handler opens a popup with that award's image, title and explanation string.
	 */
	public void rowOnePressed(View v){
		String awardTitle = getString(R.string.superSmileAward);
		String awardMessage = getString(R.string.superSmileAwardExplaination);
		
		new ScoreViewControllerPopups(this, R.drawable.ribbon_award, awardTitle, awardMessage).show();
		
	}
	
	public void rowTwoPressed(View v){
		String awardTitle = getString(R.string.healthyFriendAward);
		String awardMessage = getString(R.string.healthyFriendAwardHowTo);
		
		new ScoreViewControllerPopups(this, R.drawable.myawards_heart, awardTitle, awardMessage).show();
	}
	
	/**
	 * The on-screen back button behaves like the system back key.
	 */
	public void backButtonPressed(View v) {
		onBackPressed();
	}
}
