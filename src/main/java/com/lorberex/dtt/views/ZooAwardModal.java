/*
 * Shows the zoo promotion award for a profile, choosing its text from the promotion activity
 * stored for that profile. When the goal is reached, a stored voucher code is shown with its
 * expiry and a More Details link, a stored no-voucher marker shows the no-voucher text, and any
 * other record offers a tap to load. Loading fetches the voucher through the app's request queue,
 * decrypts it, saves it with an issue date through the DAO and redraws the award text. A 204 or
 * 404 reply saves the no-voucher marker instead.
 */
package com.lorberex.dtt.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMPromoActivity;
import com.lorberex.dtt.model.DMPromoActivityDAO;
import com.lorberex.dtt.util.AESCryptoHelper;
import com.lorberex.dtt.util.DttApplication;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zoo specific award modal
 */

public class ZooAwardModal extends Dialog{
    public static final String TAG = "ZooAwardModal";

    //UI elements
    TextView tvTitle, tvMessage, tvVoucher;

    //Clickable "More Details" link
    SpannableString moreDetailsLink;

    Context context;
    DMPromoActivity promoActivity;

    ProgressDialog progressDialog;

    public ZooAwardModal(Context context, DMProfile profile) {
        super(context, R.style.ThemeWithBlackCorns);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_promo_award_modal);

        this.context = context;
        // The DAO result is used without a null check, so the profile must have a promotion
        // activity.
        promoActivity = DMPromoActivityDAO.getInstance().getPromoActivityForProfile(profile);

        tvTitle = ((TextView)findViewById(R.id.titleForView));
        tvMessage= (TextView)findViewById(R.id.messageForView);
        tvVoucher= (TextView)findViewById(R.id.tvVoucher);

