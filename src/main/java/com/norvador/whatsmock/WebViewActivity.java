/*
 * Shows a page from the URL extra in a WebView beneath the TITLE extra, with a back button that
 * closes the screen.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvador.whatsmock.pro.R;

public class WebViewActivity extends AdBaseActivity implements View.OnClickListener {

    private TextView titleView;
    private WebView webView;

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ibBack:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view1);
        findViewById(R.id.ibBack).setOnClickListener(this);

        // With no URL extra nothing is loaded and the WebView stays blank; the title defaults to
        // empty text.
        String url = null;
        String title = "";

        Intent intent = getIntent();
        if(intent != null) {
            if(intent.hasExtra("URL"))
                url = intent.getStringExtra("URL");
            if(intent.hasExtra("TITLE"))
                title = intent.getStringExtra("TITLE");
        }
        webView = (WebView)findViewById(R.id.webView);
        titleView = (TextView)findViewById(R.id.tvTitle);
        titleView.setText(title);
        if(url != null) {
            // loadUrl runs with the WebView's default settings, since none are changed here.
            webView.loadUrl(url);
        }
    }
}
