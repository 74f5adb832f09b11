package com.selradex.hierarchy

import com.intellij.ide.hierarchy.HierarchyTreeStructure
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.selradex.GoTree
import com.selradex.codeInsight.editorActions.hints.GoReferencesCodeVisionTest.Use
import com.selradex.psi.GoFunctionDeclaration
import com.selradex.psi.GoNamedSignatureOwner
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.function.BiConsumer

class GoCallHierarchyTreeStructureTest {
  /** The callers' tree: each reference to the element counts for the function it is written in. */
  class Callers(function: GoNamedSignatureOwner) : GoCallHierarchyTreeStructure(function, HierarchyTreeStructure.SCOPE_CLASS, false) {
    override fun search(element: PsiElement, scope: SearchScope, consumer: BiConsumer<PsiElement, in PsiElement?>) {
      ReferencesSearch.search(element, scope).findAll().forEach { consumer.accept(it.element, getEnclosingElement(it.element)) }
    }
  }

  @Test
  fun `callers of a function are grouped by calling function and a recursive call is left out`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    fun function(name: String, vararg calls: () -> PsiElement) {
      val block = GoPsiElements.Block().add(tree.kw("{"))
      calls.forEach { block.add(GoPsiElements.CallExpr().add(it() as com.intellij.psi.impl.PsiElementBase, GoPsiElements.ArgumentList().add(tree.kw("()")))) }
      tree.top(GoPsiElements.FunctionDeclaration().add(tree.kw("func "), tree.id(name), GoPsiElements.Signature().add(tree.kw("()")), block.add(tree.kw("}"))))
    }
    function("helper")
    val helper = PsiTreeUtil.findChildOfType(tree.file, GoFunctionDeclaration::class.java)!!
    (helper.block as com.intellij.psi.impl.PsiElementBase).add(GoPsiElements.CallExpr().add(Use(helper)))
    function("main", { Use(helper) }, { Use(helper) })
    function("other", { Use(helper) })

    val structure = Callers(helper)
    val callers = structure.getChildElements(structure.baseDescriptor!!).map { it as GoCallHierarchyNodeDescriptor }
    assertEquals(listOf("main (2 usages)", "other"), callers.map { it.toString() }.sorted())
  }
}
