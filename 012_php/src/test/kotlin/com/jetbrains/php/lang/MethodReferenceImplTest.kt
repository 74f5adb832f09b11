/*
 * Builds method-reference PSI trees by hand and checks what they report. `methodReference`
 * assembles the receiver, the operator tokens, the name and an empty argument list. The tests then
 * check the static reference type, the signature and the resolve target of a `Factory::make()`
 * call, and whether a call is null-safe when a `?->` link sits deeper in its receiver chain. They
 * also check that a reference with no receiver finds nothing in the hierarchy. Only the resolving
 * test needs a project and an index.
 */
package com.jetbrains.php.lang

import com.intellij.ide.host.HostProject
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.elements.PhpModifier
import com.jetbrains.php.lang.psi.elements.impl.*
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** `receiver`, the tokens (e.g. "?", "->"), then `name()`. */
fun methodReference(receiver: PsiElementBase?, vararg tokens: String, name: String): MethodReferenceImpl =
  MethodReferenceImpl(CompositeElement(PhpElementTypes.METHOD_REFERENCE)).apply {
    // A null receiver is skipped, which gives a bare `f()` reference like the one in the last
    // test.
    receiver?.let { add(it) }
    for (token in tokens) {
      // "::" becomes a scope-resolution leaf, "?" becomes opQUEST, and any other string becomes
      // ARROW. A null-safe `?->` is therefore passed as two tokens, "?" then "->".
      add(LeafPsiElement(when (token) { "::" -> PhpTokenTypes.SCOPE_RESOLUTION; "?" -> PhpTokenTypes.opQUEST; else -> PhpTokenTypes.ARROW }, token))
    }
    // The identifier is followed by an empty ParameterListImpl. Callers that need arguments add
    // them afterwards through `parameterList`.
    add(LeafPsiElement(PhpTokenTypes.IDENTIFIER, name), ParameterListImpl())
  }

class MethodReferenceImplTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a static call is static, signs as the class's method and resolves to it`() {
    val project = HostProject(dir)
    try {
      val method = MethodImpl("make", PhpType.EMPTY, PhpModifier(PhpModifier.Access.PUBLIC, true))
      val call = methodReference(ClassReferenceImpl("Factory"), "::", name = "make")
      val file = PhpFileImpl(project, null, "a.php").apply {
        add(PhpClassImpl("Factory", PhpClassImpl.Kind.CLASS, null, listOf(), listOf()).apply { add(method) }, call)
      }
      // The file is registered in the project's PhpIndex before any assertion runs, and
      // `resolve()` below looks the class up through it.
      PhpIndex.getInstance(project).addFile(file)
      assertEquals(PhpModifier.State.STATIC, call.referenceType)
      // In the Kotlin source "\\" is one backslash, so the value is #M#C\Factory.make. The same
      // key is used for the meta table in PhpParameterBasedTypeProviderTest.
      assertEquals("#M#C\\Factory.make", call.signature)
      // assertSame demands the very instance that was added to the class, not an equal one.
      assertSame(method, call.resolve())
    }
    finally {
      // Disposing in finally releases the project even when an assertion fails.
      project.dispose()
    }
  }

  @Test
  fun `a null-safe link anywhere down the receiver chain makes the call null-safe`() {
    // This builds `$a?->b()->c()`: only the inner link is null-safe, and the outer call still
    // counts.
    val chain = methodReference(methodReference(VariableImpl("a", PhpType.EMPTY), "?", "->", name = "b"), "->", name = "c")
    assertEquals(PhpModifier.State.DYNAMIC, chain.referenceType)
    assertTrue(chain.hasNullSafeDereference())
    // The same chain built with plain "->" links reports no null-safe dereference.
    assertFalse(methodReference(methodReference(VariableImpl("a", PhpType.EMPTY), "->", name = "b"), "->", name = "c").hasNullSafeDereference())
  }

  @Test
  fun `a member reference without receiver finds nothing in the hierarchy`() {
    assertEquals(0, MemberReferenceImpl.resolveInHierarchy(methodReference(null, name = "f")).size)
  }
}
