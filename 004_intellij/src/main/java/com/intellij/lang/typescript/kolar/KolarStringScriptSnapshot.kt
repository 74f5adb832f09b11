/*
 * Wraps a character sequence as a script snapshot and converts between absolute offsets and
 * zero-based line/character positions. Conversion relies on a lazily built table of line start
 * offsets, computed once on first use. Equality compares content, and the hash is computed lazily
 * from the same content.
 */
package com.intellij.lang.typescript.kolar

import com.intellij.openapi.util.text.StringsKmp
import it.unimi.dsi.fastutil.ints.IntArrayList
import it.unimi.dsi.fastutil.ints.IntList
import org.eclipse.lsp4j.Position

internal class KolarStringScriptSnapshot(override val charSeq: CharSequence) : KolarScriptSnapshot {

    override val text: String by lazy { charSeq.toString() }

    private val hashCodeValue: Int by lazy {
        StringsKmp.stringHashCode(charSeq)
    }

    /**
     * Entry i is the offset of the first character of line i; for "ab\ncd" this is [0, 3], so the
     * list always has one more entry than the count of '\n'.
     */
    private val lineStarts: IntList by lazy {
        IntArrayList().apply {
            add(0)
            for (i in 0 until charSeq.length) {
                if (charSeq[i] == '\n') {
                    add(i + 1)
                }
            }
        }
    }

    override val length: Int get() = charSeq.length

    override fun getOffset(position: Position): Int {
        val line = position.line
        val character = position.character

        if (line < 0 || line >= lineStarts.size) {
            throw IndexOutOfBoundsException("Invalid line number: $line. Line count: ${lineStarts.size}")
        }

        val lineStartOffset = lineStarts.getInt(line)
        val lineEndOffset = if (line + 1 < lineStarts.size) {
            lineStarts.getInt(line + 1) - 1
        } else {
            charSeq.length
        }

        val offset = lineStartOffset + character
        return offset.coerceIn(lineStartOffset, lineEndOffset)
    }

    /**
     * Binary search for the line whose range contains the offset; in "ab\ncd", offset 3 lies in
     * [3, 6) and gives (1, 0), while offset 2, the '\n' itself, gives (0, 2); the text length is a
     * valid offset.
     */
    override fun getPosition(offset: Int): Position {
        if (offset < 0 || offset > charSeq.length) {
            throw IndexOutOfBoundsException("Invalid offset: $offset. Text length: ${charSeq.length}")
        }

        var line = 0
        var low = 0
        var high = lineStarts.size - 1

        while (low <= high) {
            val mid = (low + high) / 2
            val lineStart = lineStarts.getInt(mid)
            // The last line has no next start, so it runs up to and including the text length.
            val lineEnd = if (mid + 1 < lineStarts.size) lineStarts.getInt(mid + 1) else charSeq.length + 1

            when {
                offset < lineStart -> high = mid - 1
                offset >= lineEnd -> low = mid + 1
                else -> {
                    line = mid
                    break
                }
            }
        }

        val character = offset - lineStarts.getInt(line)
        return Position(line, character)
    }

    /**
     * Only another string snapshot with identical characters is equal, which keeps this consistent
     * with the content-based hash below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KolarStringScriptSnapshot) return false
        return charSeq.contentEquals(other.charSeq)
    }

    override fun hashCode(): Int = hashCodeValue
}
