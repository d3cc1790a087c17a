/*
 * Holds app-wide static state and file-path helpers for the download and browsing screens: the
 * download folder path, the list handed to the viewer, a tab-loading flag and extension lookups
 * for media file names.
 */
package com.selredex.vff.util;

import android.content.Context;
import android.os.Environment;

import com.selredex.vff.model.FileItem;

import java.util.LinkedList;

public class MediaUtils {

    /**
     * Set by VideoListFragment before it opens the viewer; holds the same list the grid shows.
     */
    public static LinkedList<FileItem> viewList;

    public static int appCode = 153153;
    /** The id DownloadManager posts its notification under. */
    public static int notificationId = 160604;
    public static boolean loading = false;
    public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    public static String lastPageUrl = "";
    public static int gridColumns = 16;
    /**
     * Both fragments clear this when their content is ready.
     */
    public static boolean tabLoading = false;
    public static boolean debugMode = false;


    /**
     * The path ends with a slash, so callers append a file name directly. If the external storage
     * call throws, the app's internal files directory is used instead.
     */
    public static String getDownloadDir(Context context) {
        String dir = "";
        try {
            dir = Environment.getExternalStorageDirectory() + "/FBV Downloader/";
        } catch (Exception e) {
            /* Use internal storage as fall back */
            dir = context.getFilesDir().getPath() + "/FBV Downloader/";
        }
        return dir;
    }

    /**
     * Tries each pattern in order and returns the first match. The pattern's first dot is a regex
     * wildcard and the extension may sit anywhere in the name, so 'clip.mp4?x=1' gives '.mp4' and
     * 'a.mp4.3gp' gives '.3gp'. Names matching none of these fall back to '.mp4'.
     */
    public static String getVideoExtension(String filename) {
        if (filename.matches(".*.3gp.*"))
            return ".3gp";
        else if (filename.matches(".*.mp4.*"))
            return ".mp4";
        else if (filename.matches(".*.flac.*"))
            return ".flac";
        else if (filename.matches(".*.ogg.*"))
            return ".ogg";
        else if (filename.matches(".*.wma.*"))
            return ".wma";
        else if (filename.matches(".*.ape.*"))
            return ".ape";
        else if (filename.matches(".*.avi.*"))
            return ".avi";
        else if (filename.matches(".*.mp3.*"))
            return ".mp3";
        else if (filename.matches(".*.wmv.*"))
            return ".wmv";
        else if (filename.matches(".*.mpg.*"))
            return ".mpg";
        else if (filename.matches(".*.flv.*"))
            return ".flv";
        else if (filename.matches(".*.mkv.*"))
            return ".mkv";
        else if (filename.matches(".*.swf.*"))
            return ".swf";
        else if (filename.matches(".*.mov.*"))
            return ".mov";
        else
            return ".mp4";
    }

    /**
     * Matches the same way as getVideoExtension, but over a list without ogg, wma, ape, avi and
     * mp3, and returns 'novideo' instead of a default; 'song.mp3' gives '.mp3' there but 'novideo'
     * here.
     */
    public static String getStrictVideoExtension(String filename) {
        if (filename.matches(".*.3gp.*"))
            return ".3gp";
        else if (filename.matches(".*.mp4.*"))
            return ".mp4";
        else if (filename.matches(".*.flac.*"))
            return ".flac";
        else if (filename.matches(".*.wmv.*"))
            return ".wmv";
        else if (filename.matches(".*.mpg.*"))
            return ".mpg";
        else if (filename.matches(".*.flv.*"))
            return ".flv";
        else if (filename.matches(".*.mkv.*"))
            return ".mkv";
        else if (filename.matches(".*.swf.*"))
            return ".swf";
        else if (filename.matches(".*.mov.*"))
            return ".mov";
        else
            return "novideo";
    }

}
