package com.apps.playmusaic;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.smart.framework.SmartActivity;
import com.soltadex.common.configuration.SoltadexGlobalConfiguration;
import com.soltadex.components.jomsocial.MusicHomeActivity;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.oauth.SoltadexOauth;
import com.soltadex.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in screen, opened by the splash when the user is signed out. A successful sign-in
 * stores what the splash reads on the next launch (the login parameters and isLoggedOut false;
 * SoltadexOauth stores the user's data), marks the first sign-in for the welcome dialog, loads the
 * global configuration and opens the home screen as the splash does. Any other answer shows the
 * server's message and stays here.
 */
public class SoltadexLoginActivity extends SmartActivity {

    private SoltadexEditText edtUserName, edtPassword;
    private SoltadexButton btnLogin;

    @Override
    public int setLayoutId() {
        return R.layout.soltadex_login;
    }

    @Override
    public View setLayoutView() {
        return null;
    }

    @Override
    public void initComponents() {
        edtUserName = (SoltadexEditText) findViewById(R.id.edtUserName);
        edtPassword = (SoltadexEditText) findViewById(R.id.edtPassword);
        btnLogin = (SoltadexButton) findViewById(R.id.btnLogin);
    }

    @Override
    public void prepareViews() {
    }

    @Override
    public void setActionListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    private void login() {
        final JSONObject loginParams = new JSONObject();
        try {
            loginParams.put("username", edtUserName.getText().toString());
            loginParams.put("password", edtPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SoltadexOauth.getInstance(this).autoLogin(loginParams.toString(), new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                if (responseCode == 200) {
                    getSmartApplication().writeSharedPreferences("loginReqObject", loginParams.toString());
                    getSmartApplication().readSharedPreferences().edit().putBoolean("isLoggedOut", false).apply();
                    // the first sign-in: the home screen welcomes the user until its dialog is closed
                    if (!getSmartApplication().readSharedPreferences().contains("FTL")) {
                        getSmartApplication().writeSharedPreferences("FTL", "true");
                    }
                    loadGlobalConfiguration();
                } else {
                    showMessage(responseCode, errorMessage);
                }
            }
        });
    }

    private void loadGlobalConfiguration() {
        new SoltadexGlobalConfiguration(this).loadGlobalConfiguration(new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {
                if (responseCode == 200) {
                    startActivity(new Intent(SoltadexLoginActivity.this, MusicHomeActivity.class).putExtra("IN_OPEN_ID", "NONE"));
                    finish();
                } else {
                    showMessage(responseCode, errorMessage);
                }
            }
        });
    }

    /**
     * The server's message, or the app's message for the code when there is none.
     */
    private void showMessage(int responseCode, String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(getResources().getIdentifier("code" + responseCode, "string", getPackageName()));
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
