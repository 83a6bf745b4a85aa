/*
 * Holds version details, including mustUpdate and downloadUrl, all as nullable strings.
 */
package com.velretix.vncmjd.apddke

class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var mustUpdate: String? = null
    var downloadUrl: String? = null
}
