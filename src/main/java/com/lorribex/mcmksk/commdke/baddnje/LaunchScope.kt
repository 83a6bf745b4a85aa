/*
 * Base ViewModel whose launchUI runs a suspend block in viewModelScope, so the returned Job is
 * cancelled when the ViewModel is cleared.
 */
package com.lorribex.mcmksk.commdke.baddnje

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// UI 协程工具
open class LaunchScope : ViewModel(), LifecycleObserver {

    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            block()
        }
    }
}
