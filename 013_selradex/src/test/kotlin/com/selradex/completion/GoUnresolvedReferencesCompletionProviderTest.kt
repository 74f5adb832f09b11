package com.selradex.completion

import com.selradex.GoTree
import com.selradex.psi.impl.GoPsiElements
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.util.ProcessingContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoUnresolvedReferencesCompletionProviderTest {
  @Test
  fun `unresolved unqualified references are offered, qualified ones are not`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    fun ref(name: String) = GoPsiElements.ReferenceExpression().add(tree.id(name))
    val qualified = GoPsiElements.ReferenceExpression().add(ref("fmt"), tree.kw("."), tree.id("Println"))
    tree.top(tree.kw("var "), GoPsiElements.VarSpec().add(GoPsiElements.VarDefinition().add(tree.id("v")), tree.kw(" = "), ref("missing")),
             tree.kw("\nvar _ = "), qualified)
    val result = CompletionResultSet()

    GoUnresolvedReferencesCompletionProvider().addCompletions(CompletionParameters(tree.file, CompletionType.BASIC), ProcessingContext(), result)

    assertEquals(listOf("missing", "fmt"), result.elements.map { it.lookupString })
  }
}
