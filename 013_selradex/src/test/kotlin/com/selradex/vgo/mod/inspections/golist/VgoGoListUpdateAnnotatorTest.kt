/*
 * Checks end to end that the go.mod update annotator marks a requirement whose module has a newer
 * version. A module proxy is laid out as plain files in a temporary folder, and a module on disk
 * requires the older version. The annotator then runs its three steps in order: collectInformation
 * on the file, then doAnnotate on that result with extra environment, then apply into a holder.
 * The holder should receive exactly one annotation.
 */
package com.selradex.vgo.mod.inspections.golist

import com.intellij.ide.host.HostProject
import com.intellij.lang.Language
import com.intellij.lang.annotation.AnnotationHolderImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.impl.source.PsiFileImpl
import com.selradex.vgo.mod.VgoModTest.Node
import com.selradex.vgo.mod.VgoModTest.Require
import com.selradex.vgo.mod.VgoModTest.Spec
import com.selradex.vgo.mod.psi.VgoFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class VgoGoListUpdateAnnotatorTest {
  /**
   * Unlike VgoModTest.ModFile, this file is backed by the go.mod on disk under dir, looked up
   * through the local file system.
   */
  class ModFile(dir: Path) : PsiFileImpl(HostProject(dir), LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("go.mod")), null), VgoFile {
    override fun getLanguage(): Language = Language.ANY
    override fun getFileType(): FileType = object : FileType { override fun getName() = "go.mod" }
  }

  @Test
  fun `a requirement with a newer version in the module proxy is marked with that version`(@TempDir dir: Path) {
    // This is the proxy layout for example.com/dep: @v/list names the versions, and each version
    // has a .info and a .mod file.
    val versions = Files.createDirectories(dir.resolve("proxy/example.com/dep/@v"))
    Files.writeString(versions.resolve("list"), "v1.0.0\nv1.1.0\n")
    for (v in listOf("v1.0.0", "v1.1.0")) {
      Files.writeString(versions.resolve("$v.info"), """{"Version":"$v","Time":"2024-01-01T00:00:00Z"}""")
      Files.writeString(versions.resolve("$v.mod"), "module example.com/dep\n\ngo 1.21\n")
    }
    val root = Files.createDirectories(dir.resolve("m"))
    Files.writeString(root.resolve("go.mod"), "module example.com/m\n\ngo 1.21\n\nrequire example.com/dep v1.0.0\n")
    val spec = Spec("example.com/dep v1.0.0")
    val file = ModFile(root)
    file.add(Node("module example.com/m\n\ngo 1.21\n\n"), Require().add(Node("require "), spec, Node("\n")))

    val annotator = VgoGoListUpdateAnnotator()
    // The Go tool reads these. A file proxy and no checksum database keep it off the network,
    // -modcacherw leaves the module cache under dir deletable, and GOTOOLCHAIN=local stops it
    // fetching another toolchain.
    val goList = annotator.collectInformation(file)!!.withExtraEnvironment(mapOf(
      "GOPROXY" to "file://${dir.resolve("proxy")}", "GOSUMDB" to "off", "GOFLAGS" to "-mod=mod -modcacherw",
      "GOMODCACHE" to dir.resolve("cache").toString(), "GOTOOLCHAIN" to "local"))
    val holder = AnnotationHolderImpl()
    annotator.apply(file, annotator.doAnnotate(goList)!!, holder)

    val annotation = holder.annotations.single()
    assertEquals(spec.textRange, annotation.range())
    assertEquals("A newer version of example.com/dep is available: v1.1.0", annotation.message())
  }
}
