/*
 * Checks that GoCommandLineSetup, built on a local target environment request and a runtime
 * configuration that maps a volume to a target folder, hands out upload, port and download values
 * that are read only after provideEnvironment. Each test makes its requests first, then prepares
 * the environment from the same request and passes it to provideEnvironment, and only then reads
 * the values. That order matters because the values are asked for before any environment exists.
 * With a local request the target is just a folder under the temp dir, so uploaded file contents
 * can be read back from disk.
 */
package com.selradex.execution.target

import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoCommandLineSetupTest {
  @Test
  fun `uploads, downloads and ports resolve once the environment is provided and uploads land on the target`(@TempDir dir: Path) {
    val project = Files.createDirectories(dir.resolve("project"))
    val main = Files.writeString(project.resolve("main.go"), "package main\n")
    val onTarget = dir.resolve("target")
    val volume = LanguageRuntimeType.VolumeDescriptor("go.project", "", "", "", "")
    val runtime = GoLanguageRuntimeConfiguration().apply { setTargetPath(volume, onTarget.toString()) }
    val request = LocalTargetEnvironmentRequest()
    val setup = GoCommandLineSetup(request, runtime)

    val file = setup.requestUploadIntoTarget(volume, main.toString())
    // The local environment is expected to give back the same port, 4000, as the local value.
    val port = setup.requestPort(4000)
    // The download names out.txt under dir/out, and the test expects the joined path
    // dir/out/out.txt as its target value.
    val output = setup.requestDownloadFromTarget(null, null, "out.txt", dir.resolve("out"))
    // This must follow every request above: the environment is prepared from the request the setup
    // was built with, and providing it is what lets the requested values be read.
    setup.provideEnvironment(request.prepareEnvironment(TargetProgressIndicator.EMPTY), TargetProgressIndicator.EMPTY)

    assertEquals(onTarget.resolve("main.go").toString(), file.targetValue.blockingGet(0))
    assertEquals("package main\n", Files.readString(onTarget.resolve("main.go")))
    assertEquals(4000, port.localValue.blockingGet(0))
    assertEquals(dir.resolve("out").resolve("out.txt").toString(), output.targetValue.blockingGet(0))
  }

  /**
   * Two uploads from the same folder into one volume, to make sure the second request does not
   * replace the first and both files are copied.
   */
  @Test
  fun `every file asked for in one folder lands on the target`(@TempDir dir: Path) {
    val project = Files.createDirectories(dir.resolve("project"))
    val a = Files.writeString(project.resolve("a.go"), "package a\n")
    val b = Files.writeString(project.resolve("b.go"), "package b\n")
    val onTarget = dir.resolve("target")
    val volume = LanguageRuntimeType.VolumeDescriptor("go.project", "", "", "", "")
    val request = LocalTargetEnvironmentRequest()
    val setup = GoCommandLineSetup(request, GoLanguageRuntimeConfiguration().apply { setTargetPath(volume, onTarget.toString()) })

    setup.requestUploadIntoTarget(volume, a.toString())
    setup.requestUploadIntoTarget(volume, b.toString())
    setup.provideEnvironment(request.prepareEnvironment(TargetProgressIndicator.EMPTY), TargetProgressIndicator.EMPTY)

    assertEquals("package a\n", Files.readString(onTarget.resolve("a.go")))
    assertEquals("package b\n", Files.readString(onTarget.resolve("b.go")))
  }
}
