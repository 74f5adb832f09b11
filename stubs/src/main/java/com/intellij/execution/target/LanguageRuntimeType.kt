// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target

/** A language runtime a target can have (an SDK on the target), and the folders it needs there. */
abstract class LanguageRuntimeType<C : LanguageRuntimeConfiguration>(val id: String) {
  /** A kind of folder the runtime needs on the target. */
  data class VolumeType(val id: String)

  /** A folder the runtime needs on the target: its kind, how it is asked for, and its default place. */
  data class VolumeDescriptor(val type: VolumeType,
                              val wizardLabel: String,
                              val description: String,
                              val browsingTitle: String,
                              val defaultPath: String) {
    constructor(typeId: String, wizardLabel: String, description: String, browsingTitle: String, defaultPath: String) :
      this(VolumeType(typeId), wizardLabel, description, browsingTitle, defaultPath)

    /** The prefix of a temporary folder made for the volume. */
    val directoryPrefix: String
      get() = type.id.replace(Regex("[^A-Za-z0-9_-]"), "_")
  }
}
