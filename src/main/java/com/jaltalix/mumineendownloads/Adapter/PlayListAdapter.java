/*
 * Binds a list of audio items to rows that show the title, the size and album ("Offline" is added
 * when the mp3 exists at its download path), and a status icon for the item that matches
 * currentId. Tapping a row starts playback through AudioPlayerService and a SENDAUDIO broadcast,
 * or expands the sliding panel if that item is already current. The overflow button opens a menu
 * to download, stop or remove the item from the playlist. Three broadcast receivers are registered
 * while the adapter is attached to a RecyclerView; they update currentId, currentAudioId and
 * currentState and redraw every row. Downloads are queued with DownloadManager and recorded both
 * in DownloadDB and in a JSON id list in the default shared preferences.
 */
package com.jaltalix.mumineendownloads.Adapter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltalix.mumineendownloads.Activity.MainActivity;
import com.jaltalix.mumineendownloads.Class.CheckNetwork;
import com.jaltalix.mumineendownloads.Class.ToastIt;
import com.jaltalix.mumineendownloads.DB.AudioDB;
import com.jaltalix.mumineendownloads.DB.DownloadDB;
import com.jaltalix.mumineendownloads.DB.PlayListDB;
import com.jaltalix.mumineendownloads.Fragment.PageFragment;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.Service.AudioPlayerService;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class PlayListAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {
    public static final String SENDAUDIO = "sendAudioItem";
    /**
     * Playback state codes read from the "STATE" and "currentState" extras; updateItem maps each
     * code to an icon, and updateStates accepts only these five.
     */
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_NULL = -1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PREPARED = 0;
    private static final String TAG = "Adapter";
    /**
     * Static, so it is shared by every adapter instance; each bind overwrites it with the view id
     * of the more button.
     */
    private static int moreButton;
    public int currentState = STATE_NULL;
    /**
     * Receives SENDAUDIO broadcasts, including the ones this adapter sends itself from
     * sendPlayBroadCast and stopMedia, then redraws all rows.
     */
    public BroadcastReceiver receiveAudioId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getInt returns 0 for an absent key; stopMedia sends AudioItem -1 so that no row
            // matches.
            final int audioId = intent.getExtras().getInt("AudioItemId");
            final int audio = intent.getExtras().getInt("AudioItem");

            onReceiveAudioId(audioId, audio);

            notifyDataSetChanged();

        }
    };
    /**
     * Receives "mumineendownloads.updateAudio" and stores the ids and state whether or not a
     * redraw follows.
     */
    public BroadcastReceiver updateAudioId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int audioId = intent.getExtras().getInt("currentAudioId");
            final int ctState = intent.getExtras().getInt("currentState");

            final int audio = intent.getExtras().getInt("currentAudio");

            currentAudioId = audioId;
            currentId = audio;

            currentState = ctState;


            // A currentAudio of -1 means nothing is current, so no history is recorded and no
            // redraw happens.
            if (currentId != -1) {
                // onReceiveAudioId resets the state, so the received one is applied after it
                onReceiveAudioId(audioId, audio);
                updateStates(ctState);

                notifyDataSetChanged();
            }

        }
    };
    private Context mContext;
    private PageFragment mAudioPlayListFragment;
    private ArrayList<AudioItem> mDataset;
    private boolean stateBroadcast;
    private boolean receivedItemId;
    private boolean updateAudioReg;
    /**
     * Holds the tempid of the playing item, while currentId holds the item id that updateItem
     * compares against each row.
     */
    private int currentAudioId = -1;
    private int currentId;
    private AudioDB audioDB;
    /**
     * A single Intent is reused for every send, so extras from earlier sends stay on it unless
     * they are overwritten.
     */
    private Intent sendAudioItemBroadCast = new Intent(SENDAUDIO);
    private PageFragment mFragment;
    private SharedPreferences sharedPreferences;
    private DownloadManager downloadManager;
    private SharedPreferences.Editor editor;
    /**
     * Receives "playBackStates"; a code other than the five constants leaves currentState
     * unchanged.
     */
    private BroadcastReceiver stateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int state = intent.getExtras().getInt("STATE");

            updateStates(state);

            notifyDataSetChanged();
        }
    };


    /**
     * Receivers are not registered and sharedPreferences stays null until onAttachedToRecyclerView
     * runs.
     */
    public PlayListAdapter(Context mContext, ArrayList<AudioItem> myDataset, PageFragment fragment) {
        this.mContext = mContext;
        this.mDataset = myDataset;
        this.mFragment = fragment;
    }

    /**
     * Needs sharedPreferences to be set; onAttachedToRecyclerView loads it before registering the
     * receivers that call this method.
     */
    private void onReceiveAudioId(int audioId, int audio) {
        if (sharedPreferences.getBoolean("auto_play_history", false)) {
            addToRecent(audio);
        }

        currentAudioId = audioId;
        currentId = audio;


        currentState = STATE_NULL;
    }

    /**
     * Returns null when no "currentSequence" key is stored, because Gson maps null JSON to null.
     */
    private ArrayList<AudioItem> getCurrentSequence() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();
        String json = mPrefs.getString("currentSequence", null);
        Type type = new TypeToken<ArrayList<AudioItem>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Loaded before any receiver is registered, because onReceiveAudioId reads it as soon as a
        // broadcast arrives.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The flags stop a second attach from registering the same receiver twice; on detach they
        // let only registered receivers be unregistered, since unregisterReceiver throws for an
        // unknown receiver.
        if (!stateBroadcast) {
            mContext.registerReceiver(stateBroadcastReceiver, new IntentFilter("playBackStates"));
        }
        stateBroadcast = true;

        if (!receivedItemId) {
            mContext.registerReceiver(receiveAudioId, new IntentFilter(SENDAUDIO));
        }
        receivedItemId = true;

        if (!updateAudioReg) {
            mContext.registerReceiver(updateAudioId, new IntentFilter("mumineendownloads.updateAudio"));
        }
        updateAudioReg = true;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (stateBroadcast) {
            mContext.unregisterReceiver(stateBroadcastReceiver);
        }

        stateBroadcast = false;

        if (receivedItemId) {
            mContext.unregisterReceiver(receiveAudioId);
        }

        receivedItemId = false;

        if (updateAudioReg) {
            mContext.unregisterReceiver(updateAudioId);
        }

        updateAudioReg = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        // Seeds the playback fields from the fragment; initViews refreshes them again on every
        // bind.
        currentAudioId = mFragment.getCurrentId();
        currentState = mFragment.getCurrentStatus();


        return viewHolder;
    }

    /**
     * Stores the tapped item as JSON under "currentAudio".
     */
    private void saveToPref(AudioItem audioItem) {
        Gson gson = new Gson();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String json = gson.toJson(audioItem);
        mPrefs.edit().putString("currentAudio", json).apply();
    }

    /**
     * Both ids go as strings, so a tempid of 7 is sent as "7".
     */
    public void sendToService(AudioItem audioItem) {

        Intent serviceIntent = new Intent(mContext, AudioPlayerService.class);
        serviceIntent.putExtra("AudioItemId1", audioItem.getTempid() + "");
        serviceIntent.putExtra("AudioItem1", audioItem.getId() + "");
        mContext.startService(serviceIntent);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        audioDB = new AudioDB(mContext);



        final AudioItem audioItem = mDataset.get(position);

        // initViews must run first, because it reloads currentId and currentState from the
        // fragment and updateItem then compares them.
        initViews(audioItem, holder, position);
        updateItem(holder, audioItem.getId());
        initialItemId(holder);


    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getItemCount() {
        // Returns 0 when the dataset is null.
        int size = 0;
        try {
            size = mDataset.size();
        } catch (NullPointerException ignored) {
        }
        return size;
    }

    private void initialItemId(ViewHolder holder) {
        moreButton = holder.imageButton.getId();
    }

    /**
     * Only the row whose id equals currentId shows a state icon. For example, with currentId 12
     * and state 1, row 12 shows the animated amber equalizer and every other row shows the play
     * arrow.
     */
    private void updateItem(ViewHolder holder, int audioItem) {
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.ic_equalizer_white_36dp);

        if (currentId == audioItem) {
            switch (currentState) {
                case STATE_PREPARED:
                    holder.imageView.setImageResource(R.drawable.ic_equalizer1_white_36dp);
                    holder.loading.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));

                    break;
                case STATE_PLAYING:
                    holder.imageView.setImageDrawable(mAnimationDrawable);
                    holder.loading.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_amber_500));

                    if (mAnimationDrawable != null) {
                        mAnimationDrawable.start();
                    }

                    break;
                case STATE_PAUSE:
                    holder.imageView.setImageResource(R.drawable.ic_equalizer2_white_36dp);
                    holder.loading.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;

                // Buffering hides the icon and shows the progress spinner instead.
                case STATE_BUFFERING:
                    holder.imageView.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;
                case STATE_NULL:
                    holder.imageView.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                    holder.loading.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;
                default:
                    holder.imageView.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                    holder.loading.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;
            }
        } else {
            holder.imageView.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            holder.loading.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
        }

    }

    private void initViews(final AudioItem audioItem, final ViewHolder holder, final int postition) {
        currentState = mFragment.getCurrentStatus();
        currentAudioId = mFragment.getCurrentId();
        currentId = mFragment.getCurrentAudio();


        // For example, size 4 and album "A" give "4MB | A" or, once the file exists, "4MB | A |
        // Offline".
        if (checkIfDownloaded(audioItem)) {
            holder.detail.setText(audioItem.getSize() + "MB | " + audioItem.getAlbum() + " | Offline");
        } else {
            holder.detail.setText(audioItem.getSize() + "MB | " + audioItem.getAlbum());
        }

        holder.textView.setText(audioItem.getTitle());

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When online, any item can be played. When offline, only items whose file exists
                // can be played, and tapping any other item does nothing.
                CheckNetwork checkNetwork = new CheckNetwork(mContext);
                boolean isOnline = checkNetwork.isConnectingToInternet();

                if (isOnline) {
                    // Tapping the item that is already current opens the player panel instead of
                    // restarting playback.
                    if (currentId != audioItem.getId()) {
                        sendPlayBroadCast(audioItem);
                    } else {

                        MainActivity.expandSlidingPanel();

                    }
                } else if (checkIfDownloaded(audioItem)) {
                    if (currentId != audioItem.getId()) {
                        sendPlayBroadCast(audioItem);
                    } else {

                        MainActivity.expandSlidingPanel();

                    }
                }
            }
        });

        // getItemViewType is not overridden here, so the tag is always 0.
        holder.imageButton.setTag(getItemViewType(postition));
        holder.imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPop(v, audioItem, postition, v.getContext());
            }

        });
    }

    /**
     * The runnable is run at once on the calling thread, so the menu is built and shown
     * synchronously.
     */
    private void showPop(final View v, final AudioItem audio, final int position, Context context) {
        final Runnable showPop = new Runnable() {

            @Override
            public void run() {
                Context wrapper = new ContextThemeWrapper(mContext, R.style.PopMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, v);

                popupMenu.inflate(R.menu.menu_playlist);


                //menu item initialization and conditional rendering
                MenuItem downloaditem = popupMenu.getMenu().findItem(R.id.download);
                // The download entry is hidden once the mp3 exists at the path that startDownload
                // writes to.
                if (checkIfDownloaded(audio)) {
                    downloaditem.setVisible(false);
                }

                MenuItem delete = popupMenu.getMenu().findItem(R.id.delete);

                // The "delete" entry is relabelled Stop and shown only for the playing item.
                if (currentId == audio.getId()) {
                    delete.setTitle("Stop");
                } else {
                    delete.setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.download:
                                // Checks again because the file may have finished downloading
                                // between showing the menu and the click.
                                if (!checkIfDownloaded(audio)) {
                                    startDownload(audio);
                                }
                                break;
                            case R.id.delete:
                                if (currentId == audio.getId()) {
                                    stopMedia();
                                }
                                break;
                            case R.id.remove_playlist:
                                // position is the one captured when the row was bound.
                                deleteFromPlayList(position, audio);
                                Toast.makeText(mContext, "Removed from Playlist", Toast.LENGTH_SHORT).show();

                                break;
                        }
                        return true;
                    }
                });

                popupMenu.show();

            }
        };
        showPop.run();

    }

    /**
     * Lets other components know that a new download id was added to "downloadIds".
     */
    private void sendDownloadBroadCast() {

        Intent downloadBroadCast = new Intent("com.mumineendownloads.download");
        mContext.sendBroadcast(downloadBroadCast);

    }

    /**
     * Saves to <external storage>/Mumineen Downloads/files/dirs/audios/<album>/<title>.mp3, the
     * same path that checkIfDownloaded tests, so the row shows Offline once the file is complete.
     */
    public void startDownload(AudioItem audioItem) {
        Uri uri = Uri.parse(audioItem.getSource());
        File file = new File(Environment.getExternalStorageDirectory() + "/Mumineen Downloads/files/dirs/audios/" + audioItem.getAlbum());
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = audioItem.getTitle() + ".mp3";

        Uri uri1 = Uri.fromFile(new File(file, fileName));


        mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // Allowed over Wi-Fi and mobile data but not while roaming; enqueue returns the id that
        // links DownloadDB and the prefs list to this download.
        lastDownload = mgr.enqueue(new DownloadManager.Request(uri)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(audioItem.getTitle())
                        .setDescription("Mumineen Downloads " + audioItem.getAlbum())
                        .setDestinationUri(uri1)
        );
        // The DownloadManager id is passed as the first constructor argument, ahead of the item's
        // own id.
        this.addToDownloadDB(new AudioItem(lastDownload, audioItem.getId(), audioItem.getTitle(), audioItem.getAlbum(), audioItem.getSource(), audioItem.getSize(), audioItem.getDuration(), audioItem.getPdf()));

        final Gson gson = new Gson();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String json = preferences.getString("downloadIds", null);
        Type typeIds = new TypeToken<ArrayList<Long>>() {
        }.getType();
        ArrayList<Long> downloadIds;

        // Appends to the stored list; for example, "[3,5]" plus a new id 9 is saved as "[3,5,9]".
        if (json != null) {
            downloadIds = gson.fromJson(json, typeIds);
        } else {
            downloadIds = new ArrayList<Long>();
        }

        assert downloadIds != null;
        downloadIds.add(lastDownload);

        SharedPreferences.Editor editor = preferences.edit();
        json = gson.toJson(downloadIds);
        editor.putString("downloadIds", json);
        editor.apply();

        sendDownloadBroadCast();

    }

    private void addToDownloadDB(AudioItem audioItem) {
        DownloadDB downloadDB = new DownloadDB(mContext);
        downloadDB.Add(audioItem);
    }

    /**
     * Set by startDownload; lastDownload stays -1 until the first download is queued.
     */
    private DownloadManager mgr = null;
    private long lastDownload = -1L;

    /**
     * Tests only that the file exists, so a partly written file also counts as downloaded.
     */
    private boolean checkIfDownloaded(AudioItem audio) {
        File orgFile = new File(Environment.getExternalStorageDirectory() + "/Mumineen Downloads/files/dirs/audios/" + audio.getAlbum() + "/" + audio.getTitle() + ".mp3");
        return orgFile.exists();
    }

    /**
     * Removes the row from the list first, then broadcasts the playlist change, then deletes the
     * item from PlayListDB.
     */
    private void deleteFromPlayList(int position, AudioItem audio) {
        removeItem(position);

        PlayListDB playListDB = new PlayListDB(mContext);
        ToastIt.MakeToast("Removed from Playlist", mContext);
        updateCurrentSequence();
        playListDB.Delete(audio);
    }

    /**
     * Sends "Playlist" both as the playing-from source and as the album, then refreshes the page
     * adapter after 1000 ms on the Handler of the calling thread.
     */
    private void updateCurrentSequence() {
        sendContextBroadCast("Playlist");
        sendAlbumBroadCast("Playlist");

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MainActivity.updatePageAdapter();
            }
        };
        new Handler().postDelayed(runnable, 1000);
    }

    private void sendContextBroadCast(String playingFrom) {
        Intent intent1 = new Intent("com.mumineendownloads.playingfrom");
        intent1.putExtra("playingFrom", playingFrom);

        mContext.sendBroadcast(intent1);
    }

    private void sendAlbumBroadCast(String album) {

        Intent albumIntent = new Intent("mumineendownloadsalubm");
        albumIntent.putExtra("album", album);
        mContext.sendBroadcast(albumIntent);
    }

    /**
     * Starts the service, saves the item, sets the current ids, then broadcasts. This adapter's
     * own receiveAudioId also gets the broadcast and resets currentState to STATE_NULL until a
     * state broadcast follows.
     */
    private void sendPlayBroadCast(AudioItem audio) {
        sendToService(audio);
        saveToPref(audio);

        sendAudioItemBroadCast.putExtra("AudioItemId", audio.getTempid());
        sendAudioItemBroadCast.putExtra("AudioItem", audio.getId());

        currentAudioId = audio.getTempid();
        currentId = audio.getId();

        mContext.sendBroadcast(sendAudioItemBroadCast);
    }

    /**
     * Copies into a new list, so later removeItem or addItem calls do not change the caller's
     * list.
     */
    public void setFilter(ArrayList<AudioItem> audioItems) {
        mDataset = new ArrayList<AudioItem>();
        mDataset.addAll(audioItems);
        notifyDataSetChanged();
    }

    /**
     * Rebinds the rows that shifted. For example, removing position 2 and leaving 5 items rebinds
     * positions 2 to 4 (3 items), so their click listeners get their new positions.
     */
    public void removeItem(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDataset.size() - position);
    }

    /**
     * The reused intent still carries the AudioItemId of the last play, but AudioItem -1 matches
     * no row, so every icon reverts to the play arrow.
     */
    private void stopMedia() {
        sendAudioItemBroadCast.putExtra("AudioItem", -1);
        this.currentId = -1;
        mContext.sendBroadcast(sendAudioItemBroadCast);
    }

    public void addItem(int position, AudioItem tempAudio) {
        mDataset.add(position, tempAudio);
        notifyItemInserted(position);

    }

    /**
     * Codes outside the five constants fall to default and leave currentState as it was; for
     * example, 7 keeps the previous state.
     */
    private void updateStates(int state) {
        switch (state) {
            case STATE_PREPARED:
                currentState = STATE_PREPARED;
                break;
            case STATE_PLAYING:
                currentState = STATE_PLAYING;
                break;
            case STATE_PAUSE:
                currentState = STATE_PAUSE;
                break;
            case STATE_BUFFERING:
                currentState = STATE_BUFFERING;
                break;
            case STATE_NULL:
                currentState = STATE_NULL;
            default:
                break;
        }
    }

    /**
     * The first pass of the loop clears the list, so the body runs at most once, and not at all on
     * an empty list; PlayListDB is cleared in every case.
     */
    public void removeAll() {
        PlayListDB playListDB = new PlayListDB(mContext);
        for (int i = 0; i < mDataset.size(); i++) {

            mDataset.clear();
            notifyDataSetChanged();

        }
        playListDB.DeleteAll();
    }

    /**
     * Adds the id to the "recents" JSON list only if it is absent. For example, [4,9] stays as it
     * is for 4 and becomes [4,9,11] for 11.
     */
    private void addToRecent(int id) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        final Gson gson = new Gson();
        String json = sharedPreferences.getString("recents", null);
        Type typeIds = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        ArrayList<Integer> recents;

        if (json != null) {
            recents = gson.fromJson(json, typeIds);
        } else {
            recents = new ArrayList<Integer>();
        }

        if (recents != null) {
            if (!recents.contains(id)) {
                recents.add(id);
            }
        }
        editor = sharedPreferences.edit();
        json = gson.toJson(recents);
        editor.putString("recents", json);
        editor.apply();
    }


}
