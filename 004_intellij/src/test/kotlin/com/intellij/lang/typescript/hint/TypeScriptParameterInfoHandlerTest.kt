/*
 * Checks that TypeScriptParameterInfoHandler asks the service for signature help at the right
 * offset and returns its answer. A hand-built PSI tree spells out "f(1, x); g()". A proxy service
 * records each offset it is asked for and returns whatever `answer` holds at that moment. With
 * arguments the offset is the first argument's start; without them it is just after "(". A null
 * answer makes the handler return null.
 */
package com.intellij.lang.typescript.hint

import com.intellij.lang.javascript.psi.JSArgumentsHolder
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.projectWith
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.impl.PsiElementBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.stream.Stream

class TypeScriptParameterInfoHandlerTest {
  private class Leaf(text: String) : PsiElementBase(text)
  private class Argument(text: String) : PsiElementBase(text), JSExpression
  /**
   * Only JSExpression children count as arguments, so the punctuation leaves are skipped.
   */
  private class Arguments : PsiElementBase(), JSArgumentsHolder {
    override fun getArguments(): Array<JSExpression> = children.filterIsInstance<JSExpression>().toTypedArray()
  }

  @Test
  fun `signatures come from the service at the first argument, or after the parenthesis without arguments`(@TempDir dir: Path) {
    val text = "f(1, x); g()"
    val project = projectWith(dir, mapOf("a.ts" to text))
    val vf = LocalFileSystem.getInstance().findFileByPath("$dir/a.ts")!!
    val withArgs = Arguments().add(Leaf("("), Argument("1"), Leaf(", "), Argument("x"), Leaf(")")) as Arguments
    val noArgs = Arguments().add(Leaf("("), Leaf(")")) as Arguments
    // The leaves must join to exactly the file text, or offsets would differ. Here "f" is 0..1,
    // withArgs 1..7, "; g" 7..10 and noArgs 10..12.
    JSFileImpl(project, vf, text).add(Leaf("f"), withArgs, Leaf("; g"), noArgs)

    val signature = object : JSFunctionType {}
    val offsets = mutableListOf<Int>()
    // Read by the proxy at call time, so the test can change the reply between calls.
    var answer: CompletableFuture<Stream<JSFunctionType>>? = null
    val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TypeScriptService::class.java)) { _, method, args ->
      when (method.name) {
        "isAcceptable" -> true
        "getSignatureHelp" -> { offsets += args[1] as Int; answer }
        else -> throw UnsupportedOperationException(method.name)
      }
    } as TypeScriptService
    project.service<TypeScriptServiceHolder>().add(service)

    val handler = TypeScriptParameterInfoHandler()
    // A fresh future per call because a Stream can be consumed only once.
    answer = CompletableFuture.completedFuture(Stream.of(signature))
    assertEquals(listOf(signature), handler.fillSignaturesForArgumentList(withArgs)?.toList())
    answer = CompletableFuture.completedFuture(Stream.of(signature))
    assertEquals(listOf(signature), handler.fillSignaturesForArgumentList(noArgs)?.toList())
    // The first argument "1" starts at offset 2. The parenthesis of "g(" is at 10, so the position
    // after it is 11.
    assertEquals(listOf(2, 11), offsets)

    answer = null
    assertNull(handler.fillSignaturesForArgumentList(withArgs), "no answer falls back to the IDE's own signatures: none here")
  }
}
