package com.selradex.inspections.structlayout.gosrc

import com.selradex.inspections.structlayout.GoBasicKind
import com.selradex.inspections.structlayout.GoTypeDescriptor
import com.selradex.psi.impl.GoSizes
import com.selradex.util.GoTargetSystem
import com.intellij.util.ThreeState

/**
 * Calculates sizes, alignments and offsets of Go types the way the gc compiler lays them out in memory.
 * It follows the `gcSizes` type from the `go/types` package of the Go standard library.
 *
 * ```go
 * type gcSizes struct {
 * 	WordSize int64 // word size in bytes - must be >= 4 (32bits)
 * 	MaxAlign int64 // maximum alignment in bytes - must be >= 1
 * }
 * ```
 *
 * This implementation adds the `ptrdata` function, which returns the length of the prefix of a type's memory
 * that may contain pointers. It is used to place pointer-containing fields near the beginning of a struct.
 */
class GoGcSizes(
    /**
     * The word size in bytes. Guaranteed to be at least 4 bytes.
     */
    val wordSize: Long,

    /**
     * Maximum alignment in bytes. Guaranteed to be at least 1 byte.
     */
    val maxAlign: Long,
) {
    init {
        require(wordSize >= 4) { "wordSize must be >= 4, got $wordSize" }
        require(maxAlign >= 1) { "maxAlign must be >= 1, got $maxAlign" }
    }

    companion object {
        val supportedArches: Set<String> = setOf(
            "386",
            "amd64",
            "amd64p32",
            "arm",
            "arm64",
            "loong64",
            "mips",
            "mipsle",
            "mips64",
            "mips64le",
            "ppc64",
            "ppc64le",
            "riscv64",
            "s390x",
            "sparc64",
            "wasm",
        )

        /**
         * Returns null for an architecture outside supportedArches instead of guessing its sizes.
         */
        fun forArch(arch: String): GoGcSizes? {
            if (!supportedArches.contains(arch)) {
                return null
            }
            // Only wordSize and maxAlign are read from the platform, so the fixed OS and the empty
            // tag lists do not affect the result.
            val target = GoTargetSystem("linux", arch, "gc", ThreeState.NO, emptyArray(), emptyArray())
            val platform = GoSizes.forTarget(target)
            return GoGcSizes(platform.wordSize, platform.maxAlign)
        }

        /**
         * Rounds x up to a multiple of a; for example, align(13, 8) = 16 and align(16, 8) = 16. A
         * non-power-of-2 a gives wrong results.
         */
        fun align(x: Long, a: Long): Long {
            // a must be a power of 2
            return (x + a - 1) and (a - 1).inv()
        }
    }

    fun sizeof(type: GoTypeDescriptor): Long = when (type) {
        is GoTypeDescriptor.Basic -> sizeofBasic(type.kind)
        is GoTypeDescriptor.Array -> sizeofArray(type)
        is GoTypeDescriptor.Slice -> wordSize * 3
        is GoTypeDescriptor.Struct -> sizeofStruct(type)
        is GoTypeDescriptor.Interface -> wordSize * 2
        is GoTypeDescriptor.Pointer -> wordSize
        is GoTypeDescriptor.Map -> wordSize
        is GoTypeDescriptor.Chan -> wordSize
        is GoTypeDescriptor.Func -> wordSize
        // -1 marks an unknown size; callers treat any negative value as insufficient information.
        GoTypeDescriptor.Unresolvable -> -1L
    }

    fun alignof(type: GoTypeDescriptor): Long {
        val a = when (type) {
            // an array is aligned like its elements
            is GoTypeDescriptor.Array -> alignof(type.elem)
            // an empty struct may carry an explicit minimal alignment
            is GoTypeDescriptor.Struct -> {
                // A struct with fields ignores minAlignment and takes the largest field alignment,
                // at least 1.
                if (type.fields.isEmpty() && type.minAlignment > 0) {
                    type.minAlignment
                } else {
                    var maxAlign = 1L
                    for (f in type.fields) {
                        val fieldAlign = alignof(f)
                        if (fieldAlign > maxAlign) {
                            maxAlign = fieldAlign
                        }
                    }
                    maxAlign
                }
            }
            // special cases for slice and interface
            GoTypeDescriptor.Interface,
            is GoTypeDescriptor.Slice,
                -> wordSize

            is GoTypeDescriptor.Basic ->
                if (type.kind == GoBasicKind.String) wordSize
                else alignofFromSize(type)

            else -> alignofFromSize(type)
        }
        // Fails fast here, because align and the comparator both depend on an alignment of at
        // least 1.
        check(a >= 1) { "alignof must return >= 1, got $a for $type" }
        return a
    }

    fun offsetsof(fields: List<GoTypeDescriptor>): List<Long> {
        val offsets = LongArray(fields.size)
        var offs = 0L
        for (i in fields.indices) {
            // once an offset is unknown, all following offsets are unknown too
            if (offs < 0) {
                offsets[i] = -1
                continue
            }
            val f = fields[i]
            val a = alignof(f)
            offs = align(offs, a)
            offsets[i] = offs

            val d = sizeof(f)
            // A negative size makes the running offset -1, and the check at the top of the loop
            // then carries it to every later field.
            offs = if (d >= 0 && offs >= 0) offs + d else -1
        }
        return offsets.toList()
    }

    fun ptrdata(type: GoTypeDescriptor): Long = when (type) {
        is GoTypeDescriptor.Basic ->
            if (type.kind == GoBasicKind.String || type.kind == GoBasicKind.UnsafePointer) wordSize else 0L

        is GoTypeDescriptor.Slice -> wordSize
        GoTypeDescriptor.Interface -> wordSize * 2
        is GoTypeDescriptor.Pointer -> wordSize
        is GoTypeDescriptor.Map -> wordSize
        is GoTypeDescriptor.Chan -> wordSize
        is GoTypeDescriptor.Func -> wordSize

        is GoTypeDescriptor.Array -> run {
            // an empty array holds no pointers
            if (type.length == 0L) return@run 0L

            val elemPtrdata = ptrdata(type.elem)
            // Returning early avoids computing the layout of pointer-free elements.
            if (elemPtrdata == 0L) return@run 0L

            val elemSize = sizeof(type.elem)
            val elemAlign = alignof(type.elem)
            // unknown element layout
            if (elemSize <= 0 || elemAlign <= 0) return@run 0L
            // Elements sit at a stride of the size rounded up to the alignment; for example, 3
            // elements of size 12 and alignment 8 with ptrdata 8 give 2 * 16 + 8 = 40.
            val offset = align(elemSize, elemAlign)
            // all elements but the last one are covered entirely, the last one up to its ptrdata
            (type.length - 1) * offset + elemPtrdata
        }

        is GoTypeDescriptor.Struct -> run {
            // ends with the pointer data of the last field that contains pointers
            var ptrdata = 0L
            val offs = offsetsof(type.fields)
            for (i in type.fields.indices) {
                val fp = ptrdata(type.fields[i])
                // Fields after an unknown offset cannot extend the prefix, so the last known
                // pointer field sets the value.
                if (fp > 0 && offs[i] >= 0) {
                    ptrdata = offs[i] + fp
                }
            }

            ptrdata
        }

        GoTypeDescriptor.Unresolvable -> 0L
    }


    private fun sizeofBasic(kind: GoBasicKind): Long {
        val s = GoBasicKind.fixedSize(kind)
        if (s != null) {
            return s.toLong()
        }
        return if (kind == GoBasicKind.String) {
            wordSize * 2
        } else {
            wordSize
        }
    }

    private fun sizeofArray(type: GoTypeDescriptor.Array): Long {
        val n = type.length
        if (n <= 0) {
            return 0
        }
        val esize = sizeof(type.elem)
        if (esize < 0) {
            return -1 // Insufficient information
        }
        if (esize == 0L) {
            return 0
        }
        // the total size would overflow
        if (esize > Long.MAX_VALUE / n) {
            return -1 // Insufficient information
        }
        return esize * n
    }

    private fun sizeofStruct(type: GoTypeDescriptor.Struct): Long {
        val n = type.fields.size
        if (n == 0) {
            return 0
        }
        val offsets = offsetsof(type.fields)
        // The struct ends after its last field, so only the last offset and size matter before the
        // final padding.
        val offs = offsets[n - 1]
        var size = sizeof(type.fields[n - 1])
        if (offs < 0 || size < 0) {
            return -1 // Insufficient information
        }
        // a zero-sized last field at a non-zero offset still takes one byte
        if (offs > 0 && size == 0L) {
            size = 1
        }
        // The total struct size is the offset of the last + size of the last field + padding to align the struct size
        // itself.
        return align(offs + size, alignof(type))
    }

    private fun alignofFromSize(type: GoTypeDescriptor): Long {
        var a = sizeof(type)
        // Zero-sized and unknown-size types fall back to alignment 1, which keeps the check in
        // alignof from failing.
        if (a < 1L) {
            return 1L
        }
        // complex numbers are aligned like their components
        if (type is GoTypeDescriptor.Basic && GoBasicKind.isComplex(type.kind)) {
            // For example, complex128 has size 16 but alignment 8, and complex64 has size 8 but
            // alignment 4.
            a /= 2
        }
        // Capped at maxAlign, so an int64 on a target whose maxAlign is 4 aligns to 4.
        return minOf(a, maxAlign)
    }
}
