/*
 * First-run gate that downloads the catalogue before the main screen opens. If the default
 * preferences lack "database_created", tryGrab checks the network and, when online, starts
 * DataRetriever and shows the connected panel; otherwise it shows the offline panel with retry and
 * cancel. Completion is detected either by the DataRetriever.SENDCOMPLETE broadcast, which is only
 * heard while resumed, or by the preference flag re-checked in onResume; both paths end in
 * openApp. On destroy the screen resets several playback preferences.
 */
package com.jaltalix.mumineendownloads.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalix.mumineendownloads.Class.CheckNetwork;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.Service.DataRetriever;
import com.rey.material.widget.Button;

public class Startup extends AppCompatActivity {

    private RelativeLayout connected;
    private RelativeLayout notConnected;
    private Button tryAgain;
    private Button cancel;
    private TextView welcome;
    private LinearLayout afterConnected;
    private Button go;
    // true once this screen has started the catalogue download
    private boolean downloading;

    /**
     * Registered in onResume and unregistered in onPause, so a completion broadcast sent while
     * this screen is paused is never delivered here.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            afterComplete();
        }
    };

    private void afterComplete() {
        openApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Default);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        connected = (RelativeLayout) findViewById(R.id.connected);
        notConnected = (RelativeLayout) findViewById(R.id.notConnected);
        welcome = (TextView) findViewById(R.id.welcome);
        afterConnected = (LinearLayout) findViewById(R.id.afterConnected);
        go = (Button) findViewById(R.id.go);

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp();
            }
        });

        // tryGrab only touches connected and notConnected, which are bound above, so it can run
        // before the retry and cancel buttons are looked up.
        tryGrab();
        tryAgain = (Button) findViewById(R.id.tryAgain);
        cancel = (Button) findViewById(R.id.cancel);
        Typeface tf = Typeface.createFromAsset(getAssets(), "Lobster 1.4.otf");
        welcome.setTypeface(tf);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryGrab();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        registerReceiver(completeReceiver, new IntentFilter(DataRetriever.SENDCOMPLETE));
        super.onResume();
        // the download may have completed while this screen was paused and missed its broadcast
        if (downloading && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("database_created", false)) {
            afterComplete();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(completeReceiver);
    }

    private void tryGrab() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When the database already exists nothing changes, so the panels keep their layout's
        // initial visibility and the user leaves through go.
        if (!sharedPrefs.getBoolean("database_created", false)) {
            CheckNetwork checkNetwork = new CheckNetwork(getApplicationContext());
            // This local shadows the connected field, hence this.connected for the panel below.
            boolean connected = checkNetwork.isConnectingToInternet();
            if (connected) {
                notConnected.setVisibility(View.GONE);
                this.connected.setVisibility(View.VISIBLE);
                Intent start = new Intent(getApplicationContext(), DataRetriever.class);
                startService(start);
                // DataRetriever marks the database created once the whole catalogue is stored
                downloading = true;
            } else {
                this.connected.setVisibility(View.GONE);
                this.notConnected.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * finish() only schedules destruction, so startActivity still runs; removing this screen means
     * back from MainActivity does not return here.
     */
    public void openApp() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPreferences.edit().putInt("AppRunning", 0).apply();
        sharedPreferences.edit().putBoolean("volume", true).apply();
        sharedPreferences.edit().putInt("shuffle", 0).apply();
        sharedPreferences.edit().putInt("repeat", 0).apply();
        sharedPreferences.edit().putInt("currentState", -1).apply();
        sharedPreferences.edit().putInt("currentAudioId", 0).apply();
        sharedPreferences.edit().putInt("currentId", -4).apply();
    }
}
