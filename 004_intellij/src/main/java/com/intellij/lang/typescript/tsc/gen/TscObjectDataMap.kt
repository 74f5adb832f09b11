/*
 * Holds the properties of deserialized compiler objects, one map per object, keyed by an enum for
 * each object kind: types, symbols, signatures, nodes and big integers. Writers fill a map through
 * update, whose block runs while the map's lock is held. get and contains take the same lock, so a
 * reader never sees the map while an update block is running.
 */
package com.intellij.lang.typescript.tsc.gen

/**
 * Property bag of a deserialized compiler object: [update] fills it, [get] reads one property back.
 * The expected count only sizes the map.
 */
open class TscObjectDataMap<P : Enum<P>> {
  /**
   * A missing key and a key stored with null both read back as null from get; only contains tells
   * them apart.
   */
  private val values = HashMap<P, Any?>()

  fun update(expectedCount: Int, block: TscObjectDataMap<P>.() -> Unit) {
    synchronized(values) {
      block()
    }
  }

  /**
   * Takes no lock of its own; inside an update block the caller already holds it.
   */
  operator fun set(property: P, value: Any?) {
    values[property] = value
  }

  operator fun get(property: P): Any? = synchronized(values) { values[property] }

  fun contains(property: P): Boolean = synchronized(values) { values.containsKey(property) }
}

enum class TypeObjectProperty {
  flags, objectFlags, ideTypeCheckerContext, idStr, symbol, nameType, value, constraint, resolvedTypeArguments, types,
  properties, callSignatures, constructSignatures, indexInfos, aliasSymbol, aliasTypeArguments
}

enum class SymbolObjectProperty { escapedName, flags, ideTypeCheckerContext, idStr, declarations }

enum class SignatureObjectProperty { flags, declaration, parameters, resolvedReturnType }

enum class NodeObjectProperty { fileName, ideTypeCheckerContext, range, parent, computedProperty }

enum class PseudoBigIntProperty { base10Value, negative }

class TypeObjectPropertyDataMap : TscObjectDataMap<TypeObjectProperty>()
class SymbolObjectDataMap : TscObjectDataMap<SymbolObjectProperty>()
class SignatureObjectDataMap : TscObjectDataMap<SignatureObjectProperty>()
class NodeObjectDataMap : TscObjectDataMap<NodeObjectProperty>()
class PseudoBigIntPropertyDataMap : TscObjectDataMap<PseudoBigIntProperty>()
