package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.settings.defaultKubectlPath
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/** Runs kubectl: the one of the settings unless a path is given. */
@Service(Service.Level.PROJECT)
class KubectlExecutor(private val project: Project) {

  /** What a finished kubectl run gave. */
  class Result(val exitCode: Int, val stdout: String, val stderr: String)

  /** Runs kubectl with the arguments; stdout goes to [output] when given. */
  suspend fun execute(args: List<String>, kubectlPath: WslOrNativePath? = null, output: Path? = null): Result =
    runInterruptible(Dispatchers.IO) {
      val builder = ProcessBuilder((kubectlPath ?: WslOrNativePath.create(defaultKubectlPath())).commandLine(args))
      project.basePath?.let { builder.directory(java.io.File(it)) }
      if (output != null) builder.redirectOutput(output.toFile())
      val stderrFile = java.io.File.createTempFile("kubectl", ".err")
      builder.redirectError(stderrFile)
      try {
        val process = builder.start()
        val stdout = if (output == null) process.inputStream.readAllBytes().toString(Charsets.UTF_8) else ""
        if (!process.waitFor(10, TimeUnit.MINUTES)) {
          process.destroyForcibly()
          process.waitFor()
        }
        Result(process.exitValue(), stdout, stderrFile.readText())
      }
      finally {
        stderrFile.delete()
      }
    }

  /** `kubectl version --client` of the given kubectl (or the settings' one), stdout or the error text. */
  suspend fun getVersion(kubectlPath: WslOrNativePath?): String =
    try {
      val result = execute(listOf("version", "--client", "-o", "yaml"), kubectlPath)
      if (result.exitCode == 0) result.stdout else result.stderr.ifBlank { result.stdout }
    }
    catch (e: java.io.IOException) {
      e.message.orEmpty()
    }

  companion object {
    fun getInstance(project: Project): KubectlExecutor = project.service()
    suspend fun getInstanceAsync(project: Project): KubectlExecutor = project.serviceAsync()
  }
}

/** The shell started in a container by the pod shell and kubectl debug. */
fun getDefaultShellBinPath(project: Project): String = "/bin/sh"
