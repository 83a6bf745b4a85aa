/*
 * Opens web screens by putting url and title into Intent extras under fixed keys. startWebActivity
 * targets AgreementActivity and also passes an integer type; startTitledWebActivity targets
 * WebPageActivity.
 */
package app.web.launcher

import android.content.Context
import android.content.Intent
import com.app.main.ui.web.AgreementActivity
import com.app.main.ui.web.WebPageActivity

object WebLauncher {

    fun startWebActivity(context: Context, url: String?, title: String?, type: Int = 0) {
        val intent = Intent(context, AgreementActivity::class.java).apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("type", type)
        }
        context.startActivity(intent)
    }

    fun startTitledWebActivity(context: Context?, url: String?, title: String?) {
        val intent = Intent().apply {
            putExtra("url", url)
            putExtra("title", title)
            // A null context throws NullPointerException here, before any activity starts.
            setClass(context!!, WebPageActivity::class.java)
        }
        context!!.startActivity(intent)
    }
}
