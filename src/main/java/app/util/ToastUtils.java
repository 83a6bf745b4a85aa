/*
 * Shows a short toast with the given text using App's global context, which must already be set.
 */
package app.util;

import android.widget.Toast;

import com.elneto.cnkdkd.app.App;

/**
 * 提示相关的工具类
 */
public final class ToastUtils {

    /**
     * 展示Toast
     * @param info 需要展示的信息
     */
    public static void showToast(String info) {
        Toast.makeText(App.Companion.getCONTEXT(), info, Toast.LENGTH_SHORT).show();
    }

}
