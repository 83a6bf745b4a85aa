/*
 * Compares dotted numeric version strings segment by segment and reports whether the second one is
 * higher, with null giving false.
 */
package app.util

class VersionUtils {
    companion object {
        /**
         * 判断一个版本是否比另一个版本低
         * @param versionOne 当前版本
         * @param versionTwo 比较版本
         * @return 是否比较版本高
         */
        fun isOlderThan(versionOne: String?, versionTwo: String?): Boolean {
            if (versionOne == null || versionTwo == null)
                return false
            val oneArray = versionOne.split("\\.".toRegex()).toTypedArray()
            val twoArray = versionTwo.split("\\.".toRegex()).toTypedArray()
            // Walks only versionTwo's segments. "1.2" against "1.2.1" compares 0 with 1 and
            // returns true, while extra segments in versionOne are ignored, so "1.2.1" against
            // "1.2" returns false. A non-numeric segment throws NumberFormatException.
            for (i in twoArray.indices) {
                // 当前版本缺少的段按 0 处理
                val v = if (i < oneArray.size) Integer.parseInt(oneArray[i]) else 0
                val v2 = Integer.parseInt(twoArray[i])
                if (v2 > v) {
                    return true
                } else if (v2 < v) {
                    return false
                }
            }
            return false
        }
    }
}
