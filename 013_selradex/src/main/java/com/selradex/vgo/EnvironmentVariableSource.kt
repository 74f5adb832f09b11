package com.selradex.vgo

/** Where the value of a Go environment variable comes from. */
internal enum class EnvironmentVariableSource(private val presentation: String) {
  /** The environment the IDE was started in. */
  SYSTEM("system environment"),
  /** The go env file (`go env -w`). */
  GO_ENV_FILE("go env file"),
  /** The project's Go settings in the IDE. */
  IDE_SETTINGS("IDE settings");

  override fun toString(): String = presentation
}
