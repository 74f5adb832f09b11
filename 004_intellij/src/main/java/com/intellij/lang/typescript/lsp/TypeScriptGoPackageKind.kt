/*
 * Lists the four kinds of TypeScript Go package distinguished here.
 */
package com.intellij.lang.typescript.lsp

enum class TypeScriptGoPackageKind {
  LocallyClonedAndBuilt,
  NativePreviewPackage,
  NoSpte,
  JetBrainsFork
}
