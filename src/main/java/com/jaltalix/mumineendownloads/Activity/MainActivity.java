/*
 * Runs the main screen: a two-page ViewPager that is rebuilt whenever an album tab is chosen, and
 * a player panel that never drives playback itself. Each control click stores its new value in the
 * default SharedPreferences, broadcasts it to AudioPlayerService, then redraws the labels from
 * those preferences through showControls. The service answers through two receivers that are
 * registered only between onResume and onPause. The static mainActivity reference lets
 * updatePageAdapter and expandSlidingPanel, called without an instance, reach the live activity;
 * both do nothing when none is set.
 */
package com.jaltalix.mumineendownloads.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaltalix.mumineendownloads.Fragment.PageFragment;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.Service.AudioPlayerService;

/**
 * The main screen: page 1 lists the album's audio, page 2 its pdfs, the albums are chosen at the
 * bottom and the player panel controls AudioPlayerService through its broadcasts.
 */
public class MainActivity extends AppCompatActivity {

    // Album names as PageFragment and AudioPlayerService know them
    private static final String[] ALBUMS = {"Marasiya", "Rasa", "Quran (Sipaara)", "Quran (Surah)",
            "Playlist", "Saved", "Recently Played", "Other", "Daily pdfs"};
    /**
     * Indexed by the stored "repeat" value, 0 to 2, which the repeat button advances modulo this
     * length, so the array size sets how many repeat modes exist.
     */
    private static final String[] REPEAT_TEXTS = {"Repeat off", "Repeat one", "Repeat all"};

    // The activity on screen, for the static calls of the fragments and adapters
    private static MainActivity mainActivity;

