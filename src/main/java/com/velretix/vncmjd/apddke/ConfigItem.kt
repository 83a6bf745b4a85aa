/*
 * Mutable holder for one configuration entry, with its key, value, previous values, timestamps
 * kept as strings, and integer fields that default to 0.
 */
package com.velretix.vncmjd.apddke

class ConfigItem {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
    var configValue: String? = null
    var lastValues: String? = null
    var createTime: String? = null
    var deleted = 0
    var id = 0
    var name: String? = null
    var remark: String? = null
    var status = 0
    var type = 0
    var updateTime: String? = null
}
