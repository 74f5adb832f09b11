/*
 * The first test sets up a main module that requires lib, which is replaced by ../lib. It runs
 * VgoModuleInfoProviderImpl.getInfos on main's go.mod and checks the root, import path, go
 * version, the one dependency and the root of its replacement. It also counts temporary files
 * named goland-go-mod-copy- before and after, and expects no more afterwards. The second test
 * gives calculateVgoModules no go list output and checks that the module name still comes from
 * go.mod, without its trailing comment, and that there are no dependencies.
 */
package com.selradex.vgo

import com.selradex.vgo.project.VgoStandaloneModule
import com.intellij.ide.host.HostProject
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class VgoModuleInfoProviderTest {
  @Test
  fun `go list reports the main module and its locally replaced dependency, and leaves no go mod copy`(@TempDir dir: Path) {
    val main = Files.createDirectories(dir.resolve("main"))
    val lib = Files.createDirectories(dir.resolve("lib"))
    Files.writeString(lib.resolve("go.mod"), "module example.com/lib\n\ngo 1.21\n")
    Files.writeString(main.resolve("go.mod"),
                      "module example.com/main\n\ngo 1.21\n\nrequire example.com/lib v0.0.0\n\nreplace example.com/lib => ../lib\n")
    val project = HostProject(dir)
    val module = ModuleManager.getInstance(project).modules.first()
    val goMod = LocalFileSystem.getInstance().findFileByNioFile(main.resolve("go.mod"))!!
    val copiesBefore = goModCopies()

    // blockingGet waits up to 120 seconds for the result.
    val infos = VgoModuleInfoProviderImpl().getInfos(listOf(goMod), module, null).blockingGet(120, TimeUnit.SECONDS)!!

    val vgoModule = infos.single().module as VgoStandaloneModule
    assertEquals(goMod.parent, infos.single().root)
    assertEquals("example.com/main", vgoModule.importPath)
    assertEquals("1.21", vgoModule.goVersion)
    val dependency = vgoModule.dependencies.single()
    assertEquals("example.com/lib", dependency.importPath)
    // Both sides go through toRealPath, so symbolic links in the temp path do not change the
    // comparison.
    assertEquals(lib.toRealPath().toString(), dependency.replace?.root!!.toNioPath().toRealPath().toString())
    // <= rather than == allows copies that other runs leave or remove meanwhile.
    assertTrue(goModCopies() <= copiesBefore, "the temporary go.mod copy is deleted")
  }

  @Test
  fun `a go mod without go list output keeps its module name and no dependencies`(@TempDir dir: Path) {
    // The trailing comment must not become part of the module name.
    Files.writeString(dir.resolve("go.mod"), "module example.com/broken // name\n\ngo 1.21\n")
    val goMod = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("go.mod"))!!
    val modules = mutableListOf<VgoRootToModule>()
    VgoModuleInfoProviderImpl.calculateVgoModules(modules, goMod.parent, goMod, null)
    assertEquals("example.com/broken", modules.single().module?.importPath)
    assertEquals(emptyList<Any>(), modules.single().module?.dependencies?.toList())
  }

  /**
   * Counts entries in java.io.tmpdir whose names start with the copy prefix. use closes the
   * directory stream.
   */
  private fun goModCopies(): Int =
    Files.list(Path.of(System.getProperty("java.io.tmpdir"))).use { s -> s.filter { it.fileName.toString().startsWith("goland-go-mod-copy-") }.count().toInt() }
}
