package com.intellij.kubernetes.helm

import com.intellij.execution.process.ProcessOutput
import com.intellij.kubernetes.api.settings.defaultHelmPath
import com.intellij.kubernetes.helm.chart.EffectiveHelmParameters
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import com.intellij.util.text.SemVer
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/** Runs helm commands of a project, one or more at a time; each result is published on [TOPIC]. */
@Service(Service.Level.PROJECT)
class HelmExecutionManager(private val project: Project, val coroutineScope: CoroutineScope) {
  /** `helm COMMAND ARG PARAMETERS` in the working directory. */
  data class ExecutionRequest(
    val title: String,
    val command: List<String>,
    val contextParameters: EffectiveHelmParameters,
    val workingDirectory: VirtualFile,
    val arg: String,
  ) {
    fun toCommandLine(): List<String> = listOf(defaultHelmPath()) + command + arg + contextParameters.toArguments()
  }

  /** Hears each finished helm run. */
  fun interface Listener {
    fun executionFinished(request: ExecutionRequest, output: ProcessOutput)
  }

  private val running = AtomicInteger()

  /** Whether a helm run is going on. */
  val isBusy: Boolean get() = running.get() > 0

  /** Runs the request's helm command; the output (exit code, stdout, stderr) also goes to [TOPIC]. */
  suspend fun execute(request: ExecutionRequest): ProcessOutput {
    running.incrementAndGet()
    try {
      val output = runInterruptible(Dispatchers.IO) {
        val process = ProcessBuilder(request.toCommandLine()).directory(File(request.workingDirectory.path)).start()
        var err = ByteArray(0)
        val errReader = Thread { err = process.errorStream.readAllBytes() }.also { it.start() }
        val out = process.inputStream.readAllBytes()
        val code = process.waitFor()
        errReader.join()
        ProcessOutput().apply {
          appendStdout(out.decodeToString())
          appendStderr(err.decodeToString())
          exitCode = code
        }
      }
      project.messageBus.syncPublisher(TOPIC).executionFinished(request, output)
      return output
    }
    finally {
      running.decrementAndGet()
    }
  }

  /**
   * The version of the helm at [helmPath] (`helm version --template {{.Version}}`), or null when it
   * does not run or answers no version.
   */
  fun executeHelmVersion(helmPath: WslOrNativePath, indicator: ProgressIndicator): SemVer? {
    indicator.checkCanceled()
    val output = try {
      val process = ProcessBuilder(helmPath.commandLine(listOf("version", "--template", "{{.Version}}"))).redirectErrorStream(true).start()
      val text = process.inputStream.readAllBytes().decodeToString()
      if (process.waitFor() != 0) return null
      text
    }
    catch (e: java.io.IOException) {
      return null
    }
    // a helm built from source may name only major.minor, e.g. "v3.22"
    val version = output.trim()
    return SemVer.parseFromText(version) ?: SemVer.parseFromText("$version.0")
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HelmExecutionManager = project.service()

    @JvmField
    val TOPIC: Topic<Listener> = Topic.create("Helm executions", Listener::class.java)
  }
}