    private FragmentPagerAdapter pagerAdapter;
    private LinearLayout playerPanel;
    private TextView playerTitle;
    private ImageButton playPause;
    private Button shuffle;
    private Button repeat;
    private Button mute;
    private SeekBar seekBar;
    /**
     * Default preferences: "shuffle" is 0 or 1, "repeat" 0 to 2, "volume" true unless muted, and
     * "currentAudio" is read as Gson JSON of an AudioItem.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Any state other than STATE_PLAYING shows the play icon; the title is re-read from
     * "currentAudio" on every state change rather than carried in the broadcast, and keeps its old
     * text when nothing decodes.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getExtras().getInt("STATE");
            playPause.setImageResource(state == AudioPlayerService.STATE_PLAYING
                    ? R.drawable.ic_pause_black_36dp : R.drawable.ic_play_arrow_black_36dp);
            AudioItem audioItem = new Gson().fromJson(sharedPreferences.getString("currentAudio", null), AudioItem.class);
            if (audioItem != null) {
                playerTitle.setText(audioItem.getTitle());
            }
        }
    };

    private BroadcastReceiver seekReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The maximum is set first because the seek bar clamps progress to its current
            // maximum: with an old max of 100, a progress of 30000 for a new max of 60000 would
            // otherwise be stored as 100.
            seekBar.setMax(intent.getExtras().getInt("max"));
            seekBar.setProgress(intent.getExtras().getInt("progress"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PageFragment.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                return 2;
            }

            // Every page is rebuilt on notifyDataSetChanged, so it reloads its album
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        };
        ((ViewPager) findViewById(R.id.pager)).setAdapter(pagerAdapter);

        TabLayout albums = (TabLayout) findViewById(R.id.albums);
        for (String album : ALBUMS) {
            albums.addTab(albums.newTab().setText(album));
        }
        // Added after the tabs, so the first tab, which TabLayout selects on its own, sends no
        // album broadcast at startup.
        albums.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The visible tab label is the album name broadcast, so renaming an entry in
                // ALBUMS changes the key sent; reselecting the current tab sends nothing.
                showAlbum(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        playerPanel = (LinearLayout) findViewById(R.id.player_panel);
        playerTitle = (TextView) findViewById(R.id.player_title);
        playPause = (ImageButton) findViewById(R.id.play_pause);
        shuffle = (Button) findViewById(R.id.shuffle);
        repeat = (Button) findViewById(R.id.repeat);
        mute = (Button) findViewById(R.id.mute);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        showControls();

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is not changed here; it flips only when the service answers on
                // PLAYBACKSTATES.
                sendBroadcast(new Intent(AudioPlayerService.PLAYPAUSE));
            }
        });
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 - value flips 0 to 1 and 1 to 0; apply() updates the in-memory preferences at
                // once, so showControls below already reads the new value.
                int status = 1 - sharedPreferences.getInt("shuffle", 0);
                sharedPreferences.edit().putInt("shuffle", status).apply();
                sendBroadcast(new Intent(AudioPlayerService.SHUFFLESTATUS).putExtra("shuffle", status));
                showControls();
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // off, one, all
                int status = (sharedPreferences.getInt("repeat", 0) + 1) % REPEAT_TEXTS.length;
                // For example a stored 2 (repeat all) becomes (2 + 1) % 3 = 0, repeat off.
                sharedPreferences.edit().putInt("repeat", status).apply();
                sendBroadcast(new Intent(AudioPlayerService.REPEAT_STATUS).putExtra("repeat", status));
                showControls();
            }
        });
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "volume" true means sound on; a click flips it, the service receives 1 for sound
                // on and 0 for muted, and the button then names the opposite action.
                boolean volume = !sharedPreferences.getBoolean("volume", true);
                sharedPreferences.edit().putBoolean("volume", volume).apply();
                sendBroadcast(new Intent("mute_un_mute_mumineendownloads").putExtra("volume", volume ? 1 : 0));
                showControls();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touches are passed on; progress set by seekReceiver also lands here with
                // fromUser false and must not be echoed back as a seek.
                if (fromUser) {
                    sendBroadcast(new Intent(AudioPlayerService.RECEIVESEEKUPDATE).putExtra("updatedProgress", progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showControls() {
        shuffle.setText(sharedPreferences.getInt("shuffle", 0) == 1 ? "Shuffle on" : "Shuffle off");
        repeat.setText(REPEAT_TEXTS[sharedPreferences.getInt("repeat", 0)]);
        mute.setText(sharedPreferences.getBoolean("volume", true) ? "Mute" : "Unmute");
    }

    /**
     * Tells the pages and the player service the chosen album, then rebuilds the pages.
     */
    private void showAlbum(String album) {
        // Both broadcasts carry the same album name, under the extras "playingFrom" and "album"
        // respectively.
        sendBroadcast(new Intent("com.mumineendownloads.playingfrom").putExtra("playingFrom", album));
        sendBroadcast(new Intent("mumineendownloadsalubm").putExtra("album", album));
        updatePageAdapter();
    }

    /**
     * Rebuilds the pages' views, so each page loads its album again. It runs after the broadcasts
     * and preference writes already under way.
     */
    public static void updatePageAdapter() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posting lets callers on any thread use this; the check covers an activity
                // destroyed before the posted task runs.
                if (mainActivity != null) {
                    mainActivity.pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public static void expandSlidingPanel() {
        if (mainActivity != null) {
            mainActivity.playerPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // A visible panel takes the first back press, so leaving the screen then takes a second
        // one.
        if (playerPanel.getVisibility() == View.VISIBLE) {
            playerPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both receivers are registered before the request below, so the service's immediate
        // answer is not missed.
        registerReceiver(stateReceiver, new IntentFilter(AudioPlayerService.PLAYBACKSTATES));
        registerReceiver(seekReceiver, new IntentFilter(AudioPlayerService.SEEKUPDATE));
        // the service answers with its current state
        sendBroadcast(new Intent("want_updtes"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused the screen gets no updates; it catches up through the request sent on the
        // next resume.
        unregisterReceiver(stateReceiver);
        unregisterReceiver(seekReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points here, so a newer instance that already stored itself
        // in onCreate keeps its reference.
        if (mainActivity == this) {
            mainActivity = null;
        }
    }
}
