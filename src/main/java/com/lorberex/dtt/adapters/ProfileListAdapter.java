/*
 * Lists DMProfile entries in two row layouts: a normal row with the name, coins toward the
 * promotion goal, a select checkbox and a progress bar, and a reward row used once the profile's
 * promo activity reports its goal achieved. getItemViewType picks the layout for each position,
 * and getView inflates or reuses a row and then fills it. Because the ListView recycles rows only
 * within one type, a reused row always has the layout its type needs. The promotion_goal integer
 * resource sets both the goal label and the progress bar's maximum.
 */
package com.lorberex.dtt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMPromoActivity;

import java.util.GregorianCalendar;
import java.util.List;

public class ProfileListAdapter extends ArrayAdapter<DMProfile> {
	private static final String TAG = "ProfileListAdapter";
	/**
	 * Type codes returned by getItemViewType; Android adapters require them to lie in 0 to
	 * getViewTypeCount() - 1, so they must stay 0 and 1 to match the count of 2.
	 */
	public static final int LIST_ITEM_NORMAL = 0;
	public static final int LIST_ITEM_REWARD = 1;	

	/**
	 * Stored in each row's tag so a recycled row skips findViewById for these four views; on a
	 * reward row the checkbox, coins label and progress bar are stored as null.
	 */
	public static class ProfileViewHolder {
		private TextView textView;
		private CheckBox checkBox;
		private TextView textViewCoins;
		private ProgressBar pbAward;

		public ProfileViewHolder(TextView textView, CheckBox checkBox, TextView textViewCoins, ProgressBar pbAward) {
			this.textView = textView;
			this.checkBox = checkBox;
			this.pbAward = pbAward;
			this.textViewCoins = textViewCoins;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
		}

		public TextView getTextView() {
			return textView;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public ProgressBar getPbAward() {
			return pbAward;
		}

		public void setPbAward(ProgressBar pbAward) {
			this.pbAward = pbAward;
		}

		public TextView getTextViewCoins() {
			return textViewCoins;
		}

		public void setTextViewCoins(TextView textViewCoins) {
			this.textViewCoins = textViewCoins;
		}
	}

	public ProfileListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public ProfileListAdapter(Context context, int textViewResourceId,
			List<DMProfile> objects) {
		super(context, textViewResourceId, objects);

	}

	@Override
	public int getItemViewType(int position) {

		// A profile with no promo activity counts as normal; unlike getView, this path does not
		// check the item for null.
		final DMProfile profile = getItem(position);
		final DMPromoActivity promoActivity = profile.getPromoActivity();

		// A promo activity whose goal is not achieved also gives a normal row, so only a present
		// and achieved activity switches to the reward layout.
		if (promoActivity == null || promoActivity.getAchievedGoal() == false) {
			return LIST_ITEM_NORMAL;
		} else {

			return LIST_ITEM_REWARD;
		}

	}

