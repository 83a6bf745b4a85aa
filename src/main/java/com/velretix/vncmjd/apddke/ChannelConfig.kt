/*
 * Holds nullable strings naming an app source, a channel and a configuration key.
 */
package com.velretix.vncmjd.apddke

class ChannelConfig {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
