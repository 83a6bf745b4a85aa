/*
 * Reads the UMENG_CHANNEL value from the manifest's application metadata. It returns an empty
 * string when the context, package manager, metadata or key is absent. Only when the lookup throws
 * does it use the Umeng analytics SDK's own channel instead.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.AnalyticsConfig;

/**
 * 渠道相关的工具类
 */
public class ChannelUtils {

    public static String getChannel(Context context) {
        return readChannel(context);
    }

    public static String readChannel(Context context) {

        if (context == null) {
            return "";
        }

        String channel;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // A missing key gives an empty string, like missing metadata.
                    Object value = appInfo.metaData.get("UMENG_CHANNEL");
                    // Manifest metadata with a numeric value comes back as a number, so
                    // String.valueOf turns 1001 into "1001".
                    channel = value == null ? "" : String.valueOf(value);
                } else {
                    channel = "";
                }
            } else {
                channel = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback may itself return null, which the final line maps to an empty string.
            channel = AnalyticsConfig.getChannel(context);
        }

        return channel != null ? channel : "";
    }
}
