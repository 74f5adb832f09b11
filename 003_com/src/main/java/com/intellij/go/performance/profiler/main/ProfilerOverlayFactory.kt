package com.intellij.go.performance.profiler.main

import com.selradex.execution.GoBuildingRunningState
import com.selradex.execution.extension.OverlayReplacement
import java.nio.file.Files
import java.nio.file.Path

/**
 * Adds the profiler agent to the main package being built: the agent source is written to the
 * overlay folder and overlaid as one more file of the package, so the user's sources stay
 * untouched. The agent serves the profiles on 127.0.0.1 at the port the run gets in
 * GOLAND_PROFILER_PORT.
 */
internal object ProfilerOverlayFactory {
  const val AGENT_FILE_NAME: String = "goland_profiler_agent.go"

  fun create(buildingState: GoBuildingRunningState, overlayDir: Path): OverlayReplacement {
    val source = ProfilerOverlayFactory::class.java.getResourceAsStream("/profiler/$AGENT_FILE_NAME.txt")
                   ?.use { it.readBytes() } ?: error("profiler agent source is missing")
    Files.createDirectories(overlayDir)
    val replacement = Files.write(overlayDir.resolve(AGENT_FILE_NAME), source)
    return OverlayReplacement(buildingState.packageDirectory.resolve(AGENT_FILE_NAME), replacement)
  }
}
