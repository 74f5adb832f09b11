package com.intellij.lang.typescript.lsp

/**
 * Syntax kinds of the TypeScript-Go AST as its binary encoding numbers them; [KIND_NODE_LIST] marks
 * a node list (0xFFFFFFFF read as a signed int).
 */
enum class TypeScriptGoSyntaxKind(val kind: Int) {
  KIND_NODE_LIST(-1),
  Identifier(79),
  ComputedPropertyName(168),
  PropertySignature(172),
  PropertyDeclaration(173),
  MethodSignature(174),
  MethodDeclaration(175),
  VariableStatement(244),
  ExpressionStatement(245),
  InterfaceDeclaration(265),
  PropertyAssignment(303),
  SourceFile(307),
}
