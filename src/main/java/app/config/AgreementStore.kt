package app.config

import app.util.KvStores

object AgreementStore {
    /**
     * Defaults to false, so nothing counts as agreed until setAgreed(true) has been stored.
     */
    fun isAgreed(): Boolean = KvStores.getStore("app_config").getBoolean("agreement_status", false)

    fun setAgreed(agreed: Boolean) {
        KvStores.getStore("app_config").putBoolean("agreement_status", agreed)
    }
}
