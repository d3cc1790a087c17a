// Stand-in for the Fabric crash reporting SDK's entry point: it keeps the kits it is given and
// reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    final Kit[] kits;

    Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // Unlike the library, not a singleton.
        return new Fabric(kits);
    }
}
