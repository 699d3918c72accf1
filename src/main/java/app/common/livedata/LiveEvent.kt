/*
 * setValue raises a pending flag before delivering, and each observer's wrapper clears it with
 * compareAndSet, so one delivery passes per value; a later observe after recreation finds the flag
 * down and gets nothing.
 */
package app.common.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A MutableLiveData whose value is delivered once, so that an event such as a toast does not come
 * back when the screen is recreated and observes again.
 */
class LiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { if (pending.compareAndSet(true, false)) observer.onChanged(it) })
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
