/*
 * Drives the launcher activity, Startup, through AndroidHost against a local CatalogueServer whose
 * URL is written into preferences, and checks where each path ends: the main screen, the offline
 * panel, or a closed app. The "database_created" preference separates a first launch, which
 * fetches the catalogue into AudioDB and PDFDB, from a later one, which fetches nothing. Losing
 * the network is simulated by clearing the shadow ConnectivityManager's active network, and
 * completion is watched through DataRetriever's SENDCOMPLETE broadcast.
 */
package com.jaltalix.mumineendownloads.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;

import com.jaltalix.mumineendownloads.AndroidHost;
import com.jaltalix.mumineendownloads.DB.AudioDB;
import com.jaltalix.mumineendownloads.DB.PDFDB;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.Service.DataRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import catalogue.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private CatalogueServer server;
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        server = new CatalogueServer(0);
        host = new AndroidHost();
        // commit() writes synchronously, so the URL is in place before any launch reads it; tests
        // needing a failing server overwrite it.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(DataRetriever.CATALOGUE_SERVER, server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstLaunchOnlineLoadsTheCatalogueAndOpensTheMainScreen() {
        host.launch();
        // Startup finishes itself once the download completes; follow then builds the activity it
        // started.
        host.runUntil(() -> host.activity.isFinishing());
        assertTrue(host.follow() instanceof MainActivity);

        ArrayList<AudioItem> marasiya = new AudioDB(host.app).RetrieveItems("Marasiya", 0);
        // Sort code 0 orders by title, so "Ya hussain" comes last of the three.
        assertEquals(3, marasiya.size());
        assertEquals("Ya hussain", marasiya.get(2).getTitle());
        assertEquals(3, new AudioDB(host.app).RetrieveItems("Rasa", 0).size());
        assertEquals("Sipaara 1", new PDFDB(host.app).RetrieveItems("Quran (Sipaara)").get(0).getTitle());
    }

    @Test
    public void firstLaunchOfflineShowsNotConnectedAndTryAgainStartsTheDownload() {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network CheckNetwork reports offline; the earlier info is kept to restore
        // it later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Startup startup = (Startup) host.launch();
        assertEquals(View.VISIBLE, startup.findViewById(R.id.notConnected).getVisibility());
        assertEquals(View.GONE, startup.findViewById(R.id.connected).getVisibility());

        startup.findViewById(R.id.tryAgain).performClick();
        // Trying again while still offline starts no download service.
        assertNull(shadowOf(host.app).peekNextStartedService());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        startup.findViewById(R.id.tryAgain).performClick();
        // Once online, the same button switches to the connected view and the download runs.
        assertEquals(View.VISIBLE, startup.findViewById(R.id.connected).getVisibility());
        host.runUntil(() -> startup.isFinishing());
        assertTrue(host.follow() instanceof MainActivity);
        assertEquals(3, new AudioDB(host.app).RetrieveItems("Marasiya", 0).size());
    }

    @Test
    public void failedFirstDownloadSaysSoAndIsTriedAgainAtTheNextLaunch() {
        // as on Android, the next download runs on the same pooled worker thread
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Replaces the one-new-thread-per-task executor that AndroidHost installs.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        List<String> completed = new ArrayList<>();
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent.getStringExtra("completed"));
            }
        }, new IntentFilter(DataRetriever.SENDCOMPLETE));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        prefs.edit().putString(DataRetriever.CATALOGUE_SERVER, server.url() + "/gone").commit();
        host.launch();
        // A failed download produces two SENDCOMPLETE broadcasts, both "false"; the extra run lets
        // pending main-thread work finish before checking.
        host.runUntil(() -> completed.size() == 2);
        host.run();
        assertEquals(List.of("false", "false"), completed);
        // The flag stays false, so the next launch fetches again.
        assertFalse(prefs.getBoolean("database_created", false));

        prefs.edit().putString(DataRetriever.CATALOGUE_SERVER, server.url()).commit();
        Startup again = (Startup) host.launch();
        host.runUntil(() -> again.isFinishing());
        // Index 2 is the first broadcast of the second launch.
        assertEquals("true", completed.get(2));
        assertEquals(3, new AudioDB(host.app).RetrieveItems("Marasiya", 0).size());
        worker.shutdown();
    }

    @Test
    public void downloadDoneWhileAwayOpensTheMainScreenOnReturn() {
        ActivityController<Startup> startup = Robolectric.buildActivity(Startup.class).setup();
        startup.pause();
        // The download finishes while Startup is paused.
        host.runUntil(() -> PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("database_created", false));
        host.run();
        // While paused Startup does not leave; the move to MainActivity happens only on resume.
        assertFalse(startup.get().isFinishing());
        startup.resume();
        assertTrue(startup.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineCancelClosesTheApp() {
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Startup startup = (Startup) host.launch();
        startup.findViewById(R.id.cancel).performClick();
        assertTrue(startup.isFinishing());
    }

    @Test
    public void laterLaunchDoesNotFetchAgainAndGoOpensTheMainScreen() {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("database_created", true).commit();
        Startup startup = (Startup) host.launch();
        // With the flag already set no service starts, and the databases stay empty because
        // nothing was fetched.
        assertNull(shadowOf(host.app).peekNextStartedService());
        startup.findViewById(R.id.go).performClick();
        Intent next = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new AudioDB(host.app).RetrieveItems("Marasiya", 0).isEmpty());
    }
}
