/*
 * Builds a struct with two tagged fields, UserID with json:"userId" and CreatedAt with the bare
 * tag json, and completes the key in the second tag. The contributor must offer json for the
 * partial key. Inserting it must add a value in the naming style of the other tag: userId is lower
 * camel case, so CreatedAt becomes createdAt.
 */
package com.selradex.inspections.tag

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.UserDataHolderBase
import com.selradex.GoTree
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JPanel

class GoTagKeyCompletionContributorTest {
  @Test
  fun `tag keys match the typed prefix and the value follows the struct's naming style`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    fun tag(text: String) = GoPsiElements.Tag().add(GoPsiElements.StringLiteral().add(tree.kw("`$text`")))
    fun field(name: String, type: String, tag: String) =
      GoPsiElements.FieldDeclaration().add(GoPsiElements.FieldDefinition().add(tree.id(name)), tree.ws(" "), tree.named(type), tree.ws(" "), tag(tag))
    val struct = GoPsiElements.StructType().add(tree.kw("struct {"), tree.ws("\n\t"), field("UserID", "int", "json:\"userId\""),
                                                tree.ws("\n\t"), field("CreatedAt", "int", "json"), tree.kw("\n}"))
    tree.top(tree.kw("type "), GoPsiElements.TypeSpec().add(tree.id("S"), tree.ws(" "), GoPsiElements.SpecType().add(struct)))
    val text = tree.file.text
    val document = DocumentImpl(text)
    // A minimal Editor: the document made from the file text, plus a caret model that only stores
    // an offset, which is all the insertion needs.
    val editor = object : UserDataHolderBase(), Editor {
      var caret = 0
      override fun getDocument() = document
      override fun getProject() = tree.project
      override fun getComponent() = JPanel()
      override fun getCaretModel() = object : CaretModel {
        override fun moveToOffset(offset: Int) { caret = offset }
        override fun getOffset() = caret
      }
    }
    // The first tag reads json:"userId", so "json`" occurs only in the second tag, and keyEnd is
    // the offset just after that key.
    val keyEnd = text.indexOf("json`") + 4
    val position = tree.file.findElementAt(keyEnd - 1)!!
    val result = CompletionResultSet()

    // Completion is invoked two characters into the four-letter key.
    GoTagKeyCompletionContributor().fillCompletionVariants(CompletionParameters(position, CompletionType.BASIC, keyEnd - 2, editor), result)
    assertEquals(listOf("json"), result.elements.map { it.lookupString })

    // The context starts at the key's first character and ends at keyEnd, so the lookup replaces
    // the whole key.
    val context = InsertionContext(tree.file, keyEnd - 4, editor).apply { tailOffset = keyEnd }
    result.elements.single().handleInsert(context)
    // After insertion the second tag reads json:"createdAt", followed by its closing backquote.
    assertEquals("json:\"createdAt\"`", document.text.substring(keyEnd - 4).substringBefore("\n"))
  }
}
