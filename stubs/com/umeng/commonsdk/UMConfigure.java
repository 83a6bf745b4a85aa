// Stand-in for the Umeng analytics SDK's configuration entry (an analytics service, not rebuilt).
// It only records that it was set up, so the app's start-up code runs on the host.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean initialized;

    /**
     * Does nothing here, while the Umeng SDK pre-initializes with this key and channel.
     */
    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static void setProcessEvent(boolean enable) {
    }

    public static boolean isInit() {
        return initialized;
    }
}