        //Set clickable "More Details" link
        moreDetailsLink = new SpannableString("More Details");
        ClickableSpan moreDetailsClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The zoo URL resource is formatted with a query and a fragment that point the
                // page at its redeem section.
                String url = String.format(context.getResources().getString(R.string.zoo_url), "?channel=mobileapp#redeem");

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        };
        // Both spans cover the whole text: one makes it bold, and the other opens the link when it
        // is tapped.
        moreDetailsLink.setSpan(new StyleSpan(Typeface.BOLD), 0, "More Details".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        moreDetailsLink.setSpan(moreDetailsClick,  0, "More Details".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Button dismiss = (Button) findViewById(R.id.back_button);
        dismiss.setText("Close");
        final ZooAwardModal dlg = this;
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dlg.dismiss();
            }
        });

        //Set appropriate modal message based on goal reached
        if(promoActivity.getAchievedGoal()){
            //voucher issued and a voucher id is available
            if((promoActivity.getVoucherIssueDate() != null) && (promoActivity.getVoucherID() != null) && !promoActivity.getVoucherID().equals(getContext().getResources().getString(R.string.listitem_no_voucher_available))) {
                //voucher code available
                setPromotionAwardText(context);
            }
            else if((promoActivity.getVoucherID() != null)&&promoActivity.getVoucherID().equals(getContext().getResources().getString(R.string.listitem_no_voucher_available))){
                //Goal reached, no voucher.
                displayNoVoucher();
            }
            else {
                //Display "Tap To Load Voucher" prompt
                tvVoucher.setText("Tap To Load Voucher");
                tvVoucher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Download voucher
                        loadVoucher();
                    }
                });

                //Leave tap to load modal message
                tvMessage.setText("Your voucher has not yet been loaded");
            }
        }

        // Runs each time the dialog is shown. A load starts automatically only when neither an ID
        // nor an issue date is stored; a record with only one of them waits for the tap.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(promoActivity.getAchievedGoal()) {
                    if((promoActivity.getVoucherID() == null) && (promoActivity.getVoucherIssueDate() == null)) {
                        loadVoucher();
                    }
                }
            }
        });

    }

    private void setPromotionAwardText(Context context){
        //Display voucher modal message and voucher id
        String msgTxt = String.format(context.getResources().getString(R.string.promo_award_message_txt), promoActivity.getVoucherIssueDate().plusYears(1).toDateTime().toGregorianCalendar());
        tvMessage.setText(Html.fromHtml(msgTxt));
        tvMessage.append(moreDetailsLink);
        // Without this movement method, the appended ClickableSpan would not receive taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvVoucher.setText(promoActivity.getVoucherID());
    }

    /**
     * Shows a progress dialog that both response paths dismiss. The URL is built from the endpoint
     * resource, the promotion ID resource and the activity's GUID.
     */
    private void loadVoucher(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading Voucher");
        progressDialog.show();

        String vouchURL = String.format(context.getResources().getString(R.string.voucherEndpoint), context.getResources().getInteger(R.integer.promotion_id), promoActivity.getPromotionGUID());

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, vouchURL, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismissed first, so a response that cannot be read does not leave it up.
                    dismissProgressDialog();
                    try {
                        //Decrypt voucher code and set in modal
                        String encryptedVoucher = response.getString("voucherCode");
                        encryptedVoucher = AESCryptoHelper.convertHexToString(encryptedVoucher);

                        String decryptedCode = AESCryptoHelper.decryptMsg(Base64.decode(encryptedVoucher, Base64.DEFAULT), AESCryptoHelper.generateKey());
                        promoActivity.setVoucherID(decryptedCode);
                        // Storing an issue date with the ID makes the constructor show the award
                        // text the next time the modal opens, and onShow will not load again.
                        promoActivity.setVoucherIssueDate(new DateTime());
                        DMPromoActivityDAO.getInstance().updateDB(promoActivity);

                        setPromotionAwardText(context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InvalidKeySpecException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();

                    // Cleared only in the no-voucher case, which shows its result inside the modal
                    // instead of in an alert.
                    Boolean displayAlert = true;

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    // A lack of connection gets its own title and message, separate from other
                    // service errors.
                    if (error instanceof NoConnectionError) {
                        builder.setTitle(context.getResources().getString(R.string.connection_error_title));
                        builder.setMessage(context.getResources().getString(R.string.connection_error_message));
                    }
                    else {
                        // A 204 or 404 means this promotion has no voucher. The marker string is
                        // stored as the voucher ID, and no alert is shown. Any other error, with or
                        // without a response, shows the service error.
                        if(error.networkResponse != null && (error.networkResponse.statusCode == 204 || error.networkResponse.statusCode == 404)){
                            //no voucher available for this promotion
                            displayAlert = false;
                            displayNoVoucher();
                            promoActivity.setVoucherID(getContext().getResources().getString(R.string.listitem_no_voucher_available));
                            promoActivity.setVoucherIssueDate(new DateTime());
                            DMPromoActivityDAO.getInstance().updateDB(promoActivity);
                        }else{
                            builder.setTitle(context.getResources().getString(R.string.service_error_title));
                            builder.setMessage(context.getResources().getString(R.string.service_error_message));
                            error.printStackTrace();
                        }
                    }

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The builder gets its OK button in every case but is shown only when an error
                    // text was set.
                    if(displayAlert)
                        builder.show();
                }
            }
        );

        // Nothing is sent until the request joins the application's queue; one of the two
        // listeners runs when it completes.
        DttApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Hides the voucher line and retitles the modal. The margins are in pixels, and the negative
     * top margin moves the title up.
     */
    private void displayNoVoucher(){
        //Display "No Voucher" message
        tvVoucher.setVisibility(View.GONE);
        tvTitle.setText(context.getResources().getString(R.string.no_voucher_available_goal_reached_title));
        //Adjust voucher title margin
        android.view.ViewGroup.MarginLayoutParams marginParams = (android.view.ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
        marginParams.setMargins(6, -6, 0, 6);
        tvTitle.setLayoutParams(marginParams);

        tvMessage.setText(context.getResources().getString(R.string.no_voucher_available_goal_reached_message));
    }

    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    private void dismissProgressDialog(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
