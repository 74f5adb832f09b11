package com.selradex.inspections.structlayout.gosrc

import com.selradex.inspections.structlayout.GoTypeDescriptor

/**
 * Implements the field ordering logic of the fieldalignment analysis pass from x/tools.
 */
object GoOptimalFieldOrder {

    /**
     * Returns a permutation of field indices that produces optimal layout for minimal memory use:
     * zero-sized fields first, then decreasing alignment, then pointer-containing fields
     * (before pointer-free ones, ordered by increasing bytes after their pointer data), then decreasing size.
     *
     * Returns null if the layout is already optimal (identity permutation) or if safe
     * reordering is impossible (e.g. any field has sizeof < 0 or alignof < 1).
     */
    fun optimalOrder(fields: List<GoTypeDescriptor>, sizes: GoGcSizes): List<Int>? {
        if (fields.size <= 1 || fields.any { it is GoTypeDescriptor.Unresolvable }) return null
        val infos = fields.mapIndexed { i, t ->
            FieldInfo(i, sizes.sizeof(t), sizes.alignof(t), sizes.ptrdata(t))
        }
        // An unknown size or alignment makes the comparison meaningless, so no order is suggested.
        if (infos.any { it.sizeof < 0 || it.alignof < 1 }) return null

        val indices = infos.sortedWith(FIELD_COMPARATOR).map { it.index }
        // The result is returned only if it differs from the identity, so null means no reordering
        // is needed.
        for (i in indices.indices) {
            if (indices[i] != i) return indices
        }
        return null
    }

    private data class FieldInfo(
        val index: Int,
        val sizeof: Long,
        val alignof: Long,
        val ptrdata: Long,
    )

    private val FIELD_COMPARATOR = Comparator<FieldInfo> { a, b ->
        val aZero = a.sizeof == 0L
        val bZero = b.sizeof == 0L
        /**
         * Zero-sized fields come first, so a trailing zero-sized field never adds the padding byte
         * from sizeofStruct.
         */
        if (aZero != bZero) return@Comparator if (aZero) -1 else 1
        if (a.alignof != b.alignof) return@Comparator b.alignof.compareTo(a.alignof)
        val aHasPtr = a.ptrdata > 0
        val bHasPtr = b.ptrdata > 0
        if (aHasPtr != bHasPtr) return@Comparator if (aHasPtr) -1 else 1
        if (aHasPtr) {
            // Trailing pointer-free bytes; fewer of them means the pointer prefix ends sooner,
            // which shrinks the struct's ptrdata.
            val aTrail = a.sizeof - a.ptrdata
            val bTrail = b.sizeof - b.ptrdata
            if (aTrail != bTrail) return@Comparator aTrail.compareTo(bTrail)
        }
        /**
         * Ties on every earlier key put the larger field first; equal fields keep their order
         * because sortedWith is stable.
         */
        b.sizeof.compareTo(a.sizeof)
    }
}
