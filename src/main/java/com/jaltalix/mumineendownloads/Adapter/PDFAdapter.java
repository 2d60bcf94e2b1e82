/*
 * Shows PDF items with a title, a size and an offline mark, which appears when a file exists on
 * external storage at a path built from the item's album and title. Tapping a downloaded item
 * opens it in an external viewer through ACTION_VIEW; otherwise a dialog offers to download it
 * through DownloadManager to that same path. A receiver for download-complete broadcasts redraws
 * all rows, so each bind checks again whether the file exists. currentPDF carries the tapped item
 * from the click to the dialog and the download.
 */
package com.jaltalix.mumineendownloads.Adapter;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltalix.mumineendownloads.Model.PDFItem;
import com.jaltalix.mumineendownloads.R;

import java.io.File;
import java.util.ArrayList;

public class PDFAdapter extends RecyclerView.Adapter<ViewHolder> {
    ArrayList<PDFItem> mDataSet;
    Context context;
    boolean broadcast;
    /**
     * Set on each row tap and read by getCurrentPdfUri and startDownloadPdf; null until the first
     * tap.
     */
    PDFItem currentPDF;
    private ProgressDialog mProgressDialog;

    public PDFAdapter(ArrayList<PDFItem> mDataSet, Context context) {
        this.mDataSet = mDataSet;
        this.context = context;
    }

    /**
     * Registered once per adapter, guarded by the flag, and unregistered when the list lets go of
     * the adapter.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (!broadcast) {
            context.registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            broadcast = true;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (broadcast) {
            context.unregisterReceiver(broadcastReceiver);
            broadcast = false;
        }
    }

    /**
     * Fires for any completed DownloadManager download, not only this adapter's, and redraws every
     * row so the offline marks are checked again.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyDataSetChanged();
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new View
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pdf_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PDFItem item = mDataSet.get(position);
        String title;
        // Only the shown title drops "_Daily" for the "Daily pdfs" album, so "Jan_Daily" shows as
        // "Jan"; file paths still use the raw title.
        if (item.getAlbum().equals("Daily pdfs")) {
            title = item.getTitle().replace("_Daily", "");
        } else {
            title = item.getTitle();
        }
        holder.pdfTitle.setText(title);
        // The size string is read as a whole number of KB: 2048 shows "2 MB" and 900 shows "900
        // KB". A string that is not a number makes parseInt throw.
        int pdf_size = Integer.parseInt(item.getSize());
        String pdf_sizeType = "KB";
        if (pdf_size > 1000) {
            pdf_size = pdf_size / 1024;
            pdf_sizeType = "MB";
        }
        holder.detail.setText(pdf_size + " " + pdf_sizeType);
        if (checkIfDownloadedPdf(item)) {
            holder.offlined.setImageResource(R.drawable.ic_offline_pin_black_24dp);
            holder.offlined.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space in the layout.
            holder.offlined.setVisibility(View.INVISIBLE);
        }
        holder.pdfItemHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPDF = item;
                if (!checkIfDownloadedPdf(item)) {
                    showPdfDialog();
                } else {
                    // This path must match the ones built in checkIfDownloadedPdf and
                    // getCurrentPdfUri, or a downloaded file would not be found.
                    File file = new File(Environment.getExternalStorageDirectory() + "/Mumineen Downloads/files/dirs/pdf/" +
                            item.getAlbum() + "/" + item.getTitle() + ".pdf");
                    launchOpenPDFIntent(file.getPath());
                }

            }
        });


    }


    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void setFilter(ArrayList<PDFItem> pdfItems) {
        mDataSet = new ArrayList<>();
        mDataSet.addAll(pdfItems);
        notifyDataSetChanged();
    }


    // Launch an intent to open the PDF file
    private void launchOpenPDFIntent(String destinationPath) {
        File file = new File(destinationPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for application/pdf, the user is offered the Play Store page of a viewer
            // instead.
            showDialogNoPdf();
        }
    }

    private String getCurrentPdfUri() {
        File file = new File(Environment.getExternalStorageDirectory() +
                "/Mumineen Downloads/files/dirs/pdf/" + currentPDF.getAlbum() + "/" + currentPDF.getTitle() + ".pdf");
        return file.getAbsolutePath();

    }

    private void startDownloadPdf() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMessage("Downloading pdf file");
        mProgressDialog.setCancelable(false);
        // Downloads from the item's source URL to the same local path that checkIfDownloadedPdf
        // tests.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(currentPDF.getSource()));
        File f = new File(getCurrentPdfUri());
        // the album folder must exist for the download to be written into it
        f.getParentFile().mkdirs();
        Uri u = Uri.fromFile(f);
        request.setDestinationUri(u);
        request.setTitle(currentPDF.getTitle() + "(PDF)");
        request.setDescription("Mumineen Downloads");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // A notification shows while the download runs, but the download is hidden from the system
        // Downloads list.
        request.setVisibleInDownloadsUi(false);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    private void showDialogNoPdf() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Adobe Pdf Reader found");
        builder.setMessage("You need to download pdf viewer from google play because you are playing it online");
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.pdfviewer&hl=en"));
                context.startActivity(myIntent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showPdfDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Download Pdf");
        alert.setMessage("Would you like to download pdf file. Just for first time");
        // The buttons are swapped: the positive button is "Cancel" and only closes the dialog, and
        // the negative button starts the download.
        alert.setPositiveButton("Cancel", null);
        alert.setIcon(R.drawable.pdf_teal);
        alert.setNegativeButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownloadPdf();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private boolean checkIfDownloadedPdf(PDFItem pdfItem) {
        File file = new File(Environment.getExternalStorageDirectory() +
                "/Mumineen Downloads/files/dirs/pdf/" + pdfItem.getAlbum() + "/" + pdfItem.getTitle() + ".pdf");
        // Only checks that the file exists; the row counts as downloaded as soon as the file is
        // there.
        return file.exists();
    }
}
