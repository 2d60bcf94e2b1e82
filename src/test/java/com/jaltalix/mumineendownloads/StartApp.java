/*
 * Drives the app end to end under Robolectric in one test. It starts a CatalogueServer on a free
 * local port, points the app's default preferences at it, and launches the launcher activity. It
 * then follows to the main screen and walks through albums, sort, search, playback, notification
 * actions, downloads, the playlist and history. User turns each gesture into calls on views and
 * menus, and AndroidHost's run, play and runUntil let queued work proceed between steps. The steps
 * share state (the playing title, the downloaded rows, the playlist), so their order matters.
 */
package com.jaltalix.mumineendownloads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jaltalix.mumineendownloads.Class.RemoteReceiver;
import com.jaltalix.mumineendownloads.Service.DataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import catalogue.CatalogueServer;

/**
 * The start command: runs the app under Robolectric as Android would from a fresh install, with
 * the catalogue stand-in, and goes through its jobs as a user would. For each screen it prints the
 * texts shown and writes target/screens/NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * A relative path, so it resolves against the test's working directory; start() creates it
     * with mkdirs before the first screenshot.
     */
    private final File screens = new File("screens");
    /**
     * Incremented before use, so the first screenshot is 01-startup.png and each later one takes
     * the next two-digit number.
     */
    private int shot;
    private AndroidHost host;
    private User user;

    @Test
    public void start() throws Exception {
        // Port 0 lets the operating system pick a free port; url() reports the port actually
        // bound.
        CatalogueServer server = new CatalogueServer(0);
        host = new AndroidHost();
        user = new User(host);
        // commit() writes synchronously, so the address is stored before the launcher activity is
        // created below.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(DataRetriever.CATALOGUE_SERVER, server.url()).commit();
        screens.mkdirs();

        // the launcher activity loads the catalogue, then opens the main screen
        show("startup", host.launch());
        // The launcher finishes itself once loading is done; only then does follow() pick up the
        // activity it started.
        host.runUntil(() -> host.activity.isFinishing());
        Activity main = host.follow();
        show("main-marasiya", main);

        // page 2 holds the album's pdfs
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Passing false switches pages without the scroll animation, and run() lets the switch
        // settle before the screenshot; the pager is set back to page 0 afterwards.
        pager.setCurrentItem(1, false);
        host.run();
        show("main-marasiya-pdfs", main);
        pager.setCurrentItem(0, false);
        host.run();

        // every album of the bottom navigation
        for (String album : new String[]{"Rasa", "Quran (Sipaara)", "Quran (Surah)", "Playlist", "Saved",
                "Recently Played", "Other", "Daily pdfs", "Marasiya"}) {
            user.album(album);
            show("album-" + album, main);
            // The Quran action is chosen only while "Quran (Sipaara)" is selected; toast() then
            // prints whatever toast it raised.
            if (album.equals("Quran (Sipaara)")) {
                // the Quran action
                user.chooseAction(R.id.action_quran);
                toast();
            }
        }

        // sort by size, largest first
        user.chooseAction(R.id.action_sort);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        show("sort-dialog", sort);
        // The view argument is null and the id equals the position, 3, the fourth entry of the
        // sort dialog's list.
        sort.getListView().performItemClick(null, 3, 3);
        host.run();
        toast();
        show("sorted-by-size", main);

        // search
        MenuItem search = user.action(R.id.action_search);
        // The action view is expanded first so the SearchView is live; setQuery with false leaves
        // the query unsubmitted.
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("kaash", false);
        host.run();
        show("search-kaash", main);
        // Collapsing the search clears the filtered view before rows are tapped by title.
        search.collapseActionView();
        host.run();

        // play a row; the player panel
        user.tap(1, "Ya hussain");
        // Captured before any playback time passes, so the row still shows its state before
        // preparation; play(PREPARE_MILLIS) then lets preparation complete.
        show("buffering", main);
        host.play(AndroidHost.PREPARE_MILLIS);
        show("playing", main);
        // Blocks in runUntil until a notification is posted, so reaching the next line also shows
        // that playback posted one.
        notification();
        user.tap(1, "Ya hussain");
        host.play(1000);
        show("player-panel", main);
        // R.id.repeat is pressed twice in this pass, and the screen captured after it is named for
        // repeat-all.
        for (int control : new int[]{R.id.play_pause, R.id.shuffle, R.id.repeat, R.id.repeat, R.id.mute}) {
            main.findViewById(control).performClick();
            host.run();
        }
        show("panel-paused-shuffle-repeat-all-muted", main);
        // Each control is pressed once more, and repeat only once, before the notification steps.
        for (int control : new int[]{R.id.play_pause, R.id.shuffle, R.id.repeat, R.id.mute}) {
            main.findViewById(control).performClick();
            host.run();
        }

        // the notification's "next", the end of a track, "Stop" in the playing row's menu
        notification().actions[2].actionIntent.send();
        host.run();
        host.play(AndroidHost.PREPARE_MILLIS);
        show("notification-next", main);
        // MEDIA_MILLIS plays the track to its end; the following PREPARE_MILLIS lets the next
        // track get ready.
        host.play(AndroidHost.MEDIA_MILLIS);
        host.play(AndroidHost.PREPARE_MILLIS);
        show("end-of-track-next", main);
        notification();
        // a headset button press pauses
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(host.app, RemoteReceiver.class));
        // Only an ACTION_DOWN key event is sent. The explicit component routes the broadcast to
        // RemoteReceiver without any intent filter lookup.
        host.app.sendBroadcast(button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        host.run();
        show("media-button-paused", main);
        // Kept for later, so the stop here and the history removal further on address the same
        // row.
        String playing = host.player.currentAudio.getTitle();
        choose(user.rowMenu(1, playing), R.id.delete);
        show("stopped", main);

        // download a row; the Saved list
        choose(user.rowMenu(1, "Ya hussain"), R.id.download);
        user.album("Saved");
        show("saved-downloading", main);
        // Lets every pending download complete; notification() then prints the notification that
        // is posted.
        host.finishDownloads();
        notification();
        show("saved-downloaded", main);
        user.chooseAction(R.id.add_all_to_play);
        toast();
        user.album("Marasiya");
        // Marasiya is shown again after the download, in the screen saved as marasiya-offline.
        show("marasiya-offline", main);
        user.album("Saved");
        choose(user.rowMenu(1, "Ya hussain"), R.id.delete);
        show("delete-dialog", ShadowAlertDialog.getLatestAlertDialog());
        // The positive button confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        show("saved-deleted", main);

        // a pdf is downloaded, then opened
        user.album("Other");
        user.tap(1, "Dua Kumail");
        show("pdf-download-dialog", ShadowAlertDialog.getLatestAlertDialog());
        // The negative button is pressed here, and the steps that follow wait for a download and
        // capture pdf-downloaded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run();
        host.finishDownloads();
        show("pdf-downloaded", main);
        user.tap(1, "Dua Kumail");
        // Robolectric records activity starts instead of performing them, so the intent from the
        // second tap on the downloaded pdf is printed here.
        System.out.println("   started: " + shadowOf(host.app).getNextStartedActivity());

        // the playlist; recently played
        user.album("Rasa");
        choose(user.rowMenu(1, "Salaam ya maula"), R.id.add_to_play);
        user.album("Playlist");
        show("playlist", main);
        choose(user.rowMenu(1, "Salaam ya maula"), R.id.remove_playlist);
        host.play(1000);
        show("playlist-removed-one", main);
        user.chooseAction(R.id.action_clear_playlist);
        show("playlist-cleared", main);
        user.album("Recently Played");
        show("recently-played", main);
        // Removes the track captured as playing earlier, which is expected in the history list.
        choose(user.rowMenu(1, playing), R.id.remove_history);
        show("recently-played-removed-one", main);
        user.chooseAction(R.id.deleteAll);
        toast();
        show("recently-played-cleared", main);
        server.stop();
    }

    /**
     * Prints the titles of the visible menu items and of the chosen one, then picks it through
     * User and reports any toast. For example, the output might be "row menu: [Download] [Delete]
     * -> Download".
     */
    private void choose(PopupMenu menu, int item) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).isVisible()) {
                items.append(" [").append(menu.getMenu().getItem(i).getTitle()).append(']');
            }
        }
        System.out.println("   row menu:" + items + " -> " + menu.getMenu().findItem(item).getTitle());
        user.choose(menu, item);
        toast();
    }

    private void toast() {
        // Prints nothing when no toast was shown. reset() clears the record so the same toast is
        // not printed again by a later call.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    /**
     * Waits until at least one notification exists, then returns the first one in the list.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        StringBuilder actions = new StringBuilder();
        // actions may be null on a notification without buttons, so the loop checks it before
        // reading its length.
        for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
            actions.append(" [").append(notification.actions[i].title).append(']');
        }
        System.out.println("   notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getString(Notification.EXTRA_TEXT) + actions);
        return notification;
    }

    /**
     * Activities and dialogs are both captured through their window's decor view.
     */
    private void show(String name, Activity activity) throws IOException {
        show(name, activity.getWindow().getDecorView());
    }

    private void show(String name, Dialog dialog) throws IOException {
        show(name, dialog.getWindow().getDecorView());
    }

    /**
     * Prints the visible texts, then draws the root into an ARGB bitmap of its current size.
     * createBitmap throws if the width or height is zero. The name is sanitized, so screenshot 5,
     * "album-Quran (Sipaara)", becomes 05-album-Quran_Sipaara_.png.
     */
    private void show(String name, View root) throws IOException {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9-]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the views on screen, in layout order. */
    private static void collect(View view, StringBuilder texts) {
        // A view that is hidden or has no on-screen rectangle is skipped along with its whole
        // subtree. Texts are appended depth-first, parent before children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
