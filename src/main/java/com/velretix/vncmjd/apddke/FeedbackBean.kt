/*
 * Carries one feedback submission's content, contact, device and app details; feedbackType starts
 * at 1.
 */
package com.velretix.vncmjd.apddke

class FeedbackBean {
    var feedbackType = 1
    var content: String? = null
    var contactInformation: String? = null
    var deviceId: String? = null
    var appSource: String? = null
    var appVersion : String? = null
}
