/*
 * Quick fix and intention that rewrites the go directive of the go.mod owning a file. Both entry
 * points find that go.mod through the module root, rewrite its document text with the pure
 * withGoVersion function and save the document at once. Availability only checks that a go.mod can
 * be found, not which version it already names.
 */
package com.selradex.vgo.mod.quickfix

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.selradex.i18n.GoBundle
import com.selradex.sdk.GoSdkVersion
import com.selradex.util.GoUtil
import com.selradex.vgo.VgoUtil

/**
 * Sets the go directive of the go.mod that owns the file to [version], adding the directive when go.mod has none.
 */
class VgoAddOrUpdateGoVersionFix(private val version: GoSdkVersion) : IntentionAction, LocalQuickFix {
  override fun getText(): String = GoBundle.message("go.fix.add.or.update.go.version", version.toString())

  override fun getFamilyName(): String = GoBundle.message("go.fix.add.or.update.go.version.family")

  override fun getName(): String = text

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // A problem descriptor carries no editor. If the element is null, findGoMod returns null and
    // invoke does nothing.
    invoke(project, null, descriptor.psiElement?.containingFile)
  }

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = findGoMod(file) != null

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    val goMod = findGoMod(file) ?: return
    val document = FileDocumentManager.getInstance().getDocument(goMod) ?: return
    document.setText(withGoVersion(document.text, version))
    // Saving right away puts the new directive on disk instead of leaving it as an unsaved
    // document change.
    FileDocumentManager.getInstance().saveDocument(document)
  }

  /**
   * Null when the file has no virtual file, when no module root is found, or when that root has no
   * go.mod child.
   */
  private fun findGoMod(file: PsiFile?) =
    file?.virtualFile?.let { VgoUtil.findModuleRootSkippingVendor(GoUtil.module(file), it) }?.findChild(VgoUtil.GO_MOD)

  companion object {
    // Multiline mode makes ^ and $ match at line boundaries. The whole line must be go, whitespace
    // and one token, so a line such as go 1.21 followed by a trailing comment does not match and
    // is not replaced.
    private val GO_DIRECTIVE = Regex("(?m)^go\\s+\\S+[ \\t]*$")
    private val MODULE_DIRECTIVE = Regex("(?m)^module\\s+.*$")

    /** The go.mod [text] with its go directive set to [version]; a missing one goes after the module line. */
    fun withGoVersion(text: String, version: GoSdkVersion): String {
      val directive = "go $version"
      if (GO_DIRECTIVE.containsMatchIn(text)) return GO_DIRECTIVE.replaceFirst(text, directive)
      // Without a module line, the directive is put first, followed by a newline.
      val module = MODULE_DIRECTIVE.find(text) ?: return "$directive\n$text"
      // For text "module m\nrequire x v1\n", range.last points at the final m, so the result is
      // "module m\n\ngo 1.21\nrequire x v1\n".
      return text.substring(0, module.range.last + 1) + "\n\n$directive" + text.substring(module.range.last + 1)
    }
  }
}
