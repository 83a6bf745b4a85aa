/*
 * Reads this app's versionName from the PackageManager through the context that App holds.
 */
package app.util;

import android.content.pm.PackageManager;

import com.elneto.cnkdkd.app.App;

/**
 * 应用信息相关的工具类
 */
public final class AppUtils {

    /**
     * The versionName from the manifest, or "" when the package can't be read.
     */
    public static String getAppVersionName() {
        try {
            String name = App.Companion.getCONTEXT().getPackageManager()
                .getPackageInfo(App.Companion.getCONTEXT().getPackageName(), 0).versionName;
            // versionName is null when the manifest leaves it out, so null also becomes "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // Package lookup failure gives "" rather than an exception.
            return "";
        }
    }
}
