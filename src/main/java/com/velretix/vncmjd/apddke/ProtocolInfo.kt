/*
 * Describes a protocol entry by source, channel, numeric type and URL.
 */
package com.velretix.vncmjd.apddke

class ProtocolInfo {
    var appSource: String? = null
    var channel: String? = null
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
