/*
 * Collects upstream inside a producer coroutine on the given context, buffering up to capacity
 * values, and emits each one on the caller's side. A producer that ends with any cause cancels the
 * whole scope.
 */
package kotlinx.coroutines.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.produce
import kotlin.coroutines.CoroutineContext

@InternalCoroutinesApi
internal suspend fun <T> FlowCollector<T>.emitFlowOn(
    scope: CoroutineScope,
    context: CoroutineContext,
    capacity: Int,
    upstream: Flow<T>
) {
    val channel = scope.produce(
        context,
        capacity,
        block = {
            upstream.collect { value -> send(value) }
        }
    )
    (channel as Job).invokeOnCompletion { cause ->
        if (cause != null) scope.cancel()
    }

    for (x in channel) {
        emit(x)
    }

    // A cancelled producer hands its cancellation on to the collector
    if (channel.isCancelled) {
        // Waits for the producer to finish before its cancellation exception is read and thrown.
        channel.join()
        throw channel.getCancellationException()
    }
}
