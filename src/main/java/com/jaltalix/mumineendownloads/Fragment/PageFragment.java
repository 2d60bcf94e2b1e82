package com.jaltalix.mumineendownloads.Fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaltalix.mumineendownloads.Activity.MainActivity;
import com.jaltalix.mumineendownloads.Adapter.AudioItemAdapter;
import com.jaltalix.mumineendownloads.Adapter.DownloadAdapter;
import com.jaltalix.mumineendownloads.Adapter.HistoryAdapter;
import com.jaltalix.mumineendownloads.Adapter.PDFAdapter;
import com.jaltalix.mumineendownloads.Adapter.PlayListAdapter;
import com.jaltalix.mumineendownloads.Class.DividerItemDecoration;
import com.jaltalix.mumineendownloads.Class.ToastIt;
import com.jaltalix.mumineendownloads.DB.AudioDB;
import com.jaltalix.mumineendownloads.DB.DownloadDB;
import com.jaltalix.mumineendownloads.DB.HistoryDB;
import com.jaltalix.mumineendownloads.DB.PDFDB;
import com.jaltalix.mumineendownloads.DB.PlayListDB;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.Model.PDFItem;
import com.jaltalix.mumineendownloads.R;
import com.jaltalix.mumineendownloads.Service.AudioPlayerService;

import java.util.ArrayList;

/**
 * This page is the fragment which first displays the main list of categories(audio categories via Albums) at main activity
 * It dynamically changes the content as the user selects any category(Album) at bottom navigation.
 * Depending upon the nature of the content it fills the data into the content recyclerview at the main activity screens to show the data.
 */
public class PageFragment extends Fragment implements SearchView.OnQueryTextListener{
    // STATES
    public static final int STATE_NULL=-1,STATE_PREPARED = 0, STATE_PLAYING = 1 , STATE_PAUSE = 2,STATE_BUFFERING = 3;

    //ALbum nbame
    private String album="Marasiya";

    /**
     * Here the content of the listview is declared, it can either be viewgroup of an audio item or of a pdf item
     */
    private AudioItemAdapter mAdapter;
    private PDFAdapter mPdfAdpater;
    private PlayListAdapter mPlaylistAdapter;
    private HistoryAdapter mHistoryAdapter;
    private DownloadAdapter mDownloadAdapter;

    private boolean albumIntentReg,receiveAudioIdBroadcast,stateBroadCastRegistered,receiveDownloadIDReg;

    private CardView playback_error;

    private Context context;

    // Sort choices for the main albums and the playlist
    int cat_main;
    private int sort_playlist;

    // UI elements
    private RecyclerView mRecyclerView;
    private RelativeLayout placeHolder;
    private TextView noitem;
    private ImageView img;
    // Integer containing the context of the category mode : Mumineen DB mode (1) or endless pdf mode other than mumineen (2)
    private int currentContext;
    private RecyclerView.LayoutManager mLayoutManager;

    // Sharedpreferences objects for storing id's and states of the audioplayer service
    public int currentAudioId,currentState,currentId;
    private SharedPreferences sharedPreferences;

    // Service bind boolean
    private boolean mBound;

    //Defining fragment argument setId
    private static final String ARG_SECTION_NUMBER = "section_number";

    //This variable is to store an unique id for the download update broadcast receiver
    private long currentDownloadID;

    //main arraylists having class objects of audio and pdf items
    private ArrayList<AudioItem> audioLists;
    private ArrayList<PDFItem> pdfItems;

    ArrayList<AudioItem> currentSequence;

    //Log tag
    private static final String TAG = "Mumineen Downloads";

