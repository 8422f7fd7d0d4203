/*
 * Shows a consent dialog that the back button and outside taps cannot close, and links the privacy
 * and terms phrases in its body text to their pages. Each button dismisses the dialog before it
 * tells the listener: Accept calls onAccept and Close calls onDecline, so the listener is free to
 * open another screen at once.
 */
package com.ixtafen.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.tic_tac_toe.activity.PolicyActivity;
import com.ixtafen.tic_tac_toe.activity.TermsActivity;

/**
 * The privacy consent dialog. It cannot be cancelled: the user accepts or declines, and its text
 * links to the app's privacy policy and terms pages.
 */
public class PolicyDialog {

    public interface PolicyListener {
        void onAccept();

        void onDecline();
    }

    public static void show(final Activity activity, final PolicyListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.EwcPrivateDialog);
        dialog.setContentView(R.layout.ewc_dialog_private_policy);
        dialog.setCancelable(false);

        // The phrases are matched case-sensitively against the string resource's text as written,
        // so a translation that words them differently gets no links.
        SpannableString body = new SpannableString(activity.getString(R.string.ewc_pp_body));
        linkPhrase(activity, body, "Privacy Policy", PolicyActivity.class);
        linkPhrase(activity, body, "Terms of Service", TermsActivity.class);
        TextView bodyView = dialog.findViewById(R.id.ewc_pp_body);
        bodyView.setText(body);
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpans.
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) dialog.findViewById(R.id.ewc_pp_footer)).setText(R.string.ewc_pp_footer);

        dialog.findViewById(R.id.ewc_pp_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAccept();
            }
        });
        dialog.findViewById(R.id.ewc_pp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDecline();
            }
        });
        dialog.show();
    }

    /**
     * Makes the first occurrence of phrase open page; a text without the phrase is left as it is.
     */
    private static void linkPhrase(final Activity activity, SpannableString text, String phrase,
                                   final Class<? extends Activity> page) {
        // Only the first match is linked. For example, "Privacy Policy" found at index 40 spans
        // indexes 40 to 54, since the phrase is 14 characters long.
        int start = text.toString().indexOf(phrase);
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The page opens over the activity while the dialog stays showing, so the user
                // comes back to the same choice.
                activity.startActivity(new Intent(activity, page));
            }
        }, start, start + phrase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
