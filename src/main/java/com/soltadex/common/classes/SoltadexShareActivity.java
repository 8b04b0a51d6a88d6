package com.soltadex.common.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.apps.playmusaic.R;

/**
 * Shares a song or an album: offers the caption, description and share link from the IN_SHARE_*
 * extras to the apps that take text, then closes.
 */
public class SoltadexShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("IN_SHARE_CAPTION"));
        share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("IN_SHARE_CAPTION") + "\n"
                + getIntent().getStringExtra("IN_SHARE_DESCRIPTION") + "\n"
                + getIntent().getStringExtra("IN_SHARE_SHARELINK") + "\n"
                + getIntent().getStringExtra("IN_SHARE_THUMB"));
        startActivity(Intent.createChooser(share, getString(R.string.master_share_with)));
        finish();
    }
}
