// Stand-in for the Umeng analytics SDK's event API (an analytics service, not rebuilt): events are
// only logged on the host.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public enum PageMode { AUTO }

    /**
     * Ignored here; the Umeng SDK applies this page-collection mode.
     */
    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId);
    }
}
