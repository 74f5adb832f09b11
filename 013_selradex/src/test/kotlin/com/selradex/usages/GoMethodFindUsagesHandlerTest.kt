package com.selradex.usages

import com.intellij.find.FindManager
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import com.selradex.GoTree
import com.selradex.codeInsight.editorActions.hints.GoReferencesCodeVisionTest.Use
import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoMethodSpec
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoMethodFindUsagesHandlerTest {
  /**
   * Composite that takes on GoMethodSpec, so it can stand as M inside the interface body.
   */
  class MethodSpec : GoPsiElements.Composite(), GoMethodSpec

  @Test
  fun `find usages of a method reports the usages of the interface method it implements first unless turned off`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    // type I interface { M() }; type T struct {}; func (T) M() {}
    val spec = MethodSpec().add(tree.id("M"), GoPsiElements.Signature().add(tree.kw("()")))
    tree.top(GoPsiElements.TypeDeclaration().add(tree.kw("type "), GoPsiElements.TypeSpec().add(tree.id("I"), tree.ws(" "),
      GoPsiElements.SpecType().add(GoPsiElements.InterfaceType().add(tree.kw("interface {"), spec, tree.kw("}"))))))
    tree.struct("T")
    tree.top(GoPsiElements.MethodDeclaration().add(tree.kw("func "), GoPsiElements.Receiver().add(tree.kw("("), tree.named("T"), tree.kw(") ")),
                                                   tree.id("M"), GoPsiElements.Signature().add(tree.kw("()")), tree.kw(" {}")))
    // The method is looked up after it is added to the file so the PSI element found there is the
    // one searched.
    val method = PsiTreeUtil.findChildOfType(tree.file, GoMethodDeclaration::class.java)!!
    val viaInterface = Use(spec as GoMethodSpec)
    val direct = Use(method)
    // Both Use elements go in after the declarations, with the interface one first.
    tree.top(viaInterface, direct)

    val findManager = FindManager.getInstance(tree.project)
    findManager.findUsages(method)
    // The expected order puts the usage of the implemented interface method ahead of the usage of
    // the method itself.
    assertEquals(listOf(viaInterface, direct), findManager.lastUsages.map { it.element })

    val factory = ExtensionPointName<FindUsagesHandlerFactory>("com.intellij.findUsagesHandlerFactory").findExtensionOrFail(GoFindUsagesHandlerFactory::class.java)
    val handler = factory.createFindUsagesHandler(method, false)
    // The options are cast to GoMethodFindUsagesOptions. With findBaseMethods false, the usage
    // reached through the interface spec is left out.
    val options = handler.getFindUsagesOptions(null).apply { (this as GoMethodFindUsagesOptions).findBaseMethods = false }
    val found = mutableListOf<UsageInfo>()
    // The processor returns true so the search goes on after each usage.
    handler.processElementUsages(method, { found.add(it); true }, options)
    assertEquals(listOf(direct), found.map { it.element })
  }
}
