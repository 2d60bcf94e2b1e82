/*
 * Wraps the main activity for the run. It finds each page fragment's RecyclerView, reads rows
 * through their text views, taps rows and their overflow buttons, picks popup and action bar
 * items, and selects album tabs. Every call that changes the UI ends with host.run() so queued
 * work completes before the caller reads the screen. main() reads host.activity on each call, so
 * it follows whichever activity the host holds at that moment.
 */
package com.jaltalix.mumineendownloads;

import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does on the main screen: reads the rows of a page, taps rows, their menus, the albums
 * and the action bar.
 */
public class User {

    private final AndroidHost host;

    public User(AndroidHost host) {
        this.host = host;
    }

    /**
     * The cast fails if the current activity is not an AppCompatActivity.
     */
    public AppCompatActivity main() {
        return (AppCompatActivity) host.activity;
    }

    /** The list of page 1 (audio) or page 2 (pdfs). */
    public RecyclerView list(int page) {
        // Matches a fragment by its "section_number" argument, skipping fragments without a view.
        for (Fragment fragment : main().getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getArguments().getInt("section_number") == page && fragment.getView() != null) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
                // The list is measured and laid out at a fixed 1080 by 1920 px. Its children are
                // then the rows that fit, and only those are visible to rows(), row() and tap().
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Each shown row as "title | detail". */
    public List<String> rows(int page) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(page);
        // A list that is not VISIBLE yields an empty row list.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each side takes the first non-empty text among its ids, since audio and pdf rows
                // use different views. An example is "Ya hussain | " followed by the detail text.
                rows.add(text(list.getChildAt(i), R.id.list_item_text, R.id.textid, R.id.pdf_title)
                        + " | " + text(list.getChildAt(i), R.id.list_item_text_detail, R.id.details));
            }
        }
        return rows;
    }

    public View row(int page, String title) {
        RecyclerView list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Requires an exact title match and returns the first such laid-out row; the error
            // lists the rows that were present.
            if (text(list.getChildAt(i), R.id.list_item_text, R.id.textid, R.id.pdf_title).equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(page));
    }

    public void tap(int page, String title) {
        View row = row(page, title);
        View target = row.findViewById(R.id.imageBack);
        (target.hasOnClickListeners() ? target : row.findViewById(R.id.list_item_view)).performClick();
        host.run();
    }

    public PopupMenu rowMenu(int page, String title) {
        row(page, title).findViewById(R.id.more).performClick();
        // The click shows the row's popup, which Robolectric records as the latest popup menu.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    public void choose(PopupMenu menu, int item) {
        // Calls the menu's listener directly with the item, so the item is chosen even if it is
        // not shown.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        host.run();
    }

    public void album(String name) {
        TabLayout albums = (TabLayout) main().findViewById(R.id.albums);
        for (int i = 0; i < albums.getTabCount(); i++) {
            // Every tab whose text matches is selected. With no match, nothing changes except that
            // host.run() still executes.
            if (albums.getTabAt(i).getText().toString().equals(name)) {
                albums.getTabAt(i).select();
            }
        }
        host.run();
    }

    /** The action bar's item as shown now. */
    public MenuItem action(int id) {
        // Reads the options menu Robolectric recorded for the activity.
        return shadowOf(main()).getOptionsMenu().findItem(id);
    }

    public void chooseAction(int id) {
        shadowOf(main()).clickMenuItem(id);
        host.run();
    }

    /**
     * Ids missing from the row or with empty text are skipped; "" is returned when none has text.
     * Each found view is assumed to be a TextView.
     */
    private static String text(View row, int... ids) {
        for (int id : ids) {
            View view = row.findViewById(id);
            if (view != null && ((TextView) view).getText().length() > 0) {
                return ((TextView) view).getText().toString();
            }
        }
        return "";
    }
}
