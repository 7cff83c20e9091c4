package standin;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the attribution service (AppsFlyer): it sends nothing, it logs each event with its
 * values under the tag "Attribution".
 */
public class AttributionService {

    public static void logEvent(Context context, String eventName, Map<String, ?> eventValues) {
        Log.i("Attribution", eventName + " " + eventValues);
    }
}
