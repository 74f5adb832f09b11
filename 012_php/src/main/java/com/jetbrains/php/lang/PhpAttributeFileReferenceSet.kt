package com.jetbrains.php.lang

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.impl.PhpFileReferenceSet

/**
 * The file references of the static tail of a path argument, resolved against the directories that
 * the `#[FileReference]` base path and the evaluated prefix give.
 */
class PhpAttributeFileReferenceSet(
  val staticPathTail: StringLiteralExpression,
  val injectedContexts: Collection<PsiFileSystemItem>,
  val isAbsolute: Boolean,
) : PhpFileReferenceSet(staticPathTail) {
  override fun computeDefaultContexts(): Collection<PsiFileSystemItem> = injectedContexts

  override fun createFileReference(range: TextRange, index: Int, text: String): FileReference =
    PhpAttributeFileReference(this, range, index, text)
}
