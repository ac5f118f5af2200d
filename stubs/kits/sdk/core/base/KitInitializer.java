// Stand-in for the Fabric kit loader (Fabric.with(Context, Kit...)), which Maven Central does not
// serve. It starts no SDK and sends nothing: it only logs the kits it was given.
package kits.sdk.core.base;

import android.content.Context;
import android.util.Log;

public final class KitInitializer {

    private KitInitializer() {
    }

    public static void init(Context context, Object... kits) {
        if (kits == null) return;
        for (Object kit : kits) {
            Log.i("KitInitializer", "kit: " + (kit == null ? "null" : kit.getClass().getSimpleName()));
        }
    }
}
