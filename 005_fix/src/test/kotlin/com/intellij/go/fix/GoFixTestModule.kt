package com.intellij.go.fix

import com.intellij.ide.host.HostProject
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiManagerImpl
import com.selradex.GoTypes
import com.selradex.psi.impl.GoPsiElements
import java.nio.file.Files
import java.nio.file.Path

/** A Go 1.26 module `example.com/m` in [dir] with one file, a.go, opened as a project; the file's tree is built in code. */
class GoFixTestModule(val dir: Path, val source: String) {
  init {
    Files.writeString(dir.resolve("go.mod"), "module example.com/m\n\ngo 1.26\n")
    Files.writeString(dir.resolve("a.go"), source)
  }

  val project = HostProject(dir)
  val virtualFile: VirtualFile = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("a.go"))!!
  val document: Document = FileDocumentManager.getInstance().getDocument(virtualFile)!!
  val file = GoPsiElements.File(project, virtualFile, "a.go", "example.com/m", false).apply {
    add(GoPsiElements.PackageClause().add(GoPsiElements.token(GoTypes.KEYWORD, "package "), GoPsiElements.identifier("m")),
        GoPsiElements.token(null, source.substringAfter("package m")))
    (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(virtualFile, this)
  }

  /** The UTF-8 byte offset of the first [text] in the source. */
  fun byteOffset(text: String): Int = source.substringBefore(text).encodeToByteArray().size
}

/** Two `interface{}` for the any pass and a loop variable copy for the forvar pass, after a comment of multi-byte characters. */
const val GO_SOURCE = "package m\n\n// Ünïcode 😀\nvar X interface{}\n\nfunc F(xs []int, y interface{}) {\n\tfor _, x := range xs {\n\t\tx := x\n\t\t_ = x\n\t}\n}\n"
