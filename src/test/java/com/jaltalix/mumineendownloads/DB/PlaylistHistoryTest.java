/*
 * Exercises the Playlist and Recently Played albums both through MainActivity, using the User
 * helper to open row menus, choose actions and read rows, and directly through PlayListDB and
 * HistoryDB. Each test starts from the three catalogue rows added in setUp, two in Marasiya and
 * one in Rasa, whose titles and sizes (12, 5, 9) order differently. Rows read from the screen have
 * the form title | size MB | album.
 */
package com.jaltalix.mumineendownloads.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jaltalix.mumineendownloads.Activity.MainActivity;
import com.jaltalix.mumineendownloads.AndroidHost;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistHistoryTest {

    private AndroidHost host;
    private User user;

    @Before
    public void setUp() {
        host = new AndroidHost();
        user = new User(host);
        AudioDB audio = new AudioDB(host.app);
        audio.Add(new AudioItem("Aye kaash", "Marasiya", "http://127.0.0.1/a.mp3", "12", 60, ""));
        audio.Add(new AudioItem("Karbala", "Marasiya", "http://127.0.0.1/k.mp3", "5", 60, ""));
        // Stored under album "Rasa", because AudioDB normalises the lowercase name.
        audio.Add(new AudioItem("Salaam", "rasa", "http://127.0.0.1/s.mp3", "9", 60, ""));
    }

    private void open() {
        // Opens the main screen directly, skipping Startup and its download.
        host.start(new Intent(host.app, MainActivity.class));
    }

    private static List<String> titles(ArrayList<AudioItem> items) {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private String placeholder() {
        // The placeholder is a sibling of the page-1 list, found through the list's parent view.
        return ((TextView) ((View) user.list(1).getParent()).findViewById(R.id.noitemsfound)).getText().toString();
    }

    @Test
    public void rowMenuAddsAndRemovesPlaylistItems() {
        open();
        // The same menu entry toggles: it adds when the row is absent and, once added, is titled
        // Remove from Playlist and removes it.
        user.choose(user.rowMenu(1, "Karbala"), R.id.add_to_play);
        assertEquals("Added to Playlist", ShadowToast.getTextOfLatestToast());
        PopupMenu menu = user.rowMenu(1, "Karbala");
        assertEquals("Remove from Playlist", menu.getMenu().findItem(R.id.add_to_play).getTitle().toString());
        user.choose(menu, R.id.add_to_play);
        assertTrue(new PlayListDB(host.app).RetrieveItems(0).isEmpty());

        user.choose(user.rowMenu(1, "Karbala"), R.id.add_to_play);
        user.choose(user.rowMenu(1, "Aye kaash"), R.id.add_to_play);
        user.album("Rasa");
        user.choose(user.rowMenu(1, "Salaam"), R.id.add_to_play);
        user.album("Playlist");
        // Playlist rows are ordered by title by default and keep each row's own album, whichever
        // album tab they were added from.
        assertEquals(Arrays.asList("Aye kaash | 12MB | Marasiya", "Karbala | 5MB | Marasiya", "Salaam | 9MB | Rasa"), user.rows(1));

        user.choose(user.rowMenu(1, "Karbala"), R.id.remove_playlist);
        // Lets a second of main-thread time pass before the removal is checked in the database.
        host.play(1000);
        assertEquals(Arrays.asList("Aye kaash", "Salaam"), titles(new PlayListDB(host.app).RetrieveItems(0)));
        assertEquals(2, user.rows(1).size());

        user.chooseAction(R.id.action_clear_playlist);
        assertTrue(user.rows(1).isEmpty());
        assertTrue(new PlayListDB(host.app).RetrieveItems(0).isEmpty());
        // Clearing empties both the list and the database and shows the playlist's own empty text.
        assertEquals("Once you add audios in your playlist they will appear here.", placeholder());

        // each menu looked the row up in the playlist and closed what it read
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
        }
    }

    @Test
    public void playlistFollowsTheKeptSortChoice() {
        for (AudioItem item : new AudioDB(host.app).RetrieveItems("Marasiya", 0)) {
            new PlayListDB(host.app).Add(item);
        }
        // Sort code 2 orders by numeric size, so Karbala (5) precedes Aye kaash (12).
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("sort_playlist", 2).commit();
        open();
        user.album("Playlist");
        assertEquals(Arrays.asList("Karbala | 5MB | Marasiya", "Aye kaash | 12MB | Marasiya"), user.rows(1));
    }

    @Test
    public void historyListsPlayedNewestFirstAndDeletes() {
        open();
        user.tap(1, "Aye kaash");
        // Each play is given PREPARE_MILLIS so the media player finishes preparing before the next
        // tap.
        host.play(AndroidHost.PREPARE_MILLIS);
        user.tap(1, "Karbala");
        host.play(AndroidHost.PREPARE_MILLIS);
        user.tap(1, "Aye kaash");
        host.play(AndroidHost.PREPARE_MILLIS);
        user.album("Recently Played");
        // Aye kaash, played twice, appears once and on top, because its second play was the
        // latest.
        assertEquals(Arrays.asList("Aye kaash | 12MB | Marasiya", "Karbala | 5MB | Marasiya"), user.rows(1));

        user.choose(user.rowMenu(1, "Karbala"), R.id.add_to_play);
        assertEquals("Karbala", new PlayListDB(host.app).RetrieveItems(0).get(0).getTitle());
        // Adding to the playlist from a history row leaves that row in place; only remove_history
        // deletes it.
        user.choose(user.rowMenu(1, "Karbala"), R.id.remove_history);
        assertEquals(Arrays.asList("Aye kaash | 12MB | Marasiya"), user.rows(1));
        assertEquals(Arrays.asList("Aye kaash"), titles(new HistoryDB(host.app).RetrieveItems()));

        user.chooseAction(R.id.deleteAll);
        assertEquals("Deleted all from history", ShadowToast.getTextOfLatestToast());
        assertTrue(user.rows(1).isEmpty());
        assertEquals("Once you will play audio files they will appear here as recently played.", placeholder());
        // A second delete-all on an empty history gives a different toast.
        user.chooseAction(R.id.deleteAll);
        assertEquals("Nothing to delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingHistoryRowsOneAfterAnotherRemovesEachChosenRow() {
        for (AudioItem item : new AudioDB(host.app).RetrieveItems("Marasiya", 0)) {
            new HistoryDB(host.app).Add(item);
        }
        // History then holds Salaam newest, then Karbala, then Aye kaash oldest: three rows before
        // any removal.
        new HistoryDB(host.app).Add(new AudioDB(host.app).RetrieveItems("Rasa", 0).get(0));
        open();
        user.album("Recently Played");
        assertEquals(3, user.rows(1).size());

        user.choose(user.rowMenu(1, "Salaam"), R.id.remove_history);
        // The second removal acts on a list already shortened by one; only Karbala should remain.
        user.choose(user.rowMenu(1, "Aye kaash"), R.id.remove_history);
        assertEquals(Arrays.asList("Karbala | 5MB | Marasiya"), user.rows(1));
        assertEquals(Arrays.asList("Karbala"), titles(new HistoryDB(host.app).RetrieveItems()));
    }

    @Test
    public void playlistSortCodesAndOneRowPerTitle() {
        PlayListDB playlist = new PlayListDB(host.app);
        for (AudioItem item : new AudioDB(host.app).RetrieveItems("Marasiya", 0)) {
            playlist.Add(item);
        }
        playlist.Add(new AudioDB(host.app).RetrieveItems("Rasa", 0).get(0));
        AudioItem again = new AudioDB(host.app).RetrieveItems("Marasiya", 0).get(0);
        again.setTitle("AYE KAASH");
        // Re-adding the first item under an upper-case title still leaves one row per title, three
        // in all.
        playlist.Add(again);

        // Codes traced with sizes Aye kaash 12, Karbala 5, Salaam 9: 0 is title ascending, 1 title
        // descending, 2 size ascending, 3 size descending; 9 gives the same order as 0 here.
        assertEquals(List.of("Aye kaash", "Karbala", "Salaam"), titles(playlist.RetrieveItems(0)));
        assertEquals(List.of("Salaam", "Karbala", "Aye kaash"), titles(playlist.RetrieveItems(1)));
        assertEquals(List.of("Karbala", "Salaam", "Aye kaash"), titles(playlist.RetrieveItems(2)));
        assertEquals(List.of("Aye kaash", "Salaam", "Karbala"), titles(playlist.RetrieveItems(3)));
        assertEquals("Salaam", playlist.RetrieveItems(5).get(0).getTitle());
        assertEquals("Salaam", playlist.RetrieveItems(4).get(2).getTitle());
        assertEquals(List.of("Aye kaash", "Karbala", "Salaam"), titles(playlist.RetrieveItems(9)));
    }

    @Test
    public void historyKeepsOneRowPerTitleNewestFirst() {
        HistoryDB history = new HistoryDB(host.app);
        for (AudioItem item : new AudioDB(host.app).RetrieveItems("Marasiya", 0)) {
            history.Add(item);
        }
        history.Add(new AudioDB(host.app).RetrieveItems("Marasiya", 0).get(0));
        // Adding a title already present keeps its earlier place: Aye kaash, Karbala, then Aye
        // kaash again still lists Karbala first, unlike replaying through the player, which moved
        // it to the top.
        assertEquals(List.of("Karbala", "Aye kaash"), titles(history.RetrieveItems()));
        // checkCurrentAudioId returns 1 for the id of a stored row.
        assertEquals(1, history.checkCurrentAudioId(history.RetrieveItems().get(0).getId()));
    }
}
