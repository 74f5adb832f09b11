/*
 * Splits a byte stream framed as "Content-Length: N" headers followed by "\r\n\r\n" into UTF-8
 * message bodies and passes each body to a callback. The outer loop appends each chunk it reads to
 * a growing buffer. handleMessages consumes as many complete frames as the buffer holds and
 * returns how many bytes it used, so a partial frame is kept for the next read. Reading stops at
 * EOF, on closure or cancellation, or when the callback is cancelled.
 */
package com.intellij.lang.typescript.lsp.api.upstream

import com.intellij.openapi.diagnostic.ControlFlowException
import java.io.BufferedInputStream
import java.nio.channels.ClosedChannelException
import java.util.concurrent.CancellationException

fun readInputAndHandleMessages(input: BufferedInputStream, onMessageReceived: (String) -> Unit) {
  val tmp = ByteArray(8192)
  var buffer = ByteArray(0)
  while (true) {
    val bytesRead = try {
      input.read(tmp)
    }
    catch (e: Exception) {
      // Closure and cancellation end reading quietly; any other exception propagates to the
      // caller.
      if (e is ControlFlowException || e is CancellationException || e is ClosedChannelException) {
        return
      }
      else {
        throw e
      }
    }
    if (bytesRead == -1) {
      // EOF reached
      return
    }

    buffer = concat(buffer, tmp, bytesRead)
    val bytesConsumed = handleMessages(buffer, onMessageReceived)
    if (bytesConsumed == -1) {
      // it's over, there's no point in reading more data
      return
    }

    // Drops the consumed frames but keeps the tail. For example, with a 100-byte buffer and 60
    // bytes consumed, the last 40 bytes stay for the next read.
    if (bytesConsumed > 0) {
      buffer = buffer.copyOfRange(bytesConsumed, buffer.size)
    }
  }
}

private fun concat(a: ByteArray, b: ByteArray, bLen: Int): ByteArray {
  val res = ByteArray(a.size + bLen)
  System.arraycopy(a, 0, res, 0, a.size)
  System.arraycopy(b, 0, res, a.size, bLen)
  return res
}

private val headerPattern = Regex("Content-Length: (\\d+)")

private fun handleMessages(
  buffer: ByteArray,
  onMessageReceived: (String) -> Unit,
): Int {
  var pos = 0
  while (true) {
    val sepPos = indexOfSep(buffer, pos)
    if (sepPos == -1) {
      break
    }

    val headerStr = String(buffer, pos, sepPos - pos, Charsets.US_ASCII)
    // matchEntire requires the header block to be exactly this one line. Any other header makes
    // the method return buffer.size, which discards everything buffered.
    val match = headerPattern.matchEntire(headerStr)
    val contentLength = match?.groupValues?.get(1)?.toInt() ?: run {
      TypeScriptGoUpstreamApiClientImpl.log.error("Content-Length not found in header: $headerStr")
      return buffer.size
    }

    // The body starts after the 4 separator bytes. For example, a separator found at offset 18
    // puts the body start at 22.
    val bodyStart = sepPos + 4
    val bodyEnd = bodyStart + contentLength
    if (buffer.size < bodyEnd) {
      break
    }

    val message = String(buffer, bodyStart, contentLength, Charsets.UTF_8)

    try {
      onMessageReceived(message)
    }
    catch (e: Exception) {
      if (e is ControlFlowException || e is CancellationException) {
        return -1 // it's over, there's no point in reading more data
      }
      TypeScriptGoUpstreamApiClientImpl.log.error("Exception processing a message", e)
    }
    pos = bodyEnd
  }

  return pos
}

// Finds the "\r\n\r\n" separator between header and body, or -1
private fun indexOfSep(buffer: ByteArray, from: Int): Int {
  var i = from
  while (i <= buffer.size - 4) {
    if (buffer[i] == '\r'.code.toByte() &&
        buffer[i + 1] == '\n'.code.toByte() &&
        buffer[i + 2] == '\r'.code.toByte() &&
        buffer[i + 3] == '\n'.code.toByte()
    ) {
      return i
    }
    i++
  }
  return -1
}
