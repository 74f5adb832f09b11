/*
 * Builds a small Go file out of PSI elements and checks what the registered Go call hierarchy
 * provider shows for the function helper. The callers view should hold main (which calls helper
 * twice, hence "2 usages"), other and the package variable x, but not helper's call to itself. The
 * callee view should hold only leaf.
 */
package com.selradex.hierarchy

import com.intellij.ide.hierarchy.CallHierarchyBrowserBase
import com.intellij.ide.hierarchy.HierarchyProvider
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.util.PsiTreeUtil
import com.selradex.GoTree
import com.selradex.psi.GoCallExpr
import com.selradex.psi.impl.GoPsiElements
import com.selradex.refactor.inline.GoInlineFunctionHandlerTest.Ref
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoCallHierarchyProviderTest {
  @Test
  fun `callers are grouped by calling function or variable, callees are the functions called, a recursive call is left out`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    // Builds the call expression name() from a reference and an empty argument list.
    fun call(name: String) = GoPsiElements.CallExpr().add(Ref(name), GoPsiElements.ArgumentList().add(tree.kw("()")))
    // Builds func name() { ... } with one call per entry of calls, in order, and adds the
    // declaration at the top level of the file.
    fun function(name: String, vararg calls: String): PsiElementBase {
      val block = GoPsiElements.Block().add(tree.kw("{"))
      calls.forEach { block.add(call(it)) }
      return GoPsiElements.FunctionDeclaration().add(tree.kw("func "), tree.id(name), GoPsiElements.Signature().add(tree.kw("()")),
                                                     block.add(tree.kw("}"))).also { tree.top(it) }
    }
    function("leaf")
    // helper calls leaf and also calls itself; that self call must appear in neither view.
    val helper = function("helper", "leaf", "helper")
    function("main", "helper", "helper")
    function("other", "helper")
    // A package-level var x = helper() gives a caller that is a variable rather than a function.
    tree.top(tree.kw("var "), GoPsiElements.VarSpec().add(GoPsiElements.VarDefinition().add(tree.id("x")), tree.kw(" = "), call("helper")))

    // The provider is looked up among the registered callHierarchyProvider extensions, so its
    // registration is tested too.
    val provider = ExtensionPointName<HierarchyProvider>("com.intellij.callHierarchyProvider").findExtensionOrFail(GoCallHierarchyProvider::class.java)
    // This is the first call inside helper, the call to leaf. The callers expected below are those
    // of helper, so the target is the function that holds the call, not the function it calls.
    val inHelper = PsiTreeUtil.findChildOfType(helper, GoCallExpr::class.java)
    val target = provider.getTarget(SimpleDataContext.builder().add(CommonDataKeys.PSI_ELEMENT, inHelper).build())!!
    val browser = provider.createHierarchyBrowser(target) as CallHierarchyBrowserBase
    provider.browserActivated(browser)
    // Lists the top-level nodes of the current view as strings, sorted so that the tree's own
    // order does not matter.
    fun shown() = browser.treeStructure.let { tree -> tree.getChildElements(tree.baseDescriptor).map { it.toString() }.sorted() }

    assertEquals(listOf("main (2 usages)", "other", "x"), shown())
    browser.changeView(CallHierarchyBrowserBase.getCalleeType())
    assertEquals(listOf("leaf"), shown())
  }
}
