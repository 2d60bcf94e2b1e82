/*
 * Lists audio history items in a RecyclerView, gives the row of the item now playing an icon for
 * its playback state, and lets the user start playback, change playlist membership or drop an
 * entry. Playback news arrives through three broadcast receivers, registered in
 * onAttachedToRecyclerView and unregistered in onDetachedFromRecyclerView. Each receiver updates
 * the shared fields currentAudioId, currentState and currentId, then redraws every row. Each bind
 * first reloads those three fields from the PageFragment and then paints the row, so what a row
 * shows follows the fragment's values at bind time. A row tap, when online, starts
 * AudioPlayerService, saves the item as JSON under "currentAudio", broadcasts SENDAUDIO (which
 * this adapter also receives) and records the id in the "recents" list.
 */
package com.jaltalix.mumineendownloads.Adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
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
import com.jaltalix.mumineendownloads.DB.HistoryDB;
import com.jaltalix.mumineendownloads.DB.PlayListDB;
import com.jaltalix.mumineendownloads.Fragment.PageFragment;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.Service.AudioPlayerService;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

    /**
     * The five STATE_* values are the ones read from the "STATE" and "currentState" broadcast
     * extras; updateStates accepts only these.
     */
    public static final int STATE_NULL = -1;
    private static final String TAG = "Adapter";
    public static final String SENDAUDIO = "sendAudioItem";
    public static final int STATE_PREPARED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_BUFFERING = 3;
    /**
     * Static, so it is shared by every instance; each bind overwrites it with the view id of that
     * row's menu button.
     */
    private static int moreButton;
    private PageFragment mFragment;
    private ArrayList<AudioItem> mDataset;
    private Context mContext;
    private Context mMainContext;
    private AudioItem tempAudio;
    /**
     * Holds one of the STATE_* values and applies only to the row whose id equals currentId.
     */
    public int currentState = STATE_NULL;
    /**
     * The temp id (getTempid) of the playing item, or -1 when nothing is playing.
     */
    private int currentAudioId = -1;
    private MainActivity mainActivity;
    private boolean stateBroadcast;
    private boolean receivedItemId;
    /**
     * The item's own id (getId), which updateItem and the row click compare against each row.
     */
    private int currentId;
    private boolean updateAudioReg;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private PageFragment mAudioPlayListFragment;
    private PlayListDB playListDB;
    /**
     * Fires on SENDAUDIO, including this adapter's own broadcast from sendPlayBroadCast;
     * "AudioItemId" carries the temp id and "AudioItem" the item id.
     */
    public BroadcastReceiver receiveAudioId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int audioId = intent.getExtras().getInt("AudioItemId");
            onReceiveAudioId(audioId, intent.getExtras().getInt("AudioItem"));
            notifyDataSetChanged();
        }
    };

    /**
     * Fires on "mumineendownloads.updateAudio" and takes all three playback fields from the
     * extras.
     */
    public BroadcastReceiver updateAudioId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int audioId = intent.getExtras().getInt("currentAudioId");
            int audio = intent.getExtras().getInt("currentAudio");
            int ctState = intent.getExtras().getInt("currentState");
            currentAudioId = audioId;
            currentState = ctState;
            currentId = audio;
            // With an id of -1 the fields are still stored, but no row is redrawn.
            if (currentAudioId != -1) {
                // onReceiveAudioId resets the state, so the received one is applied after it
                onReceiveAudioId(audioId, audio);
                updateStates(ctState);
                notifyDataSetChanged();
            }
        }
    };

    /**
     * The item id goes into "recents" only when the "auto_play_history" preference is on
     * (default false). The state drops to STATE_NULL until the next "playBackStates" broadcast.
     * This relies on sharedPreferences, which is set in onAttachedToRecyclerView; the receivers are
     * registered only there, so it is never null when they fire.
     */
    private void onReceiveAudioId(int audioId, int id) {
        if (sharedPreferences.getBoolean("auto_play_history", false)) {
            addToRecent(id);
        }
        currentAudioId = audioId;
        currentState = STATE_NULL;
    }

    /**
     * Applies the "STATE" extra of a "playBackStates" broadcast to every row by redrawing them
     * all.
     */
    private BroadcastReceiver stateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getExtras().getInt("STATE");
            updateStates(state);
            notifyDataSetChanged();
        }
    };
    /**
     * One Intent is reused for every play; putExtra replaces the same two keys each time.
     */
    private Intent sendAudioItemBroadCast = new Intent(SENDAUDIO);

    /**
     * The list is kept by reference, so removeItem, addItem and deteleAll change the caller's
     * list, until setFilter swaps in a copy; no receiver is registered until the adapter is
     * attached.
     */
    public HistoryAdapter(Context context, ArrayList<AudioItem> audioItems, PageFragment pageFragment) {
        mContext = context;
        mDataset = audioItems;
        mFragment = pageFragment;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Loaded before any registration, because the receivers read it through onReceiveAudioId.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Each flag keeps its receiver from being registered twice when attach runs again without
        // a detach in between.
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
        // Only receivers marked as registered are unregistered, because unregisterReceiver throws
        // for a receiver that is not registered.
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
        // Create a new View
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // A newly created view reads the fragment's current playback id and state.
        currentAudioId = mFragment.getCurrentId();
        currentState = mFragment.getCurrentStatus();
        return viewHolder;
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    /**
     * initViews must run before updateItem. It reloads currentId and currentState from the
     * fragment, and updateItem compares against them. playListDB is created here, so the popup menu
     * is usable only after at least one bind.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A new PlayListDB is made on each bind, and showPop uses whichever one was made last.
        playListDB = new PlayListDB(mContext);
        AudioItem audioItem = mDataset.get(position);
        initViews(audioItem, holder, position);
        updateItem(holder, audioItem.getId());
        initialItemId(holder);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public int getItemCount() {
        // Returns 0 when mDataset is null instead of failing.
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
        // The cast requires this drawable to be an AnimationDrawable, and it is loaded afresh for
        // each bind.
        AnimationDrawable animation = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.ic_equalizer_white_36dp);
        // Matches on the item id, not the temp id. Example: currentId 12 with STATE_PLAYING gives
        // row 12 the amber animated icon, and all other rows get the play arrow.
        if (currentId == audioItem) {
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
                case STATE_BUFFERING:
                    // While buffering, the icon is hidden and the loading view shown in its place.
                    holder.imageView.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;
                // A state outside the five constants is drawn the same as STATE_NULL.
                default:
                    holder.imageView.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                    holder.loading.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
                    break;
            }
        } else {
            // All four properties are reset, because a recycled holder may still carry another
            // row's playing look.
            holder.imageView.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            holder.loading.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setColorFilter(mContext.getResources().getColor(R.color.md_blue_grey_700));
        }

    }

    private void initViews(final AudioItem audioItem, final ViewHolder holder, final int postition) {
        // These reloads overwrite whatever the receivers stored, so the fragment's values decide
        // how this row is drawn.
        currentState = mFragment.getCurrentStatus();
        currentAudioId = mFragment.getCurrentId();
        currentId = mFragment.getCurrentAudio();

        // The size is shown as stored, with "MB" added, followed by the album.
        holder.detail.setText(audioItem.getSize() + "MB" + " | " + audioItem.getAlbum());
        holder.textView.setText(audioItem.getTitle());

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the tap does nothing and shows no message.
                CheckNetwork checkNetwork = new CheckNetwork(mContext);
                boolean connected = checkNetwork.isConnectingToInternet();
                if (connected) {
                    // Tapping the item that is already current opens the sliding panel instead of
                    // restarting playback.
                    if (currentId != audioItem.getId()) {
                        sendPlayBroadCast(audioItem);
                        addToRecent(audioItem.getId());
                    } else {
                        MainActivity.expandSlidingPanel();
                    }
                }
            }
        });

        holder.imageButton.setTag(getItemViewType(postition));
        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the row's position now, as earlier removals move the rows below them
                showPop(view, audioItem, holder.getAdapterPosition(), view.getContext());
            }
        });
    }

    private void showPop(final View v, final AudioItem audio, final int position, Context context) {
        // The Runnable is run at once on the calling thread, not posted.
        new Runnable() {
            @Override
            public void run() {
                Context wrapper = new ContextThemeWrapper(mContext, R.style.PopMenu);
                final PopupMenu menu = new PopupMenu(wrapper, v);
                menu.inflate(R.menu.history_menu);
                // The label changes to "Remove from Playlist" when the item is already in the
                // playlist; the click handler checks membership again because it may change while
                // the menu is open.
                if (playListDB.checkIfCurrentAudioIdExistingPlaylist(audio.getId())) {
                    menu.getMenu().findItem(R.id.add_to_play).setTitle("Remove from Playlist");
                }

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.add_to_play:
                                if (playListDB.checkIfCurrentAudioIdExistingPlaylist(audio.getId())) {
                                    removeFromPlay(audio);
                                    Toast.makeText(mContext, "Removed from Playlist", Toast.LENGTH_SHORT).show();
                                    notifyDataSetChanged();
                                } else {
                                    addToPlay(audio);
                                    Toast.makeText(mContext, "Added to Playlist", Toast.LENGTH_SHORT).show();
                                    notifyDataSetChanged();
                                }
                                break;
                            // If getAdapterPosition gave a position outside the list, removeItem
                            // returns null without removing a row, but the HistoryDB delete still
                            // runs.
                            case R.id.remove_history:
                                deleteFromHistory(position,audio);

                                HistoryDB historyDB = new HistoryDB(mContext);
                                historyDB.Delete(audio);
                                break;
                        }
                        return true;
                    }
                });
                menu.show();
            }
        }.run();
    }

    private void removeFromPlay(AudioItem audio) {
        // A local PlayListDB is made here, separate from the field that onBindViewHolder sets.
        PlayListDB playListDB = new PlayListDB(mContext);
        playListDB.Delete(audio);
        notifyDataSetChanged();
    }

    private void addToPlay(AudioItem audioItem) {
        PlayListDB playListDB = new PlayListDB(mContext);
        playListDB.Add(audioItem);
    }

    private void deleteFromHistory(int position,AudioItem audio) {
      removeItem(position);
        HistoryDB historyDB = new HistoryDB(mContext);
        historyDB.Delete(audio);
    }

    /**
     * Saves the whole item as JSON under "currentAudio" in the default preferences.
     */
    private void saveToPref(AudioItem audioItem) {
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String json = gson.toJson(audioItem);
        sharedPreferences.edit().putString("currentAudio", json).apply();
    }

    /**
     * Both ids are sent as strings; a temp id of 5 becomes "5" under "AudioItemId1".
     */
    public void sendToService(AudioItem audioItem) {
        Intent serviceIntent = new Intent(mContext, AudioPlayerService.class);
        serviceIntent.putExtra("AudioItemId1", "" + audioItem.getTempid());
        serviceIntent.putExtra("AudioItem1", "" + audioItem.getId());
        mContext.startService(serviceIntent);
    }

    /**
     * Starts the service, saves the item, then broadcasts; the fields are set before the
     * broadcast, and the adapter's own receiveAudioId then resets the state to STATE_NULL.
     */
    private void sendPlayBroadCast(AudioItem audioItem) {
        sendToService(audioItem);
        saveToPref(audioItem);
        sendAudioItemBroadCast.putExtra("AudioItemId", audioItem.getTempid());
        sendAudioItemBroadCast.putExtra("AudioItem", audioItem.getId());
        currentAudioId = audioItem.getTempid();
        currentId = audioItem.getId();
        mContext.sendBroadcast(sendAudioItemBroadCast);

    }

    /**
     * Copies the given items into a new list, which detaches the adapter from the list passed to
     * the constructor.
     */
    public void setFilter(ArrayList<AudioItem> audioItems) {
        mDataset = new ArrayList<>();
        mDataset.addAll(audioItems);
        notifyDataSetChanged();
    }

    // Remove the RecyclerView item at the given position

    public AudioItem removeItem(int position) {
        // Returns null when the position is invalid; notifyItemRemoved runs only after a
        // successful remove.
        AudioItem audioItem = null;
        try {
            audioItem = mDataset.remove(position);
            notifyItemRemoved(position);
        } catch (IllegalStateException | IndexOutOfBoundsException e) {

        }
        return audioItem;
    }

    /**
     * The position must be between 0 and the list size, or ArrayList.add throws.
     */
    public void addItem(int position, AudioItem tempAudio) {
        mDataset.add(position, tempAudio);
        notifyItemInserted(position);
    }

    /**
     * A value outside the five constants leaves currentState unchanged.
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

    /**
     * Reads the JSON int list under "recents", appends the id only if absent, and writes the list
     * back. Example: "[3,7]" with id 9 becomes "[3,7,9]", while id 7 leaves it as it is.
     */
    private void addToRecent(int id) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("recents", null);
        Type type = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        ArrayList<Integer> arrayList;
        if (json != null) {
            arrayList = gson.fromJson(json, type);
        } else {
            arrayList = new ArrayList<Integer>();
        }

        if (arrayList != null) {
            if (!arrayList.contains(id)) {
                arrayList.add(id);
            }
        }
        editor = sharedPreferences.edit();
        json = gson.toJson(arrayList);
        editor.putString("recents", json);
        editor.apply();
    }

    /**
     * Empties the list and deletes every row from HistoryDB; when the list is already empty the
     * loop body never runs, so no redraw is requested.
     */
    public void deteleAll() {
        HistoryDB historyDB = new HistoryDB(mContext);
        for (int i = 0; i < mDataset.size(); i++) {
            mDataset.clear();
            notifyDataSetChanged();
        }
        historyDB.DeleteAll();
    }
}
