/*
 * Shows the zoo promotion invite. The HTML message from a resource is followed by a bold, tappable
 * More Details link that opens the zoo site in a viewer. Close dismisses the dialog, and
 * Participate dismisses it and then opens the participation screen. hideParticipation lets the
 * caller remove the Participate button.
 */
package com.lorberex.dtt.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorberex.dtt.R;
import com.lorberex.dtt.controllers.PromoParticipationViewController;

/**
 * Zoo specific custom promotion modal with clickable "More Details" link
 */

public class ZooPromoModal extends Dialog {
    public static final String TAG = "ZooPromoModal";

    Button participateBtn;

    public ZooPromoModal(final Context context) {
        super(context,  R.style.ThemeWithBlackCorns);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promo);

        TextView msgTxt = (TextView) findViewById(R.id.messageForView);
        String txt = context.getResources().getString(R.string.promo_message_txt);
        msgTxt.setText(Html.fromHtml(txt));

        //Convert "More Details" to clickable link
        SpannableString moreDetailsLink = new SpannableString("More Details");
        ClickableSpan moreDetailsClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The zoo URL resource is formatted with a channel query only, unlike the award
                // modal, which also adds a redeem fragment.
                String url = String.format(context.getResources().getString(R.string.zoo_url), "?channel=mobileapp");

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        };
        moreDetailsLink.setSpan(new StyleSpan(Typeface.BOLD), 0, "More Details".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        moreDetailsLink.setSpan(moreDetailsClick,  0, "More Details".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        msgTxt.append(moreDetailsLink);
        // Without this movement method, the appended ClickableSpan would not receive taps.
        msgTxt.setMovementMethod(LinkMovementMethod.getInstance());

        Button dismiss = (Button) findViewById(R.id.back_button);
        dismiss.setText("Close");

        participateBtn = (Button) findViewById(R.id.continue_button);
        participateBtn.setText("Participate");

        final ZooPromoModal dlg = this;
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        participateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PromoParticipationViewController.class);
                // The dialog is dismissed before the participation screen opens, so it is not left
                // up behind that screen.
                dlg.dismiss();
                context.startActivity(intent);
            }
        });
    }

    /**
     * True hides the Participate button and false shows it again.
     */
    public void hideParticipation(Boolean status){
        if(participateBtn!=null)
            participateBtn.setVisibility(status ? View.GONE : View.VISIBLE);
    }
}
