// Stand-in for the host IDE platform's external system auto-import: only the members this project calls.
package com.intellij.openapi.externalSystem.autoimport

/** The settings files (paths) changed since the last reload. */
interface ExternalSystemSettingsFilesReloadContext {
  val updated: Set<String>
  val created: Set<String>
  val deleted: Set<String>
}

/** Why a project is reloaded: the changed settings files, or changes no file tells of. */
interface ExternalSystemProjectReloadContext {
  val isExplicitReload: Boolean
  val hasUndefinedModifications: Boolean
  val settingsFilesContext: ExternalSystemSettingsFilesReloadContext
}

enum class ExternalSystemRefreshStatus { SUCCESS, FAILURE, CANCEL }
