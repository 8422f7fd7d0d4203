/*
 * Drives a first start under Robolectric, where no "acceptPolicy" has been saved yet, so the
 * privacy dialog must appear over the home page. One test checks the dialog's text and that it
 * can't be cancelled. It then accepts, and expects the choice to be saved, a policy result to be
 * logged under the "SDKAgent" tag, and no dialog on the next start. The other test finds the
 * dialog's two links by the text they cover and follows each to its activity, then checks that
 * activity's toolbar title, the asset page its WebView loads and that the toolbar's navigation
 * button finishes it.
 */
package com.ixtafen.tic_tac_toe;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.activity.PolicyActivity;
import com.ixtafen.tic_tac_toe.activity.TermsActivity;
import com.ixtafen.tic_tac_toe.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The privacy dialog of a first start, and the policy and terms pages it links.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    /**
     * The Robolectric application, used both for reading string resources and for the preferences
     * the app saves.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The privacy dialog over the home page, found by the committed com.ixtafen.common.R ids. */
    private static Dialog policyDialog() {
        // Finding the accept button is what tells the privacy dialog apart from any other latest
        // dialog. Its views are looked up by the ids of the com.ixtafen.common module, not by this
        // app's R.
        Dialog dialog = AppDriver.latestDialog();
        assertNotNull("the privacy dialog shows", dialog);
        assertNotNull(dialog.findViewById(com.ixtafen.common.R.id.ewc_pp_accept));
        return dialog;
    }

    @Test
    public void acceptIsSavedAndTheNextStartAsksNoMore() {
        ActivityController<MainActivity> first = AppDriver.start();
        Dialog dialog = policyDialog();
        TextView body = (TextView) dialog.findViewById(com.ixtafen.common.R.id.ewc_pp_body);
        assertEquals(app.getString(com.ixtafen.common.R.string.ewc_pp_body), body.getText().toString());
        assertFalse("the dialog can't be cancelled", shadowOf(dialog).isCancelable());

        // Clearing the log drops the lines written during start-up, so the SDKAgent check below
        // can only match a line that the accept click wrote.
        ShadowLog.clear();
        dialog.findViewById(com.ixtafen.common.R.id.ewc_pp_accept).performClick();
        assertFalse(dialog.isShowing());
        // The default of false means a key that was never written counts as not accepted.
        assertTrue(PreferenceUtils.getBoolean(app, "acceptPolicy", false));
        assertTrue("the ad SDK is told", ShadowLog.getLogsForTag("SDKAgent").stream()
                .anyMatch(log -> log.msg.equals("setPolicyResult true")));
        assertFalse(first.get().isFinishing());

        // The first activity is destroyed and ShadowDialog's record of the latest dialog is reset.
        // Without the reset, the accepted dialog from the first start would still be reported and
        // the null check would fail.
        first.pause().stop().destroy();
        ShadowDialog.reset();
        AppDriver.start();
        assertNull("no privacy dialog on the next start", ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachLinkOpensItsBundledPage() throws Exception {
        MainActivity main = AppDriver.start().get();
        TextView body = (TextView) policyDialog().findViewById(com.ixtafen.common.R.id.ewc_pp_body);
        Spanned text = (Spanned) body.getText();
        // The body text must carry exactly two clickable spans, one for each page it links.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // Each row holds the link text to find, the activity it must start, the toolbar title
        // resource and the asset path the WebView must load.
        Object[][] pages = {
                {"Privacy Policy", PolicyActivity.class, R.string.policy_title, "html/policy.html"},
                {"Terms of Service", TermsActivity.class, R.string.terms_title, "html/terms.html"}};
        for (Object[] page : pages) {
            ClickableSpan link = null;
            // A span is matched by the exact text between its start and end. If two spans covered
            // the same text, the later one in the array would be kept.
            for (ClickableSpan span : links) {
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(page[0])) {
                    link = span;
                }
            }
            assertNotNull("a link on " + page[0], link);
            // Calling onClick on the span replaces a touch on the text. The intent it starts is
            // then taken from the shadow activity's queue of started intents.
            link.onClick(body);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) page[1]).getName(), intent.getComponent().getClassName());

            // The captured intent is fed to a freshly built activity, and setup() takes it through
            // create, start and resume so that its toolbar and WebView exist.
            Activity web = Robolectric.buildActivity((Class<? extends Activity>) page[1], intent).setup().get();
            Toolbar toolbar = (Toolbar) web.findViewById(R.id.tool_bar);
            assertEquals(app.getString((Integer) page[2]), toolbar.getTitle().toString());
            WebView webView = (WebView) web.findViewById(R.id.web_view);
            assertEquals("file:///android_asset/" + page[3], shadowOf(webView).getLastLoadedUrl());
            // Reading one byte proves that the asset is bundled and not empty, since open throws
            // when the file is absent.
            try (InputStream in = web.getAssets().open((String) page[3])) {
                assertTrue("the bundled page has content", in.read() >= 0);
            }

            navigationButton(toolbar).performClick();
            assertTrue("the close icon goes back", web.isFinishing());
        }
        // Following both links must leave the privacy dialog still showing over the home page.
        assertTrue("the dialog is still there", policyDialog().isShowing());
    }

    /**
     * The navigation icon is taken to be the first ImageButton among the Toolbar's children. If
     * none is found, the test fails with this message.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("the toolbar has a close icon");
    }
}
