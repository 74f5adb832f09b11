/*
 * Checks the rename of an export specifier alias. The alias always takes the new name, but which
 * usages follow depends on whether the new name is a valid identifier and whether an import
 * specifier can take a string name.
 */
package com.intellij.lang.javascript.refactoring

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.PsiElementBase
import com.intellij.usageView.UsageInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JSExportSpecifierAliasRenameProcessorTest {
  private class Leaf(text: String) : PsiElementBase(text)

  private class Alias(var aliasName: String) : PsiElementBase(), ES6ExportSpecifierAlias {
    /**
     * The name identifier is a leaf holding the name in single quotes, as a string-named alias is
     * written.
     */
    init { add(Leaf("'$aliasName'")) }
    override fun getName(): String = aliasName
    /**
     * setName only records the new name; the leaf keeps its old text.
     */
    override fun setName(name: String): PsiElement = apply { aliasName = name }
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  /** An element whose reference records the names it is renamed to. */
  private open class Referring : PsiElementBase() {
    val renamedTo = mutableListOf<String>()
    override fun getReference(): PsiReference = object : PsiReference {
      override fun getElement(): PsiElement = this@Referring
      override fun getRangeInElement(): TextRange = TextRange(0, 0)
      override fun resolve(): PsiElement? = null
      // Each rename is appended, so the list shows every name a usage received, in order.
      override fun handleElementRename(newElementName: String): PsiElement = this@Referring.also { renamedTo += newElementName }
    }
  }

  /**
   * nameCanBeString decides whether this specifier may take a name that is not an identifier.
   */
  private class Specifier(private val nameCanBeString: Boolean) : Referring(), ES6ImportSpecifier {
    override fun getName(): String = "local"
    override fun getDeclaration(): ES6ImportExportDeclaration? = null
    override fun isNameCanBeString(): Boolean = nameCanBeString
  }

  @Test
  fun `a string name reaches the specifiers that take string names and the plain usages, an identifier reaches every usage`() {
    val processor = JSExportSpecifierAliasRenameProcessor()
    val alias = Alias("old")
    val stringSpecifier = Specifier(true)
    val identifierSpecifier = Specifier(false)
    val plainUsage = Referring()
    assertTrue(processor.canProcessElement(alias))

    // my-name is not an identifier, so the specifier that can't take a string name is skipped,
    // while the other two usages follow.
    processor.renameElement(alias, "my-name", arrayOf(UsageInfo(stringSpecifier), UsageInfo(identifierSpecifier), UsageInfo(plainUsage)), null)
    assertEquals("my-name", alias.name)
    assertEquals(listOf("my-name"), stringSpecifier.renamedTo)
    assertEquals(emptyList<String>(), identifierSpecifier.renamedTo)
    assertEquals(listOf("my-name"), plainUsage.renamedTo)

    // renamed is an identifier, so the identifier-only specifier now follows too; plainUsage's
    // list keeps both names.
    processor.renameElement(alias, "renamed", arrayOf(UsageInfo(identifierSpecifier), UsageInfo(plainUsage)), null)
    assertEquals(listOf("renamed"), identifierSpecifier.renamedTo)
    assertEquals(listOf("my-name", "renamed"), plainUsage.renamedTo)
  }
}
