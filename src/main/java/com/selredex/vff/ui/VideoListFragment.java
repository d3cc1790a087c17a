/*
 * Lists the files in the download folder as a grid and opens the viewer for the one tapped.
 * initViews looks up the views, clears the file list and starts a background scan. The scan fills
 * the list and posts 0 or 1 to a UI handler, which sorts and shows the grid or shows the
 * placeholder. The list is shared with the viewer through MediaUtils.viewList, and the whole scan
 * repeats whenever the viewer returns.
 */
package com.selredex.vff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selredex.vff.MainActivity;
import com.selredex.vff.R;
import com.selredex.vff.ViewActivity;
import com.selredex.vff.adapter.VideoGridAdapter;
import com.selredex.vff.model.FileItem;
import com.selredex.vff.util.MediaUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class VideoListFragment extends Fragment {

    GridView gridView;
    ListView listView;
    ImageView noImageView;
    VideoGridAdapter adapter;
    MainActivity activity;

    /**
     * Filled from the scan thread and read by the UI thread after message 0; initViews replaces it
     * before each scan.
     */
    LinkedList<FileItem> files;

    private void scanFiles() {
        (new Thread(scanTask)).start();

    }

    Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            // Scan the download folder
            File[] files = new File(MediaUtils.getDownloadDir(activity)).listFiles();
            // listFiles returns null when the folder is missing or unreadable, which is handled
            // like an empty folder.
            if (files == null) {
                handler.sendEmptyMessage(1);
            } else if (files.length < 1) {
                handler.sendEmptyMessage(1);
            } else {
                for (int i = 0; i < files.length; i++) {
                    File item = files[i];
                    FileItem file = new FileItem();
                    file.setStatus(1);
                    file.setPath(item.getPath());
                    file.setName(item.getName());
                    file.setModified(item.lastModified() + "");
                    file.setSize(item.length() + "");
                    // addFirst reverses the listFiles order, but sortFiles reorders the list
                    // before it is shown.
                    VideoListFragment.this.files.addFirst(file);
                }
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Both outcomes clear MediaUtils.tabLoading. A sort failure is swallowed, so the grid still
     * appears, unsorted.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            MediaUtils.tabLoading = false;
            if (message.what == 0) {
                try {
                    sortFiles();
                } catch (Exception io) {
                }
                noImageView.setVisibility(View.INVISIBLE);
                gridView.setVisibility(View.VISIBLE);
                adapter = new VideoGridAdapter(activity, files);
                gridView.setAdapter(adapter);
            } else if (message.what == 1) {
                noImageView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Because the scan gives every file status 1, the status branches all fall through, and files
     * come out newest first by their modified strings; for example, modified '2000' sorts before
     * '1000'. A status of 2 on either side makes a pair compare as equal.
     */
    public void sortFiles() {
        Collections.sort(files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem o1, FileItem o2) {
                return compareItems(o1, o2);
            }


            public int compareItems(FileItem o1, FileItem o2) {
                if (o1.getStatus() == 2 || o2.getStatus() == 2)
                    return 0;
                else if (o1.getStatus() == 1) {
                    if (o2.getStatus() == 0)
                        return 0;
                } else if (o2.getStatus() == 1)
                    return 1;
                // Newest first
                return -o1.getModified().compareTo(o2.getModified());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_video, null);
        return v;
    }

    void initViews() {
        activity = (MainActivity) getActivity();

        files = new LinkedList<FileItem>();

        // Views are looked up through the activity rather than through this fragment's own view.
        gridView = (GridView) getActivity().findViewById(R.id.gv);
        listView = (ListView) getActivity().findViewById(R.id.lv);
        noImageView = (ImageView) getActivity().findViewById(R.id.noimage);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the list through a static field rather than the intent. position indexes
                // this sorted list, which is the list the adapter shows.
                MediaUtils.viewList = files;
                Intent intent = new Intent(activity, ViewActivity.class);
                intent.putExtra("select", 0);
                intent.putExtra("position", position);
                startActivityForResult(intent, 0);
            }
        });

        scanFiles();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the viewer rebuilds the list and rescans, so the grid reflects the
        // folder as it is now.
        initViews();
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
        // Runs initViews before the superclass call, once the fragment's view exists.
        initViews();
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
        outState.putInt("level", 12345);
    }

    @Override
    public void onResume() {
        super.onResume();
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
