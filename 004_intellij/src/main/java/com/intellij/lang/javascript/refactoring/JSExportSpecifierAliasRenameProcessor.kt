/*
 * Renames an ES6 export specifier alias, and lets the new name be a quoted string when it is not a
 * valid identifier. In that case renameElement first passes the usages through filterUsages.
 * filterUsages rewrites each import or export specifier that cannot hold a string name into a
 * quoted-alias specifier through convertToAliased, and drops that usage from the list. The
 * remaining usages then go to the inherited rename, so a dropped usage is never renamed a second
 * time.
 */
package com.intellij.lang.javascript.refactoring

import com.intellij.lang.ASTNode
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.psi.PsiElement
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.usageView.UsageInfo

class JSExportSpecifierAliasRenameProcessor : JSDefaultRenameProcessor() {

  /**
   * Only aliases of export specifiers are handled, and the superclass check must also pass.
   */
  override fun canProcessElement(element: PsiElement): Boolean =
    super.canProcessElement(element) && element is ES6ExportSpecifierAlias

  override fun renameElement(element: PsiElement, newName: String, usages: Array<out UsageInfo>, listener: RefactoringElementListener?) {
    // Identifier names go straight to the inherited rename; only names such as a b need the
    // quoted-alias handling.
    val filteredUsages = if (!BasicJavascriptNamesValidator.isIdentifierName(newName)) {
      // Reuses the first character of the alias's current text as the quote when it is a quote
      // character, falling back to the code-style quote character.
      val quote = (element as ES6ExportSpecifierAlias).nameIdentifier?.text?.firstOrNull()?.takeIf { it == '\'' || it == '"' }
                  ?: JSCodeStyleSettings.getQuoteChar(element)

      filterUsages(usages, newName, quote)
    }
    else {
      usages
    }
    super.renameElement(element, newName, filteredUsages, listener)
  }

  // Keeps usages whose specifier accepts a string name, and usages that are no specifier; other specifiers are
  // rewritten into the aliased form instead.
  private fun filterUsages(usages: Array<out UsageInfo>, newName: String, quote: Char): Array<UsageInfo> {
    val filteredUsages = ArrayList<UsageInfo>()
    usages.forEach { usage ->
      val importExportSpecifier = usage.reference?.element as? ES6ImportExportSpecifier
      val keepUsage: Boolean = when {
        // Usages that are not import or export specifiers are kept, so their references are renamed.
        importExportSpecifier == null -> true
        // Such a specifier can hold the quoted new name directly, so the normal rename is enough.
        importExportSpecifier.isNameCanBeString -> true
        else -> {
          // The specifier is rewritten in place here, and returning false keeps the inherited
          // rename away from the replaced element.
          convertToAliased(importExportSpecifier, newName, quote)
          false
        }
      }
      if (keepUsage) {
        filteredUsages.add(usage)
      }
    }
    return filteredUsages.toTypedArray()
  }

  private fun convertToAliased(specifier: ES6ImportExportSpecifier, aliasName: String, quote: Char) {
    // Without an enclosing declaration there is no from clause to copy, so the specifier stays
    // unchanged, though filterUsages still drops its usage.
    val declaration = specifier.declaration ?: return

    val name = specifier.name
    val fromClause = declaration.fromClause
    // For alias name a b, quote ' and specifier x in a declaration importing from './m', this
    // gives {'a b' as x} from './m'.
    val constructText = "{${quote}${aliasName}${quote} as ${name}} from ${fromClause?.text}"
    val newNode: ASTNode = when (specifier) {
      is ES6ImportSpecifier -> {
        // The whole statement is parsed in the declaration's context, and the new specifier node
        // is then taken from it; the named imports node sits between the statement and the import
        // specifier.
        val importNode = JSChangeUtil.createStatementFromTextWithContext("import $constructText", declaration.parent)
                         ?: throw IllegalStateException("Failed to create new import node")
        (importNode.findChildByType(JSElementTypes.NAMED_IMPORTS)
         ?: throw IllegalStateException("Failed to find named imports node"))
          .findChildByType(JSElementTypes.IMPORT_SPECIFIER)
        ?: throw IllegalStateException("Failed to find import specifier node")
      }
      is ES6ExportSpecifier -> {
        // An export statement holds the export specifier as a direct child, so one lookup is
        // enough.
        val exportNode = JSChangeUtil.createStatementFromTextWithContext("export $constructText", declaration.parent)
                         ?: throw IllegalStateException("Failed to create new export node")
        (exportNode.findChildByType(JSElementTypes.EXPORT_SPECIFIER)
         ?: throw IllegalStateException("Failed to find export specifier node"))
      }
      else -> throw IllegalStateException("Unexpected ES6ImportExportSpecifier subtype: ${specifier::class.java.name}")
    }

    // Only the specifier is swapped, and the rest of the original declaration stays as it was.
    specifier.replace(newNode.psi)
  }

}
