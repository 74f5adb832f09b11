package com.selradex.project

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import com.intellij.util.messages.Topic
import com.selradex.util.GoTargetSystem
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The Go settings of a module: the GOEXPERIMENT names enabled for it on top of the environment's.
 */
class GoModuleSettings private constructor(private val module: Module) {
  private val experiments = CopyOnWriteArraySet<String>()

  /** The system the module is built for, with the experiments enabled here. */
  val targetSystem: GoTargetSystem
    get() {
      val base = GoTargetSystem.forModule(module)
      val all = (base.experiments.toList() + experiments).distinct().toTypedArray()
      return GoTargetSystem(base.os, base.arch, base.compiler, base.cgoEnabled, base.customFlags, all)
    }

  /** Whether the Go support (SDK, modules integration) is on for the module. */
  @Volatile
  var isGoSupportEnabled: Boolean = false

  fun enableExperiment(name: String) {
    experiments.add(name)
  }

  /** Told when Go support is switched on or off for a module. */
  fun interface GoSupportListener {
    fun changed(module: Module, supported: Boolean)
  }

  companion object {
    @JvmField
    val GO_SUPPORT_TOPIC: Topic<GoSupportListener> = Topic("Go support of modules", GoSupportListener::class.java)

    private val KEY = Key.create<GoModuleSettings>("go.module.settings")

    @JvmStatic
    fun getInstance(module: Module): GoModuleSettings =
      module.getUserData(KEY) ?: module.putUserDataIfAbsent(KEY, GoModuleSettings(module))
  }
}
