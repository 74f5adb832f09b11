/*
 * Typed views over the property maps of deserialized compiler objects. Each getter reads one
 * property and casts it, and gives null, zero or an empty list when the property is missing or has
 * another type. Types, symbols and nodes reach each other only through values stored in these
 * maps, such as a symbol's declaration nodes or a union's member types.
 */
package com.intellij.lang.typescript.tsc.gen

import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Range
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager

/** A compiler type; its properties live in [data]. */
interface Type {
  val data: TypeObjectPropertyDataMap
  /**
   * Reads 0 both when flags are absent and when the stored value is not an Int.
   */
  val flags: Int get() = data[TypeObjectProperty.flags] as? Int ?: 0
  /**
   * The id below parses this string: "17" gives 17, while a missing or non-numeric string gives 0.
   */
  val idStr: String? get() = data[TypeObjectProperty.idStr] as? String

  /** The type's number in its checker (the tsserver protocols send it as [idStr]). */
  val id: Int get() = idStr?.toIntOrNull() ?: 0
  val symbol: Symbol? get() = data[TypeObjectProperty.symbol] as? Symbol

  /** The type alias the type was written through, and its type arguments. */
  val aliasSymbol: Symbol? get() = data[TypeObjectProperty.aliasSymbol] as? Symbol
  @Suppress("UNCHECKED_CAST")
  val aliasTypeArguments: List<Type>? get() = data[TypeObjectProperty.aliasTypeArguments] as? List<Type>
}

/** Any compiler type; one with the object flag is read as an [ObjectType]. */
open class TypeImpl(override val data: TypeObjectPropertyDataMap) : ObjectType

/** Literal types keep their value under [TypeObjectProperty.value]. */
open class LiteralTypeImpl(data: TypeObjectPropertyDataMap) : TypeImpl(data) {
  /**
   * The raw stored value, of whatever type the deserializer put there; no getter converts it by
   * literal kind.
   */
  val value: Any? get() = data[TypeObjectProperty.value]
}

class StringLiteralTypeImpl(data: TypeObjectPropertyDataMap) : LiteralTypeImpl(data)
class NumberLiteralTypeImpl(data: TypeObjectPropertyDataMap) : LiteralTypeImpl(data)
class BigIntLiteralTypeImpl(data: TypeObjectPropertyDataMap) : LiteralTypeImpl(data)
class InstantiableTypeImpl(data: TypeObjectPropertyDataMap) : TypeImpl(data)

class UnionTypeImpl(data: TypeObjectPropertyDataMap) : TypeImpl(data) {
  /**
   * A missing or non-list value gives an empty list rather than null, so callers can iterate
   * directly.
   */
  @Suppress("UNCHECKED_CAST")
  val types: List<Type> get() = data[TypeObjectProperty.types] as? List<Type> ?: emptyList()
}

interface Symbol {
  val data: SymbolObjectDataMap
  val idStr: String? get() = data[SymbolObjectProperty.idStr] as? String
  val escapedName: String? get() = data[SymbolObjectProperty.escapedName] as? String

  /** The PSI elements at the symbol's declarations: each declaration's range start in its file. */
  fun findPsiDeclarations(): List<PsiElement> {
    // The project comes from the checker context stored on the symbol; a symbol without one gives
    // no declarations.
    val project = (data[SymbolObjectProperty.ideTypeCheckerContext] as? TypeScriptServerTypeCheckerContext)?.typeEvaluationSupport?.project
                  ?: return emptyList()
    @Suppress("UNCHECKED_CAST")
    val declarations = data[SymbolObjectProperty.declarations] as? List<Node> ?: return emptyList()
    return declarations.mapNotNull { node ->
      val fileName = (node.data[NodeObjectProperty.parent] as? Node)?.data?.get(NodeObjectProperty.fileName) as? String
                     ?: node.data[NodeObjectProperty.fileName] as? String ?: return@mapNotNull null
      val range = node.data[NodeObjectProperty.range] as? Range ?: return@mapNotNull null
      val file = LocalFileSystem.getInstance().findFileByPath(fileName) ?: return@mapNotNull null
      val document = FileDocumentManager.getInstance().getDocument(file) ?: return@mapNotNull null
      val psiFile = PsiManager.getInstance(project).findFile(file) ?: return@mapNotNull null
      if (range.start.line >= document.lineCount) return@mapNotNull null
      psiFile.findElementAt(document.getLineStartOffset(range.start.line) + range.start.character)
    }
  }
}

class SymbolImpl(override val data: SymbolObjectDataMap) : Symbol

interface Signature {
  val data: SignatureObjectDataMap
}

class SignatureImpl(override val data: SignatureObjectDataMap) : Signature

interface Node {
  val data: NodeObjectDataMap
}

class NodeImpl(override val data: NodeObjectDataMap) : Node

class PseudoBigInt(val data: PseudoBigIntPropertyDataMap)
