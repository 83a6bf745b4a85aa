/*
 * Launcher that shows no layout of its own. If consent is already stored, it runs the App's init
 * call and opens the main screen; otherwise it shows the agreement dialog and waits for the
 * answer.
 */
package com.hbht.control.startup.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.config.AgreementStore
import app.ui.agreement.AgreementDialog
import com.client.main.ui.MainActivity
import com.elneto.cnkdkd.app.App

/**
 * Launcher: asks for consent on the first start, then opens the main screen.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AgreementStore.isAgreed()) {
            (application as App).initUmeng()
            openMain()
            return
        }
        AgreementDialog.show(this, object : AgreementDialog.OnAgreementListener {
            override fun onAgree() {
                // Consent is stored first, so the next launch skips the dialog.
                AgreementStore.setAgreed(true)
                (application as App).initUmeng()
                openMain()
            }

            override fun onDisagree() {
                // Declining stores nothing and closes the launcher, so the dialog comes back on
                // the next start.
                finish()
            }
        })
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish takes the splash off the back stack, so pressing back on the main screen does not
        // return to it.
        finish()
    }
}
