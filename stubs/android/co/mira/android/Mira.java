/* Stand-in for the Mira device SDK (not rebuilt): start only records the key it was started with
 * (startedWithKey, null until started) and logs. */
package co.mira.android;

import android.content.Context;
import android.util.Log;

public final class Mira {
    public static volatile String startedWithKey;

    private Mira() {
    }

    public static void start(Context context, String apiKey) {
        startedWithKey = apiKey;
        Log.i("Mira", "stand-in: Mira started");
    }
}
