package app.util;

import android.content.res.Resources;

/**
 * 密度相关工具类
 */
public class DensityUtils {

    /**
     * 根据屏幕密度将dp转为px
     * @param dp dp值
     * @return 转换过的px值
     */
    public static int dpToPx(float dp) {
        // Uses system display metrics, and +0.5 rounds positive values. For example, 10 dp at
        // density 2.75 gives 27.5, then 28.
        float px = dp * Resources.getSystem().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }
}
