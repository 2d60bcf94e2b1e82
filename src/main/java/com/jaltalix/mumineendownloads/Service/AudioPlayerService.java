/*
 * Plays audio items from a sequence that is stored as JSON in the default shared preferences, as a
 * service that is both started and bound and that talks to the rest of the app mostly through
 * broadcasts. A track is tracked by its position (currentAudioId) and its id (currentId). A new
 * choice goes through sendToService, which restarts this service so that onStartCommand calls
 * onReceiveAudioItem; prepareMediaPlayer then prepares asynchronously and onPrepared starts
 * playback. Completion, errors and notification actions pick the next position from the source,
 * repeat and shuffle settings, which arrive by broadcast. Each state change is saved, broadcast
 * and mirrored in a media-style notification, while two handlers broadcast play position and
 * buffer percentage every second.
 */
package com.jaltalix.mumineendownloads.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltalix.mumineendownloads.Activity.MainActivity;
import com.jaltalix.mumineendownloads.Class.CheckNetwork;
import com.jaltalix.mumineendownloads.Class.RemoteReceiver;
import com.jaltalix.mumineendownloads.Class.ToastIt;
import com.jaltalix.mumineendownloads.DB.AudioDB;
import com.jaltalix.mumineendownloads.DB.HistoryDB;
import com.jaltalix.mumineendownloads.DB.PlayListDB;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The service is its own listener for each MediaPlayer callback it implements;
 * initializeImplementations attaches them, so completion, errors, info and buffering all arrive in
 * the methods below.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        android.media.MediaPlayer.OnBufferingUpdateListener, android.media.MediaPlayer.OnInfoListener{
  /**
   * Action strings for the settings receivers registered in onCreate; each carries an int extra
   * ("shuffle" or "repeat") that is stored as is.
   */
  public static final String SHUFFLESTATUS = "com.mumineendownloads.shuffle_status";
  public static final String REPEAT_STATUS = "com.mumineendownloads.repeat_status";
  /**
   * Incoming seek requests carry "updatedProgress" in milliseconds, which goes straight to
   * MediaPlayer.seekTo.
   */
  public static final String RECEIVESEEKUPDATE = "receiveSeekUpdate";
  public static final String PLAYPAUSE = "playPause";
  public static final String SEEKUPDATE = "seekUpdate";
  /**
   * Outgoing state broadcast; its "STATE" extra holds one of the STATE_ values below.
   */
  public static final String PLAYBACKSTATES = "playBackStates";
  /**
   * Outgoing buffer broadcast: "buffer" is 0 when preparing starts and 1 once prepared or after an
   * unknown error.
   */
  public static final String BUFFERUPDATE = "bufferUpdate";
  /**
   * Outgoing broadcast whose "secProgress" extra is the last buffering percentage.
   */
  public static final String SECINTENT = "secIntent";
  public static final String UPDATEAUDIOID = "sendCurrentAudioId";
  private static final String TAG = "LOG_MUMINEENDOWNLOADS";
  /**
   * Values of repeatStatus; any other value, including the default 0, plays the list through once
   * and then stops.
   */
  private static final int REPEAT_ALL = 2;
  private static final int REPEAT_SINGLE_REPEAT = 1;
  /**
   * Values of currentPlayer, set from the "playingFrom" broadcast; only SAVED may skip tracks
   * while offline in onStartCommand.
   */
  private static final int SAVED = 2;
  private static final int PLAYLIST = 1;
  /**
   * Values passed to sendStateBroadCast; STATE_NULL also removes the notification.
   */
  public static final int STATE_PLAYING = 1;
  public static final int STATE_PAUSE = 2;
  public static final int STATE_BUFFERING = 3;
  public static final int STATE_NULL = -1;
  public static boolean mediaPlayerIsPrepared;
  private static final int MAIN = 0;
  /**
   * Item now loaded into the player, read from the stored sequence at currentAudioId; the
   * notification and the offline file path are built from it.
   */
  public AudioItem currentAudio;
  /**
   * Position in the stored sequence, or -1 when nothing is chosen; a value of -1 after
   * onCompletion leads to stopMedia.
   */
  public int currentAudioId = -1;
  public AudioDB audioDB;
  public BroadcastReceiver repeatStatusUpdate = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // getExtras() is read without a null check, so the sender must attach the "repeat" extra.
      int repeat = intent.getExtras().getInt("repeat");
      updateRepeatStatus(repeat);
    }
  };
  public BroadcastReceiver receiveMuteUnMuteBroadcast = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int vol = intent.getExtras().getInt("volume");
      muteUnMute(vol);
    }
  };
  public BroadcastReceiver shuffleStatusUpdate = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // 1 turns shuffle on; any other value leaves next and previous moving in sequence order.
      int shuffle = intent.getExtras().getInt("shuffle");
      updateShuffleStatus(shuffle);
    }
  };
  public BroadcastReceiver receiveAudioItem = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // "Stop" sends AudioItem -1; a played item comes through onStartCommand instead
      if (intent.getExtras().getInt("AudioItem") == -1) {
        // stopMedia puts no "AudioItemId", so getInt falls back to 0; the position becomes 0 while
        // the id -1 makes onReceiveAudioItem stop the service.
        onReceiveAudioItem(intent.getExtras().getInt("AudioItemId"), -1);
      }
    }
  };
  public BroadcastReceiver sendUpdates = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Answers a "want_updtes" request by re-sending the current state and current position and
      // id.
      broadCastUpdates();
    }
  };
  public BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Also reached from the phone listener in pauseOnCall, which sends this same PLAYPAUSE
      // action.
      toggleMediaPlayer();
    }
  };
  public BroadcastReceiver askBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      //playing details broadcast
      String playFrom = intent.getExtras().getString("playingFrom");
      // A missing extra leaves currentPlayer unchanged, while any unknown string falls back to
      // MAIN.
      if (playFrom != null) {
        switch (playFrom) {
          case "Playlist":
            currentPlayer = PLAYLIST;
            break;
          case "Saved":
            currentPlayer = SAVED;
            break;
          case "Main":
          default:
            currentPlayer = MAIN;
            break;
        }
      }
    }
  };
  /**
   * Album label used only in the "No More" toast when previous is pressed at position 0.
   */
  private String alb = "Marasiya";
  BroadcastReceiver albumIntentReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String album = intent.getExtras().getString("album");
      if (album != null) {
        updateAlbum(album);
      }
    }
  };
  private MediaSessionCompat mediaSession;
  /**
   * Registration flags checked in onDestroy, so that only receivers set up in onCreate are
   * unregistered.
   */
  private boolean getAudioBroadcastRegistered;
  private boolean playPauseBroadcast;
  private boolean albumIntentReg;
  private boolean muteUnMuteReg;
  private boolean askBroadcast;
  private boolean seekUpdateReg;
  private boolean shuffleStatusReg;
  private boolean repeatStatusReg;
  private boolean sendUpdatesReg;
  /**
   * Holds REPEAT_SINGLE_REPEAT, REPEAT_ALL or anything else, as received; it is not saved here.
   */
  private int repeatStatus;
  /**
   * 1 means shuffle; loaded from the "shuffle" preference in initializeVar, then updated by
   * broadcast.
   */
  private int currentShuffleStatus;
  private Intent sendAudioIntent;
  private Intent intentStates;
  private Intent playPauseIntent;
  /**
   * Id of the current item, or -1 once playback is stopped; sendPlayBroadCast and the update
   * methods keep it in step with currentAudioId.
   */
  private int currentId;
  /**
   * Last state passed to sendStateBroadCast; retreivePlaybackAction reads it to leave out the
   * play/pause intent while buffering.
   */
  private int currentState = -1;
  private Intent seekIntent;
  private Intent bufferIntent;
  private Intent secondarySeekUpdate;
  private MediaPlayer mediaPlayer;
  /**
   * Actions of the notification buttons; the PendingIntents target this service, so they arrive in
   * onStartCommand.
   */
  private static final String ACTION_PREV = "com.your.package.name.PREV";
  private static final String ACTION_NEXT = "com.your.package.name.NEXT";
  private static final String ACTION_TOGGLE_PLAYBACK = "com.your.package.name.TOGGLE_PLAYBACK";
  /**
   * Re-sends the last known state and the current position and id to any listener that asks.
   */
  private void broadCastUpdates() {
    sendStateBroadCast(currentState);
    sendCurrentAudioId(currentAudioId);
  }
  /**
   * The parameter shadows the field; "currentAudio" carries the id (currentId), not an AudioItem.
   */
  private void sendCurrentAudioId(int currentAudioId) {
    Intent intent = new Intent(UPDATEAUDIOID);
    intent.putExtra("currentAudioId", currentAudioId);
    intent.putExtra("currentAudio", currentId);
    sendBroadcast(intent);
  }
  /**
   * Static so that cancelNotification can remove notification 1 without an instance; it stays null
   * until the first notify.
   */
  public static NotificationManager notificationManage;

  public static void cancelNotification() {
    if(notificationManage!=null){
      notificationManage.cancel(1);
    }
  }

  private void updateSeek(int pos) {
    if (mediaPlayer != null) {
      mediaPlayer.seekTo(pos);
    }
  }

  private void updateRepeatStatus(int repeat) {
    repeatStatus = repeat;
  }

  private void updateShuffleStatus(int shuffle) {
    currentShuffleStatus = shuffle;
  }

  /**
   * MediaPlayer volumes run from 0.0 to 1.0, so an int of 0 mutes both channels and 1 restores
   * full volume.
   */
  private void muteUnMute(int vol) {
    if (mediaPlayer != null) {
      mediaPlayer.setVolume(vol, vol);
    }
  }

  private void updateAlbum(String album) {
    alb = album;
  }

  @Override
  public void onCreate() {
    // Perform one-time setup procedures
    try {
      // This session is released and replaced straight away by setUpMediaPlayer, which also
      // creates the player.
      setUpMediaSession();
    } catch (NullPointerException | IllegalArgumentException ignore) {
      //Just creating media session
    }
    setUpMediaPlayer();
    // Must come after setUpMediaPlayer, since the listeners are attached to the player created
    // there.
    initializeImplementations();
    // Must run before any receiver or callback fires, because they use sharedPreferences,
    // intentStates and the databases set up here.
    initializeVar();
    // The runnables must exist before onStartCommand calls setupHandler and setUpBufferHandler.
    initRunnables();
    // Registered once per service, so each broadcast and call reaches it once; as soon as the
    // pages bind it, it follows the album and playing-from choices too.
    getApplication().registerReceiver(receiveAudioItem, new IntentFilter("sendAudioItem"));
    //To separate out broadcasts
    getAudioBroadcastRegistered = true;
    getApplication().registerReceiver(playPauseReceiver, new IntentFilter(PLAYPAUSE));
    playPauseBroadcast = true;
    getApplication().registerReceiver(askBroadcastReceiver, new IntentFilter("com.mumineendownloads.playingfrom"));
    askBroadcast = true;
    getApplication().registerReceiver(albumIntentReceiver, new IntentFilter("mumineendownloadsalubm"));
    albumIntentReg = true;
    getApplication().registerReceiver(receiveMuteUnMuteBroadcast, new IntentFilter("mute_un_mute_mumineendownloads"));
    muteUnMuteReg = true;
    getApplication().registerReceiver(shuffleStatusUpdate, new IntentFilter(SHUFFLESTATUS));
    shuffleStatusReg = true;
    getApplication().registerReceiver(repeatStatusUpdate, new IntentFilter(REPEAT_STATUS));
    repeatStatusReg = true;
    getApplication().registerReceiver(receiveSeekUpdated, new IntentFilter(RECEIVESEEKUPDATE));
    seekUpdateReg = true;
    getApplication().registerReceiver(sendUpdates, new IntentFilter("want_updtes"));
    sendUpdatesReg = true;
    //pause media when on other call
    pauseOnCall();
  }

  private void setUpMediaSession() {
    mediaSession = new MediaSessionCompat(this, "debug tag");
    mediaSession.setActive(true);
    mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
  }

  /**
   * Builds or cancels the media notification with id 1; STATE_NULL cancels it, and every other
   * shown state sets the play/pause icon and keeps it ongoing.
   */
  private void NotificationShow(int state) {

    Intent notifyIntent = new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, 0);

    boolean cancellable = false;
    int drwablePlayPause = 0;
    switch (state) {
      case STATE_NULL:
        //stopped
        if (notificationManage != null) {
          notificationManage.cancel(1);
        }
        break;
      case STATE_PLAYING:
        //playing
        drwablePlayPause = R.drawable.ic_pause_black_36dp;
        cancellable = true;
        break;
      case STATE_PAUSE:
        //paused
        drwablePlayPause = R.drawable.ic_play_arrow_black_36dp;
        cancellable = true;
        break;
      case STATE_BUFFERING:
        //Loader
        drwablePlayPause = R.drawable.ic_hourglass_full_black_24dp;
        cancellable = true;
        break;
    }

    // For STATE_NULL the switch has already cancelled the notification, so nothing is rebuilt.
    if (state != STATE_NULL) {
      try {
        // The three actions are indices 0 (prev), 1 (play/pause) and 2 (next), matching
        // setShowActionsInCompactView(0, 1, 2) so that all three show when collapsed.
        Notification noti = new NotificationCompat.Builder(getApplicationContext())
                .setShowWhen(false)
                // Set the Notification style
                .setStyle(new NotificationCompat.MediaStyle()
                        // Attach our MediaSession token
                        .setMediaSession(mediaSession.getSessionToken())
                        // Show our playback controls in the compact notification view.
                        .setShowActionsInCompactView(0, 1, 2))
                        // Set the Notification color
                .setColor(getResources().getColor(R.color.md_teal_500))
                        // Set the large and small icons
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.maula))
                .setSmallIcon(R.drawable.outline)
                        // Set Notification content information
                .setContentText(currentAudio.getAlbum())
                .setContentIntent(pendingIntent)
                .setOngoing(cancellable)
                .setCategory("progress")
                .setContentTitle(currentAudio.getTitle())
                        // Add some playback controls
                .addAction(R.drawable.ic_skip_previous_white_24dp, "prev", retreivePlaybackAction(3))
                .addAction(drwablePlayPause, "pause", retreivePlaybackAction(1))
                .addAction(R.drawable.ic_skip_next_white_24dp, "next", retreivePlaybackAction(2))
                .build();
        notificationManage = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManage.notify(1, noti);
      } catch (IndexOutOfBoundsException | NullPointerException e) {
        e.printStackTrace();
      }

    }

  }

  /**
   * Generating actions to handle in MediaSessions
   *
   * @param which Identifier Id
   * @return pendingIntent
   */
  private PendingIntent retreivePlaybackAction(int which) {
    // Maps 1 to toggle, 2 to next and 3 to previous, using the same number as each PendingIntent
    // request code so the three stay distinct; any other value returns null.
    Intent action;
    PendingIntent pendingIntent = null;
    final ComponentName serviceName = new ComponentName(this, AudioPlayerService.class);
    switch (which) {
      case 1:
        // Play and pause
        action = new Intent(ACTION_TOGGLE_PLAYBACK);
        // While buffering the play/pause button gets a null intent, so a tap does nothing until
        // the player reports buffering end or is prepared.
        if (currentState != STATE_BUFFERING) {
          action.setComponent(serviceName);
          pendingIntent = PendingIntent.getService(this, 1, action, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        break;
      case 2:
        // Skip tracks
        action = new Intent(ACTION_NEXT);
        action.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(this, 2, action, 0);
        break;
      case 3:
        // Previous tracks
        action = new Intent(ACTION_PREV);
        action.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(this, 3, action, 0);
        break;
    }
    return pendingIntent;
  }

  /**
   * The player's own isPlaying decides the direction, and the matching state is broadcast and
   * shown in the notification.
   */
  public void toggleMediaPlayer() {
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      sendStateBroadCast(STATE_PAUSE);
    } else {
      mediaPlayer.start();
      sendStateBroadCast(STATE_PLAYING);
    }
  }

  Runnable sendUpdatesToUi;
  Runnable sendBuffered;

  /**
   * Each runnable re-posts itself after 1000 ms, so once started it repeats until onDestroy
   * removes it.
   */
  private void initRunnables() {
    sendUpdatesToUi = new Runnable() {
      @Override
      public void run() {
        sendMediaPosition();
        handler.postDelayed(this, 1000);
      }
    };
    sendBuffered = new Runnable() {
      @Override
      public void run() {
        sendBufferProgress();
        bufferHandler.postDelayed(this, 1000);
      }
    };
  }

  SharedPreferences sharedPreferences;

  //handle incoming phone calls
  private boolean isPausedInCall = false;

  /**
   * Chooses the next track from the source, repeat and shuffle settings; any non-negative
   * currentAudioId is then broadcast, saved and restarted through sendToService, while -1 stops
   * playback.
   */
  @Override
  public void onCompletion(MediaPlayer mp) {
    //Invoked when playback of a media source has completed.

    mediaPlayer.reset();
    if (currentPlayer == MAIN) {
      // For the main list, repeat settings are ignored; only the "auto_play_main" preference,
      // default true, decides whether playback goes on.
      if (sharedPreferences.getBoolean("auto_play_main", true)) {
        if (currentShuffleStatus == 1) {
          currentAudioId = randomizeArrayList(getCurrentSequence());
          currentId = getCurrentSequence().get(
                  currentAudioId).getId();
        } else {
          // At the last position the index stays put, so the final track is sent again and
          // replays.
          updateCurrentAudioId(1);
        }
      } else {
        currentId = -1;
        currentAudioId = -1;
        sendStateBroadCast(STATE_NULL);
      }
    } else if (currentPlayer == PLAYLIST) {
      if (repeatStatus == REPEAT_ALL) {
        if (currentShuffleStatus == 1) {
          currentAudioId = randomizeArrayList(getCurrentSequence());
          currentId = getCurrentSequence().get(
                  currentAudioId).getId();
        } else {
          updateAudioIdFromPlayList();
        }
      } else if (repeatStatus == REPEAT_SINGLE_REPEAT) {
        // The player was just reset, and currentAudioId is unchanged, so the same item is re-sent
        // below and prepared again from the start.
        mediaPlayer.setLooping(true);
      } else {
        //Not listed to repeat whole playlist.
        //stop service
        updateAudioIdFromPlayListNoRepeat();
      }
    } else if (currentPlayer == SAVED) {
      if (repeatStatus == REPEAT_ALL) {
        if (currentShuffleStatus == 1) {
          currentAudioId = randomizeArrayList(getCurrentSequence());
          currentId = getCurrentSequence().get(
                  currentAudioId).getId();
        } else {
          updateAudioIdFromPlayList();
        }
      } else if (repeatStatus == REPEAT_SINGLE_REPEAT) {
        mediaPlayer.setLooping(true);
      } else {
        //Not listed to repeat whole playlist.
        //stop service
        updateAudioIdFromPlayListNoRepeat();
      }
    } else {
      currentId = -1;
      sendStateBroadCast(STATE_NULL);
    }
    // Example: a three-item playlist with no repeat, finishing position 2, sets currentAudioId to
    // -1, so stopMedia runs instead.
    if (currentAudioId != -1) {
      sendPlayBroadCast(getCurrentSequence().get(
              currentAudioId));
      currentAudio = getCurrentSequence().get(
              currentAudioId);
      sendToService(currentAudio);
      saveToPref(currentAudio);
    } else {
      stopMedia();
    }
  }

  /**
   * Moves one step forward without wrapping; at the last position both ids become -1, which makes
   * onCompletion stop playback.
   */
  private void updateAudioIdFromPlayListNoRepeat() {
    try {
      if (currentAudioId != getCurrentSequence().size() - 1) {
        //Able to increase
        currentAudioId++;
        currentId = getCurrentSequence().get(
                currentAudioId).getId();
      } else {
        //Not Willing to repeat all
        currentId = -1;
        currentAudioId = -1;
      }
    } catch (IndexOutOfBoundsException ignored) {

    }
  }

  /**
   * Simply generate a random array number and return
   *
   * @return number of current source
   */
  private int randomizeArrayList(ArrayList<AudioItem> arrayList) {
    // getCurrentSequence parses a fresh list on every call, so this shuffle changes only that
    // copy; the first item's tempid is then used as a position in the stored list.
    Collections.shuffle(arrayList);
    return arrayList.get(0).getTempid();
  }

  /**
   * The -1 "AudioItem" is heard by this service's receiveAudioItem, which resets the player,
   * broadcasts STATE_NULL and stops the service.
   */
  private void stopMedia() {
    sendAudioIntent = new Intent("sendAudioItem");
    sendAudioIntent.putExtra("AudioItem", -1);
    currentId = -1;
    sendBroadcast(sendAudioIntent);
  }


  /**
   * Returning true marks the error as handled, so MediaPlayer does not go on to call onCompletion.
   */
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    if(notificationManage!=null){
      notificationManage.cancel(1);
    }
    switch (what) {
      case MediaPlayer.MEDIA_ERROR_UNKNOWN:
        mediaPlayer.reset();
        sendBufferedCompleted();
        sendStateBroadCast(STATE_NULL);
        Toast.makeText(getApplicationContext(), "Error Playing Audio!", Toast.LENGTH_SHORT).show();
        currentId = -1;
        // a network failure while streaming may pass, so only an audio that fails otherwise is
        // dropped from the lists
        if (extra != MediaPlayer.MEDIA_ERROR_IO && extra != MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
          // Deletes currentAudio from the audio, playlist and history databases.
          audioDB.Delete(currentAudio);
          playListDB.Delete(currentAudio);
          HistoryDB historyDB = new HistoryDB(getApplicationContext());
          historyDB.Delete(currentAudio);
        }
        // currentId is already -1 here, so this broadcast makes receiveAudioItem stop the service
        // while keeping the position.
        sendNewAudioIdBroadCast();
        break;
      case MediaPlayer.MEDIA_INFO_BUFFERING_START://701
        sendStateBroadCast(STATE_BUFFERING);
        NotificationShow(STATE_PLAYING);
        break;
      case MediaPlayer.MEDIA_INFO_BUFFERING_END://702
        sendStateBroadCast(STATE_PLAYING);
        break;
    }
    return true;
  }

  /**
   * Mirrors buffering start and end as STATE_BUFFERING and STATE_PLAYING, so listeners can show a
   * loader mid-stream.
   */
  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    switch (what) {
      case MediaPlayer.MEDIA_INFO_BUFFERING_START://701
        sendStateBroadCast(STATE_BUFFERING);
        break;
      case MediaPlayer.MEDIA_INFO_BUFFERING_END://702
        sendStateBroadCast(STATE_PLAYING);
        break;
    }
    return true;
  }

  /**
   * Both branches pick a random item, broadcast it, make it current, restart it through
   * sendToService and save it as "currentAudio".
   */
  public void ifShuffleOn() {
    if (currentPlayer == MAIN) {
      currentAudioId = randomizeArrayList(getCurrentSequence());
      currentId = getCurrentSequence().get(
              currentAudioId).getId();
      sendPlayBroadCast(getCurrentSequence().get(
              currentAudioId));
      currentAudio = getCurrentSequence().get(
              currentAudioId);
      sendToService(currentAudio);
      saveToPref(currentAudio);
    } else {
      //Playing from saved/playlist
      currentAudioId = randomizeArrayList(getCurrentSequence());
      currentId = getCurrentSequence().get(
              currentAudioId).getId();
      sendPlayBroadCast(getCurrentSequence().get(
              currentAudioId));
      currentAudio = getCurrentSequence().get(
              currentAudioId);
      sendToService(currentAudio);
      saveToPref(currentAudio);
    }
  }

  /**
   * Stores the item as JSON under "currentAudio" in the default preferences.
   */
  private void saveToPref(AudioItem audioItem) {
    Gson gson = new Gson();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    String json = gson.toJson(audioItem);
    sharedPreferences.edit().putString("currentAudio", json).apply();
  }

  /**
   * Ids are sent as strings because onStartCommand reads them with getStringExtra and parses them
   * back to ints.
   */
  public void sendToService(AudioItem audioItem) {
    Intent intent = new Intent(this, AudioPlayerService.class);
    intent.putExtra("AudioItemId1", "" + audioItem.getTempid());
    intent.putExtra("AudioItem1", "" + audioItem.getId());
    startService(intent);
  }

  /**
   * Direction 0 goes back and 1 goes forward; for the main list the move is clamped at both ends.
   */
  public void ifShuffleOFF(int direction) {
    if (currentPlayer == MAIN) {
      updateCurrentAudioId(direction);
      //send broadcast to UI

      sendPlayBroadCast(getCurrentSequence().get(
              currentAudioId));

      currentAudio = getCurrentSequence().get(
              currentAudioId);
      sendToService(currentAudio);
      saveToPref(currentAudio);

    } else {
      //playing from saved/playlist
      if (currentId == getCurrentSequence().get(
              currentAudioId).getId()) {
        // The id at the stored position still matches, so the list is unchanged and the step is
        // taken in place.
        updateAudioIdFromPlayList(direction);
      } else {
        // The stored sequence no longer has the current item at this position, for example after a
        // different list was saved, so playback restarts from its first item.
        currentAudioId = 0;
      }
      sendPlayBroadCast(getCurrentSequence().get(
              currentAudioId));
      currentAudio = getCurrentSequence().get(
              currentAudioId);
      sendToService(currentAudio);
      saveToPref(currentAudio);
    }
  }

  /**
   * Clamped move: with five items at position 4, direction 1 leaves it at 4, and at position 0,
   * direction 0 leaves it at 0.
   */
  private void updateCurrentAudioId(int direction) {
    if (direction == 0) {
      if (currentAudioId != 0) {
        currentAudioId--;
      }

    } else {
      if (currentAudioId != getCurrentSequence().size() - 1) {
        currentAudioId++;
      }
    }
  }

  /**
   * Like updateCurrentAudioId, but it also refreshes currentId; any direction other than 0 or 1
   * changes nothing.
   */
  private void updateAudioIdFromPlayList(int direction) {
    switch (direction) {
      case 0:
        if (currentAudioId != 0) {
          currentAudioId--;
          currentId = getCurrentSequence().get(
                  currentAudioId).getId();
        }
        break;
      case 1:
        if (currentAudioId != getCurrentSequence().size() - 1) {
          currentAudioId++;
          currentId = getCurrentSequence().get(
                  currentAudioId).getId();
        }
        break;
    }
  }

  /**
   * Wraps around for repeat-all: with three items, position 2 goes to 0, and any other position
   * goes up by one.
   */
  private void updateAudioIdFromPlayList() {
    if (currentAudioId != getCurrentSequence().size() - 1) {
      currentAudioId++;
      currentId = getCurrentSequence().get(
              currentAudioId).getId();
    } else {
      currentAudioId = 0;
      currentId = getCurrentSequence().get(
              currentAudioId).getId();
    }
  }

  /**
   * Also sets currentAudioId and currentId from the item, so the position is taken from its
   * tempid.
   */
  private void sendPlayBroadCast(AudioItem audioItem) {
    Intent sendAudioItemBroadCast = new Intent("sendAudioItem");
    sendAudioItemBroadCast.putExtra("AudioItemId", audioItem.getTempid());
    sendAudioItemBroadCast.putExtra("AudioItem", audioItem.getId());
    currentAudioId = audioItem.getTempid();
    currentId = audioItem.getId();
    sendBroadcast(sendAudioItemBroadCast);
  }

  /**
   * Reached after prepareAsync; it clears the buffering indicators before playMedia starts the
   * player.
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    //Invoked when the media source is ready for playback
    sendStateBroadCast(STATE_PLAYING);
    sendBufferedCompleted();
    playMedia();

  }

  @Override
  public void onSeekComplete(MediaPlayer mp) {
  }

  private int secondary_progress;

  /**
   * The runnable is run directly, not posted, so this only records the percentage that
   * sendBufferProgress sends.
   */
  @Override
  public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
    new Runnable() {
      @Override
      public void run() {
        secondary_progress = percent;
      }
    }.run();
  }

  /**
   * Releases the session and player, stops both repeating runnables and the phone listener, then
   * unregisters each receiver whose flag is set.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if(notificationManage!=null){
      notificationManage.cancel(1);
    }
    mediaSession.release();
    mediaPlayer.release();
    handler.removeCallbacks(sendUpdatesToUi);
    bufferHandler.removeCallbacks(sendBuffered);
    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mStateListener, PhoneStateListener.LISTEN_NONE);
    // Unregistering a receiver that is not registered throws IllegalArgumentException, which is
    // caught here.
    try {
      if (getAudioBroadcastRegistered) {
        getApplication().unregisterReceiver(receiveAudioItem);
        getAudioBroadcastRegistered = false;
      }
      if (playPauseBroadcast) {
        getApplication().unregisterReceiver(playPauseReceiver);
        playPauseBroadcast = false;
      }
      if (askBroadcast) {
        getApplication().unregisterReceiver(askBroadcastReceiver);
        askBroadcast = false;
      }
      if (albumIntentReg) {
        getApplication().unregisterReceiver(albumIntentReceiver);
      }
      if (muteUnMuteReg) {
        getApplication().unregisterReceiver(receiveMuteUnMuteBroadcast);
      }
      if (shuffleStatusReg) {
        getApplication().unregisterReceiver(shuffleStatusUpdate);
      }
      if (repeatStatusReg) {
        getApplication().unregisterReceiver(repeatStatusUpdate);
      }
      if (seekUpdateReg) {
        getApplication().unregisterReceiver(receiveSeekUpdated);
      }
      if (sendUpdatesReg) {
        getApplication().unregisterReceiver(sendUpdates);
      }
    } catch (IllegalArgumentException ignore) {
      //Illegal argument
    }

  }

  /**
   * Handles two kinds of start: an item chosen through sendToService (string extras "AudioItemId1"
   * and "AudioItem1") and a notification action; both restart the one-second update runnables.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String audioItemIdExtra = intent.getStringExtra("AudioItemId1");
      String audioItemExtra = intent.getStringExtra("AudioItem1");
      if (audioItemIdExtra != null || audioItemExtra != null) {
        // Both extras are parsed as soon as either one is present, so a caller must send both.
        int audioItemId = Integer.parseInt(audioItemIdExtra);
        int audioItem = Integer.parseInt(audioItemExtra);
        onReceiveAudioItem(audioItemId, audioItem);
      }
    }

    try {
      assert intent != null;
      // A start intent with no action, such as the one from sendToService, or a null intent after
      // a sticky restart, throws NullPointerException at the equals calls; the catch below
      // swallows it and execution goes on to the handlers.
      String action = intent.getAction();
      if (action.equals(ACTION_TOGGLE_PLAYBACK)) toggleMediaPlayer();
      if (action.equals(ACTION_PREV)) {
        // Online, any source may skip; offline, only SAVED may, and the other sources get a "Not
        // Connected!" toast.
        CheckNetwork checkNetwork = new CheckNetwork(getApplicationContext());
        if (checkNetwork.isConnectingToInternet()) {
          if (currentShuffleStatus == 1) {
            ifShuffleOn();
          } else if (currentAudioId == 0) {
            // Previous at the first position does not wrap; it only shows the album label from
            // alb.
            Toast.makeText(getApplicationContext(), "No More " + alb, Toast.LENGTH_SHORT).show();
          } else {
            ifShuffleOFF(0);
          }
        } else {
          //Not connected, check if playing from offline
          if (currentPlayer == SAVED) {
            if (currentShuffleStatus == 1) {
              //shuffle on
              ifShuffleOn();
            } else if (currentAudioId == 0) {
              Toast.makeText(getApplicationContext(), "No More " + alb, Toast.LENGTH_SHORT).show();
            } else {
              ifShuffleOFF(0);
            }
          } else {
            ToastIt.MakeToast("Not Connected!", getApplicationContext());
          }
        }
      }
      // At the last position next does nothing, with no toast; only shuffle can move on from
      // there.
      if (action.equals(ACTION_NEXT)) {
        CheckNetwork checkNetwork = new CheckNetwork(getApplicationContext());
        if (checkNetwork.isConnectingToInternet()) {
          if (currentShuffleStatus == 1) {
            ifShuffleOn();
          } else if (currentAudioId != getCurrentSequence().size() - 1) {
            ifShuffleOFF(1);
          }
        } else {
          //Not connected, check if playing from offline
          if (currentPlayer == SAVED) {
            if (currentShuffleStatus == 1) {
              //shuffle on
              ifShuffleOn();
            } else if (currentAudioId != getCurrentSequence().size() - 1) {
              ifShuffleOFF(1);
            }
          } else {
            ToastIt.MakeToast("Not Connected!", getApplicationContext());
          }
        }
      }
    } catch (NullPointerException ignore) {

    }

    // Each handler removes its runnable before posting it, so repeated starts keep a single
    // one-second loop each.
    setupHandler();
    setUpBufferHandler();
    // START_STICKY lets the system recreate the service with a null intent, which passes the null
    // checks above.
    return START_STICKY;
  }

  /**
   * To broadcast states like onPause and onPlay
   *
   * @param state Current state
   */
  public void sendStateBroadCast(final int state) {
    // The state is also saved as "currentState", so it can be read from preferences when no
    // broadcast is received.
    sharedPreferences.edit().putInt("currentState", state).apply();
    // set before the notification's thread reads it for the play-pause action
    currentState = state;
    //noinspection CodeBlock2Expr
    new Thread(new Runnable() {
      @Override
      public void run() {
        // NotificationShow runs on a new thread; the five-second sleep only holds that thread and
        // delays nothing else.
        NotificationShow(state);
        try {
          Thread.sleep(5 * 1000);
        } catch (InterruptedException ignored) {
          Log.d(TAG, "sleep failure");
        }
      }
    }).start();
    // intentStates is one reused Intent, so each call overwrites the "STATE" extra before sending.
    intentStates.putExtra("STATE", state);
    sendBroadcast(intentStates);
  }

  /**
   * Creates the database helpers and the reusable outgoing intents, and loads the saved shuffle
   * setting (default 0, off).
   */
  private void initializeVar() {
    audioDB = new AudioDB(getApplicationContext());
    playListDB = new PlayListDB(getApplicationContext());
    sendAudioIntent = new Intent("sendAudioItem");
    intentStates = new Intent(PLAYBACKSTATES);
    playPauseIntent = new Intent(PLAYPAUSE);
    bufferIntent = new Intent(BUFFERUPDATE);
    seekIntent = new Intent(SEEKUPDATE);
    secondarySeekUpdate = new Intent(SECINTENT);
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
    currentShuffleStatus = sharedPreferences.getInt("shuffle", 0);
  }

  private void initializeImplementations() {
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnSeekCompleteListener(this);
    mediaPlayer.setOnInfoListener(this);
    mediaPlayer.setOnBufferingUpdateListener(this);
  }

  /**
   * Replaces the session with one that uses RemoteReceiver for media buttons, sets fixed metadata
   * and a paused state that allows only play/pause, requests music audio focus and creates a fresh
   * player.
   */
  private void setUpMediaPlayer() {
    ComponentName myEventReceiver = new ComponentName(getPackageName(), RemoteReceiver.class.getName());
    if (mediaSession != null) mediaSession.release();
    mediaSession = new MediaSessionCompat(this, "PlayerService", myEventReceiver, null);
    mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
            | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
    PlaybackStateCompat state = new PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
            .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE).build();
    mediaSession.setPlaybackState(state);
    mediaSession.setMetadata(new MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Test Artist")
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Test Album")
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Test Track Name")
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 10000)
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
            .build());
    AudioManager audioManager = (AudioManager) getSystemService(
            Context.AUDIO_SERVICE);
    audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
      @Override
      public void onAudioFocusChange(int focusChange) {

      }
    }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    mediaSession.setActive(true);
    if (mediaPlayer != null) mediaPlayer.reset();
    // Each call creates a new player, so initializeImplementations must run after it for callbacks
    // to arrive.
    mediaPlayer = new MediaPlayer();
  }

  /**
   * Starts playback and records the current audio
   */
  private void playMedia() {
    // The position and id are saved before start, so they always match the track being played.
    sharedPreferences.edit().putInt("currentAudioId", currentAudioId).apply();
    sharedPreferences.edit().putInt("currentId", currentId).apply();
    mediaPlayer.start();
    addToRecent(currentAudio);
  }

  /**
   * Broadcast New audio id and new audio, this is useful on onError Callback when media player will stop itself.
   */
  private void sendNewAudioIdBroadCast() {
    // Reuses sendAudioIntent, so the extras replace any set earlier; with currentId -1 the
    // service's own receiver stops playback.
    sendAudioIntent.putExtra("AudioItemId", currentAudioId);
    sendAudioIntent.putExtra("AudioItem", currentId);
    sendBroadcast(sendAudioIntent);
  }

  /**
   * To resume and prepare mediaplayer
   */
  private void prepareMediaPlayer() {
    // Resets the player, picks the downloaded file if it exists or else the item's source URL, and
    // starts async preparation; a failure while setting up broadcasts STATE_NULL.
    if (mediaPlayer == null) sendStateBroadCast(STATE_NULL);

    if (mediaPlayer != null) {
      mediaPlayer.reset();
    }

    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    // After reset the player cannot be playing, so this check always lets the data source be set.
    boolean has = mediaPlayer.isPlaying();
    try {
      if (!has) {
        Uri uri;
        if(checkIfDownloaded(currentAudio)){
          uri = getOffUri();
        }else {
          uri = Uri.parse(currentAudio.getSource());
        }
        mediaPlayer.setDataSource(getApplicationContext(), uri);
        mediaPlayerIsPrepared = true;
        // Broadcasts STATE_BUFFERING and buffer 0, so listeners show loading until onPrepared or
        // onError.
        sendBufferedStarted();
        mediaPlayer.prepareAsync();
      }
    } catch (IOException | IllegalStateException | IllegalArgumentException e) {
      e.printStackTrace();
      // nothing plays, so nothing stays buffering
      sendStateBroadCast(STATE_NULL);
    }
  }

  /**
   * A track counts as downloaded when a file named after its title exists under its album's folder
   * in external storage; getOffUri builds the same path.
   */
  private boolean checkIfDownloaded(AudioItem audio) {
    File file = new File(Environment.getExternalStorageDirectory() +
            "/Mumineen Downloads/files/dirs/audios/" + audio.getAlbum() + "/" + audio.getTitle() + ".mp3");
    return file.exists();
  }

  private Uri getOffUri(){
    File file = new File(Environment.getExternalStorageDirectory() +
            "/Mumineen Downloads/files/dirs/audios/" + currentAudio.getAlbum() + "/" + currentAudio.getTitle() + ".mp3");
    return Uri.parse(file.toString());
  }

  private void sendBufferedStarted() {
    bufferIntent.putExtra("buffer", 0);
    sendStateBroadCast(STATE_BUFFERING);
    sendBroadcast(bufferIntent);
  }

  private void sendBufferedCompleted() {
    bufferIntent.putExtra("buffer", 1);
    sendBroadcast(bufferIntent);
  }

  /**
   * Lets components in the same process bind and call the service's public methods, such as
   * toggleMediaPlayer, directly on this instance.
   */
  public class LocalBinder extends Binder {
    public AudioPlayerService getService() {
      // Return this instance of LocalService so clients can call public methods
      return AudioPlayerService.this;
    }
  }

  /**
   * A newId of -1 stops everything: reset, STATE_NULL, cancel notification and stopSelf; any other
   * id loads the item at newAudioId from the stored sequence and prepares it.
   */
  private void onReceiveAudioItem(int newAudioId, int newId) {
    Log.e("Audio ", "" + newAudioId);
    currentAudioId = newAudioId;
    currentId = newId;
    if (currentId != -1) {
      currentAudio = getCurrentSequence().get(
              currentAudioId);
      prepareMediaPlayer();
    }
    if (currentId == -1) {
      mediaPlayer.reset();
      sendStateBroadCast(STATE_NULL);
      if(notificationManage!=null){
        notificationManage.cancel(1);
      }
      stopSelf();
    }
  }

  private PlayListDB playListDB;

  /**
   * Parses "currentSequence" on every call, so callers always get a new list; with no stored
   * value, Gson returns null for the null string.
   */
  private ArrayList<AudioItem> getCurrentSequence() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    Gson gson = new Gson();
    String json = sharedPreferences.getString("currentSequence", null);
    Type type = new TypeToken<ArrayList<AudioItem>>() {
    }.getType();
    return gson.fromJson(json, type);
  }

  private void addToRecent(AudioItem audioItem) {
    HistoryDB historyDB = new HistoryDB(getApplicationContext());
    // An item already in history is deleted first, so a replay replaces the earlier entry rather
    // than adding a second one.
    if (historyDB.checkCurrentAudioId(audioItem.getId()) >= 0) {
      //delete that item bc it will replace prev item and it already exists
      historyDB.Delete(audioItem);
    }
    historyDB.Add(audioItem);
  }

  private void sendMediaPosition() {
    if (mediaPlayer != null) {
      // Position updates are sent only while playing, so a paused or buffering player sends none.
      if (mediaPlayer.isPlaying()) {
        int mediaPos = mediaPlayer.getCurrentPosition();
        seekIntent.putExtra("progress", mediaPos);
        // getCurrentPosition is in milliseconds, so the duration is scaled to match: a 240 value
        // gives a max of 240000.
        seekIntent.putExtra("max", currentAudio.getDuration() * 1000);
        sendSeekUpdates(seekIntent);
      }
    }
  }

  private void sendSecondarySeekUpdate(Intent secondarySeekUpdate) {
    sendBroadcast(secondarySeekUpdate);
  }

  /**
   * Both handlers are created with the service, so their runnables run on the thread that created
   * it.
   */
  private Handler handler = new Handler();

  private void sendSeekUpdates(final Intent intent) {
    new Runnable() {
      @Override
      public void run() {
        sendBroadcast(intent);
      }
    }.run();
  }

  private Handler bufferHandler = new Handler();

  private void setupHandler() {
    //repeat needed
    handler.removeCallbacks(sendUpdatesToUi);
    handler.postDelayed(sendUpdatesToUi, 1000); // 1 second
  }

  private void setUpBufferHandler() {
    //repeat needed
    bufferHandler.removeCallbacks(sendBuffered);
    bufferHandler.postDelayed(sendBuffered, 1000); // 1 second
  }


  /**
   * Registered in onCreate under RECEIVESEEKUPDATE; the position is applied only when a player
   * exists.
   */
  private BroadcastReceiver receiveSeekUpdated = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int pos = intent.getExtras().getInt("updatedProgress");
      updateSeek(pos);
    }
  };

  // removed again when the service is destroyed
  private PhoneStateListener mStateListener;

  /**
   * Auto pause during phone calls and resume afterwards
   */
  private void pauseOnCall() {
    // While a call rings or is active, a playing track is paused through the PLAYPAUSE broadcast;
    // when the call goes idle, only a track paused this way is toggled back on.
    TelephonyManager mTelephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    mStateListener = new PhoneStateListener() {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
          case TelephonyManager.CALL_STATE_IDLE:
            if (mediaPlayer != null) {
              if (isPausedInCall) {
                sendBroadcast(playPauseIntent);
                isPausedInCall = false;
              }
            }
            break;
          case TelephonyManager.CALL_STATE_OFFHOOK:
          case TelephonyManager.CALL_STATE_RINGING:
            // The flag is set only when music was actually playing, so a track paused before the
            // call stays paused afterwards.
            if (mediaPlayer.isPlaying()) {
              sendBroadcast(playPauseIntent);
              isPausedInCall = true;
            }
            break;
        }
      }
    };
    // Register listener for PhoneState_CALL_STATE
    mTelephony.listen(mStateListener, PhoneStateListener.LISTEN_CALL_STATE);
  }

  /**
   * A percentage of 0, as before any buffering report, is not broadcast.
   */
  private void sendBufferProgress() {
    secondarySeekUpdate.putExtra("secProgress", secondary_progress);
    if (mediaPlayer != null) {
      if (secondary_progress > 0) {
        sendSecondarySeekUpdate(secondarySeekUpdate);
      }
    }
  }

  // Binder given to clients
  private final IBinder mBinder = new AudioPlayerService.LocalBinder();
  /**
   * Chooses which completion and offline-skip rules apply; it starts at MAIN until a "playingFrom"
   * broadcast arrives.
   */
  private int currentPlayer = MAIN;



  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
  }

  /**
   * Returning true asks the system to call onRebind, not onBind, when a client binds again.
   */
  @Override
  public boolean onUnbind(Intent intent) {
    return true;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Every client receives the same LocalBinder, which returns this service.
    return mBinder;
  }
}
