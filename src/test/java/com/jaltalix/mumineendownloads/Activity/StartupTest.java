package com.jaltalix.mumineendownloads.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.jaltalix.mumineendownloads.AndroidHost;
import com.jaltalix.mumineendownloads.DB.AudioDB;
import com.jaltalix.mumineendownloads.DB.PDFDB;
import com.jaltalix.mumineendownloads.Model.AudioItem;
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
}
