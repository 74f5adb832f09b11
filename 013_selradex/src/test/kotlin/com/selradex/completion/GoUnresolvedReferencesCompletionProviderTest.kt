/*
 * Runs every completion contributor registered for the go language at positions in a hand-built
 * tree and collects their lookup strings. At the reference missing, the unresolved unqualified
 * names are offered in tree order: missing, then fmt. Println is not offered because it is
 * qualified. At a variable definition nothing is offered.
 */
package com.selradex.completion

import com.selradex.GoTree
import com.selradex.psi.impl.GoPsiElements
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionService
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.ide.host.PluginDescriptors
import com.intellij.psi.PsiElement
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoUnresolvedReferencesCompletionProviderTest {
  /** The lookup strings the registered Go completion contributors offer at [position]. */
  private fun complete(position: PsiElement): List<String> {
    // Contributors are picked from plugin registrations by kind and language attribute, then
    // instantiated through PluginDescriptors.extension.
    val contributors = PluginDescriptors.registrations.filter { it.kind == "com.intellij.completion.contributor" && it.attributes["language"] == "go" }
      .map { PluginDescriptors.extension(it) as CompletionContributor }
    val result = mutableListOf<String>()
    // Each result's lookup string is added in the order the contributors report it.
    CompletionService(contributors).getVariantsFromContributors(CompletionParameters(position, CompletionType.BASIC), null) {
      result.add(it.lookupElement.lookupString)
    }
    return result
  }

  @Test
  fun `at a reference, unresolved unqualified references are offered, qualified ones are not`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    fun ref(name: String) = GoPsiElements.ReferenceExpression().add(tree.id(name))
    val missing = ref("missing")
    // fmt.Println is built as an inner reference fmt acting as the qualifier, then the dot, then
    // Println.
    val qualified = GoPsiElements.ReferenceExpression().add(ref("fmt"), tree.kw("."), tree.id("Println"))
    val definition = GoPsiElements.VarDefinition().add(tree.id("v"))
    // The tree reads var v = missing, then var _ = fmt.Println. It has no import of fmt, so fmt is
    // unresolved as well.
    tree.top(tree.kw("var "), GoPsiElements.VarSpec().add(definition, tree.kw(" = "), missing), tree.kw("\nvar _ = "), qualified)

    // Completion runs at the identifier leaf inside the reference missing.
    assertEquals(listOf("missing", "fmt"), complete(missing.firstChild))
    // The name being declared in var v gets no suggestions.
    assertEquals(emptyList<String>(), complete(definition.firstChild))
  }
}
