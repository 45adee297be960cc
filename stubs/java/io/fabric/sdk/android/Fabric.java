// Stand-in for Fabric (io.fabric.sdk.android): not served by any registry; only what the app calls. It only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "stand-in: " + kits.length + " kits, nothing is sent");
    }
}
