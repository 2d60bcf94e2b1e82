/*
 * Adapter for the audio list, which draws each row's title, size, offline tag and a state icon,
 * and turns taps into playback, download, playlist and delete actions. Playback state lives in
 * currentId, currentAudioId and currentState; these are refreshed from PageFragment on every bind
 * and updated by three receivers registered in onAttachedToRecyclerView and removed in
 * onDetachedFromRecyclerView, each followed by a full redraw. A row tap either starts
 * AudioPlayerService and broadcasts SENDAUDIO, or expands the player panel. The overflow menu
 * enqueues DownloadManager downloads inside the fixed audio folder, toggles playlist membership,
 * stops playback or deletes with a snackbar undo.
 */
package com.jaltalix.mumineendownloads.Adapter;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltalix.mumineendownloads.Activity.MainActivity;
import com.jaltalix.mumineendownloads.Class.CheckNetwork;
import com.jaltalix.mumineendownloads.DB.AudioDB;
import com.jaltalix.mumineendownloads.DB.DownloadDB;
import com.jaltalix.mumineendownloads.DB.HistoryDB;
import com.jaltalix.mumineendownloads.DB.PlayListDB;
import com.jaltalix.mumineendownloads.Fragment.PageFragment;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.Service.AudioPlayerService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AudioItemAdapter extends RecyclerView.Adapter<AudioItemAdapter.ViewHolder> implements View.OnClickListener {

    //Playback Service States
    private static final String TAG = "Adapter";
    /**
     * Playback state codes, compared against the "STATE" and "currentState" broadcast extras and
     * the fragment's status; -1 is also what Startup stores under currentState.
     */
    public static final int STATE_PREPARED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_NULL = -1;

    //Broadcast Actions
    public static final String SENDAUDIO = "sendAudioItem";
    public static final String UDPATEAUDIOID = "mumineendownloads.updateAudio";
    public static final String DOWNLOADBROADCAST = "com.mumineendownloads.download";

    //broadcast variables
    public BroadcastReceiver receiveAudioId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int audioId = intent.getExtras().getInt("AudioItemId");
            int itemId = intent.getExtras().getInt("AudioItem");
            onReceiveAudioId(audioId, itemId);
            notifyDataSetChanged();
        }
    };
    /**
     * Updates the audio id and state but leaves currentId, the value the rows are matched against,
     * unchanged.
     */
    public BroadcastReceiver updateAudioId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentAudioId = intent.getExtras().getInt("AudioItemId");
            currentState = intent.getExtras().getInt("currentState");
            updateStates(currentState);
            notifyDataSetChanged();
        }
    };
    private SharedPreferences.Editor editor;

    //audio database for deleting audios
    private AudioDB audioDB;

    private ArrayList<AudioItem> mDataset;
    private PageFragment mFragment;

    public int currentState = STATE_NULL;

    /**
     * currentAudioId holds an item's temp id, while currentId holds its getId() value; only
     * currentId selects which row shows the playback icon.
     */
    private int currentAudioId;
    private int currentId;

    private Context mContext;
    /**
     * These flags pair each registerReceiver with exactly one unregisterReceiver; unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receivedItemId;
    private boolean stateBroadcast;
    private boolean updateAudioReg;
    private SharedPreferences sharedPreferences;
    private AudioItem tempAudio;

    private int tempPos;
    /**
     * Static, so it holds the view id of the overflow button bound last by any instance.
     */
    private static int moreButton;

    private DownloadManager downloadManager;

    private BroadcastReceiver stateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getExtras().getInt("STATE");
            updateStates(state);
            notifyDataSetChanged();
        }
    };

    private void onReceiveAudioId(int audioId, int itemId) {
        this.currentId = itemId;
        this.currentAudioId = audioId;
        this.currentState = STATE_NULL;
    }

    public AudioItemAdapter(Context context, ArrayList<AudioItem> audioItems, PageFragment fragment) {
        mContext = context;
        mDataset = audioItems;
        mFragment = fragment;
    }

    /**
     * Returns null when "currentSequence" was never stored, since Gson maps a null string to null.
     */
    private ArrayList<AudioItem> getCurrentSequence() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("currentSequence", null);
        Type type = new TypeToken<ArrayList<AudioItem>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (!stateBroadcast) {
            mContext.registerReceiver(stateBroadcastReceiver, new IntentFilter("playBackStates"));
        }
        stateBroadcast = true;
        if (!receivedItemId) {
            mContext.registerReceiver(receiveAudioId, new IntentFilter(SENDAUDIO));
        }
        receivedItemId = true;
        if (!updateAudioReg) {
            mContext.registerReceiver(updateAudioId, new IntentFilter(UDPATEAUDIOID));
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
    public AudioItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // Seeds the playback fields from the fragment so rows created before any broadcast arrives
        // are drawn with its state.
        currentAudioId = mFragment.getCurrentId();
        currentState = mFragment.getCurrentStatus();
        return viewHolder;
    }


    private void addToPlay(AudioItem audioItem) {
        PlayListDB playListDB = new PlayListDB(mContext);
        playListDB.Add(audioItem);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Recreated on every bind; confirmDelete and the undo action use whichever instance was
        // set last.
        audioDB = new AudioDB(mContext);
        final AudioItem audioItem = mDataset.get(position);
        // initViews refreshes the playback fields from the fragment first, so updateItem draws the
        // icon from those fresh values.
        initViews(audioItem, holder, position);
        updateItem(holder, audioItem.getId());
        initialItemId(holder);
        //audioItem.id to match with current id
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public int getItemCount() {
        // Returns 0 when mDataset is null instead of throwing.
        int i = 0;
        try {
            i = mDataset.size();
        } catch (NullPointerException e) {

        }
        return i;
    }

    private void initialItemId(ViewHolder holder) {
        moreButton = holder.imageButton.getId();
    }

    private void updateItem(ViewHolder holder, int audioItem) {
        // The resource must be an animation-list because of this cast; it is only shown and
        // started in STATE_PLAYING.
        AnimationDrawable animation = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.ic_equalizer_white_36dp);
        // Only the row whose id equals currentId gets a state icon. For example, with currentId 42
        // and STATE_PLAYING, the row for item 42 shows the animated amber equalizer and every
        // other row shows the grey play arrow.
        if (audioItem == currentId) {
            switch (currentState) {
                case STATE_NULL:
                    holder.imageView.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                    holder.loading.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;
                case STATE_PREPARED:
                    holder.imageView.setImageResource(R.drawable.ic_equalizer1_white_36dp);
                    holder.loading.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;
                case STATE_PLAYING:
                    holder.imageView.setImageDrawable(animation);
                    holder.loading.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_amber_500));
                    if (animation != null) {
                        animation.start();
                    }
                    break;
                case STATE_PAUSE:
                    holder.imageView.setImageResource(R.drawable.ic_equalizer2_white_36dp);
                    holder.loading.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;
                // While buffering, the icon is hidden and the loading view takes its place.
                case STATE_BUFFERING:
                    holder.imageView.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;
                // Any code outside the five states is drawn like STATE_NULL.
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

    private void initViews(final AudioItem audioItem, ViewHolder holder, final int postition) {
//Update viewHolder
        currentState = mFragment.getCurrentStatus();
        currentAudioId = mFragment.getCurrentId();
        currentId = mFragment.getCurrentAudio();

        // The Offline tag depends only on whether the mp3 exists at the path built in
        // checkIfDownloaded.
        if (!checkIfDownloaded(audioItem)) {
            holder.detail.setText(audioItem.getSize() + "MB");
        } else {
            holder.detail.setText(audioItem.getSize() + "MB" + "   " + "Offline");
        }

        holder.textView.setText(audioItem.getTitle());
        // When online, a different item starts playback, and so does the current item if it is in
        // STATE_NULL; otherwise the panel expands. When offline, only downloaded files respond:
        // another item plays, and the current item expands the panel whatever its state.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckNetwork checkNetwork = new CheckNetwork(mContext);
                boolean connected = checkNetwork.isConnectingToInternet();
                if (connected) {
                    if (currentId != audioItem.getId()) {
                        sendPlayBroadCast(audioItem);
                    } else {
                        if (currentState == STATE_NULL) {
                            sendPlayBroadCast(audioItem);
                        } else {
                            //Launch expanded Music Player
                            MainActivity.expandSlidingPanel();
                        }
                    }
                } else {
                    if (checkIfDownloaded(audioItem)) {
                        if (currentId != audioItem.getId()) {
                            sendPlayBroadCast(audioItem);
                            tempPos = audioItem.getTempid();
                        } else {
                            //Expand Panel Here
                            //Launch expanded Music Player
                            MainActivity.expandSlidingPanel();
                        }
                    }
                }
            }
        });
        holder.imageButton.setTag(getItemViewType(postition));
        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(v, audioItem, postition, v.getContext());
            }
        });
    }

    /**
     * The Runnable is invoked directly with run(), so the menu is built and shown synchronously on
     * the calling thread.
     */
    private void showPop(final View v, final AudioItem audio, final int position, final Context context) {
        // Pop up menu
        new Runnable() {
            @Override
            public void run() {
                Context wrapper = new ContextThemeWrapper(mContext, R.style.PopMenu);
                PopupMenu menu = new PopupMenu(wrapper, v);
                menu.inflate(R.menu.item_menu);

                MenuItem downloaditem = menu.getMenu().findItem(R.id.download);
                // Download is hidden once the file exists. Delete is retitled Stop for the current
                // item and hidden for all others. The playlist entry is retitled when the item is
                // already in the playlist.
                if (checkIfDownloaded(audio)) {
                    downloaditem.setVisible(false);
                }
                if(currentId == audio.getId()){
                    MenuItem menuItem = menu.getMenu().findItem(R.id.delete);
                    menuItem.setTitle("Stop");
                }else{
                    MenuItem menuItem = menu.getMenu().findItem(R.id.delete);
                    menuItem.setVisible(false);
                }
                final PlayListDB playListDB = new PlayListDB(mContext);
                if(playListDB.checkIfCurrentAudioIdExistingPlaylist(audio.getId())){
                    MenuItem menuItem = menu.getMenu().findItem(R.id.add_to_play);
                    menuItem.setTitle("Remove from Playlist");
                }

                if (checkIfDownloaded(audio)) {
                    MenuItem menuItem = menu.getMenu().findItem(R.id.download);
                    menuItem.setVisible(false);
                }

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Conditions are rechecked at click time because the file, playlist or
                        // current item may have changed since the menu was built.
                        switch (item.getItemId()) {
                            case R.id.download:
                                if (!checkIfDownloaded(audio)) {
                                    startDownload(audio);
                                }
                                break;
                            case R.id.add_to_play:
                                if(playListDB.checkIfCurrentAudioIdExistingPlaylist(audio.getId())){
                                    removeFromPlay(audio);
                                    Toast.makeText(mContext, "Removed from Playlist", Toast.LENGTH_SHORT).show();
                                }else{
                                    addToPlay(audio);
                                    Toast.makeText(mContext, "Added to Playlist", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.delete:
                                if(currentId == audio.getId()){
                                    stopMedia();
                                }else{
                                    deleteAudio(audio, position, context);
                                }
                                break;
                        }
                        return true;
                    }
                });
                menu.show();
            }
        }.run();
    }

    private boolean checkIfDownloaded(AudioItem audio) {
        // The same path is built in startDownload, so a finished download makes this return true:
        // external storage, then the audio folder, then the album and the title with .mp3.
        File destFile = new File(Environment.getExternalStorageDirectory() + "/Mumineen Downloads/files/dirs/audios/" + audio.getAlbum() + "/" + audio.getTitle() + ".mp3");
        return destFile.exists();
    }

    /**
     * Validates the destination, enqueues the download, records it in DownloadDB under its
     * DownloadManager id, appends that id to the JSON list under "downloadIds", and broadcasts
     * DOWNLOADBROADCAST.
     */
    public void startDownload(final AudioItem audioItem) {
        notifyDataSetChanged();

        File destFile = new File(Environment.getExternalStorageDirectory() + "/Mumineen Downloads/files/dirs/audios/" + audioItem.getAlbum() + "/" + audioItem.getTitle() + ".mp3");
        // An album or title containing ".." can resolve outside the audio folder; such a path
        // fails the check and nothing is enqueued.
        if (!isInsideAudioFolder(destFile)) {
            return;
        }

        Uri Download_Uri = Uri.parse(audioItem.getSource());
        //checking if directory exists and creation of directory if it is non-existent
        File path = destFile.getParentFile();

        if (!path.exists()) {
            path.mkdirs();
        }
        //Destination path: the file checked above
        Uri destPath = Uri.fromFile(destFile);

        mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        //Add Download to Download Manager
        long lastDownload = mgr.enqueue(new DownloadManager.Request(Download_Uri)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(audioItem.getTitle())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setVisibleInDownloadsUi(false)
                .setDescription("Mumineen Downloads " + audioItem.getAlbum())
                .setDestinationUri(destPath)
        );
        // The first argument is the DownloadManager id returned by enqueue, which links the
        // DownloadDB row to the system download.
        AudioItem itemDB = new AudioItem(lastDownload, audioItem.getId(), audioItem.getTitle(), audioItem.getAlbum(), audioItem.getSource(), audioItem.getSize(), audioItem.getDuration(), audioItem.getPdf());
        addToDownloadDB(itemDB);

        final Gson gson = new Gson();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String json = sharedPreferences.getString("downloadIds", null);

        // A TypeToken is needed so Gson rebuilds the stored list as ArrayList<Long> despite type
        // erasure.
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();

        ArrayList<Long> arrayList;
        if (json != null) {
            arrayList = gson.fromJson(json, type);
        } else {
            arrayList = new ArrayList<Long>();
        }

        assert arrayList != null;
        arrayList.add(lastDownload);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        json = gson.toJson(arrayList);
        editor.putString("downloadIds", json);
        editor.apply();
        sendDownloadBroadCast();
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparison. Adding the separator keeps a
     * sibling such as ".../audiosX/a.mp3" from matching the base. If resolution fails, the method
     * returns false and the download is skipped.
     */
    private static boolean isInsideAudioFolder(File file) {
        try {
            String base = new File(Environment.getExternalStorageDirectory(), "Mumineen Downloads/files/dirs/audios").getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void sendDownloadBroadCast() {
        Intent intent = new Intent(DOWNLOADBROADCAST);
        mContext.sendBroadcast(intent);
    }

    private void addToDownloadDB(AudioItem audioItem) {
        DownloadDB downloadDB = new DownloadDB(mContext);
        downloadDB.Add(audioItem);
    }

    private void removeFromPlay(AudioItem audio) {
        PlayListDB playListDB = new PlayListDB(mContext);
        playListDB.Delete(audio);
        notifyDataSetChanged();
        mFragment.checkIfNull(mDataset, "Audio in Playlist");
    }

    /**
     * One Intent is reused by sendPlayBroadCast, and each call overwrites the same two extras;
     * stopMedia replaces it with a fresh Intent that carries only AudioItem.
     */
    private Intent sendAudioItemBroadCast = new Intent(SENDAUDIO);

    private DownloadManager mgr = null;

    /**
     * Sets currentId to -1 so no row matches. Because AudioItemId is absent, receiveAudioId reads
     * it as 0 and resets the state to STATE_NULL.
     */
    private void stopMedia() {
        sendAudioItemBroadCast = new Intent(SENDAUDIO);
        sendAudioItemBroadCast.putExtra("AudioItem", -1);
        currentId = -1;
        mContext.sendBroadcast(sendAudioItemBroadCast);
    }

    /**
     * Stores the item as JSON under "currentAudio", then starts the service with both ids passed
     * as strings. It updates the local ids before broadcasting SENDAUDIO, so receivers, including
     * this adapter's, reset the state to STATE_NULL.
     */
    private void sendPlayBroadCast(AudioItem audioItem) {
        saveToPref(audioItem);
        sendAudioItemBroadCast.putExtra("AudioItemId", audioItem.getTempid());
        sendAudioItemBroadCast.putExtra("AudioItem", audioItem.getId());
        Intent serviceIntent = new Intent(mContext, AudioPlayerService.class);
        serviceIntent.putExtra("AudioItemId1", "" + audioItem.getTempid());
        serviceIntent.putExtra("AudioItem1", "" + audioItem.getId());
        mContext.startService(serviceIntent);
        currentAudioId = audioItem.getTempid();
        currentId = audioItem.getId();
        mContext.sendBroadcast(sendAudioItemBroadCast);
    }

    private void saveToPref(AudioItem audioItem) {
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String json = gson.toJson(audioItem);
        sharedPreferences.edit().putString("currentAudio", json).apply();
    }

    /**
     * The adapter keeps its own list, so later changes to the caller's list do not affect the rows
     * shown.
     */
    public void setFilter(ArrayList<AudioItem> audioItems) {
        mDataset = new ArrayList<>();
        mDataset.addAll(audioItems);
        notifyDataSetChanged();
    }

    /**
     * Uses notifyItemRemoved rather than a full refresh, so later rows shift up by one position.
     */
    public AudioItem removeItem(int position) {
        final AudioItem model = mDataset.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, AudioItem item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }


    private void deleteAudio(final AudioItem item, final int pos, Context context) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
        alert.setTitle("Delete Audio");
        alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDelete(item, pos);
            }
        });
        alert.setNegativeButton("Cancel", null);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    /**
     * Keeps the item in tempAudio, which holds only the latest deletion, for the undo. It then
     * removes the item from AudioDB, the list, the history and the playlist.
     */
    public void confirmDelete(AudioItem item, int pos) {
        tempAudio = item;
        audioDB.Delete(item);
        removeItem(pos);
        removeFromToRecent(item);
        removeFromPlay(item);
        showSnackBar(pos);
    }

    private void showSnackBar(final int position) {
        // Undo re-inserts the item at its old position and restores it through AddRecovered.
        Snackbar.make(mFragment.getView().getRootView(), "Deleted Audio", Snackbar.LENGTH_LONG).setAction("Undo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem(position, tempAudio);
                audioDB.AddRecovered(tempAudio);
            }
        }).show();
    }

    /**
     * Codes other than the five states are ignored and currentState keeps its value; for example,
     * a state of 7 leaves a playing row drawn as playing.
     */
    private void updateStates(int state) {
        switch (state) {
            case STATE_NULL:
                currentState = STATE_NULL;
                break;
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
        }
    }

    private void removeFromToRecent(AudioItem audio) {
        HistoryDB historyDB = new HistoryDB(mContext);
        historyDB.Delete(audio);
        notifyDataSetChanged();
    }

    /**
     * Caches a row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextView detail;
        public ImageView imageView;
        public ImageView loading;
        public RelativeLayout relativeLayout;
        public ImageButton imageButton;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.list_item_text);
            imageView = (ImageView) v.findViewById(R.id.list_item_play);
            loading = (ImageView) v.findViewById(R.id.loading_icon);
            detail = (TextView) v.findViewById(R.id.list_item_text_detail);
            imageButton = (ImageButton) v.findViewById(R.id.more);
            relativeLayout = (RelativeLayout) v.findViewById(R.id.list_item_view);
        }
    }
}
