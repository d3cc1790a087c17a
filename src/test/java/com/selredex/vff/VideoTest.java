/*
 * Checks the video tab and ViewActivity against files placed in the app's download directory.
 * saved creates empty files with chosen modification times, and the tab lists them newest first in
 * the gv grid, or shows noimage when there are none. Tapping an item starts ViewActivity at that
 * position; its pager plays, shares or deletes the file shown, and the delete result makes
 * MainActivity reload the grid.
 */
package com.selredex.vff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selredex.vff.util.MediaUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    MainActivity activity;

    File saved(String name, long modified) throws Exception {
        // The directory and the name are joined with no separator, so getDownloadDir's value is
        // expected to end with one.
        File file = new File(MediaUtils.getDownloadDir(RuntimeEnvironment.getApplication()) + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // old.mp4 gets the earlier time, so newest-first order puts new.mp4 at position 0.
        file.setLastModified(modified);
        return file;
    }

    GridView showVideoTab() throws Exception {
        activity.findViewById(R.id.txt_video).performClick();
        App.settle();
        return (GridView) activity.findViewById(R.id.gv);
    }

    String name(GridView grid, int position) {
        // getView with no convertView builds a fresh row, so the name can be read without laying
        // out the grid.
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(R.id.item_name)).getText().toString();
    }

    @Test
    public void theVideoTabListsSavedFilesNewestFirst() throws Exception {
        activity = App.start();
        GridView grid = showVideoTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noimage).getVisibility());
        // With no files the grid is INVISIBLE rather than GONE, and noimage takes its place.
        assertEquals(View.INVISIBLE, grid.getVisibility());

        saved("old.mp4", 1_600_000_000_000L);
        saved("new.mp4", 1_700_000_000_000L);
        // Switching to another tab and back makes the video tab read the directory again.
        activity.findViewById(R.id.txt_browser).performClick();
        App.settle();
        grid = showVideoTab();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("new.mp4", name(grid, 0));
        assertEquals("old.mp4", name(grid, 1));
    }

    @Test
    public void aTappedVideoPlaysSharesAndDeletes() throws Exception {
        File older = saved("old.mp4", 1_600_000_000_000L);
        File newer = saved("new.mp4", 1_700_000_000_000L);
        activity = App.start();
        GridView grid = showVideoTab();
        // A null view still reports position 1, the older file, which arrives in the started
        // intent's position extra.
        grid.performItemClick(null, 1, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, view.getIntExtra("position", -1));
        ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, view).setup().get();
        assertEquals("old.mp4", ((TextView) viewer.findViewById(R.id.title)).getText().toString());

        // App.click finds buttons by their text, so these checks depend on the labels Play, Share
        // and Delete.
        App.click(viewer, "Play");
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // Play hands the file to another app as ACTION_VIEW with a file URI and the video/mp4
        // type.
        assertEquals(Uri.fromFile(older), play.getData());

        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
        // Paging to item 0 updates the title, and Share and Delete then act on the page now shown,
        // new.mp4.
        assertEquals("new.mp4", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        App.click(viewer, "Share");
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(newer), share.getParcelableExtra(Intent.EXTRA_STREAM));

        App.click(viewer, "Delete");
        // Delete asks first; the positive button removes the file and finishes with RESULT_OK and
        // a dir extra naming the download directory.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.until(viewer::isFinishing);
        assertFalse(newer.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(MediaUtils.getDownloadDir(viewer), result.getStringExtra("dir"));

        // Handing that result back to MainActivity makes the grid reload from disk, which leaves
        // only old.mp4.
        shadowOf(activity).receiveResult(view, Activity.RESULT_OK, result);
        App.settle();
        grid = (GridView) activity.findViewById(R.id.gv);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("old.mp4", name(grid, 0));
    }
}
