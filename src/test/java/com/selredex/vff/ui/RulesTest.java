/*
 * Robolectric tests that pin three app rules to fixed inputs: lenient and strict video extensions
 * picked from a URL, byte counts given as strings turned into size labels, and scanned files
 * ordered by their modified value. Each test calls the rule directly, with no screen shown.
 */
package com.selredex.vff.ui;

import static org.junit.Assert.assertEquals;

import com.selredex.vff.adapter.DownloadListAdapter;
import com.selredex.vff.model.FileItem;
import com.selredex.vff.util.MediaUtils;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void videoExtensionsTakeTheFirstMatchWithTheirOwnFallback() {
        // Although .mp4 comes first in this URL, .3gp is expected, so the match does not follow
        // position in the string.
        assertEquals(".3gp", MediaUtils.getVideoExtension("http://host/clip.mp4/low.3gp?x=1"));
        assertEquals(".mp4", MediaUtils.getVideoExtension("http://host/clip.mp4?id=3"));
        assertEquals(".avi", MediaUtils.getVideoExtension("http://host/clip.avi"));
        // With no known extension, the lenient form falls back to .mp4.
        assertEquals(".mp4", MediaUtils.getVideoExtension("http://host/page.html"));
        assertEquals(".3gp", MediaUtils.getStrictVideoExtension("http://host/clip.mp4/low.3gp"));
        assertEquals(".mov", MediaUtils.getStrictVideoExtension("http://host/clip.mov"));
        // The strict form accepts fewer types: .avi, taken by the lenient form above, gives
        // novideo here.
        assertEquals("novideo", MediaUtils.getStrictVideoExtension("http://host/clip.avi"));
        assertEquals("novideo", MediaUtils.getStrictVideoExtension("http://host/page.html"));
    }

    @Test
    public void sizesStepUpThroughKilobytesMegabytesAndGigabytes() {
        DownloadListAdapter adapter = new DownloadListAdapter(RuntimeEnvironment.getApplication(), null);
        assertEquals("2KB", adapter.formatSize("2048"));
        // 1048575 is one byte short of 1048576, so it stays in KB, and 1023.999 shows as 1024.
        assertEquals("1024KB", adapter.formatSize("1048575"));
        // 1572864 is 1.5 × 1048576, shown with two decimals.
        assertEquals("1.50MB", adapter.formatSize("1572864"));
        assertEquals("1.00GB", adapter.formatSize("1073741824"));
    }

    static FileItem scanned(String modified) {
        FileItem file = new FileItem();
        file.setStatus(1);
        file.setModified(modified);
        return file;
    }

    @Test
    public void scannedFilesSortNewestFirst() {
        VideoListFragment fragment = new VideoListFragment();
        FileItem oldest = scanned("1200"), newest = scanned("1500"), middle = scanned("1300");
        fragment.files = new LinkedList<FileItem>(List.of(oldest, newest, middle));
        fragment.sortFiles();
        assertEquals(List.of(newest, middle, oldest), fragment.files);
    }
}
