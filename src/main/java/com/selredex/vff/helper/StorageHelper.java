/*
 * Keeps the Context given to the constructor in a package-visible field.
 */
package com.selredex.vff.helper;

import android.content.Context;

/**
 * Storage access for a screen; VideoGridAdapter keeps one per adapter.
 */
public class StorageHelper {

    Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }
}