    //AudioService object
    private AudioPlayerService mService;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PageFragment newInstance(int sectionNumber) {
        // The section number is kept in the arguments, so it is still available when the fragment
        // is recreated. onViewCreated reads it back.
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    //This receiver stores the current audio id and playback state in the sharedpreferences
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the current values of the fields, which receiveAudioId and
            // receiveStateBroadcast update.
            sharedPreferences.edit().putInt("currentId", currentAudioId).apply();
            sharedPreferences.edit().putInt("currentState", currentState).apply();
        }
    };

    /**
     * This broadcast is to receive background album changes
     */
    BroadcastReceiver albumIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras() is expected to be non-null for this action. A missing "album" extra is
            // ignored.
            String albumName = intent.getExtras().getString("album");
            if(albumName!= null)
                updateAlbum(albumName);
        }
    };

    /**
     *
     * This method replaces the update the main category and adapter as soon as the category in bottom navigation is changed.
     */
    private void updateAlbum(final String title) {
            // Only the album field changes and the existing mAdapter is refreshed; nothing is
            // reloaded from the databases. The catch covers the case where mAdapter has not been
            // created yet, because no default album has been loaded.
            album = title;
            try {
                mAdapter.notifyDataSetChanged();
            }
            catch (NullPointerException e) {}
    }

    //Default callback when the view of this fragment is created, intiializes the views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reading the stored sort choice used to display items in the recycler view
        cat_main = sharedPreferences.getInt("sort_main", 0);
        sort_playlist = sharedPreferences.getInt("sort_playlist", 0);

        // Referencing the recyclerview display screen as fragment_main
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Finding the recyclerview/listview
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Playback error card view ui which stays on top of the recyclerview
        playback_error = (CardView) rootView.findViewById(R.id.playback_error);
        //placeholder to show "NO ITEMS" card view
        placeHolder = (RelativeLayout) rootView.findViewById(R.id.empty);
        noitem = (TextView)rootView.findViewById(R.id.noitemsfound);
        img = (ImageView)rootView.findViewById(R.id.img);
        return rootView;
    }

    /**
     *
     * Once the view is layed out, the options menu is enabled and the list for this section is loaded
     *
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //setting options menu in action bar
        setHasOptionsMenu(true);

        // This local variable shadows the context field. It stays 0 for a section other than 1 or
        // 2, and initViews then loads nothing.
        int context = 0;
        // Getting tabhost number from bundle argument : tab 1 - Marasiya categoires (1) , tab 2 : Mumineen downloads(2)
        int section = getArguments().getInt(ARG_SECTION_NUMBER);
        //Setting sharedpreferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Section 1 loads albums through caseOne, and section 2 loads PDF categories through
        // caseTwo.
        switch (section) {
            case 1: {
                context = 1;
                break;
            }
            case 2: {
                context = 2;
                break;
            }
            default: {
                break;
            }
        }
        //Initializing elements
        initViews(album, context);
    }

    /**
     *
     * This callback is to track the option menu item selected at the action bar and then to perform UI operation for that respective menu item
     */

   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The album names here must match those in caseOne and onCreateOptionsMenu exactly. Any
        // other name falls to the default branch.
        switch (album) {
            case "Playlist": {
                int id = item.getItemId();
                if(id == R.id.action_clear_playlist) {
                    mPlaylistAdapter.removeAll();
                    // the adapter may show a copy of audioLists (after a search, or once the search
                    // view restored its text), so empty both
                    audioLists.clear();
                    checkIfNull(audioLists,"Audio in Playlist");
                }
                if(id == R.id.action_sort) {
                        openDialogPlaylist();
                }
                break;
            }
            case "Saved": {
                int id = item.getItemId();
                // When the Saved list is empty, the "No audio files found" toast appears for
                // whichever menu item was chosen.
                if(mDownloadAdapter.getItemCount() != 0) {
                    if(id == R.id.add_all_to_play) {
                        mDownloadAdapter.addToPlayAll();
                        ToastIt.MakeToast("Added all to playlist",getActivity());
                    }
                }
                else {
                    ToastIt.MakeToast("No audio files found",getActivity());
                }
                break;
            }
            case "Recently Played": {
                int id = item.getItemId();
                if(id == R.id.deleteAll) {
                    int count = mHistoryAdapter.getItemCount();
                    mHistoryAdapter.deteleAll();
                    audioLists.clear();
                    if(count != 0) {
                        ToastIt.MakeToast("Deleted all from history",getActivity());
                    }
                    else {
                        ToastIt.MakeToast("Nothing to delete",getActivity());
                    }
                    checkIfNull(audioLists,"Recent Audio");
                }
                break;
            }
            default: {
                int id = item.getItemId();
               if(id == R.id.action_sort) {
                   openDialog();
               }
               if(id == R.id.action_quran) {
                   ToastIt.MakeToast("Will be Available in next release",context);
               }
                break;
            }
        }
        // The super result is returned, so the activity also receives the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     *
     * This method opens dialog to show the sorting options for the main albums
     */
    private void openDialog() {

            // The stored "sort_main" index (0 to 3) is used directly as the checked position. A
            // stored value outside the four choices would leave no item checked.
            int currentSorting = sharedPreferences.getInt("sort_main", 0);

            //defining dialog builder
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle("Sort by");

            //defining choices
            CharSequence[] choice = { "Sort by Title Asc", "Sort by Title Desc", "Sort by Size Asc", "Sort by Size Desc"};
            builder1.setSingleChoiceItems(choice, currentSorting, new DialogInterface.OnClickListener() {
                //defining click event on choice
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each choice sets cat_main before calling caseOne, because the default branch
                    // of caseOne passes cat_main to AudioDB.RetrieveItems. The choice is saved
                    // under "sort_main" last, and onCreateView reads it back on the next view
                    // creation.
                    switch (which) {
                        case 0: {
                            ToastIt.MakeToast("Sorted by Title Ascending",context);
                            cat_main = 0;
                            caseOne(album);
                            MainActivity.updatePageAdapter();
                            dialog.dismiss();
                            sharedPreferences.edit().putInt("sort_main",0).apply();
                            break;
                        }
                        case 1: {
                            cat_main = 1;
                            caseOne(album);
                            dialog.dismiss();
                            MainActivity.updatePageAdapter();
                            ToastIt.MakeToast("Sorted by Title Descending",context);
                            sharedPreferences.edit().putInt("sort_main",1).apply();
                            break;
                        }
                        case 2: {
                            cat_main = 2;
                            caseOne(album);
                            dialog.dismiss();
                            MainActivity.updatePageAdapter();
                            ToastIt.MakeToast("Sorted by Size Ascending",context);
                            sharedPreferences.edit().putInt("sort_main",2).apply();
                            break;
                        }
                        case 3: {
                            cat_main = 3;
                            caseOne(album);
                            dialog.dismiss();
                            MainActivity.updatePageAdapter();
                            ToastIt.MakeToast("Sorted by Size Descending",context);
                            sharedPreferences.edit().putInt("sort_main",3).apply();
                            break;
                        }
                    }
                }

            });
            AlertDialog alertDialog = builder1.create();
            alertDialog.show();
    }

    /**
     *
     * This method opens dialog to show the sorting options for the playlist page
     */
    private void openDialogPlaylist() {

        // Playlist sorting keeps its own preference key with six choices (0 to 5). The stored
        // index preselects the radio item, so it must stay within the choice array.
        int currentSorting = sharedPreferences.getInt("sort_playlist", 0);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle("Sort by");

        CharSequence[] choice = { "Sort by Title Asc", "Sort by Title Desc", "Sort by Size Asc", "Sort by Size Desc","Sort by Album Asc","Sort by Album Desc"};
        builder1.setSingleChoiceItems(choice, currentSorting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onCreateView reads sort_playlist from "sort_playlist"; caseOne passes it to
                // PlayListDB.RetrieveItems for the Playlist album, so it must be set before caseOne
                // runs.
                switch (which) {
                    case 0: {
                        ToastIt.MakeToast("Sorted by Title Ascending",context);
                        sort_playlist = 0;
                        caseOne(album);
                        MainActivity.updatePageAdapter();
                        dialog.dismiss();
                        sharedPreferences.edit().putInt("sort_playlist",0).apply();
                        break;
                    }
                    case 1: {
                        sort_playlist = 1;
                        caseOne(album);
                        dialog.dismiss();
                        MainActivity.updatePageAdapter();
                        ToastIt.MakeToast("Sorted by Title Descending",context);
                        sharedPreferences.edit().putInt("sort_playlist",1).apply();
                        break;
                    }
                    case 2: {
                        sort_playlist = 2;
                        caseOne(album);
                        dialog.dismiss();
                        MainActivity.updatePageAdapter();
                        ToastIt.MakeToast("Sorted by Size Ascending",context);
                        sharedPreferences.edit().putInt("sort_playlist",2).apply();
                        break;
                    }
                    case 3: {
                        sort_playlist = 3;
                        caseOne(album);
                        dialog.dismiss();
                        MainActivity.updatePageAdapter();
                        ToastIt.MakeToast("Sorted by Size Descending",context);
                        sharedPreferences.edit().putInt("sort_playlist",3).apply();
                        break;
                    }
                    case 4: {
                        sort_playlist = 4;
                        caseOne(album);
                        dialog.dismiss();
                        MainActivity.updatePageAdapter();
                        ToastIt.MakeToast("Sorted by Album Ascending",context);
                        sharedPreferences.edit().putInt("sort_playlist",4).apply();
                        break;
                    }
                    case 5: {
                        sort_playlist = 5;
                        caseOne(album);
                        dialog.dismiss();
                        MainActivity.updatePageAdapter();
                        ToastIt.MakeToast("Sorted by Album Descending",context);
                        sharedPreferences.edit().putInt("sort_playlist",5).apply();
                        break;
                    }
                }

            }

        });
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     *
     * This callback checks and applys the views that should be visible at the main menu item in the action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu resource depends on the album. Every branch wires the search view to this
        // fragment's query listener.
        switch (album) {
            case "Playlist": {
                inflater.inflate(R.menu.playlist_menu_toolbar, menu);
                final MenuItem item = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                searchView.setOnQueryTextListener(this);
                // Adding close listener for search, once it is closed it will clear all the queries/filters in the search view.
                MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                    // Called when SearchView is collapsing
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the search view shows the full list again, through the
                        // adapter of this page and album.
                        onQueryTextChange("");
                        return true;
                    }

                    // Called when SearchView is expanding
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
                break;
            }
            case "Saved": {
                inflater.inflate(R.menu.saved, menu);
                final MenuItem item = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                searchView.setOnQueryTextListener(this);
                // Adding close listener for search, once it is closed it will clear all the queries/filters in the search view.
                MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                    // Called when SearchView is collapsing
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        onQueryTextChange("");
                        return true;
                    }

                    // Called when SearchView is expanding
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
                break;
            }
            case "Recently Played": {
                inflater.inflate(R.menu.recetly, menu);
                final MenuItem item = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                searchView.setOnQueryTextListener(this);
                // Adding close listener for search, once it is closed it will clear all the queries/filters in the search view.
                MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                    // Called when SearchView is collapsing
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        onQueryTextChange("");
                        return true;
                    }

                    // Called when SearchView is expanding
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
                break;
            }
            default: {
                inflater.inflate(R.menu.menu_main, menu);
                final MenuItem item = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                searchView.setOnQueryTextListener(this);
                // Adding close listener for search, once it is closed it will clear all the queries/filters in the search view.
                MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                    // Called when SearchView is collapsing
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        onQueryTextChange("");
                        return true;
                    }

                    // Called when SearchView is expanding
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
                // The Quran action is shown only for the "Quran (Sipaara)" album.
                if(!album.equals("Quran (Sipaara)")) {
                    MenuItem menuItem = menu.findItem(R.id.action_quran);
                    menuItem.setVisible(false);
                }
                break;
            }
        }
    }

    //Default callback of the searhview
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens on every text change.
        return false;
    }

    //This call back allows us to perform operation whenever the text in the search input is changed, Here we redefine the internal arraylist of audio or pdf items as per the input.
    @Override
    public boolean onQueryTextChange(String newText) {
        // The below array lists are declared to show the items in the placelist and their filter operation
        if (currentContext == 1 && !album.equals("Other") && !album.equals("Daily pdfs")) {
            // Mode 1 filters audioLists and hands the result to the adapter that matches the album
            // name. The pdf albums and any other mode filter pdfItems.
            final ArrayList<AudioItem> filteredModelList = filter(audioLists, newText);
            switch (album) {
                case "Playlist": {
                    mPlaylistAdapter.setFilter(filteredModelList);
                    break;
                }
                case "Saved": {
                    mDownloadAdapter.setFilter(filteredModelList);
                    break;
                }
                case "Recently Played": {
                    mHistoryAdapter.setFilter(filteredModelList);
                    break;
                }
                default: {
                    mAdapter.setFilter(filteredModelList);
                    break;
                }
            }
        }
        else {
            ArrayList<PDFItem> filteredModelList = filterPDF(pdfItems, newText);
            mPdfAdpater.setFilter(filteredModelList);
        }
        return true;
    }

    //This is the main filter operation applied to filter out the items by the string constant
    private ArrayList<AudioItem> filter(ArrayList<AudioItem> models, String query) {
        // The match is a case-insensitive substring test on the title. An empty query matches
        // every item, because contains("") is true. Input order is kept, and a null title would
        // throw.
        query = query.toLowerCase();
        final ArrayList<AudioItem> filteredModelList = new ArrayList<>();

        for (AudioItem model : models) {
            final String text = model.getTitle().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    //It performs same operation the pdf arraylist
    private ArrayList<PDFItem> filterPDF(ArrayList<PDFItem> models, String query) {
        query = query.toLowerCase();
        final ArrayList<PDFItem> filteredModelList = new ArrayList<>();

        for (PDFItem model : models) {
            final String text = model.getTitle().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Initializes the albums for the main tab layout screens when they are first loaded
     */
    private void initViews(final String album, final int context) {
        // Stored so that onQueryTextChange can choose between audio and PDF filtering.
        currentContext = context;
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        // Set LayoutManager on Recycler View
        mRecyclerView.setLayoutManager(mLayoutManager);
        //loads the lists for the selected mode and puts them into the adapters for the recyclerview display
        switch(context) {
            case 1 : {
                caseOne(album);
                break;
            }
            case 2 : {
                caseTwo(album);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     *
     * This method is called when any audio category is selected from the main category screen, it selects appropiate fields from the DB and parse the data into the arraylists to be shown in recyclerview
     */
    private void caseOne(final String album) {
        // Getting database objects, the retrieved lists are put in adapters for the recyclerview/listview
        AudioDB db = new AudioDB(getActivity());
        // All four databases are opened on every call, whichever branch runs.
        PlayListDB dbPlaylist = new PlayListDB(getActivity());
        HistoryDB dbHistory = new HistoryDB(getActivity());
        DownloadDB dbDown = new DownloadDB(getActivity());

        switch (album) {
            case "Playlist": {
                // Each audio branch replaces both audioLists and its adapter. Search filters and
                // the menu actions then work on the newly loaded list.
                audioLists = dbPlaylist.RetrieveItems(sort_playlist);
                mPlaylistAdapter = new PlayListAdapter(getActivity().getApplicationContext(), audioLists, this);
                mRecyclerView.setAdapter(mPlaylistAdapter);
                checkIfNull(audioLists,"Audio in Playlist");
                // Persists the shown audio order as JSON under "currentSequence". The PDF branches
                // do not call this, so the last audio sequence stays stored while a PDF list is
                // shown.
                saveCurrentSequence(audioLists);
                break;
            }
            case "Recently Played": {
                audioLists = dbHistory.RetrieveItems();
                mHistoryAdapter = new HistoryAdapter(getActivity().getApplicationContext(), audioLists, this);
                mRecyclerView.setAdapter(mHistoryAdapter);
                checkIfNull(audioLists,"Recent Audio");
                saveCurrentSequence(audioLists);
                break;
            }
            case "Saved": {
                audioLists = dbDown.RetrieveItems();
                mDownloadAdapter = new DownloadAdapter(getActivity().getApplicationContext(),audioLists,this);
                mRecyclerView.setAdapter(mDownloadAdapter);
                checkIfNull(audioLists,"Downloaded File");
                mDownloadAdapter.updateDownloadID(currentDownloadID);
                saveCurrentSequence(audioLists);
                break;
            }
            case "Other": {
                // The PDF branches do not call checkIfNull, so list and placeholder visibility
                // stay as the last audio load left them.
                PDFDB pdfdb = new PDFDB(context);
                pdfItems = pdfdb.RetrieveItems("Other");
                mPdfAdpater = new PDFAdapter(pdfItems,context);
                mRecyclerView.setAdapter(mPdfAdpater);
                break;
            }
            case "Daily pdfs": {
                PDFDB pdfdb = new PDFDB(context);
                pdfItems = pdfdb.RetrieveItems("Daily pdfs");
                mPdfAdpater = new PDFAdapter(pdfItems,context);
                mRecyclerView.setAdapter(mPdfAdpater);
                break;
            }
            default: {
                audioLists = db.RetrieveItems(album,cat_main);
                mAdapter = new AudioItemAdapter(getActivity().getApplicationContext(), audioLists, this);
                mRecyclerView.setAdapter(mAdapter);
                checkIfNull(audioLists,album);
                saveCurrentSequence(audioLists);
                break;
            }
        }
    }

    private void saveCurrentSequence(ArrayList<AudioItem> audioLists) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Gson gson = new Gson();
        // Gson writes the whole list. An empty list is stored as "[]".
        String json = gson.toJson(audioLists);
        sharedPreferences.edit().putString("currentSequence",json).apply();
    }

    /**
     * This method is to check if the album is empty or not, it updates the UI accordingly to show the empty placeholder.
     */
    public void checkIfNull(ArrayList<AudioItem> audioList, String album) {
        // An empty list hides the RecyclerView and shows the placeholder. Only the three labels
        // passed by caseOne set their own text; other albums keep the layout's default text. The
        // image is changed only for downloads and recent audio.
        if (audioList.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            placeHolder.setVisibility(View.VISIBLE);
            if(album.equals("Downloaded File")) {
                noitem.setText("Once you will download some audio files they will appear here.");
                img.setImageResource(R.drawable.safebox);
            }
            if(album.equals("Audio in Playlist")) {
                noitem.setText("Once you add audios in your playlist they will appear here.");
            }
            if(album.equals("Recent Audio")) {
                img.setImageResource(R.drawable.recent);
                noitem.setText("Once you will play audio files they will appear here as recently played.");
            }
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            placeHolder.setVisibility(View.GONE);
        }
    }

    /**
     * This method parses the data into the arraylist for the category of other specified pdf's according to select category
     */
    public void caseTwo(String category) {
        // The category name is used directly as the PDFDB key.
        PDFDB pdfdb = new PDFDB(getContext());
        pdfItems = pdfdb.RetrieveItems(category);
        mPdfAdpater = new PDFAdapter(pdfItems,context);
        mRecyclerView.setAdapter(mPdfAdpater);
    }

    /**
     *
     * This is broadcast receiver which listens to a broadcast intent from the updatable albums and once received
     * the internal receiver variables are set to the received variables via broadcast intent
     */
    public BroadcastReceiver receiveAudioId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getInt returns 0 when the extra is missing.
            currentAudioId = intent.getExtras().getInt("AudioItemId");
            currentId = intent.getExtras().getInt("AudioItem");
        }
    };

    //This receiver keeps listening to the the change in playback state
    public BroadcastReceiver receiveStateBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentState = intent.getExtras().getInt("STATE");
        }
    };

    // The list lets go of its adapter, which unregisters the adapter's receivers; a new view gets a
    // new adapter.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView.setAdapter(null);
    }

    //Once the fragment is destroyed the registered broadcast receivers are unregistered
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each flag guards one unregister call, because unregistering a receiver that is not
        // registered throws IllegalArgumentException. Clearing the flag lets onCreate or onResume
        // register again on this instance.
        if(receiveAudioIdBroadcast) {
            // unregister receiver
            context.unregisterReceiver(receiveAudioId);
            // set value to false
            receiveAudioIdBroadcast = false;
        }
        if(stateBroadCastRegistered) {
            // unregister receiver
            context.unregisterReceiver(receiveStateBroadcast);
            // set value to false
            stateBroadCastRegistered = false;
        }
        if(receiveDownloadIDReg) {
            context.unregisterReceiver(downloadIdReceiver);
            receiveDownloadIDReg = false;
        }
        if(updateCurrentIdReg) {
            context.unregisterReceiver(updateCurrentAudioId);
            updateCurrentIdReg = false;
        }
    }

    /**
     * This call back is to bind service
     */
    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(getActivity(),AudioPlayerService.class);
        // Binding here pairs with unbinding in onStop. mBound is set true right away, so onStop
        // unbinds even if onServiceConnected has not arrived yet.
        getActivity().bindService(intent,mConnection, Context.BIND_AUTO_CREATE);
        mBound = true;
    }

    /**
     * This call back is to un-bind service
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mBound) {
            getActivity().unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //This interface helps in accessing the AudioService object
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
            // The cast to LocalBinder holds only when the service runs in the same process and
            // returns that binder type.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // After a disconnect, onStop skips unbindService because mBound is false.
            mBound = false;
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Calling sharedpreferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The -1 defaults match STATE_NULL when nothing has been stored yet.
        currentAudioId = sharedPreferences.getInt("currentAudioId",-1);
        currentId = sharedPreferences.getInt("currentId",-1);
        currentState = sharedPreferences.getInt("currentState",-1);
        //Initializing the broadcast receivers
        if (!receiveAudioIdBroadcast) {
            // Uses the context field, which onAttach sets. onAttach runs before onCreate, so the
            // field is already set here.
            context.registerReceiver(receiveAudioId,new IntentFilter("sendAudioItem"));
            receiveAudioIdBroadcast = true;
        }
        if (!stateBroadCastRegistered) {
            context.registerReceiver(receiveStateBroadcast,new IntentFilter("playBackStates"));
            stateBroadCastRegistered = true;

        }
        if (!receiveDownloadIDReg) {
            context.registerReceiver(downloadIdReceiver,new IntentFilter("com.mumineendownloads.download"));
            receiveDownloadIDReg = true;

        }
        if(!updateCurrentIdReg) {
            context.registerReceiver(updateCurrentAudioId,new IntentFilter("sendCurrentAudioId"));
            updateCurrentIdReg = true;
        }
    }

    @Override
    public void onResume() {
        //Initializing the broadcast receivers
        if (!receiveAudioIdBroadcast) {
            context.registerReceiver(receiveAudioId,new IntentFilter("sendAudioItem"));
            receiveAudioIdBroadcast = true;
        }
        if (!stateBroadCastRegistered) {
            context.registerReceiver(receiveStateBroadcast,new IntentFilter("playBackStates"));
            stateBroadCastRegistered = true;

        }
        if (!receiveDownloadIDReg) {
            context.registerReceiver(downloadIdReceiver,new IntentFilter("com.mumineendownloads.download"));
            receiveDownloadIDReg = true;

        }
        if(!updateCurrentIdReg) {
            context.registerReceiver(updateCurrentAudioId,new IntentFilter("sendCurrentAudioId"));
            updateCurrentIdReg = true;
        }
        super.onResume();
    }

    /**
     * This brodcast listens to download events and reloads the lists when the saved category is shown.
     */
    private BroadcastReceiver downloadIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Only the saved category is reloaded
            try {

                // Reloads the list only while the Saved category is shown. Any
                // NullPointerException from views or adapters that do not exist yet is caught and
                // ignored.
                if(album.equals("Saved")) {
                        initViews(album, currentContext);
                }

            }
            catch (NullPointerException npe) {}
        }
    };

    /**
     * This method is called when this fragment is first appered on the activity
     */
    //Here we are registering the receivers, the receivrs here are responsible for updating the UI according to the change in the album at the bottom tabs.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Registered here and unregistered in onDetach, so album changes are received only while
        // the fragment is attached.
        context.registerReceiver(albumIntentReceiver,new IntentFilter("mumineendownloadsalubm"));
        albumIntentReg = true;
    }

    //This callback automatically unregisters the receiver upon closing of the activity
    @Override
    public void onDetach() {
        super.onDetach();
        if(albumIntentReg) {
            context.unregisterReceiver(albumIntentReceiver);
        }
    }

    /**
     * This method is to get the item id for the selected item
     */
    public int getCurrentId() {
        // Returns currentAudioId. Adapters that receive this fragment can read the playback values
        // through these getters.
        return currentAudioId;
    }

    /**
     * This method is to get the state for the selected items
     */
    public int getCurrentStatus() {return currentState;}

    public int getCurrentAudio() {return currentId;}

    //This broadcast is to update current audio id or album Id in case if the page changes also playback changes(it happesn after receiveraudioid boradcast is received)
    private BroadcastReceiver updateCurrentAudioId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both values fall back to 0 when the extras lack the keys.
            currentAudioId = intent.getExtras().getInt("currentAudioId");
            currentId = intent.getExtras().getInt("currentAudio");
        }
    };
    /**
     * Field initializers run before onAttach, so this flag is false before the first registration.
     */
    private boolean updateCurrentIdReg =false;
}
