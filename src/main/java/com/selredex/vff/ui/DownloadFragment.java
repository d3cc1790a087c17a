/*
 * Shows the live download queue and lets the user cancel it. populateList registers this
 * fragment's handler with DownloadManager and binds an adapter directly to DownloadManager.queue.
 * The manager's messages then update each DownloadItem's status, size and progress, and a second
 * handler asks the adapter to redraw. A finished batch switches tabs. A cancel rebuilds the list,
 * and so does onResume, because the manager swaps in a new queue list after each batch.
 */
package com.selredex.vff.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selredex.vff.MainActivity;
import com.selredex.vff.R;
import com.selredex.vff.adapter.DownloadListAdapter;
import com.selredex.vff.download.DownloadManager;
import com.selredex.vff.util.MediaUtils;

public class DownloadFragment extends Fragment {

    MainActivity activity;

    RelativeLayout listLayout;
    ListView listView;
    ImageView noImageView;
    Button cancelButton;
    DownloadListAdapter adapter;

    /**
     * Created with the fragment on the UI thread, so messages the manager sends from the
     * background thread are handled there. arg1 is the item's index in the queue, and arg2 the
     * length or the percent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // All downloads finished
                case 1:
                    // Switches tabs only when currentTab is 1 or 2, so other tabs are left as they
                    // are.
                    if (MainActivity.currentTab == 2 || MainActivity.currentTab == 1) {
                        activity.selectVideoTab();
                    }
                    break;

                // Downloads cancelled
                case 3:
                    populateList();
                    break;

                // Item download started
                case 11:
                    // Reset item status and store its size
                    if (DownloadManager.queue != null && DownloadManager.queue.size() > 0) {
                        // The non-empty check covers messages arriving after the manager has
                        // replaced the queue with an empty list; status 0 marks the item as
                        // started.
                        DownloadManager.queue.get(message.arg1).setStatus(0);
                        DownloadManager.queue.get(message.arg1).setSize(message.arg2);
                    }
                    // The redraw goes through refreshHandler, so it runs after this message has
                    // been handled.
                    refreshHandler.sendEmptyMessage(0);
                    // Keeps the item that is starting in view.
                    listView.smoothScrollToPosition(message.arg1);
                    break;

                // Item download progress
                case 12:
                    if (DownloadManager.queue != null && DownloadManager.queue.size() > 0) {
                        // Status 1 means in progress; arg2 is a percent that
                        // DownloadTask.onProgress sends in steps of about 2.
                        DownloadManager.queue.get(message.arg1).setStatus(1);
                        DownloadManager.queue.get(message.arg1).setProgress(message.arg2);
                    }
                    refreshHandler.sendEmptyMessage(0);
                    break;

                // Item download finished
                case 13:
                    // Mark item as completed
                    if (DownloadManager.queue != null && DownloadManager.queue.size() > 0)
                        DownloadManager.queue.get(message.arg1).setStatus(2);
                    refreshHandler.sendEmptyMessage(0);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The adapter is null when no queue has been shown yet, and the redraw is skipped then.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    public DownloadFragment() {
        super();
        // Keeps this instance across configuration changes, so the handlers registered with
        // DownloadManager stay the same objects.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_download, container, false);

        listLayout = (RelativeLayout) v.findViewById(R.id.layout_list);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        listView = (ListView) v.findViewById(R.id.lv);
        noImageView = (ImageView) v.findViewById(R.id.noimage);

        // Clears the shared tab-loading flag once this tab has its view.
        MediaUtils.tabLoading = false;

        activity = (MainActivity) getActivity();

        populateList();

        return v;
    }

    /**
     * getInstance makes sure the static queue exists before it is read, and setHandler makes this
     * fragment the only receiver of manager messages. An empty or missing queue shows the
     * placeholder image. Otherwise a new adapter wraps the same list object, so status changes
     * made by the handler show up on the next redraw.
     */
    public void populateList() {
        DownloadManager.getInstance(activity);
        DownloadManager.setHandler(handler);
        if (DownloadManager.queue == null || DownloadManager.queue.size() == 0) {
            noImageView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            noImageView.setVisibility(View.INVISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            adapter = new DownloadListAdapter(activity, DownloadManager.queue);
            listView.setAdapter(adapter);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getResources().getString(R.string.ru_cancel));
                    builder.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancels only after the user confirms; the manager then sends message
                            // 3, which calls populateList and shows the now empty queue.
                            DownloadManager.cancelDownloads();
                        }
                    });
                    builder.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            });
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds after returning, because a batch that ended in the meantime left a fresh queue
        // list that the old adapter does not hold.
        populateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
