/*
 * Narrows completion and rebinding for a file reference using its outer reference set. Completion
 * offers nothing when there are no contexts or any context lies outside project content. Rebinding
 * finds the injected contexts that strictly contain the target, falls back to the base behaviour
 * when none do, and otherwise rewrites the text relative to the single match.
 */
package com.jetbrains.php.lang

import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.util.ArrayUtilRt
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.impl.PhpFileReferenceSet

class PhpAttributeFileReference(
  private val outer: PhpAttributeFileReferenceSet,
  range: TextRange?,
  index: Int,
  text: String?
) : PhpFileReferenceSet.PhpFileReference(outer, range, index, text) {
  override fun getVariants(): Array<Any?> {
    val index: ProjectFileIndex = ProjectFileIndex.getInstance(outer.staticPathTail.project)
    // No variants without contexts or when any context lies outside the project content
    if (contexts.isEmpty() || contexts.any { context: PsiFileSystemItem? ->
        val virtualFile = context!!.getVirtualFile()
        virtualFile != null && !index.isInContent(virtualFile)
      }) return ArrayUtilRt.EMPTY_OBJECT_ARRAY as Array<Any?>
    return super.getVariants()
  }

  override fun bindToElement(target: PsiElement): PsiElement {
    // Targets without a virtual file leave the element unchanged.
    val virtualFile = (target as? PsiFileSystemItem)?.virtualFile ?: return getElement()
    val contexts = outer.injectedContexts.mapNotNull { context ->
      val file = context.virtualFile
      if (file != null && VfsUtilCore.isAncestor(file, virtualFile, true)) file else null
    }
    // Two or more enclosing contexts make the relative path ambiguous, so the text is kept.
    if (contexts.size > 1) return getElement()
    if (contexts.isEmpty()) return super.bindToElement(target)
    val context = contexts.single()
    // For example, context /a and target /a/b/c.php give "b/c.php".
    var pathTail = VfsUtilCore.getRelativePath(virtualFile, context, '/')
    if (pathTail == null) return getElement()
    // An absolute set with a root context uses the full path; otherwise a leading slash in the
    // current text is preserved.
    if (outer.isAbsolute && context.getParent() == null) pathTail = virtualFile.path
    else if ((getElement() as? StringLiteralExpression)?.getContents()?.startsWith('/') == true
    ) pathTail = "/" + pathTail
    return rename(pathTail)
  }
}
