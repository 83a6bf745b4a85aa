/*
 * Static helpers for converting dp to pixels, sizing a view against a measure spec, and reversing
 * an array in place.
 */
package app.util;

import android.content.Context;
import android.view.View;

public class MeasureUtils {

    public static int dpToPx(Context context, float dipValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds half a pixel away from zero before the truncating cast, so values round half away
        // from zero. At density 1.5, 1.3dp gives 2.45, which becomes 2, and -1.3dp gives -2.45,
        // which becomes -2.
        return (int) (dipValue * scale + 0.5f * (dipValue >= 0 ? 1 : -1));
    }

    public static int resolveSize(int measureSpec, int desiredSize) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.EXACTLY: {   // MeasureSpec.EXACTLY：填充父容器（设置的是固定大小100dp等 或者match_parent）
                result = specSize;
                break;
            }
            case View.MeasureSpec.AT_MOST: {   // MeasureSpec.AT_MOST：最大大小（设置的是wrap_content）
                // The desired size is capped by the parent's limit: desired 300 with spec 200
                // gives 200.
                result = Math.min(desiredSize, specSize);
                break;
            }
            case View.MeasureSpec.UNSPECIFIED: {
                result = desiredSize;
            }
        }
        return result;
    }

    public static <T> T[] reverse(T[] array) {
        if (array == null) {
            return null;
        }

        int i = 0;
        int j = array.length - 1;
        T tmp;
        // Swaps from both ends toward the middle and returns the same array. An odd-length array
        // keeps its middle element, and an empty one is never entered because j starts at -1.
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
        return array;
    }
}
