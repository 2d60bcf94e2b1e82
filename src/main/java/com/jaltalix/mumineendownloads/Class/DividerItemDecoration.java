package com.jaltalix.mumineendownloads.Class;

import android.content.Context;

/**
 * The list divider, drawn by the recyclerview library's own decoration.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
