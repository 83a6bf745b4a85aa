/*
 * Produces a device identifier and caches it both in a static field and under KEY_UDID in the
 * "Utils" SpUtils store. getUdid returns the cached or stored value when one exists. Otherwise
 * fallbackId derives a value from the Android ID, or from a random UUID when that ID is empty or
 * unreadable, and storeUdid formats and saves it.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.elneto.cnkdkd.app.App;

import java.util.UUID;

public final class DeviceUtils {

    public static volatile String cachedUdid;

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(App.Companion.getCONTEXT().getContentResolver(),
            Settings.Secure.ANDROID_ID);
        // This one specific ANDROID_ID value is handled the same way as a missing one.
        if ("9774d56d682e549c".equals(androidId)) {
            return "";
        }
        return androidId == null ? "" : androidId;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String buildUuid(String prefix, String seed) {
        String result;
        // An empty seed gives a random UUID that differs on each call. A non-empty seed gives a
        // name-based UUID built from its bytes, so the same Android ID always maps to the same
        // result. Dashes are removed, so prefix "2" yields "2" followed by 32 hex digits.
        if (seed.equals("")) {
            result = prefix + UUID.randomUUID().toString().replace("-", "");
        } else {
            result = prefix + UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
        }

        return result;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        return getUdid("", true);
    }

    public static String fallbackId(String prefix) {
        try {
            String androidId = getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                // The digit appended to the prefix shows which path made the ID: 2 for a value
                // built from the Android ID, 9 for a random one.
                return storeUdid(prefix + "2", androidId);
            }
        } catch (Exception e) {
            // ignore
        }

        return storeUdid(prefix + "9", "");
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUdid(String prefix, boolean useCache) {
        String udid;
        // With useCache false, a new ID is built and stored on every call and overwrites the
        // cached one. The result repeats only on the Android ID path.
        if (!useCache) {
            udid = fallbackId(prefix);
        } else if (cachedUdid == null) {
            synchronized (DeviceUtils.class) {
                if (cachedUdid == null) {
                    // The volatile field is checked once without the lock and again under it. A
                    // stored value is adopted as-is before any new ID is generated, so the prefix
                    // affects only newly made IDs.
                    String cachedId = SpUtils.getInstance("Utils").getString("KEY_UDID", null);
                    if (cachedId == null) {
                        udid = fallbackId(prefix);
                    } else {
                        cachedUdid = cachedId;
                        udid = cachedUdid;
                    }
                } else {
                    udid = cachedUdid;
                }
            }
        } else {
            udid = cachedUdid;
        }

        return udid;
    }

    public static String storeUdid(String prefix, String id) {
        // The static field is updated before the store write, so later cached calls in this
        // process see the value even before it is persisted.
        cachedUdid = buildUuid(prefix, id);
        SpUtils.getInstance("Utils").put("KEY_UDID", cachedUdid);
        return cachedUdid;
    }
}
