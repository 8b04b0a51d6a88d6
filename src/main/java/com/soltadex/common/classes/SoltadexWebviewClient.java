package com.soltadex.common.classes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.apps.playmusaic.R;

/**
 * Opens the page of the "url" extra (a purchase page or a comments thread) in a web view. When the
 * caller also gives IN_DOWNLOAD_URI, a download button opens that link.
 */
public class SoltadexWebviewClient extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soltadex_webview);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside the web view
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));

        final String downloadUri = getIntent().getStringExtra("IN_DOWNLOAD_URI");
        if (downloadUri != null) {
            View btnDownload = findViewById(R.id.btnDownload);
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUri)));
                }
            });
        }
    }
}
