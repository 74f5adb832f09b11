/*
 * Tests three low-level parts of the upstream TypeScript-Go API: the Content-Length message
 * reader, the decoder of the Base64 binary AST, and the mapping of upstream type JSON to the IDE's
 * type flags and classes. frame and ChunkedStream feed readInputAndHandleMessages whole, split and
 * truncated input. encode builds a minimal binary source file, which TypeScriptGoRemoteSourceFile
 * decodes and searches by range. The last test drives the deserializer with hand-written type
 * objects that carry snapshot and project ids.
 */
package com.intellij.lang.typescript.lsp.api

import com.google.gson.JsonParser
import com.intellij.javascript.types.TSObjectFlags
import com.intellij.javascript.types.TSTypeFlags
import com.intellij.lang.typescript.TestEvaluationSupport
import com.intellij.lang.typescript.lsp.TsGoNodeId
import com.intellij.lang.typescript.lsp.TypeScriptGoRemoteSourceFile
import com.intellij.lang.typescript.lsp.TypeScriptGoSyntaxKind
import com.intellij.lang.typescript.lsp.api.upstream.TypeScriptGoLspUpstreamApiDeserializerService
import com.intellij.lang.typescript.lsp.api.upstream.TypeScriptGoUpstreamApiClientImpl
import com.intellij.lang.typescript.lsp.api.upstream.readInputAndHandleMessages
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsc.gen.NumberLiteralTypeImpl
import com.intellij.lang.typescript.tsc.gen.StringLiteralTypeImpl
import com.intellij.lang.typescript.tsc.gen.TypeObjectProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Path
import java.util.Base64

class TypeScriptGoUpstreamApiTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Content-Length counts the UTF-8 bytes of the body, not its characters, so a body containing é
   * gets a length one larger than its string length.
   */
  private fun frame(body: String): ByteArray {
    val bytes = body.toByteArray()
    return "Content-Length: ${bytes.size}\r\n\r\n".toByteArray() + bytes
  }

  /** Hands out at most [chunk] bytes per read, so messages arrive split. */
  private class ChunkedStream(private val data: ByteArray, private val chunk: Int) : InputStream() {
    private var pos = 0
    /**
     * The mask maps a signed byte to 0..255, so only the end of the data returns -1.
     */
    override fun read(): Int = if (pos < data.size) data[pos++].toInt() and 0xFF else -1
    override fun read(b: ByteArray, off: Int, len: Int): Int {
      if (pos >= data.size) return -1
      // InputStream allows a read to return fewer bytes than asked for. Capping each read at chunk
      // makes the reader assemble headers and bodies across several reads.
      val n = minOf(len, chunk, data.size - pos)
      System.arraycopy(data, pos, b, off, n)
      pos += n
      return n
    }
  }

  private fun readAll(stream: InputStream): List<String> {
    val messages = mutableListOf<String>()
    readInputAndHandleMessages(BufferedInputStream(stream)) { messages += it }
    return messages
  }

  @Test
  fun `messages are framed by Content-Length in bytes whether split or joined`() {
    val first = """{"id":0,"result":"café"}"""
    val second = """{"id":1,"result":null}"""
    val data = frame(first) + frame(second)
    // Three-byte reads cut through the headers and bodies, possibly inside the two-byte é. Reading
    // all bytes at once must give the same two messages.
    assertEquals(listOf(first, second), readAll(ChunkedStream(data, 3)))
    assertEquals(listOf(first, second), readAll(ByteArrayInputStream(data)))
    // a message cut off by the end of the stream is not handed on
    assertEquals(listOf(first), readAll(ByteArrayInputStream(data.copyOf(data.size - 2))))
  }

  /** Encodes nodes (kind, pos, end, next, parent, data) with the strings ["x", path] per the protocol layout. */
  private fun encode(path: String, nodes: List<IntArray>): String {
    // String 0 is x and string 1 is the path. offsets holds the running end of each string, so for
    // /p/a.ts the table is 0, 1, 8.
    val strings = listOf("x", path).map { it.toByteArray() }
    val offsets = IntArray(strings.size + 1).also { for (i in strings.indices) it[i + 1] = it[i] + strings[i].size }
    val extended = intArrayOf(0, 0, 0, 1) // the source file's data starts at byte 4; its path is string 1
    // The sections follow one another from byte 44. For /p/a.ts the three offsets end at 56, the 8
    // string bytes end at 64, and the four extended ints end at 80, where the nodes begin.
    val offStrOffsets = 44
    val offStr = offStrOffsets + offsets.size * 4
    val offExt = offStr + offsets.last()
    val offNodes = offExt + extended.size * 4
    // Each node takes a 28-byte slot, and one extra slot is reserved at the start. With six nodes
    // the little-endian buffer is 80 + 7 * 28 = 276 bytes, and the six written ints leave the last
    // 4 bytes of each slot zero.
    val buf = ByteBuffer.allocate(offNodes + (nodes.size + 1) * 28).order(ByteOrder.LITTLE_ENDIAN)
    // These are absolute puts at fixed header positions, and the last two both point at the node
    // section.
    buf.putInt(0, 5 shl 24).putInt(24, offStrOffsets).putInt(28, offStr).putInt(32, offExt).putInt(36, offNodes).putInt(40, offNodes)
    offsets.forEachIndexed { i, o -> buf.putInt(offStrOffsets + i * 4, o) }
    // The string bytes are the only relative write, so the buffer position moves to their section
    // first.
    buf.position(offStr)
    strings.forEach { buf.put(it) }
    extended.forEachIndexed { i, v -> buf.putInt(offExt + i * 4, v) }
    // Node i of the list goes to slot i + 1, which is why the first listed node has index 1 and
    // slot 0 stays zero.
    nodes.forEachIndexed { i, node -> node.forEachIndexed { j, v -> buf.putInt(offNodes + (i + 1) * 28 + j * 4, v) } }
    return Base64.getEncoder().encodeToString(buf.array())
  }

  @Test
  fun `the binary AST is decoded into nodes found by range`() {
    val list = TypeScriptGoSyntaxKind.KIND_NODE_LIST.kind
    // Each row holds kind, pos, end, next, parent and data. The list hangs under node 1, and the
    // interface and the expression statement hang under the list, with node 3's next pointing at
    // 5. Each identifier hangs under its statement.
    val file = TypeScriptGoRemoteSourceFile(encode("/p/a.ts", listOf(
      intArrayOf(307, 0, 30, 0, 0, (0x80000000L or 4L).toInt()), // 1 SourceFile
      intArrayOf(list, 0, 30, 0, 1, 2),                            // 2 statements
      intArrayOf(265, 0, 20, 5, 2, 0),                             // 3 interface I {...}
      intArrayOf(79, 10, 11, 0, 3, 0),                             // 4   I
      intArrayOf(245, 20, 30, 0, 2, 0),                            // 5 expression statement
      intArrayOf(79, 21, 24, 0, 5, 0),                             // 6   foo
    )))
    assertEquals("/p/a.ts", file.path)
    // An id holds index, pos, end, kind and path, but its string form keeps only index, kind and
    // path, as 6.79./p/a.ts shows.
    assertEquals(TsGoNodeId(6, 21, 24, 79, "/p/a.ts"), file.findNode(21, 24)?.id)
    assertEquals("6.79./p/a.ts", file.findNode(21, 24)?.id.toString())
    // The range 0 to 20 matches the interface exactly, so node 3 is found.
    assertEquals(3, file.findNode(0, 20)?.index)
    // expression statements and the source file are never the answer
    assertNull(file.findNode(20, 24))
    assertEquals(4, file.findDescendant(file.toNode(), TsGoNodeId(4, 10, 11, 79, "/p/a.ts"))?.index)
    // Parsing keeps the dots inside /p/x.y.ts as part of the path and gives back only the index
    // and the path.
    assertEquals(4 to "/p/x.y.ts", TsGoNodeId.parse("4.79./p/x.y.ts"))
  }

  @Test
  fun `upstream type flags map to the IDE's flags and classes`() {
    val support = TestEvaluationSupport(projectWith(dir))
    val client = TypeScriptGoUpstreamApiClientImpl(CoroutineScope(Job()), "session", dir.resolve("none.sock").toString())
    val deserializer = TypeScriptGoLspUpstreamApiDeserializerService(client)
    // Each hand-written type gets _snapshotId and _projectId added before it is deserialized.
    fun type(json: String) = deserializer.deserializeType(
      JsonParser.parseString(json).asJsonObject.apply { addProperty("_snapshotId", "s1"); addProperty("_projectId", "p1") }, support)

    // Two flag bits set together give a StringLiteralTypeImpl whose IDE flags combine
    // stringLiteral and enumLiteral, with the value and the id kept.
    val enumMember = type("""{"id":"t1","flags":${(1 shl 10) or (1 shl 15)},"value":"red"}""") as StringLiteralTypeImpl
    assertEquals((TSTypeFlags.stringLiteral or TSTypeFlags.enumLiteral).toInt(), enumMember.flags)
    assertEquals("red", enumMember.value)
    assertEquals("t1", enumMember.idStr)

    // A fractional and a whole JSON number are both read as the number literal's value.
    assertEquals(2.5, (type("""{"id":"t2","flags":${1 shl 11},"value":2.5}""") as NumberLiteralTypeImpl).value)
    assertEquals(3, (type("""{"id":"t3","flags":${1 shl 11},"value":3}""") as NumberLiteralTypeImpl).value)

    // class and tuple bits are kept, the interface bit is dropped
    val obj = type("""{"id":"t4","flags":${1 shl 20},"objectFlags":${1 or 2 or 8}}""")!!
    assertEquals(TSTypeFlags.`object`.toInt(), obj.flags)
    assertEquals((TSObjectFlags.`class` or TSObjectFlags.tuple).toInt(), obj.data[TypeObjectProperty.objectFlags])

    // the first listed bit wins; an unknown kind gives no type
    assertEquals(TSTypeFlags.any.toInt(), type("""{"id":"t5","flags":${1 or (1 shl 5)}}""")!!.flags)
    assertNull(type("""{"id":"t6","flags":${1 shl 23}}"""))
    // A type object with no flags at all also gives no type.
    assertTrue(type("""{"id":"t7"}""") == null)
  }
}
