/*
 * RecyclerView adapter that lists audio items with their size and album, marks the row whose id
 * equals currentId with a playback-state icon, and gives each row a popup menu to add or remove it
 * from the playlist, cancel a download, delete the file or stop playback. Three broadcast
 * receivers, registered on attach and unregistered on detach, update the shared fields currentId,
 * currentAudioId and currentState and then call notifyDataSetChanged. Each rebind then runs
 * initViews, which reloads those fields from the PageFragment, before updateItem draws the icon.
 * Tapping a row starts AudioPlayerService, saves the item as JSON in preferences and broadcasts
 * SENDAUDIO. Downloads in progress are found by matching the item's dId against the "downloadIds"
 * JSON list kept in default preferences.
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
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltalix.mumineendownloads.Activity.MainActivity;
import com.jaltalix.mumineendownloads.Class.CheckNetwork;
import com.jaltalix.mumineendownloads.Class.ToastIt;
import com.jaltalix.mumineendownloads.DB.DownloadDB;
import com.jaltalix.mumineendownloads.DB.PlayListDB;
import com.jaltalix.mumineendownloads.Fragment.PageFragment;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.Service.AudioPlayerService;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {
    //Log name for Log debugging
    private static final String TAG = "Adapter";
    //broadcast actions
    public static final String SENDAUDIO = "sendAudioItem";
    /**
     * Action read by updateAudioId, whose extras are currentAudioId, currentState and
     * currentAudio.
     */
    public static final String UDPATEAUDIOID = "mumineendownloads.updateAudio";
    private static int moreButton;
    /**
     * Holds one of the STATE_* codes, and updateItem switches on it for the current row only.
     */
    public int currentState = STATE_NULL;
    //integers for states
    public static final int STATE_PREPARED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_NULL = -1;
    private SharedPreferences sharedPreferences;
    /**
     * These flags make each receiver register once per attach and unregister only if it was
     * registered. Android throws when unregistering a receiver that is not registered.
     */
    private boolean stateBroadcast;
    private boolean receivedItemId;
    private boolean updateAudioReg;
    /**
     * Id (getId) of the row treated as playing. Rows compare their item id to it, and stopMedia
     * sets it to -1.
     */
    private int currentId;
    private int currentAudioId;
    private long currentDownloadId = 0;
    private SharedPreferences.Editor editor;
    /**
     * One Intent is reused for every send, so extras build up: stopMedia overwrites only
     * "AudioItem", and the last "AudioItemId" stays on it.
     */
    private Intent sendAudioItemBroadCast = new Intent(SENDAUDIO);
    private Context mContext;
    private ArrayList<AudioItem> mDataset;
    private DownloadDB downloadDB;
    private PageFragment mFragment;
    private MainActivity mainActivity;

    /**
     * The list reference is kept as given, so removeItem changes the caller's list until setFilter
     * swaps in a copy.
     */
    public DownloadAdapter(Context context, ArrayList<AudioItem> audioItems, PageFragment pageFragment) {
        mContext = context;
        mDataset = audioItems;
        mFragment = pageFragment;
    }

    /**
     * The first argument goes to currentAudioId. The second goes to currentId, which drives the
     * row icon and the Stop menu title. The state resets to STATE_NULL until a state
     * broadcast arrives.
     */
    private void onReceiveAudioId(int id, int audioId) {
        currentAudioId = id;
        currentId = audioId;
        currentState = STATE_NULL;
    }

    public void updateDownloadID(long currentDownloadID) {
        currentDownloadId = currentDownloadID;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        //Register Broadcast to receive playing state
        if (!stateBroadcast) {
            // Receivers are registered on mContext, so that context has to stay alive until
            // onDetachedFromRecyclerView unregisters them.
            mContext.registerReceiver(stateBroadcastReceiver, new IntentFilter("playBackStates"));
        }
        stateBroadcast = true;
        //Registered Broadcast to receive updated Id of audio item.
        if (!receivedItemId) {
            // Broadcasts this adapter sends from sendPlayBroadCast and stopMedia come back here
            // and refresh the rows.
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
        // Each flag is cleared after unregistering, so a later reattach registers all three
        // receivers again.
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

    //Create viewholder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        //get Current Id And State from viewpager fragment.
        currentAudioId = mFragment.getCurrentId();
        currentState = mFragment.getCurrentStatus();
        return viewHolder;
    }

    private void addToPlay(AudioItem audioItem) {
        ToastIt.MakeToast("Added to Playlist", mContext);
        PlayListDB playListDB = new PlayListDB(mContext);
        playListDB.Add(audioItem);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A new DownloadDB is created on each bind, and confirmDelete uses the last one made.
        downloadDB = new DownloadDB(mContext);
        final AudioItem audioItem = mDataset.get(position);
        initViews(audioItem, holder, position);
        // Order matters: initViews refreshes currentId and currentState from the fragment first,
        // then updateItem uses them for this row.
        updateItem(holder, audioItem.getId());
        initialItemId(holder);

    }


    private void saveToPref(AudioItem audioItem) {
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The item is stored as JSON under "currentAudio". apply() writes in the background.
        String audioItemString = gson.toJson(audioItem);
        sharedPreferences.edit().putString("currentAudio", audioItemString).apply();
    }

    public void sendToService(AudioItem audioItem) {
        Intent serviceIntent = new Intent(mContext, AudioPlayerService.class);
        // Both ids are sent as strings through "" + concatenation, so a tempid of 7 arrives as "7"
        // and the service has to parse it.
        serviceIntent.putExtra("AudioItemId1", "" + audioItem.getTempid());
        serviceIntent.putExtra("AudioItem1", "" + audioItem.getId());
        mContext.startService(serviceIntent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getItemCount() {
        // A null mDataset makes size() throw, and the catch turns that into a count of 0.
        int size = 0;
        try {
            size = mDataset.size();
        } catch (NullPointerException e) {

        }
        return size;
    }

    private void initialItemId(ViewHolder holder) {
        moreButton = holder.imageButton.getId();
    }


    //Update Items, icons states
    private void updateItem(ViewHolder holder, int id) {
        // A fresh drawable is loaded from resources on every call. The cast only works if this
        // resource is an animation-list.
        AnimationDrawable animation = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.ic_equalizer_white_36dp);

        // Non-current rows are reset to the plain play arrow because recycled holders can still
        // carry the previous row's icon.
        if (currentId == id) {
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
                    // Only STATE_PLAYING shows the animated equalizer in amber, and it starts the
                    // animation.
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
                case STATE_BUFFERING:
                    // Buffering hides the icon and shows the loading view in its place.
                    holder.imageView.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;
                default:
                    // Reached for codes outside the constants. initViews copies the fragment's
                    // status unchecked, so any number can land here.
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

    //Initialized all views, and onclicklistener on items and buttons
    private void initViews(final AudioItem audioItem, final ViewHolder holder, final int postition) {
        // This overwrites whatever the broadcasts stored, so the fragment must already hold the
        // new state when notifyDataSetChanged rebinds.
        currentState = mFragment.getCurrentStatus();
        currentAudioId = mFragment.getCurrentId();
        currentId = mFragment.getCurrentAudio();
        holder.detail.setText(audioItem.getSize() + "MB | " + audioItem.getAlbum());

        Gson gson = new Gson();
        ArrayList<Long> downloadIds = new ArrayList<>();
        // "downloadIds" is a JSON array of longs. A missing key leaves the list empty, and the
        // detail line keeps its size and album text.
        String json = PreferenceManager.getDefaultSharedPreferences(mContext).getString("downloadIds", null);
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();
        if (json != null) {
            downloadIds = gson.fromJson(json, type);
        }
        assert downloadIds != null;
        for (int i = 0; i < downloadIds.size(); i++) {
            // On a match the detail text changes to the download label, e.g. size 5 gives "5 MB
            // Downloading".
            if (downloadIds.get(i) == audioItem.getdId()) {
                holder.detail.setText(audioItem.getSize() + " MB Downloading");
            }
        }

        holder.textView.setText(audioItem.getTitle());
        // Online, a tap plays the item unless it is already current, in which case it expands the
        // player panel. Offline, this happens only when the mp3 exists on disk; otherwise the tap
        // does nothing.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckNetwork checkNetwork = new CheckNetwork(mContext);
                boolean status = checkNetwork.isConnectingToInternet();
                if (status) {
                    if (currentId != audioItem.getId()) {
                        sendPlayBroadCast(audioItem);
                    } else {
                        MainActivity.expandSlidingPanel();
                    }
                } else {
                    boolean downloaded = checkIfDownloaded(audioItem);
                    if (downloaded) {
                        if (currentId != audioItem.getId()) {
                            sendPlayBroadCast(audioItem);
                        } else {
                            MainActivity.expandSlidingPanel();
                        }
                    }
                }
            }
        });
        // getItemViewType is not overridden here, so the tag is the default view type 0.
        holder.imageButton.setTag(this.getItemViewType(postition));
        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. removeItem's range notification rebinds
                // later rows so their captured positions stay current.
                showPop(v, audioItem, postition, v.getContext());

            }
        });
    }

    private void showPop(final View v, final AudioItem audio, final int position, final Context context) {

        // The Runnable runs at once on the calling thread, so the menu is built and shown
        // synchronously.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The theme wrapper applies the PopMenu style to the popup.
                Context wrapper = new ContextThemeWrapper(mContext, R.style.PopMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, v);
                popupMenu.inflate(R.menu.download_menu);
                Gson gson = new Gson();
                ArrayList<Long> downloadIds = new ArrayList<>();
                String json = PreferenceManager.getDefaultSharedPreferences(mContext).getString("downloadIds", null);
                Type type = new TypeToken<ArrayList<Long>>() {
                }.getType();
                if (json != null) {
                    downloadIds = gson.fromJson(json, type);
                }
                MenuItem deleteMenu = popupMenu.getMenu().findItem(R.id.delete);
                // For the playing item, the Delete entry becomes "Stop", and choosing it stops
                // playback instead of deleting.
                if (currentId == audio.getId()) {
                    deleteMenu.setTitle("Stop");
                }
                final PlayListDB playListDB = new PlayListDB(mContext);
                // If the item is already in the playlist, the entry becomes "Remove from
                // Playlist". notifyDataSetChanged here rebinds every row while the menu opens.
                if (playListDB.checkIfCurrentAudioIdExistingPlaylist(audio.getId())) {
                    popupMenu.getMenu().findItem(R.id.add_to_play).setTitle("Remove from Playlist");
                    notifyDataSetChanged();
                }
                // Cancel is hidden unless the item's dId is in downloadIds. In that case Cancel is
                // shown and Delete is hidden.
                MenuItem menuItem = popupMenu.getMenu().findItem(R.id.cancel);
                menuItem.setVisible(false);
                assert downloadIds != null;
                for (int i = 0; i < downloadIds.size(); i++) {
                    if (downloadIds.get(i) == audio.getdId()) {
                        menuItem.setVisible(true);
                        deleteMenu.setVisible(false);
                    }
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {


                        switch (item.getItemId()) {
                            case R.id.cancel:
                                DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                // Removes the download from DownloadManager by dId, then drops the
                                // row at the captured position and the DownloadDB record.
                                downloadManager.remove(audio.getdId());
                                removeItem(position);
                                DownloadDB downloadDB = new DownloadDB(mContext);
                                downloadDB.Delete(audio);
                                break;
                            case R.id.add_to_play:
                                // Playlist membership is checked again at click time, so the
                                // action follows the database, not the menu title.
                                if (playListDB.checkIfCurrentAudioIdExistingPlaylist(audio.getId())) {
                                    removeFromPlay(audio);
                                } else {
                                    addToPlay(audio);
                                }
                                break;
                            case R.id.delete:
                                // currentId is read at click time, so if playback changed while
                                // the menu was open, Delete may stop instead of delete, or the
                                // other way round.
                                if (currentId == audio.getId()) {
                                    stopMedia();
                                } else {
                                    deleteAudio(audio, position, context);
                                }
                                break;
                            default:
                                break;
                        }
                        // Returning true marks every menu click as handled, including the default
                        // branch.
                        return true;
                    }
                });
                popupMenu.show();
            }
        };
        runnable.run();

    }

    private boolean checkIfDownloaded(AudioItem audio) {
        // The file is expected at <external storage>/Mumineen
        // Downloads/files/dirs/audios/<album>/<title>.mp3, e.g. album "A" and title "B" give
        // .../audios/A/B.mp3.
        File file = new File(Environment.getExternalStorageDirectory() + "/Mumineen Downloads/files/dirs/audios/" + audio.getAlbum(), audio.getTitle() + ".mp3");
        return file.exists();
    }

    private void removeFromPlay(AudioItem audio) {
        PlayListDB playListDB = new PlayListDB(mContext);
        ToastIt.MakeToast("Removed from Playlist", mContext);
        playListDB.Delete(audio);
        // Rebinds all rows so open menus later see the updated playlist state.
        notifyDataSetChanged();
    }

    /**
     * Sends AudioItem -1, which the player service takes as stop.
     */
    private void stopMedia() {
        sendAudioItemBroadCast.putExtra("AudioItem", -1);
        currentId = -1;
        // This broadcast also reaches receiveAudioId in this adapter, which sets currentId to -1
        // again, resets the state to STATE_NULL and refreshes the rows.
        mContext.sendBroadcast(sendAudioItemBroadCast);
    }

    private void sendPlayBroadCast(AudioItem audioItem) {
        // Steps run in order: start the service, save the item to preferences, then broadcast.
        // currentId changes only when receiveAudioId gets this broadcast back.
        sendToService(audioItem);
        saveToPref(audioItem);
        sendAudioItemBroadCast.putExtra("AudioItemId", audioItem.getTempid());
        sendAudioItemBroadCast.putExtra("AudioItem", audioItem.getId());
        currentAudioId = audioItem.getId();
        mContext.sendBroadcast(sendAudioItemBroadCast);
    }


    //Receive updated Ids and state from the Viewpager Fragment.
    public BroadcastReceiver updateAudioId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bundle.getInt returns 0 for a missing key, so an absent extra reads as id 0 or
            // STATE_PREPARED.
            int audioId = intent.getExtras().getInt("currentAudioId");
            int status = intent.getExtras().getInt("currentState");
            int audio = intent.getExtras().getInt("currentAudio");
            currentAudioId = audioId;
            currentId = audio;
            currentState = status;
            // When currentAudio is -1 the fields are still overwritten, but no refresh is
            // requested.
            if (currentId != -1) {
                // onReceiveAudioId resets the state, so the received one is applied after it
                onReceiveAudioId(audioId, audio);
                // The state is applied after onReceiveAudioId has reset it. For example, status 1
                // ends as STATE_PLAYING, and an unknown status leaves STATE_NULL.
                updateStates(status);
                notifyDataSetChanged();
            }
        }
    };
    public BroadcastReceiver receiveAudioId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "AudioItem" extra becomes currentId. stopMedia sends -1 here, so no row matches.
            int id = intent.getExtras().getInt("AudioItemId");
            int audioId = intent.getExtras().getInt("AudioItem");
            onReceiveAudioId(id, audioId);
            notifyDataSetChanged();
        }
    };
    private BroadcastReceiver stateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the state changes. The current row id is not affected.
            int state = intent.getExtras().getInt("STATE");
            updateStates(state);
            notifyDataSetChanged();
        }
    };

    //Replace the dataset with the filtered items
    public void setFilter(ArrayList<AudioItem> audioItems) {
        // Copies into a new list so later changes to the caller's list no longer reach the
        // adapter.
        mDataset = new ArrayList<>();
        mDataset.addAll(audioItems);
        notifyDataSetChanged();
    }

    //remove Item
    public void removeItem(int position) {
        mDataset.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one so their listeners capture shifted positions,
        // e.g. 5 items, remove at 2 leaves size 4 and rebinds positions 2 and 3.
        notifyItemRangeChanged(position, mDataset.size() - position);
    }

    //delete audio
    private void deleteAudio(final AudioItem item, final int pos, final Context context) {
        // The dialog is built with the clicked view's context, not mContext.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Delete Audio");
        alert.setPositiveButton("Delete", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button deletes. Cancel has a null listener and just dismisses
                // the dialog.
                confirmDelete(item, pos);
            }
        });
        alert.setMessage("Do you really want to delele this file?");
        alert.setNegativeButton("Cancel", null);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }

    /**
     * downloadDB is created in onBindViewHolder, so this relies on at least one bind
     * having run. The database entry and row are removed even when no file exists on disk.
     */
    public void confirmDelete(AudioItem item, int pos) {
        // The record and row go first, then the file. The boolean result of file.delete() is
        // ignored.
        downloadDB.Delete(item);
        removeItem(pos);

        //check if file exists
        File file = new File(Environment.getExternalStorageDirectory() + "/Mumineen Downloads/files/dirs/audios/" + item.getAlbum(), item.getTitle() + ".mp3");
        if (file.exists()) {
            //delete file
            file.delete();
        }
    }

    /**
     * Maps the known codes onto currentState. Any other value leaves currentState as it was.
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
                break;
        }
    }

    public void addToPlayAll() {
        PlayListDB playListDB = new PlayListDB(mContext);
        // Every item in the current dataset is passed to Add in list order, with no playlist check
        // and no toast.
        for (int i = 0; i < mDataset.size(); i++) {
            playListDB.Add(mDataset.get(i));
        }
    }
}
