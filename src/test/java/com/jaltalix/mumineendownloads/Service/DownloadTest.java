/*
 * Runs the download flow end to end against a local CatalogueServer that serves the media,
 * checking the DownloadManager requests, the pending ids kept in shared preferences, the
 * completion notifications, the Saved album and offline playback. setUp seeds two Marasiya audios
 * and one PDF under "Other" whose URLs point at the server, then starts MainActivity, so each test
 * begins on the main screen. tearDown stops the server. host.finishDownloads completes the queued
 * downloads, and the tests check state before and after that call.
 */
package com.jaltalix.mumineendownloads.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;

import com.jaltalix.mumineendownloads.Activity.MainActivity;
import com.jaltalix.mumineendownloads.AndroidHost;
import com.jaltalix.mumineendownloads.DB.AudioDB;
import com.jaltalix.mumineendownloads.DB.DownloadDB;
import com.jaltalix.mumineendownloads.DB.PDFDB;
import com.jaltalix.mumineendownloads.DB.PlayListDB;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.Model.PDFItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import catalogue.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private CatalogueServer server;
    private AndroidHost host;
    private User user;
    private DownloadManager downloads;
    /**
     * The folder the Marasiya audios are expected to download into. The playlist test shows the
     * folder follows the item's album and not the album on screen.
     */
    private final File audios = new File(Environment.getExternalStorageDirectory(), "Mumineen Downloads/files/dirs/audios/Marasiya");

    @Before
    public void setUp() throws Exception {
        server = new CatalogueServer(0);
        host = new AndroidHost();
        user = new User(host);
        downloads = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        new AudioDB(host.app).Add(new AudioItem("Ya hussain", "Marasiya", server.url() + "/media/ya-hussain.mp3", "9", 60, ""));
        new AudioDB(host.app).Add(new AudioItem("Aye kaash", "Marasiya", server.url() + "/media/aye-kaash.mp3", "12", 60, ""));
        new PDFDB(host.app).Add(new PDFItem("Dua Kumail", server.url() + "/media/dua-kumail.pdf", "Other", "350"));
        host.start(new Intent(host.app, MainActivity.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts a download through the row's popup menu on page 1, whatever album is being shown.
     */
    private void download(String title) {
        user.choose(user.rowMenu(1, title), R.id.download);
    }

    /**
     * Walks every row DownloadManager returns and keeps the largest id, which the tests treat as
     * the request just made. It returns -1 when the query has no rows.
     */
    private long lastId() {
        long id = -1;
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        return id;
    }

    /**
     * Reads the pending download ids stored in preferences. The tests expect a bracketed list such
     * as "[" + id + "]" while a download runs and "[]" after it completes.
     */
    private String pending() {
        return PreferenceManager.getDefaultSharedPreferences(host.app).getString("downloadIds", null);
    }

    @Test
    public void rowDownloadIsSavedThenCompletes() throws Exception {
        download("Ya hussain");
        long id = lastId();
        // The shadow keeps each request, so its URI can be checked against the server URL and its
        // destination against the Marasiya folder.
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(server.url() + "/media/ya-hussain.mp3", shadowOf(request).getUri().toString());
        assertEquals(new File(audios, "Ya hussain.mp3").getPath(), shadowOf(request).getDestination().getPath());
        // The destination folder already exists once the request is made, before any data arrives.
        assertTrue(audios.isDirectory());
        assertEquals("[" + id + "]", pending());
        user.album("Saved");
        // A pending row shows its size with a space and the word "Downloading". A finished row
        // later shows "9MB | Marasiya" instead.
        assertEquals(Arrays.asList("Ya hussain | 9 MB Downloading"), user.rows(1));

        host.finishDownloads();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification is posted under the download id cast to int.
        Notification done = shadowOf(manager).getNotification((int) id);
        assertEquals("Ya hussain", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Download Successful", done.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("[]", pending());
        assertEquals(Arrays.asList("Ya hussain | 9MB | Marasiya"), user.rows(1));

        user.album("Marasiya");
        // Index 1 because "Aye kaash" sorts first. Once the file is downloaded, the row is marked
        // Offline and its Download item is hidden.
        assertEquals("Ya hussain | 9MB   Offline", user.rows(1).get(1));
        assertFalse(user.rowMenu(1, "Ya hussain").getMenu().findItem(R.id.download).isVisible());
    }

    @Test
    public void savedCancelsDeletesAndAddsAllToPlaylist() throws Exception {
        user.album("Saved");
        user.chooseAction(R.id.add_all_to_play);
        // With nothing saved, add-all only shows a toast.
        assertEquals("No audio files found", ShadowToast.getTextOfLatestToast());

        user.album("Marasiya");
        download("Ya hussain");
        host.finishDownloads();
        download("Aye kaash");
        user.album("Saved");
        // The pending download is listed before the finished one in Saved.
        assertEquals(Arrays.asList("Aye kaash | 12 MB Downloading", "Ya hussain | 9MB | Marasiya"), user.rows(1));

        long id = lastId();
        PopupMenu menu = user.rowMenu(1, "Aye kaash");
        // A pending row hides Delete but offers Cancel. Cancel removes the request from
        // DownloadManager and leaves only the finished entry in DownloadDB.
        assertFalse(menu.getMenu().findItem(R.id.delete).isVisible());
        user.choose(menu, R.id.cancel);
        assertNull(shadowOf(downloads).getRequest(id));
        assertEquals(1, new DownloadDB(host.app).RetrieveItems().size());

        user.chooseAction(R.id.add_all_to_play);
        // Only the finished audio is in Saved, so it becomes the first playlist entry.
        assertEquals("Ya hussain", new PlayListDB(host.app).RetrieveItems(0).get(0).getTitle());

        user.choose(user.rowMenu(1, "Ya hussain"), R.id.delete);
        // Delete asks for confirmation first. The positive button removes the row, the file and
        // the DownloadDB entry together.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertTrue(user.rows(1).isEmpty());
        assertFalse(new File(audios, "Ya hussain.mp3").exists());
        assertTrue(new DownloadDB(host.app).RetrieveItems().isEmpty());
    }

    @Test
    public void playlistRowDownloadGoesIntoItsAlbumFolder() {
        // Puts a Marasiya item in the playlist and then downloads "Aye kaash" from the Playlist
        // page. The destination must still be the audios/Marasiya folder.
        new PlayListDB(host.app).Add(new AudioDB(host.app).RetrieveItems("Marasiya", 0).get(0));
        user.album("Playlist");
        download("Aye kaash");
        DownloadManager.Request request = shadowOf(downloads).getRequest(lastId());
        assertEquals(new File(audios, "Aye kaash.mp3").getPath(), shadowOf(request).getDestination().getPath());
        assertTrue(audios.isDirectory());
    }

    @Test
    public void offlineNextMovesThroughSaved() throws Exception {
        download("Ya hussain");
        download("Aye kaash");
        host.finishDownloads();
        user.album("Saved");
        // Playback starts from the Saved album and then the active network is removed, so the next
        // track has to come from its downloaded file.
        user.tap(1, "Aye kaash");
        host.play(AndroidHost.PREPARE_MILLIS);
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for notification 1 to appear. Its action 2 is next, as PlaybackTest also uses.
        host.runUntil(() -> shadowOf(manager).getNotification(1) != null);
        shadowOf(manager).getNotification(1).actions[2].actionIntent.send();
        host.run();
        host.play(AndroidHost.PREPARE_MILLIS);
        // The track after "Aye kaash" in Saved is "Ya hussain", and it plays without a network.
        assertEquals("Ya hussain", host.player.currentAudio.getTitle());
        assertTrue(host.mediaPlayer.isPlaying());
    }

    @Test
    public void savedDropsEntriesWhoseFileIsGoneUnlessPending() throws Exception {
        download("Ya hussain");
        host.finishDownloads();
        download("Aye kaash");
        // The finished file is deleted while "Aye kaash" is still pending and has no file yet.
        new File(audios, "Ya hussain.mp3").delete();

        // Retrieval drops the finished entry whose file is gone but keeps the pending one.
        assertEquals("Aye kaash", new DownloadDB(host.app).RetrieveItems().get(0).getTitle());
        assertEquals(1, new DownloadDB(host.app).RetrieveItems().size());
    }

    @Test
    public void stopInASavedPlayingRowStopsPlayback() throws Exception {
        download("Ya hussain");
        host.finishDownloads();
        user.album("Saved");
        user.tap(1, "Ya hussain");
        host.play(AndroidHost.PREPARE_MILLIS);
        assertTrue(host.mediaPlayer.isPlaying());
        PopupMenu menu = user.rowMenu(1, "Ya hussain");
        // While its audio plays, the row's Delete item is titled "Stop", and choosing it stops
        // playback.
        assertEquals("Stop", menu.getMenu().findItem(R.id.delete).getTitle().toString());
        user.choose(menu, R.id.delete);
        assertFalse(host.mediaPlayer.isPlaying());
    }

    @Test
    public void downloadNotificationClickOpensTheMainScreen() {
        // When DownloadManager's notification is clicked, the app answers by starting
        // MainActivity.
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        host.run();
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pdfDownloadsThenOpensInAViewerOrSaysThereIsNone() throws Exception {
        user.album("Other");
        user.tap(1, "Dua Kumail");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A PDF not yet on disk asks first, and in this dialog the negative button is the one that
        // starts the download.
        assertEquals("Download Pdf", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run();
        DownloadManager.Request request = shadowOf(downloads).getRequest(lastId());
        File pdf = new File(Environment.getExternalStorageDirectory(), "Mumineen Downloads/files/dirs/pdf/Other/Dua Kumail.pdf");
        assertEquals(pdf.getPath(), shadowOf(request).getDestination().getPath());
        assertTrue(pdf.getParentFile().isDirectory());
        // The folder exists at once, but the file only appears after finishDownloads.
        assertFalse(pdf.exists());

        host.finishDownloads();
        assertEquals(View.VISIBLE, user.row(1, "Dua Kumail").findViewById(R.id.offlined).getVisibility());
        user.tap(1, "Dua Kumail");
        // Once downloaded, a tap sends an ACTION_VIEW intent with the PDF type and the downloaded
        // file's path.
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(pdf.getPath(), view.getData().getPath());

        // With checkActivities on, Robolectric fails startActivity when no activity matches the
        // intent, so the next tap takes the no-viewer path and shows that dialog.
        shadowOf(host.app).checkActivities(true);
        user.tap(1, "Dua Kumail");
        assertEquals("No Adobe Pdf Reader found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
