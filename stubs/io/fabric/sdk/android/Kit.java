// Stand-in for a Fabric kit, a part of the crash reporting SDK that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
