/*
 * Caches the views of one playlist row from R.layout.list_item so that PlayListAdapter can set
 * them without a lookup on each bind.
 */
package com.jaltalix.mumineendownloads.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalix.mumineendownloads.R;
import com.rey.material.widget.ProgressView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public TextView textView;
    public TextView detail;
    public ImageView imageView;
    public ImageButton imageButton;
    public RelativeLayout relativeLayout;
    public ProgressView loading;
    public TextView pdfTitle;
    public RelativeLayout pdfItemHolder;
    public ImageButton offlined;

    public ViewHolder(View v) {
        super(v);
        textView = (TextView) v.findViewById(R.id.textid);
        detail = (TextView) v.findViewById(R.id.details);
        imageView = (ImageView) v.findViewById(R.id.playImage);
        relativeLayout = (RelativeLayout) v.findViewById(R.id.imageBack);
        imageButton = (ImageButton) v.findViewById(R.id.more);
        // A ProgressView spinner, shown in place of the icon while the item buffers.
        loading = (ProgressView) v.findViewById(R.id.progress);
        pdfTitle = (TextView) v.findViewById(R.id.pdf_title);
        // Uses the same view id as relativeLayout, so both fields refer to one view.
        pdfItemHolder = (RelativeLayout) v.findViewById(R.id.imageBack);
        offlined = (ImageButton) v.findViewById(R.id.offlined);

    }
}
