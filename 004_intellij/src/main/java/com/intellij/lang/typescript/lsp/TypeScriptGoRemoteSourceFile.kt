package com.intellij.lang.typescript.lsp

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64

/**
 * Read-only view over a base64 binary AST; all reads are little-endian absolute offsets, so the
 * buffer position never changes.
 */
class TypeScriptGoRemoteSourceFile(base64Data: String) {
  private val buf: ByteBuffer

  private val offsetStringTableOffsets: Int
  private val offsetStringTable: Int
  private val offsetExtendedData: Int
  private val offsetNodes: Int

  private val nodeCount: Int

  val path: String

  init {
    val bytes = Base64.getDecoder().decode(base64Data)
    buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

    // Check version.
    val version = (buf.getInt(HEADER_OFFSET_METADATA).toLong() and 0xFF000000) shr 24
    // Any other version may lay out headers and nodes differently, so reading is refused instead
    // of misparsed.
    if (version != PROTOCOL_VERSION.toLong()) {
      throw IllegalStateException("Unsupported protocol version: $version")
    }

    offsetStringTableOffsets = buf.getInt(HEADER_OFFSET_STRING_TABLE_OFFSETS)
    offsetStringTable = buf.getInt(HEADER_OFFSET_STRING_TABLE)
    offsetExtendedData = buf.getInt(HEADER_OFFSET_EXTENDED_DATA)
    offsetNodes = buf.getInt(HEADER_OFFSET_NODES)

    // Nodes run from offsetNodes to the end of the buffer; a trailing partial node is dropped by
    // the integer division.
    nodeCount = (buf.limit() - offsetNodes) / NODE_LEN

    // Pull out the root source file node, which always follows the nil node 0 in the binary. From
    // that node, get the path of the source file.
    val nodeData0 = buf.getInt(offsetNodes + NODE_LEN + NODE_OFFSET_DATA)
    // Only the low 24 bits of the data field are an extended-data offset; the top byte is masked
    // off.
    val extendedData0 = nodeData0 and NODE_EXTENDED_DATA_MASK
    val sourceFilePathStringIndex = buf.getInt(offsetExtendedData + extendedData0 + SOURCE_FILE_EXT_PATH_OFFSET)
    path = getString(sourceFilePathStringIndex)
  }

  /**
   * Returns the smallest node whose range encloses [expectedPos, expectedEnd]; on equal length the
   * first one visited wins, so outer nodes beat inner ones.
   */
  fun findNode(expectedPos: Int, expectedEnd: Int): TsGoRemoteNode? {
    var bestFitOrNull: TsGoRemoteNode? = null
    var bestLen = Int.MAX_VALUE

    fun visitNode(node: TsGoRemoteNode) {
      if (!(node.id.pos <= expectedPos && expectedEnd <= node.id.end)) {
        return
      }

      // Don't consider NodeList, ExpressionStatement, and SourceFile nodes.
      if (!(node.id.kind == TypeScriptGoSyntaxKind.KIND_NODE_LIST.kind ||
        node.id.kind == TypeScriptGoSyntaxKind.ExpressionStatement.kind ||
        node.id.kind == TypeScriptGoSyntaxKind.SourceFile.kind)) {
        val curLen = node.id.end - node.id.pos
        if (curLen < bestLen) {
          bestFitOrNull = node
          bestLen = curLen
        }
      }

      // Children are visited even when this node was skipped, so a wrapper's inner nodes can still
      // match.
      forEachChild(node) { visitNode(it) }
    }
    forEachChild(toNode()) { visitNode(it) }
    return bestFitOrNull
  }

  fun toNode(): TsGoRemoteNode {
    // Index 0 is the nil node; the source file node is index 1.
    return getNode(1)
  }

  fun getNode(index: Int): TsGoRemoteNode {
    val off = nodeByteIndex(index)
    val pos = buf.getInt(off + NODE_OFFSET_POS)
    val end = buf.getInt(off + NODE_OFFSET_END)
    val kind = buf.getInt(off + NODE_OFFSET_KIND)
    return TsGoRemoteNode(index, off, TsGoNodeId(index, pos, end, kind, path))
  }

