package app.scope

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * View model that holds the Application; subclasses release what they hold in onCleared.
 */
open class ScopeViewModel(application: Application) : AndroidViewModel(application)
