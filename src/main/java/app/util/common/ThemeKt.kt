package app.util.common

import com.tencent.mmkv.MMKV

/**
 * Built on first access through GsonFactory; Kotlin's default lazy is synchronized.
 */
private val gson by lazy(GsonFactory)

// Falls back to the default theme style resource
fun getThemeId() = MMKV.defaultMMKV().getInt("theme", 2131755016)
