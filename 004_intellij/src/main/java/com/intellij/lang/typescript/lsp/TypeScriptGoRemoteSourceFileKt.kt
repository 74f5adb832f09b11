/*
 * Fixed layout of the little-endian binary source-file buffer that TypeScriptGoRemoteSourceFile
 * reads: the protocol version, header field offsets, 28-byte node records and the extended-data
 * mask, plus a syntax-kind predicate.
 */
@file:JvmName("TypeScriptGoRemoteSourceFileKt")

package com.intellij.lang.typescript.lsp

/**
 * Compared with the top 8 bits of the metadata int, and any other value makes parsing throw.
 */
internal const val PROTOCOL_VERSION: Int = 5

// Header layout offsets.
internal const val HEADER_OFFSET_METADATA: Int = 0
/**
 * Header fields are 4-byte words, so 6 * 4 is byte 24.
 */
internal const val HEADER_OFFSET_STRING_TABLE_OFFSETS: Int = 6 * 4
internal const val HEADER_OFFSET_STRING_TABLE: Int = 7 * 4
internal const val HEADER_OFFSET_EXTENDED_DATA: Int = 8 * 4
internal const val HEADER_OFFSET_NODES: Int = 10 * 4

// Node layout (7 * 4 bytes = 28 bytes per node).
internal const val NODE_LEN: Int = 28
internal const val NODE_OFFSET_KIND: Int = 0
internal const val NODE_OFFSET_POS: Int = 4
internal const val NODE_OFFSET_END: Int = 8
internal const val NODE_OFFSET_NEXT: Int = 12
internal const val NODE_OFFSET_PARENT: Int = 16
internal const val NODE_OFFSET_DATA: Int = 20
@Suppress("unused")
internal const val NODE_OFFSET_FLAGS: Int = 24

// Extended data masks.
internal const val NODE_EXTENDED_DATA_MASK: Int = 0x00FF_FFFF

// Byte offset of the path string index within a SourceFile's extended data section.
internal const val SOURCE_FILE_EXT_PATH_OFFSET: Int = 8


/**
 * True for exactly the five listed property and method kinds.
 */
fun isPropertyOrMethod(kind: Int): Boolean =
  when (kind) {
    TypeScriptGoSyntaxKind.PropertySignature.kind,
    TypeScriptGoSyntaxKind.PropertyDeclaration.kind,
    TypeScriptGoSyntaxKind.MethodSignature.kind,
    TypeScriptGoSyntaxKind.MethodDeclaration.kind,
    TypeScriptGoSyntaxKind.PropertyAssignment.kind
      -> true
    else -> false
  }
