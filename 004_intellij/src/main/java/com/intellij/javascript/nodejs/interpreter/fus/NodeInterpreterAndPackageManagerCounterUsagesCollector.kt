/*
 * Logs three usage-statistics events when a project starts: the configured Node.js interpreter
 * with its type and version, whether a local interpreter matches a Node version file, and the
 * chosen package manager with whether it resolves and whether a yarn.lock exists. All three events
 * are registered on one event log group, which getGroup hands to the statistics framework.
 * triggerOnProjectStartup reads the project's interpreter and npm settings and logs the events in
 * that fixed order. The interpreter resolved first is reused for the version lookup and for
 * finding the package manager's package.
 */
package com.intellij.javascript.nodejs.interpreter.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.npm.NpmManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Version

@Suppress("UnstableApiUsage")
object NodeInterpreterAndPackageManagerCounterUsagesCollector : CounterUsagesCollector() {
  /**
   * The second argument is the group's version number; every event below is registered on this
   * group.
   */
  private val GROUP = EventLogGroup("node.js.interpreter.and.package.manager.on.startup", 2)
  /**
   * The interpreter type is checked by the custom rule class rather than by a fixed list of
   * allowed strings.
   */
  private val interpreterTypeField: StringEventField = EventFields.StringValidatedByCustomRule("type", NodeInterpreterTypeValidator::class.java)
  private val interpreterEvent: EventId3<Boolean, String?, Version?> = GROUP.registerEvent("interpreter",
                                                                                        EventFields.Boolean("is_node_from_path"),
                                                                                        interpreterTypeField,
                                                                                        EventFields.VersionByObject)
  private val nvmrcEvent: EventId1<Boolean> = GROUP.registerEvent("nvmrc",
                                                                  EventFields.Boolean("nvmrc_version_installed"))
  /**
   * The name is restricted to the values listed in PACKAGE_MANAGERS.
   */
  private val packageManagerNameField: StringEventField = EventFields.String("name", PACKAGE_MANAGERS)
  private val packageManagerResolvedField = EventFields.Boolean("resolved")
  private val packageManagerEvent: EventId3<String?, Boolean, Boolean> = GROUP.registerEvent("package.manager",
                                                                                            packageManagerNameField,
                                                                                            packageManagerResolvedField,
                                                                                            EventFields.Boolean("yarn_lock"))

  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  fun triggerOnProjectStartup(project: Project) {
    val interpreterRef = NodeJsInterpreterManager.getInstance(project).interpreterRef
    val interpreter = interpreterRef.resolve(project)
    // The version is fetched only when the reference resolves; otherwise a null version is logged.
    val interpreterVersion = if (interpreter != null) getVersionSync(interpreter, project) else null
    interpreterEvent.log(project,
                         NodeJsLocalInterpreterType.isNodeFromPathRef(interpreterRef),
                         interpreter.getTypeId(),
                         interpreterVersion.toVersion())
    val nvmrcFileInfo = NodeJsLocalInterpreterManager.findNodeVersionFileInfo(project)
    // When no version file is found, the nvmrc event is not logged at all.
    if (nvmrcFileInfo != null) {
      // whether a locally installed interpreter matches the version requested by the version file
      val nvmrcInterpreter = NodeJsLocalInterpreterManager.resolveNvmRcInterpreter(nvmrcFileInfo.fileContent, 0)
      nvmrcEvent.log(project, nvmrcInterpreter != null)
    }
    val npmManager = NpmManager.getInstance(project)
    val packageRef = npmManager.packageRef
    val packageManagerName = getPackageManagerName(packageRef)
    // The resolved interpreter may be null here; the logged resolved flag is true only when a
    // package is found.
    val packageManagerPkg = npmManager.getPackage(interpreter)
    val yarnLock = hasYarnLock(project)
    packageManagerEvent.log(project, packageManagerName, packageManagerPkg != null, yarnLock)
  }

  private fun hasYarnLock(project: Project): Boolean {
    // With no guessable project directory, the project counts as having no yarn.lock.
    val projectDir = ProjectUtil.guessProjectDir(project) ?: return false
    val yarnLockFile = projectDir.findChild("yarn.lock")
    // A directory named yarn.lock does not count as a lock file.
    return yarnLockFile != null && !yarnLockFile.isDirectory()
  }
}
