package app.common.livedata

import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData that starts with a value.
 */
class ValueLiveData<T>(value: T) : MutableLiveData<T>(value)
