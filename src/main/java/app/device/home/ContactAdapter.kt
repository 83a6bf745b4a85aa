package app.device.home

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanravik.pdkdke.uikkde.remote.BrandItem

class ContactAdapter(val items: List<BrandItem>) :
    BaseQuickAdapter<BrandItem, BaseViewHolder>(com.hbht.control.wxwnykq.R.layout.item_contact) {

    override fun convert(holder: BaseViewHolder, item: BrandItem) {
        // The index arithmetic below reads layout position p as `items[p - 1]`, so position 1 is
        // the first entry and `items[position - 2]` is the entry before the current one.
        val position = holder.layoutPosition
        //获取自己的拼音首字母并转为大写
        var firstC: String? = PinyinUtils.firstLetterUpper(item.pinyin)
        // The first entry always starts a group, so its heading and line are always shown.
        if (position == 1) { //第一个字母的显示
            holder.getView<TextView>(com.hbht.control.wxwnykq.R.id.tvFirstC).visibility = View.VISIBLE
            holder.getView<View>(com.hbht.control.wxwnykq.R.id.line).visibility = View.VISIBLE
            holder.setText(com.hbht.control.wxwnykq.R.id.tvFirstC, firstC)
        }
        //当前字母的上一个拼音
        if (position >= 2) {
            val frontC: String =
                PinyinUtils.firstLetterUpper(items[position - 2].pinyin)
            //如果当前字母和上一个字母不一样显示TextView反之取消
            if (!TextUtils.equals(firstC, frontC)) {
                holder.getView<TextView>(com.hbht.control.wxwnykq.R.id.tvFirstC).visibility = View.VISIBLE
                holder.getView<View>(com.hbht.control.wxwnykq.R.id.line).visibility = View.VISIBLE
                holder.setText(com.hbht.control.wxwnykq.R.id.tvFirstC, firstC)
            } else {
                holder.getView<TextView>(com.hbht.control.wxwnykq.R.id.tvFirstC)
                    .visibility = View.GONE
                holder.getView<View>(com.hbht.control.wxwnykq.R.id.line).visibility =
                    View.GONE
            }
        }
        holder.setText(2131231430, item.name)

    }

    /**
     * Holds the index in `items` of the first entry of each run of equal first letters; it is only
     * filled by `buildIndex`.
     */
    private val letterIndex = HashMap<String, Int>()

    /**
     * Returns -1 for a null letter or one not in the map, for example before `buildIndex` has run.
     */
    fun getLetterPosition(letter: String?): Int {
        return letterIndex[letter] ?: -1
    }

    /**
     * Example: pinyin "an", "bo", "bu" gives A→0 and B→1. The values are indices in `items`, one
     * less than the layout positions used in `convert`. Entries are added and never cleared. A
     * later run of a repeated letter overwrites the earlier index. A first entry whose letter is
     * "" matches the initial compare value and is skipped.
     */
    fun buildIndex() {
        for (i in items.indices) {
            val firstLetter: String = PinyinUtils.firstLetterUpper(items[i].pinyin)
            var compareLetter = ""
            if (i >= 1) {
                compareLetter = PinyinUtils.firstLetterUpper(items[i - 1].pinyin)
            }
            if (!TextUtils.equals(firstLetter, compareLetter)) {
                letterIndex[firstLetter] = i
            }
        }
    }
}
