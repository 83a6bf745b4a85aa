/*
 * Provides pinyin helpers: converting a string through `PinyinConverter` and taking an upper-cased
 * leading ASCII letter.
 */
package app.device.home

import android.text.TextUtils
import app.pinyin.PinyinConverter
import java.util.Locale
import java.util.regex.Pattern

object PinyinUtils {
    private var pinyinBuffer: StringBuffer = StringBuffer()

    /**
     * 获取拼音大写首字母
     */
    fun firstLetterUpper(string: String?): String {
        // Example: "zhang" gives "Z", while "3d" and "" give "". Only the first character is
        // checked, and it must be A–Z or a–z.
        var string = string
        var first = ""
        if (string == null || TextUtils.isEmpty(string)) {
            return ""
        }
        string = string.substring(0, 1) //获取第一位字母
        if (Pattern.compile("^[A-Za-z]+$").matcher(string).matches()) { //判断是否为字母
            first = string.uppercase(Locale.getDefault()) //转成大写
        }
        return first
    }

    /**
     * 将字符串转为拼音
     */
    fun toPinyin(string: String?): String {
        // The shared buffer is cleared first so that the previous result does not prefix this one.
        pinyinBuffer.setLength(0)
        pinyinBuffer.append(PinyinConverter.toPinyin(string, ""))
        return pinyinBuffer.toString()
    }
}
