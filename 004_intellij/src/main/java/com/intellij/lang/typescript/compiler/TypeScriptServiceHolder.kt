package com.intellij.lang.typescript.compiler

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import java.util.concurrent.CopyOnWriteArrayList

/** The TypeScript services created for a project, in the order they were added. */
@Service(Service.Level.PROJECT)
class TypeScriptServiceHolder {
  private val services = CopyOnWriteArrayList<TypeScriptService>()

  fun add(service: TypeScriptService) {
    services.add(service)
  }

  companion object {
    /** The first created service that takes [file]. */
    @JvmStatic
    fun getForFile(project: Project, file: VirtualFile): TypeScriptService? =
      project.service<TypeScriptServiceHolder>().services.firstOrNull { it.isAcceptable(file) }

    /** The file [element] lives in and the first created service that takes it. */
    @JvmStatic
    fun getForElement(element: PsiElement): VirtualFileAndTypeScriptService? {
      val file = element.containingFile?.originalFile?.virtualFile ?: return null
      return getForFile(element.project, file)?.let { VirtualFileAndTypeScriptService(file, it) }
    }

    @JvmStatic
    fun getCreatedForProject(project: Project): List<TypeScriptService> = project.service<TypeScriptServiceHolder>().services.toList()
  }
}
