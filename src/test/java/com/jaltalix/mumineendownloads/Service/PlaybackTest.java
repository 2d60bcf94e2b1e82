/*
 * Exercises AudioPlayerService through the main screen, its notification actions, telephony call
 * states and media button broadcasts. Time only moves when host.play or host.run is called, which
 * lets the shadow media player prepare, play and finish. setUp seeds three Marasiya audios and
 * starts MainActivity. The helpers chain the usual steps: play taps a row and prepares it,
 * notification waits for the live notification, and fire sends one of its actions. Assertions read
 * the playing title, isPlaying, the repeat and shuffle preferences, and the history and playlist
 * tables.
 */
package com.jaltalix.mumineendownloads.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltalix.mumineendownloads.Activity.MainActivity;
import com.jaltalix.mumineendownloads.AndroidHost;
import com.jaltalix.mumineendownloads.Class.RemoteReceiver;
import com.jaltalix.mumineendownloads.DB.AudioDB;
import com.jaltalix.mumineendownloads.DB.HistoryDB;
import com.jaltalix.mumineendownloads.DB.PlayListDB;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private AndroidHost host;
    private User user;
    /**
     * The alphabetical order matches the order on page 1, which is the order previous and next
     * move through.
     */
    private final String[] titles = {"Aye kaash", "Karbala", "Ya hussain"};

    @Before
    public void setUp() {
        host = new AndroidHost();
        user = new User(host);
        AudioDB audio = new AudioDB(host.app);
        for (String title : titles) {
            audio.Add(new AudioItem(title, "Marasiya", "http://127.0.0.1/" + title.charAt(0) + ".mp3", "5", 60, ""));
        }
        host.start(new Intent(host.app, MainActivity.class));
    }

    /** Taps the row and lets the media player prepare it. */
    private void play(int page, String title) {
        user.tap(page, title);
        host.play(AndroidHost.PREPARE_MILLIS);
    }

    /** Plays the track to its end and lets the next one prepare. */
    private void endOfTrack() {
        host.play(AndroidHost.MEDIA_MILLIS);
        host.play(AndroidHost.PREPARE_MILLIS);
    }

    /**
     * The title of the audio the service currently holds.
     */
    private String playing() {
        return host.player.currentAudio.getTitle();
    }

    private Notification notification(String title) {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the one shown once the track plays, whose play-pause action is live
        host.runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty()
                && title.equals(shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE))
                && shadowOf(manager).getAllNotifications().get(0).actions[1].actionIntent != null);
        // Returns the first notification once the wait succeeds. Its actions are 0 previous, 1
        // play-pause and 2 next, as notificationActionsMoveThroughTheSequence shows.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * Clicks a view in the activity and runs pending work, so the service has reacted before the
     * next assertion.
     */
    private void press(int id) {
        host.activity.findViewById(id).performClick();
        host.run();
    }

    @Test
    public void tappedRowPlaysWithIconNotificationAndHistory() {
        user.tap(1, "Karbala");
        // The loading icon is visible while the track is still preparing.
        assertEquals(View.VISIBLE, user.row(1, "Karbala").findViewById(R.id.loading_icon).getVisibility());
        host.play(AndroidHost.PREPARE_MILLIS);

        assertTrue(host.mediaPlayer.isPlaying());
        assertEquals("Karbala", playing());
        ImageView icon = (ImageView) user.row(1, "Karbala").findViewById(R.id.list_item_play);
        // After preparing, the row's icon becomes an animation. The notification carries the album
        // as its text and three actions, and the title is recorded in history.
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        Notification notification = notification("Karbala");
        assertEquals("Marasiya", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.actions.length);
        assertEquals("Karbala", new HistoryDB(host.app).RetrieveItems().get(0).getTitle());
    }

    @Test
    public void playerPanelControlsTheService() {
        play(1, "Aye kaash");
        user.tap(1, "Aye kaash");
        // Tapping the row that is already playing shows the player panel with its title.
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.player_panel).getVisibility());
        assertEquals("Aye kaash", ((TextView) host.activity.findViewById(R.id.player_title)).getText().toString());

        press(R.id.play_pause);
        assertFalse(host.mediaPlayer.isPlaying());
        press(R.id.play_pause);
        assertTrue(host.mediaPlayer.isPlaying());

        press(R.id.mute);
        // Mute sets the left volume to 0 and relabels the button "Unmute". A second press restores
        // the volume to 1.
        assertEquals(0f, shadowOf(host.mediaPlayer).getLeftVolume(), 0);
        assertEquals("Unmute", ((TextView) host.activity.findViewById(R.id.mute)).getText().toString());
        press(R.id.mute);
        assertEquals(1f, shadowOf(host.mediaPlayer).getLeftVolume(), 0);

        press(R.id.repeat);
        press(R.id.repeat);
        // Two presses leave repeat at 2, shown as "Repeat all". playlistEndFollowsRepeat relies on
        // the same two presses.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("repeat", 0));
        assertEquals("Repeat all", ((TextView) host.activity.findViewById(R.id.repeat)).getText().toString());

        SeekBar seekBar = (SeekBar) host.activity.findViewById(R.id.seek_bar);
        // Advancing 1000 ms lets the seek bar update; its maximum is expected to be 60000.
        host.play(1000);
        assertEquals(60000, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0);
        // Moving the seek bar with the D-pad must move the player to within 200 ms of the bar's
        // progress.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        host.run();
        assertEquals(seekBar.getProgress(), host.mediaPlayer.getCurrentPosition(), 200);

        // with shuffle on, "previous" at the first item plays some item instead of stopping there
        press(R.id.shuffle);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("shuffle", 0));
        // Clearing toasts first means a null toast afterwards proves that previous did not hit the
        // end-of-album message.
        ShadowToast.reset();
        fire(notification("Aye kaash"), 0);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends the action's PendingIntent, turning its checked exception into an AssertionError so
     * tests need no throws clause. It then runs pending work and lets any newly chosen track
     * prepare.
     */
    private void fire(Notification notification, int action) {
        try {
            notification.actions[action].actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        host.run();
        host.play(AndroidHost.PREPARE_MILLIS);
    }

    @Test
    public void notificationActionsMoveThroughTheSequence() {
        play(1, "Aye kaash");
        fire(notification("Aye kaash"), 0);
        // Previous on the first track only shows a toast naming the album.
        assertEquals("No More Marasiya", ShadowToast.getTextOfLatestToast());

        fire(notification("Aye kaash"), 2);
        assertEquals("Karbala", playing());
        fire(notification("Karbala"), 2);
        // Next on the last track leaves "Ya hussain" playing rather than moving on.
        fire(notification("Ya hussain"), 2);
        assertEquals("Ya hussain", playing());
        fire(notification("Ya hussain"), 0);
        assertEquals("Karbala", playing());

        // Action 1 pauses the track.
        fire(notification("Karbala"), 1);
        assertFalse(host.mediaPlayer.isPlaying());
    }

    @Test
    public void endOfTrackPlaysTheNextInMainAlbumsUnlessAutoPlayIsOff() {
        play(1, "Aye kaash");
        endOfTrack();
        assertEquals("Karbala", playing());
        assertTrue(host.mediaPlayer.isPlaying());

        // commit writes the preference at once, so the next track end already sees auto play
        // turned off.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("auto_play_main", false).commit();
        endOfTrack();
        assertFalse(host.mediaPlayer.isPlaying());
    }

    @Test
    public void playlistEndFollowsRepeat() {
        PlayListDB playlist = new PlayListDB(host.app);
        // All three audios go into the playlist with "Ya hussain" last, so with the default repeat
        // setting its end stops playback.
        for (AudioItem item : new AudioDB(host.app).RetrieveItems("Marasiya", 0)) {
            playlist.Add(item);
        }
        user.album("Playlist");
        play(1, "Ya hussain");
        endOfTrack();
        assertFalse(host.mediaPlayer.isPlaying());

        // Two presses give repeat all, so the end of the last track wraps to "Aye kaash".
        press(R.id.repeat);
        press(R.id.repeat);
        play(1, "Ya hussain");
        endOfTrack();
        assertEquals("Aye kaash", playing());
        assertTrue(host.mediaPlayer.isPlaying());

        // Two more presses change the mode so that the end of "Aye kaash" replays it.
        press(R.id.repeat);
        press(R.id.repeat);
        endOfTrack();
        assertEquals("Aye kaash", playing());
        assertTrue(host.mediaPlayer.isPlaying());
    }

    @Test
    public void stopInThePlayingRowsMenuStopsPlayback() {
        play(1, "Karbala");
        PopupMenu menu = user.rowMenu(1, "Karbala");
        assertEquals("Stop", menu.getMenu().findItem(R.id.delete).getTitle().toString());
        user.choose(menu, R.id.delete);
        // Stop also turns the row icon back into the play arrow. The Stop item is hidden on rows
        // in the main album that are not playing.
        assertFalse(host.mediaPlayer.isPlaying());
        ImageView icon = (ImageView) user.row(1, "Karbala").findViewById(R.id.list_item_play);
        assertEquals(R.drawable.ic_play_arrow_black_36dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(user.rowMenu(1, "Aye kaash").getMenu().findItem(R.id.delete).isVisible());

        // In the Playlist the same item is visible for the playing row, and choosing it stops
        // playback there too.
        new PlayListDB(host.app).Add(new AudioDB(host.app).RetrieveItems("Marasiya", 0).get(2));
        user.album("Playlist");
        play(1, "Ya hussain");
        menu = user.rowMenu(1, "Ya hussain");
        assertTrue(menu.getMenu().findItem(R.id.delete).isVisible());
        user.choose(menu, R.id.delete);
        assertFalse(host.mediaPlayer.isPlaying());
    }

    @Test
    public void callPausesAndResumesAndOnePressTogglesOnce() {
        // Two tracks are started before the call, so the service has switched tracks once. Ringing
        // must pause and idle must resume.
        play(1, "Aye kaash");
        play(1, "Karbala");
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        host.run();
        assertFalse(host.mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.run();
        assertTrue(host.mediaPlayer.isPlaying());

        // A single play_pause press after the resume must pause, so one press toggles exactly
        // once.
        press(R.id.play_pause);
        assertFalse(host.mediaPlayer.isPlaying());
    }

    @Test
    public void mediaButtonTogglesPlayback() {
        play(1, "Aye kaash");
        // The explicit component delivers the broadcast straight to RemoteReceiver. putExtra
        // reuses the same intent and replaces the key event each time.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(host.app, RemoteReceiver.class));
        host.app.sendBroadcast(button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        host.run();
        assertFalse(host.mediaPlayer.isPlaying());
        host.app.sendBroadcast(button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        host.run();
        // Only the ACTION_DOWN press toggles; the ACTION_UP event must leave playback paused.
        assertFalse(host.mediaPlayer.isPlaying());
    }

    @Test
    public void audioFailingWithUnknownErrorIsDropped() {
        // Media for K.mp3 with duration MEDIA_MILLIS and preparation delay PREPARE_MILLIS, which
        // raises MEDIA_ERROR_UNKNOWN with extra 0 at 100 ms. Karbala is put in the playlist first
        // so its removal from there can be checked too.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(AndroidHost.MEDIA_MILLIS, AndroidHost.PREPARE_MILLIS);
        broken.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, Uri.parse("http://127.0.0.1/K.mp3")), broken);
        new PlayListDB(host.app).Add(new AudioDB(host.app).RetrieveItems("Marasiya", 0).get(1));
        play(1, "Karbala");
        host.play(AndroidHost.PREPARE_MILLIS);

        // The failing track is removed from Marasiya (3 down to 2) and from the playlist, no
        // history entry is kept, and a toast reports the error.
        assertEquals(2, new AudioDB(host.app).RetrieveItems("Marasiya", 0).size());
        assertTrue(new PlayListDB(host.app).RetrieveItems(0).isEmpty());
        assertTrue(new HistoryDB(host.app).RetrieveItems().isEmpty());
        assertEquals("Error Playing Audio!", ShadowToast.getTextOfLatestToast());

        // a network failure while streaming drops nothing
        ShadowMediaPlayer.MediaInfo cut = new ShadowMediaPlayer.MediaInfo(AndroidHost.MEDIA_MILLIS, AndroidHost.PREPARE_MILLIS);
        // The same error type with extra MEDIA_ERROR_IO on Y.mp3 stops playback but removes
        // nothing, and the track stays in history.
        cut.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, Uri.parse("http://127.0.0.1/Y.mp3")), cut);
        play(1, "Ya hussain");
        host.play(AndroidHost.PREPARE_MILLIS);
        assertFalse(host.mediaPlayer.isPlaying());
        assertEquals(2, new AudioDB(host.app).RetrieveItems("Marasiya", 0).size());
        assertEquals("Ya hussain", new HistoryDB(host.app).RetrieveItems().get(0).getTitle());
    }

    @Test
    public void destroyedServiceLetsGoOfReceiversPlayerAndCallListener() {
        play(1, "Aye kaash");
        // Keeps the first player so its state can be checked after the service is destroyed.
        MediaPlayer old = host.mediaPlayer;
        // a released player throws on use, as on the device
        shadowOf(old).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // After onDestroy no PLAYPAUSE receiver remains and the old player is in the END state.
        host.player.onDestroy();
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(AudioPlayerService.PLAYPAUSE)).isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        // With EMULATE set, any later use of the released player during these 3000 ms would throw
        // here.
        host.play(3000);

        // started again, the service pauses once for a call
        host.player = Robolectric.buildService(AudioPlayerService.class).create().get();
        // A fresh service is placed in host.player before playing again. The ring must leave the
        // new track paused.
        play(1, "Karbala");
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        host.run();
        assertFalse(host.mediaPlayer.isPlaying());
    }
}
