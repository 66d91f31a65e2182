package ad.data

import androidx.lifecycle.Observer

/**
 * Told once when a requested ad has loaded or failed.
 */
abstract class AdStatusWatcher<T> : Observer<T> {
    abstract override fun onChanged(data: T?)
}
