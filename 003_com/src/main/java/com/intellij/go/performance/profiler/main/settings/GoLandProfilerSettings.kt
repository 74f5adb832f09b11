package com.intellij.go.performance.profiler.main.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros

/**
 * Sampling rates the profiler agent applies in profiled applications: the memory profile rate
 * (bytes between samples), the block profile rate (nanoseconds blocked per sample) and the mutex
 * profile fraction (1/n contention events sampled).
 */
@Service
@com.intellij.openapi.components.State(name = "GoLandProfilerSettings", storages = [Storage(StoragePathMacros.NON_ROAMABLE_FILE)])
class GoLandProfilerSettings : PersistentStateComponent<GoLandProfilerSettings.State> {
  class State {
    var memProfileRate: Int = DEFAULT_MEM_PROFILE_RATE
    var blockProfileRate: Int = DEFAULT_BLOCK_PROFILE_RATE
    var mutexProfileFraction: Int = DEFAULT_MUTEX_PROFILE_FRACTION
  }

  private var state = State()

  var memProfileRate: Int
    get() = state.memProfileRate
    set(value) { state.memProfileRate = value }

  var blockProfileRate: Int
    get() = state.blockProfileRate
    set(value) { state.blockProfileRate = value }

  var mutexProfileFraction: Int
    get() = state.mutexProfileFraction
    set(value) { state.mutexProfileFraction = value }

  override fun getState(): State = state

  override fun loadState(state: State) {
    this.state = state
  }

  companion object {
    /** Go's own default of runtime.MemProfileRate. */
    const val DEFAULT_MEM_PROFILE_RATE: Int = 512 * 1024
    const val DEFAULT_BLOCK_PROFILE_RATE: Int = 10_000
    const val DEFAULT_MUTEX_PROFILE_FRACTION: Int = 10
  }
}
