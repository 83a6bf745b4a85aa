/*
 * Pairs a brand's display name with its pinyin, and getItemForIndex returns the pinyin as the
 * indexing key.
 */
package com.lanravik.pdkdke.uikkde.remote

import app.device.home.Indexable
import java.io.Serializable

class BrandItem : Indexable, Serializable {
    var name: String = ""
    var pinyin: String = ""

    fun getDisplayInfo(): String {
        return name
    }

    override fun getItemForIndex(): String {
        return pinyin
    }
}
