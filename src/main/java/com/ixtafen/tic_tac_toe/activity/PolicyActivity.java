/*
 * Shows the bundled privacy policy page from the app assets in a WebView, under a toolbar whose
 * close icon works as back.
 */
package com.ixtafen.tic_tac_toe.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.ixtafen.tic_tac_toe.R;

public class PolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Toolbar toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(R.string.policy_title);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The up arrow is replaced with a clear (X) icon. Tapping it calls onBackPressed, which
        // closes this screen.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_clear_material);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl("file:///android_asset/html/policy.html");
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
