/*
 * Drives the main screen through AndroidHost, which starts MainActivity, and User, which reads
 * list rows and picks albums and menu actions, to check what each page lists for a given album,
 * sort choice and search query. setUp seeds four audios and three PDFs into the databases before
 * any test calls open, so every test starts from the same catalogue. touch creates empty files
 * under the download folder so that rows can show as offline. The assertions show page 1 holding
 * the chosen album's items and page 2 its PDFs.
 */
package com.jaltalix.mumineendownloads.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalix.mumineendownloads.Activity.MainActivity;
import com.jaltalix.mumineendownloads.AndroidHost;
import com.jaltalix.mumineendownloads.DB.AudioDB;
import com.jaltalix.mumineendownloads.DB.PDFDB;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.Model.PDFItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AndroidHost host;
    private User user;

    @Before
    public void setUp() {
        host = new AndroidHost();
        user = new User(host);
        AudioDB audio = new AudioDB(host.app);
        // The titles are stored in mixed case so the tests can check how they are shown: "YA
        // HUSSAIN" and "aye kaash" are expected back as "Ya hussain" and "Aye kaash". The size
        // string "9" is shown as "9MB".
        audio.Add(new AudioItem("YA HUSSAIN", "Marasiya", "http://127.0.0.1/a.mp3", "9", 60, ""));
        audio.Add(new AudioItem("aye kaash", "Marasiya", "http://127.0.0.1/b.mp3", "12", 60, ""));
        audio.Add(new AudioItem("Karbala", "Marasiya", "http://127.0.0.1/c.mp3", "5", 60, ""));
        audio.Add(new AudioItem("Sipaara 1", "Quran30", "http://127.0.0.1/d.mp3", "20", 60, ""));
        PDFDB pdf = new PDFDB(host.app);
        // PDF sizes are strings whose unit changes with size: "120" is expected as "120 KB" and
        // "2048" as "2 MB".
        pdf.Add(new PDFItem("Ya Hussain", "http://127.0.0.1/a.pdf", "Marasiya", "120"));
        pdf.Add(new PDFItem("Marsiya Book", "http://127.0.0.1/b.pdf", "Marasiya", "2048"));
        pdf.Add(new PDFItem("Sabaq_Daily", "http://127.0.0.1/c.pdf", "Daily pdfs", "40"));
    }

    /**
     * Starts MainActivity only when a test asks for it, so a test can create files first, as
     * pagesListTheAlbumsAudioAndPdfs does.
     */
    private void open() {
        host.start(new Intent(host.app, MainActivity.class));
    }

    /**
     * Creates an empty file at the given path below the app's download folder on external storage,
     * making the parent folders first. Only the file's existence matters, because the tests check
     * the offline markers and not the content.
     */
    private static void touch(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Mumineen Downloads/files/dirs/" + path);
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    @Test
    public void pagesListTheAlbumsAudioAndPdfs() throws Exception {
        // The two files are named after the titles "Karbala" and "Ya Hussain", so only those rows
        // get offline markers: "Offline" is appended to the Karbala audio row, and the Ya Hussain
        // PDF row shows its offlined view.
        touch("audios/Marasiya/Karbala.mp3");
        touch("pdf/Marasiya/Ya Hussain.pdf");
        open();

        // The expected order is alphabetical by shown title rather than the order the items were
        // added. "Sipaara 1" is absent because it is stored under Quran30 and not Marasiya.
        assertEquals(Arrays.asList("Aye kaash | 12MB", "Karbala | 5MB   Offline", "Ya hussain | 9MB"), user.rows(1));
        // Page 2 lists only the Marasiya PDFs, because "Sabaq_Daily" is stored under "Daily pdfs".
        assertEquals(Arrays.asList("Marsiya Book | 2 MB", "Ya Hussain | 120 KB"), user.rows(2));
        View pin = user.row(2, "Ya Hussain").findViewById(R.id.offlined);
        assertEquals(View.VISIBLE, pin.getVisibility());
        assertEquals(View.INVISIBLE, user.row(2, "Marsiya Book").findViewById(R.id.offlined).getVisibility());
    }

    @Test
    public void bottomNavigationSwitchesAlbumAndMenu() {
        open();
        // The album labelled "Quran (Sipaara)" lists the item stored under "Quran30".
        user.album("Quran (Sipaara)");
        assertEquals(Arrays.asList("Sipaara 1 | 20MB"), user.rows(1));

        user.album("Daily pdfs");
        // Choosing "Daily pdfs" puts PDF rows on page 1, and the row shows "Sabaq" for the stored
        // title "Sabaq_Daily".
        assertEquals(Arrays.asList("Sabaq | 40 KB"), user.rows(1));

        user.album("Playlist");
        assertTrue(user.rows(1).isEmpty());
        // The empty-list message and the album image sit in the list's parent view, so the test
        // reaches them through getParent.
        View page = (View) user.list(1).getParent();
        assertEquals("Once you add audios in your playlist they will appear here.",
                ((TextView) page.findViewById(R.id.noitemsfound)).getText().toString());
        // The Playlist album brings its own clear action into the menu, and Saved brings
        // add-all-to-playlist.
        assertTrue(user.action(R.id.action_clear_playlist).isVisible());

        user.album("Saved");
        ImageView image = (ImageView) ((View) user.list(1).getParent()).findViewById(R.id.img);
        assertEquals(R.drawable.safebox, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(user.action(R.id.add_all_to_play) != null);
    }

    @Test
    public void sortChoiceReordersAndIsKept() {
        open();
        user.chooseAction(R.id.action_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getCount());
        // Clicks position 3 of the four choices. The expected rows that follow are ordered by size
        // from largest to smallest: 12, 9, then 5 MB.
        dialog.getListView().performItemClick(null, 3, 3);
        host.run();

        assertEquals(Arrays.asList("Aye kaash | 12MB", "Ya hussain | 9MB", "Karbala | 5MB"), user.rows(1));
        // The choice is kept under "sort_main", and reopening the dialog has the same position
        // checked.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("sort_main", 0));
        user.chooseAction(R.id.action_sort);
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());

        user.album("Playlist");
        user.chooseAction(R.id.action_sort);
        // The Playlist album offers six sort choices instead of four.
        assertEquals(6, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    /**
     * Passing null collapses the search view, which the tests use to bring back the full list.
     * Otherwise the query is set without submitting it, so the list filters as the text changes.
     */
    private void search(String query) {
        MenuItem search = user.action(R.id.action_search);
        if (query == null) {
            search.collapseActionView();
        } else {
            search.expandActionView();
            ((SearchView) MenuItemCompat.getActionView(search)).setQuery(query, false);
        }
        host.run();
    }

    @Test
    public void searchFiltersByTitleAndCollapseRestores() {
        open();
        // "KAA" matches "aye kaash" regardless of case and matches no other title.
        search("KAA");
        assertEquals(Arrays.asList("Aye kaash | 12MB"), user.rows(1));
        search(null);
        assertEquals(3, user.rows(1).size());

        ((ViewPager) host.activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        // The pager index 1 selected just above is page 2, so the same search now filters the PDF
        // list.
        host.run();
        search("book");
        assertEquals(Arrays.asList("Marsiya Book | 2 MB"), user.rows(2));
        search(null);
        assertEquals(2, user.rows(2).size());

        // a pdf album shown on page 1 filters its pdfs
        ((ViewPager) host.activity.findViewById(R.id.pager)).setCurrentItem(0, false);
        // Pager index 0 returns to page 1 before the PDF album is chosen, so the filtered rows are
        // the Daily PDFs.
        user.album("Daily pdfs");
        search("none");
        assertTrue(user.rows(1).isEmpty());
        search(null);
        assertEquals(Arrays.asList("Sabaq | 40 KB"), user.rows(1));
    }

    /**
     * Counts the receivers registered with the application that would receive a bare intent with
     * this action.
     */
    private int receivers(String action) {
        return shadowOf(host.app).getReceiversForIntent(new Intent(action)).size();
    }

    @Test
    public void switchingAlbumsLeavesNoListReceiversBehind() {
        open();
        int states = receivers("playBackStates");
        int downloads = receivers(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Visits several kinds of album and ends back on Marasiya. Equal counts before and after
        // mean that the visits leave no extra receivers for these actions.
        for (String album : new String[]{"Saved", "Other", "Playlist", "Recently Played", "Marasiya"}) {
            user.album(album);
        }
        assertEquals(states, receivers("playBackStates"));
        assertEquals(downloads, receivers(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Test
    public void quranActionOnlyInSipaara() {
        open();
        // The Quran action stays hidden on the default album and only shows after switching to
        // Quran (Sipaara).
        assertFalse(user.action(R.id.action_quran).isVisible());
        user.album("Quran (Sipaara)");
        assertTrue(user.action(R.id.action_quran).isVisible());
        user.chooseAction(R.id.action_quran);
        assertEquals("Will be Available in next release", ShadowToast.getTextOfLatestToast());
    }
}
