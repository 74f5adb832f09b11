package com.selradex.util

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex

// Drops a value equal to the last emitted one while the mutex is held.
private class DebounceWhileLockedCollector<T>(private val mutex: Mutex,
                                              private val lastEmitted: Ref.ObjectRef<T>,
                                              private val flow: FlowCollector<in T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Duplicates pass through whenever the mutex is free; only a repeat of the last value is
        // dropped, and only while locked.
        if (!mutex.isLocked || value != lastEmitted.element) {
            lastEmitted.element = value
            flow.emit(value)
        }
    }
}