	/**
	 * Normal and reward rows use different layouts, so each is recycled only as its own type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Computed once so that inflating and filling use the same layout for this position.
		int listItemType = getItemViewType(position);
		View v = convertView;
		TextView txtView = null;
		TextView txtViewCoins = null ;
		TextView txtViewCoinsGoal = null;
		CheckBox chkBox = null;
		ProgressBar pbAward = null;
		TextView tvExpires = null;

		
		if (v == null) {

			LayoutInflater vi = LayoutInflater.from(getContext());

			switch (listItemType) {
			case LIST_ITEM_NORMAL:
				v = vi.inflate(R.layout.view_profile_list_item_view, null);
				txtView = (TextView) v.findViewById(R.id.tvProfileName);
				txtViewCoins = (TextView) v.findViewById(R.id.tvEarnedCoins);
				txtViewCoinsGoal = (TextView) v.findViewById(R.id.totalCoinsForGoal);
				chkBox = (CheckBox) v.findViewById(R.id.chkProfileSelect);
				pbAward = (ProgressBar) v.findViewById(R.id.pbReward);
				break;
				
			case LIST_ITEM_REWARD:
				v = vi.inflate(R.layout.view_profile_list_item_reward_view, null);
				txtView = (TextView) v.findViewById(R.id.tvProfileName);
				tvExpires = (TextView)v.findViewById(R.id.tvExpires);
				break;
			}

			// The holder keeps only these four views. txtViewCoinsGoal and tvExpires are looked up
			// again on reuse, and the null checks below skip whatever the row's layout lacks.
			v.setTag(new ProfileViewHolder(txtView, chkBox, txtViewCoins, pbAward));

		} else {
			// On reuse the four cached views come from the tag; the checkbox, coins label and
			// progress bar are null when the row came from the reward layout.
			ProfileViewHolder pvh = (ProfileViewHolder) v.getTag();
			txtView = pvh.getTextView();
			txtViewCoins = pvh.getTextViewCoins();
			chkBox = pvh.getCheckBox();
			pbAward = pvh.getPbAward();
			txtViewCoinsGoal = (TextView) v.findViewById(R.id.totalCoinsForGoal);
			tvExpires = (TextView) v.findViewById(R.id.tvExpires);

		}
		// A null item leaves the row showing whatever it held before, whether freshly inflated or
		// recycled.
		DMProfile p = getItem(position);
		if (p != null) {
			switch (listItemType) {
			case LIST_ITEM_NORMAL:
				if (txtView != null) {
					txtView.setText(p.getUserName());
				}

				if (txtViewCoins != null) {
					// Only the earned count and a slash go here; the goal label supplies the
					// denominator, so 3 coins with a promotion_goal of 10 read as 3/ and 10.
					txtViewCoins.setText(p.getCoinsCollectedForAward()+ "/");
				}
				if (txtViewCoinsGoal != null) {
					txtViewCoinsGoal.setText(String.valueOf(getContext().getResources().getInteger(R.integer.promotion_goal)));
				}

				if (chkBox != null) {
					chkBox.setChecked(p.getIsActiveParticipant());
				}

				if (pbAward != null) {
					// The maximum is set before the progress because ProgressBar clamps progress
					// to the current max, and a recycled bar could still hold an older one.
					pbAward.setMax(getContext().getResources().getInteger(R.integer.promotion_goal));
					pbAward.setProgress(p.getCoinsCollectedForAward().intValue());
				}
				break;
			case LIST_ITEM_REWARD:
				DMPromoActivity promoActivity = p.getPromoActivity();
				if (promoActivity != null && tvExpires != null) {

					// Three cases: an issue date and a real voucher ID show an expiry date; an ID
					// equal to the no-voucher string shows the sorry text; any other case, such as
					// a missing date or ID, shows the connection-required text.
					if (promoActivity.getVoucherIssueDate() != null
							&& promoActivity.getVoucherID() != null
							&& !promoActivity.getVoucherID().equals(getContext().getResources().getString(R.string.listitem_no_voucher_available))) {

						if (txtView != null) {
							txtView.setText(p.getUserName()
									+ " - "
									+ getContext().getResources().getString(
											R.string.awards_ticket_earned));
						}
						// Expiry is one year after the issue date, and %tD prints it as
						// month/day/two-digit year.
						GregorianCalendar expireDate = p.getPromoActivity()
								.getVoucherIssueDate().toDateTime()
								.plusYears(1).toGregorianCalendar();

						tvExpires.setText(String.format("Expires: %tD",
								expireDate));
					} else if (promoActivity.getVoucherID() != null
							&& promoActivity
									.getVoucherID()
									.equals(getContext()
											.getResources()
											.getString(
													R.string.listitem_no_voucher_available))) {
						if (txtView != null) {
							txtView.setText(p
									.getUserName()
									+ " - "
									+ getContext()
											.getResources()
											.getString(
													R.string.no_voucher_available_goal_reached_title));

						}
						tvExpires
								.setText(getContext()
										.getResources()
										.getString(
												R.string.no_voucher_available_sorry));

					} else {
						if (txtView != null) {
							txtView.setText(p.getUserName() + " - "
									+ getContext().getResources().getString(R.string.awards_ticket_earned));
						}
						tvExpires
								.setText(getContext()
										.getResources()
										.getString(
												R.string.connection_required));

					}
				}
				break;
			}

		}

		return v;
	}

	

}
