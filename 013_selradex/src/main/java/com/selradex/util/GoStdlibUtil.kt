package com.selradex.util

import com.intellij.psi.PsiElement
import com.selradex.psi.GoFile
import com.selradex.psi.GoType
import com.selradex.psi.impl.GoTypeUtil

/**
 * Recognizes declarations of the Go standard library.
 */
object GoStdlibUtil {
  /**
   * Whether [type] is the type [name] declared in the standard library package [importPath]; with
   * [checkUnderlying] the type is resolved through its defined types first.
   */
  @JvmStatic
  @JvmOverloads
  fun isStdLibType(type: GoType?, context: PsiElement?, importPath: String, name: String, checkUnderlying: Boolean = false): Boolean {
    if (type == null) return false
    val spec = GoTypeUtil.findTypeSpec(type, context, checkUnderlying) ?: return false
    if (spec.name != name) return false
    val file = spec.containingFile as? GoFile ?: return false
    return file.getImportPath(false) == importPath && file.isInSdk()
  }

  /** Whether [type] is testing.T or a pointer to it. */
  @JvmStatic
  fun isTestingT(type: GoType?, context: PsiElement?): Boolean =
    isStdLibType(type?.let { GoTypeUtil.unwrapPointerAndParTypes(it) }, context, "testing", "T")

  /**
   * Whether [type] implements error: it is the builtin error type, or a named type with an
   * `Error() string` method declared in its file.
   */
  @JvmStatic
  fun implementsError(type: GoType?, context: PsiElement?): Boolean {
    if (type == null) return false
    if (type.text == "error") return true
    val spec = GoTypeUtil.findTypeSpec(type, context, false) ?: return false
    val file = spec.containingFile as? GoFile ?: return false
    return com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(file, com.selradex.psi.GoMethodDeclaration::class.java).any { method ->
      method.name == "Error" && method.receiver?.type?.text?.removePrefix("*")?.trim() == spec.name
    }
  }
}