  private fun nodeByteIndex(index: Int): Int {
    return offsetNodes + (index * NODE_LEN)
  }

  /**
   * Calls `visitNode` on direct children of the given node. Unwraps NodeLists, so
   * they don't count as children and instead acts as if their children were
   * actually direct children.
   */
  fun <T> forEachChild(root: TsGoRemoteNode, visitNode: (TsGoRemoteNode) -> T?): T? {
    if (!hasChildren(root)) {
      return null
    }
    var childIdx = root.index + 1
    while (true) {
      val child = getNode(childIdx)
      val result = if (child.id.kind == TypeScriptGoSyntaxKind.KIND_NODE_LIST.kind)
        forEachNodeInList(child, visitNode)
      else visitNode(child)
      // Unit counts as "keep going", so visitors that return nothing visit every child instead of
      // stopping after the first.
      if (result != null && result != Unit) {
        return result
      }

      // nodeByte.nextIdx == 0 means we've reached the end of this list.
      if (buf.getInt(child.byteIndex + NODE_OFFSET_NEXT) == 0) {
        return null
      }
      // Siblings are linked by next index, not stored contiguously, because each child's subtree
      // lies between them.
      childIdx = buf.getInt(child.byteIndex + NODE_OFFSET_NEXT)
    }
  }

  fun hasChildren(node: TsGoRemoteNode): Boolean {
    // A node's first child, if any, directly follows it in the buffer. Each node
    // stores the index of its parent, so node n+1 is a child of node n only if
    // its parent index is n.
    if (node.index >= nodeCount - 1) {
      // This is the last node, so the node can have no children. Add this case
      // so that the next check doesn't read past the end of the array.
      return false
    }
    val off = nodeByteIndex(node.index + 1)
    val firstChildParent = buf.getInt(off + NODE_OFFSET_PARENT)
    return node.index == firstChildParent
  }

  private fun <T> forEachNodeInList(listNode: TsGoRemoteNode, visitNode: (TsGoRemoteNode) -> T?): T? {
    assert(listNode.id.kind == TypeScriptGoSyntaxKind.KIND_NODE_LIST.kind) { "Must be a list: ${listNode.id}" }
    // An empty list has no child nodes after it, so reading index+1 would be another node's data.
    val childCount = buf.getInt(listNode.byteIndex + NODE_OFFSET_DATA)
    if (childCount == 0) {
      return null
    }
    var childIdx = listNode.index + 1
    while (true) {
      val child = getNode(childIdx)
      val result = visitNode(child)
      if (result != null && result != Unit) {
        return result
      }

      // nodeByte.nextIdx == 0 means we've reached the end of this list.
      if (buf.getInt(child.byteIndex + NODE_OFFSET_NEXT) == 0) {
        return null
      }
      childIdx = buf.getInt(child.byteIndex + NODE_OFFSET_NEXT)
    }
  }

  fun findDescendant(node: TsGoRemoteNode, descendantId: TsGoNodeId): TsGoRemoteNode? {
    if (node.id.pos == descendantId.pos &&
      node.id.end == descendantId.end &&
      node.id.kind == descendantId.kind) {
      return node
    }

    return forEachChild(node) { child ->
      if (!(child.id.pos <= descendantId.pos && descendantId.end <= child.id.end)) {
        return@forEachChild null
      }
      findDescendant(child, descendantId)
    }
  }

  private fun getString(stringIndex: Int): String {
    // Offset table holds start positions; entry i+1 ends string i, so the table has one more entry
    // than strings.
    val start = buf.getInt(offsetStringTableOffsets + stringIndex * 4)
    val end = buf.getInt(offsetStringTableOffsets + stringIndex * 4 + 4)
    // Byte offsets are relative to the string table; arrayOffset keeps this correct if the array
    // is backed by a slice.
    return String(buf.array(), buf.arrayOffset() + offsetStringTable + start, end - start, Charsets.UTF_8)
  }
}
