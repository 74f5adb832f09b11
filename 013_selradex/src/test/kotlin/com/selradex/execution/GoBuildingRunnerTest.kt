/*
 * Runs a Go application configuration through ExecutionUtil with a bare executor whose id is Run,
 * and observes the built program through files it writes in the project folder. The first test
 * expects the program to write hello to ran.txt. The second has the program write its own
 * executable path, then expects that binary to be deleted once the program ends. Both poll the
 * file system with bounded waits and dispose the project in finally.
 */
package com.selradex.execution

import com.intellij.execution.Executor
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.ide.host.HostProject
import com.selradex.execution.application.GoApplicationConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoBuildingRunnerTest {
  @Test
  fun `Run on a Go application configuration builds it and starts the binary`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("go.mod"), "module example.com/hello\n\ngo 1.22\n")
    // main writes ran.txt relative to its working directory, which the test expects to be the
    // project folder.
    Files.writeString(dir.resolve("main.go"), "package main\n\nimport \"os\"\n\nfunc main() { os.WriteFile(\"ran.txt\", []byte(\"hello\"), 0o644) }\n")
    val project = HostProject(dir)
    try {
      val settings = RunnerAndConfigurationSettings { GoApplicationConfiguration("hello", project) }
      RunManager.getInstance(project).addConfiguration(settings)

      // Only getId is given; every other Executor member keeps its default.
      ExecutionUtil.runConfiguration(settings, object : Executor {
        override fun getId() = "Run"
      })

      val ran = dir.resolve("ran.txt")
      // Polls every 100 ms for up to 900 tries, about 90 seconds. If the file never appears,
      // readString throws.
      for (i in 1..900) if (!Files.exists(ran)) Thread.sleep(100)
      assertEquals("hello", Files.readString(ran))
    }
    finally {
      project.dispose()
    }
  }

  @Test
  fun `the built binary is deleted once it ends`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("go.mod"), "module example.com/hello\n\ngo 1.22\n")
    // os.Executable reports the path of the running binary, which is the file the run built.
    Files.writeString(dir.resolve("main.go"), "package main\n\nimport \"os\"\n\nfunc main() { p, _ := os.Executable(); os.WriteFile(\"ran.txt\", []byte(p), 0o644) }\n")
    val project = HostProject(dir)
    try {
      val settings = RunnerAndConfigurationSettings { GoApplicationConfiguration("hello", project) }
      RunManager.getInstance(project).addConfiguration(settings)

      ExecutionUtil.runConfiguration(settings, object : Executor {
        override fun getId() = "Run"
      })

      val ran = dir.resolve("ran.txt")
      for (i in 1..900) if (!Files.exists(ran)) Thread.sleep(100)
      // The path the program wrote is that of the built binary.
      val binary = Path.of(Files.readString(ran))
      // Waits up to about 10 seconds, 100 tries of 100 ms, for the binary to disappear.
      for (i in 1..100) if (Files.exists(binary)) Thread.sleep(100)
      // The binary must be gone after the program has exited.
      assertEquals(false, Files.exists(binary))
    }
    finally {
      // Disposing the project in finally also runs when a wait or assertion fails.
      project.dispose()
    }
  }
}
