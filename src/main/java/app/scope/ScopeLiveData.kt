package app.scope

import androidx.lifecycle.MutableLiveData

/**
 * LiveData whose value the owning view model sets on the main thread.
 */
class ScopeLiveData<T> : MutableLiveData<T>()
