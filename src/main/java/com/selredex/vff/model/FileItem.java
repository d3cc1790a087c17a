/*
 * Serializable description of one file in the download folder, filled by VideoListFragment's scan
 * and ordered by its sort. modified and size hold decimal strings of the file's millisecond
 * timestamp and byte length.
 */
package com.selredex.vff.model;

import java.io.Serializable;

public class FileItem implements Serializable {

    /**
     * The scan sets 1 for every file; the sort treats 2 and 0 as special cases.
     */
    public int status;
    public String name;
    public String modified;
    public String size;
    public String path;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getModified() {
        return modified;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
