/*
 * Test helper that builds a Go PSI tree by hand from GoPsiElements nodes rather than from parsed
 * text. Each builder method assembles tokens, whitespace and composite nodes in source order and
 * appends them to one file in a HostProject rooted at the given directory. The file begins with a
 * package clause for package s, with import path example.com/s. Top-level declarations follow in
 * call order, each wrapped in newlines by top. Tests read nodes back with PSI utilities, as
 * structType does.
 */
package com.selradex

import com.intellij.ide.host.HostProject
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.util.PsiTreeUtil
import com.selradex.psi.GoStructType
import com.selradex.psi.impl.GoPsiElements
import java.nio.file.Path

/** Builds the tree of a Go file in code (there is no Go parser in the stand-in). */
class GoTree(dir: Path, name: String = "s.go") {
  val project = HostProject(dir)
  val file = GoPsiElements.File(project, null, name, "example.com/s", false)

  init {
    // The package clause goes in first, so every later declaration follows it as in a real Go
    // file.
    file.add(GoPsiElements.PackageClause().add(kw("package "), GoPsiElements.identifier("s")), ws("\n"))
  }

  /**
   * Keywords and punctuation alike become KEYWORD tokens carrying the given text.
   */
  fun kw(text: String) = GoPsiElements.token(GoTypes.KEYWORD, text)
  fun ws(text: String) = GoPsiElements.WhiteSpace(text)
  fun id(name: String) = GoPsiElements.identifier(name)
  /**
   * A type reference wrapped in a type name, as used wherever a declared type is named.
   */
  fun named(name: String) = GoPsiElements.TypeName().add(GoPsiElements.TypeReferenceExpression().add(id(name)))
  /**
   * An empty literal such as T{}, with both braces in one token.
   */
  fun literal(type: String) = GoPsiElements.CompositeLit().add(named(type), GoPsiElements.LiteralValue().add(kw("{}")))

  /** [type]{key: 1, …} */
  fun keyedLiteral(type: String, vararg keys: String): PsiElementBase {
    val value = GoPsiElements.LiteralValue().add(kw("{"))
    keys.forEachIndexed { i, key ->
      if (i > 0) value.add(kw(", "))
      value.add(GoPsiElements.Element().add(GoPsiElements.Key().add(GoPsiElements.FieldName().add(id(key))), kw(": "),
                                            GoPsiElements.Value().add(GoPsiElements.Expression().add(kw("1")))))
    }
    return GoPsiElements.CompositeLit().add(named(type), value.add(kw("}")))
  }

  fun top(vararg elements: PsiElementBase) {
    // Newlines on both sides keep adjacent declarations apart in the file text.
    file.add(ws("\n"), *elements, ws("\n"))
  }

  /** type [name] struct { field type; … } */
  fun struct(name: String, vararg fields: Pair<String, PsiElementBase>) {
    // Braces here are LBRACE and RBRACE tokens, unlike the keyword tokens kw makes.
    val struct = GoPsiElements.StructType().add(kw("struct "), GoPsiElements.token(GoTypes.LBRACE, "{"))
    for ((field, type) in fields) {
      // an empty field name embeds the type
      val declaration = if (field.isEmpty()) GoPsiElements.FieldDeclaration().add(GoPsiElements.AnonymousFieldDefinition().add(type))
                        else GoPsiElements.FieldDeclaration().add(GoPsiElements.FieldDefinition().add(id(field)), ws(" "), type)
      // Each field starts on its own tab-indented line.
      struct.add(ws("\n\t"), declaration)
    }
    struct.add(ws("\n"), GoPsiElements.token(GoTypes.RBRACE, "}"))
    top(GoPsiElements.TypeDeclaration().add(kw("type "), GoPsiElements.TypeSpec().add(id(name), ws(" "), GoPsiElements.SpecType().add(struct))))
  }

  /** var [name] [type] = [value] */
  fun variable(name: String, type: PsiElementBase, value: PsiElementBase) {
    top(kw("var "), GoPsiElements.VarSpec().add(GoPsiElements.VarDefinition().add(id(name)), ws(" "), type, kw(" = "), value))
  }

  /** func [name]([parameter] [type]) */
  fun function(name: String, parameter: String, type: String) {
    val parameters = GoPsiElements.Parameters().add(kw("("),
      GoPsiElements.ParameterDeclaration().add(GoPsiElements.ParamDefinition().add(id(parameter)), ws(" "), named(type)), kw(")"))
    // The body is the single token " {}".
    top(GoPsiElements.FunctionDeclaration().add(kw("func "), id(name), GoPsiElements.Signature().add(parameters), kw(" {}")))
  }

  /**
   * Takes the first type spec with this name. first throws NoSuchElementException if there is
   * none, and the cast throws ClassCastException if its type is not a struct.
   */
  fun structType(name: String): GoStructType =
    PsiTreeUtil.findChildrenOfType(file, GoPsiElements.TypeSpec::class.java).first { it.name == name }.specType.type as GoStructType
}
