package com.intellij.go.fix.model

class GoAnalysisOffsetMapper(private val text: CharSequence) {
    /**
     * Null results are cached too, so an offset past the end of the text is not scanned again.
     */
    private val convertedOffsets = HashMap<Int, Int?>()

    /**
     * These two fields always describe the same point: currentByteOffset is the UTF-8 length of
     * text before currentDocumentOffset, and only scanForwardTo moves them.
     */
    private var currentByteOffset = 0
    private var currentDocumentOffset = 0

    fun toDocumentOffset(byteOffset: Int): Int? {
        if (byteOffset < 0) return null

        if (convertedOffsets.containsKey(byteOffset)) {
            return convertedOffsets[byteOffset]
        }

        // An offset equal to the cursor returns at once from the first check inside scanForwardTo.
        return if (byteOffset >= currentByteOffset) {
            scanForwardTo(byteOffset)
        }
        else {
            toDocumentOffset(0, text.length, byteOffset)
        }.also { convertedOffsets[byteOffset] = it }
    }

    /**
     * Counts bytes from startOffset, not from the start of the text. For "aéb", byte 2 sits inside
     * the two-byte 'é', so 'a' is consumed (byte 1, char 1), then 1 + 2 > 2 returns char 1; byte 3
     * advances to char 2 and returns it.
     */
    fun toDocumentOffset(startOffset: Int, endOffset: Int, byteOffset: Int): Int? {
        if (byteOffset < 0) return null

        var currentByteOffset = 0
        var currentDocumentOffset = startOffset

        while (currentDocumentOffset < endOffset) {
            if (currentByteOffset == byteOffset) return currentDocumentOffset

            val codePoint = text.codePointAt(currentDocumentOffset, endOffset)
            val codePointByteLength = codePoint.utf8ByteLength()
            if (currentByteOffset + codePointByteLength > byteOffset) {
                return currentDocumentOffset
            }

            currentByteOffset += codePointByteLength
            currentDocumentOffset += Character.charCount(codePoint)
        }

        // An offset exactly at the end of the range maps to endOffset, and anything beyond it
        // gives null.
        return if (currentByteOffset == byteOffset) endOffset else null
    }

    private fun scanForwardTo(byteOffset: Int): Int? {
        while (currentDocumentOffset < text.length) {
            if (currentByteOffset == byteOffset) return currentDocumentOffset

            val codePoint = text.codePointAt(currentDocumentOffset, text.length)
            val codePointByteLength = codePoint.utf8ByteLength()
            if (currentByteOffset + codePointByteLength > byteOffset) {
                return currentDocumentOffset
            }

            currentByteOffset += codePointByteLength
            currentDocumentOffset += Character.charCount(codePoint)
        }

        // Returns the text length for an offset just past the last byte, and null past that.
        return if (currentByteOffset == byteOffset) text.length else null
    }

    /**
     * When only one char is left before endOffset, it is read alone, so a high surrogate is never
     * paired with a char outside the range.
     */
    private fun CharSequence.codePointAt(offset: Int, endOffset: Int): Int {
        return if (offset + 1 < endOffset) {
            Character.codePointAt(this, offset)
        }
        else {
            this[offset].code
        }
    }

    /**
     * Returns the UTF-8 byte count of one code point; U+1F600 takes 4 bytes here while
     * Character.charCount gives 2 chars.
     */
    private fun Int.utf8ByteLength(): Int {
        return when {
            this < 0x80 -> 1
            this < 0x800 -> 2
            // unpaired surrogates count as a single byte
            this in 0xD800..0xDFFF -> 1
            this < 0x10000 -> 3
            else -> 4
        }
    }
}
