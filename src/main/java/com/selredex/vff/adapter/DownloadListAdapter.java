/*
 * Supplies rows for a download list, taking count, items and row data from the static
 * DownloadManager.queue rather than the list passed to the constructor. getView reuses row views
 * through DownloadViewHolder, then fills name, size, percent text and progress bar according to
 * the item's status code. Sizes are turned into a byte-count string and passed through formatSize
 * for display.
 */
package com.selredex.vff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selredex.vff.R;
import com.selredex.vff.download.DownloadItem;
import com.selredex.vff.download.DownloadManager;

import java.util.LinkedList;

public class DownloadListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;

    public DownloadListAdapter(Context context,
                               LinkedList<DownloadItem> videos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Parses the string as a float and scales by powers of 1024: under 1048576 gives whole KB,
     * under 1073741824 gives MB with two decimals, otherwise GB. "5242880" gives "5.00MB"; a
     * non-numeric string throws NumberFormatException.
     */
    public String formatSize(String size) {
        String hrSize = size;

        Float fileSize = Float.parseFloat(size);

        if (fileSize < 1048576) {
            // Rounds half up to a whole number: 1536 bytes gives "2KB", 500 bytes gives "0KB".
            hrSize = String.format("%.0fKB", fileSize / 1024);
        } else if (fileSize < 1073741824) {
            hrSize = String.format("%.2fMB", fileSize / 1024 / 1024);
        } else {
            hrSize = String.format("%.2fGB", fileSize / 1024 / 1024 / 1024);
        }

        return hrSize;
    }


    @Override
    public int getCount() {
        // Count follows the shared queue, so the list must be refreshed whenever the queue
        // changes.
        return DownloadManager.queue.size();
    }

    @Override
    public Object getItem(int position) {
        return DownloadManager.queue.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the queue reorders.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder;
        // First use of a row inflates it and caches its child views in the tag; recycled rows skip
        // the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_download, null);
            holder = new DownloadViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_right);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.txt_name);
            holder.sizeText = (TextView) convertView
                    .findViewById(R.id.txt_size);
            holder.percentText = (TextView) convertView
                    .findViewById(R.id.txt_percent);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.prg);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }
        DownloadItem download;
        // If reading the queue at this index throws, a placeholder named "Now downloading.." with
        // status 3 is shown instead.
        try {
            download = DownloadManager.queue.get(position);
        } catch (Exception e) {
            download = new DownloadItem();
            download.setFileName("Now downloading..");
            download.setStatus(3);
        }
        holder.nameText.setText(download.getFileName());
        // Status 0 shows an empty bar and READY, 1 shows percent progress, 2 a full bar and
        // COMPLETE, 3 a full bar and DOWNLOADING; any other value leaves the recycled row's size,
        // bar and text as they were.
        switch (download.getStatus()) {
            case 0:
                holder.progressBar.setProgress(0);
                holder.sizeText.setText(formatSize(String.valueOf(download.getSize())));
                holder.percentText.setText("READY");
                break;
            case 1:
                holder.progressBar.setProgress(download.getProgress());
                holder.sizeText.setText(formatSize(String.valueOf(download.getSize())));
                // A status-1 item at 100 reads COMPLETE; at 42 it reads "42/100".
                if (download.getProgress() == 100)
                    holder.percentText.setText("COMPLETE");
                else
                    holder.percentText.setText(download.getProgress() + "/100");
                break;
            case 2:
                holder.sizeText.setText(formatSize(String.valueOf(download.getSize())));
                holder.progressBar.setProgress(100);
                holder.percentText.setText("COMPLETE");
                break;
            case 3:
                holder.sizeText.setText(formatSize(String.valueOf(download.getSize())));
                holder.progressBar.setProgress(100);
                holder.percentText.setText("DOWNLOADING");
                break;
            default:
                break;
        }

        return convertView;
    }

    public static class DownloadViewHolder {
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        TextView percentText;
        ProgressBar progressBar;

    }
}
