package com.jaltalix.mumineendownloads.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import catalogue.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private CatalogueServer server;
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        server = new CatalogueServer(0);
        host = new AndroidHost();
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
        host.runUntil(() -> host.activity.isFinishing());
        assertTrue(host.follow() instanceof MainActivity);

        ArrayList<AudioItem> marasiya = new AudioDB(host.app).RetrieveItems("Marasiya", 0);
        assertEquals(3, marasiya.size());
        assertEquals("Ya hussain", marasiya.get(2).getTitle());
        assertEquals(3, new AudioDB(host.app).RetrieveItems("Rasa", 0).size());
        assertEquals("Sipaara 1", new PDFDB(host.app).RetrieveItems("Quran (Sipaara)").get(0).getTitle());
    }

    @Test
    public void firstLaunchOfflineShowsNotConnectedAndTryAgainStartsTheDownload() {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Startup startup = (Startup) host.launch();
        assertEquals(View.VISIBLE, startup.findViewById(R.id.notConnected).getVisibility());
        assertEquals(View.GONE, startup.findViewById(R.id.connected).getVisibility());

        startup.findViewById(R.id.tryAgain).performClick();
        assertNull(shadowOf(host.app).peekNextStartedService());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        startup.findViewById(R.id.tryAgain).performClick();
        assertEquals(View.VISIBLE, startup.findViewById(R.id.connected).getVisibility());
        host.runUntil(() -> startup.isFinishing());
        assertTrue(host.follow() instanceof MainActivity);
        assertEquals(3, new AudioDB(host.app).RetrieveItems("Marasiya", 0).size());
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
        assertNull(shadowOf(host.app).peekNextStartedService());
        startup.findViewById(R.id.go).performClick();
        Intent next = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new AudioDB(host.app).RetrieveItems("Marasiya", 0).isEmpty());
    }
}
