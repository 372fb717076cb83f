/*
 * Lists the stored profiles and lets the user switch each one's participation in a promotion, with
 * a running count of participants capping how many can join. onCreate counts the current
 * participants, binds the profiles to the list and installs a row click handler that does all the
 * work. Unchecking a row asks for confirmation first, and checking one either reuses the profile's
 * existing promo record or registers a new one with a network request. Every confirmed change is
 * written through DMPromoActivityDAO at once and is mirrored in the row's checkbox and in
 * promoProfileCount. onDestroy cancels any registration still pending under TAG, and the remaining
 * methods are button handlers that move to other screens.
 */
package com.lorberex.dtt.controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorberex.dtt.R;
import com.lorberex.dtt.adapters.ProfileListAdapter;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;
import com.lorberex.dtt.model.DMPromoActivity;
import com.lorberex.dtt.model.DMPromoActivityDAO;
import com.lorberex.dtt.util.DttApplication;
import com.lorberex.dtt.views.ZooAwardModal;
import com.lorberex.dtt.views.ZooPromoModal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoParticipationViewController extends BaseActivity {

    /**
     * Used both for log lines and as the request-queue tag that onDestroy cancels by, so the two
     * uses must keep the same string.
     */
    private static final String TAG = PromoParticipationViewController.class.getSimpleName();
    ListView lvProfiles;
    /**
     * Promo record of the last tapped profile, looked up afresh on each tap. It is null when the
     * profile has none yet, and that is what sends a tap down the registration path.
     */
    DMPromoActivity promoActivity;
    /**
     * Seeded once in onCreate from the stored profiles, then kept in step by hand on each
     * confirmed change. The limit of two in the row click handler relies on it.
     */
    int promoProfileCount = 0;
    /**
     * The activity itself, kept so the anonymous listeners can build dialogs and toasts.
     */
    Context ctx;
    /**
     * Holds whichever confirm or warning dialog was shown last, since both builders assign it.
     */
    private AlertDialog dialog;
    /**
     * Set only while a registration request is pending. It is cleared through
     * removeProgressDialog, so the spinner is dismissed on both response paths and on destroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar is switched off before setContentView, because a window feature cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        ctx = this;

        setContentView(R.layout.activity_promo_participation);

        // The same list is both counted here and handed to the adapter, so row positions match
        // entries of allProfiles.
        final List<DMProfile> allProfiles = DMProfileDAO.getInstance().getAllProfiles();

        // Example: with three profiles of which one is an active participant, the count starts at
        // 1, so one more can be added before the limit of two is hit.
        for (DMProfile profile : allProfiles) {
            if (profile.getIsActiveParticipant()) promoProfileCount++;
        }
        final ProfileListAdapter adapter = new ProfileListAdapter(this, R.layout.view_profile_list_item_view, allProfiles);

        lvProfiles = (ListView) findViewById(R.id.lvProfiles);
        lvProfiles.setEmptyView(findViewById(R.id.profile_list_empty));

        lvProfiles.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                        final DMProfile profile = (DMProfile) lvProfiles.getItemAtPosition(position);

                        promoActivity = DMPromoActivityDAO.getInstance().getPromoActivityForProfile(profile);
                        final ProfileListAdapter.ProfileViewHolder vh = (ProfileListAdapter.ProfileViewHolder) view.getTag();
                        Boolean isChecked = true;

                        // Normal rows toggle participation. Reward rows only show the award modal.
                        int type = adapter.getItemViewType(position);
                        switch (type) {
                            case ProfileListAdapter.LIST_ITEM_NORMAL:
                                // The checkbox carries the current state, so a checked row means
                                // this tap is a removal and an unchecked row means an addition.
                                if (vh.getCheckBox().isChecked()) {
                                    // A checked row whose profile has no promo record does nothing
                                    // on tap.
                                    if (promoActivity != null) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                                        // A final copy, so the Save listener acts on this tap's
                                        // record even if a later tap reassigns the field before
                                        // Save is pressed.
                                        final DMPromoActivity finalPromoActivity = promoActivity;
                                        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Only Save changes anything: the flag is cleared,
                                                // the count drops, the record is stored and the box
                                                // is unchecked. Cancel leaves all four as they were.
                                                finalPromoActivity.setIsParticipating(false);
                                                promoProfileCount--;
                                                DMPromoActivityDAO.getInstance().updateDB(finalPromoActivity);
                                                vh.getCheckBox().setChecked(false);
                                            }
                                        });
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // User cancelled the dialog
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setTitle("Save Changes?");
                                        builder.setMessage("You are unselecting a profile that was earning coins for a Zoo award.");
                                        PromoParticipationViewController.this.dialog = builder.create();
                                        PromoParticipationViewController.this.dialog.show();

                                    }
                                } else {
                                    // Example: with promoProfileCount at 2, any unchecked tap only
                                    // shows this warning; at 1 it goes on to add the profile and
                                    // raises the count to 2.
                                    if (promoProfileCount == 2) {
                                        buildAndShowHintOrWarningPopup("There are already 2 profiles participating");
                                    } else {
                                        if (promoActivity == null) {
                                            Log.i(TAG, "NEED TO CREATE NEW PROMO PARTICIPATION");

                                            // The spinner stays up until removeProgressDialog runs
                                            // from either listener or from onDestroy.
                                            progressDialog = new ProgressDialog(ctx);
                                            progressDialog.setMessage("Registering");
                                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            progressDialog.setIndeterminate(true);
                                            progressDialog.show();
                                            // This record is only in memory until the response
                                            // saves it. On any failure it is never saved.
                                            promoActivity = new DMPromoActivity();
                                            promoActivity.setAchievedGoal(false);
                                            promoActivity.setProfileId(profile.getId());
                                            // The response writes to this record, not to the
                                            // field, which another tap may reassign meanwhile.
                                            final DMPromoActivity newPromoActivity = promoActivity;

                                            // The registration endpoint resource is a format
                                            // pattern filled in with the promotion id resource,
                                            // and the GET carries no body.
                                            String url = String.format(getResources().getString(R.string.registrationEndpoint), getResources().getInteger(R.integer.promotion_id));
                                            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                                    (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            Log.i(TAG, "REGISTRATION RESPONSE");
                                                            try {
                                                                // Throws JSONException when the key is missing. In
                                                                // that case the record is neither flagged nor
                                                                // stored, the count and checkbox stay unchanged, and
                                                                // only a toast is shown.
                                                                String promoId = response.getString("registrationId");
                                                                newPromoActivity.setPromotionGUID(promoId);
                                                                newPromoActivity.setIsParticipating(true);
                                                                DMPromoActivityDAO.getInstance().updateDB(newPromoActivity);
                                                                // The count and the box move only after the record
                                                                // is stored, so they follow what is saved.
                                                                promoProfileCount++;
                                                                vh.getCheckBox().setChecked(true);
                                                            } catch (JSONException e) {
                                                                Toast.makeText(ctx, getResources().getString(R.string.registration_error), Toast.LENGTH_SHORT).show();
                                                                e.printStackTrace();
                                                            }
                                                            // Reached on both success and JSON failure, so the
                                                            // spinner closes either way.
                                                            removeProgressDialog();
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // The new record was never stored on this path, so
                                                            // closing the spinner and reporting are all that is
                                                            // left to do.
                                                            removeProgressDialog();

                                                            AlertDialog.Builder alert = new AlertDialog.Builder(PromoParticipationViewController.this);
                                                            alert.setCancelable(true);
                                                            // NoConnectionError gets the connection message,
                                                            // while every other Volley error gets the service
                                                            // message and a stack trace.
                                                            if (error instanceof NoConnectionError) {
                                                                alert.setTitle(getResources().getString(R.string.connection_error_title));
                                                                alert.setMessage(getResources().getString(R.string.connection_error_message));
                                                            } else {
                                                                alert.setTitle(getResources().getString(R.string.service_error_title));
                                                                alert.setMessage(getResources().getString(R.string.service_error_message));
                                                                error.printStackTrace();
                                                            }
                                                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                            alert.show();

                                                        }
                                                    }
                                                    );
                                            // Tagged, so that onDestroy cancels it while pending.
                                            DttApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
                                        } else {
                                            // An existing record is switched on locally with no
                                            // network call, and it keeps whatever GUID it already
                                            // had.
                                            vh.getCheckBox().setChecked(true);
                                            promoActivity.setIsParticipating(true);
                                            promoProfileCount++;
                                            DMPromoActivityDAO.getInstance().updateDB(promoActivity);
                                        }
                                    }

                                }
                                break;
                            case ProfileListAdapter.LIST_ITEM_REWARD:
                                // Reward rows open the award modal for the tapped profile and
                                // change no participation state.
                                ZooAwardModal modal = new ZooAwardModal(ctx, profile);
                                modal.show();
                                break;
                        }
                    }
                }
        );
        lvProfiles.setAdapter(adapter);

        // With no profiles, the empty view shows in place of the list and the save button is
        // hidden. The null check allows a layout that has no such button.
        if (adapter.isEmpty()) {
            Button b = (Button) findViewById(R.id.save_profile_button);
            if (null != b)
            {
                b.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A registration still pending is cancelled with its spinner, so no answer reaches this
     * screen once it is gone.
     */
    @Override
    protected void onDestroy() {
        DttApplication.getInstance().cancelPendingRequests(TAG);
        removeProgressDialog();
        super.onDestroy();
    }

    /**
     * The null check lets this run more than once, and clearing the field stops a later call from
     * dismissing the same dialog again.
     */
    private void removeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void moreTabClick(View view) {

        // Opens the promotion modal with its participation control hidden.
        ZooPromoModal modal = new ZooPromoModal(this);
        modal.hideParticipation(true);
        modal.show();
    }

    public void createProfile(View view) {

        // Goes to character selection to create a new profile, with the transition animation
        // turned off.
        Intent i = new Intent(this, CharacterSelectionViewController.class);
        startActivity(i);
        overridePendingTransition(0, 0);
    }


    public void backButtonPressed(View view) {
        // Returns to the main screen, clearing the activities above it when it is already in the
        // stack.
        Intent intent = new Intent(this, MainViewController.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Shows a warning with a single Ok button and stores it in the same dialog field as the
     * removal confirmation.
     */
    private void buildAndShowHintOrWarningPopup(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setMessage(message);
        dialog = builder.create();
        dialog.show();
    }

    public void saveProfileSelection(View view) {
        // Nothing is written here, because each change was already stored when it was confirmed in
        // the row handler. The main screen comes up with the activities above it cleared, and
        // NO_HISTORY keeps it off the back stack once it is left.
        Intent intent = new Intent(this, MainViewController.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

}
