/*
 * Reads and writes one boolean agreement flag in the "app_config" store, defaulting to false.
 */
package app.config

import app.util.SpUtils

object AgreementStore {
    fun isAgreed(): Boolean = SpUtils.getInstance("app_config").getBoolean("agreement_status", false)

    fun setAgreed(agreed: Boolean) {
        SpUtils.getInstance("app_config").putBoolean("agreement_status", agreed)
    }
}
