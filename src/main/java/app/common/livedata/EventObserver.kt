/*
 * Adapts a lambda to LiveData's Observer; StateObserver is the same class, so it drops null values
 * too.
 */
package app.common.livedata

import androidx.lifecycle.Observer

/**
 * An Observer made from a lambda. Null values are skipped.
 */
class EventObserver<T>(private val onValue: (T) -> Unit) : Observer<T> {

    override fun onChanged(value: T?) {
        value?.let { onValue(it) }
    }
}

typealias StateObserver<T> = EventObserver<T>
