package com.intellij.lang.typescript.tsc.gen

/** A compiler object type: class, interface, reference, tuple…, told apart by [objectFlags]. */
interface ObjectType : Type {
  val objectFlags: Int get() = data[TypeObjectProperty.objectFlags] as? Int ?: 0
}

/** The checker the type came from. */
val Type.ideTypeCheckerContext: TypeScriptServerTypeCheckerContext
  get() = data[TypeObjectProperty.ideTypeCheckerContext] as TypeScriptServerTypeCheckerContext
