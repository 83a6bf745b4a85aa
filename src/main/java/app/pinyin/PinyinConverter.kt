/*
 * Converts text to upper-case pinyin without tones one character at a time through pinyin4j, using
 * one shared output format.
 */
package app.pinyin

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

object PinyinConverter {
    /**
     * Shared format: upper case, no tone marks, and ü written as the letter v.
     */
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.UPPERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    /**
     * Each Chinese character becomes its first upper-case reading without tone; any other
     * character is kept as it is. The separator goes between characters.
     */
    fun toPinyin(text: String?, separator: String): String {
        if (text == null) return ""
        val builder = StringBuilder()
        for (i in text.indices) {
            // pinyin4j gives null for characters that are not Chinese, so those characters are
            // kept as they are; a character with several readings uses only its first.
            val readings = PinyinHelper.toHanyuPinyinStringArray(text[i], format)
            builder.append(if (readings.isNullOrEmpty()) text[i].toString() else readings[0])
            // No separator follows the last character, so "ab" with "-" gives "a-b", and empty
            // text gives an empty result.
            if (i != text.length - 1) builder.append(separator)
        }
        return builder.toString()
    }
}
